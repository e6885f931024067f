// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves in an
// android.support build: a rounded line under the selected title that slides with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float roundRadius;
    /** Distance of the line's bottom edge from the indicator's bottom. */
    private float yOffset;
    private int[] colors = {Color.BLACK};
    private List<RectF> bounds = new ArrayList<>();
    private List<RectF> contentBounds = new ArrayList<>();
    private int position;
    private float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    /** One colour for every title, or one per title (repeating); the line blends them while sliding. */
    public void setColors(int... colors) {
        if (colors.length > 0) this.colors = colors.clone();
        invalidate();
    }

    /** The line's bounds for the current scroll position, or null before the titles are laid out. */
    private RectF getLineBounds() {
        List<RectF> source = mode == MODE_WRAP_CONTENT ? contentBounds : bounds;
        if (source.isEmpty()) return null;
        int from = Math.max(0, Math.min(position, source.size() - 1));
        int to = Math.min(from + 1, source.size() - 1);
        RectF a = source.get(from);
        RectF b = source.get(to);
        float left = a.left + (b.left - a.left) * offset + getPaddingLeft();
        float right = a.right + (b.right - a.right) * offset - getPaddingRight();
        float bottom = getHeight() - yOffset;
        line.set(left, bottom - lineHeight, right, bottom);
        return line;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = getLineBounds();
        if (r == null) return;
        int from = colors[position % colors.length];
        int to = colors[(position + 1) % colors.length];
        paint.setColor(ColorTransitionPagerTitleView.blend(from, to, offset));
        canvas.drawRoundRect(r, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.offset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<RectF> bounds, List<RectF> contentBounds) {
        this.bounds = bounds;
        this.contentBounds = contentBounds;
        invalidate();
    }
}
