/*
 * Seeks only when the user moved the thumb: each user change records the latest progress, and on
 * release the player seeks there.
 */
package com.pelvalia.ui;

import android.widget.SeekBar;

class TimelineSeekListener implements SeekBar.OnSeekBarChangeListener {
    private int pendingProgress;
    private boolean seeking;
    final AudioPlayerView player;

    TimelineSeekListener(AudioPlayerView player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            seeking = true;
            pendingProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Reset on each touch, so a touch that leaves the progress unchanged does not repeat an
        // earlier drag's seek.
        seeking = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seeking) {
            player.seekPlayer(pendingProgress);
        }
    }
}
