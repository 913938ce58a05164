package com.pelvalia;

import android.app.Activity;
import android.os.Bundle;

import com.pelvalia.player.R;
import com.pelvalia.ui.AudioPlayerView;
import com.pelvalia.ui.PlaybackControls;

/**
 * Plays the audio at the intent's data URI in the audio player; closing the player ends the
 * screen.
 */
public class AudioActivity extends Activity implements PlaybackControls {

    private AudioPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layar_activity_audio);
        playerView = (AudioPlayerView) findViewById(R.id.audio_view);
        playerView.setStateListener(this);
        playerView.playMedia(getIntent(), this);
    }

    @Override
    public void onShowControls() {
    }

    @Override
    public void onHideControls() {
        finish();
    }

    @Override
    protected void onDestroy() {
        playerView.setStateListener(null);
        playerView.reset();
        super.onDestroy();
    }
}
