/*
 * Edits a car club's details. The QQ group, contact, phone, introduction and announcement fields
 * are each edited in EditActivity, which is started with request codes 1 to 5 and returns its text
 * in a "value" extra. The group image is picked from the gallery or taken with the camera. On
 * finish, a chosen image makes the activity fetch an upload signature on a background thread,
 * compress the image into the cache, upload it with the upload SDK and then post the form with the
 * returned URL; without an image the form is posted at once. setParams, run from initData, must
 * come before any upload, since it builds the dialog, the lists and the upload manager.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.DeviceUtil;
import com.belvora.chemoo.util.ImgCompress;
import com.belvora.chemoo.util.PhotoUtil;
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
import java.util.ArrayList;

import org.json.JSONObject;

public class CyhManagerActivity extends BaseActivity {
	private ImageView iv_back,iv_wxqun;
	private Button btn_finish;
	/**
	 * Club id taken from the launching intent; it is sent as "id" in the edit request and passed
	 * on to the member list screen.
	 */
	private String infoid;
	private RelativeLayout rl_new_friend,rl_qq,rl_contact,rl_phone;
	private LinearLayout ll_introduce,ll_gonggao;
	private TextView tv_qq,tv_contact,tv_phone,tv_gonggao,tv_introduce;
	/**
	 * URLs returned by successful image uploads; requestData sends only the first one, as
	 * "weChat".
	 */
	private ArrayList<String> urlPicsList;
	private String signUrl,mQQ,mContact,mPhone,mGongGao,mIntroduce;
	/**
	 * Local path of the chosen or captured image; a non-empty value is what makes setData upload
	 * the image before posting the form.
	 */
	protected String mFilePath;
	/**
	 * Request code for the gallery pick, matched against requestCode in onActivityResult.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	// 获取文件签名
	private String result;
	/**
	 * Written by the background thread in getUploadImageSign and read by upLoadImg on the main
	 * thread, which only runs from the handler post that follows the assignment.
	 */
	private String sign;
	// 文件类型
	Const.FileType mFileType = Const.FileType.Video;
	// 上传进度对话框
	ProgressDialog m_pDialog = null;
	/**
	 * Bound to the main looper, so the upload listener posts dialog, list and request work here on
	 * whatever thread its callbacks arrive.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	// 文件上传管理
	UploadManager mFileUploadManager = null;
	// 图片上传任务
	PhotoUploadTask imgUploadTask = null;
	private String bucket;
	private String persistenceId;
	private String appid;
	private ArrayList<String> picPaths;
	private ArrayList<String> absPicPaths;
	/**
	 * Camera target file, kept between launching the camera and onActivityResult, which reads the
	 * photo back from it.
	 */
	private File photoFile;


	@Override
	protected int getLayoutResId() {
		return R.layout.activity_cyh_gl;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		btn_finish = (Button) findViewById(R.id.btn_finish);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_wxqun = (ImageView) findViewById(R.id.iv_wxqun);
		rl_new_friend = (RelativeLayout) findView(R.id.rl_new_friend);
		rl_qq = (RelativeLayout) findView(R.id.rl_qq);
		rl_contact = (RelativeLayout) findView(R.id.rl_contact);
		rl_phone = (RelativeLayout) findView(R.id.rl_phone);
		ll_introduce = (LinearLayout) findView(R.id.ll_introduce);
		ll_gonggao = (LinearLayout) findView(R.id.ll_gonggao);
		tv_qq = (TextView) findView(R.id.tv_qq);
		tv_contact = (TextView) findView(R.id.tv_contact);
		tv_phone = (TextView) findView(R.id.tv_phone);
		tv_gonggao = (TextView) findView(R.id.tv_gonggao);
		tv_introduce = (TextView) findView(R.id.tv_introduce);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		// setParams follows so the dialog, lists and upload manager exist before any click can
		// reach them.
		infoid = intent.getStringExtra("infoid");
		setParams();
	}

	@Override
	protected void setListener() {
		btn_finish.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_wxqun.setOnClickListener(this);
		rl_qq.setOnClickListener(this);
		rl_contact.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		ll_introduce.setOnClickListener(this);
		ll_gonggao.setOnClickListener(this);
		rl_new_friend.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View view) {
		Intent intent = new Intent();
		// Each field row starts EditActivity with the same number as both "key" and request code,
		// so onActivityResult can route the returned "value" by request code; key 1 limits input
		// to 12 digits and key 3 to an 11-digit mobile number.
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_wxqun:
			showPicSelectDialog();
			break;
		case R.id.ll_gonggao:
			intent.setClass(this, EditActivity.class);
			intent.putExtra("title", "车友会公告");
			intent.putExtra("key", 5);
			startActivityForResult(intent, 5);
			break;
		case R.id.ll_introduce:
			intent.setClass(this, EditActivity.class);
			intent.putExtra("title", "车友会简介");
			intent.putExtra("key", 4);
			startActivityForResult(intent, 4);
			break;
		case R.id.btn_finish:
			setData();
			break;
		case R.id.rl_new_friend:
			intent.setClass(this, CheYouListActivity.class);
			intent.putExtra("type", 5);
			intent.putExtra("infoid", infoid);
			startActivity(intent);
			break;
		case R.id.rl_qq:
			intent.setClass(this, EditActivity.class);
			intent.putExtra("title", "车友会QQ群号");
			intent.putExtra("key", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_contact:
			intent.setClass(this, EditActivity.class);
			intent.putExtra("title", "车友会联系人");
			intent.putExtra("key", 2);
			startActivityForResult(intent, 2);
			break;
		case R.id.rl_phone:
			intent.setClass(this, EditActivity.class);
			intent.putExtra("title", "手机号码");
			intent.putExtra("key", 3);
			startActivityForResult(intent, 3);
			break;

		default:
			break;
		}
	}

	private void setData() {

		// Values are read from the TextViews that onActivityResult fills from EditActivity, so the
		// request sends exactly what is shown on screen.
		mQQ = tv_qq.getText().toString().trim();
		mContact = tv_contact.getText().toString().trim();
		mPhone = tv_phone.getText().toString().trim();
		mGongGao = tv_gonggao.getText().toString().trim();
		mIntroduce = tv_introduce.getText().toString().trim();
		// With an image the chain is signature request, compression, upload and then requestData.
		// Every branch of that chain ends in requestData, failures included, which then send the
		// form without a new image URL.
		if(!TextUtils.isEmpty(mFilePath)){
			//上传二维码
			getUploadImageSign(signUrl);
		}else{
			requestData(urlPicsList);
		}

	}

	private  void requestData(ArrayList<String> urlPicsList){
		RequestParams params = new RequestParams();
		params.put("qq", mQQ);
		// With no uploaded URL the weChat parameter is left out entirely rather than sent empty.
		if(urlPicsList.size() != 0){
			params.put("weChat", urlPicsList.get(0));
		}
		params.put("contact", mContact);
		params.put("phone", mPhone);
		params.put("content", mIntroduce);
		params.put("announcement", mGongGao);
		params.put("id", infoid);

		String url = "http://api.carclub.example/carClub/edit";
		// On success the activity returns result code 0 with an empty intent and closes; on
		// failure it only shows the error text and stays open, so finish can be pressed again.
		CommonAPI.post(this, url, params, new ResponseHandler() {
			@Override
			public void onFailure(String responseString,
					String exceptionString) {
				T.showMsgL(CyhManagerActivity.this, exceptionString);
			}

			@Override
			public void onSuccess(String responseString) {
				T.showMsgL(CyhManagerActivity.this, "编辑车友会成功！");
				Intent mIntent = new Intent();
				setResult(0, mIntent);
				finish();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private void showPicSelectDialog() {
		ActionSheetDialog ad = new ActionSheetDialog(this)
				.addSheetItem("从图库选择", sheetListener)
				.addSheetItem("拍照选择", sheetListener).setCancelable(true)
				.setCanceledOnTouchOutside(true);
		ad.show();
	}

	ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {

		@Override
		public void onClick(int which) {
			// Case 1 starts the gallery pick and case 2 the camera capture.
			switch (which) {
			case 1:
				chooseFile(mFileType);
				break;
			case 2:
				// A timestamp name gives each capture its own file in the upload cache folder.
				String picCachePath = Constants.BASE_CACHE + "/upload/"
						+ System.currentTimeMillis() + ".png";
				photoFile = new File(picCachePath);
				PhotoUtil.takePhoto(CyhManagerActivity.this, photoFile);
				break;
			default:
				break;
			}
		}
	};

	/** 选择文件 */
	private void chooseFile(Const.FileType fileType) {
		// ACTION_PICK on external images returns a content Uri, which onActivityResult turns into
		// a file path.
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	private void setParams() {
		// appid must be set before uploadManager below, whose UploadManager constructor takes it.
		appid = "YOUR_APP_ID";
		setUI();
		// The lists are created here, so requestData can call size() without a null check once
		// initData has run.
		picPaths = new ArrayList<String>();
		absPicPaths = new ArrayList<String>();
		urlPicsList = new ArrayList<String>();
		signUrl = "https://m.autoclub.example/tools/result.ashx?action=sign";
		bucket = "YOUR_BUCKET";
		persistenceId = "persistenceId";
		uploadManager(Const.FileType.Photo);
	}

	private void setUI() {
		// 初始化进度条.
		m_pDialog = new ProgressDialog(this);
		// Spinner dialog that cannot be cancelled; upLoadImg shows it for the length of the
		// upload.
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);
	}

	private void uploadManager(Const.FileType fileType) {
		mFileUploadManager = new UploadManager(this, appid, fileType,
				persistenceId);
	}

	/** 获取签名 */
	private void getUploadImageSign(final String signRequestUrl) {
		// The blocking HTTP call runs on a new thread, and both outcomes are posted back through
		// handler so UI and form work happen on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(signRequestUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					InputStreamReader in = new InputStreamReader(urlConnection
							.getInputStream());
					BufferedReader buffer = new BufferedReader(in);
					String inpuLine = null;
					while ((inpuLine = buffer.readLine()) != null) {
						result = inpuLine + "\n";
					}
					// Any exception, from the connection, the JSON parse or a missing "sign" key,
					// lands in the catch below.
					JSONObject jsonData = new JSONObject(result);
					sign = jsonData.getString("sign");

					// 成功后做文件上传逻辑
					handler.post(new Runnable() {
						@Override
						public void run() {
							onUploadClicked();
						}
					});
				} catch (Exception e) {
					// A failed signature request does not stop the save: the form is still posted
					// with whatever URLs urlPicsList already holds.
					handler.post(new Runnable() {
						@Override
						public void run() {
							T.showMsgL(CyhManagerActivity.this, "上传失败图片");
							//发送服务器
							requestData(urlPicsList);
						}
					});
				}
			}
		}).start();
	}

	private void onUploadClicked() {

		if (!TextUtils.isEmpty(mFilePath)) {
			// The upload is a compressed copy of the chosen image, not the original file.
			Bitmap bitmap = ImgCompress.getimage(mFilePath);
			// The compressed bitmap is written to a new cache file, so the chosen file is left as it is.
			String uploadPath = Constants.BASE_CACHE + "/upload/"
					+ System.currentTimeMillis() + ".png";
			// Creates the upload cache folder if it is missing, so saving the bitmap has a
			// directory to write into.
			new File(uploadPath).getParentFile().mkdirs();
			ImgCompress.saveBitmap2file(bitmap, uploadPath);
			upLoadImg(uploadPath, 0 - 10007); // 单张图片上传
		}
		
	}

	/** 上传图片(单张) */
	private void upLoadImg(final String absPath, final int code) {
		// Shown before the task starts; the success and failure callbacks both hide it on the main
		// thread.
		m_pDialog.show();
		// 创建图片文件上传任务
		imgUploadTask = new PhotoUploadTask(absPath, new IUploadTaskListener() {
			@Override
			public void onUploadSucceed(final FileInfo result) {
				Log.i("jia", "upload succeed: " + result.url);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						m_pDialog.hide();
						// The URL is appended and requestData sends element 0, so it becomes the
						// weChat value when the list was empty before.
						urlPicsList.add(result.url);
						//发送服务器
						requestData(urlPicsList);
					}
				});
			}

			@Override
			public void onUploadStateChange(ITask.TaskState state) {
			}

			@Override
			public void onUploadProgress(final long totalSize,
					final long sendSize) {
				// The 1.0f forces float division. For example, sendSize 512 and totalSize 2048
				// give 51200 / 2048.0 = 25, logged as 25%.
				long p = (long) (100 * sendSize / (1.0f * totalSize));
				Log.i("jia", "上传进度: " + p + "%");
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						final long p = (long) (100 * sendSize / (1.0f * totalSize));
						Log.i("jia", "上传进度: " + p + "%");
					}
				});
			}

			@Override
			public void onUploadFailed(int errorCode, final String errorMsg) {
				// A failed upload also goes on to post the form, after hiding the dialog and
				// telling the user the image failed.
				final int ret = errorCode;
				Log.i("Demo", "上传" + "结果:" + "失败!" + " ret:" + ret + " msg:"
						+ errorMsg);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						m_pDialog.hide();
						Toast.makeText(getApplicationContext(), "上传失败图片",
								Toast.LENGTH_SHORT).show();
						//发送服务器
						requestData(urlPicsList);
					}
				});
			}
		});
		// Bucket and signature are set on the task before it is handed to the manager.
		imgUploadTask.setBucket(bucket); // 设置图片上传bucket
		imgUploadTask.setAuth(sign); // 设置上传签名
		mFileUploadManager.upload(imgUploadTask);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three checks below are independent, so after a camera or gallery result is handled,
		// the field routing further down still sees the same intent.
		if (resultCode == RESULT_OK && requestCode == PhotoUtil.REQUEST_CODE_TAKE_PHOTO) {
			// If the camera wrote no file, the earlier image and mFilePath stay as they were.
			if (photoFile != null && photoFile.exists()) {
				String path = "file://" + photoFile.getAbsolutePath();
				mFilePath = photoFile.getAbsolutePath();
				ImageLoader.getInstance().displayImage(path, iv_wxqun);
				iv_wxqun.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}

		if (resultCode == RESULT_OK && requestCode == RESULT_LOAD_IMAGE && data != null) {
			try {
				Uri selectedImage = data.getData();
				// Turns the content Uri into a file path; if this throws, the empty catch leaves
				// mFilePath and the preview unchanged.
				String mFilePath2 = DeviceUtil.getPath(getBaseContext(),
						selectedImage);
				String path = "file://" + mFilePath2;
				mFilePath = mFilePath2;
				ImageLoader.getInstance().displayImage(path, iv_wxqun);
				iv_wxqun.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} catch (Exception e) {
			}
		}

		// Any result intent carrying a "value" extra is routed by request code. EditActivity only
		// sends one for confirmed non-empty text, so back or empty text leaves the field as it
		// was.
		if (data != null) {
			String content = data.getStringExtra("value");
			// 图库选图与QQ群号共用请求码1, 没有编辑值时不覆盖文本
			if (content != null) {
				switch (requestCode) {
				case 1:
					tv_qq.setText(content);
					break;
				case 2:
					tv_contact.setText(content);
					break;
				case 3:
					tv_phone.setText(content);
					break;
				case 4:
					tv_introduce.setText(content);
					break;
				case 5:
					tv_gonggao.setText(content);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Created when the activity is constructed, on the main thread for an activity, so
	 * getUploadImageSign uses it to get back to the UI thread.
	 */
	private Handler handler = new Handler();
}
