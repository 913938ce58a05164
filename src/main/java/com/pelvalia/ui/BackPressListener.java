/*
 * Single-method callback for back-key presses that returns a boolean to its caller.
 */
package com.pelvalia.ui;

public interface BackPressListener {
    public boolean onBackPressed();
}
