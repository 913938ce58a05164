package com.gzscanner.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Replacement for the barcode library's viewfinder overlay, which the app uses under this
 * package: it draws the box that a code is held in, unless hideBox was called.
 */
public class ViewfinderView extends View {

	private final Paint paint = new Paint();
	private boolean showBox = true;

	public ViewfinderView(Context context) {
		super(context);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public void hideBox() {
		showBox = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBox) {
			// A square of five eighths of the shorter side, in the middle of the view.
			int side = Math.min(getWidth(), getHeight()) * 5 / 8;
			int left = (getWidth() - side) / 2;
			int top = (getHeight() - side) / 2;
			canvas.drawRect(left, top, left + side, top + side, paint);
		}
	}
}
