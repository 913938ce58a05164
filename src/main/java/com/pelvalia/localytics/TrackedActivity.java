package com.pelvalia.localytics;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvalia.data.message.MessageManager;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.PlayerMode;

/**
 * Opens an analytics session on resume and schedules its close on pause, so moving between
 * activities does not end the session.
 */
public class TrackedActivity extends FragmentActivity {
    
	private String getSourceFlag() {
		// "1" when the player runs in LAYAR mode, otherwise "0".
		return PlayerConfig.getInstance().getPlayerMode() == PlayerMode.LAYAR ? "1" : "0"; 
	}

	/**
	 * Subclasses return false to skip opening a session in onResume.
	 */
	protected boolean shouldTrackSession() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The close is delayed by an alarm, and a startSession within that time cancels it.
		LocalyticsHelper.scheduleSessionClose(this);
		MessageManager.getInstance().release();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (shouldTrackSession()) {
			LocalyticsHelper.startSession(getApplicationContext(), getSourceFlag(), "1");
		}
		
		MessageManager.getInstance().init(TrackedActivity.this);	
	}
}
