/*
 * Forwards media buffering progress to the player view held by a PlayerPrepareTask.
 */
package com.pelvalia.ui;

import android.media.MediaPlayer;

class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

    BufferingUpdateListener(PlayerPrepareTask task) {
        this.task = task;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Converts percent to milliseconds. For example, a duration of 250000 gives 2500 per
        // percent, so 40 percent stores 100000; integer division drops the remainder first.
        task.playerView.bufferedPosition = (mp.getDuration() / 100) * percent;
    }

    final PlayerPrepareTask task;
}
