// Stand-in for the Baidu map SDK's MapView: a FrameLayout (so layouts can hold it) with a plain map area, a logo,
// a scale bar and zoom buttons as children; nothing is rendered. getMap() gives its in-memory BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private View scaleControl;
    private View zoomControls;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View area = new View(context);
        area.setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
        addView(area, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView logo = new TextView(context);
        logo.setText("Baidu");
        logo.setTextColor(Color.DKGRAY);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));

        TextView scale = new TextView(context);
        scale.setText("1 km");
        scale.setTextColor(Color.DKGRAY);
        scaleControl = scale;
        addView(scale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));

        LinearLayout zoom = new LinearLayout(context);
        zoom.setOrientation(LinearLayout.VERTICAL);
        TextView zoomIn = new TextView(context);
        zoomIn.setText("+");
        TextView zoomOut = new TextView(context);
        zoomOut.setText("-");
        zoom.addView(zoomIn);
        zoom.addView(zoomOut);
        zoomControls = zoom;
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControl.setVisibility(show ? VISIBLE : GONE);
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Only sets a flag here; Baidu's MapView uses onResume and onPause to resume and pause its map
     * rendering.
     */
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * Only clears the markers, so the map stays usable afterwards; Baidu's MapView releases its
     * map here.
     */
    public void onDestroy() {
        resumed = false;
        map.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.onViewAttached();
    }
}
