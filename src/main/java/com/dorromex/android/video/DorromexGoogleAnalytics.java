/*
 * Turns video player events into analytics events, each sent through one Tracker under the
 * category Video with the current title as label. Milestones carry the fixed values 0, 25, 50, 75
 * and 100, while play and pause pass the caller's percent. Closing sends percent and seconds
 * played as two separate events, and onStop ends the tracker session until the next event restarts
 * it.
 */
package com.dorromex.android.video;

import android.content.Context;
import android.util.Log;

/**
 * Class that calls methods from the Tracker class, with data given by the video
 * player
 */
public class DorromexGoogleAnalytics implements ReportingEvents {
	private static final String CATEGORY = "Video";
	private static final String ACTION_START = "Start";
	private static final String ACTION_25 = "First Quartile";
	private static final String ACTION_50 = "Midpoint";
	private static final String ACTION_75 = "Third Quartile";
	private static final String ACTION_100 = "Complete";
	
	private static final String ACTION_SECONDS_PLAYED = "Seconds Played";
	private static final String ACTION_PERCENT_PLAYED = "Percent Played";
	
	private static final String ACTION_PLAY ="Play";
	private static final String ACTION_PAUSE ="Pause";

	private Tracker tracker;
	/**
	 * Label for every event; it stays empty until setTitle is called, so call setTitle before
	 * started for the start event to carry the title.
	 */
	private String title = "";

	protected DorromexGoogleAnalytics(Context c, String ga_ua_num) {
		tracker = new Tracker(c, ga_ua_num);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public void started() {
		tracker.trackEvent(CATEGORY, ACTION_START, title, 0);
	}

	@Override
	public void firstQuartile() {
		tracker.trackEvent(CATEGORY, ACTION_25, title, 25);

	}

	@Override
	public void midPoint() {
		tracker.trackEvent(CATEGORY, ACTION_50, title, 50);
	}

	@Override
	public void thirdQuartile() {
		tracker.trackEvent(CATEGORY, ACTION_75, title, 75);
	}

	@Override
	public void complete() {
		tracker.trackEvent(CATEGORY, ACTION_100, title, 100);
	}

	public void play(int percent) {
		tracker.trackEvent(CATEGORY, ACTION_PLAY, title, percent);
	}
		
	public void pause(int percent)
	{
		tracker.trackEvent(CATEGORY, ACTION_PAUSE, title, percent);
	}
	
	public void skip(int percent)
	{
		
	}
	
	public void close(int percent, int seconds)
	{
		
		
		// These are two events, so percent and seconds are each reported as their own value.
		tracker.trackEvent(CATEGORY, ACTION_PERCENT_PLAYED, title, percent);
		tracker.trackEvent(CATEGORY, ACTION_SECONDS_PLAYED, title, seconds);
	
	}
	
	public void click(String url)
	{
		
	}
	
	@Override
	public void error(String message) {
		Log.e("VIDEO",message);
	}

	@Override
	public void onStop() {
		// Pending hits are flushed and the session ended; the next event, after a restart, begins a new one.
		tracker.close();
	}

}
