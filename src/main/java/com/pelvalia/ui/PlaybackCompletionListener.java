/*
 * When playback ends, logs the event, switches the shared view's button back to the play image,
 * then resets the view through the task's playerView reference.
 */
package com.pelvalia.ui;

import android.media.MediaPlayer;
import android.util.Log;

import com.pelvalia.player.R;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    PlaybackCompletionListener(PlayerPrepareTask task) {
        this.task = task;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("AudioView", "onCompletion");
        task.playerView.playButton.setImageResource(R.drawable.layar_btn_player_play_x);
        task.playerView.reset();
    }

    final PlayerPrepareTask task;
}
