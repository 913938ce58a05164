/*
 * Drives a MediaPlayer from an audio panel with play/pause, close, a seek timeline and a duration
 * label. The player is prepared in the background by a PlayerPrepareTask. playMedia tears down any
 * previous loader and player, puts the controls into a buffering state and starts the task on the
 * intent's data URI. The click, seek and progress helpers in this package read and write the
 * package-private fields directly. show and hide report to the PlaybackControls listener through
 * notifyShown and notifyHidden.
 */
package com.pelvalia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvalia.player.R;

public class AudioPlayerView extends LinearLayout {

    /**
     * Null while no player is held; each use in this package checks for null first.
     */
    MediaPlayer mediaPlayer = null;
    private View closeButton;
    ProgressBar bufferingIndicator;
    SeekBar timeline;
    ImageView playButton;
    TextView durationText;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Drawn as the timeline's secondary progress, on the same scale as its main progress, which is
     * the player position in milliseconds; playMedia resets it to 0.
     */
    int bufferedPosition = 0;
    boolean durationUnknown;
    private PlayerPrepareTask mediaLoader;
    private PlaybackControls stateListener;
    /**
     * A single shared instance, so removeCallbacks can cancel whichever refresh is pending.
     */
    Runnable progressUpdater = new ProgressUpdater(this);

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layar_view_audio, this);
    }

    /**
     * The buffering indicator replaces the play button before seeking. A player that cannot seek
     * in its current state throws IllegalStateException, which is ignored.
     */
    void seekPlayer(int msec) {
        if (mediaPlayer != null) {
            try {
                playButton.setVisibility(View.GONE);
                bufferingIndicator.setVisibility(View.VISIBLE);
                mediaPlayer.seekTo(msec);
            } catch (IllegalStateException e) {
            }
        }
    }

    private static void stopPlayer(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            // Player not in a stoppable state, ignore
        }
    }

    private static void releasePlayer(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            // Ignore release errors
        }
    }

    final void notifyShown() {
        if (stateListener != null) {
            stateListener.onShowControls();
        }
    }

    final void notifyHidden() {
        if (stateListener != null) {
            stateListener.onHideControls();
        }
    }

    public void hide() {
        // Only a visible view is hidden. Without a hide animation the view is hidden and the
        // listener notified at once; otherwise HideAnimationListener does both when the animation
        // ends.
        if (getVisibility() == View.VISIBLE) {
            if (hideAnimation == null) {
                setVisibility(View.GONE);
                notifyHidden();
            } else {
                hideAnimation.setAnimationListener(new HideAnimationListener(this));
                startAnimation(hideAnimation);
            }
        }
    }

    public void playMedia(Intent launchIntent, Activity sessionActivity) {
        if (mediaLoader != null && mediaLoader.getStatus() != AsyncTask.Status.FINISHED) {
            mediaLoader.cancelPlayback();
        }
        bufferedPosition = 0;
        if (mediaPlayer != null) {
            // The pending progress refresh is removed before the player is stopped and released,
            // so no queued ProgressUpdater runs against it.
            removeCallbacks(progressUpdater);
            stopPlayer(mediaPlayer);
            releasePlayer(mediaPlayer);
            mediaPlayer = null;
        }
        // Until a new player is ready, the timeline is disabled and indeterminate and the duration
        // text is blank; the button gets the pause icon ahead of playback.
        timeline.setEnabled(false);
        timeline.setIndeterminate(true);
        timeline.setProgress(0);
        durationText.setText("  ");
        playButton.setVisibility(View.GONE);
        bufferingIndicator.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.layar_btn_player_pause_x);
        mediaLoader = new PlayerPrepareTask(this, sessionActivity);
        mediaLoader.execute(launchIntent.getData());
        setVisibility(View.VISIBLE);
    }

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            if (showAnimation == null) {
                notifyShown();
            } else {
                showAnimation.setAnimationListener(new ShowAnimationListener(this));
                startAnimation(showAnimation);
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.layar_btn_player_play_x);
        }
    }

    /**
     * Cancels loading, stops and releases the player, drops the loader and hides the view; it
     * works when there is no player or no loader. The loader's activity is cleared before it is
     * dropped, so the task no longer holds the activity.
     */
    public void reset() {
        if (mediaLoader != null) {
            mediaLoader.cancelPlayback();
        }
        if (mediaPlayer != null) {
            stopPlayer(mediaPlayer);
            releasePlayer(mediaPlayer);
            mediaPlayer = null;
        }
        if (mediaLoader != null) {
            Log.w("AudioView", "mediaLoader is not null - killing");
            mediaLoader.activity = null;
            mediaLoader = null;
        }
        hide();
    }

    @Override
    protected void onFinishInflate() {
        // The view fields are null until this runs, so playMedia, pause and seekPlayer depend on
        // inflation having finished.
        super.onFinishInflate();
        bufferingIndicator = (ProgressBar) findViewById(R.id.bufferingIndicator);
        bufferingIndicator.setVisibility(GONE);
        playButton = (ImageView) findViewById(R.id.btnPlay);
        playButton.setOnClickListener(new PlayPauseClickListener(this));
        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new CloseClickListener(this));
        timeline = (SeekBar) findViewById(R.id.timeline);
        timeline.setOnSeekBarChangeListener(new TimelineSeekListener(this));
        durationText = (TextView) findViewById(R.id.duration);
    }

    public void setStateListener(PlaybackControls listener) {
        stateListener = listener;
    }
}
