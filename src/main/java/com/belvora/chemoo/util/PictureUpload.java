/*
 * Shrinks a list of local images to thumbnails and uploads them in one multipart request once an
 * upload token has arrived. upload starts two jobs side by side: a background thread that builds
 * the thumbnails and form fields, and an HTTP request for the token. Each job sets its own
 * completion flag and then calls uploadPic, which sends the request only after both flags are set,
 * and only once. Size-limit failures are posted to a Handler bound to the thread that created the
 * object, which reports them to the caller's ResponseHandler as onFailure followed by onFinish.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvora.chemoo.Constants;
import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.ProgressDialog;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 *
 * 图片上传工具类
 *
 */
public class PictureUpload implements Handler.Callback {
    /**
     * Appended to the API host to form the token request URL.
     */
    private static final String UPLOAD_AUTH_TOKEN = "/upload/authToken";

    private List<String> paths;
    private RequestParams params;
    /**
     * Thumbnails are written under Constants.BASE_CACHE followed by this subdirectory.
     */
    private String thumbnailDir = File.separator + "temp";

    private Context context;
    private ResponseHandler responseHandler;

    //记录图片参数是否初始化完成
    private boolean initParamsCompelet;
    //记录授权Token是否获取完成
    private boolean getTokenCompelet;
    //记录上传是否已经开始
    private boolean uploadStarted;
    private ProgressDialog progressDialog;
    private String uploadToken;
    /**
     * Created with the Looper of the constructing thread, so handleMessage runs there rather than
     * on the compression thread.
     */
    private Handler handler = new Handler(this);

    /**
     * Message codes that tell a single oversized file apart from an oversized total.
     */
    private final int MSG_CODE_FILE_LIMIT = 0x110;
    private final int MSG_CODE_FILE_TOTAL_LIMIT = 0x111;

    public PictureUpload(List<String> paths) {
        params = new RequestParams();
        this.paths = paths;
    }

    /**
     * 上传图片并在上传完成后执行回调
     * @param context
     * @param responseHandler
     */
    public void upload(Context context, ResponseHandler responseHandler) {
        this.context = context;
        this.responseHandler = responseHandler;

        // Both jobs start here and finish in either order; uploadPic waits until both are done.
        addFileParams();//初始化参数

        getAuthToken();

        // The dialog is created after the token request has been issued; the null checks in
        // onStart and onFinish cover a callback that runs before this line.
        progressDialog = new ProgressDialog(context);
    }

    private void getPicToken(Context context, ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + UPLOAD_AUTH_TOKEN;
        RequestParams params = new RequestParams();
        HttpUtil.getInstance().get(context, url, params, responseHandler);
    }

    private void getAuthToken() {
        getPicToken(context, new ResponseHandler() {
            @Override
            public void onStart() {
                if (null != progressDialog && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String responseString) {
                // The raw response body is used as the token, without any parsing.
                uploadToken = responseString;
                getTokenCompelet = true;

                uploadPic();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // A token failure goes straight to the caller, and since getTokenCompelet stays
                // false, no upload is sent.
                responseHandler.onFailure(responseString, exceptionString);
                responseHandler.onFinish();
            }
        });
    }

    /**
     * 添加文件参数
     */
    private void addFileParams() {
        //为了防止主线程阻塞，采用新建线程的方式进行压缩
        new Thread() {
            @Override
            public void run() {
                long fileSizeTotal = 0;
                Message msg = new Message();
                for (int i = 0; i < paths.size(); i++) {
                    File file = null;
                    String path = paths.get(i);
                    if(paths.get(i).startsWith("file://")) {
                        path = paths.get(i).substring(7);
                    }
                    // Each source image is turned into a thumbnail file in the cache directory,
                    // with 480 and 800 as the size arguments.
                    file = BitmapUtil.createThumbnailFile(path, Constants.BASE_CACHE + thumbnailDir, 480, 800);
                    long fileSize = file.length();
                    L.d("TAG", "File" + i + "::" + fileSize);

                    // The first file over Constants.PIC_SIZE_PER ends the thread; arg1 carries the
                    // zero-based index, which handleMessage reports one-based, so index 2 is
                    // reported as "File 3".
                    if (fileSize > Constants.PIC_SIZE_PER) {
                        msg.what = MSG_CODE_FILE_LIMIT;
                        msg.arg1 = i;
                        handler.sendMessage(msg);
                        return;
                    }
                    fileSizeTotal += fileSize;
                    try {
                        // Fields are named files[0], files[1] and so on, by position; a missing
                        // file is only logged, but its size has already been added to the total.
                        params.put(String.format("files[%d]", i), file, "application/octet-stream");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        L.v(PictureUpload.class, "上传图片不存在：" + path);
                    }
                }

                L.d("TAG", "FileSizeTotal::" + fileSizeTotal);

                // The total is checked only after every file has been added, so a request whose
                // files each pass can still be rejected here.
                if (fileSizeTotal > Constants.PIC_SIZE_MAX) {
                    msg.what = MSG_CODE_FILE_TOTAL_LIMIT;
                    handler.sendMessage(msg);
                } else {
                    initParamsCompelet = true;

                    uploadPic();
                }
            }
        }.start();
    }

    /**
     * Synchronized because both the compression thread and the token callback call this method;
     * uploadStarted ensures that only one upload is sent.
     */
    private synchronized void uploadPic() {
        if(initParamsCompelet && getTokenCompelet && !uploadStarted) {
            uploadStarted = true;
            HttpUtil.getInstance().fileUpload(context, uploadToken, HostManager.getUploadUrl(), params, responseHandler);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CODE_FILE_LIMIT:
                responseHandler.onFailure("File " + (msg.arg1 + 1) + " size over limit", "图片 " + (msg.arg1 + 1) + " 大小超过限制!");
                responseHandler.onFinish();
                break;
            case MSG_CODE_FILE_TOTAL_LIMIT:
                responseHandler.onFailure("Total picture size exceeds limit", "图片总大小超过限制!");
                responseHandler.onFinish();
                break;
            default:
                break;
        }

        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }
}
