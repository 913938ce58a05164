/*
 * Toggles playback on button press, swapping the icon to match. A playing player is paused;
 * otherwise it is started and ProgressUpdater is posted to restart the timeline refresh. With no
 * player the tap is ignored.
 */
package com.pelvalia.ui;

import android.view.View;

import com.pelvalia.player.R;

class PlayPauseClickListener implements View.OnClickListener {
    final AudioPlayerView player;

    PlayPauseClickListener(AudioPlayerView player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        if (player.mediaPlayer != null) {
            if (player.mediaPlayer.isPlaying()) {
                player.mediaPlayer.pause();
                player.playButton.setImageResource(R.drawable.layar_btn_player_play_x);
            } else {
                player.mediaPlayer.start();
                player.post(player.progressUpdater);
                player.playButton.setImageResource(R.drawable.layar_btn_player_pause_x);
            }
        }
    }
}
