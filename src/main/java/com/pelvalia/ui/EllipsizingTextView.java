/*
 * Shortens the full text to at most maxLines lines ending in "...", dropping words from the end
 * until the text fits. Text set from outside is kept in fullText. Layout, text and max-line
 * changes mark the view dirty, and the truncation is redone in onDraw, when the real width is
 * known. Writes of the shortened text are flagged through updatingText so that they do not replace
 * fullText.
 */
package com.pelvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizingTextView extends TextView {
    /**
     * Defaults to 3; -1 turns truncation off.
     */
    int maxLines = 3;
    /**
     * Kept in step with setLineSpacing so buildLayout measures with the same spacing as the view.
     */
    float spacingMultiplier = 1;
    float spacingAdd = 0;
    String fullText;

    private boolean dirty = true;
    private boolean updatingText;
    /**
     * Created on first use; capture records the current state, and hasChanged says whether that
     * state has changed since.
     */
    private TextLayoutSnapshot layoutHelper;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Layout buildLayout(String text) {
        // Measures at the content width, the view width less horizontal padding, with includepad
        // off.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, false);
    }

    private void applyEllipsis() {
        boolean hasChanged;
        // Recomputes only on first use or when the snapshot reports a change; otherwise it only
        // clears dirty.
        if (layoutHelper == null || layoutHelper.hasChanged()) {
            hasChanged = true;
        } else {
            hasChanged = false;
        }
        if (hasChanged) {
            if (layoutHelper == null) {
                layoutHelper = new TextLayoutSnapshot(this);
            }
            layoutHelper.capture();
            String text = fullText;
            if (maxLines != -1) {
                Layout layout = buildLayout(text);

                if (layout.getLineCount() > maxLines) {
                    // Example: with maxLines 3 and text that wraps to 5 lines, the text is cut at
                    // getLineEnd(2), the end of the third line, and trimmed. Words are then
                    // dropped from the end until the text plus "..." fits in 3 lines.
                    text = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();

                    while (buildLayout(text + "...").getLineCount() > maxLines) {
                        int lastSpace = text.lastIndexOf(' ');
                        // Text with no space left cannot be shortened further, so the loop stops
                        // and "..." is appended as is.
                        if (lastSpace == -1) {
                            break;
                        }
                        text = text.substring(0, lastSpace);
                    }
                    text = text + "...";
                }
            }
            // Comparing first avoids a needless setText and the layout pass it would trigger.
            if (!text.equals(getText())) {
                // The flag stops onTextChanged from overwriting fullText with the shortened text;
                // finally clears it even if setText throws.
                updatingText = true;
                try {
                    setText(text);
                } finally {
                    updatingText = false;
                }
            }
        }
        dirty = false;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dirty) {
            // The built-in ellipsize is cleared through super, since the override below ignores
            // every value.
            if (super.getEllipsize() != null) {
                super.setEllipsize(null);
            }
            applyEllipsis();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new size can change the wrapping, so the next draw recomputes.
        dirty = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!updatingText) {
            fullText = text.toString();
            dirty = true;
        }
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Not supported
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.spacingAdd = add;
        this.spacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        dirty = true;
        super.setMaxLines(maxLines);
    }
}
