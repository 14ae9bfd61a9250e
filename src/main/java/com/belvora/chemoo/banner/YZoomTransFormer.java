/*
 * Page transformer for ViewPager that shrinks pages vertically as they move off centre, from full
 * height down to minScale.
 */
package com.belvora.chemoo.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class YZoomTransFormer implements ViewPager.PageTransformer {
    float minScale;

    public YZoomTransFormer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            view.setScaleY(minScale);
        } else if (position < 0) { // [-1,0)
            // With minScale 0.8, position -0.5 gives factor 0.2 * 0.5 = 0.1, so the scale is 0.9.
            float scaleFactor = (1 - minScale) * (0 - position);
            view.setScaleY(1 - scaleFactor);
        } else if (position <= 1) { // [0,1]
            // With minScale 0.8, position 0.5 gives 0.8 + 0.2 * 0.5 = 0.9, and position 1 gives
            // 0.8.
            float scaleFactor = (1 - minScale) * (1 - position);
            view.setScaleY(minScale + scaleFactor);
        } else { // (1,+Infinity]
            view.setScaleY(minScale);
        }
    }
}
