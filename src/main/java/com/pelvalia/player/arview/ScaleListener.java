package com.pelvalia.player.arview;

import android.view.ScaleGestureDetector;

import com.pelvalia.core.scenegraph.drivers.AABBFitDriver;

/**
 * Pinch zoom of detached content: spreading the fingers zooms in.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ArFragment fragment;

    ScaleListener(ArFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // With no detached content, returning false leaves the event unhandled, so the detector
        // keeps accumulating the movement.
        if (fragment.detachment == null) {
            return false;
        }
        // The zoom value is the size of the view on the content, so it shrinks as the fingers
        // spread.
        AABBFitDriver fitDriver = fragment.detachment.getFitDriver();
        // Example: a zoom value of 3 and a scale factor of 1.5 give 2.
        fitDriver.setZoomLevel(fitDriver.getZoomValue() / detector.getScaleFactor());
        return true;
    }
}
