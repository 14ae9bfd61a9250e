/*
 * Collects a nickname, gender, age and cropped avatar photo for the logged-in user, then saves
 * them and moves on to the splash screen. Click handlers open pickers and sub-activities, and
 * onActivityResult stores each result in fields and views. submit checks that all four values are
 * set, fetches an upload signature on a worker thread, and uploads the saved JPEG with that
 * signature. On upload success, requestData posts the profile with the returned image URL, and on
 * server success loginIM stores the login tokens. setParams must run before any upload because it
 * builds the progress dialog and the upload manager.
 */
package com.belvora.chemoo.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.user.AgeWheelActivity;
import com.belvora.chemoo.ui.user.FillFormActivity;
import com.belvora.chemoo.util.PhotoUtil;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.belvora.chemoo.widget.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.tencent.qcloud.ui.ListPickerDialog;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

public class CompleteInfoActivity extends BaseActivity {
	private ImageView iv_cancel, iv_submit;
	private CircleImageView civ_icon;
	private TextView et_nickname, et_sex, et_age;
	private RelativeLayout rl_nickname, rl_sex, rl_age;
	/**
	 * The four values submit requires to be non-empty; mSex holds the code "M" or "F" rather than
	 * the shown text, and mAbsPath is the path of the last cropped JPEG written to disk.
	 */
	private String mNickname, mSex, mAge, mAbsPath;
	private UsersInfo userinfo;
	private int position;
	private File photoFile;
	private Uri imageUri = null;
	private static int RESULT_LOAD_IMAGE = 1;
	private UserLogin userLogin;
	/**
	 * Birthday as a long from the age wheel's "timelong" extra, sent as "birthday"; it stays 0
	 * until a result arrives that carries it.
	 */
	long time = 0L;

	// Upload need
	UploadManager mFileUploadManager = null;
	String signUrl = "";
	String result = null;
	String appid = null;
	String bucket = null;
	/**
	 * Written by the sign worker thread and read by upLoadImg only after the handler posts back to
	 * the UI thread.
	 */
	String sign = null;
	String persistenceId = null;
	Const.FileType mFileType = Const.FileType.Video;
	protected String mFilePath = null;
	PhotoUploadTask imgUploadTask = null;
	/**
	 * Built in setUI; shown when an upload starts and hidden in both the success and failure
	 * callbacks.
	 */
	ProgressDialog m_pDialog = null;

	/**
	 * Bound explicitly to the main looper, so upload listener callbacks can hand their UI work to
	 * it from whatever thread they run on.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** 主线程Handler，操作UI */
	private Handler handler = new Handler();

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_complete_info;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		et_nickname = findView(R.id.et_nickname);
		et_sex = findView(R.id.et_sex);
		et_age = findView(R.id.et_age);
		civ_icon = findView(R.id.civ_icon);
		rl_nickname = findView(R.id.rl_nickname);
		rl_sex = findView(R.id.rl_sex);
		rl_age = findView(R.id.rl_age);
		iv_cancel = findView(R.id.iv_cancel);
		iv_submit = findView(R.id.iv_submit);

