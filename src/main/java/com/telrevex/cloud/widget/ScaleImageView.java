/*
 * Every gesture edits one Matrix in place with post-operations, so each pinch, pan or rotation
 * builds on the current transform, and applyMatrix pushes each change to the ImageView and redraws
 * it. Setting a drawable or changing size re-fits the image centred inside the padding and
 * switches to the MATRIX scale type that setImageMatrix needs. Each touch goes to the scale
 * detector, then to the rotation step, and to pan and double tap only when no pinch is running.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可缩放的图片：双指缩放、拖动、双击还原；setCanRotate(true) 时双指还可旋转。
 */
public class ScaleImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 5f;

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean canRotate = true;
    /**
     * Pointer angle in degrees from the previous two-finger event, or NaN outside such a gesture,
     * so the first two-finger event only records an angle and never rotates.
     */
    private float lastAngle = Float.NaN;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getCurrentScale();
                float factor = detector.getScaleFactor();
                // Clamps the step so the total never passes MAX_SCALE; at scale 4 with factor 1.5,
                // the factor becomes 1.25 and the scale lands on 5.
                if (scale * factor > MAX_SCALE) factor = MAX_SCALE / scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetMatrix();
                return true;
            }
        });
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /** 图片居中完整显示 */
    private void resetMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing can be fitted until both the drawable and the padded area have a size;
        // onSizeChanged or setImageDrawable calls this again later.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        setScaleType(ScaleType.MATRIX);
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    private float getCurrentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // Uses the length of the matrix's first column, which stays equal to the zoom under
        // rotation; at zoom 2 turned 90 degrees the two values are 0 and 2, giving 2.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    private void applyMatrix() {
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        if (canRotate && event.getPointerCount() == 2) {
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (!Float.isNaN(lastAngle) && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Rotates by the change in angle since the last move, about the midpoint between
                // the two pointers.
                matrix.postRotate(angle - lastAngle, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                applyMatrix();
            }
            lastAngle = angle;
        } else {
            lastAngle = Float.NaN;
        }
        // Pan and double tap are withheld while a pinch runs, so a pinch does not also move the
        // image.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // 让长按等监听仍然生效
        super.onTouchEvent(event);
        return true;
    }
}
