/*
 * Shows the login prompt as a CommonDialog with a confirm and a cancel button; the one-argument
 * form supplies the default message.
 */
package com.belvora.chemoo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvora.chemoo.ui.user.LoginActivity;
import com.belvora.chemoo.widget.CommonDialog;

public class DialogHelper {

    public static void promptShouldLogin(Context context) {
        promptShouldLogin(context, "您还没有登录，请先登录");
    }

    /**
     * 提示登录: "去登录" opens LoginActivity, "取消" only closes the dialog.
     */
    public static void promptShouldLogin(final Context context, String message) {
        new CommonDialog(context, message, "去登录", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                Intent intent = new Intent(context, LoginActivity.class);
                // Starting an activity from a non-activity context, such as the application
                // context, needs FLAG_ACTIVITY_NEW_TASK or Android throws; an activity context
                // needs no flag.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }, "取消", null).show();
    }
}
