/*
 * Builds, in code, a full-width popup row of two equal text buttons and forwards taps on them to
 * separately set left and right listeners. The constructor lays the two TextViews into a
 * RelativeLayout, one pinned to each side, and points both at this popup's onClick, which routes
 * by view id. setLeftText and setRightText replace the default labels on the live views. getHeight
 * reports the row's pixel height so callers can position other content around it, and show anchors
 * the popup at the bottom of the parent's window.
 */
package com.belvora.chemoo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.util.ScreenUtil;

/**
 * 游戏邀请选择的popwindow
 * </p>
 */
@SuppressWarnings("deprecation")
public class ChoicePopupWindow extends PopupWindow implements View.OnClickListener {
    private TextView leftView;
    private TextView rightView;
    private int height ;
    private int screenWidth;
    private RelativeLayout view;
    private String leftText;
    private String rightText;
    private OnLeftClickListener leftClickListener;
    private OnRightClickListener rightClickListener;

    public ChoicePopupWindow(Context context) {
        super(context);

        // The context is cast to Activity for the screen width and the dp conversion, so a
        // non-Activity context throws ClassCastException.
        screenWidth = ScreenUtil.getScreenW((Activity)context);
        height = ScreenUtil.dp2px((Activity)context, 48);

        view = new RelativeLayout(context);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(viewParams);

        leftView = new TextView(context);
        leftView.setId(R.id.choice_left);
        // Each half is one pixel narrower than half the screen, which leaves a gap in the middle;
        // on a 1080 px screen each button is 539 px wide and the gap is 2 px.
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(screenWidth / 2 - 1, height);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftView.setLayoutParams(leftParams);
        leftView.setBackgroundColor(context.getResources().getColor(R.color.yellow_main));
        leftView.setText(R.string.game_invite);
        leftView.setGravity(Gravity.CENTER);
        leftView.setTextColor(context.getResources().getColor(android.R.color.white));
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        rightView = new TextView(context);
        rightView.setId(R.id.choice_right);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(screenWidth / 2 - 1, height);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightView.setLayoutParams(rightParams);
        rightView.setBackgroundColor(context.getResources().getColor(R.color.yellow_main));
        rightView.setText(R.string.start_game);
        rightView.setGravity(Gravity.CENTER);
        rightView.setTextColor(context.getResources().getColor(android.R.color.white));
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        view.addView(leftView);
        view.addView(rightView);

        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        // Not focusable, so the window beneath keeps key focus while the row is shown.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        setContentView(view);
        this.setAnimationStyle(R.style.GameChoiceAnim);
    }

    /**
     * PopupWindow's own getHeight would return the WRAP_CONTENT constant passed to setHeight; this
     * returns the 48dp row height in pixels instead.
     */
    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choice_left:
                if (leftClickListener != null) leftClickListener.onClick(view);
                break;

            case R.id.choice_right:
                if (rightClickListener != null) rightClickListener.onClick(view);
                break;
        }
    }

    /**
     * Changes only the label on the view; the left listener is unaffected.
     */
    public void setLeftText(String leftText) {
        leftView.setText(leftText);
    }

    public void setRightText(String rightText) {
        rightView.setText(rightText);
    }
    
    /**
     * With Gravity.BOTTOM the y argument is an offset up from the bottom of the parent's window.
     */
    public void show(View parent, int x, int y) {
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
