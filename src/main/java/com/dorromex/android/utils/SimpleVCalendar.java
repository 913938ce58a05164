/*
 * Wraps a calendar event parsed from VEvent text, exposing its text fields directly and converting
 * the start and end strings to epoch milliseconds with Android Time.
 */
package com.dorromex.android.utils;

import android.text.format.Time;

import com.gzscanner.Result;
import com.gzscanner.client.result.CalendarParsedResult;
import com.gzscanner.client.result.VEventResultParser2;

public class SimpleVCalendar {
	private CalendarParsedResult vcal;

	public SimpleVCalendar(String cal) {
		vcal = VEventResultParser2.parse(new Result(cal, null, null, null)) ;
	}

	public String getDescription() {
		return vcal.getDescription();
	}

	/**
	 * Returns epoch milliseconds from the parsed start string, or -1 when the event has no start.
	 */
	public long getStartTime() {
		String time = vcal.getStart();
		long millis = -1;
		if(time != null)
		{
		Time t = new Time();
		t.parse(time);
		millis = t.normalize(false);
		}
		return millis;
	}
	public long getEndTime() {
		String time = vcal.getEnd();
		long millis = -1;
		if(time != null)
		{
		Time t = new Time();
		t.parse(time);
		millis = t.normalize(false);
		}
		return millis;
	}
	public String getLocation()
	{
		return vcal.getLocation();
	}

	public String getSummary() {
		return vcal.getSummary();
	}

	/**
	 * This is the only method that tolerates a null parse result; the others dereference vcal.
	 */
	public boolean isValid() {
		return vcal != null;
	}

	public String toString() {
		return vcal.getDisplayResult();
	}
}
