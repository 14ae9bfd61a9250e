/*
 * Collects the details of a new club activity (subject, start, end and sign-up deadline times,
 * address, description and a cover image) and submits them in a fixed chain of steps. The publish
 * button runs setData, which validates the form and then fetches an upload signature on a
 * background thread. Once the signature arrives, onUploadClicked compresses the chosen cover into
 * the cache directory, and upLoadImg sends it with the signature through the cloud upload manager.
 * On upload success, requestData posts the form together with the returned image URL to the
 * backend, then finishes with RESULT_OK. The cover path, the three epoch-millisecond times and the
 * signature are fields shared across these asynchronous steps.
 */
package com.belvora.chemoo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.DeviceUtil;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.ImgCompress;
import com.belvora.chemoo.util.PhotoUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CreateHDActivity extends BaseActivity {
    /**
     * Request code for the gallery pick intent, matched in onActivityResult to tell a gallery
     * result from a camera result.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    private LinearLayout ll_start_time, ll_end_time, ll_bmjz;

    /**
     * Upload configuration filled in by setParams and getUploadImageSign; sign stays null until
     * the signature request succeeds, and upLoadImg reads it.
     */
    UploadManager mFileUploadManager = null;
    String signUrl = "";
    String result = null;
    String appid = null;
    String bucket = null;
    String sign = null;
    String persistenceId = null;
    Const.FileType mFileType = Const.FileType.Video;

    /**
     * Local path of the chosen cover, set by onActivityResult from either the camera or the
     * gallery and read by onUploadClicked; while it is null, submission stops after the signature
     * is fetched.
     */
    protected String mFilePath = null;
    PhotoUploadTask imgUploadTask = null;
    ProgressDialog m_pDialog = null;
    /**
     * Upload listener callbacks post through this main-looper handler, so dialog and toast changes
     * run on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    int k = 1;

    private RelativeLayout rl_hdfm;
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_hd_subject, et_addr, et_hdxq;
    private ImageView iv_hdfm;// 活动封面
    private Button btn_fb;
    private TextView tv_start_time, tv_end_time, tv_bm_jz;
    private String hdSubject, deadline, startTime, endTime, addr, hdDetail;
    private String clubId;
    /**
     * Epoch milliseconds written only by the three picker listeners; each stays 0 until its picker
     * is used, and setData compares these values rather than the displayed text.
     */
    private long mEndTimeL, mStartTimeL, mBmjzL;
    private File photoFile;

    /**
     * Used only to format picked times for display, e.g. 2:05 PM shows as HH时mm分 = 14时05分.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");

    /**
     * Captured when the activity is constructed, so the pickers' lower bound is that moment, not
     * the moment the picker opens.
     */
    private Date mMinDate = new Date();
    private Date mMaxDate;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_create_hd;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The long suffix matters: 30*24*60*60 is 2,592,000 as an int, and multiplying by 1000L
        // gives 2,592,000,000 as a long, which exceeds the int maximum of 2,147,483,647 and would
        // overflow in int arithmetic.
        mMaxDate = new Date(System.currentTimeMillis() + 30 * 24 * 60 * 60 * 1000L);
        ll_start_time = findView(R.id.ll_start_time);
        ll_end_time = findView(R.id.ll_end_time);
        ll_bmjz = findView(R.id.ll_bmjz);
        rl_hdfm = findView(R.id.rl_hdfm);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_hd_subject = (EditText) findViewById(R.id.et_hd_subject);
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_hdxq = (EditText) findViewById(R.id.et_hdxq);
        iv_hdfm = (ImageView) findViewById(R.id.iv_hdfm);
        btn_fb = (Button) findViewById(R.id.btn_fb);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_bm_jz = (TextView) findViewById(R.id.tv_bm_jz);

        tv_title.setText("创建活动");

        // Builds the progress dialog and the upload manager once, before any click can start an
        // upload.
        setParams();
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // The launching intent must carry extras with a "clubId"; getExtras() returns null when
        // there are none, and this line would then throw.
        clubId = intent.getExtras().getString("clubId");
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        btn_fb.setOnClickListener(this);
        ll_start_time.setOnClickListener(this);
        ll_end_time.setOnClickListener(this);
        ll_bmjz.setOnClickListener(this);
        iv_hdfm.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_fb:
                setData();
                break;
            case R.id.iv_hdfm:
                showPicSelectDialog();
                break;
            case R.id.ll_start_time:

                // All three pickers share the same bounds and differ only in the listener that
                // stores the chosen time.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listener)
                        .setInitialDate(new Date())
                        .setMinDate(mMinDate)
                        .setMaxDate(mMaxDate)
                        .build()
                        .show();

                break;
            case R.id.ll_end_time:

                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listener2)
                        .setInitialDate(new Date())
                        .setMinDate(mMinDate)
                        .setMaxDate(mMaxDate)
                        .build()
                        .show();
                break;
            case R.id.ll_bmjz:
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listener3)
                        .setInitialDate(new Date())
                        .setMinDate(mMinDate)
                        .setMaxDate(mMaxDate)
                        .build()
                        .show();
                break;
        }
    }

    /**
     * The checks run in order and only the first failure shows a toast. For example, a start and
     * end of the same minute fails the start >= end check, while a deadline equal to the start
     * time passes, because that check is strictly greater-than. The cover image is not checked
     * here; onUploadClicked checks it only after the signature arrives.
     */
    private void setData() {
        hdSubject = et_hd_subject.getText().toString().trim();
        addr = et_addr.getText().toString().trim();
        hdDetail = et_hdxq.getText().toString().trim();
        startTime = tv_start_time.getText().toString();
        endTime = tv_end_time.getText().toString();
        deadline = tv_bm_jz.getText().toString();

        if (StringUtil.isEmpty(hdSubject)) {
            DialogUIUtils.showToastCenter("活动主题不能为空！");
        } else if (StringUtil.isEmpty(startTime)) {
            DialogUIUtils.showToastCenter("开始时间不能为空！");
        } else if (StringUtil.isEmpty(endTime)) {
            DialogUIUtils.showToastCenter("结束时间不能为空！");
        } else if (StringUtil.isEmpty(deadline)) {
            DialogUIUtils.showToastCenter("报名截止不能为空！");
        } else if (StringUtil.isEmpty(addr)) {
            DialogUIUtils.showToastCenter("详细地址不能为空！");
        } else if (StringUtil.isEmpty(hdDetail)) {
            DialogUIUtils.showToastCenter("活动详情不能为空！");
        } else if (mStartTimeL >= mEndTimeL) {
            DialogUIUtils.showToastCenter("开始时间不能大于或等于结束时间！");
        } else if (mBmjzL > mStartTimeL) {
            DialogUIUtils.showToastCenter("报名截止时间不能大于开始时间！");
        } else {
            // Starts the asynchronous chain: signature, then image upload, then the form post.
            getUploadImageSign(signUrl);
        }
    }

    private void setParams() {
        appid = "YOUR_APP_ID";
        setUI();

        signUrl = "https://m.site.example/tools/result.ashx?action=sign";
        bucket = "YOUR_BUCKET";
        persistenceId = "persistenceId";

        uploadManager(Const.FileType.Photo);
    }

    private void setUI() {
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(false);
    }

    private void uploadManager(Const.FileType type) {
        // One manager is created per activity and reused for every upload task.
        mFileUploadManager = new UploadManager(this, appid, type, persistenceId);
    }

    private void showPicSelectDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("从图库选择", sheetListener)
                .addSheetItem("拍照选择", sheetListener)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        ad.show();
    }

    ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Item 1 opens the gallery picker; item 2 launches the camera, writing to a new file.
            switch (which) {
                case 1:
                    chooseFile(mFileType);
                    break;
                case 2:
                    // The file name is the current millisecond time, so repeated shots do not
                    // reuse a name; photoFile is kept so onActivityResult can find the image the
                    // camera wrote.
                    String photoPath = Constants.BASE_CACHE + "/upload/" + System.currentTimeMillis() + ".png";
                    photoFile = new File(photoPath);
                    PhotoUtil.takePhoto(CreateHDActivity.this, photoFile);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves any earlier cover path and preview unchanged.
        if (resultCode != RESULT_OK)
            return;
        // The camera branch also requires that the target file now exists, so a capture that wrote
        // nothing is ignored.
        if (requestCode == PhotoUtil.REQUEST_CODE_TAKE_PHOTO && photoFile != null && photoFile.exists()) {
            String path = "file://" + photoFile.getAbsolutePath();
            mFilePath = photoFile.getAbsolutePath();
            // 显示相册拍照的照片
            ImageLoader.getInstance().displayImage(path, iv_hdfm);
            iv_hdfm.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (requestCode == RESULT_LOAD_IMAGE && data != null) {
            try {
                Uri selectedImage = data.getData();
                // Resolves the content URI to a file path; if this throws, the catch keeps the
                // previous cover path and preview.
                String path = DeviceUtil.getPath(getBaseContext(), selectedImage);
                String path2 = "file://" + path;
                mFilePath = path;
                // 显示图库选择的照片
                ImageLoader.getInstance().displayImage(path2, iv_hdfm);
                iv_hdfm.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } catch (Exception e) {
            }
        }
    }

    private void chooseFile(Const.FileType type) {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * Runs the HTTP request on a new thread because Android rejects network calls on the main
     * thread. The response must be JSON with a "sign" key. Success posts onUploadClicked back
     * through handler, and any exception, including a missing key, posts a toast instead.
     */
    private void getUploadImageSign(final String s) {
        new Thread(new Runnable() {

            public void run() {
                try {
                    URL url = new URL(s);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(in);
                    String inpuLine = null;
                    while ((inpuLine = buffer.readLine()) != null) {
                        result = inpuLine + "\n";
                    }
                    JSONObject jsonData = new JSONObject(result);
                    sign = jsonData.getString("sign");
                    // handler is bound to the thread that constructed the activity, so
                    // onUploadClicked runs on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onUploadClicked();
                        }
                    });

                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "获取上传签名失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        }).start();
    }

    // 提交到自己的云空间
    private void onUploadClicked() {
        // The cover is required; without it the signature just fetched goes unused.
        if (TextUtils.isEmpty(mFilePath)) {
            Toast.makeText(getApplicationContext(), "活动封面不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The compressed copy keeps the source file's name inside the cache directory, e.g.
            // /sdcard/DCIM/a.jpg becomes <cacheDir>/a.jpg, and that copy is uploaded instead of
            // the original.
            Bitmap bitmap = ImgCompress.getimage(mFilePath);
            String uploadPath = new File(getCacheDir(), new File(mFilePath).getName()).getAbsolutePath();
            ImgCompress.saveBitmap2file(bitmap, uploadPath);
            upLoadImg(uploadPath);
        }
    }

    private void upLoadImg(String mFilePath) {
        // The non-cancelable spinner stays visible until the success or failure callback hides it.
        m_pDialog.show();
        imgUploadTask = new PhotoUploadTask(mFilePath, new IUploadTaskListener() {

            @Override
            public void onUploadSucceed(final FileInfo result) {
                Log.i("uploader", "upload succeed: " + result.url);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_pDialog.hide();
                        // The URL returned by the upload service becomes the "picture" field of
                        // the form post.
                        requestData(result.url);
                    }
                });
            }


            @Override
            public void onUploadStateChange(ITask.TaskState state) {

            }

            @Override
            public void onUploadProgress(final long totalSize, final long sendSize) {
                // Float division avoids integer truncation: 512 sent of 2048 gives 51200 / 2048.0
                // = 25, logged as 25%.
                final long p = (long) (sendSize * 100 / (totalSize * 1.0f));
                Log.i("uploader", "上传进度: " + p + "%");

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long p = (long) (sendSize * 100 / (totalSize * 1.0f));
                        Log.i("uploader", "上传进度: " + p + "%");
                    }
                });
            }


            @Override
            public void onUploadFailed(final int errorCode, final String errorMsg) {
                Log.i("Demo", "上传结果:失败! ret:" + errorCode + " msg:" + errorMsg);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_pDialog.hide();
                        Toast.makeText(getApplicationContext(), "上传失败图片", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // The bucket and signature must be set before the task is queued, because the manager
        // sends them with the request.
        imgUploadTask.setBucket(bucket);
        imgUploadTask.setAuth(sign);

        mFileUploadManager.upload(imgUploadTask);
    }

    /**
     * Times are sent as raw epoch milliseconds from the pickers, not as the formatted text shown
     * on screen.
     */
    private void requestData(String imgUrl) {
        RequestParams params = new RequestParams();
        params.put("clubId", clubId);
        params.put("topic", hdSubject);
        params.put("picture", imgUrl);
        params.put("beginTime", mStartTimeL);
        params.put("endTime", mEndTimeL);
        params.put("regDeadline", mBmjzL);
        params.put("destDesc", addr);
        params.put("remark", hdDetail);


        CommonAPI.post(CreateHDActivity.this, "http://api.backend.example/companyActivity/create", params, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(CreateHDActivity.this, exceptionString);
            }

            @Override
            public void onSuccess(String responseString) {
                T.showMsgL(CreateHDActivity.this, "创建活动成功！");
                // Tells the launching screen that an activity was created, so it can refresh.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    /**
     * Created with the default constructor during field initialization, so it posts to the looper
     * of the thread that builds the activity.
     */
    private Handler handler = new Handler();

    /**
     * Each picker listener updates both the visible text and the millisecond field that setData
     * compares.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            tv_start_time.setText(mFormatter.format(date));
            mStartTimeL = date.getTime();
        }

    };

    private SlideDateTimeListener listener2 = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            tv_end_time.setText(mFormatter.format(date));
            mEndTimeL = date.getTime();
        }

    };

    private SlideDateTimeListener listener3 = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            tv_bm_jz.setText(mFormatter.format(date));
            mBmjzL = date.getTime();
        }

    };

}
