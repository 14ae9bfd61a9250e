// Stand-in for the support-v7 GridLayout: the framework's GridLayout (its LayoutParams included).
package android.support.v7.widget;

import android.content.Context;

public class GridLayout extends android.widget.GridLayout {

    /**
     * There is no AttributeSet constructor, so unlike the library's, this cannot be inflated from
     * XML.
     */
    public GridLayout(Context context) {
        super(context);
    }
}
