// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves in an
// android.support build: a tab title (implemented by a View).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The pager moves from this title (the left one of the pair) to the next by {@code leavePercent}. */
    void onLeave(int index, int totalCount, float leavePercent);

    /** The pager moves onto this title (the right one of the pair) by {@code enterPercent}. */
    void onEnter(int index, int totalCount, float enterPercent);
}
