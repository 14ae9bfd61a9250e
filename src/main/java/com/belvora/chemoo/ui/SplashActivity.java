/*
 * Runs on launch and decides when to leave for MainActivity. The car brand list goes first: it is
 * downloaded, or read back from the file saved by an earlier run, into a static list, and the
 * download is skipped when that list already holds entries. Next, on a cold start the ad picture
 * is fetched and shown for AD_TIME, and otherwise the app goes straight on. IM login runs beside
 * this and only logs its result. Each download and its ETag are saved through keep, which is what
 * the failure paths read back.
 */
package com.belvora.chemoo.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.FileUtil;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Ad;
import com.belvora.chemoo.vo.CarBrandVO;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页：加载车型品牌，冷启动时显示广告，已登录时登录IM，然后进入主页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Static, so it lasts as long as the process; a later launch of this screen in the same
     * process finds it filled and skips the brand request.
     */
    public static List<CarBrandVO> cars = new ArrayList<>();
    /** How long the ad stays on screen (ms). */
    private static final long AD_TIME = 1000;

    private ImageView adImg;
    /** A cold start shows the ad; the start after a login (extra "1" = 666) does not. */
    private boolean coldStart;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        adImg = (ImageView) findView(R.id.splash_ad);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onViewClick(View v) {
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // The app's folder on the sdcard (<sdcard>/CheMaHe): the downloads below and the picked pictures go there.
        new File(Constants.BASE_CACHE).mkdirs();
        // The extra defaults to 0, so a plain launch counts as a cold start; only 666 under key
        // "1" skips the ad.
        coldStart = intent.getIntExtra("1", 0) != 666;
        String token = ShareUtils.getInstance(this).getString("token");
        // No token means not logged in, so no IM login is tried. Navigation never waits for the
        // login.
        if (!TextUtils.isEmpty(token)) {
            loginIM();
        }
        // An empty list means no brands loaded yet in this process; both branches end in next().
        if (cars.isEmpty()) {
            loadCarBrands();
        } else {
            next();
        }
    }

    private void next() {
        if (coldStart) {
            loadAd();
        } else {
            toMain();
        }
    }

    private void loginIM() {
        String userId = ShareUtils.getInstance(this).getString("userid");
        String imToken = ShareUtils.getInstance(this).getString("imtoken");
        // The callbacks only log; a failed IM login does not stop the move to the main screen.
        LoginBusiness.loginIm(userId, imToken, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                L.d(SplashActivity.class, "IM登录失败：" + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                L.d(SplashActivity.class, "IM登录成功");
            }
        });
    }

    private void loadCarBrands() {
        CommonAPI.getCarBrand(this, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Parsing comes before keep, so a body that fails to parse throws first and is
                    // neither added nor saved.
                    cars.addAll(JSON.parseArray(responseString, CarBrandVO.class));
                    // getBytes("UTF-8") can throw a checked exception, which the catch below also
                    // covers.
                    keep(headers, CommonAPI.KEY_ETAG_CAR_BRAND, Constants.CACHE_FILE_CAR_BRAND,
                            responseString.getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // 304 (unchanged) or no network: the list saved last time, if any.
                L.d(SplashActivity.class, "车型品牌加载失败：" + statusCode);
                // try-with-resources closes the stream. A missing file throws, and cars then stays
                // empty, so the next launch in this process asks again.
                try (InputStream in = new FileInputStream(Constants.CACHE_FILE_CAR_BRAND)) {
                    cars.addAll(JSON.parseArray(FileUtil.streamToString(in), CarBrandVO.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after either onSuccess or onFailure, so the splash always moves on, whether or
            // not brands were loaded.
            @Override
            public void onFinish() {
                next();
            }
        });
    }

    private void loadAd() {
        CommonAPI.getAds(this, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // Stays null when parsing fails; adUrl then falls back to its built-in address.
                List<Ad> ads = null;
                try {
                    ads = JSON.parseArray(responseString, Ad.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The image request is made even when the ad list failed to parse, using the
                // fallback address from adUrl.
                CommonAPI.getAdImg(SplashActivity.this, adUrl(ads), new BinaryHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        // The new picture is written before showAd reads it back from the same
                        // file.
                        keep(headers, CommonAPI.KEY_ETAG_AD, Constants.CACHE_FILE_AD, binaryData);
                        showAd();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        // 304 (unchanged) or no network: the picture saved last time, if any.
                        L.d(SplashActivity.class, "广告加载失败：" + statusCode);
                        showAd();
                    }
                });
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // The ad list could not be fetched, so the picture saved last time is shown, or
                // none.
                showAd();
            }
        });
    }

    /** The ad picture for this screen: the ADS_RATIOS entry nearest the screen's shape, at the answer's URL
     *  for that ratio, or at the ADS_URLS entry where the answer has none. */
    private String adUrl(List<Ad> ads) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // A width-to-height ratio; for example, a 1080x1920 screen gives 0.5625.
        float screen = (float) dm.widthPixels / dm.heightPixels;
        int best = 0;
        for (int i = 1; i < Constants.ADS_RATIOS.length; i++) {
            // Strict less-than keeps the earlier entry on a tie. Against 0.5625, a ratio string
            // such as "720*1280" (0.5625) beats "640*960" (about 0.667).
            if (Math.abs(ratio(Constants.ADS_RATIOS[i]) - screen) < Math.abs(ratio(Constants.ADS_RATIOS[best]) - screen)) {
                best = i;
            }
        }
        // The first ad whose ratio string exactly equals the chosen entry and whose URL is not
        // empty wins.
        if (ads != null) {
            for (Ad ad : ads) {
                if (Constants.ADS_RATIOS[best].equals(ad.getRatio()) && !TextUtils.isEmpty(ad.getAdUrl())) {
                    return ad.getAdUrl();
                }
            }
        }
        // Reached when ads is null, or when no ad matches the chosen ratio with a URL.
        return Constants.ADS_URLS[best];
    }

    /** "640*960" -> 640 / 960. */
    private static float ratio(String size) {
        // split takes a regular expression, so "*" must be escaped.
        String[] wh = size.split("\\*");
        return Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]);
    }

    /** Shows the saved ad for AD_TIME, then goes on; without a saved ad, goes on at once. */
    private void showAd() {
        File ad = new File(Constants.CACHE_FILE_AD);
        // No file means nothing was ever saved, so the app goes on at once.
        if (!ad.isFile()) {
            toMain();
            return;
        }
        adImg.setImageBitmap(BitmapFactory.decodeFile(ad.getAbsolutePath()));
        adImg.setVisibility(View.VISIBLE);
        // The TimerTask runs on the timer's own thread, so toMain is posted back to the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ends the timer's thread after its single run.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toMain();
                    }
                });
            }
        }, AD_TIME);
    }

    /** Saves a download in its file and its ETag under the key, so that the next request for it is conditional. */
    private void keep(Header[] headers, String key, String path, byte[] data) {
        // If the write fails, the method returns before storing any ETag, so no tag is kept for a
        // file that was not written.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // HTTP header names are case-insensitive, so the match ignores case; if there are several
        // ETag headers, the last one is kept.
        for (Header header : headers) {
            if (CommonAPI.KEY_HEADER_ETAG.equalsIgnoreCase(header.getName())) {
                CookieUtils.set(key, header.getValue(), this);
            }
        }
    }

    private void toMain() {
        // finish() takes the splash off the back stack, so Back from the main screen does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
