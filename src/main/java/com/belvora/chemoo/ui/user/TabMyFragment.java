/*
 * Shows the logged-in user's profile tab. initData reads the cached user info and login, then
 * fetches fresh user data and the album by user id. The results fill the avatar, nickname,
 * signature, a five-value radar chart and up to three album thumbnails. A receiver registered in
 * initData edits the shared imgsPath list on moment publish and delete broadcasts and redraws the
 * album; onDestroy unregisters it once the flag is set. onResume rereads the cached user info so
 * edits made elsewhere show on return.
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
import com.belvora.chemoo.activity.HdActivity;
import com.belvora.chemoo.activity.MyAccountActivity;
import com.belvora.chemoo.activity.MyDynamicActivity;
import com.belvora.chemoo.activity.MyOrderListActivity;
import com.belvora.chemoo.activity.TaskActivity;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.game.GameRankActivity;
import com.belvora.chemoo.ui.mall.GoldMallActivity;
import com.belvora.chemoo.ui.view.CircularLayout;
import com.belvora.chemoo.ui.view.CustomMineRelativeLayout;
import com.belvora.chemoo.ui.view.SpiderWebScoreView;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Album;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.ElasticScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的
 */
public class TabMyFragment extends BaseFragment{

	/**
	 * Extra key under which the current UsersInfo goes to the personal info screen.
	 */
	public static final String KEY_EXTRA_USERINFO = "userinfo";
	/**
	 * onActivityResult does not check request codes; it reacts to any OK result that carries a
	 * "label" extra.
	 */
	public static final int REQUEST_CODE_MODIFY_INFO = 0X110;
	public static final int REQUEST_CODE_USER_LABEL = 513;
	
	private LinearLayout ll;
	private ElasticScrollView scrollView;
	private CircleImageView headiconIv; //头像
	private TextView shikeTv;
	private TextView tiaozhanTv;
	private TextView mallTv;
	private TextView nameTv; //昵称
	private TextView signatureTv; //个性签名
	private LinearLayout albumLayout; //相册
	private LinearLayout albumpicLayout; //相册
	private TextView hintTv;
	

	/**
	 * Album paths shown on the tab, kept across refreshes. datas is only a staging buffer that
	 * refreshAlbum empties.
	 */
	private List<String> imgsPath = new ArrayList<String>();
	private UsersInfo userInfo;
	
	private UserLogin userLogin;
	/**
	 * Stays 0 when no login is cached, and that 0 is still sent to both API calls.
	 */
	private long userId;
	
	private ArrayList<Album> datas = new ArrayList<Album>();
	private ImageView iv_name_bg;
	private Drawable femaleDrawable;
	private Drawable maleDrawable;
	private TextView tv_zhuanye;
	
	private CustomMineRelativeLayout cmrl_hd;//约请
	private CustomMineRelativeLayout cmrl_sc;
	private CustomMineRelativeLayout cmrl_phb;
	private CustomMineRelativeLayout cmrl_sz;
	private CustomMineRelativeLayout cmrl_qb;//钱包
	private CustomMineRelativeLayout cmrl_task_center;//任务中心
	private CustomMineRelativeLayout cmrl_my_order;//我的订单

	private final int MOMENT_TAB = 0;
	private final int PARTY_TAB = 1;
	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.tab_fragment_my;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		
		ll = (LinearLayout) findView(R.id.my_layout);
		scrollView = (ElasticScrollView) findView(R.id.layout_my_scroll);
		scrollView.setInterpolator(new AccelerateInterpolator());
		
		iv_name_bg = (ImageView) findView(R.id.iv_name_bg);
		headiconIv = (CircleImageView) findView(R.id.my_headicon);
		nameTv = (TextView) findView(R.id.my_name);
		signatureTv = (TextView) findView(R.id.my_personal_signature);
		shikeTv = (TextView) findView(R.id.my_shike);
		tiaozhanTv = (TextView) findView(R.id.my_tiaozhan);
		mallTv = (TextView) findView(R.id.my_mall);
		albumLayout = (LinearLayout) findView(R.id.my_album);
		albumpicLayout = (LinearLayout) findView(R.id.my_album_pic);
		hintTv = (TextView) findView(R.id.my_pic_hint);
		tv_zhuanye = (TextView) findView(R.id.tv_zhuanye);
		
		
		
