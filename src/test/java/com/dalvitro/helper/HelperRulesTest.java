package com.dalvitro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

/**
 * Rules of the helpers: the XML-API timestamps (system notifications, protocol) and the backup password.
 */
public class HelperRulesTest {

	@Test
	public void timestampSecondsBecomeLocalDateTime() {
		TimeZone old = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// 1700000000 s = 14.11.2023 22:13:20 UTC, 23:13:20 in Berlin (winter time)
			assertEquals("14.11.2023 23:13:20", ConvertDateTime.timestampToDateTime("1700000000"));
			// older XML-API versions send no timestamp: the text stays as it is
			assertEquals("", ConvertDateTime.timestampToDateTime(""));
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void backupPasswordNeedsEightLettersOrDigits() {
		PasswordGenerator pg = new PasswordGenerator();
		// a typed password of letters and digits, long enough, is kept
		assertTrue(pg.checkPass("MeinBackup2024"));
		// too short, and characters that break the folder name: replaced (BackupTest sees the made one)
		assertFalse(pg.checkPass("abc1234"));
		assertFalse(pg.checkPass("abcd/efgh"));
	}
}
