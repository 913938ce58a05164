/*
 * Draws its children turned by a count of quarter turns: 1, 2 and 3 mean 90, 180 and 270 degrees,
 * and any other value leaves them unrotated. For 1 and 3, measure and layout swap width and
 * height. After each measure, updateMatrix builds a rotation matrix and its inverse: drawing and
 * invalidation go through the inverse, and touch points go through the forward matrix. The
 * rotation can follow a ProgressProvider held weakly; the layout listens to it while attached and
 * takes each progress value as the new rotation.
 */
package com.pelvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class RotateLayout extends LinearLayout implements ProgressListener {

    private static final String logTag = RotateLayout.class.getSimpleName();
    private int lastWidth;
    private int lastHeight;
    private Matrix rotationMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    private RectF tempRect = new RectF();
    /**
     * Weak so the layout does not keep its provider alive; a collected provider is treated like
     * none.
     */
    private WeakReference observerRef;
    /**
     * Starts at 1, so a new layout is turned 90 degrees until told otherwise.
     */
    private int rotation = 1;

    public RotateLayout(Context context) {
        this(context, null);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(android.R.color.transparent);
        setOrientation(VERTICAL);
        setClipChildren(false);
    }

    private void syncWithObserver() {
        if (observerRef == null) {
            return;
        }
        ProgressProvider observer = (ProgressProvider) observerRef.get();
        if (observer == null) {
            return;
        }
        observer.addProgressListener(this);
        setRotation(observer.getProgress());
    }

    private void detachObserver() {
        if (observerRef == null) {
            return;
        }
        ProgressProvider observer = (ProgressProvider) this.observerRef.get();
        if (observer == null) {
            return;
        }
        observer.removeProgressListener(this);
    }

    // Rotations 1 (90 degrees) and 3 (270 degrees) swap width and height
    private boolean isRotated() {
        synchronized (this) {
            return this.rotation == 1 || this.rotation == 3;
        }
    }

    protected void updateMatrix() {
        if (isRotated()) {
            // Swaps the measured size back, so the parent sees the turned footprint. Example: for
            // rotation 1, content measured 300 wide and 500 tall is reported as 500 wide and 300
            // tall.
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
        rotationMatrix.reset();
        switch (this.rotation) {
        case 1:
            rotationMatrix.setRotate(90);
            // Maps (x, y) to (h - y, x), with h from getMeasuredHeight, so turned points stay in
            // positive coordinates.
            rotationMatrix.postTranslate(getMeasuredHeight(), 0);
            break;
        case 2:
            rotationMatrix.setRotate(180);
            // Maps (x, y) to (w - x, h - y).
            rotationMatrix.postTranslate(getMeasuredWidth(), getMeasuredHeight());
            break;
        case 3:
            rotationMatrix.setRotate(270);
            // Maps (x, y) to (y, w - x), with w from getMeasuredWidth.
            rotationMatrix.postTranslate(0, getMeasuredWidth());
            break;
        default:
            break;
        }
        // The inverse is kept for drawing and for mapping dirty rectangles.
        rotationMatrix.invert(inverseMatrix);
    }

    @Override
    public void onProgress(int progress) {
        setRotation(progress);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring around the children keeps the transform from affecting later
        // drawing on the canvas.
        int cnt = canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.concat(this.inverseMatrix);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(cnt);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A copy is transformed and recycled, so the caller's event keeps its original
        // coordinates.
        MotionEvent event = MotionEvent.obtain(ev);
        float[] eventCoordinates = { ev.getX(), ev.getY() };
        rotationMatrix.mapPoints(eventCoordinates);
        event.setLocation(eventCoordinates[0], eventCoordinates[1]);
        boolean handled = super.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        // Trackball motion (x, y) becomes (-y, x) on the original event.
        ev.setLocation(-ev.getY(), ev.getX());
        return super.dispatchTrackballEvent(ev);
    }

    public int getLayoutRotation() {
        synchronized (this) {
            return this.rotation;
        }
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect r) {
        // The dirty rectangle is offset into this layout's coordinates, mapped through the inverse
        // and rounded outward, then invalidated here; returning null stops the walk up the parent
        // chain.
        r.offset(location[0], location[1]);

        this.tempRect.set(r);
        this.inverseMatrix.mapRect(this.tempRect);
        this.tempRect.roundOut(r);

        invalidate(r);
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers with the provider and applies its current progress on each attach; detach
        // unregisters.
        syncWithObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachObserver();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isRotated()) {
            // For 1 and 3, the children are laid out with left/top and right/bottom exchanged,
            // matching the swapped measurement.
            super.onLayout(changed, t, l, b, r);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isRotated()) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // Rebuilt after every measure because the translations depend on the measured size.
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(lastWidth, lastHeight, oldw, oldh);
    }

    public void setRotation(int rotation) {
        // Repeated values are ignored. A change requests a new layout, and postInvalidate
        // schedules the redraw on the UI thread.
        if (this.rotation != rotation) {
            this.rotation = rotation;
            requestLayout();
            postInvalidate();
        }
    }

    public void setRotationObserver(ProgressProvider rotationObserver) {
        // Null unregisters from the current provider; a non-null provider is stored, registered
        // with at once and its progress applied.
        if (rotationObserver == null) {
            detachObserver();
            observerRef = null;
        } else {
            observerRef = new WeakReference<>(rotationObserver);
            syncWithObserver();
        }
    }
}
