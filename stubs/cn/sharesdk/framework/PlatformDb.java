// Stand-in for ShareSDK's PlatformDb: the signed-in account of one platform, kept in memory for the process.
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private static final Map<String, Map<String, String>> ACCOUNTS = new HashMap<String, Map<String, String>>();

    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    private Map<String, String> account() {
        synchronized (ACCOUNTS) {
            Map<String, String> account = ACCOUNTS.get(platformName);
            if (account == null) {
                account = new HashMap<String, String>();
                ACCOUNTS.put(platformName, account);
            }
            return account;
        }
    }

    public String get(String key) {
        return account().get(key);
    }

    void put(String key, String value) {
        account().put(key, value);
    }

    public String getUserId() {
        return get("userId");
    }

    public String getUserIcon() {
        return get("icon");
    }

    /** "m", "f" or empty. */
    public String getUserGender() {
        return get("gender");
    }

    boolean isValid() {
        return !TextUtils.isEmpty(get("token"));
    }

    void removeAccount() {
        account().clear();
    }

    HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(account());
    }
}
