package com.gzscanner.client.result;

import com.gzscanner.Result;

/**
 * Replacement for the barcode library's vCard parser, which the app uses under this package; it
 * hands the text on to zxing core's VCardResultParser.
 */
public class VCardResultParser2 {

	/**
	 * @return the contact, or null when the text is no vCard
	 */
	public static AddressBookParsedResult parse(Result result) {
		com.google.zxing.client.result.AddressBookParsedResult parsed =
				new com.google.zxing.client.result.VCardResultParser().parse(
						new com.google.zxing.Result(result.getText(), null, null, null));
		return parsed == null ? null : new AddressBookParsedResult(parsed);
	}
}
