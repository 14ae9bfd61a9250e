// Stand-in for the app's backend (not available): app-wide answers (API.md §2.14).
// Collection: appVersions {type, versionCode, forceUpload, updateUrl}.
package backend;

import com.alibaba.fastjson.JSONObject;

import backend.Backend.ApiError;

final class AppRoutes {

    private AppRoutes() {
    }

    static void register() {
        // The newest version for the platform (?type=android): AppVersion {versionCode, forceUpload, updateUrl}.
        Backend.route("GET", "/appVersion", q -> {
            JSONObject newest = null;
            for (JSONObject v : Backend.store().all("appVersions")) {
                if (Store.same(v.get("type"), q.str("type"))
                        && (newest == null || v.getIntValue("versionCode") > newest.getIntValue("versionCode"))) {
                    newest = v;
                }
            }
            if (newest == null) {
                throw new ApiError(404, 404, "no version for " + q.str("type"));
            }
            return newest;
        });
    }
}
