// Stand-in for the app's backend (not available): app-wide answers (API.md §2.14).
// Collections: appVersions {type, versionCode, forceUpload, updateUrl}; ads {ratio, adUrl} (the splash ads).
// The car-brand list and the ad pictures answer with an ETag, and 304 to a request whose If-None-Match matches it.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend.ApiError;
import backend.Backend.Reply;
import backend.Backend.Request;

final class AppRoutes {

    private AppRoutes() {
    }

    static void register() {
        // The car-brand list (CommonAPI.getCarBrand on the assets host): the same file the app bundles.
        Backend.route("GET", "/brands/car_brand.json", q -> {
            try {
                return etagged(q, Files.readAllBytes(Paths.get("src/main/assets/car_brand.json")),
                        "application/json;charset=UTF-8");
            } catch (IOException e) {
                throw new ApiError(404, 404, "no car brands");
            }
        });
        // The splash ads (CommonAPI.getAds): a bare [Ad{ratio, adUrl}].
        Backend.route("GET", "/ad", q -> Backend.store().all("ads"));
        // An ad picture, /ad/AD_<w>_<h> (Constants.ADS_URLS): a one-colour PNG of that size.
        Backend.route("GET", "/ad/{name}", q -> {
            Matcher m = Pattern.compile("AD_(\\d{1,4})_(\\d{1,4})").matcher(q.str("name"));
            if (!m.matches()) {
                throw new ApiError(404, 404, "no such ad picture");
            }
            return etagged(q, PageRoutes.png(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), 0xFF8C00),
                    "image/png");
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

    /** The content with its ETag, or 304 without a body when the request's If-None-Match is that ETag. */
    private static Reply etagged(Request q, byte[] content, String type) {
        String etag = "\"" + Integer.toHexString(Arrays.hashCode(content)) + "\"";
        // Only an exact single tag matches; a list, * or a W/ tag gets 200 here, where HTTP allows
        // 304.
        Reply r = new Reply(etag.equals(q.ifNoneMatch) ? 304 : 200, null);
        if (r.status == 200) {
            r.bytes = content;
            r.headers.put("Content-Type", type);
        }
        r.headers.put("ETag", etag);
        return r;
    }
}
