/*
 * Daily task screen: a grid of tasks below a header showing the user's avatar, name, points and
 * gold, plus a sign-in button. initView builds the header, binds an empty adapter and requests
 * user info; initData requests the task list, which also says whether today's sign-in is done.
 * Signing in and claiming a task reward each call the server and, when the status code is 10001,
 * change the header numbers locally by adding to the shown text instead of reloading. The adapter
 * reports taps through back with a task id, position and status: status 0 leads to where the task
 * is done, status 1 claims the reward.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.TaskAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.TaskBean;
import com.belvora.chemoo.bean.UserBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.discover.moment.MomentPublishActivity;
import com.belvora.chemoo.ui.user.PersonalInfoActivity;
import com.belvora.chemoo.ui.user.WebViewActivity;
import com.belvora.chemoo.ui.view.GridViewWithHeaderAndFooter;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.UserLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.qcloud.ui.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日任务
 */
public class TaskActivity extends BaseActivity implements TaskAdapter.CallBack {
	private GridViewWithHeaderAndFooter mGridView;
	private TaskAdapter adapter;
	private TextView tv_jinbi_details, tv_name, tv_qiandao, tv_jifen, tv_jibin;
	private RelativeLayout rl_qiandao;
	private ImageView iv_back;
	private CircleImageView cir_icon;
	private LinearLayout ll_jifen, ll_jinbi;
	/**
	 * Guards the sign-in click; set from the task list response and after a successful sign-in.
	 */
	private boolean isSign = false;// 是否已签到，默认否
	/**
	 * Extra key under which the parsed user info is handed to PersonalInfoActivity.
	 */
	public static final String KEY_EXTRA_USERINFO = "userinfo";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * setData replaces this with the response list; getJifen reads entries by grid position from
	 * it, so it has to match the order the adapter shows.
	 */
	List<TaskBean.Data> list;
	UserBean.User user;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_task;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
		// The header is a separate view added to the grid, so its children are found through
		// headerView and not through the activity.
		View headerView = View.inflate(this, R.layout.item_header_task, null);
		mGridView.addHeaderView(headerView);
		iv_back = (ImageView) headerView.findViewById(R.id.iv_back);
		tv_jinbi_details = (TextView) headerView.findViewById(R.id.tv_jinbi_details);
		tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_qiandao = (TextView) headerView.findViewById(R.id.tv_qiandao);
		tv_jifen = (TextView) headerView.findViewById(R.id.tv_jifen);
		tv_jibin = (TextView) headerView.findViewById(R.id.tv_jibin);
		cir_icon = (CircleImageView) headerView.findViewById(R.id.cir_icon);
		rl_qiandao = (RelativeLayout) headerView.findViewById(R.id.rl_qiandao);
		ll_jifen = (LinearLayout) headerView.findViewById(R.id.ll_jifen);
		ll_jinbi = (LinearLayout) headerView.findViewById(R.id.ll_jinbi);
		list = new ArrayList<TaskBean.Data>();
		adapter = new TaskAdapter(this, list);
		mGridView.setAdapter(adapter);
		// The user info request starts here, alongside the task list request from initData; both
		// show and dismiss the same progress dialog.
		adapter.setListener(this);
		// 查询个人信息数据
		requestUserInfo();
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		CommonAPI.get(this, "http://api.carapp.example/task/list", new ResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progress.show();
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(getApplicationContext(), exceptionString + "请求失败！");
			}

