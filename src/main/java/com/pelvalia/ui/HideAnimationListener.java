/*
 * Completes an animated hide: when the animation ends the player becomes GONE and its listener is
 * notified, as in hide's non-animated branch.
 */
package com.pelvalia.ui;

import android.view.View;
import android.view.animation.Animation;

/* Package */ class HideAnimationListener implements Animation.AnimationListener {
    final AudioPlayerView player;

    /*package */  HideAnimationListener(AudioPlayerView player) {
        this.player = player;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        player.setVisibility(View.GONE);
        player.notifyHidden();
    }
}
