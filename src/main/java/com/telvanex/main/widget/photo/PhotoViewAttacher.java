/*
 * Zooms and pans an ImageView by composing two matrices: mBaseMatrix fits the drawable into the
 * padded view, and mSuppMatrix holds the user's scale and translation. Their product is set as the
 * image matrix. Touches go to a platform tap detector, whose single tap reaches the tap listener
 * and whose double tap cycles the zoom, and, while zoomable, to ScaleDragDetector, which calls
 * back onScale and onDrag. Every change passes through apply, which clamps the position with
 * checkBounds before publishing the matrix. update resets both matrices, so it has to run again
 * whenever the drawable or the view size changes.
 */
package com.telvanex.main.widget.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView through its image matrix: the drawable is first fitted into the
 * view, then scaled between 1x and 3x (pinch, double tap, setScale) and dragged within its bounds.
 * While the image can still move sideways the parent (a pager) is kept from taking the drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Zoom levels are scales of mSuppMatrix only, so they are relative to the fitted image: 1 is
     * the fitted size, not the drawable's pixel size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;
    /**
     * Number of posted steps an animated zoom takes; each step covers an equal share of the way
     * from the start scale to the target.
     */
    private static final int ZOOM_STEPS = 12;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    /**
     * Scratch array for reading matrix entries in getScale.
     */
    private final float[] mValues = new float[9];
    private final GestureDetector mScaleDragDetector;
    /**
     * Fully qualified because the unqualified GestureDetector in this package is the
     * scale-and-drag interface, not the platform class.
     */
    private final android.view.GestureDetector mTapDetector;
    private OnViewTapListener mViewTapListener;
    private boolean mZoomable = true;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // Replaces any touch listener the view already had, so every touch reaches onTouch.
        imageView.setOnTouchListener(this);
        mScaleDragDetector = new ScaleDragDetector(imageView);
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(imageView.getContext(), new android.view.GestureDetector.SimpleOnGestureListener() {
            // A confirmed single tap arrives only after the double-tap timeout passes with no
            // second tap, so a double tap never also reports a single tap.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mZoomable) {
                    float scale = getScale();
                    // Cycles 1 → 2 → 3 → 1 around the tapped point: below 2 goes to 2, below 3
                    // goes to 3, anything else returns to 1. For example, at 2.5 a double tap
                    // zooms to 3, and at 3 it zooms back to 1.
                    zoomTo(scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE, e.getX(), e.getY(), true);
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
        // Also drops any zoom and pan, so turning zoom off shows the image fitted again.
        update();
    }

    public void setScale(float scale, boolean animate) {
        zoomTo(scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f, animate);
    }

    /**
     * Fits the current drawable into the view again and drops the user's zoom and pan.
     */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // Without a drawable with a size, or before layout while the area is 0, the base matrix
        // stays identity. For example, a 2000x1000 drawable in a 1000x1000 area gets scale
        // min(0.5, 1) = 0.5 and is centred at 1000x500, 250 px down.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private float getScale() {
        // Only the X scale of mSuppMatrix is read; the base fit is excluded, and Y is equal
        // because every postScale here passes the same factor for both axes.
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomTo(final float target, final float fx, final float fy, boolean animate) {
        // Clamps the target to 0.5..3, so 5 becomes 3 and 0.2 becomes 0.5; a result below 1 is
        // pulled back to 1 when the finger lifts.
        final float scale = Math.max(0.5f * MIN_SCALE, Math.min(MAX_SCALE, target));
        if (!animate) {
            // The factor is taken against the current scale, so afterwards the absolute scale
            // equals the target: at 2, a target of 3 gives a factor of 1.5.
            float factor = scale / getScale();
            mSuppMatrix.postScale(factor, factor, fx, fy);
            apply();
            return;
        }
        final float start = getScale();
        Compat.postOnAnimation(mImageView, new Runnable() {
            private int step;

            @Override
            public void run() {
                step++;
                // Linear steps, so from 1 to 2 they land at about 1.083, 1.167 and so on, with the
                // twelfth exactly at 2. Each factor is measured against the scale as it is now, so
                // the run still ends on the target.
                float next = start + (scale - start) * step / ZOOM_STEPS;
                float factor = next / getScale();
                mSuppMatrix.postScale(factor, factor, fx, fy);
                apply();
                if (step < ZOOM_STEPS) {
                    Compat.postOnAnimation(mImageView, this);
                }
            }
        });
    }

    /**
     * Returns the shared mRect, rewritten on every call, so callers must read it before calling
     * again. mDrawMatrix is borrowed as scratch here, and apply sets it again afterwards.
     */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(mRect);
        return mRect;
    }

    /**
     * Keeps the image from leaving gaps at an edge; an image smaller than the view is centred.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float vw = mImageView.getWidth();
        float vh = mImageView.getHeight();
        float dx = 0;
        float dy = 0;
        // A fitting image is centred: with a view 1000 high and an image 600 high at top 100, dy =
        // 200 - 100 = 100. A taller image moves only when a gap shows at the top or bottom. Both
        // cases measure against the view's full height, and the width is handled the same way.
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        // The correction is folded into mSuppMatrix itself, so later drags start from the clamped
        // position.
        mSuppMatrix.postTranslate(dx, dy);
    }

    private void apply() {
        // Runs before composing so the published matrix already holds the correction.
        checkBounds();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ViewParent parent = v.getParent();
        // On each down, while zoomable, the parent is asked not to intercept, so a pager cannot
        // take the drag; onDrag hands it back at an edge.
        if (mZoomable && ev.getAction() == MotionEvent.ACTION_DOWN && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mTapDetector.onTouchEvent(ev);
        if (mZoomable) {
            handled |= mScaleDragDetector.onTouchEvent(ev);
        }
        // A pinch can leave the image below 1 because onScale never blocks shrinking; lifting the
        // finger then animates it back to 1 around the view's centre.
        if (ev.getAction() == MotionEvent.ACTION_UP && getScale() < MIN_SCALE) {
            setScale(MIN_SCALE, true);
        }
        // While zoomable every event is consumed, so the rest of the gesture keeps arriving.
        return handled || mZoomable;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        apply();
        // The rect is read after apply has clamped the drag. The edge test allows 1 px of slack
        // for float rounding and needs at least 1 px of movement toward the neighbouring page: a
        // left edge at -0.4 with dx = 3 releases the parent.
        RectF rect = getDisplayRect();
        ViewParent parent = mImageView.getParent();
        // At a side edge the drag goes on to the parent, so a pager can turn the page.
        if (parent != null && rect != null && !mScaleDragDetector.isScaling()
                && (rect.left >= -1 && dx >= 1 || rect.right <= mImageView.getWidth() + 1 && dx <= -1)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // At or above 3 only shrinking factors are applied; below 3 any factor passes.
        if (scale < MAX_SCALE || scaleFactor < 1f) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            apply();
        }
    }

    /**
     * Pinch through ScaleGestureDetector, single-finger drag past the touch slop.
     */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector mScaleDetector;
        private final float mTouchSlop;
        private OnGestureListener mListener;
        private float mLastX;
        private float mLastY;
        private boolean mDragging;

        ScaleDragDetector(View view) {
            mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    // A NaN or infinite factor would spread into every later matrix product, so
                    // such frames are skipped.
                    if (!Float.isNaN(factor) && !Float.isInfinite(factor)) {
                        mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees each event first, so isScaling below already reflects this
            // event.
            mScaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ev.getPointerCount() > 1) {
                        break;
                    }
                    // Deltas are from the last delivered position, which is the down point until
                    // the slop is crossed. The first onDrag therefore carries the whole distance:
                    // with a slop of 8, a move to 10 px away reports 10.
                    float dx = ev.getX() - mLastX;
                    float dy = ev.getY() - mLastY;
                    if (!mDragging) {
                        mDragging = Math.hypot(dx, dy) >= mTouchSlop;
                    }
                    if (mDragging && !isScaling()) {
                        mListener.onDrag(dx, dy);
                        mLastX = ev.getX();
                        mLastY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Go on from the finger that stays down.
                    int index = ev.getActionIndex() == 0 ? 1 : 0;
                    // Takes whichever of pointers 0 and 1 was not lifted. Resetting the last
                    // position keeps the next one-finger move from jumping by the distance between
                    // the fingers.
                    mLastX = ev.getX(index);
                    mLastY = ev.getY(index);
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean isScaling() {
            return mScaleDetector.isInProgress();
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            mListener = listener;
        }
    }
}
