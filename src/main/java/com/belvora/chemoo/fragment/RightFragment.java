/*
 * Shows a server-provided list of car series grouped under headings in an expandable list, and
 * handles a tap on a series according to the type argument. onCreateView reads type, and
 * onViewCreated takes the id, brand and picture from the hosting SelectBrandActivity. When the id
 * is non-empty, requestData fetches JSON that setData parses into CarBeanSort, binds to the
 * adapter and wires the click handlers to. onAttach requires the activity to implement
 * FragmentInteraction, whose process method receives type 3 selections.
 */
package com.belvora.chemoo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.BrandActivity;
import com.belvora.chemoo.activity.CarDetailWebView;
import com.belvora.chemoo.activity.SelectBrandActivity;
import com.belvora.chemoo.adapter.MyExpandableListViewAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarBeanSort;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;

public class RightFragment extends Fragment {
	private ExpandableListView expandableListView;
	/**
	 * Set in onAttach and cleared in onDetach; only the type 3 branch of the child click handler
	 * calls it.
	 */
	private FragmentInteraction listterner;
	private String infoid;// ID
	private String carbrand;// 品牌名称
	private String carPicture;
	private String carType = "";
	/**
	 * Falls back to 1 when there are no arguments or no "type" key; any value other than 1, 2 or 3
	 * makes child taps do nothing.
	 */
	private int type = 1; // 1 车型详情 2 品牌页面 3 回调 FragmentInteraction

	private MyExpandableListViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.fragment_expandablelistview, null);
		Bundle args = getArguments();
		if (args != null) {
			type = args.getInt("type", 1);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast means this fragment must be hosted by SelectBrandActivity; any other host
		// throws ClassCastException here.
		infoid = ((SelectBrandActivity) getActivity()).getInfoid();
		carbrand = ((SelectBrandActivity) getActivity()).getCarBrand();
		carPicture = ((SelectBrandActivity) getActivity()).getCarPicture();
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.expendlist);
		expandableListView.setGroupIndicator(null);
		// With an empty or null id no request is sent and the list never gets an adapter.
		if (!TextUtils.isEmpty(infoid)) {
			requestData();
		}
	}

	/**
	 * 获取数据
	 */
	private void requestData() {
		String url = "http://www.carbrands.example/choose/getnewcar/" + infoid;
		// A failure shows the exception text as a long toast, and a success hands the raw body to
		// setData.
		CommonAPI.get(getActivity(), url, new ResponseHandler() {

			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(getActivity(), exceptionString);
			}

			@Override
			public void onSuccess(String responseString) {
				setData(responseString);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * The final bean is captured by the child listener, which indexes getInfo() by group and
	 * getSerieslist() by child, e.g. group 0, child 2 reads the third series under the first
	 * heading.
	 */
	protected void setData(String responseString) {
		final CarBeanSort bean = GsonUtil.GsonToBean(responseString,CarBeanSort.class);
		adapter = new MyExpandableListViewAdapter(getActivity(), bean);
		expandableListView.setAdapter(adapter);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Type 1 opens CarDetailWebView for the series, passing its detail URL, name, icon
				// and price as extras.
				if (type == 1) {
					String infoid = bean.getInfo().get(groupPosition)
							.getSerieslist().get(childPosition).getInfoid();
					String carTypeName = bean.getInfo().get(groupPosition)
							.getSerieslist().get(childPosition).getName();
					String infoUrl = "http://www.carbrands.example/chooseCar/cardetail/" + infoid;// 车详情
					Intent intent = new Intent(getActivity(),CarDetailWebView.class);
					intent.putExtra("url", infoUrl);
					intent.putExtra("title", carTypeName);
					intent.putExtra("picurl", bean.getInfo().get(groupPosition).getSerieslist()
							.get(childPosition).getIcon_url());
					intent.putExtra("price", bean.getInfo().get(groupPosition).getSerieslist()
							.get(childPosition).getPrice());
					startActivity(intent);
				} else if (type == 2) {
					String carbrand = bean.getInfo().get(groupPosition)
							.getSerieslist().get(childPosition).getName();
					Intent intent = new Intent(getActivity(), BrandActivity.class);
					intent.putExtra("carModel", carbrand);
					intent.putExtra("carBrand", bean.getInfo().get(groupPosition)
									.getTitle());
					startActivity(intent);
				} else if (type == 3) {
					String carTypeName = bean.getInfo().get(groupPosition)
							.getSerieslist().get(childPosition).getName();
					String infoid = bean.getInfo().get(groupPosition)
							.getSerieslist().get(childPosition).getInfoid();
					String brandName = bean.getInfo().get(groupPosition).getTitle();
					listterner.process(carTypeName,infoid,brandName);
				}
				
				return false;
			}
		});
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group taps, so groups cannot be collapsed; with the loop
				// below, every group stays open.
				return true;
			}
		});
		// Expands each group once after binding, e.g. three headings give expandGroup(0), (1) and
		// (2).
		for (int i = 0; i < bean.getInfo().size(); i++) {
			expandableListView.expandGroup(i);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Checked at attach time, so a host without the callback fails at once with
		// IllegalArgumentException rather than on a later type 3 tap.
		if (activity instanceof RightFragment.FragmentInteraction) {
			listterner = (FragmentInteraction) activity;
		} else {
			throw new IllegalArgumentException(
					"activity must implements FragmentInteraction");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listterner = null;
	}

	public interface FragmentInteraction {

		public void process(String carTypeName, String infoid,String carBrand);
	}

}
