/*
 * Sends a report on one moment: a reason picked from a radio group, which is required, and an
 * optional note, together with the moment's id. initData reads the id from the launching Intent.
 * Tapping the title bar's right text runs submitReport, which posts through CommonAPI and closes
 * the screen only when the answer is a success.
 */
package com.belvora.chemoo.ui.discover.moment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 举报：选择举报原因，可补充说明，连同所举报动态的 id 提交到举报接口
 */
public class ReportActivity extends TitleActivity {

    /**
     * The radio group and the note field are bound in initView, so nothing may read them before
     * that runs.
     */
    private RadioGroup reasonGroup;
    private EditText contentEt;
    private long postId;

    @Override
    protected int getContentResId() {
        return R.layout.activity_report;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setLeftIcon(R.drawable.titlebar_icon_back);
        setTitleText("举报");
        setRigthText("提交");

        reasonGroup = findView(R.id.report_reason_group);
        contentEt = findView(R.id.report_content);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // If the extra is missing, the id stays 0, and 0 is what gets sent as postId.
        postId = intent.getLongExtra("key_extra_postid", 0);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onViewClick(View v) {
    }

    @Override
    protected void onRightClick(View rigthTv) {
        submitReport();
    }

    /**
     * Either sends the report or stops early with a toast, so nothing goes out without a checked
     * reason.
     */
    private void submitReport() {
        hideSoftInput();
        int checkedId = reasonGroup.getCheckedRadioButtonId();
        // RadioGroup returns -1 when no button is checked.
        if (checkedId == -1) {
            T.showMsgS(this, "请选择举报原因");
            return;
        }
        RadioButton reasonRb = findView(checkedId);
        RequestParams params = new RequestParams();
        params.put("postId", postId);
        // The reason sent is the checked button's visible label, so changing a label's text
        // changes the value the server stores.
        params.put("reason", reasonRb.getText().toString());
        // The note is trimmed, so a note of only spaces goes out as an empty string.
        params.put("content", contentEt.getText().toString().trim());
        progress.show();
        CommonAPI.post(this, Constants.REPORT_URL, params, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // Both callbacks dismiss the progress shown before the request. Only success
                // finishes the screen, so after a failure the chosen reason and the note stay for
                // another try.
                progress.dismiss();
                T.showMsgS(ReportActivity.this, "举报成功，我们会尽快处理");
                finish();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                progress.dismiss();
                T.showMsgS(ReportActivity.this, "举报失败");
            }
        });
    }
}
