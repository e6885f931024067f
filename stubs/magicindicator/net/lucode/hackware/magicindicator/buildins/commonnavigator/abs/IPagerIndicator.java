// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves in an
// android.support build: the mark under (or behind) the selected title (implemented by a View).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.RectF;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * The titles' bounds in the navigator, laid out: {@code bounds} holds each whole title and
     * {@code contentBounds} the part its text takes.
     */
    void onPositionDataProvide(List<RectF> bounds, List<RectF> contentBounds);
}
