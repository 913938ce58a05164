package com.gzscanner.client.result;

import com.gzscanner.Result;

/**
 * Replacement for the barcode library's vEvent parser, which the app uses under this package; it
 * hands the text on to zxing core's VEventResultParser.
 */
public class VEventResultParser2 {

	/**
	 * @return the event, or null when the text is no vEvent
	 */
	public static CalendarParsedResult parse(Result result) {
		com.google.zxing.client.result.CalendarParsedResult parsed =
				new com.google.zxing.client.result.VEventResultParser().parse(
						new com.google.zxing.Result(result.getText(), null, null, null));
		return parsed == null ? null : new CalendarParsedResult(parsed);
	}
}
