// Stand-in for RangeSeekBar (com.jaygoo.widget), which no registry here serves in an android.support build:
// a track with two thumbs; dragging either one picks a range between min and max and reports it.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private float min = 0f;
    private float max = 100f;
    private float minInterval;
    private int cellCount;
    private float left = 0f;
    private float right = 100f;
    private OnRangeChangedListener listener;
    /** The thumb being dragged: 0 none, 1 left, 2 right. */
    private int dragging;
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes are ignored in this stub, unlike RangeSeekBar, which reads its own
     * styleable attributes for the range and look. Here the range starts at 0 to 100 until
     * setRangeRules is called, and the colours and thumb size are fixed.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The values run from {@code min} to {@code max}; the thumbs stay at least {@code minInterval} apart.
     * With {@code cellCount} above 1 the range is split into that many equal steps and values snap to them.
     */
    public void setRangeRules(float min, float max, float minInterval, int cellCount) {
        if (max <= min) max = min;
        this.min = min;
        this.max = max;
        this.minInterval = Math.max(0f, Math.min(minInterval, max - min));
        this.cellCount = cellCount;
        setValue(left, right);
    }

    /** Moves both thumbs and reports the range (not from the user). */
    public void setValue(float leftValue, float rightValue) {
        apply(leftValue, rightValue, 0);
        if (listener != null) listener.onRangeChanged(this, left, right, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float snap(float value) {
        float v = Math.max(min, Math.min(max, value));
        if (cellCount > 1 && max > min) {
            float step = (max - min) / cellCount;
            v = min + Math.round((v - min) / step) * step;
        }
        return v;
    }

    /** Sets the thumbs, keeping them ordered and minInterval apart; {@code moving} (1 left, 2 right) gives way. */
    private void apply(float leftValue, float rightValue, int moving) {
        float l = snap(leftValue);
        float r = snap(rightValue);
        if (r - l < minInterval) {
            if (moving == 1) l = Math.max(min, r - minInterval);
            else if (moving == 2) r = Math.min(max, l + minInterval);
            else r = Math.min(max, Math.max(r, l + minInterval));
            if (r - l < minInterval) l = Math.max(min, r - minInterval);
        }
        left = l;
        right = r;
        invalidate();
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        float span = max - min;
        float fraction = span <= 0 ? 0f : (value - min) / span;
        return trackStart() + (trackEnd() - trackStart()) * fraction;
    }

    private float valueAt(float x) {
        float width = trackEnd() - trackStart();
        float fraction = width <= 0 ? 0f : (x - trackStart()) / width;
        return min + (max - min) * Math.max(0f, Math.min(1f, fraction));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float lineHalf = thumbRadius / 5f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(trackStart(), cy - lineHalf, trackEnd(), cy + lineHalf, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(xOf(left), cy - lineHalf, xOf(right), cy + lineHalf, paint);
        for (float value : new float[]{left, right}) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(xOf(value), cy, thumbRadius, paint);
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(xOf(value), cy, thumbRadius, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - xOf(left));
                float toRight = Math.abs(x - xOf(right));
                // When the thumbs overlap, the side the finger is on decides which one moves.
                dragging = toLeft < toRight || (toLeft == toRight && x < xOf(left)) ? 1 : 2;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, dragging == 1);
                move(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0) move(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) move(x);
                    boolean wasLeft = dragging == 1;
                    dragging = 0;
                    if (listener != null) listener.onStopTrackingTouch(this, wasLeft);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(float x) {
        float value = valueAt(x);
        if (dragging == 1) apply(Math.min(value, right), right, 1);
        else apply(left, Math.max(value, left), 2);
        if (listener != null) listener.onRangeChanged(this, left, right, true);
    }
}
