// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves in an
// android.support build: a row of titles with an indicator, scrolling sideways unless in adjust mode.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its titles and indicator at once on setAdapter or setAdjustMode, and only then, since the
 * stub adapter has no notifyDataSetChanged; scrolling jumps with scrollTo to centre a title
 * instead of the library's smooth, configurable scrolling.
 */
public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private int selectedIndex;

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        build();
    }

    /** In adjust mode the titles share the whole width equally instead of scrolling. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        build();
    }

    private IPagerTitleView getPagerTitleView(int index) {
        return titleContainer == null ? null : (IPagerTitleView) titleContainer.getChildAt(index);
    }

    private int count() {
        return titleContainer == null ? 0 : titleContainer.getChildCount();
    }

    private void build() {
        removeAllViews();
        scrollView = null;
        titleContainer = null;
        indicator = null;
        if (adapter == null) return;
        Context context = getContext();
        FrameLayout layers = new FrameLayout(context);
        indicator = adapter.getIndicator(context);
        if (indicator != null) {
            layers.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        int total = adapter.getCount();
        for (int i = 0; i < total; i++) {
            View title = (View) adapter.getTitleView(context, i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
        }
        layers.addView(titleContainer, new LayoutParams(
                adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            addView(layers, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(layers, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (selectedIndex >= total) selectedIndex = 0;
        markSelection();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) return;
        List<RectF> bounds = new ArrayList<>();
        List<RectF> contentBounds = new ArrayList<>();
        for (int i = 0; i < count(); i++) {
            View title = titleContainer.getChildAt(i);
            RectF whole = new RectF(title.getLeft(), title.getTop(), title.getRight(), title.getBottom());
            bounds.add(whole);
            float textWidth = textWidth(title);
            if (textWidth <= 0) {
                contentBounds.add(new RectF(whole));
            } else {
                // The text is assumed to be centred in the title's padded area; the library
                // instead asks titles that can report their content edges and otherwise uses the
                // whole title.
                float inner = title.getLeft() + title.getPaddingLeft();
                float innerWidth = title.getWidth() - title.getPaddingLeft() - title.getPaddingRight();
                float start = inner + Math.max(0f, (innerWidth - textWidth) / 2f);
                contentBounds.add(new RectF(start, whole.top, Math.min(start + textWidth, whole.right), whole.bottom));
            }
        }
        // Bounds go out as RectF lists, where the library passes its own PositionData objects.
        if (indicator != null) indicator.onPositionDataProvide(bounds, contentBounds);
        if (changed) scrollToSelected();
    }

    private static float textWidth(View title) {
        if (title instanceof TextView) {
            TextView text = (TextView) title;
            return TextUtils.isEmpty(text.getText()) ? 0f : text.getPaint().measureText(text.getText().toString());
        }
        if (title instanceof ClipPagerTitleView) return ((ClipPagerTitleView) title).getTextWidth();
        return 0f;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleContainer == null) return;
        int total = count();
        // Only the pair at position and position + 1 is told, both with the raw positionOffset and
        // no scroll direction, a simpler scheme than the library's.
        if (position >= 0 && position < total) getPagerTitleView(position).onLeave(position, total, positionOffset);
        if (position + 1 < total) getPagerTitleView(position + 1).onEnter(position + 1, total, positionOffset);
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (scrollView != null && position >= 0 && position < total) {
            View from = titleContainer.getChildAt(position);
            View to = titleContainer.getChildAt(Math.min(position + 1, total - 1));
            float fromCenter = (from.getLeft() + from.getRight()) / 2f;
            float toCenter = (to.getLeft() + to.getRight()) / 2f;
            float center = fromCenter + (toCenter - fromCenter) * positionOffset;
            scrollView.scrollTo((int) (center - getWidth() / 2f), 0);
        }
    }

    public void onPageSelected(int position) {
        selectedIndex = position;
        markSelection();
        if (indicator != null) indicator.onPageSelected(position);
        scrollToSelected();
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }

    private void markSelection() {
        int total = count();
        for (int i = 0; i < total; i++) {
            if (i == selectedIndex) getPagerTitleView(i).onSelected(i, total);
            else getPagerTitleView(i).onDeselected(i, total);
        }
    }

    private void scrollToSelected() {
        if (scrollView == null || selectedIndex >= count()) return;
        View title = titleContainer.getChildAt(selectedIndex);
        scrollView.scrollTo((int) ((title.getLeft() + title.getRight()) / 2f - getWidth() / 2f), 0);
    }
}
