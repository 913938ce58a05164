/*
 * Requires a child with id messageText and makes its own background follow that child's drawable
 * state on every draw. The child is looked up on attach, and a layout without it fails with
 * MissingResourceException.
 */
package com.pelvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvalia.player.R;

import java.util.MissingResourceException;

public class MessageArea extends RelativeLayout {
    private View messageTextView;

    public MessageArea(Context context) {
        super(context);
    }

    public MessageArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Before attach the reference is still null, and only the normal child drawing happens.
        if (messageTextView == null) {
            return;
        }

        Drawable bg = getBackground();
        if (bg != null) {
            // The state is copied after the children have drawn, so the background tracks the text
            // view's current state.
            bg.setState(messageTextView.getDrawableState());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        messageTextView = findViewById(R.id.messageText);
        if (messageTextView == null) {
            throw new MissingResourceException("messageText widget missed", "EditText", "R.id.messageText");
        }
        super.onAttachedToWindow();
    }
}
