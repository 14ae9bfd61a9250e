/*
 * Lets the logged-in user change their password. Tapping the right title text runs checkForm over
 * three trimmed fields, and only a passing form is sent with UserAPI.updatePwd. On success the
 * response body is handed to UserManager to refresh the cached login, and the screen closes. On
 * failure, an error body with status 1003 gets a dedicated old-password message, and anything else
 * shows the exception string. The left icon closes without sending.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ErrorModel;
import com.belvora.chemoo.util.http.ResponseHandler;

public class UpdatePasswordActivity extends TitleActivity {

    private EditText oldPasswordEt;
    private EditText newPasswordEt;
    private EditText confirmPasswordEt;

    /**
     * Filled by checkForm; onRightClick sends oldPwd and newPwd only after checkForm returns true.
     */
    private String oldPwd;
    private String newPwd;
    private String newPwdConfirm;

    @Override
    protected int getContentResId() {
        return R.layout.activity_updatepassword;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        oldPasswordEt = (EditText) findView(R.id.updatepassword_oldpsd);
        newPasswordEt = (EditText) findView(R.id.updatepassword_newpsd);
        confirmPasswordEt = (EditText) findView(R.id.updatepassword_confirm);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setLeftIcon(R.drawable.titlebar_icon_back);
        setTitleText(getString(R.string.changepassword));
        // The right title text acts as the submit button and is handled in onRightClick.
        setRigthText("提交");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onLeftClick(View leftTv) {
        finish();
    }

    @Override
    protected void onRightClick(View rigthTv) {
        if (checkForm()) {
            UserAPI.updatePwd(this, oldPwd, newPwd, new ResponseHandler() {

                @Override
                public void onSuccess(String responseString) {
                    T.showMsgS(UpdatePasswordActivity.this, "密码修改成功");
                    // The success body is passed on as the new login data before the screen
                    // closes.
                    UserManager.getInstance().refreshUserLoginCache(
                            UpdatePasswordActivity.this, responseString);
                    finish();
                }

                @Override
                public void onFailure(String responseString, String exceptionString) {
                    // The error body is parsed only when present, and the parse result is
                    // null-checked before its status is read.
                    if (!TextUtils.isEmpty(responseString)) {
                        ErrorModel error = JSON.parseObject(responseString, ErrorModel.class);
                        // Status 1003 is reported as a wrong old password, and the generic message
                        // below is then skipped.
                        if (error != null && error.getStatus() == 1003) {
                            T.showMsgS(UpdatePasswordActivity.this, "原密码错误");
                            return;
                        }
                    }
                    // Reached for an empty body, an unparsable result or any other status.
                    T.showMsgS(UpdatePasswordActivity.this, exceptionString);
                }

            });
        }
    }

    /**
     * Rules run in order and stop at the first failure, so each tap reports a single message.
     * Example: old "abc123", new "abc123", confirm "abc123" passes emptiness, validity and match,
     * then is rejected because old equals new.
     */
    private boolean checkForm() {
        boolean res = false;
        // Text is trimmed, so input of only spaces counts as empty and surrounding spaces never
        // reach the server.
        oldPwd = oldPasswordEt.getText().toString().trim();
        newPwd = newPasswordEt.getText().toString().trim();
        newPwdConfirm = confirmPasswordEt.getText().toString().trim();

        if (TextUtils.isEmpty(oldPwd)) {
            T.showMsgS(this, "原密码不能为空");
        } else if (!CommonUtil.isPasswordValid(oldPwd)) {
            T.showMsgS(this, getString(R.string.pwd_hint));
        }  else if (TextUtils.isEmpty(newPwd)) {
            T.showMsgS(this, "新密码不能为空");
        } else if (!CommonUtil.isPasswordValid(newPwd)) {
            T.showMsgS(this, getString(R.string.pwd_hint));
        } else if (TextUtils.isEmpty(newPwdConfirm)) {
            T.showMsgS(this, "确认密码不能为空");
        } else if (!CommonUtil.isPasswordValid(newPwdConfirm)) {
            T.showMsgS(this, getString(R.string.pwd_hint));
        } else if (!newPwd.equals(newPwdConfirm)) {
            T.showMsgS(this, "两次输入的密码不一致");
        } else if (oldPwd.equals(newPwd)) {
            T.showMsgS(this, "原密码不能与新密码相同");
        } else {
            res = true;
        }

        return res;
    }
}
