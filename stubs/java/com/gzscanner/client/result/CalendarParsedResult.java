package com.gzscanner.client.result;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Replacement for the barcode library's event result, which the app uses under this package with
 * its older String dates; it holds a zxing core CalendarParsedResult. Dates come back as
 * yyyyMMdd for an all-day date and as yyyyMMdd'T'HHmmss'Z' (UTC) otherwise.
 */
public class CalendarParsedResult {

	private final com.google.zxing.client.result.CalendarParsedResult result;

	CalendarParsedResult(com.google.zxing.client.result.CalendarParsedResult result) {
		this.result = result;
	}

	public String getSummary() {
		return result.getSummary();
	}

	public String getStart() {
		return format(result.getStartTimestamp(), result.isStartAllDay());
	}

	/**
	 * Null when the event gives neither an end nor a duration.
	 */
	public String getEnd() {
		return result.getEndTimestamp() < 0 ? null : format(result.getEndTimestamp(), result.isEndAllDay());
	}

	public String getLocation() {
		return result.getLocation();
	}

	public String getDescription() {
		return result.getDescription();
	}

	public String getDisplayResult() {
		return result.getDisplayResult();
	}

	private static String format(long timestamp, boolean allDay) {
		// zxing keeps an all-day date as midnight GMT, and any other time as an instant.
		SimpleDateFormat format = new SimpleDateFormat(allDay ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(timestamp));
	}
}
