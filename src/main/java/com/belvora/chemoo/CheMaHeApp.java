/*
 * Sets up the app process at start: crash handling, sharing, chat offline push, maps and location.
 * It then reads the run environment from manifest meta-data and uses it to choose the API and
 * upload hosts. Finally it configures the image loader and the shared display options. Static
 * fields expose the context and these options to the rest of the code once onCreate has run.
 */
package com.belvora.chemoo;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.service.LocationService;
import com.baidu.mapapi.SDKInitializer;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.util.crashhandler.CrashHandler;
import com.belvora.chemoo.util.http.HostManager;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.tencent.qcloud.timchat.utils.Foreground;

public class CheMaHeApp extends Application {

    private static Context context;
    public LocationService locationService;
    public static DisplayImageOptions.Builder imageBuilder;
    public static DisplayImageOptions avatarOptions;
    public static DisplayImageOptions photoOptions;
    public static DisplayImageOptions bigPhotoOptions;
    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        initCrash();
        applicationContext = this;
        ShareSDK.initSDK(getApplicationContext());
        Foreground.init(this);
        context = getApplicationContext();
        // The offline push listener is registered only in the main process. It posts a
        // notification with the launcher icon only for groups whose option is ReceiveAndNotify.
        if (MsfSdkUtils.isMainProcess(this)) {
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification notification) {
                    if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                        notification.doNotify(getApplicationContext(), R.drawable.ic_launcher);
                    }
                }
            });
        }
        SDKInitializer.initialize(context);
        locationService = new LocationService(getApplicationContext());
        // The environment must be read before the host lookups and the online check below, because
        // each of them compares against HostManager.getEnvironment().
        initRunEnvironment();
        initApiHost();
        initUploadHost();
        initImageLoader();
        initImageOption();
        // In any environment other than "online", this replaces whatever default
        // uncaught-exception handler was installed before this point.
        if (!"online".equals(HostManager.getEnvironment())) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        }
    }

    private void initCrash() {
        CrashHandler.getInstance().init(this, false, true, 0L, SplashActivity.class);
    }

    private void initUploadHost() {
        // Picks the enum constant whose name equals the environment, ignoring case. For example,
        // "development" would match a constant named DEVELOPMENT. If no constant matches, the
        // upload host is left as it was.
        for (HostManager.UploadHost now : HostManager.UploadHost.values()) {
            if (now.name().equalsIgnoreCase(HostManager.getEnvironment())) {
                HostManager.setUploadHost(now.getUploadHost());
                break;
            }
        }
    }

    private void initApiHost() {
        // Uses the same case-insensitive name match as initUploadHost; with no match, the API host
        // stays as it was.
        for (HostManager.APIHost now : HostManager.APIHost.values()) {
            if (now.name().equalsIgnoreCase(HostManager.getEnvironment())) {
                HostManager.setApiHost(now.getAPIHost());
                break;
            }
        }
    }

    private void initRunEnvironment() {
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // Falls back to "development" when the manifest meta-data has no Environment key. A
            // NameNotFoundException only prints its stack trace and leaves the environment unset.
            String result = appInfo.metaData.getString("Environment", "development");
            HostManager.setEnvironment(result);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .delayBeforeLoading(300).build();

        ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileCount(500)
                .diskCacheFileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String imageUri) {
                        String fileName;
                        String path;
                        // A null or empty URI yields an empty file name.
                        if (imageUri == null || "".equals(imageUri)) {
                            return "";
                        }
                        // cache name ignores the query part of the URI
                        int index = imageUri.indexOf("?");
                        if (index != -1) {
                            path = imageUri.substring(0, index);
                        } else {
                            path = imageUri;
                        }
                        // The name is the decimal string of the path's hash, which may start with
                        // a minus sign. For example, ".../a.jpg?w=100" and ".../a.jpg?w=200" give
                        // the same path and so share one cache file.
                        fileName = String.valueOf(path.hashCode());
                        return fileName;
                    }
                }).writeDebugLogs().defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(loaderConfiguration);
    }

    private void initImageOption() {
        // All three option sets are built from one shared builder, so each build keeps every
        // setting made so far. avatarOptions has no loading image, while photoOptions and
        // bigPhotoOptions each replace all three placeholders. Afterwards, getImageBuilder returns
        // a builder that still holds the big-photo placeholders.
        imageBuilder = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .delayBeforeLoading(300)
                .imageScaleType(ImageScaleType.EXACTLY);
        avatarOptions = imageBuilder
                .showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
                .build();
        photoOptions = imageBuilder
                .showImageOnLoading(R.drawable.default_logo_small)
                .showImageForEmptyUri(R.drawable.default_logo_small)
                .showImageOnFail(R.drawable.default_logo_small)
                .build();
        bigPhotoOptions = imageBuilder
                .showImageOnLoading(R.drawable.default_logo_big)
                .showImageForEmptyUri(R.drawable.default_logo_big)
                .showImageOnFail(R.drawable.default_logo_big)
                .build();
    }

    public static DisplayImageOptions.Builder getImageBuilder() {
        return imageBuilder;
    }

    public static DisplayImageOptions getAvatarOption() {
        return avatarOptions;
    }

    public static DisplayImageOptions getPhotoOption() {
        return photoOptions;
    }

    public static DisplayImageOptions getBigPhotoOption() {
        return bigPhotoOptions;
    }

    /**
     * Scans the running app processes for the current pid and returns that process's name, or null
     * when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Returns the application context stored in onCreate; it is null before onCreate runs.
     */
    public static Context getContext() {
        return context;
    }

}
