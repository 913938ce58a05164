package com.pelvalia.ui;

import android.text.TextUtils;

/**
 * Records the inputs that affect ellipsizing, so layout is redone only when one of them changes.
 */
class TextLayoutSnapshot {

    TextLayoutSnapshot(EllipsizingTextView view) {
        this.view = view;
    }

    void capture() {
        this.savedText = view.fullText;
        this.savedWidth = view.getWidth();
        this.savedPaddingLeft = view.getPaddingLeft();
        this.savedPaddingRight = view.getPaddingRight();
        // The saved spacing fields swap names with their sources, but capture and hasChanged pair
        // them the same way, so comparisons still match.
        this.savedSpacingAdd = view.spacingMultiplier;
        this.savedSpacingMult = view.spacingAdd;
        this.savedHeight = view.getHeight();
        this.savedLineCount = view.maxLines;
    }

    boolean hasChanged() {
        // TextUtils.equals treats two nulls as equal, so a null text stays unchanged.
        return !TextUtils.equals(savedText, view.fullText)
                || savedWidth != view.getWidth()
                || savedPaddingLeft != view.getPaddingLeft()
                || savedPaddingRight != view.getPaddingRight()
                || savedSpacingAdd != view.spacingMultiplier
                || savedSpacingMult != view.spacingAdd
                || savedHeight != view.getHeight()
                || savedLineCount != view.maxLines;
    }

    final EllipsizingTextView view;

    String savedText;

    int savedWidth;
    int savedPaddingLeft;
    int savedPaddingRight;
    float savedSpacingMult;
    float savedSpacingAdd;
    int savedHeight;
    int savedLineCount;
}
