/*
 * Builds one styled text by appending sections in call order, some with a foreground color, then
 * sets the result on a TextView.
 */
package com.belvora.chemoo.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 拼接带颜色的文字
 */
public class SpanUtil {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public static SpanUtil create() {
        return new SpanUtil();
    }

    public SpanUtil addSection(String section) {
        builder.append(section);
        return this;
    }

    public SpanUtil addForeColorSection(String section, int color) {
        // The length taken before appending is the span's start: after "Hi " (3 chars), adding
        // "Bob" colors positions 3 to 6.
        int start = builder.length();
        builder.append(section);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public void showIn(TextView textView) {
        textView.setText(builder);
    }
}
