package com.gzscanner.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dorromex.android.scanner.DorromexScanner;
import com.dorromex.android.scanner.ResolverDialog;
import com.dorromex.android.scanner.Talbemex;
import com.dorromex.android.talbemex.DMResolver;
import com.dorromex.android.utils.ResolverCallback;
import com.garrelor.android.momplus.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talbemex.reader.Reader;
import com.talbemex.reader.WatermarkReadResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the barcode library's camera screen, which the app starts under this package
 * (DorromexScanner.start, with the extras ScanBarcodes, ScanQR and ScanTalbemex). It shows the
 * capture layout: the app's ScannerView (camera preview, viewfinder, flash toggle, tutorial
 * button) above the tab bar. While it is in front it opens the camera facing away from the user
 * and reads each NV21 preview frame through zxing core, for the formats switched on, and through
 * the Talbemex Reader for watermarks; a hit goes to DorromexScanner.notifyScanCompleted with the
 * format's name and the text (a watermark's payload as "type~data"), and the screen closes when
 * the scanner is set to close on a scan, after the resolving spinner of a watermark.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, ResolverCallback {

	private static final List<com.google.zxing.BarcodeFormat> BARCODE_FORMATS = Arrays.asList(
			com.google.zxing.BarcodeFormat.UPC_A, com.google.zxing.BarcodeFormat.UPC_E,
			com.google.zxing.BarcodeFormat.EAN_8, com.google.zxing.BarcodeFormat.EAN_13,
			com.google.zxing.BarcodeFormat.CODE_39, com.google.zxing.BarcodeFormat.CODE_93,
			com.google.zxing.BarcodeFormat.CODE_128, com.google.zxing.BarcodeFormat.ITF,
			com.google.zxing.BarcodeFormat.CODABAR, com.google.zxing.BarcodeFormat.RSS_14,
			com.google.zxing.BarcodeFormat.RSS_EXPANDED);

	private final MultiFormatReader codeReader = new MultiFormatReader();
	private boolean scanCodes;
	private Reader watermarkReader;
	private ResolverDialog resolverDialog;
	private Camera camera;
	private int frameWidth, frameHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		// ScannerView tags its flash toggle (id 14) with whether the flash is to be offered.
		View flashToggle = findViewById(14);
		if (Boolean.TRUE.equals(flashToggle.getTag())) {
			flashToggle.setVisibility(View.VISIBLE);
		}
		readFormats(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readFormats(intent);
	}

	private void readFormats(Intent intent) {
		List<com.google.zxing.BarcodeFormat> formats = new ArrayList<com.google.zxing.BarcodeFormat>();
		if (intent.getBooleanExtra("ScanQR", false)) {
			formats.add(com.google.zxing.BarcodeFormat.QR_CODE);
		}
		if (intent.getBooleanExtra("ScanBarcodes", false)) {
			formats.addAll(BARCODE_FORMATS);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		codeReader.setHints(hints);
		scanCodes = !formats.isEmpty();
		watermarkReader = intent.getBooleanExtra("ScanTalbemex", false) ? new Reader() : null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!DorromexScanner.checkForProperCamera(this)) {
			Toast.makeText(this, "This device has no camera facing away from the user.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		camera = Camera.open();
		if (watermarkReader != null) {
			camera.setParameters(Reader.getBestCameraParameters(camera.getParameters()));
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		frameWidth = size.width;
		frameHeight = size.height;
		try {
			camera.setPreviewDisplay(((SurfaceView) findViewById(12)).getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] frame, Camera camera) {
		if (scanCodes) {
			try {
				Result result = codeReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
						new PlanarYUVLuminanceSource(frame, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false))));
				scanned(result.getBarcodeFormat().name(), result.getText());
				return;
			} catch (ReaderException e) {
				// No code in this frame: the next one is read.
			} finally {
				codeReader.reset();
			}
		}
		if (watermarkReader != null) {
			// The Reader takes the frame's height before its width.
			WatermarkReadResult mark = watermarkReader.readImageSynchronous(frame, frameHeight, frameWidth);
			if (mark != null && mark.getWatermarkFound()) {
				scanned(DMResolver.TALBEMEX.getName(), Talbemex.payloadToString(mark.getPayload()));
			}
		}
	}

	private void scanned(String type, String text) {
		// One hit a scan: frames are read again once the screen is back in front.
		camera.setPreviewCallback(null);
		DorromexScanner.notifyScanCompleted(type, null, text, null, this);
		if (DorromexScanner.Close_On_Scan && resolverDialog == null) {
			finish();
		}
	}

	@Override
	public void onResolverStarted() {
		resolverDialog = new ResolverDialog(this);
		resolverDialog.show();
	}

	@Override
	public void onResolverCompleted() {
		resolverDialog.dismiss();
		resolverDialog = null;
		if (DorromexScanner.Close_On_Scan) {
			finish();
		}
	}
}
