package com.dalvitro.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Rules of the utilities: which files count as button pictures.
 */
public class UtilRulesTest {

	@Test
	public void onlyPictureFilesAreImages() {
		assertTrue(IO.isImage("/sdcard/Pictures/Flur.JPEG"));
		assertFalse(IO.isImage("/sdcard/Download/liste.txt"));
		assertFalse(IO.isImage("/sdcard/Download/png"));
	}
}
