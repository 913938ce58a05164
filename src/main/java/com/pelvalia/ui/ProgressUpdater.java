/*
 * Keeps itself going by reposting through the view, so the refresh loop lasts only while the
 * player plays; PlayPauseClickListener restarts it by posting it again.
 */
package com.pelvalia.ui;

import android.util.Log;

/**
 * Refreshes the timeline every 500 ms while playing, and stops when the duration is unknown or
 * playback is paused.
 */
class ProgressUpdater implements Runnable {
    final AudioPlayerView player;

    ProgressUpdater(AudioPlayerView player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.durationUnknown || player.mediaPlayer == null || !player.mediaPlayer.isPlaying()) {
            return;
        }
        try {
            player.timeline.setProgress(player.mediaPlayer.getCurrentPosition());
            player.timeline.setSecondaryProgress(player.bufferedPosition);
            // Checked again after the update, so a player that stopped in the meantime ends the
            // loop.
            if (player.mediaPlayer.isPlaying()) {
                player.postDelayed(this, 500);
            }
        } catch (Exception e) {
            Log.e("AudioView", "error setting progress", e);
            player.timeline.setProgress(0);
            player.timeline.setSecondaryProgress(player.bufferedPosition);
        }
    }
}
