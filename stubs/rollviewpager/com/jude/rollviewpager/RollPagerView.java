// Stand-in for RollViewPager (com.jude.rollviewpager), which no registry here serves in an android.support build:
// a ViewPager that advances by itself every playDelay ms while playing, with a row of hint dots at the bottom.
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

public class RollPagerView extends FrameLayout {
    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ColorPointHintView hintView;
    private int playDelay = 3000;
    private boolean playing;
    private boolean touching;
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1 && !touching) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            schedule();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    /**
     * XML attributes are ignored in this stub, unlike RollViewPager, which reads its own styleable
     * attributes such as the play delay and hint settings. Here the delay starts at 3000 ms and
     * hints appear only through setHintView.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateHint();
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter) {
            viewPager.setCurrentItem(((LoopPagerAdapter) adapter).getStartPosition(), false);
        }
        updateHint();
    }

    public void setHintView(ColorPointHintView hintView) {
        if (this.hintView != null) removeView(this.hintView);
        this.hintView = hintView;
        if (hintView != null) {
            int margin = (int) (8 * getResources().getDisplayMetrics().density);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = margin;
            addView(hintView, lp);
        }
        updateHint();
    }

    /** Time between two automatic page turns, in ms. */
    public void setPlayDelay(int playDelay) {
        this.playDelay = playDelay;
        if (playing) schedule();
    }

    /** Starts (or restarts) the automatic page turns. */
    public void resume() {
        playing = true;
        schedule();
    }

    /** Stops the automatic page turns. */
    public void pause() {
        playing = false;
        handler.removeCallbacks(advance);
    }

    private void schedule() {
        handler.removeCallbacks(advance);
        if (playing && playDelay > 0) handler.postDelayed(advance, playDelay);
    }

    private void updateHint() {
        if (hintView == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof LoopPagerAdapter) {
            LoopPagerAdapter loop = (LoopPagerAdapter) adapter;
            int real = loop.getRealCount();
            hintView.setCount(real);
            if (real > 0) hintView.setCurrent(viewPager.getCurrentItem() % real);
        } else {
            hintView.setCount(adapter == null ? 0 : adapter.getCount());
            hintView.setCurrent(viewPager.getCurrentItem());
        }
    }

    /** A finger on the pager holds the automatic turns; lifting it starts a fresh delay. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            if (playing) schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