			@Override
			public void onSuccess(String responseString) {
				TaskBean bean = GsonUtil.GsonToBean(responseString, TaskBean.class);
				setData(bean);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progress.dismiss();
			}
		});
	}

	private void setData(TaskBean bean) {
		// Any other status code leaves the grid and the sign-in button as they were.
		if (bean.getStatuses_code().equals("10001")) {
			list = bean.getData();
			// With an empty task list the field is still replaced, but the adapter is neither
			// given the list nor refreshed.
			if (bean.getData().size() > 0) {
				adapter.setResult(list);
				adapter.notifyDataSetChanged();
			}

			// The server's sign flag decides both the button label and whether tapping it sends a
			// request.
			if (bean.isSignType()) {
				tv_qiandao.setText("已签到");
				isSign = true;
			} else {
				tv_qiandao.setText("立即签到");
				isSign = false;
			}
		}
	}

	@Override
	protected void setListener() {
		tv_jinbi_details.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_qiandao.setOnClickListener(this);
		ll_jifen.setOnClickListener(this);
		ll_jinbi.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		// A single Intent is shared by all cases; each case sets its own target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_jinbi_details:
			intent.setClass(this, GoldDetails.class);
			startActivity(intent);
			break;
		case R.id.rl_qiandao:
			// Once signed in, tapping the button does nothing.
			if (!isSign) {
				requestQianDao();
			}
			break;
		case R.id.ll_jifen:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("webview_url", "http://api.carapp.example/web/integralRule");
			intent.putExtra("webview_title", "积分规则");
			startActivity(intent);
			break;
		case R.id.ll_jinbi:
			intent.setClass(this, MyGoldDetails.class);
			// The gold value is passed as the header's current text, not fetched again.
			intent.putExtra("gold", tv_jibin.getText().toString().trim());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 签到请求
	private void requestQianDao() {
		CommonAPI.get(this, "http://api.carapp.example/user/sign", new ResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progress.show();
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(getApplicationContext(), exceptionString + "请求失败！");
			}

			@Override
			public void onSuccess(String responseString) {
				if (GsonUtil.resolveJson(responseString, "statuses_code") == 10001) {
					T.showMsgS(TaskActivity.this, "签到成功！");
					// The shown points go up by 5 locally, for example "12" becomes "17"; if the
					// text is empty it becomes "5".
					tv_qiandao.setText("已签到");
					isSign = true;
					// 更新积分
					if (!StringUtil.isEmpty(tv_jifen.getText().toString().trim())) {
						tv_jifen.setText("" + (Integer.parseInt(tv_jifen.getText().toString()) + 5));
					} else {
						tv_jifen.setText("5");
					}
				} else {
					T.showMsgS(TaskActivity.this, "签到失败！");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progress.dismiss();
			}
		});
	}

	/**
	 * Status 0 sends the user to do the task: id 1 opens the profile editor with the stored user
	 * info, id 2 just closes, ids 3 to 5 send the main-index broadcast and close, id 6 opens the
	 * post editor. Status 1 claims the reward; other statuses and ids do nothing.
	 */
	@Override
	public void back(long taskId, int position, int status) {
		Intent intent = new Intent();
		if (status == 0) {
			switch ((int) taskId) {
			case 1:// 完善资料
				intent.setClass(this, PersonalInfoActivity.class);
				intent.putExtra(KEY_EXTRA_USERINFO, UserManager.getInstance().parseUserInfo(this));
				startActivity(intent);
				this.finish();
				break;
			case 2:
				this.finish();
				break;
			case 3:
			case 4:
			case 5:
				intent.setAction("com.yichuang.qcst.action.MAIN_INDEX");
				sendBroadcast(intent);
				this.finish();
				break;
			case 6:// 发帖
				intent.setClass(this, MomentPublishActivity.class);
				startActivity(intent);
				this.finish();
				break;
			default:
				break;
			}
		} else if (status == 1) {
			getJifen(taskId, position);
		}
	}

	/**
	 * 获取积分
	 */
	private void getJifen(long taskId, final int position) {
		// The task id is sent as a query parameter; position is kept only to update the local list
		// on success.
		CommonAPI.get(this, "http://api.carapp.example/task/receive?taskId=" + taskId, new ResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progress.show();
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(getApplicationContext(), exceptionString + "请求失败！");
			}

			@Override
			public void onSuccess(String responseString) {
				if (GsonUtil.resolveJson(responseString, "statuses_code") == 10001) {
					T.showMsgS(TaskActivity.this, "领取成功！");
					// 更新任务列表
					TaskActivity.this.list.get(position).setStatus(2);
					TaskActivity.this.adapter.notifyDataSetChanged();

					if (!StringUtil.isEmpty(tv_jifen.getText().toString().trim())) {
						tv_jifen.setText("" + (Integer.parseInt(tv_jifen.getText().toString())
								+ TaskActivity.this.list.get(position).getIntegral()));
					} else {
						tv_jifen.setText("" + TaskActivity.this.list.get(position).getIntegral());
					}
					// Gold is parsed as a double, unlike points, which are parsed as an int; an
					// empty text is replaced by the task's gold alone.
					if (!StringUtil.isEmpty(tv_jibin.getText().toString().trim())) {
						tv_jibin.setText("" + (Double.parseDouble(tv_jibin.getText().toString())
								+ TaskActivity.this.list.get(position).getGold()));
					} else {
						tv_jibin.setText("" + TaskActivity.this.list.get(position).getGold());
					}
				} else {
					T.showMsgS(TaskActivity.this, "领取失败！");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progress.dismiss();
			}
		});
	}

	/**
	 * 获取用户个人信息请求
	 */
	private void requestUserInfo() {
		// No parameters are sent.
		CommonAPI.get(this, "http://api.carapp.example/user/info?", new ResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progress.show();
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(getApplicationContext(), exceptionString + "获取用户信息失败！");
			}

			@Override
			public void onSuccess(String responseString) {
				fillData(responseString);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progress.dismiss();
			}
		});
	}

	/**
	 * 填充数据
	 */
	private void fillData(String response) {
		// Parsed with fastjson here, while the other responses go through GsonUtil.
		UserLogin bean = JSON.parseObject(response, UserLogin.class);
		ImageLoader.getInstance().displayImage(bean.getAvatarFile(), cir_icon, CheMaHeApp.getAvatarOption());
		tv_name.setText(bean.getNickname());
		// Any exception while setting points or gold is dropped, leaving those texts as they were;
		// the avatar and name are already set.
		try {
			tv_jifen.setText(bean.getIntegral() + "");
			tv_jibin.setText(bean.getGold() + "");
		} catch (Exception e) {
		}
	}
}
