/*
 * Lists the user's saved delivery addresses and lets them be picked, added, edited or deleted.
 * initData creates the list and calls requestAddrList, which swipe-to-refresh also calls; setData
 * then puts the parsed entries into the list and the adapter. Tapping a row hands the address back
 * to the caller through setResult and closes the screen. Add and edit open AddressActivity with a
 * status extra and close this screen. Delete asks for confirmation, calls the server, and removes
 * the row locally on success.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.AddrListAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.AddrBean;
import com.belvora.chemoo.bean.AddrList;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class AddrManagerActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private Button btn_addr;
	private SwipeRefreshLayout swipe_refresh;
	private ListView mListView;
	private AddrListAdapter adapter;
	/**
	 * Backs the adapter and is indexed by adapter position in the click, menu and delete handlers,
	 * so it must hold the same rows the adapter shows.
	 */
	private List<AddrList.Data> list;
	/**
	 * Nothing in this class reassigns it, so onItemClick always returns 0 as the result code.
	 */
	private int resultCode = 0;
	/**
	 * Set when the delete item is chosen, and read by the dialog's confirm callback.
	 */
	private long addrId;
	/**
	 * Values sent as the "status" extra to AddressActivity: STATUS opens it for adding and
	 * STATUS_EDIT for editing.
	 */
	public static final int STATUS = 10002;
	public static final int STATUS_EDIT = 10003;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_addr_manager;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_addr = (Button) findViewById(R.id.btn_addr);
		swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setColorScheme(R.color.refresh_red,
				R.color.refresh_blue, R.color.refresh_yellow,
				R.color.refresh_green);
		mListView = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		tv_title.setText("收货地址管理");
		list = new ArrayList<>();
		requestAddrList();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		btn_addr.setOnClickListener(this);
		mListView.setOnItemClickListener(this);

		itemOnLongClick();
	}

	@Override
	protected void onViewClick(View v) {
		// Add starts AddressActivity and then finishes, so this list is not left on the back stack
		// behind the form.
		switch (v.getId()) {
		case R.id.btn_addr:
			Intent intent = new Intent();
			intent.putExtra("status", STATUS);
			intent.setClass(this, AddressActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		requestAddrList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent();
		// The caller receives addrId, a single addr string and linkman as name plus phone. The
		// addr string joins province, city and supAddress with no separator, so "A", "B" and "C"
		// give "ABC".
		mIntent.putExtra("addrId",list.get(position).getId());
		mIntent.putExtra("addr",list.get(position).getProvince() +list.get(position).getCity() + list.get(position).getSupAddress());
		mIntent.putExtra("name", list.get(position).getLinkman());
		mIntent.putExtra("phone", list.get(position).getPhone());

		setResult(resultCode, mIntent);
		finish();
	}

	private void requestAddrList() {
		String url = "http://api.shop.example/goods/addressList?";
		CommonAPI.get(this, url, new ResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progress.show();
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(getApplicationContext(), exceptionString
						+ "请求失败！");
			}

			@Override
			public void onSuccess(String responseString) {

				// Any statuses_code other than the string "10001" counts as failure and leaves the
				// list unchanged. progress.show in onStart pairs with progress.dismiss in
				// onFinish.
				AddrList bean = GsonUtil.GsonToBean(responseString,
						AddrList.class);
				if (!bean.getStatuses_code().equals("10001")) {
					T.showMsgL(AddrManagerActivity.this, "获取商品详情失败！");
				} else {
					setData(bean);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progress.dismiss();
			}
		});

	}

	private void setData(AddrList bean) {
		// An empty data list only stops the refresh spinner, and the list and adapter keep their
		// earlier rows. Otherwise the adapter is built on the first load and handed the new list
		// on later loads.
		if (bean.getData().size() == 0) {
			swipe_refresh.setRefreshing(false);
		} else {
			list.clear();
			list = bean.getData();
			if (adapter == null) {
				adapter = new AddrListAdapter(this, list);
				mListView.setAdapter(adapter);
			} else {
				adapter.setResult(list);
				adapter.notifyDataSetChanged();
			}
			swipe_refresh.setRefreshing(false);
		}
	}
	private void itemOnLongClick() {
		mListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// Item ids 0 and 1 are the cases switched on in onContextItemSelected. The
						// menu is attached to the ListView, so its menu info carries the
						// long-pressed adapter position.
						menu.add(0, 0, 0, "编辑");
						menu.add(0, 1, 0, "删除");
					}
				});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Final so that the dialog callback can pass this same row to deleteAddr after the user
		// confirms.
		final int position = info.position;
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent();
			// Edit mode sends only name, phone and id; the province, city and detail address are
			// not passed to the form.
			intent.putExtra("status", STATUS_EDIT);
			intent.putExtra("name", list.get(position).getLinkman());
			intent.putExtra("phone", list.get(position).getPhone());
			intent.putExtra("id", list.get(position).getId());
			intent.setClass(this, AddressActivity.class);
			startActivity(intent);
			finish();
			break;
		case 1:
				addrId = list.get(info.position).getId();
				final CommonDialog dialog = new CommonDialog(
						AddrManagerActivity.this, "是否删除此收货地址?", "确定",
						new CommonDialog.DialogClickListener() {
							@Override
							public void onClick(CommonDialog dialog) {
								deleteAddr(addrId, position);
							}
						}, "取消", new CommonDialog.DialogClickListener() {

							@Override
							public void onClick(CommonDialog dialog) {

							}
						});
				dialog.show();
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void deleteAddr(long id, final int position) {

		CommonAPI.get(this,
				"http://api.shop.example/goods/delAddress?addressId=" + id,
				new ResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						progress.show();
					}

					@Override
					public void onFailure(String responseString,
							String exceptionString) {
						T.showMsgL(getApplicationContext(),
								exceptionString + "请求失败！");
					}

					@Override
					public void onSuccess(String responseString) {
						AddrBean addrbean = GsonUtil.GsonToBean(responseString,
								AddrBean.class);
						if (!addrbean.getStatuses_code().equals("10001")) {
							T.showMsgL(AddrManagerActivity.this, "删除失败！");
						} else {
                           T.showMsgL(AddrManagerActivity.this, "删除成功！");
                          // position is the row index taken when the menu opened, so removing by
                          // index relies on list holding the same rows until now. adapter is set
                          // because a row can only be long-pressed after setData has built it.
                          list.remove(position);
							adapter.setResult(list);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progress.dismiss();
					}
				});
	}
}
