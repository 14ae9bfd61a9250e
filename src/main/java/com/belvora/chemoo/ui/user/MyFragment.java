/*
 * Shows the logged-in user's profile screen: header details, a daily sign-in entry, album
 * thumbnails and links to other screens. initData reads the cached user and login, then starts
 * three separate requests, for the user data, the sign-in time and the album, and each redraws its
 * own part when it succeeds. The album paths in imgsPath are also changed by a broadcast receiver
 * when a moment is published or deleted; the receiver stays registered until onDestroy. onResume
 * and onActivityResult keep the header in step with the cached user record.
 */
package com.belvora.chemoo.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.game.GameInfoActivity;
import com.belvora.chemoo.ui.mall.GoldMallActivity;
import com.belvora.chemoo.util.CarBrandUtil;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Album;
import com.belvora.chemoo.vo.CarBrandVO;
import com.belvora.chemoo.vo.CarType;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.ElasticScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {

	private LinearLayout ll;
	private ImageView myBgIv;
	private ImageView settingIv;
	private CircleImageView headiconIv;
	private TextView nameTv;
	private TextView sexAgeTv;
	private TextView labelTv;
	private TextView driveStyleTv;
	private TextView carTv;
	private TextView signatureTv;
	private RelativeLayout signInLayout;
	private TextView signInHintTv;
	private TextView singInTv;
	private TextView shikeTv;
	private TextView tiaozhanTv;
	private TextView chufaTv;
	private TextView mallTv;
	private TextView baseInfoTv;
	private LinearLayout albumLayout;
	private LinearLayout albumpicLayout;
	private TextView hintTv;
	private View dividerLine;
	private ElasticScrollView scrollView;

	/**
	 * Profile being shown; replaced from the cache in initData and onResume, from the server in
	 * refreshUser, and its label is changed in onActivityResult.
	 */
	private UsersInfo userInfo;
	private Drawable maleDrawable;
	private Drawable femaleDrawable;
	private UserLogin userLogin;
	/**
	 * Stays 0 when no login is cached; it is sent with the user-data and album requests and passed
	 * on to AlbumActivity.
	 */
	private long userId;
	public static final int REQUEST_CODE_MODIFY_INFO = 0x110;

	/**
	 * Album image paths in display order; refreshAlbum draws thumbnails from the front of this
	 * list.
	 */
	private List<String> imgsPath = new ArrayList<String>();
	/**
	 * Album objects from the first album load only; the broadcast receiver changes imgsPath but
	 * not this list, which is what AlbumActivity receives.
	 */
	private ArrayList<Album> datas = new ArrayList<Album>();

	/**
	 * Sent as "tabIndex" so TrendsActivity opens on the matching tab.
	 */
	private final int MOMENT_TAB = 0;
	private final int PARTY_TAB = 1;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_my;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		ll = (LinearLayout) findView(R.id.my_layout);

		scrollView = (ElasticScrollView) findView(R.id.layout_my_scroll);
		scrollView.setInterpolator(new AccelerateInterpolator()); // 加入回弹效果的动画

		myBgIv = (ImageView) findView(R.id.my_bg);
		settingIv = (ImageView) findView(R.id.my_setting);
		headiconIv = (CircleImageView) findView(R.id.my_headicon);
		nameTv = (TextView) findView(R.id.my_name);
		sexAgeTv = (TextView) findView(R.id.my_sexAge);
		labelTv = (TextView) findView(R.id.my_label);
		driveStyleTv = (TextView) findView(R.id.my_drive_style);
		carTv = (TextView) findView(R.id.my_car_brand);
		signatureTv = (TextView) findView(R.id.my_personal_signature);
		signInLayout = (RelativeLayout) findView(R.id.my_signin_layout);
		signInHintTv = (TextView) findView(R.id.my_signin_hint);
		singInTv = (TextView) findView(R.id.my_signin);
		shikeTv = (TextView) findView(R.id.my_shike);
		tiaozhanTv = (TextView) findView(R.id.my_tiaozhan);
		chufaTv = (TextView) findView(R.id.my_chufa);
		mallTv = (TextView) findView(R.id.my_mall);
		baseInfoTv = (TextView) findView(R.id.base_information);
		albumLayout = (LinearLayout) findView(R.id.my_album);
		albumpicLayout = (LinearLayout) findView(R.id.my_album_pic);
		hintTv = (TextView) findView(R.id.my_pic_hint);
		dividerLine = (View) findView(R.id.my_split_line);

		signInLayout.setVisibility(View.VISIBLE);
		tiaozhanTv.setVisibility(View.VISIBLE);
		mallTv.setVisibility(View.VISIBLE);
		baseInfoTv.setVisibility(View.GONE);
		maleDrawable = getResources().getDrawable(R.drawable.male);
		femaleDrawable = getResources().getDrawable(R.drawable.female);
		// setCompoundDrawables draws a drawable within its own bounds, so without these bounds the
		// gender icon would have zero size.
		maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(),
				maleDrawable.getMinimumHeight());
		femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(),
				femaleDrawable.getMinimumHeight());
		settingIv.setImageResource(R.drawable.ic_setting);
		scrollView.setBackgroundResource(R.drawable.carmach_bg_my);
	}

	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		userInfo = UserManager.getInstance().parseUserInfo(activity);
		userLogin = UserManager.getInstance().parseUserLogin(activity);
		if (userLogin != null)
			userId = userLogin.getId();
		// The three requests run independently; no callback waits for another.
		refreshUser();
		getSignTime();
		UserAPI.getAlbum(getActivity(), userId, new ResponseHandler() {

			@Override
			public void onSuccess(String response) {
				// Each album is appended to both lists in server order, then the thumbnails are
				// redrawn.
				List<Album> albums = JSON.parseArray(response, Album.class);
				datas.addAll(albums);
				for (int i = 0; i < albums.size(); i++) {
					imgsPath.add(albums.get(i).getPath());
				}
				refreshAlbum();
			}

			@Override
			public void onFailure(String errorResponse, String failMessage) {
			}
		});
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS");
		intent.addAction("com.belvora.chemahe.action.MOMENT_DELETE");
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, intent, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, intent);
		}
		// Lets onDestroy unregister only a receiver that was actually registered; unregistering an
		// unknown receiver throws.
		isBroadcastRegisted = true;
	}

	@Override
	protected void setListener() {
		settingIv.setOnClickListener(this);
		headiconIv.setOnClickListener(this);
		signInLayout.setOnClickListener(this);
		albumLayout.setOnClickListener(this);
		shikeTv.setOnClickListener(this);
		chufaTv.setOnClickListener(this);
		tiaozhanTv.setOnClickListener(this);
		mallTv.setOnClickListener(this);
		labelTv.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View view) {
		// One Intent is reused and its target set per case; view ids not listed here do nothing.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.my_setting:
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.my_headicon:
			intent.setClass(getActivity(), PersonalInfoActivity.class);
			L.d("TAG", "DataToInfo::" + userInfo);
			// The result of this screen is handled in onActivityResult.
			intent.putExtra(KEY_EXTRA_USERINFO, userInfo);
			startActivityForResult(intent, REQUEST_CODE_MODIFY_INFO);
			break;
		case R.id.my_album:
			intent.setClass(getActivity(), AlbumActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("albumDatas", datas);
			startActivity(intent);
			break;
		case R.id.my_shike:
			intent.setClass(getActivity(), TrendsActivity.class);
			intent.putExtra("tabIndex", MOMENT_TAB);
			startActivity(intent);
			break;
		case R.id.my_chufa:
			intent.setClass(getActivity(), TrendsActivity.class);
			intent.putExtra("tabIndex", PARTY_TAB);
			startActivity(intent);
			break;
		case R.id.my_tiaozhan:
			intent.setClass(getActivity(), GameInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.my_mall:
			intent.setClass(activity, GoldMallActivity.class);
			startActivity(intent);
			break;
		case R.id.my_label:
			intent.setClass(getActivity(), UserLabelActivity.class);
			startActivityForResult(intent, REQUEST_CODE_USER_LABEL);
			break;
		case R.id.my_signin_layout:
			signIn();
			break;
		}
	}

	/**
	 * Asks the server for the last sign-in time and disables the sign-in entry if it falls on
	 * today.
	 */
	private void getSignTime() {
		UserAPI.getSignTime(activity, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// optLong gives 0 when the key is missing, so the positive check skips
						// absent or unset times.
						long signTime = jsonObject.optLong("signTime");
						if (signTime > 0) {
							// Only a sign-in on the current day disables the entry; an older time
							// is still cached below.
							if (DateUtil.isSameDay(signTime,
									System.currentTimeMillis())) {
								signInHintTv.setHint("今日已签到");
								signInLayout.setClickable(false);
							}
							UserManager.getInstance().setSignTime(activity,
									signTime);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(String errorResponse, String failMessage) {

			}
		});
	}

	/**
	 * Signs in for today; on success the entry is disabled so it cannot be tapped twice, on
	 * failure a short message is shown.
	 */
	private void signIn() {
		UserAPI.dailySign(getActivity(), new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				signInHintTv.setHint("今日已签到");
				signInLayout.setClickable(false);

				showSignSuccessDialog();
			}

			@Override
			public void onFailure(String errorResponse, String failMessage) {
				T.showMsgS(activity, "签到失败");
			}
		});
	}

	/**
	 * 签到成功后显示的对话框
	 */
	private void showSignSuccessDialog() {
		// Touching outside does not close this dialog; its OK button dismisses it.
		final Dialog dialog = new Dialog(activity, R.style.mydialog);
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.view_signin, null);
		Button okBtn = (Button) view.findViewById(R.id.checkin_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
		Window w = dialog.getWindow();
		// Copies the window's current attributes first so only width and height are overridden.
		winParams.copyFrom(w.getAttributes());
		// For example a 1080 px wide screen gives a 972 px wide dialog.
		winParams.width = (int) (ScreenUtil.getScreenW(activity) * 0.9);
		winParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(winParams);
		dialog.show();
	}

	private void refreshAlbum() {
		// imgsPath is filled when the album loads and changed by the broadcasts. Only the first
		// three entries are shown.
		if (imgsPath == null || imgsPath.size() == 0) {
			// Clears any thumbnails and leaves the hint as the only child.
			albumpicLayout.removeAllViews();
			albumpicLayout.addView(hintTv);
			hintTv.setVisibility(View.VISIBLE);
		} else {
			hintTv.setVisibility(View.GONE);
			final int fiveDp = ScreenUtil.dp2px(activity, 5);

			// Three equal squares fill the measured width after removing six 5dp gaps; for example
			// a 1080 px row with fiveDp at 15 px gives (1080 - 90) / 3 = 330 px per image.
			int imageW = (albumpicLayout.getMeasuredWidth() - fiveDp * 2 * 3) / 3;
			albumpicLayout.removeAllViews();

			for (int i = 0; i < imgsPath.size() && i < 3; i++) {
				final ImageView imageView = new ImageView(activity);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						imageW, imageW);
				// Only the middle image gets side margins, which spaces the three squares apart.
				if (i == 1) {
					param.setMargins(fiveDp, 0, fiveDp, 0);
				}
				imageView.setLayoutParams(param);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				albumpicLayout.addView(imageView);
				final String img = imgsPath.get(i);
				ImageLoader.getInstance().displayImage(img, imageView,
						CheMaHeApp.getPhotoOption());
			}
		}
	}

	/**
	 * Loads the user from the server, showing the progress dialog for the length of the request.
	 */
	private void refreshUser() {
		UserAPI.getUserData(getActivity(), userId, new ResponseHandler() {

			@Override
			public void onStart() {
				if (!progress.isShowing()) {
					progress.show();
				}
			}

			@Override
			public void onFinish() {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) {
				if (!TextUtils.isEmpty(response)) {
					// The raw response is cached so later reads of the cached user, such as in
					// onResume, see the same data; an empty response leaves the current user
					// untouched.
					userInfo = JSON.parseObject(response, UsersInfo.class);
					UserManager.getInstance().cacheUserInfo(response,
							getActivity());
					L.d("TAG",
							"getUserData缓存用户信息::" + String.valueOf(userInfo));
					initUserData();
				}
			}

			@Override
			public void onFailure(String errorResponse, String failMessage) {
			}
		});
	}

	/**
	 * Fills the header views from userInfo; does nothing while userInfo is null.
	 */
	private void initUserData() {
		if (userInfo != null) {
			ImageLoader.getInstance().displayImage(userInfo.getAvatarFile(),
					headiconIv, CheMaHeApp.getAvatarOption());
			// Any gender other than "M", including null, gets the female styling.
			if ("M".equals(userInfo.getGender())) {
				sexAgeTv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.sex_age_male));
				sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
			} else {
				sexAgeTv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.sex_age_female));
				sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
			}
			sexAgeTv.setText("" + DateUtil.getAge(userInfo.getBirthday()));
			nameTv.setText(userInfo.getNickname());
			labelTv.setText(TextUtils.isEmpty(userInfo.getLabel()) ? "个性标签"
					: userInfo.getLabel());
			// A missing drive style or car hides the divider between those two fields.
			if (!TextUtils.isEmpty(userInfo.getDriveStyle()))
				driveStyleTv.setText(userInfo.getDriveStyle());
			else
				dividerLine.setVisibility(View.GONE); // 不显示中间分割线
			if (!TextUtils.isEmpty(String.valueOf(userInfo.getCarBrandId()))) {
				// The brand is looked up by id, then the model within that brand; both must
				// resolve for the car text to be set.
				CarBrandVO carBrandVO = CarBrandUtil
						.getCarBrandById(userInfo.getCarBrandId());
				CarType carType = CarBrandUtil.getCarModelById(
						userInfo.getCarModelId(), carBrandVO);
				if (carBrandVO != null && carType != null)
					carTv.setText(carBrandVO.getName() + " " + carType.getName());
				else
					dividerLine.setVisibility(View.GONE); // 不显示中间分割线
			}
			signatureTv.setText(userInfo.getSignature());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any OK result from a launched screen that carries a
		// non-empty "label" extra updates the label.
		if (resultCode == Activity.RESULT_OK && data != null) {
			String label = data.getStringExtra("label");
			if (!TextUtils.isEmpty(label)) {
				labelTv.setText(label);
				if (userInfo != null) {
					userInfo.setLabel(label);
					// The updated user is written back to the cache because onResume, which runs
					// after this, reloads userInfo from the cache and would otherwise show the old
					// label.
					UserManager.getInstance().cacheUserInfo(
							JSON.toJSONString(userInfo), getActivity());
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Redraws from the cache on every return to this screen.
		userInfo = UserManager.getInstance().parseUserInfo(activity);
		initUserData();
		super.onResume();
	}

	/**
	 * 动态发布/删除广播接收者
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)) {
					// Published pictures go to the front of the list, so they become the first
					// thumbnails shown.
					if ("com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS".equals(action)) {
						PostInfo info = (PostInfo) intent
								.getSerializableExtra("PostInfo");
						if (info != null && info.getPics() != null) {
							imgsPath.addAll(0, info.getPics());
							refreshAlbum();
						}
					} else if ("com.belvora.chemahe.action.MOMENT_DELETE"
							.equals(action)) {
						PostInfo info = (PostInfo) intent
								.getSerializableExtra("PostInfo");
						if (info != null && info.getPics() != null) {
							// removeAll drops every equal path.
							imgsPath.removeAll(info.getPics());
							refreshAlbum();
						}
					}
				}
			}
		}
	};
	public static final int REQUEST_CODE_USER_LABEL = 0x201;
	// 用来传递用户信息的key
	public static final String KEY_EXTRA_USERINFO = "userinfo";

	private boolean isBroadcastRegisted;

	@Override
	public void onDestroy() {
		// Skips unregistering when there is no activity or the receiver was never registered.
		if (activity != null && receiver != null) {
			if (isBroadcastRegisted) {
				activity.unregisterReceiver(receiver);
			}
		}
		super.onDestroy();
	}

}
