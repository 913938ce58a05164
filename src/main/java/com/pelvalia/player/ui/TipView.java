/*
 * Shows tips for when nothing is found or when the user should point back at the page, filling a
 * title, optional hint text and an image from a TipType. showNextTip steps through the
 * nothing-found tips using a counter, and showPointBack shows the point-back tip. Both go through
 * showTip, which also makes the view visible, while hide removes it. When a tip has no icon, a
 * camera image set earlier through the setters is scaled down and shown instead.
 */
package com.pelvalia.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.PlayerMode;
import com.pelvalia.player.R;

public class TipView extends LinearLayout {

	private TextView titleView;
	private TextView textView;
	private ImageView imageView;
	private TipType tipType = TipType.NOTHING_FOUND_1;
	private int tipIndex = 0;
	private String cameraImagePath;
	private boolean cameraRotation;

	@SuppressLint("NewApi")
	public TipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public TipView(Context context) {
		super(context);
	}
	
	public TipView(Context context, AttributeSet attributes) {
		super(context, attributes);
		inflate(context, R.layout.layar_tip_view, this);
	}


	private void showTip(TipType tipType) {
		this.tipType = tipType;
		titleView.setText(this.tipType.titleRes);
		if (this.tipType.randomHint() != 0) {
			String appName = PlayerConfig.getInstance().getAppName();
			// Every %appname% placeholder in the hint is replaced with the configured app name.
			String tipText = getResources().getString(this.tipType.randomHint()).replaceAll("%appname%", appName);
			textView.setText(tipText);
		} else {
			textView.setText("");
		}
		if ("".equals(textView.getText())) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
		
		
		// Tips with no icon show the camera image at half size, turned 90 degrees when
		// cameraRotation is set. With no path, or a file that cannot be decoded, the image view
		// keeps whatever it showed before.
		if (this.tipType.iconRes == 0) {
			if (cameraImagePath != null) {
				Bitmap scaled;
				Bitmap decoded = BitmapFactory.decodeFile(cameraImagePath);
				// the file may be missing or unreadable
				if (decoded != null) {
					Matrix matrix = new Matrix();
					matrix.postScale(0.5f, 0.5f);
					
					if (cameraRotation) {
						matrix.postRotate(90);
					}
					
					scaled = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
					
					imageView.setImageBitmap(scaled);
				}
			}
		} else {
			imageView.setImageResource(this.tipType.iconRes);
		}

		setVisibility(View.VISIBLE);
	}
	
	public void showNextTip() {

		// The counter advances on every call. The first call shows NOTHING_FOUND_1, the second
		// NOTHING_FOUND_2, and every later call the third tip, using the SDK variant when the
		// player mode is SDK.
		switch (tipIndex++) {
		case 0:
			showTip(TipType.NOTHING_FOUND_1);
			break;
		case 1:
			showTip(TipType.NOTHING_FOUND_2);
			break;
		default:
			if (PlayerConfig.getInstance().getPlayerMode() == PlayerMode.SDK) {
				showTip(TipType.NOTHING_FOUND_3_SDK);	
			} else {
				showTip(TipType.NOTHING_FOUND_3);
			}
			
			
		}

	}

	public void showPointBack() {
		showTip(TipType.POINT_BACK_AT_PAGE);
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
	
	/**
	 * Reports only this view's own visibility flag, as set by showTip and hide.
	 */
	@Override
	public boolean isShown() {
		return getVisibility()==View.VISIBLE;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// showTip writes to these views, so it can work only after inflation has finished and they
		// are found.
		titleView = (TextView) findViewById(R.id.tip_title);
		textView = (TextView) findViewById(R.id.tip_text);
		imageView = (ImageView) findViewById(R.id.tip_image);
	}

	public void setCameraImagePath(String cameraImagePath) {
		this.cameraImagePath = cameraImagePath;
	}

	public void setCameraRotation(boolean cameraRotation) {
		this.cameraRotation = cameraRotation;
	}
}
