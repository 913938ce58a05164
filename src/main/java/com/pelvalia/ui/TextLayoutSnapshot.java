/*
 * Records the text and layout inputs of an EllipsizingTextView and later reports whether any of
 * them has changed. capture stores the view's full text, size, horizontal padding, line spacing
 * and max lines. hasChanged compares each stored value with the view's current one.
 */
package com.pelvalia.ui;

import android.text.TextUtils;

class TextLayoutSnapshot {

    TextLayoutSnapshot(EllipsizingTextView view) {
        this.view = view;
    }

    void capture() {
        this.savedText = view.fullText;
        this.savedWidth = view.getWidth();
        this.savedPaddingLeft = view.getPaddingLeft();
        this.savedPaddingRight = view.getPaddingRight();
        this.savedSpacingMult = view.spacingMultiplier;
        this.savedSpacingAdd = view.spacingAdd;
        this.savedHeight = view.getHeight();
        this.savedMaxLines = view.maxLines;
    }

    boolean hasChanged() {
        // Text is compared by content with TextUtils.equals, which treats two nulls as equal.
        // Before any capture, savedText is null and the numbers are zero, so a laid-out view with
        // text reports a change.
        return !TextUtils.equals(savedText, view.fullText)
                || savedWidth != view.getWidth()
                || savedPaddingLeft != view.getPaddingLeft()
                || savedPaddingRight != view.getPaddingRight()
                || savedSpacingMult != view.spacingMultiplier
                || savedSpacingAdd != view.spacingAdd
                || savedHeight != view.getHeight()
                || savedMaxLines != view.maxLines;
    }

    final EllipsizingTextView view;

    String savedText;

    int savedWidth;
    int savedPaddingLeft;
    int savedPaddingRight;
    float savedSpacingMult;
    float savedSpacingAdd;
    int savedHeight;
    int savedMaxLines;
}
