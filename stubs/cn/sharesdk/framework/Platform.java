// Stand-in for ShareSDK's Platform: no third-party app or web page; showUser signs in a local stand-in account
// (system properties chemoo.oauth.uid, .nickname, .icon, .gender, with defaults per platform) and calls the
// listener's onComplete on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public abstract class Platform {

    /** Action code passed to the listener for showUser. */
    public static final int ACTION_SHOW_USER = 1;

    private final Context context;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(Context context) {
        this.context = context;
        this.db = new PlatformDb(getName());
    }

    public abstract String getName();

    public boolean isValid() {
        return db.isValid();
    }

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    /** Signs in the stand-in account and reports its user info; account is unused (null means "me"). */
    public void showUser(String account) {
        String uid = System.getProperty("chemoo.oauth.uid", getName().toLowerCase(Locale.ROOT) + "_10001");
        db.put("userId", uid);
        db.put("nickname", System.getProperty("chemoo.oauth.nickname", "车友_" + getName()));
        db.put("icon", System.getProperty("chemoo.oauth.icon", ""));
        db.put("gender", System.getProperty("chemoo.oauth.gender", "m"));
        db.put("token", "standin-token-" + uid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHOW_USER, db.toMap());
                }
            }
        });
    }
}
