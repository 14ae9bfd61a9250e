/*
 * Lets the user fill in and publish a new car club. Text fields are filled from edit screens and a
 * brand picker through request codes, and the location comes from a city popup. Logo and second
 * image come from the gallery or the camera, and the shared flag routes each result to the right
 * slot. Publishing validates the fields, compresses and uploads the images, then posts the club
 * with the returned image URLs and the latest location fix. Location updates run from onStart and
 * stop either in onStop or at the first usable fix.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.service.LocationService;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.InterestBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.DeviceUtil;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.ImgCompress;
import com.belvora.chemoo.util.PhotoUtil;
import com.belvora.chemoo.util.PictureUploadCloud;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.wheel.widget.SelectCityPopupWindow;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateCheyouHui extends BaseActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Request code for the gallery pick. It is matched in onActivityResult only when the result is
	 * RESULT_OK.
	 */
	private static int RESULT_LOAD_IMAGE = 111;
	/**
	 * Taken from the application object in each onStart, so it is null before the first onStart.
	 */
	private LocationService locationService;

	private ImageView iv_back, iv_cyh_logo, iv_wxqun;
	private Button btn_fb;
	private TextView et_contact, et_cyh_qq, et_phone_num, tv_title,
			et_cyh_introduce, et_cyh_name, tv_pinpai, tv_location;
	private LinearLayout ll_cyh_name, ll_cyh_introduce, ll_qq, ll_contact,
			ll_phone_num;
	private Spinner spinner;
	SelectCityPopupWindow menuWindow;
	/**
	 * Target file for a camera shot. It is set before the camera starts and checked for existence
	 * when the result comes back.
	 */
	private File photoFile;
	// 经纬度坐标
	double mLatitude, mLongitude;
	// 车友会兴趣标签
	private String mInterest;
	private String location, pinpai, qqNum, contact, cyh_name, introduce,
			phoneNum;
	private TextView tv = null;
	/**
	 * Local path of the logo image. Publishing is refused while it is empty.
	 */
	protected String mFilePath;
	/**
	 * Local path of the optional second image. It is uploaded only when non-empty.
	 */
	protected String mFilePath2;
	int k = 1;
	/**
	 * Tells onActivityResult which image slot a camera or gallery result fills: 1 for the logo, 2
	 * for the second image.
	 */
	private int flag = 1;
	private ArrayAdapter adapter = null;
	/**
	 * Compressed copies of the chosen images, logo first. It is cleared before each upload.
	 */
	private List<String> absPathList = new ArrayList<>();
	/**
	 * Province and city are set by the city popup, and brand and type by the brand picker result;
	 * all four go to the create request.
	 */
	private String mProvince, mCity, mCarBrand, mCarType;
	List<InterestBean> list;

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		private String str;

		// The window is dismissed before the switch, so any button dismisses it. Only the finish
		// button also installs the data callback.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_finish:
				menuWindow.setOnData(new SelectCityPopupWindow.OnGetData() {
					@Override
					public void onSeclectItem(String p, String c) {
						mProvince = p;
						mCity = c;
						// When province and city are the same string, it is shown once: p "A" with
						// c "A" shows "A", while p "A" with c "B" shows "AB".
						if (p.equals(c)) {
							tv_location.setText(p);
						} else {
							tv_location.setText(p + c);
						}
					}
				});
				break;
			default:
				break;
			}
		}

	};

	ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			// Item 1 is the first sheet entry (gallery) and item 2 the second (camera), in the
			// order showPicSelectDialog adds them.
			switch (which) {
			case 1:
				chooseFile();
				break;
			case 2:
				// A millisecond timestamp names the shot, so each capture gets its own file under
				// the upload cache folder.
				String photoPath = Constants.BASE_CACHE + "/upload/"
						+ System.currentTimeMillis() + ".png";
				photoFile = new File(photoPath);
				PhotoUtil.takePhoto(CreateCheyouHui.this, photoFile);
				break;
			default:
				break;
			}
		}
	};

	private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or a server error type is dropped here; logMsg further filters the
			// fix type.
			if (null != location && location.getLocType() != BDLocation.TypeServerError) {
				// The joined city, district and street string is passed on, but logMsg only uses
				// the type and coordinates.
				logMsg(location.getLocType(), location.getLatitude(),
						location.getLongitude(), location.getCity()
								+ location.getDistrict()
								+ location.getStreet());

			}

		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_create_cyh;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// The spinner stays empty until the interest list request succeeds and fillData installs
		// an adapter.
		spinner = findView(R.id.spinner);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_cyh_logo = (ImageView) findViewById(R.id.iv_cyh_logo);
		iv_wxqun = (ImageView) findViewById(R.id.iv_wxqun);
		btn_fb = (Button) findViewById(R.id.btn_fb);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_pinpai = (TextView) findViewById(R.id.tv_pinpai);
		et_cyh_name = (TextView) findViewById(R.id.et_cyh_name);
		et_cyh_introduce = (TextView) findViewById(R.id.et_cyh_introduce);
		et_cyh_qq = (TextView) findViewById(R.id.et_cyh_qq);
		et_phone_num = (TextView) findViewById(R.id.et_phone_num);
		et_contact = (TextView) findViewById(R.id.et_contact);
		ll_cyh_name = (LinearLayout) findViewById(R.id.ll_cyh_name);
		ll_cyh_introduce = (LinearLayout) findViewById(R.id.ll_cyh_introduce);
		ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
		ll_phone_num = (LinearLayout) findViewById(R.id.ll_phone_num);

		tv_title.setText("创建车友会");

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belvora.chemahe.action.CarClub_REFRESH");
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		// Fetches the interest tags. On failure nothing is shown and mInterest stays null, which
		// is then sent as the interest parameter.
		CommonAPI.get(CreateCheyouHui.this,
				"http://api.carclub.example/carClub/interestList", new ResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// The response is parsed as a JSON array of InterestBean and kept in the
						// field before the spinner is filled.
						list = GsonUtil.jsonToList(response,
								InterestBean.class);

						fillData(list);
					}

					@Override
					public void onFailure(String responseString,
							String exceptionString) {
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	private void fillData(List<InterestBean> listBean) {
		// Names are copied in list order, so spinner position i matches list entry i.
		List<String> listStr = new ArrayList<String>();
		for (int i = 0; i < listBean.size(); i++) {
			listStr.add(listBean.get(i).getName());
		}
		// An empty interest list leaves no default interest.
		// The first entry is the default until the spinner reports a selection.
		mInterest = listStr.isEmpty() ? null : listStr.get(0);
		adapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, listStr);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Selecting an item overwrites the default that was set above with the chosen name.
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		btn_fb.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		tv_pinpai.setOnClickListener(this);
		iv_cyh_logo.setOnClickListener(this);
		iv_wxqun.setOnClickListener(this);
		ll_cyh_name.setOnClickListener(this);
		ll_cyh_introduce.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		ll_contact.setOnClickListener(this);
		ll_phone_num.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View view) {
		// One intent is built per click but only used by the edit-screen cases.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.tv_location:
			setLocation();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_pinpai:
			setBrand();
			break;
		case R.id.ll_cyh_name:
			// Each edit screen is opened with its key equal to its request code: 6 name, 4 intro,
			// 1 QQ, 2 contact, 3 phone. onActivityResult maps these codes back to the matching
			// field.
			intent.setClass(this, EditActivity.class);
			intent.putExtra("title", "车友会名称");
			intent.putExtra("key", 6);
			startActivityForResult(intent, 6);
			break;
		case R.id.ll_cyh_introduce:
			intent.setClass(this, EditActivity.class);
			intent.putExtra("title", "车友会简介");
			intent.putExtra("key", 4);
			startActivityForResult(intent, 4);
			break;
		case R.id.iv_cyh_logo:
			// The flag must be set before the dialog opens, because the picked image's slot is
			// decided only when the result arrives.
			flag = 1;
			showPicSelectDialog();
			break;
		case R.id.iv_wxqun:
			flag = 2;
			showPicSelectDialog();
			break;
		case R.id.ll_qq:
			intent.setClass(this, EditActivity.class);
			intent.putExtra("title", "车友会QQ群号");
			intent.putExtra("key", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_contact:
			intent.setClass(this, EditActivity.class);
			intent.putExtra("title", "车友会联系人");
			intent.putExtra("key", 2);
			startActivityForResult(intent, 2);
			break;
		case R.id.ll_phone_num:
			intent.setClass(this, EditActivity.class);
			intent.putExtra("title", "手机号码");
			intent.putExtra("key", 3);
			startActivityForResult(intent, 3);
			break;
		case R.id.btn_fb:
			setData();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown: location, brand, name,
	 * intro, phone, logo. QQ, contact and the second image are optional.
	 */
	private void setData() {
		location = tv_location.getText().toString().trim();
		pinpai = tv_pinpai.getText().toString().trim();
		cyh_name = et_cyh_name.getText().toString().trim();
		introduce = et_cyh_introduce.getText().toString().trim();
		qqNum = et_cyh_qq.getText().toString().trim();
		phoneNum = et_phone_num.getText().toString().trim();
		contact = et_contact.getText().toString().trim();
		if (StringUtil.isEmpty(location)) {
			DialogUIUtils.showToastCenter("请选择所在地！");
		} else if (StringUtil.isEmpty(pinpai)) {
			DialogUIUtils.showToastCenter("请选择品牌！");
		} else if (StringUtil.isEmpty(cyh_name)) {
			DialogUIUtils.showToastCenter("车友会名称不能为空！");
		} else if (StringUtil.isEmpty(introduce)) {
			DialogUIUtils.showToastCenter("车友会简介不能为空！");
		} else if (!TextUtils.isEmpty(phoneNum)
				&& !DeviceUtil.isMobileNO(phoneNum)) {
			DialogUIUtils.showToastCenter("手机号码不合法！");
		} else if (TextUtils.isEmpty(mFilePath)) {
			DialogUIUtils.showToastCenter("车友会logo不能为空！");
		} else {
			// The button is disabled and grayed before the upload so a second tap cannot start a
			// parallel create. The upload failure handler or the create request's onFinish
			// re-enables it.
			btn_fb.setClickable(false);
			btn_fb.setBackground(getDrawable(
					R.drawable.shape_gray));
			onUploadClicked();
		}
	}

	// 选择车辆品牌
	private void setBrand() {
		Intent intent = new Intent();
		intent.setClass(this, SelectBrandActivity.class);
		intent.putExtra("type", 3);
		// The brand result comes back under request code 0, which onActivityResult handles.
		startActivityForResult(intent, 0);
	}

	// 选择所在地
	private void setLocation() {
		// 实例化SelectCityPopupWindow
		menuWindow = new SelectCityPopupWindow(CreateCheyouHui.this,
				itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation(
				(View) CreateCheyouHui.this.findViewById(R.id.ll_top), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	private void showPicSelectDialog() {
		ActionSheetDialog ad = new ActionSheetDialog(this)
				.addSheetItem("从图库选择", sheetListener)
				.addSheetItem("拍照选择", sheetListener).setCancelable(true)
				.setCanceledOnTouchOutside(true);
		ad.show();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This block and the later brand block both require request code 0, result code 0 and a
		// non-null intent.
		if (requestCode == 0 && resultCode == 0 && data != null) {
			tv_pinpai.setText(data.getStringExtra("cartype"));
			mCarBrand = data.getStringExtra("carBrand");
		}

		// Runs for any result code once an intent is present. Codes without a case, such as the
		// brand or gallery ones, fall to default.
		if (data != null) {
			String value = data.getStringExtra("value");
			switch (requestCode) {
			case 1:
				et_cyh_qq.setText(value);
				break;
			case 2:
				et_contact.setText(value);
				break;
			case 3:
				et_phone_num.setText(value);
				break;
			case 4:
				et_cyh_introduce.setText(value);
				break;
			case 6:
				et_cyh_name.setText(value);
				break;
			default:
				break;
			}

		}

		// The brand block runs again: when "cartype" is empty the brand name is shown instead,
		// and mCarType is kept beside mCarBrand.
		if (requestCode == 0 && resultCode == 0 && data != null) {
			if (TextUtils.isEmpty(data.getStringExtra("cartype"))) {
				tv_pinpai.setText(data.getStringExtra("carBrand"));
			} else {
				tv_pinpai.setText(data.getStringExtra("cartype"));
			}

			mCarBrand = data.getStringExtra("carBrand");
			mCarType = data.getStringExtra("cartype");
		}
		// Camera and gallery results are accepted only with RESULT_OK; a cancelled pick leaves the
		// image and path unchanged.
		if (resultCode == RESULT_OK) {
			// 110: 拍照返回
			if (requestCode == PhotoUtil.REQUEST_CODE_TAKE_PHOTO
					&& photoFile != null && photoFile.exists()) {
				String path = "file://" + photoFile.getAbsolutePath();
				if (flag == 1) {
					mFilePath = photoFile.getAbsolutePath();
					ImageLoader.getInstance().displayImage(path, iv_cyh_logo);
					iv_cyh_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else if (flag == 2) {
					mFilePath2 = photoFile.getAbsolutePath();
					ImageLoader.getInstance().displayImage(path, iv_wxqun);
					iv_wxqun.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

			}

			// The gallery Uri is resolved to a file path. Any exception while resolving or
			// displaying leaves both paths and images as they were.
			if (requestCode == RESULT_LOAD_IMAGE && data != null) {

				try {
					Uri selectedImage = data.getData();
					String path = DeviceUtil.getPath(getBaseContext(),
							selectedImage);

					String path2 = "file://" + path;

					if (flag == 1) {
						mFilePath = path;
						ImageLoader.getInstance().displayImage(path2,
								iv_cyh_logo);
						iv_cyh_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else if (flag == 2) {
						mFilePath2 = path;
						ImageLoader.getInstance().displayImage(path2, iv_wxqun);
						iv_wxqun.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				} catch (Exception e) {
				}
			}
		}

	}

	private void chooseFile() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Gallery results come back under a request code of their own, apart from the edit
		// screens' codes, so a picked image's intent leaves the edited fields alone.
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	// 上传车友会图片
	private void onUploadClicked() {
		// Clearing first makes the list hold only this attempt's files, so a retry after a failed
		// upload does not resend old copies.
		absPathList.clear();
		// Each chosen image is compressed into a new file under the upload cache folder before
		// upload, so the chosen file itself is left as it is.
		absPathList.add(compressToCache(mFilePath));

		// When it is present, the second image goes at index 1, which requestData reads as the
		// WeChat image.
		if (!TextUtils.isEmpty(mFilePath2)) {
			absPathList.add(compressToCache(mFilePath2));
		}

		uploadPicture(absPathList);
	}

	private String compressToCache(String srcPath) {
		// System.nanoTime names the output, so the two copies made in one publish get distinct
		// files. mkdirs creates the folder if it is missing.
		File out = new File(Constants.BASE_CACHE + "/upload/", System.nanoTime() + ".png");
		out.getParentFile().mkdirs();
		// The image loaded by ImgCompress.getimage is written to the new file, and its path, not
		// the source path, is returned for upload.
		ImgCompress.saveBitmap2file(ImgCompress.getimage(srcPath), out.getAbsolutePath());
		return out.getAbsolutePath();
	}

	private void uploadPicture(List<String> localPath) {
		PictureUploadCloud pictureUploadCloud = new PictureUploadCloud(
				localPath);
		// The list-form onSuccess starts the create request with the uploaded URLs. The
		// string-form onSuccess does nothing.
		pictureUploadCloud.upload(CreateCheyouHui.this, new ResponseHandler() {
			@Override
			public void onFailure(String responseString, String exceptionString) {
				// Only this failure path re-enables the publish button before any create request
				// is sent.
				T.showMsgL(CreateCheyouHui.this,
						"图片上传失败");
				btn_fb.setClickable(true);
				btn_fb
						.setBackground(getDrawable(
								R.drawable.shape_blue));
			}

			@Override
			public void onSuccess(String responseString) {
			}

			@Override
			public void onSuccess(ArrayList<String> listUpload) {
				super.onSuccess(listUpload);
				requestData(listUpload);
			}
		});
	}

	// 创建车友会
	private void requestData(ArrayList<String> upLoadUrlPicsList) {
		// An empty string is sent when only the logo was uploaded, so a list of size 1 gives no
		// WeChat image.
		String wechatUrl = "";
		if (upLoadUrlPicsList.size() == 2) {
			wechatUrl = upLoadUrlPicsList.get(1);
		}

		RequestParams params = new RequestParams();
		params.put("city", mCity);
		params.put("province", mProvince);
		params.put("carBrand", mCarBrand);
		params.put("carModel", mCarType);
		params.put("name", cyh_name);
		params.put("content", introduce);
		// Index 0 is always the logo, since onUploadClicked adds it first.
		params.put("picture", upLoadUrlPicsList.get(0));
		params.put("weChat", wechatUrl);
		params.put("qq", qqNum);
		params.put("phone", phoneNum);
		params.put("contact", contact);
		// Coordinates are 0.0 unless a usable fix arrived earlier in this screen's life.
		params.put("latitude", mLatitude);
		params.put("longitude", mLongitude);
		params.put("interest", mInterest);
		CommonAPI.post(CreateCheyouHui.this, "http://api.carclub.example/carClub/create", params,
				new ResponseHandler() {
					@Override
					public void onSuccess(String response) {
						DialogUIUtils.showToastCenter("创建车友会成功!");
						// Broadcasts the club refresh action so that listeners registered for it
						// can reload, then closes the screen.
						Intent mIntent = new Intent(
								"com.belvora.chemahe.action.CarClub_REFRESH");
						sendBroadcast(mIntent);
						finish();
					}

					@Override
					public void onFailure(String responseString,
							String exceptionString) {
						T.showMsgL(CreateCheyouHui.this,
								"创建车友会失败" + exceptionString);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						btn_fb.setClickable(true);
						btn_fb.setBackground(getDrawable(
								R.drawable.shape_blue));
					}

				});
	}

	@Override
	protected void onStop() {
		// 退出时销毁定位
		locationService.unregisterListener(mListener); // 注销掉监听
		locationService.stop(); // 停止定位服务
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// -----------location config ------------
		locationService = ((CheMaHeApp) getApplication()).locationService;
		locationService.registerListener(mListener);
		// A missing "from" extra reads as 0 and uses the default client option. 1 uses the
		// service's own option, and any other value keeps the option already set.
		int type = getIntent().getIntExtra("from", 0);
		if (type == 0) {
			locationService.setLocationOption(locationService
					.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService.getOption());
		}
		locationService.start();
	}

	public void logMsg(int locType, double lat, double lon, String address) {
		// Only a network, satellite or offline fix is stored. Once one arrives, location updates
		// stop for the rest of this start cycle.
		if (BDLocation.TypeNetWorkLocation == locType
				|| BDLocation.TypeGpsLocation == locType
				|| BDLocation.TypeOffLineLocation == locType) {
			mLatitude = lat;
			mLongitude = lon;
			locationService.unregisterListener(mListener); // 注销掉监听
			locationService.stop(); // 停止定位服务
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter holds the names from fillData, so position maps straight to an interest
		// name.
		mInterest = (String) adapter.getItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
