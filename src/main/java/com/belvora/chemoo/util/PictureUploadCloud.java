/*
 * Uploads a list of images to a cloud photo service through UploadManager, one PhotoUploadTask per
 * path, after fetching a signature over HTTP. upload creates the manager and the progress dialog.
 * A background thread then reads the sign URL, takes "sign" from the JSON reply and posts
 * onUploadClicked to the Handler, which starts every task. Task callbacks are also posted to the
 * Handler: success is reported with the collected URL list, and the first failure is reported
 * once. The class also carries PictureUpload's thumbnail-and-token multipart path, which relies on
 * the same two completion flags.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belvora.chemoo.Constants;
import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.ProgressDialog;
import com.loopj.android.http.RequestParams;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 图片上传工具类
 *
 */
public class PictureUploadCloud implements Handler.Callback {
    private static final String UPLOAD_AUTH_TOKEN = "/upload/authToken";

    private List<String> paths;
    private RequestParams params;
    private String thumbnailDir = File.separator + "temp";

    private Context context;
    private ResponseHandler responseHandler;

    //记录图片参数是否初始化完成
    private boolean initParamsCompelet;
    //记录授权Token是否获取完成
    private boolean getTokenCompelet;
    private ProgressDialog progressDialog;
    private String uploadToken;
    /**
     * Bound to the constructing thread's Looper; every network and task result is posted here, so
     * the caller's ResponseHandler and the dialog are touched only on that thread.
     */
    private Handler handler = new Handler(this);

    private final int MSG_CODE_FILE_LIMIT = 0x110;
    private final int MSG_CODE_FILE_TOTAL_LIMIT = 0x111;

    private static int RESULT_LOAD_IMAGE = 1;

    UploadManager mFileUploadManager = null;

    String signUrl = "https://m.upload-sign.example/tools/result.ashx?action=sign";
    String result = null;
    /**
     * appid and persistenceId are passed to UploadManager, and bucket is set on each task.
     */
    String appid = "YOUR_APP_ID";
    String bucket = "YOUR_BUCKET";
    /**
     * Set by the sign thread before onUploadClicked is posted, so every task created afterwards
     * carries it.
     */
    String sign = null;
    String persistenceId = "persistenceId";
    protected String mFilePath = null;
    private File photoFile;
    /**
     * Holds only the most recently created task, because each upLoadImg call overwrites it.
     */
    PhotoUploadTask imgUploadTask = null;


    public PictureUploadCloud(List<String> paths) {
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

        // A new manager is created on each upload call, configured for photo files.
        mFileUploadManager = new UploadManager(context, appid, Const.FileType.Photo, persistenceId);

        progressDialog = new ProgressDialog(context);

        getUploadImageSign(signUrl);

    }

