package com.gzscanner;

/**
 * Replacement for the barcode library's format type, which the app uses under this package: a
 * named format. The names are those of zxing core's BarcodeFormat, which does the decoding.
 */
public class BarcodeFormat {

	public static final BarcodeFormat AZTEC = new BarcodeFormat("AZTEC");
	public static final BarcodeFormat CODABAR = new BarcodeFormat("CODABAR");
	public static final BarcodeFormat CODE_39 = new BarcodeFormat("CODE_39");
	public static final BarcodeFormat CODE_93 = new BarcodeFormat("CODE_93");
	public static final BarcodeFormat CODE_128 = new BarcodeFormat("CODE_128");
	public static final BarcodeFormat DATA_MATRIX = new BarcodeFormat("DATA_MATRIX");
	public static final BarcodeFormat EAN_8 = new BarcodeFormat("EAN_8");
	public static final BarcodeFormat EAN_13 = new BarcodeFormat("EAN_13");
	public static final BarcodeFormat ITF = new BarcodeFormat("ITF");
	public static final BarcodeFormat PDF_417 = new BarcodeFormat("PDF_417");
	public static final BarcodeFormat QR_CODE = new BarcodeFormat("QR_CODE");
	public static final BarcodeFormat RSS_14 = new BarcodeFormat("RSS_14");
	public static final BarcodeFormat RSS_EXPANDED = new BarcodeFormat("RSS_EXPANDED");
	public static final BarcodeFormat UPC_A = new BarcodeFormat("UPC_A");
	public static final BarcodeFormat UPC_E = new BarcodeFormat("UPC_E");

	private final String name;

	public BarcodeFormat(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
