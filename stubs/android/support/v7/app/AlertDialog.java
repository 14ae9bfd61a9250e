// Stand-in for the support-v7 AlertDialog: the framework's AlertDialog with a theme.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
