package com.dalvitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the utilities: the clock panel's formats and which files count as button pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void clockGivesTimeAndDateOfTheLastRead() {
		MyDateTime dateTime = new MyDateTime();
		assertEquals("", dateTime.getTime());
		dateTime.fetchDateTime();
		assertTrue(dateTime.getTime(), dateTime.getTime().matches("([01][0-9]|2[0-3]):[0-5][0-9]"));
		assertTrue(dateTime.getDate(), dateTime.getDate().matches("[0-3][0-9]\\.[01][0-9]\\.20[0-9]{2}"));
		dateTime.close();
		assertEquals("", dateTime.getTime());
		assertEquals("", dateTime.getDate());
	}

	@Test
	public void onlyPictureFilesAreImages() {
		assertTrue(IO.isImage("/sdcard/Pictures/Wohnzimmer.jpg"));
		assertTrue(IO.isImage("/sdcard/Pictures/Flur.JPEG"));
		assertTrue(IO.isImage("/sdcard/Download/bild.png"));
		assertFalse(IO.isImage("/sdcard/Download/liste.txt"));
		assertFalse(IO.isImage("/sdcard/Download/png"));
		assertFalse(IO.isImage(""));
	}
}
