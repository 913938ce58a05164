/*
 * Builds a MediaPlayer for a URI off the main thread and wires it into an AudioPlayerView once it
 * is ready. doInBackground hands the URIs to createPlayer, and onPostExecute passes the result to
 * attachPlayer on the UI thread. attachPlayer then does one of three things: it drops a cancelled
 * result, shows an error dialog when creation failed, or installs the player. Installing means
 * adding the buffering, seek and completion listeners, setting up the timeline and duration text,
 * and starting playback. The listeners reach the view through this task's playerView field.
 */
package com.pelvalia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.pelvalia.player.R;

class PlayerPrepareTask extends AsyncTask<Uri, Void, MediaPlayer> {

    public PlayerPrepareTask(AudioPlayerView view, Activity act) {
        this.playerView = view;
        this.activity = act;
    }

    @Override
    protected MediaPlayer doInBackground(Uri... src) {
        return createPlayer(src);
    }

    @Override
    protected void onPostExecute(MediaPlayer result) {
        attachPlayer(result);
    }

    protected MediaPlayer createPlayer(Uri... src) {
        // Only src[0] is used, so an empty argument array throws. MediaPlayer.create returns null
        // on failure, and attachPlayer treats that as an error.
        return MediaPlayer.create(playerView.getContext(), src[0]);
    }

    public void cancelPlayback() {
        // Only sets a flag: the background load keeps running, and attachPlayer checks the flag
        // when the load finishes.
        this.cancelled = true;
    }

    protected void attachPlayer(MediaPlayer mp) {
        // A cancelled load releases its own player and leaves the view, which a newer load may
        // hold, as it is.
        if (cancelled) {
            Log.e("AudioView", "stop playback");
            if (mp != null) {
                mp.release();
            }
            activity = null;
            return;
        }
        // Assigned before the null check, so a failed load also clears the view's player
        // reference.
        playerView.mediaPlayer = mp;
        if (playerView.mediaPlayer == null) {
            // With no activity held, or one that is finishing, no dialog appears and nothing else
            // happens.
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(playerView.getContext()).setMessage(R.string.audio_error)
                    .setTitle(R.string.audio_error_title)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new PrepareErrorClickListener(this))
                    .setOnCancelListener(new PrepareCancelListener(this))
                    .show();
            }
        } else {
            playerView.mediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
            playerView.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
            playerView.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));

            int duration = playerView.mediaPlayer.getDuration();
            // a non-positive duration means the length is unknown
            playerView.durationUnknown = duration <= 0;

            // With an unknown duration the timeline keeps its earlier indeterminate and enabled
            // state; only its visibility changes below.
            if (!playerView.durationUnknown) {
                playerView.timeline.setIndeterminate(false);
                playerView.timeline.setMax(playerView.mediaPlayer.getDuration());
                playerView.timeline.setEnabled(true);
            }

            playerView.timeline.setVisibility(View.VISIBLE);
            playerView.bufferingIndicator.setVisibility(View.GONE);
            playerView.playButton.setImageResource(R.drawable.layar_btn_player_pause_x);
            playerView.playButton.setVisibility(View.VISIBLE);

            // For example, 125000 ms gives 125 seconds, which is shown as 02:05.
            int seconds = duration / 1000;

            if (playerView.durationUnknown) {
                playerView.durationText.setText("\u221E");
            } else {
                playerView.durationText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            }

            playerView.durationText.setVisibility(View.VISIBLE);

            playerView.mediaPlayer.start();
            // Queues the view's progressUpdater runnable on the view's message queue.
            playerView.post(playerView.progressUpdater);
        }
    }

    private boolean cancelled = false;
    final AudioPlayerView playerView;
    /**
     * Not final, because it is set to null when a cancelled result is discarded.
     */
    Activity activity;
}
