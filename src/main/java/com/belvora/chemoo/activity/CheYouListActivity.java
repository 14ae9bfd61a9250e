/*
 * Shows a pull-to-refresh list of car-club users whose source is picked by the "type" extra: 1
 * approved club members, 2 people near a coordinate, 3 a keyword search, 4 a filtered search, 5
 * pending club members. initData reads that type's extras, builds the adapter over one shared list
 * and loads page 0. Pulling down reloads from page 0 and pulling up asks for the next page, both
 * through refreshData, whose response setData either replaces or extends the rows. For type 1 with
 * an admin status, a context menu removes a member from the IM group and then from the list.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CheyouAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CheyouBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 此类描述的是：车友成员
 */
public class CheYouListActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_back;
    private CheyouAdapter adapter;
    /**
     * Rows shown by the adapter: created once in initData, passed to the adapter's constructor and
     * changed in place, each change followed by notifyDataSetChanged; the click and delete
     * handlers index into it.
     */
    List<CheyouBean> list;
    private PullToRefreshListView refreshLv;
    public ListView listView;
    /**
     * Zero-based page sent as pageNumber: reset to 0 by pull-down, raised by pull-up, and lowered
     * again when a request fails so the same page is asked for next time.
     */
    private int page = 0;
    /**
     * Chooses which extras are read, the title, the request fields and the endpoint; only 1 to 5
     * are handled, and 1 is used when the extra is missing.
     */
    private int type = 1;  //加载的类型
    /**
     * Endpoint set by refreshData from type; member and pending-member lists share one endpoint,
     * keyword and filtered searches share another.
     */
    private String url;

    /**
     * 附近的人
     */
    double mLatitude, mLongitude;

    /**
     * Stays "0" for types 2 to 4, while types 1 and 5 take it from the extras; initData parses it
     * with Long.parseLong, so those two types need a numeric "infoid" extra. It also serves as the
     * IM group id when deleting a member.
     */
    private String infoid = "0"; //车友会id
    /**
     * 条件搜索
     */
    private String mSex;
    /**
     * Type 4 filter values, sent exactly as read from the extras, so any absent extra is sent as
     * null.
     */
    private String mMinAge;
    private String mMaxAge;
    private String mProvince;
    private String mCity;
    private String mCarBrand;
    private String mCarModel;
    /**
     * 关键字搜索
     */
    private String keyword;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_listview_title;

    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        refreshLv = (PullToRefreshListView) findViewById(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);// 设置PullToRefreshListView在刷新时滚动
        listView = refreshLv.getRefreshableView();
        // The two flags are pause-on-scroll and pause-on-fling, so image loading keeps going
        // during ordinary scrolling and pauses only while the list is flung.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        refreshLv.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemListener);

    }

    @Override
    protected void initData(Intent i, Bundle savedInstanceState) {
        type = i.getIntExtra("type", 1);
        // Each branch reads only its own extras and sets the title; fields of the other types keep
        // their defaults.
        if (1 == type) {
            infoid = i.getStringExtra("infoid");
            tv_title.setText("车友会成员");
            String userStatus = i.getStringExtra("status");
            // The delete menu exists only for type 1 when the status extra is exactly "ADMIN"; its
            // item id 0 is what onContextItemSelected dispatches on.
            if ("ADMIN".equals(userStatus)) {
                listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        menu.add(0, 0, 0, "删除该成员");
                    }
                });
            }
        } else if (2 == type) {
            mLatitude = i.getDoubleExtra("latitude", 0);
            mLongitude = i.getDoubleExtra("longitude", 0);
            tv_title.setText("附近的人");
        } else if (3 == type) {
            keyword = i.getStringExtra("keyword");
            tv_title.setText("车友");
        } else if (4 == type) {
            mSex = i.getStringExtra("gender");
            mMinAge = i.getStringExtra("minAge");
            mMaxAge = i.getStringExtra("maxAge");
            mProvince = i.getStringExtra("province");
            mCity = i.getStringExtra("city");
            mCarBrand = i.getStringExtra("carBrand");
            mCarModel = i.getStringExtra("carModel");
            tv_title.setText("车友");
        } else if (5 == type) {
            infoid = i.getStringExtra("infoid");
            tv_title.setText("新的朋友");
        }


        list = new ArrayList<CheyouBean>();
        adapter = new CheyouAdapter(CheYouListActivity.this,
                list, Long.parseLong(infoid), type);
        refreshLv.setAdapter(adapter);
        listView = refreshLv.getRefreshableView();
        // First load runs with page 0, so setData fills the empty list.
        refreshData();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        boolean isConsumed = true;
        switch (item.getItemId()) {
            case 0:
                // List-view positions are treated as one ahead of list indices, the same offset
                // the click handler uses; e.g. position 3 deletes list.get(2).
                deleteMember(menuInfo.position - 1, "" + list.get(menuInfo.position - 1).getId());
                break;
            default:
                // Any other menu item falls through to the default handling and its result.
                isConsumed = super.onContextItemSelected(item);
        }
        return isConsumed;
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 实例化上拉、下拉刷新事件
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {

            // Back to page 0 so setData replaces the rows instead of appending.
            page = 0;
            // Restores the footer's load-more labels and rotating drawable, undoing
            // setNoMoreLayout after an earlier empty page.
            ILoadingLayout startLabels = refreshLv.getLoadingLayoutProxy(
                    false, true);// 获取上拉footer显示的风格
            startLabels.setPullLabel("向上拉动加载更多");
            startLabels.setRefreshingLabel("加载中");
            startLabels.setReleaseLabel("松开可以加载更多");
            Drawable loadingDrawable = getResources().getDrawable(
                    R.drawable.pull_refresh_default_ptr_rotate);
            startLabels.setLoadingDrawable(loadingDrawable);
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            page++;
            // With no rows loaded no request is sent; the indicator is only closed after a 300 ms
            // delay.
            if (list == null || list.size() == 0) {
                refreshLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);

            } else {
                refreshData();
            }

        }

    };

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Taps are ignored while no rows are loaded; otherwise position 1 opens the profile of
            // list.get(0).
            if (list == null || list.size() == 0) {
                return;
            }
            Intent i = new Intent(CheYouListActivity.this,
                    OthersInfoActivity.class);
            i.putExtra("userid", list.get(position - 1).getId());
            startActivity(i);
        }
    };


    /**
     * 获取数据
     */
    private void refreshData() {
        RequestParams params = new RequestParams();
        // pageNumber goes out for every type; the switch adds the type's own fields and endpoint.
        params.put("pageNumber", page);
        switch (type) {
            case 1:
                params.put("id", infoid);
                // The member endpoint filters by status: THROUGH lists approved members here,
                // AUDIT lists pending requests in type 5.
                params.put("status", "THROUGH");
                url = "https://api.carclub.example/carClub/memberList";
                break;
            case 2:
                params.put("latitude", Double.valueOf(mLatitude));
                params.put("longitude", Double.valueOf(mLongitude));
                url = "https://api.carclub.example/geo/position/nearby";
                break;
            case 3:
                params.put("keyWord", keyword);
                url = "https://api.carclub.example/user/query";
                break;
            case 4:
                params.put("gender", mSex);
                params.put("minAge", mMinAge);
                params.put("maxAge", mMaxAge);
                params.put("province", mProvince);
                params.put("city", mCity);
                params.put("carBrand", mCarBrand);
                params.put("carModel", mCarModel);
                url = "https://api.carclub.example/user/query";
                break;
            case 5:
                params.put("id", infoid);
                params.put("status", "AUDIT");//待审核请求传AUDIT
                url = "https://api.carclub.example/carClub/memberList";
                break;
        }
        CommonAPI.post(CheYouListActivity.this, url, params, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // Undoes the pull-up increment; e.g. page 3 fails, page drops to 2, and the next
                // pull-up requests 3 again. Page 0 stays 0.
                T.showMsgS(CheYouListActivity.this, exceptionString);
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String responseString) {
                setData(responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the refresh indicator and progress dialog
                // close either way.
                refreshLv.onRefreshComplete();
                progress.dismiss();
            }
        });
    }

    private void setData(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            refreshLv.onRefreshComplete();
            return;
        }
        // On page 0 the old rows are dropped before parsing, so a pull-down replaces the list even
        // when the new response holds no rows.
        if (page == 0 && list.size() != 0) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        List<CheyouBean> datas = GsonUtil.jsonToList(responseString,
                CheyouBean.class);
        // An empty or unparseable page switches the footer to "no more" text; rows from earlier
        // pages stay.
        if (datas != null && datas.size() > 0) {
            list.addAll(datas);

            adapter.notifyDataSetChanged();
        } else {
            setNoMoreLayout();
            refreshLv.onRefreshComplete();
        }
    }

    /**
     * Sets the footer (end) loading layout to "no more" text for the pull, refreshing and release
     * states, with a blank ColorDrawable in place of the spinner; onPullDownToRefresh puts the
     * normal footer back.
     */
    private void setNoMoreLayout() {
        ILoadingLayout endLabels = refreshLv.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("没有更多");
        endLabels.setRefreshingLabel("没有更多");
        endLabels.setReleaseLabel("没有更多");
        ColorDrawable drawable = new ColorDrawable();    //透明
        endLabels.setLoadingDrawable(drawable);
    }

    /**
     * 删除群组成员
     *
     * @param index 标识这是第几个item
     * @param userid
     */
    private void deleteMember(final int index, String userid) {
        final CheyouBean member = list.get(index);
        List<String> deleteUsers = new ArrayList<String>();
        deleteUsers.add(userid);
        // infoid is the IM group id and userid the single member to remove; the reason text
        // travels with the request.
        TIMGroupManagerExt.DeleteMemberParam param = new TIMGroupManagerExt.DeleteMemberParam(infoid, deleteUsers);
        param.setReason("some reason");
        TIMGroupManagerExt.getInstance().deleteGroupMember(param, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int code, String desc) {
                String errorTips = "删除群成员失败-code-" + code + "-msg-" + desc;
                // Shows the SDK's error code and message; the list is left unchanged.
                T.showMsgL(CheYouListActivity.this, errorTips);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                // Only the first result is read, matching the one user sent: 1 means removed, 2
                // not a member, 0 or any other value a failure.
                long resultCode = timGroupMemberResults.get(0).getResult();
                if (0 == resultCode) {
                    T.showMsgL(getApplicationContext(), "删除失败！");
                } else if (1 == resultCode) {
                    T.showMsgL(getApplicationContext(), "删除成功！");
                    // The member captured when the request was sent is removed, even if the
                    // list has shifted since; only after the IM side reports success.
                    list.remove(member);
                    adapter.notifyDataSetChanged();
                } else if (2 == resultCode) {
                    T.showMsgL(getApplicationContext(), "删除失败，不是群组成员！");
                } else {
                    T.showMsgL(getApplicationContext(), "删除失败！");
                }
            }
        });
    }
}
