package com.gzscanner;

import com.google.zxing.ResultPoint;

/**
 * Replacement for the barcode library's decode result, which the app uses under this package. It
 * keeps the text of a code; the client.result parsers hand that text on to zxing core.
 */
public class Result {

	private final String text;

	public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
