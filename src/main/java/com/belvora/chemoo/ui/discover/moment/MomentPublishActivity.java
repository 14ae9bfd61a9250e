/*
 * Publishes a post made of text and pictures. The user types text, capped at MAX_WORDS characters,
 * and adds photos from the gallery or camera into a grid. Tapping the right title item validates
 * the input and compresses each picture into the cache directory. Each picture is then uploaded
 * asynchronously with the upload SDK, using a sign fetched on a background thread at startup. Once
 * the number of returned URLs equals the number of local pictures, a JSON body goes to MomentAPI.
 * On success the parsed PostInfo is broadcast and the screen closes.
 */
package com.belvora.chemoo.ui.discover.moment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.MomentAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.common.PicturePreviewActivity;
import com.belvora.chemoo.ui.common.PictureSelectActivity;
import com.belvora.chemoo.ui.discover.moment.adapter.MomentPublishImagesAdapter;
import com.belvora.chemoo.util.ImgCompress;
import com.belvora.chemoo.util.PhotoUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 有帖子发布页面。分为图片和文字，话题三部分
 */
public class MomentPublishActivity extends TitleActivity implements
		AdapterView.OnItemClickListener, TextWatcher {
	
	private EditText contentEdit;// 发布的内容
	private TextView countTv;
	private GridView imagesGridView;
	private File photoFile;// 拍的照片
	private String photoPath;
	/**
	 * Request codes used by onActivityResult to tell the gallery picker apart from the preview
	 * screen.
	 */
	private final int REQUEST_CODE_SELECT_PICTURE = 0x200;// 请求选择图片的code
	private final int REQUEST_CODE_PREVIEW_PICTURE = 0x300;// 请求图片预览code
	/**
	 * Used both by the counter text and by the truncation in onTextChanged, and counted in
	 * CharSequence length.
	 */
	private static final int MAX_WORDS = 144; // 最大文字数
	private MomentPublishImagesAdapter gridAdapter;
	private ArrayList<String> picPaths;// 用户选择的图片路径
    private String content;//信息内容
    private String infoid;

    private List<String> uploadedPicPaths;

    /**
     * Holds only the last line read from the sign response.
     */
    private String result;
	
	/**
	 * Written by the sign thread and read by upLoadImg as the upload auth.
	 */
	private String sign;

	ProgressDialog m_pDialog = null;

	private String appid = "APP_ID_PLACEHOLDER";
	private String signUrl = "https://sign.example/tools/result.ashx?action=sign";
	private String bucket = "example-bucket";
	private String persistenceId = "persistenceId";
	private UploadManager mFileUploadManager = null;

	PhotoUploadTask imgUploadTask = null;
	
	/**
	 * Upload callbacks post through this handler, so list updates, dialog calls and toasts run on
	 * the main thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	
	private List<String> upPicPathsList = new ArrayList<>(); // 保存上传后的返回图片地址
	
	 /**
	  * Read once, when upLoadImg builds its task, so publish must set it before each call.
	  */
	 protected String mFilePath = null;// 添加上传图片
	
	private List<String> mUploadPicList = new ArrayList<>(); // 最终确定上传至服务器的图片地址集合

	/**
	 * Its size is the number of uploads one publish expects, and the success callback compares
	 * against it.
	 */
	private List<String> absPathList = new ArrayList<>();

	/**
	 * 2 marks a post inside a group, and infoid is then sent as groupId.
	 */
	private int type = 1;

	@Override
	protected int getContentResId() {
		return R.layout.activity_moment_publish;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Besides binding views, this starts the sign request and creates the upload manager and
		// the progress dialog, so all three exist before publish can run.
		contentEdit = (EditText) findView(R.id.moment_publish_content);
		countTv = (TextView) findView(R.id.moment_publish_countTv);
		countTv.setText("0/" + MAX_WORDS);
		imagesGridView = (GridView) findView(R.id.moment_publish_images);
		
		// 获取签名
		getUploadImageSign(signUrl);  
		// 初始化
		uploadManager(Const.FileType.Photo);
		// 初始化上传
		setUploadArguments();
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		
		setTitleText(R.string.moment);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setRigthText(R.string.post);

		// The adapter starts with this list object; later replacements must go through updateData.
		picPaths = new ArrayList<>();
		gridAdapter = new MomentPublishImagesAdapter(this, picPaths);
		imagesGridView.setAdapter(gridAdapter);

		// Defaults to 1 when the caller passes no type.
		type = intent.getIntExtra("type", 1);
		if (type==2) {
			infoid = intent.getStringExtra("infoid");
		}
	}

	@Override
	protected void setListener() {
		contentEdit.addTextChangedListener(this);
		imagesGridView.setOnItemClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hideSoftInput();

		// A position equal to picPaths.size() is the add cell after the last picture.
		if (position == picPaths.size()) {
			// choose picture
			showPicSelectDialog();
		} else {
			// preview picture
			Intent intent = new Intent(MomentPublishActivity.this,
					PicturePreviewActivity.class);
			// The preview screen may return an edited list under "imgPaths".
			intent.putExtra("key_item_index", position);
			intent.putStringArrayListExtra("imgPaths", picPaths);
			startActivityForResult(intent, REQUEST_CODE_PREVIEW_PICTURE);
		}
	}

	@Override
	protected void onRightClick(View rigthTv) {
		// Publishes before handing the click to the base class.
		hideSoftInput();
		publish();
		super.onRightClick(rigthTv);
	}

	// 设置上传进度对话框
	private void setUploadArguments(){

		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);
	}

	// 向服务器请求签名
	private void getUploadImageSign(final String s) {

		// Runs on its own thread because Android forbids network access on the main thread. Any
		// failure is caught and leaves sign unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(s);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					InputStreamReader in = new InputStreamReader(urlConnection.getInputStream()); // 得到读取的内容(流)

					BufferedReader buffer = new BufferedReader(in);
					String inpuLine = null;
					while ((inpuLine = buffer.readLine()) != null) {
                    // Each line overwrites the previous one, so only the last line is parsed as
                    // JSON.
                    result = inpuLine + "\n"; // 只保留最后读取的一行
                    }

					JSONObject jsonData = new JSONObject(result);
					sign = jsonData.getString("sign");

				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	// 创建上传管理器
	private void uploadManager(Const.FileType fileType){

		// One manager, created in initView, is reused for every upload task.
		mFileUploadManager = new UploadManager(this, appid,fileType,persistenceId);
    }

	// 异步上传一张图片
	private void upLoadImg(final int i){

		// Shown per upload and hidden by each success or failure callback.
		m_pDialog.show();

		// 实例化请求
		imgUploadTask = new PhotoUploadTask(mFilePath, new IUploadTaskListener() {

					@Override
					public void onUploadSucceed(final FileInfo result) {
						// Success callbacks may arrive in completion order, so the URLs follow
						// that order and not the order of selection.
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								upPicPathsList.add(result.url);
								m_pDialog.hide();
								// 当最后一张图片上传完之后把所有上传成功的图片地址再次传入mUploadPicList并执行上传数据到服务器操作
								if (upPicPathsList.size() == absPathList.size()){
									for (int j = 0; j < upPicPathsList.size(); j++){
										mUploadPicList.add(upPicPathsList.get(j));
									}
									requestData(mUploadPicList);
								}
							}
						});
					}

					@Override
					public void onUploadStateChange(ITask.TaskState state) {
						// 上传状态发生变化
					}

					@Override
					public void onUploadProgress(final long totalSize, final long sendSize) {

						// For example, 512 bytes sent of 2048 gives 100 * 512 / 2048 = 25 percent.
						long p = (long) ((100 * sendSize) / (totalSize * 1.0f));
						Log.i("jia", "上传进度: " + p + "%");
						// 上传过程进度回调

						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								long p = (long) ((100 * sendSize) / (totalSize * 1.0f));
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
								// The picture number shown is k from publish, counting from 0.
								m_pDialog.hide();
								// 提示上传失败的是哪张图片
								Toast toast = Toast.makeText(getApplicationContext(),"上传失败第"  + i + "张图片",Toast.LENGTH_SHORT);
								toast.show();
							}
						});
					}
				});
		// 设置上传空间bucket
		imgUploadTask.setBucket(bucket);
		// Uses whatever sign holds when the task is built.
		imgUploadTask.setAuth(sign);
		mFileUploadManager.upload(imgUploadTask);
	}
	
	// 发布
	private void publish() {
		if (checkPublishContent()) {
			// Clears all three lists so that a repeated publish starts from empty counts.
			absPathList.clear();
			upPicPathsList.clear();
			mUploadPicList.clear();
			if (picPaths != null && picPaths.size() > 0) {
				for (int i = 0; i < picPaths.size(); i++) {
					if (picPaths.get(i).startsWith("file://")) {
						// 去掉"file://"前缀
						absPathList.add(picPaths.get(i).substring(7));
					}else{
						absPathList.add(picPaths.get(i));
					}
				}
				// 循环上传图片
				for (int k = 0; k < absPathList.size(); k++) {
					// 压缩成bitmap。之后保存到文件，重新加载到mFilePath
					Bitmap bitmap = ImgCompress.getimage(absPathList.get(k));
					// The timestamp plus k keeps the file names distinct within one loop.
					String compressedPath = new File(getCacheDir(), System.currentTimeMillis() + "_" + k + ".jpg").getAbsolutePath();
					ImgCompress.saveBitmap2file(bitmap,compressedPath);
					// Must come before upLoadImg, because the task captures mFilePath when it is
					// constructed.
					mFilePath = compressedPath;
					upLoadImg(k);
				}
			} else {
				// 提交到服务器
				requestData(mUploadPicList);
			}
		}
	}

	private void requestData(List<String> picUrlList) {
		// Builds the body: content, a fixed type "1", groupId for group posts, and pics only when
		// URLs exist.
		com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
		json.put("content", content);
		// Always "1" here, whatever the activity's own type field holds.
		json.put("type", "1");
		if (type==2) {
			json.put("groupId", infoid);
		}
		if (picUrlList != null && picUrlList.size() > 0) {
			JSONArray array = new JSONArray();
			for (String s : picUrlList) {
				array.add(s);
			}
			json.put("pics", array);
		}
		// Encoded with the device's default charset.
		StringEntity entity = new StringEntity(json.toString(), Charset
				.defaultCharset().displayName());

		MomentAPI.post(this, entity, new ResponseHandler() {
			@Override
			public void onSuccess(String responseString) {
				T.showMsgS(MomentPublishActivity.this, "发布成功");
				Intent intent = new Intent(Constants.ACTION_MOMENT_PUBLISH_SUCCESS);
				// Limits the success broadcast to receivers in this app's package.
				intent.setPackage(getPackageName());
				intent.putExtra("PostInfo", JSON.parseObject(responseString, PostInfo.class));
				sendBroadcast(intent);
				finish();
			}

			@Override
			public void onFailure(String responseString,
					String exceptionString) {
				T.showMsgL(MomentPublishActivity.this, "发布失败");
			}
		});
	}

	/**
	 * 显示图片选择对话框
	 */
	private void showPicSelectDialog() {
		// The listener maps which 1 to the gallery and 2 to the camera.
		ActionSheetDialog ad = new ActionSheetDialog(this).addSheetItem(
				getString(R.string.fromGallery), sheetListener).addSheetItem(
				getString(R.string.takePhoto), sheetListener);
		ad.setCancelable(true).setCanceledOnTouchOutside(true);
		ad.show();
	}

	ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {

		@Override
		public void onClick(int which) {
			switch (which) {
			case 1:
				// 从相册中选取
				selectPicture();
				break;
			case 2:
				// 拍照
				photoPath = Constants.BASE_CACHE + "/upload/"
						+ System.currentTimeMillis() + ".jpg";

				// Kept in a field so onActivityResult and the camera permission callback can reach
				// the same file.
				photoFile = new File(photoPath);
				PhotoUtil.takePhoto(MomentPublishActivity.this, photoFile);
				break;
			}
		}
	};

	/**
	 * 选择图片
	 */
	protected void selectPicture() {
		Intent intent = new Intent(this, PictureSelectActivity.class);
		// Passes the current selection along; the returned list replaces picPaths.
		intent.putStringArrayListExtra("selected_pic_path", picPaths);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}

	/**
	 * 检查用户输入内容格式 1.0 没有表情
	 */
	private boolean checkPublishContent() {
		// The emoji check runs first. Empty text passes only when pictures exist, and the content
		// then becomes a default caption.
		content = contentEdit.getText().toString().trim();
		if (StringUtil.containsEmoji(content)) {
			T.showMsgS(this, "帖子内容不能有表情符号");
			return false;
		}
		if (TextUtils.isEmpty(content)) {
			if (picPaths.size() == 0) {
				T.showMsgS(this, "请输入帖子内容或上传图片");
				return false;
			}
			content = "分享图片";
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && RESULT_OK == resultCode) {
			switch (requestCode) {
			case PhotoUtil.REQUEST_CODE_TAKE_PHOTO:// 拍照图片
				if (photoFile != null && photoFile.exists()) {
					String photoFilePath = "file://"
							+ photoFile.getAbsolutePath();
					picPaths.add(photoFilePath);
					gridAdapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_SELECT_PICTURE:
				if (data != null) {
					// updateData is needed because the adapter still holds the previous list
					// object.
					picPaths = data.getStringArrayListExtra("selected_pic_path");
					gridAdapter.updateData(picPaths);
				}
				break;
			case REQUEST_CODE_PREVIEW_PICTURE:
				if (data != null) {
					picPaths = data.getStringArrayListExtra("imgPaths");
					gridAdapter.updateData(picPaths);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// For example, pasting up to 150 characters cuts the text to 144 and moves the caret to
		// the end. The setText call fires this method again with 144, which is within the limit.
		int length = s.length();
		countTv.setText(length + "/" + MAX_WORDS);
		if (length > MAX_WORDS) {
			T.showMsgS(this, "您输入的内容超过限制");
			contentEdit.setText(s.subSequence(0, MAX_WORDS));
			contentEdit.setSelection(MAX_WORDS);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// 222 is handled as the camera permission code. On grant it retries the photo with the
		// photoFile prepared in sheetListener.
		case 222:// 相机权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				PhotoUtil.takePhoto(MomentPublishActivity.this, photoFile);

			} else {
				Toast.makeText(
						this,
						"很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			// 其他请求交由父类处理
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

}
