// Stand-in for ShareSDK's Platform: no third-party app or web site. showUser opens the authorise page (MobUIShell,
// built by the app's AuthorizeAdapter); when the user grants it, a local stand-in account signs in (system properties
// chemoo.oauth.uid, .nickname, .icon, .gender, with defaults per platform) and the listener's onComplete runs on the
// main thread; going back calls onCancel. share keeps the shared content in SHARES and completes at once.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.mob.tools.MobUIShell;

public abstract class Platform {

    /** Action code passed to the listener for showUser. */
    public static final int ACTION_SHOW_USER = 1;
    /** Action code passed to the listener for share. */
    public static final int ACTION_SHARE = 9;
    /** Share type: a web page link (title, text, image, url). */
    public static final int SHARE_WEBPAGE = 4;

    /** Every share made in this process, oldest first, so a test can see what was shared. */
    public static final List<ShareParams> SHARES = new ArrayList<ShareParams>();

    /** What is shared. */
    public static class ShareParams {
        private String platform;
        private int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPlatform() {
            return platform;
        }

        public int getShareType() {
            return shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUrl() {
            return url;
        }
    }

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
        // removeCookie is ignored here, unlike ShareSDK, where true also clears the platform's web
        // cookies.
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        // The flag is stored but never read, so the authorise page always opens; in ShareSDK, true
        // stops sign-in through the platform's own app.
        this.ssoDisabled = disabled;
    }

    /** The platform whose authorise page is open. */
    private static Platform authorizing;

    /** Opens the authorise page; account is unused (null means "me"). */
    public void showUser(String account) {
        authorizing = this;
        Intent page = new Intent(context, MobUIShell.class);
        page.putExtra(MobUIShell.EXTRA_PLATFORM, getName());
        if (!(context instanceof Activity)) {
            page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(page);
    }

    /** The platform whose authorise page is open, or null. */
    public static Platform authorizing() {
        return authorizing;
    }

    /** The answer of the authorise page: granted signs in the stand-in account and reports its user info. */
    public void authorized(final boolean granted) {
        authorizing = null;
        if (granted) {
            String uid = System.getProperty("chemoo.oauth.uid", getName().toLowerCase(Locale.ROOT) + "_10001");
            db.put("userId", uid);
            db.put("nickname", System.getProperty("chemoo.oauth.nickname", "车友_" + getName()));
            db.put("icon", System.getProperty("chemoo.oauth.icon", ""));
            db.put("gender", System.getProperty("chemoo.oauth.gender", "m"));
            db.put("token", "standin-token-" + uid);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (granted) {
                    listener.onComplete(Platform.this, ACTION_SHOW_USER, db.toMap());
                } else {
                    listener.onCancel(Platform.this, ACTION_SHOW_USER);
                }
            }
        });
    }

    /** Records the share and reports it complete. */
    public void share(ShareParams params) {
        params.platform = getName();
        synchronized (SHARES) {
            SHARES.add(params);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
