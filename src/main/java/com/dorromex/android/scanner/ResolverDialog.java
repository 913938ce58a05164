/*
 * Shows a borderless dialog with a looping spinner; touches outside it do not cancel it. onCreate
 * builds a centered layout whose image view has a frame animation as its background and a circle
 * bitmap as its foreground. onAttachedToWindow starts that animation and onDetachedFromWindow
 * stops it. Both window callbacks cast the view background to AnimationDrawable, so they depend on
 * onCreate having set it first.
 */
package com.dorromex.android.scanner;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ResolverDialog extends Dialog {
	private ImageView	mCenterImageView;

	public ResolverDialog(Context context)
	{
		super(context);
	}

	/**
	 * Builds a repeating animation from twelve drawables found by name, each shown for 60 ms, so
	 * one full turn takes 12 × 60 = 720 ms.
	 */
	private static AnimationDrawable resolvingAnimation(Context ctx) {
		AnimationDrawable animationFrames = new AnimationDrawable();

		Bitmap frameBitmap;
		Drawable frame;

		final String packageName = ctx.getApplicationContext().getPackageName();
		final String [] names = new String [] {
		"spinner_step_1", "spinner_step_2",	"spinner_step_3", "spinner_step_4", "spinner_step_5", "spinner_step_6",
		"spinner_step_7", "spinner_step_8", "spinner_step_9", "spinner_step_10", "spinner_step_11", "spinner_step_12"
		};

		for (int i=0;i < names.length;i++) {
			// Looked up by name at run time in the application's own package, so these drawables
			// must exist under that package's resources.
			int frameID = ctx.getResources().getIdentifier(names[i], "drawable", packageName);
			frameBitmap = BitmapFactory.decodeResource(ctx.getResources(), frameID);
			frame = new BitmapDrawable(ctx.getResources(), frameBitmap);
			animationFrames.addFrame(frame, 60);
			// false makes the animation restart after the last frame instead of stopping on it.
			animationFrames.setOneShot(false);
		}

		return animationFrames;
	}

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final RelativeLayout contentsLayout = new RelativeLayout(getContext());

		contentsLayout.setAnimationCacheEnabled(true);

		// Dialog size of 400dp converted to pixels
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 2.0, 400 × 2.0 + 0.5 = 800.5, which the
		// cast truncates to 800 px.
		final int dialogSizeInPxls = (int) (400 * scale + 0.5f);
		final ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		contentsLayout.setLayoutParams(rl);
		contentsLayout.setGravity(Gravity.CENTER);
		// These 20s are raw pixels, not scaled by density the way the dialog size is.
		contentsLayout.setPadding(20, 20, 20, 20);

		// Add the spinner
		mCenterImageView = new ImageView(getContext());
		// The animation is the background and the circle bitmap is the image, so the circle stays
		// still on top of the turning frames.
		mCenterImageView.setBackgroundDrawable(resolvingAnimation(getContext()));
		contentsLayout.addView(mCenterImageView);

		// Center image of the spinner
		final String packageName = getContext().getApplicationContext().getPackageName();
		final int circleId = getContext().getResources().getIdentifier("spinner_circle_d", "drawable", packageName);
		final Bitmap centerImage = BitmapFactory.decodeResource(getContext().getResources(), circleId);
		mCenterImageView.setDrawingCacheEnabled(true);


		// Draw the spinner in a hardware layer
		if (Build.VERSION.SDK_INT >= 11) {
			// Hardware layers exist from API 11 on; the version check lets older devices skip the
			// call, which is why the NewApi lint warning is suppressed.
			mCenterImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		}
		mCenterImageView.setImageBitmap(centerImage);

		// Dialog Settings
		setCanceledOnTouchOutside(false);
		// requestWindowFeature has to run before setContentView adds the content, so it must stay
		// ahead of that call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(dialogSizeInPxls, dialogSizeInPxls);

		setContentView(contentsLayout);

		// A transparent window background leaves only the spinner visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onAttachedToWindow() {
		final AnimationDrawable anim =(AnimationDrawable) mCenterImageView.getBackground();

		// The start is posted to the view's message queue instead of run at once, so it happens
		// after the attach pass has finished.
		mCenterImageView.post(new Runnable() {
			@Override
			public void run() {

				anim.start();
			}
		});
	}

	@Override
	public void onDetachedFromWindow() {
		final AnimationDrawable anim =(AnimationDrawable) mCenterImageView.getBackground();
		anim.stop();
	}
}
