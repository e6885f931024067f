// Stand-in for AndroidUtilCode (com.blankj.utilcode), whose android.support build no registry serves:
// builds styled text segment by segment: each setter styles the segment last appended.
package com.blankj.utilcode.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public final class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Every setter call adds a span here; the library keeps one value per style, so there a second
     * color replaces the first.
     */
    private final List<Object> pendingSpans = new ArrayList<>();
    private int segmentStart;

    public SpanUtils append(CharSequence text) {
        applyPending();
        segmentStart = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        pendingSpans.add(new ForegroundColorSpan(color));
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        pendingSpans.add(clickSpan);
        return this;
    }

    public SpannableStringBuilder create() {
        applyPending();
        return builder;
    }

    private void applyPending() {
        for (Object span : pendingSpans) {
            builder.setSpan(span, segmentStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        pendingSpans.clear();
    }
}
