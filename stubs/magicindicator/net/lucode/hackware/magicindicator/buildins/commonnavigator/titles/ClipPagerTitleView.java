// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves in an
// android.support build: a title drawn in textColor, with the part the indicator covers drawn in clipColor.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ClipPagerTitleView extends View implements IPagerTitleView {
    private String text = "";
    private int textColor = Color.BLACK;
    private int clipColor = Color.WHITE;
    /** The covered part, as fractions of the width. */
    private float clipStart;
    private float clipEnd;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipPagerTitleView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        int padding = (int) (10 * density);
        setPadding(padding, 0, padding, 0);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setClipColor(int clipColor) {
        this.clipColor = clipColor;
        invalidate();
    }

    public float getTextWidth() {
        return paint.measureText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(getTextWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = (getWidth() - getTextWidth()) / 2f;
        float y = (getHeight() - metrics.ascent - metrics.descent) / 2f;
        paint.setColor(textColor);
        canvas.drawText(text, x, y, paint);
        if (clipEnd > clipStart) {
            canvas.save();
            canvas.clipRect(getWidth() * clipStart, 0, getWidth() * clipEnd, getHeight());
            paint.setColor(clipColor);
            canvas.drawText(text, x, y, paint);
            canvas.restore();
        }
    }

    private void setClip(float start, float end) {
        clipStart = start;
        clipEnd = end;
        invalidate();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setClip(0f, 1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setClip(0f, 0f);
    }

    /**
     * Only the start of the covered part moves when the title is left, and only its end when the
     * title is entered, whatever the swipe direction. For example, leavePercent 0.3 covers 30% to
     * 100% of the width. MagicIndicator's ClipPagerTitleView also takes a leftToRight flag and
     * clips from either side.
     */
    @Override
    public void onLeave(int index, int totalCount, float leavePercent) {
        setClip(leavePercent, 1f);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent) {
        setClip(0f, enterPercent);
    }
}
