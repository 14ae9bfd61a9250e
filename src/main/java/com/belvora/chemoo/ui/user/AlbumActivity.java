/*
 * Shows a user's album pictures in a pull-to-refresh grid and opens a tapped picture in a gallery.
 * initData reads the user id, requests the first page, then builds the adapter over the shared
 * datas list. Each response appends its albums to datas and their paths to picturePath, both in
 * the same order. Pulling down clears both lists and reloads from baseId 0, and pulling up
 * requests the page after the last loaded picture's id.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.user.adapter.AlbumAdapter;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Album;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看个人相册
 *
 */
public class AlbumActivity extends TitleActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

	/**
	 * Backs the adapter, and results are appended in arrival order, so the last entry supplies the
	 * cursor for the next page.
	 */
	private List<Album> datas = new ArrayList<Album>();
	private AlbumAdapter adapter;
	private GridView mGridView;
	private PullToRefreshGridView refreshGridView;
	private long userId;
	/**
	 * Paging cursor passed to UserAPI.getAlbum: 0 for the first page, otherwise the pictureId of
	 * the last loaded album.
	 */
	private long baseId;
	/**
	 * Holds one path per entry of datas, index for index, so a grid position also indexes this
	 * list.
	 */
	private ArrayList<String> picturePath=new ArrayList<String>();

	@Override
	protected int getContentResId() {
		return R.layout.activity_album;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		refreshGridView = findView(R.id.album_gridview);
		mGridView = refreshGridView.getRefreshableView();
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("个人相册");
		// Falls back to -1 when the caller passes no userId.
		userId = intent.getLongExtra("userId", -1);
		getAlbum();
		initGridView();
	}

	private void initGridView() {
		// BOTH enables the pull-down callback (reload) and the pull-up callback (next page).
		refreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshGridView.setScrollingWhileRefreshingEnabled(true);
		adapter = new AlbumAdapter(this, datas);
		mGridView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		refreshGridView.setOnRefreshListener(this);
		mGridView.setOnItemClickListener(this);
	}

	private void getAlbum() {
		UserAPI.getAlbum(this, userId, baseId, new ResponseHandler() {
			@Override
			public void onSuccess(String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					// An empty or null page leaves both lists untouched, and onFinish still ends
					// the refresh indicator.
					List<Album> newAlbums = JSON.parseArray(responseString, Album.class);
					if (newAlbums != null && newAlbums.size() != 0) {
						datas.addAll(newAlbums);
						adapter.notifyDataSetChanged();
						for(Album ab:newAlbums){
							picturePath.add(ab.getPath());
						}
						refreshGridView.onRefreshComplete();
					}
				}
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the spinner stops even when nothing was added.
				refreshGridView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	protected void onLeftClick(View leftTv) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PictureGalleryActivity.class);
		// The whole path list is sent along with the tapped position, so the gallery can open at
		// that picture and page through the rest.
		intent.putStringArrayListExtra("imgPaths", picturePath);
		intent.putExtra("key_item_index", position);
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Clears both lists so that reloading page one does not duplicate old entries.
		if (datas.size() != 0) {
			datas.clear();
			adapter.notifyDataSetChanged();
		}
		if (picturePath.size() != 0){
			picturePath.clear();
		}
		baseId = 0;
		getAlbum();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// With nothing loaded there is no last id to page from, so the refresh is simply ended.
		if (datas.size() == 0) {
			refreshGridView.onRefreshComplete();
		} else {
			// For example, if the last loaded album has pictureId 57, the next request asks for
			// pictures after 57 and appends them.
			baseId = datas.get(datas.size() - 1).getPictureId();
			getAlbum();
		}
	}

}
