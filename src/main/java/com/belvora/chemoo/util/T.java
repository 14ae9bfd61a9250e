/*
 * Shows a toast with short or long duration and returns it so the caller can cancel or change it;
 * the Object overloads turn the value into text with toString, and every path ends in showMsg.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.widget.Toast;

public class T {
    public static Toast showMsgS(Context context, Object object) {
        if (object == null) {
            // A null literal binds to the String overload, the more specific match, so this does
            // not call itself again.
            return showMsgS(context, null);
        }
        return showMsgS(context, object.toString());
    }

    public static Toast showMsgL(Context context, Object object) {
        if (object == null) {
            return showMsgL(context, null);
        }
        return showMsgL(context, object.toString());
    }

    public static Toast showMsgS(Context context, String msg) {
        return showMsg(context, msg, Toast.LENGTH_SHORT);
    }

    public static Toast showMsgL(Context context, String msg) {
        return showMsg(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * type goes straight to Toast.makeText, so pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static Toast showMsg(Context context, String msg, int type) {
        Toast mToast = Toast.makeText(context, msg, type);
        mToast.show();
        return mToast;
    }
}
