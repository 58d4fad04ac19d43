package com.dalvitro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the helpers: the XML-API timestamps (system notifications, protocol) and the backup password.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

	@Test
	public void timestampSecondsBecomeLocalDateTime() {
		TimeZone old = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// 1700000000 s = 14.11.2023 22:13:20 UTC, 23:13:20 in Berlin (winter time)
			assertEquals("14.11.2023 23:13:20", ConvertDateTime.timestampToDateTime("1700000000"));
			// summer time: 1.7.2024 10:00 UTC = 12:00 in Berlin
			assertEquals("01.07.2024 12:00:00", ConvertDateTime.timestampToDateTime("1719828000"));
			// older XML-API versions send no timestamp: the text stays as it is
			assertEquals("", ConvertDateTime.timestampToDateTime(""));
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void backupPasswordIsMadeAndCheckedByTheSameRule() {
		PasswordGenerator pg = new PasswordGenerator();
		String pass = pg.getPass();
		assertTrue(pass, pg.checkPass(pass));
		assertTrue(pass.matches("[A-Za-z0-9]{8}"));
		assertNotEquals(pass, pg.getPass());

		// a typed password of letters and digits, long enough, is kept
		assertTrue(pg.checkPass("MeinBackup2024"));
		// the unset default, too short, and characters that break the folder name are replaced
		assertFalse(pg.checkPass(""));
		assertFalse(pg.checkPass("abc1234"));
		assertFalse(pg.checkPass("abcd/efgh"));
		assertFalse(pg.checkPass("abcd efgh"));
	}
}
