package com.gzscanner.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garrelor.android.momplus.R;

/**
 * Replacement for the barcode library's camera screen, which the app starts under this package
 * (DorromexScanner.start, with the extras ScanBarcodes, ScanQR and ScanTalbemex). It shows the
 * capture layout: the app's ScannerView (camera preview, viewfinder, flash toggle, tutorial
 * button) above the tab bar. Reading codes from the camera's frames is not part of it yet.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		// ScannerView tags its flash toggle (id 14) with whether the flash is to be offered.
		View flashToggle = findViewById(14);
		if (Boolean.TRUE.equals(flashToggle.getTag())) {
			flashToggle.setVisibility(View.VISIBLE);
		}
	}
}