		cmrl_hd = (CustomMineRelativeLayout) findView(R.id.cmrl_hd);
		cmrl_sc = (CustomMineRelativeLayout) findView(R.id.cmrl_sc);
		cmrl_phb = (CustomMineRelativeLayout) findView(R.id.cmrl_phb);
		cmrl_sz = (CustomMineRelativeLayout) findView(R.id.cmrl_sz);
		cmrl_qb= (CustomMineRelativeLayout) findView(R.id.cmrl_qb);
		cmrl_task_center=(CustomMineRelativeLayout) findView(R.id.cmrl_task_center);
		cmrl_my_order=(CustomMineRelativeLayout) findView(R.id.cmrl_my_order);
		
		tiaozhanTv.setVisibility(View.VISIBLE);
		mallTv.setVisibility(View.VISIBLE);
		
		maleDrawable = getResources().getDrawable(R.drawable.male);
		femaleDrawable = getResources().getDrawable(R.drawable.female);
		
		// Gives each drawable its minimum size as bounds; without bounds a drawable draws nothing.
		maleDrawable.setBounds(0, 0,maleDrawable.getMinimumWidth(),
				maleDrawable.getMinimumHeight());
		femaleDrawable.setBounds(0, 0,femaleDrawable.getMinimumWidth(),
				femaleDrawable.getMinimumHeight());
		
