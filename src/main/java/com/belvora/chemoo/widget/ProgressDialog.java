/*
 * Modal progress dialog styled by R.style.ProgressDialog; its content layout is set in onCreate,
 * so it appears only once the dialog is shown. The static show() helpers create, configure and
 * display one in a single call. The cancelable flag controls both back-key cancel and cancel on an
 * outside touch, and it defaults to false.
 */
package com.belvora.chemoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.belvora.chemoo.R;

public class ProgressDialog extends Dialog {
    public ProgressDialog(Context context) {
        super(context, R.style.ProgressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.view_progress_dialog);
    }


    public static ProgressDialog show(Context context) {
        return show(context,false);
    }

    public static ProgressDialog show(Context context,boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }
}
