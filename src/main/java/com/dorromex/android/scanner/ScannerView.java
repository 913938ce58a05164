/*
 * Stacks the camera preview layers in one frame: a full-size surface view, a transparent
 * viewfinder overlay above it, and a flash toggle that starts hidden. The constructor reads the
 * XML attributes showBox and showFlash once, before init builds the children.
 */
package com.dorromex.android.scanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.gzscanner.client.android.ViewfinderView;

public class ScannerView extends FrameLayout {
	private ToggleButton flashToggle = null;
	private boolean showBox = true;
	private boolean showFlash = false;

    public ScannerView(final Context context, AttributeSet attrs) {
    	super(context,attrs);

    	// Read with a null namespace, so the attributes are matched without a namespace prefix; by
    	// default the box is shown and the flash option is off.
    	this.showBox = attrs.getAttributeBooleanValue(null,"showBox",true);
    	this.showFlash = attrs.getAttributeBooleanValue(null,"showFlash",false);

        init();
    }

    public void init() {
    	Context ctx = this.getContext();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);

		SurfaceView sView = new SurfaceView(ctx);
		sView.setLayoutParams(lp);
		sView.setId(12);

		ViewfinderView vfView = new ViewfinderView(ctx);
	    vfView.setLayoutParams(lp);
	    vfView.setId(13);
		vfView.setBackgroundColor(Color.TRANSPARENT);

		if (!this.showBox)
			vfView.hideBox();

	    lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
	                LayoutParams.WRAP_CONTENT);
	    flashToggle = new ToggleButton(ctx);
		flashToggle.setTextOn("Flash On");
		flashToggle.setTextOff("Flash Off");
		flashToggle.setChecked(false);
		flashToggle.setId(14);
		flashToggle.setLayoutParams(lp);
		//Set tag on toggle to true if show flash
		flashToggle.setTag(this.showFlash);

		flashToggle.setVisibility(View.INVISIBLE);

		// Added in this order so the viewfinder draws over the preview and the toggle draws over
		// both.
		addView(sView);
		addView(vfView);
		addView(flashToggle);
    }

    public ToggleButton getFlashToggle() {
        return flashToggle;
    }
}
