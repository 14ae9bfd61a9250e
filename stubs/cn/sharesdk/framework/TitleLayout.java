// Stand-in for ShareSDK's TitleLayout: the title bar of an authorize page: back button, logo, title text.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {

    private final ImageView btnBack;
    private final TextView tvTitle;

    public TitleLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int size = com.mob.tools.utils.R.dipToPx(context, 48);

        btnBack = new ImageView(context);
        addView(btnBack, new LayoutParams(size, size));

        ImageView logo = new ImageView(context);
        addView(logo, new LayoutParams(size, size));

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        addView(tvTitle, new LayoutParams(0, size, 1));
    }

    public ImageView getBtnBack() {
        return btnBack;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }
}