    private void getUploadImageSign(final String imageSignUrl) {
        // The blocking HTTP read runs off the calling thread; both outcomes are handed back
        // through handler.post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imageSignUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());

                    BufferedReader buffer = new BufferedReader(in);
                    String inpuLine = null;
                    while ((inpuLine = buffer.readLine()) != null) {
                        // result is reassigned for each line, so the JSON parsed below is the last
                        // line of the response plus a newline.
                        result = inpuLine + "\n";
                    }

                    JSONObject jsonData = new JSONObject(result);
                    // getString throws when "sign" is missing; that exception lands in the catch
                    // below along with URL, IO and JSON errors.
                    sign = jsonData.getString("sign");


                    handler.post(new Runnable() {
                        public void run() {
                            onUploadClicked();
                        }
                    });

                } catch (final Exception e) {
                    // Any failure while fetching the sign is reported on the handler thread as
                    // onFailure followed by onFinish, and no task is started.
                    handler.post(new Runnable() {
                        public void run() {
                            responseHandler.onFailure("Failed to get upload sign", e.toString());
                            responseHandler.onFinish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * URLs are appended in the order the uploads complete, which can differ from the order of
     * paths.
     */
    ArrayList<String> uploadUrlList = new ArrayList<String>();
    /**
     * Set by the first failed task; it blocks the success report and any further failure reports.
     */
    private boolean uploadFailed;
    private void onUploadClicked() {
        // Every task is started at once in a loop, without waiting for the previous one to finish.
        for (int i = 0; i < paths.size(); i++) {
            upLoadImg(paths.get(i), i);
        }
    }

    private void upLoadImg(String absPath, final int index) {
       // The dialog is shown if it is hidden, and the first completion of any task, success or
       // failure, dismisses it.
       if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        imgUploadTask = new PhotoUploadTask(absPath, new IUploadTaskListener() {

            @Override
            public void onUploadSucceed(final FileInfo result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // With 3 paths, the third successful upload brings the list to size 3 and
                        // triggers onSuccess; if one upload fails, the list stays at 2 or fewer.
                        uploadUrlList.add(result.url);
                        // Success is reported once every task has finished and none has failed.
                        if(!uploadFailed && uploadUrlList.size() == paths.size()){
                            responseHandler.onSuccess(uploadUrlList);
                        }
                    }
                });

            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) {

            }

            @Override
            public void onUploadProgress(final long totalSize, final long sendSize) {
                // Percentage as sendSize*100 over totalSize in float, so 50 of 200 bytes gives 25;
                // a totalSize of 0 makes the float division non-finite before the cast to long.
                long percent = (long) (sendSize * 100 / (totalSize * 1.0f));
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        long percentCopy = (long) (sendSize * 100 / (totalSize * 1.0f));
                    }
                });

            }

            @Override
            public void onUploadFailed(int errorCode, final String errorMsg) {

                Log.i("Demo", "上传结果:失败!" + " ret:" + errorCode + " msg:" + errorMsg);

                // A failure shows a toast and the caller's responseHandler is told once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A toast is shown for every failed task, while the caller's handler is
                        // told only once.
                        Toast.makeText(context, "上传失败图片", Toast.LENGTH_SHORT).show();
                        if (!uploadFailed) {
                            uploadFailed = true;
                            responseHandler.onFailure(errorMsg, "上传失败图片");
                            responseHandler.onFinish();
                        }

                    }
                });

            }
        });

        // Bucket and signature must be set before the task is handed to the manager.
        imgUploadTask.setBucket(bucket);
        imgUploadTask.setAuth(sign);
        mFileUploadManager.upload(imgUploadTask);
    }

    private void getPicToken(Context context, ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + UPLOAD_AUTH_TOKEN;
        RequestParams params = new RequestParams();
        HttpUtil.getInstance().get(context, url, params, responseHandler);
    }

    private void getAuthToken() {
        // On success the token is stored, the flag is set and uploadPic is tried; on failure the
        // caller gets onFailure followed by onFinish.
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
                uploadToken = responseString;
                getTokenCompelet = true;

                uploadPic();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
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
                    file = BitmapUtil.createThumbnailFile(path, Constants.BASE_CACHE + thumbnailDir, 480, 800);
                    long fileSize = file.length();
                    L.d("TAG", "File" + i + "::" + fileSize);

                    if (fileSize > Constants.PIC_SIZE_PER) {
                        msg.what = MSG_CODE_FILE_LIMIT;
                        msg.arg1 = i;
                        handler.sendMessage(msg);
                        return;
                    }
                    fileSizeTotal += fileSize;
                    try {
                        params.put(String.format("files[%d]", i), file, "application/octet-stream");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        L.v(PictureUploadCloud.class, "上传图片不存在：" + path);
                    }
                }

                L.d("TAG", "FileSizeTotal::" + fileSizeTotal);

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
     * Sends the multipart request only when both the thumbnail thread and the token request have
     * set their flags.
     */
    private void uploadPic() {
        if(initParamsCompelet && getTokenCompelet) {
            HttpUtil.getInstance().fileUpload(context, uploadToken, HostManager.getUploadUrl(), params, responseHandler);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CODE_FILE_LIMIT:
                // The zero-based index in arg1 is reported one-based.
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

        return false;
    }
}
