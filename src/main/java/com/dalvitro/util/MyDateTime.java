package com.dalvitro.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time and date for the clock panel of the home screen. fetchDateTime reads the clock;
 * getTime and getDate give what was read.
 */
public class MyDateTime
{
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
	private String time = "";
	private String date = "";

	/** Reads the current time and date. */
	public void fetchDateTime()
	{
		Date now = new Date();
		time = timeFormat.format(now);
		date = dateFormat.format(now);
	}

	/** @return the time read last, "HH:mm" */
	public String getTime()
	{
		return time;
	}

	/** @return the date read last, "dd.MM.yyyy" */
	public String getDate()
	{
		return date;
	}

	/** Forgets the time and date read. */
	public void close()
	{
		time = "";
		date = "";
	}
}
