package com.belvora.chemoo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照/相册选图/裁剪. Results come back to the activity under these request codes.
 */
public class PhotoUtil {

    // 相册选图(4.4以下), data.getData() can be cropped directly
    public static final int REQUEST_CODE_SELECT = 18;
    // 相册选图(4.4及以上), data.getData() is a document Uri that needs getPath first
    public static final int REQUEST_CODE_SELECT_KITKAT = 19;
    // 拍照, the picture is in the file given to takePhoto
    public static final int REQUEST_CODE_TAKE_PHOTO = 110;
    // 裁剪, the cropped bitmap is the "data" extra
    public static final int REQUEST_CODE_CROP = 1819;

    private static PhotoUtil instance;

    private PhotoUtil() {
    }

    public static PhotoUtil getInstance() {
        if (instance == null) {
            instance = new PhotoUtil();
        }
        return instance;
    }

    public String getPath(Context context, Uri uri) {
        return Utils.getPath(context, uri);
    }

    public static void selectPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The request code tells onActivityResult which form of Uri data.getData() holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.startActivityForResult(intent, REQUEST_CODE_SELECT_KITKAT);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE_SELECT);
        }
    }

    public static void takePhoto(Activity activity, File file) {
        // The camera app writes into this file, so its folders must exist first.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * 裁剪成正方形头像 (300x300), returned as a bitmap.
     */
    public static void cropPicture(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read a content Uri this app was granted.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The 1:1 aspect and the 300x300 output make the result a square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // The bitmap comes back inside the result Intent, so the output size has to stay small.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }
}
