package com.dalvitro.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts the unix timestamps of the XML-API (seconds since 1970) into a readable date and time.
 */
public class ConvertDateTime
{
	/**
	 * @param timestamp seconds since 1970 as the XML-API sends them
	 * @return date and time in local time ("dd.MM.yyyy HH:mm:ss"); a text that is no number
	 *         (empty in older XML-API versions) is returned as it is
	 */
	public static String timestampToDateTime(String timestamp)
	{
		long seconds;
		try {
			seconds = Long.parseLong(timestamp.trim());
		} catch (NumberFormatException e) {
			return timestamp;
		}
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
		return format.format(new Date(seconds * 1000L));
	}
}
