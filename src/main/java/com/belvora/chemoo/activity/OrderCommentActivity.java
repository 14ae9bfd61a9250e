/*
 * Lets the user write a comment on one ordered item, attach pictures from the gallery or the
 * camera, and submit it. initData reads the order from the intent, fills the item header and sets
 * up the picture grid. Picked pictures arrive in onActivityResult and are appended to two parallel
 * path lists. publish validates the text, then compresses and uploads any pictures through
 * PictureUploadCloud. Only after the upload succeeds does requestData post content, order id,
 * goods id and the uploaded picture list as JSON to the comment endpoint.
 */
package com.belvora.chemoo.activity;

import android.app.Activity;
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

/**
 * 订单评论
 */

public class OrderCommentActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code for the gallery picker; onActivityResult matches it to tell a gallery result
     * from a camera result.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_color;
    private TextView tv_price_single;
    private TextView tv_company;
    private TextView tv_num;
    private TextView tv_time;
    private EditText et_content;
    private Button btn_comment;

    CircleImageView riv_icon;

    private MyOrderBean.Data bean;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private GridView imagesGridView;
    private ArrayList<String> picPaths;
    private ArrayList<String> absPicPaths;
    private MomentPublishImagesAdapter gridAdapter;
    /**
     * Set by checkPublishContent and read later by requestData, which runs only after any upload
     * finishes.
     */
    private String content;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_comment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_price_single = (TextView) findViewById(R.id.tv_price_single);

        riv_icon = (CircleImageView) findViewById(R.id.riv_icon);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_comment = (Button) findViewById(R.id.btn_comment);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        tv_title.setText("订单信息");
        // The "bean" extra must be present, since setData and requestData dereference it without a
        // null check.
        bean = (MyOrderBean.Data) getIntent().getSerializableExtra("bean");
        setData(bean);
        setGrid();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.iv_back://后退
                finish();
                break;
            case R.id.btn_comment://提交
                publish();
                break;
        }
    }

    /**
     * The adapter is given the picPaths list object itself, so adding to that list and calling
     * notifyDataSetChanged is what makes a new picture appear in the grid.
     */
    private void setGrid() {
        imagesGridView = (GridView) findViewById(R.id.moment_publish_images);
        picPaths = new ArrayList<String>();
        absPicPaths = new ArrayList<String>();
        gridAdapter = new MomentPublishImagesAdapter(this, picPaths);
        imagesGridView.setAdapter(gridAdapter);
        imagesGridView.setOnItemClickListener(this);
    }

    private void setData(MyOrderBean.Data bean) {
        ImageLoader.getInstance().displayImage(bean.getPicture(), riv_icon, CheMaHeApp.getBigPhotoOption());
        tv_name.setText(bean.getTopic());
        // With no param only the quantity shows; with param "红" and number 2 the line reads "颜色： 红
        // x2".
        if (StringUtil.isEmpty(bean.getParam())) {
            tv_color.setText("数量： x" + bean.getNumber());
        } else {
            tv_color.setText("颜色： " + bean.getParam() + " x" + bean.getNumber());
        }
        tv_price_single.setText("¥" + bean.getPrice());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the slot just after the last picture opens the picker; taps on existing pictures do
        // nothing.
        if (position == picPaths.size()) {
            showPicSelectDialog();
        }
    }

    /**
     * Kept in a field because the camera result and the permission callback both need the same
     * file after the camera returns.
     */
    private File photoFile;

    private void showPicSelectDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this).addSheetItem(
                        "从图库选择", sheetListener).addSheetItem("拍照选择", sheetListener).setCancelable(true)
                .setCanceledOnTouchOutside(true);
        ad.show();
    }

    //弹窗监听
    ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Case 1 starts the gallery picker; case 2 builds a fresh file path and hands that
            // file to the camera.
            switch (which) {
                case 1:
                    chooseFile(mFileType);
                    break;
                case 2: {//拍照

                    // The millisecond timestamp gives each photo its own name, in the form
                    // <cache>/upload/<millis>.png.
                    photoPath = Constants.BASE_CACHE + "/upload/" + System.currentTimeMillis()
                            + ".png";
                    photoFile = new File(photoPath);
                    PhotoUtil.takePhoto(OrderCommentActivity.this, photoFile);
                    break;
                }
            }
        }
    };

    private String photoPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // 110: 拍照返回
            if (requestCode == PhotoUtil.REQUEST_CODE_TAKE_PHOTO) {
                // A picture is added only if the file exists at that path, so an OK result that
                // wrote no file leaves both lists unchanged.
                if(photoFile != null && photoFile.exists()){
                    String path = "file://" + photoFile.getAbsolutePath();
                    picPaths.add(path);
                    absPicPaths.add(photoFile.getAbsolutePath());
                    gridAdapter.notifyDataSetChanged();
                }
            }
            if (requestCode == RESULT_LOAD_IMAGE) {
                if (data != null) {
                    try {
                        //当前选中图片的uri
                        Uri selectedImage = data.getData();
                        // Resolves the returned content Uri to a file path so that it can later be
                        // compressed by path like a camera photo.
                        String selectImagePath = Utils.getPath(getBaseContext(), selectedImage);
                        String path = "file://" + selectImagePath;
                        picPaths.add(path);
                        absPicPaths.add(selectImagePath);
                        gridAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private void publish() {
        if (checkPublishContent()) {
            // With no pictures, absPicPaths is still empty here, so the posted picture array is
            // empty.
            if (picPaths != null && picPaths.size() > 0) {
                // Each image is compressed into a copy in the cache directory before upload, so the
                // user's original file is left as it is.
                ArrayList<String> compressedPaths = new ArrayList<String>();
                for(int i =0;i<absPicPaths.size();i++){
                    // The index prefix keeps names distinct when two picked images share a file
                    // name; for example, two "IMG.png" become "0_IMG.png" and "1_IMG.png".
                    String target = new File(getCacheDir(), i + "_" + new File(absPicPaths.get(i)).getName()).getAbsolutePath();
                    ImgCompress.saveBitmap2file(ImgCompress.getimage(absPicPaths.get(i)), target);
                    compressedPaths.add(target);
                }
                // compressedPaths keeps the order of absPicPaths, so the upload sees pictures in
                // the order they were picked.
                uploadPicture(compressedPaths);
            } else {
                requestData(absPicPaths);
            }
        }
    }

    private void uploadPicture(List<String> localPath) {
        PictureUploadCloud pictureUploadCloud = new PictureUploadCloud(localPath);
        // The comment is posted only from the list-taking onSuccess; the string-taking onSuccess
        // does nothing.
        pictureUploadCloud.upload(this, new ResponseHandler() {

            @Override
            public void onSuccess(String responseString) {
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(OrderCommentActivity.this,"图片上传失败");
            }

            @Override
            public void onSuccess(ArrayList<String> listUpload) {
                super.onSuccess(listUpload);
                // The uploaded list from the upload helper becomes the picture array of the
                // comment request.
                requestData(listUpload);
            }

        });
    }

    /**
     * 校验所发内容
     */
    private boolean checkPublishContent() {
        // Checks run in order: emoji is rejected first, even when pictures are attached; empty
        // text is allowed only with at least one picture. Because of the trim, text made only of
        // spaces counts as empty.
        boolean isAbleToPublish = false;
        content = et_content.getText().toString().trim();
        if (StringUtil.containsEmoji(content)) {
            DialogUIUtils.showToastCenter("评论内容不能有表情符号");
        } else {
            if (TextUtils.isEmpty(content)) {
                if (picPaths.size() == 0) {
                    DialogUIUtils.showToastCenter("请输入评论内容或上传图片");
                } else {
                    isAbleToPublish = true;
                    // A picture-only comment is sent with this fixed text as its content.
                    content = "分享图片";
                }
            } else {
                isAbleToPublish = true;
            }
        }
        return isAbleToPublish;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 222: 相机权限
            case 222: {
                // A granted camera permission retries the camera with the photoFile prepared in
                // the sheet listener.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtil.takePhoto(this, photoFile);
                } else {
                    Toast.makeText(this, "很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    Const.FileType mFileType = Const.FileType.Video;

    private void chooseFile(Const.FileType type) {
        // Picks from the external image store; the result comes back through onActivityResult with
        // RESULT_LOAD_IMAGE.
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    private void requestData(List<String> path) {
        // The body takes the form {"content":…, "orderId":…, "goodsId":…, "picture":[…]}, with one
        // array entry per uploaded picture.
        JSONObject json = new JSONObject();
        json.put("content",content);
        json.put("orderId", bean.getOrderId());
        json.put("goodsId", bean.getGoodsId());
        JSONArray array = new JSONArray();
        for (int i =0;i<path.size();i++){
            array.add(path.get(i));
        }
        json.put("picture", array);

        // The body is encoded with the device's default charset, named through displayName().
        StringEntity se = new StringEntity(json.toString(),
                Charset.defaultCharset().displayName());

        HttpUtil.getInstance().post(this, "http://api.carshop.example/goods/comment", se, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                Toast.makeText(OrderCommentActivity.this, "发表评论成功！", Toast.LENGTH_SHORT).show();
                // Success closes the screen; on failure it stays open, and a new tap on submit
                // compresses and uploads the pictures again.
                finish();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                Toast.makeText(OrderCommentActivity.this, exceptionString, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
