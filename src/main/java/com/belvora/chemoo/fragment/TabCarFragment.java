/*
 * Shows a car-club home tab: a list of groups whose header holds a horizontal strip of users and
 * several shortcut labels. initView inflates the header and adds it to the ListView before any
 * adapter is set. initData then fetches the index for a fixed city and hands the parsed CarBean to
 * setData, which fills both the user strip and the group list. The group list is kept in a field
 * so item clicks can map rows back to groups, while the header labels and the right title icon
 * open other screens.
 */
package com.belvora.chemoo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.AreaActivity;
import com.belvora.chemoo.activity.CheyouDrActivity;
import com.belvora.chemoo.activity.CreateCheyouHui;
import com.belvora.chemoo.activity.CyhDetailsActivity;
import com.belvora.chemoo.activity.CyhRankActivity;
import com.belvora.chemoo.activity.GroupListActivity;
import com.belvora.chemoo.activity.SelectBrandActivity;
import com.belvora.chemoo.adapter.CarClubHomeAdapter;
import com.belvora.chemoo.adapter.LiveHorizontalScrollViewAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarBean;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.view.CarFriendHsView;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;

import java.util.List;

public class TabCarFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listView;
	private View headerView;
	private TextView tv_title,tv_cydr_more,tv_tjrh_more;
	private TextView tv_phb, tv_pp, tv_qy;

	private LiveHorizontalScrollViewAdapter mAdapter;
	private CarFriendHsView carFriendHsView;
	/**
	 * Group list from the latest successful response; null until then, and read by onItemClick to
	 * map rows back to groups.
	 */
	private List<CarBean.CarClub> list;
	private String userid = "1";
	/**
	 * City name appended as-is to the index request query string.
	 */
	private String location = "北京市";

	/**
	 * Created on the first successful load and reused on later loads.
	 */
	private CarClubHomeAdapter carAdapter;
	private ImageView iv_left, iv_right;

	@Override
	protected int getLayoutResId() {
		return R.layout.tab_car;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tv_title = findView(R.id.tv_title);
		iv_left=findView(R.id.iv_left);
		iv_right=findView(R.id.iv_right);
		tv_title.setText("车友会");
		iv_left.setImageResource(R.drawable.img_search);
		iv_right.setImageResource(R.drawable.img_create_cyh);
		// The left icon is given an image but then hidden, and only the right icon gets a click
		// listener in setListener.
		iv_left.setVisibility(View.GONE);
		listView = findView(R.id.listView);
		headerView = View.inflate(getActivity(), R.layout.header_tab_car, null);
		carFriendHsView = (CarFriendHsView) headerView
				.findViewById(R.id.id_horizontalScrollView);
		// The header is added before setData calls setAdapter, and it occupies list position 0,
		// which shifts every group row down by one.
		listView.addHeaderView(headerView);
		tv_phb = (TextView) headerView.findViewById(R.id.tv_phb);
		tv_pp = (TextView) headerView.findViewById(R.id.tv_pp);
		tv_qy = (TextView) headerView.findViewById(R.id.tv_qy);
		tv_cydr_more=(TextView) headerView.findViewById(R.id.tv_cydr_more);
		tv_tjrh_more=(TextView) headerView.findViewById(R.id.tv_tjrh_more);

	}

	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		// Progress is shown in onStart and dismissed in onFinish; only onSuccess parses the body
		// into a CarBean and passes it to setData.
		CommonAPI.get(getActivity(),
				"http://api.carclub.example/carClub/index?city=" + location,
				new ResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						progress.show();
					}

					@Override
					public void onFailure(String responseString,
							String exceptionString) {
						T.showMsgL(getActivity(), exceptionString
								+ "请求失败！");
					}

					@Override
					public void onSuccess(String responseString) {
						CarBean bean = GsonUtil.GsonToBean(responseString,
								CarBean.class);
						setData(bean);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progress.dismiss();

					}
				});

	}

	@Override
	protected void setListener() {
		tv_phb.setOnClickListener(this);
		tv_pp.setOnClickListener(this);
		tv_qy.setOnClickListener(this);
		tv_cydr_more.setOnClickListener(this);
		tv_tjrh_more.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_right:
			// Creating a group needs a logged-in user; otherwise a login popup filling the screen
			// is shown, anchored to the hosting activity's ll_top view, and the method returns
			// without starting any activity.
			if(!UserManager.getInstance().isLogin(getActivity())){
				LoginPopup loginWindow=new LoginPopup(getActivity());
				loginWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_top),
						Gravity.FILL, 0, 0);
				return;
			}
			intent.setClass(getActivity(), CreateCheyouHui.class);
			startActivity(intent);
			break;
		case R.id.tv_phb:
			intent.setClass(getActivity(), CyhRankActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_pp:
			intent.setClass(getActivity(), SelectBrandActivity.class);
			// The brand picker is opened with type 2.
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.tv_qy:
			intent.setClass(getActivity(), AreaActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_cydr_more:
			intent.setClass(getActivity(), CheyouDrActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_tjrh_more:
			intent.setClass(getActivity(), GroupListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores clicks that arrive before data has loaded or when the response held no groups.
		if (list == null || list.size() == 0) {
			return;
		}
		// position 0 is the header view
		if (position < 1) {
			return;
		}
		Intent intent = new Intent();
		// Row positions count the header, so tapping the first group gives position 1 and reads
		// list.get(0); the id is sent as a string.
		intent.putExtra("infoid", "" + list.get(position - 1).getId());
		intent.setClass(getActivity(), CyhDetailsActivity.class);
		startActivity(intent);
	}

	private void setData(CarBean bean) {
		// Only a status code of "10001" updates the views; any other code leaves the previous
		// content on screen.
		if (bean.getStatuses_code().equals("10001")) {
			initZbkList(bean.getUserList());
			list = bean.getGroupList();
			// The first load creates the adapter and attaches it; later loads push the new list
			// into the same adapter and ask the view to redraw.
			if (carAdapter == null) {
				carAdapter = new CarClubHomeAdapter(getActivity(), list);
				listView.setAdapter(carAdapter);
			} else {
				carAdapter.setResult(list);
				carAdapter.notifyDataSetChanged();
			}
		}
	}

	protected void initZbkList(List<CarBean.UserCar> list) {
		mAdapter = new LiveHorizontalScrollViewAdapter(getActivity(), list);
		// A null list is reported to the strip as zero items.
		carFriendHsView.initDatas(mAdapter, list == null ? 0 : list.size());
	}

}
