package com.pelvalia.localytics;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvalia.data.message.MessageManager;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.PlayerMode;
import com.pelvalia.ui.DialogHost;
import com.pelvalia.ui.SmartDialogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens an analytics session on resume and schedules its close on pause, so moving between
 * activities does not end the session. It hosts the smart dialogs shown on it (MessageManager's),
 * and dismisses those still open when it is destroyed.
 */
public class TrackedActivity extends FragmentActivity implements DialogHost {

	private final List<SmartDialogTag> dialogs = new ArrayList<SmartDialogTag>();
    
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
	public void attachDialog(SmartDialogTag dialog) {
		dialogs.add(dialog);
	}

	@Override
	public void detachDialog(SmartDialogTag dialog) {
		dialogs.remove(dialog);
	}

	@Override
	protected void onDestroy() {
		for (SmartDialogTag dialog : new ArrayList<SmartDialogTag>(dialogs)) {
			((Dialog) dialog).dismiss();
		}
		super.onDestroy();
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
