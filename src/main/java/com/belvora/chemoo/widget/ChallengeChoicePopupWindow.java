/*
 * Shows a full-width popup built from the pop_choice layout and forwards taps on its left and
 * right choice views to two separately set listeners. The constructor points both views at this
 * popup's onClick, which routes by view id at tap time, so listeners may be set before or after
 * the popup is shown. Callers then call show, which places the popup against the bottom of the
 * parent's window.
 */
package com.belvora.chemoo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belvora.chemoo.R;
import com.belvora.chemoo.util.ScreenUtil;

/**
 * 游戏邀请选择的popwindow
 * </p>
 */
@SuppressWarnings("deprecation")
public class ChallengeChoicePopupWindow extends PopupWindow implements View.OnClickListener {

    private int height ;
    private int screenWidth;

    private OnLeftClickListener leftClickListener;
    private OnRightClickListener rightClickListener;

    public ChallengeChoicePopupWindow(Context context) {
        super(context);

        // The context is cast to Activity for the screen helpers, so passing any other Context
        // throws ClassCastException here.
        screenWidth = ScreenUtil.getScreenW((Activity)context);
        height = ScreenUtil.dp2px((Activity)context, 48);

        // The content root gets a fixed 48dp height, while the popup itself spans the full width
        // and wraps that content.
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);

        View view = View.inflate(context, R.layout.pop_choice, null);
        view.findViewById(R.id.choice_left).setOnClickListener(this);
        view.findViewById(R.id.choice_right).setOnClickListener(this);

        view.setLayoutParams(viewParams);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setFocusable(true);
        setContentView(view);
        this.setAnimationStyle(R.style.GameChoiceAnim);
    }

    /**
     * The listener is called when one of the choice views, registered in the constructor, is
     * clicked.
     */
    @Override
    public void onClick(View view) {
        // Routes by view id; a tap whose listener has not been set is ignored.
        switch (view.getId()) {
            case R.id.choice_left:
                if (leftClickListener != null) leftClickListener.onClick(view);
                break;

            case R.id.choice_right:
                if (rightClickListener != null) rightClickListener.onClick(view);
                break;
        }
    }

    public void show(View parent, int x, int y) {
        // With Gravity.BOTTOM the y argument is an offset up from the bottom edge of the parent's
        // window, and x is a horizontal offset.
        showAtLocation(parent, Gravity.BOTTOM, x, y);
    }

    public void setOnLeftClickListener(OnLeftClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public interface OnLeftClickListener {
        void onClick(View view);
    }

    public interface OnRightClickListener {
        void onClick(View view);
    }
}
