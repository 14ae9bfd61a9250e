/*
 * Lets the user write a text post, attach pictures from the gallery or camera, upload each picture
 * to a cloud store and then submit the post. Tapping the grid's add position starts a background
 * fetch of an upload signature, creates the upload manager and opens a picker sheet. Picked files
 * arrive in onActivityResult and are appended to two parallel path lists. Submitting compresses
 * every picture and uploads each one, collecting the returned URLs on the main thread; once there
 * is one URL per picture, requestData posts the JSON body. Fields such as sign, content and the
 * path lists are shared state that earlier steps set and later steps read.
 */
package com.belvora.chemoo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.service.LocationService;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.MomentAPI;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.common.PicturePreviewActivity;
import com.belvora.chemoo.ui.discover.moment.adapter.MomentPublishImagesAdapter;
import com.belvora.chemoo.util.DeviceUtil;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.ImgCompress;
import com.belvora.chemoo.util.PhotoUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.tencent.upload.task.impl.VideoUploadTask;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PublishPostActivity extends BaseActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    protected static final String TAG = "WriteSnippetActivity";
    private static int RESULT_LOAD_IMAGE = 1;
    private static int RESULT_LOAD_VIDEO = 2;
    Const.FileType mFileType = Const.FileType.Video;
    protected String mFilePath = null;
    UploadManager mFileUploadManager = null;
    String signUrl = "https://m.sample.example/tools/result.ashx?action=sign";
    String result = null;
    String appid = null;
    String bucket = null;
    /**
     * Written by the background thread in getUploadImageSign from the "sign" field of the
     * response, and read as the auth value when each photo upload task is built.
     */
    String sign = null;
    String signOne = null;
    String persistenceId = null;
    PhotoUploadTask imgUploadTask = null;
    ProgressDialog m_pDialog = null;
    private ImageView iv_thumbnail;
    private TextView tv_snippet;
    private ImageView iv_back;
    private TextView iv_submit;
    private EditText et_content;
    private ToggleButton mToggleButton;
    Context context;
    private GridView imagesGridView;
    private MomentPublishImagesAdapter gridAdapter;
    private File photoFile;
    private String photoPath;
    private ArrayList<String> picPaths  ;
    private ArrayList<String> absPicPaths   ;
    SharedPreferences prefs;
    /**
     * URLs returned by finished uploads, in completion order rather than selection order; its size
     * reaching absPicPaths.size() is the signal to submit the post.
     */
    private List<String> upPicPathsList;
    /**
     * Upload callbacks may arrive off the main thread, so list changes, dialog calls and toasts
     * are posted through this handler.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mUploadPics = "";
    String persistenceId2 = null;
    UploadManager mFileUploadManager2 = null;
    VideoUploadTask videoUploadTask = null;
    String videoSaveName;
    private FileInfo mCurrPhotoInfo = null;
    private String id;
    boolean flag = true;
    private LocationService locationService;
    private String infoid;
    private String latitude = "0";
    private String lontitude = "0";
    private String addr = "";

    //	上传图片的标识
    Const.FileType mFileType2;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_write_snippet;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        context=this;
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_submit = (TextView) findViewById(R.id.iv_submit);
        et_content = (EditText) findViewById(R.id.et_comment);
        iv_thumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
        tv_snippet = (TextView) findViewById(R.id.tv_snippet);
        mToggleButton = (ToggleButton) findViewById(R.id.tglSound);
        tv_snippet.setText("发布");
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // The group id from the launching intent is sent as "groupId" in the post body; if the
        // extra is absent it stays null.
        infoid = intent.getStringExtra("infoid");

        // Must run before any upload, because it creates the grid lists and the progress dialog
        // that upLoadImg and onActivityResult use.
        setUploadArguments();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        iv_submit.setOnClickListener(this);
        mToggleButton.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_submit:
                // Stored in a field rather than a local because requestData reads it later, after
                // all uploads finish.
                content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    T.showMsgL(context, "内容不能为空!");
                    return;
                }
                if (flag) {
                    onUploadClicked();
                }
                break;

            default:

                break;
        }
    }

    private final int REQUEST_CODE_PREVIEW_PICTURE = 768;
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A position equal to the picture count is the one past the last picture and starts
        // picking; for example, with two pictures, positions 0 and 1 open the preview and position
        // 2 adds a picture.
        if (i == picPaths.size()) {
            flag = true;
            signUrl = "https://m.sample.example/tools/result.ashx?action=sign";
            // The signature request runs on its own thread and returns at once, so sign is filled
            // some time after this call.
            getUploadImageSign(signUrl);
            bucket = "ttqc2016";
            persistenceId = "persistenceId";
            // 2.上传本地图片，并获得id
            uploadManager(Const.FileType.Photo);
            showPicSelectDialog();
        } else {
            Intent intent = new Intent(this, PicturePreviewActivity.class);
            intent.putExtra("key_item_index", i);
            intent.putStringArrayListExtra("imgPaths", picPaths);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW_PICTURE);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    /**
     * 设置上传参数
     */
    private void setUploadArguments() {
        // 图片
        appid = "YOUR_APP_ID";
        setGrid();
        setUI();
    }


    private void setGrid() {
        upPicPathsList = new ArrayList<String>();
        imagesGridView = (GridView) findViewById(R.id.moment_publish_images);
        picPaths = new ArrayList();
        absPicPaths = new ArrayList();
        gridAdapter = new MomentPublishImagesAdapter(this, picPaths);
        imagesGridView.setAdapter(gridAdapter);
        imagesGridView.setOnItemClickListener(this);
    }

    /**
     * The parameter shadows the field of the same name, so the manager gets the type passed in,
     * not the field value.
     */
    private void uploadManager(Const.FileType mFileType) {
        mFileUploadManager = new UploadManager(this, appid, mFileType, persistenceId);
    }

    /**
     * 上传图片
     */
    private void upLoadImg(final int i) {
        // Each call shows the shared dialog, and the first success or failure callback to arrive
        // hides it.
        m_pDialog.show();
        // mFilePath is read now, when the task is built, so the caller can overwrite it for the
        // next picture straight after this call.
        imgUploadTask = new PhotoUploadTask(mFilePath, new IUploadTaskListener() {
            @Override
            public void onUploadSucceed(final FileInfo result) {
                Log.i("jia", "upload succeed: " + result.url);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        upPicPathsList.add(result.url);
                        m_pDialog.hide();
                        Toast.makeText(getApplicationContext(), "上传成功第" + (i + 1) + "张图片", Toast.LENGTH_SHORT).show();
                        // Only a full set of URLs triggers the post; for example, with three
                        // pictures the third success submits, while one failure keeps the count at
                        // two and nothing is sent.
                        if (upPicPathsList.size() == absPicPaths.size()) {
                            requestData(upPicPathsList);
                        }
                    }
                });
            }

            @Override
            public void onUploadStateChange(ITask.TaskState arg0) {

            }

            @Override
            public void onUploadProgress(final long totalSize, final long sendSize) {
                // Percentage of bytes sent, for example 512 of 2048 bytes gives 25.
                final long p = (long) (100L * sendSize / (totalSize * 1.0f));
                Log.i("jia", "上传进度: " + p + "%");
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long p = (long) (100L * sendSize / (totalSize * 1.0f));
                        Log.i("jia", "上传进度: " + p + "%");
                    }
                });
            }

            @Override
            public void onUploadFailed(int errorCode, String errorMsg) {
                Log.i("Demo", "上传结果:失败! ret:" + errorCode + " msg:" + errorMsg);
                mMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_pDialog.hide();
                        Toast.makeText(getApplicationContext(), "上传失败第" + (i + 1) + "张图片", Toast.LENGTH_SHORT).show();
                    }
                });

            }

        });
        imgUploadTask.setBucket(bucket);
        imgUploadTask.setAuth(sign);
        mFileUploadManager.upload(imgUploadTask);
    }


    String content;

    /**
     * Builds a body with "content", "groupId" and "type" "1", plus a "pics" array only when the
     * list is non-empty, and sends it in the platform default charset; a success toasts and closes
     * the screen, a failure shows the error text.
     */
    private void requestData(List<String> picListUrl) {


        JSONObject json = new JSONObject();
        if (picListUrl != null && picListUrl.size() > 0) {
            JSONArray array = new JSONArray();
            for (String path : picListUrl) {
                array.add(path);
            }
            json.put("pics", array);
        }
        json.put("content", content);
        json.put("groupId", infoid);
        json.put("type", "1");

        StringEntity entity = new StringEntity(json.toString(), Charset.defaultCharset().displayName());

        MomentAPI.addPost(this, "http://api.demo.example/post", entity, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(PublishPostActivity.this, exceptionString);
            }

            @Override
            public void onSuccess(String responseString) {
                DialogUIUtils.showToastCenter("发表帖子成功!");
                finish();
            }

            // 接口响应完成
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }


    /*
     * 跳转到图库选择文件
     */
    private void chooseFile(Const.FileType fileType) {
        // The file type argument is not used; the gallery picker always asks for images and
        // returns with RESULT_LOAD_IMAGE as its request code.
        int resultCode = RESULT_LOAD_IMAGE;

        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, resultCode);
    }

    private void getUploadImageSign(final String urlString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(in);
                    String inpuLine = null;
                    // Each loop pass replaces result with the current line, and the value left
                    // after the loop is then parsed as a JSON object.
                    while ((inpuLine = buffer.readLine()) != null) {
                        result = inpuLine + "\n";
                    }
                    org.json.JSONObject jsonData = new org.json.JSONObject(result);
                    sign = jsonData.getString("sign");

                } catch (Exception e) {

                }
            }
        }).start();

    }


    /**
     * With no pictures it only shows a message; text-only posts are never submitted from here.
     */
    private void onUploadClicked() {

        if (!(absPicPaths == null) && !(absPicPaths.size() == 0)) {
            // Cleared so URLs from an earlier submit attempt do not count toward the completion
            // check.
            upPicPathsList.clear();
            for (int i = 0; i < absPicPaths.size(); i++) {
                //压缩图片，且把压缩后的图片写入文件
                File compressedFile = new File(Constants.BASE_CACHE + "/upload/compress", i + "_" + new File(absPicPaths.get(i)).getName());
                // Creates the cache folder on first use so the compressed bitmap can be written.
                compressedFile.getParentFile().mkdirs();
                ImgCompress.saveBitmap2file(ImgCompress.getimage(absPicPaths.get(i)), compressedFile.getAbsolutePath());

                // Set just before upLoadImg, which reads it when building the task for this
                // picture.
                mFilePath = compressedFile.getAbsolutePath();
                upLoadImg(i);

            }


        } else {
            T.showMsgL(context, "请上传图片！");
            return;
        }

    }

    private void setUI() {
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss it while an upload is running; the upload
        // callbacks hide it.
        m_pDialog.setCancelable(false);
    }

    private void showPicSelectDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("从图库选择", sheetListener)
                .addSheetItem("拍照选择", sheetListener)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        ad.show();
    }

    /**
     * Sheet item 1 opens the gallery and item 2 the camera; other values do nothing.
     */
    ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    chooseFile(mFileType);//从图库选择

                    break;
                case 2:
                    // A millisecond timestamp gives each camera shot its own file under the upload
                    // cache folder, and photoFile is kept so onActivityResult can check it after
                    // the camera returns.
                    photoPath = Constants.BASE_CACHE + "/upload/" + System.currentTimeMillis() + ".png";
                    photoFile = new File(photoPath);
                    PhotoUtil.takePhoto(PublishPostActivity.this, photoFile);//拍照
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers give a non-OK result and add nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoUtil.REQUEST_CODE_TAKE_PHOTO) {

                // The picture is added only if the camera actually wrote the file.
                if (photoFile != null && photoFile.exists()) {
                    String path = "file://" + photoFile.getAbsolutePath();
                    picPaths.add(path);
                    absPicPaths.add(photoFile.getAbsolutePath());
                    gridAdapter.notifyDataSetChanged();
                }

            }
            if (requestCode == RESULT_LOAD_IMAGE && data != null) {
                try {
                    Uri selectedImage = data.getData();
                    String path = DeviceUtil.getPath(getBaseContext(), selectedImage);

                    String path2 = "file://" + path;
                    picPaths.add(path2);
                    absPicPaths.add(path);
                    gridAdapter.notifyDataSetChanged();

                } catch (Exception e) {

                }

            }
        }
    }

}
