/*
 * After a seek finishes, hides the buffering indicator and shows the play button with the pause
 * image, which matches the state attachPlayer sets when playback starts.
 */
package com.pelvalia.ui;

import android.media.MediaPlayer;
import android.view.View;

import com.pelvalia.player.R;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    SeekCompleteListener(PlayerPrepareTask task) {
        this.task = task;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        task.playerView.bufferingIndicator.setVisibility(View.GONE);
        task.playerView.playButton.setImageResource(R.drawable.layar_btn_player_pause_x);
        task.playerView.playButton.setVisibility(View.VISIBLE);
    }

    final PlayerPrepareTask task;
}
