package com.belvora.chemoo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.MyOrderBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.discover.moment.adapter.MomentPublishImagesAdapter;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.ImgCompress;
import com.belvora.chemoo.util.PhotoUtil;
import com.belvora.chemoo.util.PictureUploadCloud;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.Utils;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.upload.Const;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ReturnRequestActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView tv_name,tv_color, tv_price_single, tv_right, tv_num, tv_time, tv_title, tv_company;

    private ImageView iv_back, iv_add,iv_jian;
    private Button btn_apply;
    private RadioGroup rg_th;
    private RadioButton rb_tuihuo, rb_huanhuo;
    CircleImageView riv_icon;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Upper bound for the quantity counter; initData replaces the default of 1 with the ordered
     * number.
     */
    private int maxNum =1;
    private MyOrderBean.Data bean;
    /**
     * Request code for the gallery picker, matched again in onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * This list is the same instance handed to the grid adapter, so appending to it and calling
     * notifyDataSetChanged shows the new picture. Entries are appended together with absPicPaths,
     * so index i refers to the same picture in both lists.
     */
    private ArrayList<String> picPaths;//用于上传图片路径
    private MomentPublishImagesAdapter gridAdapter;
    /**
     * Plain file paths. These are read for compression; the compressed copies are handed to the uploader.
     */
    private ArrayList<String> absPicPaths;//绝对路径，用于压缩文件
    Const.FileType mFileType = Const.FileType.Video;
    /**
     * Set just before the camera is launched; onActivityResult checks photoFile to see whether a
     * picture was written, and the permission callback reuses it.
     */
    private String photoPath;
    private File photoFile;
    private String content;
    private EditText et_content;
    /**
     * Sent as "type" in the request; it stays RETURN until the radio group reports a change.
     */
    private String mStatus = "RETURN";


    /**
     * Index 1 opens the gallery picker; index 2 starts the camera with a fresh target file. Any
     * other index does nothing.
     */
    ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    chooseFile(mFileType);
                    break;
                case 2:
                    // The millisecond timestamp gives each capture its own file name under the
                    // upload folder of the cache base, so a new photo does not overwrite an
                    // earlier one.
                    photoPath = Constants.BASE_CACHE + "/upload/" + System.currentTimeMillis() + ".png";
                    photoFile = new File(photoPath);
                    PhotoUtil.takePhoto(ReturnRequestActivity.this, photoFile);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_return_request;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_price_single = (TextView) findViewById(R.id.tv_price_single);
        tv_right = (TextView) findViewById(R.id.tv_right);
        riv_icon = (CircleImageView) findViewById(R.id.riv_icon);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_jian = (ImageView) findViewById(R.id.iv_jian);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        btn_apply = (Button) findViewById(R.id.btn_apply);
        rg_th = (RadioGroup) findViewById(R.id.rg_th);
        rb_tuihuo = (RadioButton) findViewById(R.id.rb_tuihuo);
        rb_huanhuo = (RadioButton) findViewById(R.id.rb_huanhuo);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        tv_title.setText("申请退换货");
        // The order item must be in the intent, since its number becomes the quantity limit and
        // its fields fill the header.
        bean = (MyOrderBean.Data) getIntent().getSerializableExtra("bean");
        maxNum = bean.getNumber();
        setData(bean);
        setGrid();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_jian.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        rg_th.setOnCheckedChangeListener(new ReturnRequestActivity.MyRadioButtonListener());
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                publish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_jian:
                // The quantity lives only in the text view, so it is parsed back from the
                // displayed text on each tap; the starting value comes from the layout.
                int count = Integer.valueOf((String) tv_num.getText());
                // 1 is the floor: at 1 a toast is shown and the value is left unchanged.
                if (count == 1) {
                    Toast.makeText(this, "不能再减了哦", Toast.LENGTH_SHORT).show();
                } else {
                    count--;
                    tv_num.setText(count + "");
                }
                break;
            case R.id.iv_add:
                count = Integer.valueOf((String) tv_num.getText());
                // Example: with maxNum 3, taps go 1→2→3, and a tap at 3 shows a message and leaves
                // 3.
                if (count < maxNum) {
                    count++;
                    tv_num.setText(count + "");
                } else {
                    T.showMsgS(this,"不能再加了哦");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Only a tap on the position equal to the number of pictures, the slot just past the last
        // picture, opens the picker; taps on existing pictures do nothing.
        if (position == picPaths.size()) {
            showPicSelectDialog();
        }
    }

    private void setData(MyOrderBean.Data bean) {
        imageLoader.displayImage(bean.getPicture(), riv_icon, CheMaHeApp.getBigPhotoOption());
        tv_name.setText(bean.getTopic());
        // With an option value the line shows the option and the count; without one, only the
        // count.
        if (!StringUtil.isEmpty(bean.getParam()))
            tv_color.setText("颜色： " + bean.getParam()+" x"+bean.getNumber());
        else
            tv_color.setText("数量： x"+bean.getNumber());
        tv_price_single.setText("¥" + bean.getPrice());
    }


    /**
     * The two path lists are created here, so picture results can only be stored after initData
     * has run.
     */
    private void setGrid() {
        imagesGridView = (GridView) findViewById(R.id.moment_publish_images);
        picPaths = new ArrayList<String>();
        absPicPaths = new ArrayList<String>();
        gridAdapter = new MomentPublishImagesAdapter(this, picPaths);
        imagesGridView.setAdapter(gridAdapter);
        imagesGridView.setOnItemClickListener(this);
    }

    private GridView imagesGridView;

    private void showPicSelectDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("从图库选择", sheetListener)
                .addSheetItem("拍照选择", sheetListener)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        ad.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave both lists unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoUtil.REQUEST_CODE_TAKE_PHOTO) {
                // The camera result's intent data is not used; a picture counts as taken only if
                // the target file exists.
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
                    // An exception here is thrown before either list is appended, so the two lists
                    // stay the same length.
                    String path = Utils.getPath(getBaseContext(), selectedImage);
                    String path2 = "file://" + path;
                    picPaths.add(path2);
                    absPicPaths.add(path);
                    gridAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * Nothing is sent when the description fails validation.
     */
    private void publish() {
        if (checkPublishContent()) {

            // Each file is compressed into a copy in the cache directory before upload. With no
            // pictures, the request goes out with an empty picture array.
            if (picPaths != null && picPaths.size() > 0) {
                ArrayList<String> compressedPaths = new ArrayList<String>();
                for (int i = 0; i < absPicPaths.size(); i++) {
                    // The index prefix keeps same-named files from different folders apart, e.g.
                    // two "a.png" become 0_a.png and 1_a.png in the cache directory.
                    String target = new File(getCacheDir(), i + "_" + new File(absPicPaths.get(i)).getName()).getAbsolutePath();
                    ImgCompress.saveBitmap2file(ImgCompress.getimage(absPicPaths.get(i)), target);
                    compressedPaths.add(target);
                }
                uploadPicture(compressedPaths);
            } else {
                requestData(absPicPaths);
            }
        }
    }

    /**
     * Only the list-based success callback continues to the request; the string-based one does
     * nothing, and on failure a toast is shown and no request is sent.
     */
    private void uploadPicture(List<String> localPath) {
        PictureUploadCloud pictureUploadCloud = new PictureUploadCloud(localPath);
        pictureUploadCloud.upload(this, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(ReturnRequestActivity.this, "图片上传失败");
            }

            @Override
            public void onSuccess(String responseString) {
            }

            @Override
            public void onSuccess(ArrayList<String> listUpload) {
                super.onSuccess(listUpload);
                // The list returned by the uploader replaces the local paths as the picture values
                // in the request.
                requestData(listUpload);

            }
        });

    }

    //验证内容是否合法
    private boolean checkPublishContent() {
        // Stores the trimmed text in the content field, which requestData later reads, so this
        // must run before the request is built. The emoji check comes first, so text with emoji is
        // rejected even though it is not empty.
        boolean result = false;
        content = et_content.getText().toString().trim();

        if (StringUtil.containsEmoji(content)) {
            DialogUIUtils.showToastCenter("评论内容不能有表情符号");
        } else if (TextUtils.isEmpty(content)) {
            DialogUIUtils.showToastCenter("请输入问题描述");
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 222:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// Permission Granted
                    PhotoUtil.takePhoto(this, photoFile);
                } else {// Permission Denied
                    Toast.makeText(this, "很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Opens the system image picker on external images; the result arrives in onActivityResult
     * under RESULT_LOAD_IMAGE.
     */
    private void chooseFile(Const.FileType type) {
        Intent lintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(lintent, RESULT_LOAD_IMAGE);

    }


    /**
     * The quantity is read from the counter's text view at send time, and the order id is parsed
     * from the bean as a long.
     */
    private void requestData(List<String> picPaths) {
        JSONObject json = new JSONObject();
        json.put("content", content);
        json.put("orderId", Long.valueOf(bean.getOrderId()));
        json.put("type", mStatus);
        json.put("number", tv_num.getText());
        json.put("content", content);
         JSONArray array = new JSONArray();
         for (int i = 0; i < picPaths.size(); i++) {
             array.add(picPaths.get(i));
         }
         json.put("picture",array);


        // The JSON body is encoded with the platform default charset.
        StringEntity entity = new StringEntity(json.toString(), Charset.defaultCharset().displayName());

        HttpUtil.getInstance().post(this, "http://api.carshop.example/goods/statement", entity, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // Only a status code of 10001 counts as success and closes the screen; any other
                // code shows a failure toast and keeps the screen open for another try.
                if (GsonUtil.resolveJson(responseString, "statuses_code") == 10001) {
                    Toast.makeText(ReturnRequestActivity.this, "申请售后成功！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ReturnRequestActivity.this, "申请售后失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // The exception text from the HTTP layer is shown as is.
                Toast.makeText(ReturnRequestActivity.this, exceptionString, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 退款变更
     */
    class MyRadioButtonListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each radio button id maps to the type string sent in the request; other ids leave
            // mStatus unchanged.
            switch (checkedId) {
                case R.id.rb_tuihuo:
                    mStatus = "RETURN";
                    break;
                case R.id.rb_huanhuo:
                    mStatus = "EXCHANGE";
                    break;
            }
        }

    }
}
