/*
 * Reports a Back key release to a callback before the input method handles the key, and still
 * passes the key on to the default handling.
 */
package com.belvora.chemoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入框：软键盘弹出时按返回键，通知回调（评论框据此关闭）
 */
public class BackEditText extends EditText {

    private PressBackCallBack callBack;

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(PressBackCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the key while the soft keyboard is open; only the release (ACTION_UP)
        // fires the callback, so one press calls it once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && callBack != null) {
            callBack.callBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface PressBackCallBack {
        void callBack();
    }
}
