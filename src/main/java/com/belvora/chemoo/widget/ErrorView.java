/*
 * Shows a load-error panel that stands in for another view: it inflates an image, a reason text
 * and an operation text into a vertical, white LinearLayout that starts GONE. Setting a non-empty
 * image, reason or operation makes the panel visible through show(), which also hides the view
 * passed to bindView(); hide() reverses that swap. A click on the operation text calls the
 * registered OnReloadListener, and setRetryable() can turn that click off. bindView() must be
 * called before show() or hide() for the swap to reach the other view.
 */
package com.belvora.chemoo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;

/**
 * INFO: 加载错误提示代码
 */
public class ErrorView extends LinearLayout implements View.OnClickListener{
    private ImageView imgIv;
    private TextView reasonTv;
    private TextView operationTv;

    public enum LoadResult {
        /**
         * Each constant carries a fixed int, ERROR 1 and SUCCESS 2, read back through getValue();
         * the field's 0 initializer is always replaced by the constructor.
         */
        ERROR(1), SUCCESS(2);
        int value = 0;

        LoadResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * View hidden while the error panel is shown and restored by hide(); when it is null, only
     * this panel's own visibility changes.
     */
    private View bindView;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 4. 加载XML模板
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this LinearLayout, and
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.view_error, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        // 5. 设置默认控件ID
        if (getId() == View.NO_ID) {
            // An id is filled in only when XML gave none, so an id set in the layout is kept.
            setId(android.R.id.empty);
        }

        imgIv = (ImageView) findViewById(R.id.error_img);
        reasonTv = (TextView) findViewById(R.id.error_reason);
        operationTv = (TextView) findViewById(R.id.error_operation);
        // 默认不可见
        this.setVisibility(View.GONE);
        // Setting the listener makes the operation text clickable; a later setRetryable(false)
        // clears that, and taps then stop reaching onClick.
        operationTv.setOnClickListener(this);
    }

    private OnReloadListener onReloadListener;
    @Override
    public void onClick(View v) {
        // With no listener registered, a tap does nothing.
        if(onReloadListener != null) {
            onReloadListener.onReload();
        }
    }

    public interface OnReloadListener{
        void onReload();
    }

    public void bindView(View bindView) {
        this.bindView = bindView;
    }

    public void setImgVisibility(boolean visibility) {
        // Unlike the reason and operation setters, hiding the image uses INVISIBLE, so the image
        // keeps its space in the layout.
        imgIv.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setReasonVisibility(boolean visibility) {
        reasonTv.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setOperationVisibility(boolean visibility) {
        operationTv.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setImg(int resId) {
        // Non-positive ids are ignored without showing the panel; a valid id shows the whole panel
        // first, then the image.
        if (resId > 0) {
            show();
            imgIv.setVisibility(View.VISIBLE);
            imgIv.setImageResource(resId);
        }
    }

    public void setReason(int resId) {
        if (resId <= 0)
            return;

        // Resolves the string and lets the String overload decide, so an empty resource string
        // leaves the visibility unchanged.
        setReason(getResources().getString(resId));
    }

    public void setReason(String reason) {
        if (TextUtils.isEmpty(reason))
            return;
        // show() runs before the text is set, so any non-empty reason also swaps out the bound
        // view.
        show();
        reasonTv.setVisibility(View.VISIBLE);
        reasonTv.setText(reason);
    }

    public void setOperation(int resId) {
        if (resId <= 0)
            return;

        setOperation(getResources().getString(resId));
    }

    public void setOperation(String operation) {
        if (TextUtils.isEmpty(operation))
            return;
        show();
        operationTv.setVisibility(View.VISIBLE);
        operationTv.setText(operation);
    }

    public void setRetryable(boolean retryable) {
        operationTv.setClickable(retryable);
    }

    public void show() {
        // With a bound list, for example, show() makes the list GONE and this panel VISIBLE, and
        // hide() does the opposite.
        if (bindView != null)
            bindView.setVisibility(View.GONE);

        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (bindView != null)
            bindView.setVisibility(View.VISIBLE);

        this.setVisibility(View.GONE);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.onReloadListener = listener;
    }
}
