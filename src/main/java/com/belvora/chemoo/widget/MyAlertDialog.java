/*
 * Wraps a Dialog that has a title, a replaceable content area and two buttons. builder must run
 * first, because it inflates the layout and creates the dialog that every setter and show use.
 * Each button given through setNegativeButton or setPositiveButton becomes visible, runs its
 * listener if there is one, and then closes the dialog.
 */
package com.belvora.chemoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;

/**
 * 仿iOS提示框：标题、自定义内容、取消和确定按钮，点按钮后关闭
 */
public class MyAlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView titleTv;
    private FrameLayout contentLayout;
    private TextView negativeBtn;
    private TextView positiveBtn;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        View view = View.inflate(context, R.layout.view_alert_dialog, null);
        titleTv = (TextView) view.findViewById(R.id.alert_title);
        contentLayout = (FrameLayout) view.findViewById(R.id.alert_content);
        negativeBtn = (TextView) view.findViewById(R.id.alert_negative);
        positiveBtn = (TextView) view.findViewById(R.id.alert_positive);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // 85% of the screen width, e.g. 918 px on a 1080 px wide screen.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public MyAlertDialog setView(View view) {
        // Replaces any earlier content, so only the view passed last stays.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        return setButton(negativeBtn, text, listener);
    }

    public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        return setButton(positiveBtn, text, listener);
    }

    private MyAlertDialog setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the dialog is still showing while it runs;
                // a null listener only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
