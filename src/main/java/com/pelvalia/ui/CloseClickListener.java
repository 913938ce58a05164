/*
 * Close button handler: reset cancels loading, releases the player and hides the panel.
 */
package com.pelvalia.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final AudioPlayerView player;

    CloseClickListener(AudioPlayerView player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        player.reset();
    }
}
