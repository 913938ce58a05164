package com.pelvalia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video at the intent's data URI full screen, from the position (ms) in POSITION_KEY.
 */
public class VideoActivity extends Activity {

    public static final String POSITION_KEY = "position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(getIntent().getData());
        videoView.seekTo(getIntent().getIntExtra(POSITION_KEY, 0));
        videoView.start();
    }
}
