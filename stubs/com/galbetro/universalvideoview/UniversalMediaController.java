// Stand-in for UniversalVideoView's media controller: a bar that shows the video title.
package com.galbetro.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The library's controller has playback buttons and a seek bar; this one has neither.
 */
public class UniversalMediaController extends FrameLayout {

    private final TextView titleView;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