		scrollView.setBackgroundResource(R.drawable.carmach_bg_my);
		spiderWebScoreView2 = (SpiderWebScoreView) findView(R.id.spiderWeb_mainActivity_2);
		circularLayout2 = (CircularLayout) findView(R.id.layout_mainActivity_circular2);
		
	}
	/**
	 * Measures the nickname with UNSPECIFIED specs to get its natural width. It then sizes the
	 * background image to that width, 12dp tall and vertically centred, so a name measuring 180px
	 * gets a bar 180px wide.
	 */
	private void initName() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		nameTv.measure(w, h);
		int width = nameTv.getMeasuredWidth();
		int hei = ScreenUtil.dp2px(getActivity(), 12);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, hei);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		iv_name_bg.setLayoutParams(params);
	}
	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		// 默认为当前登录用户
		userInfo = UserManager.getInstance().parseUserInfo(activity);
		userLogin = UserManager.getInstance().parseUserLogin(activity);
		if (null != userLogin) {
			userId = userLogin.getId();
		}
		// User data is requested before the album; the two responses are handled independently.
		refreshUser();
		
		UserAPI.getAlbum(getActivity(), userId, new ResponseHandler() {
			
			public void onSuccess(String responseString) {
				
				// Appends to the staging list; refreshAlbum then moves the paths into imgsPath.
				datas.addAll(JSON.parseArray(responseString,Album.class));
				refreshAlbum();
				
			}
			
			@Override
			public void onFailure(String responseString, String exceptionString) {
				
			}
		});
		
		// IntentFilter 必须包含:action
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS");
		filter.addAction("com.belvora.chemahe.action.MOMENT_DELETE");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
		// onDestroy reads this flag, because unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		isBroadcastRegisted = true;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	@Override
	protected void setListener() {
		// The fragment is the listener for every row, and onViewClick dispatches by view id.
		headiconIv.setOnClickListener(this);
		albumLayout.setOnClickListener(this);
		shikeTv.setOnClickListener(this);
		tiaozhanTv.setOnClickListener(this);
		mallTv.setOnClickListener(this);
		
		cmrl_hd.setOnClickListener(this);
		cmrl_sc.setOnClickListener(this);
		cmrl_phb.setOnClickListener(this);
		cmrl_sz.setOnClickListener(this);
		cmrl_qb.setOnClickListener(this);
		cmrl_task_center.setOnClickListener(this);
		cmrl_my_order.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.my_headicon:
			intent.setClass(getActivity(), PersonalInfoActivity.class);
			L.d("TAG", "DataToInfo::" + userInfo);
			// Starting for a result lets edits come back through onActivityResult.
			intent.putExtra(KEY_EXTRA_USERINFO, userInfo);
			startActivityForResult(intent, REQUEST_CODE_MODIFY_INFO);
			break;
		case R.id.my_album://动态
			intent.setClass(getActivity(), MyDynamicActivity.class);
			intent.putExtra("userid", userId);
			startActivity(intent);
			break;
		case R.id.my_chufa:
			intent.setClass(getActivity(), TrendsActivity.class);
			intent.putExtra("tabIndex", 1);
			startActivity(intent);
			break;
		case R.id.my_mall:
			intent.setClass(activity,GoldMallActivity.class);
			startActivity(intent);
			break;
		case R.id.my_label://自定义标签
			intent.setClass(getActivity(), UserLabelActivity.class);
			startActivityForResult(intent, REQUEST_CODE_USER_LABEL);
			break;
		case R.id.cmrl_hd://约请
			intent.putExtra("type", 1);
			intent.setClass(getActivity(), HdActivity.class);
			startActivity(intent);
			break;
		case R.id.cmrl_my_order://我的订单
			intent.setClass(getActivity(), MyOrderListActivity.class);
			startActivity(intent);
			break;
		case R.id.cmrl_task_center://任务中心
			intent.setClass(getActivity(), TaskActivity.class);
			startActivity(intent);
			break;
		case R.id.cmrl_qb://钱包
			intent.setClass(getActivity(),MyAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.cmrl_phb://排行榜
			intent.setClass(getActivity(),GameRankActivity.class);
			startActivity(intent);
			break;
		case R.id.cmrl_sz://设置
			intent.setClass(getActivity(),SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 签到成功提示
	 */
	private void showSignSuccessDialog() {
		// Dialog width is 90% of the screen, so a 1080px screen gives 972px.
		final Dialog dialog = new Dialog(activity, R.style.mydialog);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.view_signin, null);
		Button okBtn = (Button) view.findViewById(R.id.checkin_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// The dialog closes only through the OK button.
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		// Copying the current attributes first keeps the window's other settings when only width
		// and height change.
		winParams.copyFrom(window.getAttributes());
		winParams.width = (int) (ScreenUtil.getScreenW(activity) * 0.9);
		winParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(winParams);
		dialog.show();
	}

	/**
	 * Moves staged album data into imgsPath, then clears the staging list so the next call does
	 * not add it twice. It then shows either the hint or at most three thumbnails.
	 */
	private void refreshAlbum() {
		for (int i = 0; i < datas.size(); i++) {
			
			imgsPath.add(datas.get(i).getPath());
		}
		datas.clear();
		
		
		
		if (null == imgsPath || imgsPath.size() == 0) {
			// The hint is a child of this same layout, so it has to be re-added after
			// removeAllViews.
			albumpicLayout.removeAllViews();
			albumpicLayout.addView(hintTv);
			hintTv.setVisibility(View.VISIBLE);
		} else {
			
			hintTv.setVisibility(View.GONE);
			int fiveDp = ScreenUtil.dp2px(activity, 5);
			// Subtracts six 5dp gaps from the layout width and splits the rest three ways. At
			// density 3 a 1000px layout gives (1000 − 90) / 3 = 303px squares.
			int imageW1 = (albumpicLayout.getMeasuredWidth() - fiveDp * 2 * 3) / 3;
			albumpicLayout.removeAllViews();
			for (int i = 0; i < imgsPath.size() && i < 3; i++) {
				ImageView imageView = new ImageView(activity);
				LinearLayout.LayoutParams layoutParams;
				layoutParams = new LinearLayout.LayoutParams(
						imageW1,
						imageW1);
				// Only the middle image gets side margins, which places 5dp gaps between the three
				// images.
				if (i == 1) {
					layoutParams.setMargins(fiveDp, 0, fiveDp, 0);
				}
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				albumpicLayout.addView(imageView);
				String path  = imgsPath.get(i);
				ImageLoader.getInstance()
						.displayImage(path, imageView,
								CheMaHeApp.getPhotoOption());
			}
			
		}
	}

	private void refreshUser() {
		// The progress dialog appears in onStart and closes in onFinish. On success the raw JSON
		// is parsed, cached and drawn into the header.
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
							public void onSuccess(String responseString) {
								// An empty response leaves the previous userInfo and views as they
								// were.
								if (!TextUtils.isEmpty(responseString)) {
									userInfo = JSON.parseObject(responseString,
											UsersInfo.class);
									UserManager.getInstance().cacheUserInfo(
											responseString, getActivity());
									L.d("TAG", "getUserData缓存用户信息::"
											+ userInfo);
									initUserData();
								}
							}

							@Override
							public void onFailure(String responseString,
									String exceptionString) {
							}
						});
	}

	private void initUserData() {
		// Guarded because the cache may hold no user info yet.
		if (null != userInfo) {
			ImageLoader.getInstance().displayImage(userInfo.getAvatarFile(),
					headiconIv, CheMaHeApp.getAvatarOption());
			nameTv.setText(userInfo.getNickname());
			// Runs after setText so the bar is measured against the new nickname.
			initName();
			// An empty signature shows a default slogan in its place.
			if (TextUtils.isEmpty(userInfo.getSignature())) {
				signatureTv.setText("我的个性我做主");
			} else {
				signatureTv.setText(userInfo.getSignature());
			}
			
			setup(spiderWebScoreView2, circularLayout2, userInfo);
			
		}
	}
	
	
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-empty "label" updates the in-memory user and rewrites the cache as JSON. onResume,
		// which runs after this callback, then rereads the updated cache.
		if (resultCode == Activity.RESULT_OK) {
			if (null != data) {
				String label = data.getStringExtra("label");
				if (!TextUtils.isEmpty(label)) {
					userInfo.setLabel(label);
					UserManager.getInstance().cacheUserInfo(
							JSON.toJSONString(userInfo), getActivity());
				}
			}
		}

	}

	
	@Override
	public void onResume() {
		// 重新读取缓存的用户信息
		userInfo = UserManager.getInstance().parseUserInfo(activity);
		initUserData();
		super.onResume();
	}

	
	
	private CircularLayout circularLayout2;
	private SpiderWebScoreView spiderWebScoreView2;
	/**
	 * Captions for the five scores, index-matched with the values array built in setup.
	 */
	private String[] values = new String[] { "专业/", "魅力/", "势力/", "参与/", "财富/" };
	private boolean isBroadcastRegisted;

	// 设置雷达图的值
	private void setup(SpiderWebScoreView spiderWebScoreView,
			CircularLayout circularLayout, UsersInfo userInfo) {

		// Parses the five values, with an empty value counting as 0. Any parse failure throws
		// before setScores, so the chart and captions keep their previous contents.
		float[] arr = null;
		try {
			arr = new float[] {
					TextUtils.isEmpty(userInfo.getValue1()) ? 0 : Float
							.parseFloat(userInfo.getValue1()),
					TextUtils.isEmpty(userInfo.getValue2()) ? 0 : Float
							.parseFloat(userInfo.getValue2()),
					TextUtils.isEmpty(userInfo.getValue3()) ? 0 : Float
							.parseFloat(userInfo.getValue3()),
					TextUtils.isEmpty(userInfo.getValue4()) ? 0 : Float
							.parseFloat(userInfo.getValue4()),
					TextUtils.isEmpty(userInfo.getValue5()) ? 0 : Float
							.parseFloat(userInfo.getValue5())

			};

			// Scores are drawn against a maximum of 100.
			spiderWebScoreView.setScores(100f, arr);
			circularLayout.removeAllViews();
			for (int i = 0; i < 5; i++) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.tab_my_score, circularLayout, false);
				TextView tv_key = (TextView) view.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) view.findViewById(R.id.tv_value);

				tv_key.setText(values[i]);
				// Float concatenation shows a value of 85 as "85.0".
				tv_value.setText("" + arr[i]);

				circularLayout.addView(view);
			}
		} catch (Exception e) {
		}

	}
	
	
	
	/**
	 * A publish broadcast prepends the new moment's pictures; a delete broadcast removes them.
	 * Either way the album is redrawn.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			
			if ("com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS".equals(action)) {
				PostInfo pi = (PostInfo) intent.getSerializableExtra("PostInfo");
				if (null != pi && null != pi.getPics()) {
					// Inserting at index 0 puts the newest pictures among the first three shown.
					imgsPath.addAll(0, pi.getPics());
					refreshAlbum();
				}
			} else if ("com.belvora.chemahe.action.MOMENT_DELETE".equals(action)) {
				PostInfo pi = (PostInfo) intent.getSerializableExtra("PostInfo");
				if (null != pi && null != pi.getPics()) {
					// removeAll drops every occurrence of each deleted path, duplicates included.
					imgsPath.removeAll(pi.getPics());
					refreshAlbum();
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// 移除广播
		if (null != activity 
				&& null != receiver
				&& this.isBroadcastRegisted) {
			activity.unregisterReceiver(receiver);
		}
		
		super.onDestroy();
	};
}
