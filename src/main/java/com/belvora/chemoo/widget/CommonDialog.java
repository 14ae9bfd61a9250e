/*
 * Configurable confirm/cancel dialog whose buttons, message and optional title-plus-input mode are
 * set through its constructors and setters. Constructors only store texts and listeners; onCreate
 * inflates the layout, and initDialog copies the stored values into the views and hides whichever
 * button has null text. A button tap calls its listener with this dialog and then dismisses it,
 * unless setShouldUserProcess(true) was called, in which case the listener must close it. Back
 * presses and outside touches do not close it.
 */
package com.belvora.chemoo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvora.chemoo.R;

/**
 * 通用dialog.
 *
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private TextView mConfirmTv, mCancelTv;
    private TextView mContentTv;
    private DialogClickListener confirmClickListener, cancelClickListener;
    private Context context;
    private String messageText, confirmText, cancelText;
    private View splitLine;

    //相同处理会导致dismiss，当需要自定义确认逻辑时，设置该标记即可，不会导致dismiss;
    private boolean shouldUserProcess;
    private TextView mTitleTv;
    private boolean isEdited;
    private EditText mEditText;
    private String titleText;
    /**
     * With no texts set, both buttons start hidden unless setConfirmText or setCancelText is
     * called before the dialog is first shown.
     */
    public CommonDialog(Context context) {
        super(context, R.style.mydialog);
        this.context = context;
    }

    /**
     * Cancel text stays null here, so only the confirm button is shown.
     */
    public CommonDialog(Context context, String message, String confirm) {
        super(context, R.style.mydialog);
        this.context = context;
        this.messageText = message;
        this.confirmText = confirm;
    }

    public CommonDialog(Context context, String message, String confirm, DialogClickListener listener) {
        super(context, R.style.mydialog);
        this.context = context;
        this.messageText = message;
        this.confirmText = confirm;
        setConfirmListener(listener);
    }

    /**
     * Supplies fixed confirm and cancel labels for a two-button dialog.
     */
    public CommonDialog(Context context, String message, DialogClickListener listener1, DialogClickListener listener2) {
        super(context, R.style.mydialog);
        this.context = context;
        this.messageText = message;
        setConfirmListener(listener1);
        setCancelListener(listener2);
        this.confirmText = "确认";
        this.cancelText = "取消";
    }

    public CommonDialog(Context context, String message, String confirm,
                        DialogClickListener listener1, String cancel, DialogClickListener listener2) {
        super(context, R.style.mydialog);
        this.context = context;
        this.messageText = message;
        this.confirmText = confirm;
        this.cancelText = cancel;
        setConfirmListener(listener1);
        setCancelListener(listener2);
    }
    /**
     * Edit mode: the title and text field take the place of the message, which stays null.
     */
    public CommonDialog(Context context,String titleText, boolean isEdited , String confirm,
                        DialogClickListener listener1, String cancel, DialogClickListener listener2) {
        super(context, R.style.mydialog);
        this.context = context;
        this.titleText = titleText;
        this.confirmText = confirm;
        this.cancelText = cancel;
        this.isEdited = isEdited;
        setConfirmListener(listener1);
        setCancelListener(listener2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);
        initDialog();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initDialog() {
        mConfirmTv = (TextView) findViewById(R.id.dialog_right);
        mConfirmTv.setText(confirmText);
        mCancelTv = (TextView) findViewById(R.id.dialog_left);
        mCancelTv.setText(cancelText);
        mContentTv = (TextView) findViewById(R.id.dialog_content);
        mContentTv.setText(messageText);
        splitLine = findViewById(R.id.line_3);
        mEditText = (EditText) findViewById(R.id.dialog_edittext);
        mTitleTv = (TextView) findViewById(R.id.dialog_title);
        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        // Visibility is decided only here, from the texts present at creation; a text set later
        // changes the label but does not reveal a hidden button.
        if (confirmText == null) {
            //只显示取消
            mConfirmTv.setVisibility(View.GONE);
        }
        // When only the confirm button remains, the separator is removed and the confirm button
        // takes the single-button background.
        if (cancelText == null) {
            //只显示确认
            mCancelTv.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            mConfirmTv.setBackgroundResource(R.drawable.dialog_button_back_single);
        }
        if (confirmText == null && cancelText == null) {
            //都没有，就去掉分割线
            splitLine.setVisibility(View.GONE);
        }

        if (isEdited){
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(titleText);
            mContentTv.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves the string through getContext resources, then follows the String setter.
     */
    public CommonDialog setMessage(int messageResID) {
        String msg = getString(messageResID);
        return setMessage(msg);
    }

    /**
     * Before onCreate the text is only stored and later applied by initDialog; afterwards the view
     * is updated directly.
     */
    public CommonDialog setMessage(String message) {
        this.messageText = message;
        if (mContentTv != null) {
            mContentTv.setText(messageText);
        }
        return this;
    }

    public CommonDialog setConfirmText(String str) {
        this.confirmText = str;
        if (mConfirmTv != null) {
            mConfirmTv.setText(confirmText);
        }
        return this;
    }

    public CommonDialog setConfirmText(int resId) {
        String msg = getString(resId);
        return setConfirmText(msg);
    }

    public CommonDialog setCancelText(String str) {
        this.cancelText = str;
        if (mCancelTv != null) {
            mCancelTv.setText(cancelText);
        }
        return this;
    }

    public CommonDialog setCancelText(int resId) {
        String msg = getString(resId);
        return setCancelText(msg);
    }

    @Override
    public void show() {
        // Shows only when built with an Activity context and when not already showing; otherwise
        // the call does nothing, so repeated calls never show it twice.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!isShowing()) {
                super.show();
            }
        }
    }

    /**
     * These getters return null until onCreate has run, since the views are looked up there.
     */
    public TextView getConfirmTv() {
        return mConfirmTv;
    }

    public TextView getCancelTv() {
        return mCancelTv;
    }

    public TextView getContentTv() {
        return mContentTv;
    }

    @Override
    public void onClick(View view) {
        // The listener runs before the automatic dismiss, so it can still act on the dialog while
        // it is showing.
        if (view.getId() == R.id.dialog_right) {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            }
            if (!isShouldUserProcess()) {
                dismiss();
            }
        } else if (view.getId() == R.id.dialog_left) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(this);
            }
            if (!isShouldUserProcess()) {
                dismiss();
            }
        }
    }

    private String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    //事件监听
    public interface DialogClickListener {
        void onClick(CommonDialog dialog);
    }

    public void setConfirmListener(DialogClickListener listener) {
        this.confirmClickListener = listener;
    }

    public void setCancelListener(DialogClickListener listener) {
        this.cancelClickListener = listener;
    }

    /**
     * When true, taps call the listeners but never dismiss; closing is left to the listener.
     */
    public boolean isShouldUserProcess() {
        return shouldUserProcess;
    }

    public void setShouldUserProcess(boolean shouldUserProcess) {
        this.shouldUserProcess = shouldUserProcess;
    }
}
