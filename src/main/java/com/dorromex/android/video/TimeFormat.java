package com.dorromex.android.video;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormat {
	private static final DateFormat OVER_HOUR_FORMAT = new SimpleDateFormat(
			"HH:mm:ss");
	private static final DateFormat UNDER_HOUR_FORMAT = new SimpleDateFormat(
			"mm:ss");
	static {
		// Durations are formatted as dates, so the local time zone offset must not apply
		OVER_HOUR_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		UNDER_HOUR_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	protected static final DateFormat getTimeFormat(int millis)
	{
		// Hours appear for durations of 3,600,000 ms (one hour) and more.
		return (millis >= 60 * 60 * 1000)? OVER_HOUR_FORMAT: UNDER_HOUR_FORMAT;
		}
	
	protected static final String getTimeInFormat(int millis, DateFormat format) 
	{
		// Treats the duration as an epoch offset, so with UTC 90,000 ms prints as 01:30.
		return format.format(new Date(millis));
	}


}
