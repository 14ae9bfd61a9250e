/*
 * Builds its content view entirely in code: a ScrollView wrapping a vertical LinearLayout, added
 * to the title activity's root, with the custom-label row first. requestLabels then fills the list
 * asynchronously, appending server labels on success and the fixed lbs list in onFinish, so the
 * custom row always stays on top. Every clickable row uses the activity as its listener.
 * onViewClick tells the custom row apart by identity and treats any other TextView as a chosen
 * label. A label returned from CustomLableActivity is forwarded unchanged to this activity's
 * caller.
 */
package com.belvora.chemoo.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.http.ResponseHandler;

import java.util.List;

/**
 * Label picker built in code: a "custom label" row, the user's own labels, then a fixed list; the chosen
 * text goes back to the caller as KEY_EXTRA_LABEL.
 */
public class UserLabelActivity extends TitleActivity {
    /**
     * Same key for the result sent to the caller and for the label read from CustomLableActivity's
     * result.
     */
    public static final String KEY_EXTRA_LABEL = "label";
    private LinearLayout mRootView;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private RelativeLayout customLableLayout;
    /**
     * Matched in onActivityResult to recognise the custom-label screen's reply.
     */
    public static final int REQUEST_CODE_CUSTOM_LABEL = 0x0301;
    /**
     * Replaced by each successful server response.
     */
    private List<String> labels;
    private List<TextView> labelTvs;

    /**
     * Appended after any server labels on every request, via onFinish.
     */
    private static final String[] lbs = {"\u72d7\u4e0d\u72d7\u4e8b\u4e0a\u7785", "\u60c5\u4fa3",
            "\u6301\u5200\u5c31\u662f\u6218", "\u52a8\u60c5\u5c31\u662f\u4f24", "\u4e8c\u4e2d\u625b\u628a\u5b50",
            "\u7a33\u573a\u8bf4\u66fe\u7ecf", "\u64a9\u59b9\u8bfe\u4ee3\u8868", "\u9650\u91cf\u7248\u5c11\u5973",
            "\u5927\u6c14VIP", "\u91ce\u573a\u6d6a\u5973", "7\u54e5", "\u6743\u4e16\u754c", "\u61d2\u764c\u5c11\u5973",
            "\u6545\u4e8b\u914d\u9152\u4f60\u914d\u72d7", "\u64a9\u59b9\u9ad8\u624b"};

    @Override
    protected int getContentResId() {
        // No layout resource; the views are created in initView.
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleText("标签设置");
        setLeftIcon(R.drawable.titlebar_icon_back);

        // The title activity's root; the scroll view is appended to it last, after its content is
        // assembled.
        mRootView = getRootView();
        scrollView = new ScrollView(this);
        ViewGroup.LayoutParams scrollViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        scrollView.setVerticalScrollBarEnabled(false);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.content_background_color));

        customLableLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams customLableLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 1px bottom margin lets the content background show through as a divider below the
        // white row.
        customLableLayoutParams.setMargins(0, 0, 0, 1);
        customLableLayout.setLayoutParams(customLableLayoutParams);
        customLableLayout.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        // Clicks on this row are recognised in onViewClick by comparing the view itself.
        customLableLayout.setOnClickListener(this);

        // getTextView's LinearLayout params are replaced next, because this label sits in a
        // RelativeLayout.
        TextView textView = getTextView();
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewParams);
        textView.setText("自定义标签");
        customLableLayout.addView(textView);

        ImageView arrawImg = new ImageView(this);
        RelativeLayout.LayoutParams arrawParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrawParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrawParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 20 here is raw pixels, not dp.
        arrawParams.setMargins(0, 0, 20, 0);
        arrawImg.setLayoutParams(arrawParams);
        arrawImg.setImageResource(R.drawable.more_grey);
        customLableLayout.addView(arrawImg);

        contentLayout.addView(customLableLayout);


        scrollView.addView(contentLayout);
        mRootView.addView(scrollView);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // Labels are requested anew each time initData runs.
        requestLabels();
    }

    /**
     * Builds one white, full-width label row with 15sp text, padding of 50 left and 20 top and
     * bottom in raw pixels, and a 1px bottom margin that reads as a divider.
     */
    private TextView getTextView() {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(0, 0, 0, 1);
        textView.setLayoutParams(textViewParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setPadding(50, 20, 0, 20);
        textView.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        return textView;
    }

    private void requestLabels() {
        // The labels the server answers (the user's own) come before the fixed ones.
        UserAPI.getUserLabels(this, new ResponseHandler() {

            @Override
            public void onSuccess(String responseString) {
                // The body is parsed as a JSON array of strings; for example, a two-element array
                // adds two rows directly under the custom row.
                labels = JSON.parseArray(responseString, String.class);
                for (String label : labels) {
                    TextView tv = getTextView();
                    tv.setText(label);
                    // Server rows share the activity listener, so a tap returns their text like
                    // any fixed label.
                    tv.setOnClickListener(UserLabelActivity.this);
                    contentLayout.addView(tv);
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }

            // The fixed label list is shown whatever the request's outcome
            @Override
            public void onFinish() {
                for (String label : lbs) {
                    TextView tv = getTextView();
                    tv.setText(label);
                    tv.setOnClickListener(UserLabelActivity.this);
                    // Rows go after whatever onSuccess added, keeping the fixed list at the
                    // bottom.
                    contentLayout.addView(tv);
                }
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View v) {
        // The custom row opens the custom-label screen for a result instead of returning a label
        // itself.
        if (v == customLableLayout) {
            Intent intent = new Intent(this, CustomLableActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CUSTOM_LABEL);
        } else if (v instanceof TextView) {
            Intent data = new Intent(this, MyFragment.class);
            // The row's trimmed text is the result the caller reads under KEY_EXTRA_LABEL.
            data.putExtra(KEY_EXTRA_LABEL, ((TextView) v).getText().toString()
                    .trim());
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the picker open.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CUSTOM_LABEL:
                String label = data.getStringExtra(KEY_EXTRA_LABEL);
                // An empty custom label keeps the picker open; otherwise the same Intent is passed
                // on, so the caller finds the label under the shared key.
                if (!TextUtils.isEmpty(label)) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;

            default:
                break;
        }
    }

}