		// Must run during view setup so the dialog and upload manager exist before the user can
		// submit.
		setParams();
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		// Either value may be null here; onActivityResult creates a UsersInfo on demand, and the
		// age click checks for null before reading the birthday.
		userinfo = UserManager.getInstance().parseUserInfo(this);
		userLogin = UserManager.getInstance().parseUserLogin(this);
	}

	@Override
	protected void setListener() {
		rl_nickname.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_age.setOnClickListener(this);
		civ_icon.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
		iv_submit.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.iv_cancel:
				finish();
				break;
			case R.id.rl_nickname:
				intent.setClass(this, FillFormActivity.class);
				intent.putExtra(FillFormActivity.EXTRA_TITLE, "填写昵称");
				intent.putExtra(FillFormActivity.EXTRA_FORM_HINT, "请输入昵称");
				intent.putExtra(FillFormActivity.EXTRA_FORM_CONTENT,
						et_nickname.getText().toString().trim());
				// Request code 3001 is matched in onActivityResult, which copies the returned text
				// into the nickname view.
				startActivityForResult(intent, 3001);
				break;
			case R.id.rl_sex:
				selectSex();
				break;
			case R.id.rl_age:
				intent.setClass(this, AgeWheelActivity.class);
				intent.putExtra("TAG", "age");
				// Sends the stored birthday only when it is positive, else 0L.
				intent.putExtra("DATA", userinfo != null && userinfo.getBirthday() > 0 ? userinfo.getBirthday() : 0L);
				// The view text already ends in " 岁", so a picked age of 25 is sent as "25 岁 ".
				intent.putExtra("age", et_age.getText()+" ");
				startActivityForResult(intent, 1001);
				break;
			case R.id.civ_icon:
				ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
				actionSheetDialog.setCancelable(true).setCanceledOnTouchOutside(true)
						.addSheetItem("从图库中选择", new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								PhotoUtil.selectPhoto(CompleteInfoActivity.this);
							}
						}).addSheetItem("拍照选择", new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// The camera writes to this fixed path, and the TAKE_PHOTO result
								// reads photoFile back, so the field must still hold it when the
								// result arrives.
								photoFile = new File(Constants.BASE_CACHE + "/upload", "avatar.jpg");
								PhotoUtil.takePhoto(CompleteInfoActivity.this, photoFile);
							}
						}).show();
				break;
			case R.id.iv_submit:
				submit();
				break;
		}
	}

	/**
	 * submit data
	 */
	private void submit() {
		// The nickname is read from the view at submit time. Checks run in order and stop at the
		// first empty value: with nickname and sex set but no age, only the age message shows and
		// nothing is sent.
		mNickname = et_nickname.getText().toString().trim();
		if (TextUtils.isEmpty(mNickname)) {
			T.showMsgL(this, "昵称不能为空!");
		} else if (TextUtils.isEmpty(mSex)) {
			T.showMsgL(this, "性别不能为空!");
		} else if (TextUtils.isEmpty(mAge)) {
			T.showMsgL(this, "年龄不能为空!");
		} else if (TextUtils.isEmpty(mAbsPath)) {
			T.showMsgL(this, "头像不能为空!");
		} else {
			getUploadImageSign(signUrl);
		}
	}

	/**
	 * url is the address returned by the image upload; the other three values come from fields set
	 * during the form.
	 */
	private void requestData(String url) {
		RequestParams params = new RequestParams();
		params.put("avatarFile", url);
		params.put("nickname", mNickname);
		params.put("gender", mSex);
		params.put("birthday", time);

		CommonAPI.post(this, "https://api.service.example/user/i", params, new ResponseHandler() {
			@Override
			public void onSuccess(String responseString) {
				T.showMsgL(CompleteInfoActivity.this, "完善用户信息成功");
				// Uses the login record parsed in initData.
				loginIM(userLogin);
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(CompleteInfoActivity.this, "完善用户信息失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled crop keeps the previous avatar
		// path.
		if (resultCode == RESULT_OK) {
			// Created here so the nickname case has an object to write into.
			if (userinfo == null) {
				userinfo = new UsersInfo();
			}
			switch (requestCode) {
				// Request codes REQUEST_CODE_SELECT, REQUEST_CODE_SELECT_KITKAT and
				// REQUEST_CODE_TAKE_PHOTO each lead into a crop. The cropped result comes back
				// under REQUEST_CODE_CROP.
				case PhotoUtil.REQUEST_CODE_SELECT:
					imageUri = data.getData();
					PhotoUtil.cropPicture(this, imageUri);
					break;
				case PhotoUtil.REQUEST_CODE_SELECT_KITKAT:
					imageUri = data.getData();
					// Resolves the content URI to a file path and wraps it as a file URI before
					// cropping.
					String imagePath = PhotoUtil.getInstance().getPath(this, imageUri);
					Uri uri = Uri.fromFile(new File(imagePath));
					PhotoUtil.cropPicture(this, uri);

					break;
				case PhotoUtil.REQUEST_CODE_TAKE_PHOTO:
					Uri uri3 = Uri.fromFile(photoFile);
					PhotoUtil.cropPicture(this, uri3);
					break;
				case 3001:
					String content = data.getStringExtra(FillFormActivity.EXTRA_FORM_CONTENT);
					et_nickname.setText(content);
					userinfo.setNickname(content);
					break;
				case PhotoUtil.REQUEST_CODE_CROP:
					// The crop hands back the image as a Bitmap in the "data" extra rather than as
					// a file.
					Bitmap bitmap = data.getParcelableExtra("data");
					civ_icon.setImageBitmap(bitmap);

					File temp = new File(Constants.BASE_CACHE + "/temp");
					// mkdir creates only the last folder: BASE_CACHE is made by the splash at start.
					if (!temp.exists()) {
						temp.mkdir();
					}
					// Naming by current milliseconds gives each crop a new file.
					File mFile = new File(temp.getAbsolutePath() + "/" + Calendar.getInstance()
							.getTimeInMillis() + ".jpg");
					FileOutputStream foutput = null;
					try {
						foutput = new FileOutputStream(mFile);
						// mAbsPath changes only when compression succeeds; otherwise the previous
						// path stays.
						if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput)) {
							mAbsPath = mFile.getAbsolutePath();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;

				case 1001:
					// An absent or empty "age" extra leaves mAge empty, which makes submit refuse
					// to send.
					mAge = TextUtils.isEmpty(data.getStringExtra("age")) ? "" : data.getStringExtra
							("age");
					et_age.setText(TextUtils.isEmpty(data.getStringExtra("age")) ? "" : data
							.getStringExtra("age") + " 岁");
					time = data.getLongExtra("timelong", 0L);
					break;
			}
		}
	}

	private void selectSex() {
		String[] sexArr = new String[]{"男", "女"};
		new ListPickerDialog().show(sexArr, getSupportFragmentManager(), new DialogInterface
				.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 maps to "M" and 1 to "F"; any other index clears the text and stores
				// "ALL".
				if (which == 0) {
					et_sex.setText("男");
					mSex = "M";
				} else if (which == 1) {
					et_sex.setText("女");
					mSex = "F";
				} else {
					et_sex.setText("");
					mSex = "ALL";
				}
			}
		});
	}

	/**
	 * appid and persistenceId must be assigned before uploadManager, which reads them when it
	 * builds the manager.
	 */
	private void setParams() {
		appid = "YOUR_APP_ID";
		setUI();
		signUrl = "https://m.portal.example/tools/result.ashx?action=sign";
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

	private void uploadManager(Const.FileType fileType) {
		mFileUploadManager = new UploadManager(this, appid, fileType, persistenceId);
	}

	/**
	 * Runs on a new thread because it does blocking network I/O. Only the last line read is kept
	 * in result, so the reply must hold its JSON on its final line. The sign is stored before the
	 * upload is posted back to the UI thread. Any failure, such as network trouble, bad JSON or a
	 * missing "sign" key, is caught and shown in a toast, and no upload starts.
	 */
	private void getUploadImageSign(final String requestUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(requestUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());// 获取服务器的响应 输入流
					BufferedReader buffer = new BufferedReader(in);
					String inpuLine = null;
					// Each pass overwrites result, so after the loop it holds only the final line
					// plus a newline.
					while ((inpuLine = buffer.readLine()) != null) {
						result = inpuLine + "\n";
					}
					JSONObject jsonData = new JSONObject(result);
					sign = jsonData.getString("sign");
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
							T.showMsgL(CompleteInfoActivity.this, "获取上传签名失败");
						}
					});
				}
			}
		}).start();
	}

	private void onUploadClicked() {
		// mAbsPath is non-empty here because submit checked it before starting the sign request.
		upLoadImg(mAbsPath);
	}

	private void upLoadImg(String absPath) {
		m_pDialog.show();
		imgUploadTask = new PhotoUploadTask(absPath, new IUploadTaskListener() {
			@Override
			public void onUploadSucceed(final FileInfo result) {
				Log.i("jia", "upload succeed: " + result.url);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						m_pDialog.hide();
						// The uploaded image URL becomes the avatarFile field of the profile
						// request.
						requestData(result.url);
					}
				});
			}
			@Override
			public void onUploadStateChange(ITask.TaskState state) {
			}
			@Override
			public void onUploadProgress(final long totalSize, final long sendSize) {
				// sendSize * 100 is long arithmetic and the 1.0f makes the division float; for 512
				// of 2048 bytes this gives 51200 / 2048.0 = 25.0, logged as 25%.
				float p = sendSize * 100 / (1.0f * totalSize);
				Log.i("jia", "上传进度: " + (long) p + "%");
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						float p = sendSize * 100 / (1.0f * totalSize);
						Log.i("jia", "上传进度: " + (long) p + "%");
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
						Toast.makeText(getApplicationContext(), "上传失败图片", Toast
								.LENGTH_SHORT)
								.show();
					}
				});
			}
		});
		// Bucket and the fetched sign must be set on the task before it is handed to the manager.
		imgUploadTask.setBucket(bucket);
		imgUploadTask.setAuth(sign);
		mFileUploadManager.upload(imgUploadTask);
	}

	/**
	 * 保存登录凭证并跳转到启动页
	 *
	 * @param bean 登录信息
	 */
	private void loginIM(UserLogin bean) {
		// Stores the access token, the user id as a string (id 42 becomes "42") and the IM token
		// under fixed keys in ShareUtils storage.
		ShareUtils.getInstance(getApplicationContext())
				.putString("token", bean.getAccessAuthToken());
		ShareUtils.getInstance(getApplicationContext())
				.putString("userid", bean.getId() + "");
		ShareUtils.getInstance(getApplicationContext()).putString("imtoken", bean
				.getImToken());
		ShareUtils.getInstance(this).getString("imtoken");
		Intent mIntent = new Intent(this, SplashActivity.class);
		mIntent.putExtra("1", 666);
		startActivity(mIntent);
		// Finishing removes this form from the back stack, so Back from the splash screen does not
		// return to it.
		this.finish();
	}
}
