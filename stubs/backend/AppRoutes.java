// Stand-in for the app's backend (not available): app-wide answers (API.md §2.14).
// Collection: appVersions {type, versionCode, forceUpload, updateUrl}.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Backend.ApiError;

final class AppRoutes {

    private AppRoutes() {
    }

    static void register() {
        // The car-brand list (CommonAPI.getCarBrand on the assets host): the same file the app bundles.
        Backend.route("GET", "/brands/car_brand.json", q -> {
            try {
                return JSON.parseArray(new String(Files.readAllBytes(Paths.get("src/main/assets/car_brand.json")), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new ApiError(404, 404, "no car brands");
            }
        });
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
