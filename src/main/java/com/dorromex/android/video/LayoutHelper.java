/*
 * Builds the video player's views in code: the video surface, a loading spinner, play, skip and
 * visit-site buttons, time labels, a title, and the bottom dashboard with its controls holder.
 * Each factory creates a new view and attaches one of the static layout parameter objects, so the
 * caller must add each view to the matching parent type, FrameLayout or LinearLayout. The
 * dashboard swallows clicks so that taps on it stay off the video underneath.
 */
package com.dorromex.android.video;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Class for inflating programmatically the controls
 */
public class LayoutHelper {

	/**
	 * Gradient stops for the dashboard background: semi-transparent gray at the top, fading to
	 * semi-transparent black at the bottom.
	 */
	private static final int[] dashboardColors = { 0xD0808080, 0xD0000000 };
	private static final CharSequence VISIT_SITE_TEXT = "Visit Site";
	/**
	 * Every view the factories create shares these layout parameter objects, so changing one at
	 * runtime changes it for all views that use it.
	 */
	private static final FrameLayout.LayoutParams VIDEO_LPS = new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
			Gravity.CENTER);
	private static final FrameLayout.LayoutParams LOADING_LPS = new FrameLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
			Gravity.CENTER);
	private static final FrameLayout.LayoutParams DASHBOARD_LPS = new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
			Gravity.BOTTOM);
	private static final FrameLayout.LayoutParams SKIP_BUTTON_LPS = new FrameLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
			Gravity.RIGHT | Gravity.TOP);
	private static final FrameLayout.LayoutParams VISIT_SITE_BUTTON_LPS = new FrameLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
			Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	/**
	 * FrameLayout parameters only suit children of a FrameLayout, and LinearLayout parameters only
	 * suit children of a LinearLayout; the views below follow that split.
	 */
	private static final LinearLayout.LayoutParams CONTROLS_LPS = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	/**
	 * Weight 1 lets the time and duration labels split the free width of a horizontal row evenly.
	 */
	private static final LinearLayout.LayoutParams TIMES_LPS = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f);
	private static final LinearLayout.LayoutParams PLAY_BUTTON_LPS = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	static {
		// Margins are set once here because the constructor takes only the size.
		PLAY_BUTTON_LPS.setMargins(15, 5, 15, 0);

	}

	// Nice trick to make the dashboard appear as one, and stop click from
	// propagation to the VideoView which does something

	protected static final OnClickListener dummyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * The main part of the player, the video
	 */
	protected static final VideoView getVideoView(Context c,
			OnPreparedListener prep, OnCompletionListener complete,
			OnErrorListener err) {
		// Listeners are attached before start, so no prepare, completion or error callback is
		// missed.
		VideoView videoView = new VideoView(c);
		videoView.setOnPreparedListener(prep);
		videoView.setOnCompletionListener(complete);
		videoView.setOnErrorListener(err);
		videoView.setLayoutParams(VIDEO_LPS);
		videoView.start();
		return videoView;
	}

	/**
	 * Spinning wheel, shown while a video is loading
	 */
	protected static final ProgressBar getLoadingSpinner(Context c) {
		ProgressBar loading = new ProgressBar(c);
		loading.setLayoutParams(LOADING_LPS);
		return loading;
	}

	protected static final View playPauseButton(Context c, int res) {
		ImageView iv = new ImageView(c);
		// A faint white backing makes the icon stand out as a button on the dashboard.
		iv.setBackgroundColor(0x20FFFFFF);
		iv.setImageResource(res);
		iv.setLayoutParams(PLAY_BUTTON_LPS);
		iv.setPadding(10, 10, 10, 10);
		return iv;
	}

	/**
	 * Placed in the top right corner of a FrameLayout parent.
	 */
	protected static final View skipButton(Context c, int res) {
		ImageView iv = new ImageView(c);
		iv.setImageResource(res);
		iv.setLayoutParams(SKIP_BUTTON_LPS);
		iv.setPadding(10, 10, 10, 10);
		return iv;
	}

	protected static final View visitSiteButton(Context c) {
		Button b = new Button(c);
		b.setText(VISIT_SITE_TEXT);
		b.setLayoutParams(VISIT_SITE_BUTTON_LPS);
		return b;
	}

	protected static final TextView getTimeView(Context c) {
		TextView timeView = getBaseTimeView(c);
		// Elapsed time sits at the bottom left and the duration at the bottom right, and both
		// start at 00:00.
		timeView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		return timeView;
	}

	protected static final TextView getDurationView(Context c) {
		TextView durView = getBaseTimeView(c);
		durView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		return durView;
	}

	private static final TextView getBaseTimeView(Context c) {
		TextView tv = new TextView(c);
		tv.setLayoutParams(TIMES_LPS);
		tv.setText("00:00");
		return tv;
	}

	/**
	 * Top title, hidden when there is no title text
	 */
	protected static final TextView getTitleView(Context c, String titleText) {
		TextView titleView = new TextView(c);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
		// A title made only of whitespace counts as empty, and GONE also removes the view's space
		// from the layout.
		if (titleText == null || titleText.trim().length() == 0)
			titleView.setVisibility(View.GONE);
		else
			titleView.setText(titleText);
		return titleView;
	}

	/**
	 * The parent (holder) layout for all the others that comprise the video
	 * dashboard
	 */
	protected static final LinearLayout getEmptyDashboard(Context c) {
		// No orientation is set, so this stays a horizontal LinearLayout, the default.
		LinearLayout dashboard = new LinearLayout(c);
		dashboard.setOnClickListener(dummyClickListener);
		dashboard.setLayoutParams(DASHBOARD_LPS);
		dashboard.setBackgroundDrawable(new GradientDrawable(
				Orientation.TOP_BOTTOM, dashboardColors));
		return dashboard;
	}

	/**
	 * The holder layout for the times and play button
	 */
	protected static final LinearLayout getEmptyControls(Context c) {
		LinearLayout controls = new LinearLayout(c);
		controls.setLayoutParams(CONTROLS_LPS);
		controls.setOrientation(LinearLayout.VERTICAL);
		// Right padding of 10 keeps the duration label off the screen edge.
		controls.setPadding(0, 0, 10, 0);
		return controls;
	}
}
