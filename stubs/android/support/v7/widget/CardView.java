// Stand-in for the support-v7 CardView: a FrameLayout inflated from XML; no rounded corners or shadow.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    /**
     * Unlike the library, this stub has no CardView(Context) constructor.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
