/*
 * Completes an animated show: visibility was set before the animation started, so only the
 * listener is notified when it ends.
 */
package com.pelvalia.ui;

import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener {
    final AudioPlayerView player;

    /*package */ ShowAnimationListener(AudioPlayerView player) {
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
        player.notifyShown();
    }
}
