/*
 * Shows a grid of nearby users passed in through the intent and opens a user's profile when a cell
 * is tapped. initData reads the list and, only if it has entries, sizes each square cell from the
 * screen width and binds the adapter. setListener routes taps to onItemClick, which looks the user
 * up by grid position.
 */
package com.belvora.chemoo.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.nearby.adapter.ClusterGridAdapter;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.vo.NearbyPoi;

import java.util.List;

/**
 * 功能：显示附近用户信息
 */
public class ClusterUserActivity extends TitleActivity implements
		AdapterView.OnItemClickListener {

	private GridView gridView;
	private int screenWidth;
	private int itemWidthHeight; // 每个图片的宽度
	private ClusterGridAdapter adapter;
	private List<NearbyPoi> users;

	@Override
	protected int getContentResId() {
		return R.layout.view_grid;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		gridView = (GridView) findView(R.id.gridView);
	}

	@Override
	protected void initData(Intent bundle, Bundle savedInstanceState) {
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("附近的用户");
		// The list is read with an unchecked cast. When it is absent or empty, the method returns
		// before an adapter is set, so the grid shows no cells.
		users = (List<NearbyPoi>) bundle.getSerializableExtra("KEY_EXTRA_POI_USER");
		if(null == users || users.size() == 0){
			return;
		}
		screenWidth = ScreenUtil.getScreenW(this);
		// Five columns share the width left after padding and four 15dp gaps. For example, a
		// 1080px screen with no padding and 15dp = 45px gives (1080 - 180) / 5 = 180px per cell.
		itemWidthHeight = (screenWidth - gridView.getPaddingLeft()
				- gridView.getPaddingRight() - ScreenUtil.dp2px(this, 15) * 4) / 5;

		adapter = new ClusterGridAdapter(this, users, itemWidthHeight);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid positions map one-to-one onto users, the same list given to the adapter.
		NearbyPoi nearbyPoi = users.get(position);
		if(nearbyPoi != null){
			Intent intent = new Intent(this, OthersInfoActivity.class);
			intent.putExtra("userid", nearbyPoi.getId());
			startActivity(intent);
		}else{
			T.showMsgS(this, "无法获取用户信息");
		}
	}
}
