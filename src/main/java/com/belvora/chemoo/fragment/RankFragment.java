/*
 * Shows a paged ranking list of users for the `type` passed in the arguments. The first three
 * entries of page 0 go into a header view with avatar, name and gender/age badge, and later
 * entries go into the adapter rows. Pull-down reloads page 0, and pull-up loads the next page
 * through refreshData and setData. Tapping a header avatar or a row opens that user's profile by
 * id.
 */
package com.belvora.chemoo.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.RankAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.RankBean;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseLazyFragment {


    private PullToRefreshListView refreshLv;
    private View headerView;
    private RankAdapter adapter;
    List<RankBean> list;
    private int page;
    private CircleImageView cir_head_icon1, cir_head_icon2, cir_head_icon3;
    private TextView tv_sexage, tv_sexage2, tv_sexage3, tv_name1, tv_name2, tv_name3;
    public ListView listView;
    private String type;
    private Drawable maleDrawable, femaleDrawable;

    @Override
    public View initView() {
        // Bounds are set once here because setCompoundDrawables draws a drawable at its own
        // bounds; without them the gender icons in the badges would not show.
        maleDrawable = getActivity().getResources().getDrawable(R.drawable.male);
        femaleDrawable = getActivity().getResources().getDrawable(R.drawable.female);
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(),
                maleDrawable.getMinimumHeight());
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(),
                femaleDrawable.getMinimumHeight());
        View view = View.inflate(getActivity(), R.layout.refresh_listview_bd, null);
        refreshLv = (PullToRefreshListView) view.findViewById(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true));
        listView.setOnItemClickListener(itemListener);
        refreshLv.setOnRefreshListener(refreshListener);
        // The header is only inflated here; initData attaches it to the list after the adapter is
        // set.
        headerView = View.inflate(getActivity(), R.layout.item_rank_headerview, null);
        tv_sexage = (TextView) headerView.findViewById(R.id.tv_sexage1);
        tv_sexage2 = (TextView) headerView.findViewById(R.id.tv_sexage2);
        tv_sexage3 = (TextView) headerView.findViewById(R.id.tv_sexage3);
        tv_name1 = (TextView) headerView.findViewById(R.id.tv_name1);
        tv_name2 = (TextView) headerView.findViewById(R.id.tv_name2);
        tv_name3 = (TextView) headerView.findViewById(R.id.tv_name3);
        cir_head_icon1 = (CircleImageView) headerView.findViewById(R.id.cir_head_icon1);
        cir_head_icon2 = (CircleImageView) headerView.findViewById(R.id.cir_head_icon2);
        cir_head_icon3 = (CircleImageView) headerView.findViewById(R.id.cir_head_icon3);
        return view;
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        // Without arguments the type is empty; it becomes a path segment of the request URL.
        type = arguments != null ? arguments.getString("type") : "";
        list = new ArrayList<>();
        adapter = new RankAdapter(getActivity(), list);
        refreshLv.setAdapter(adapter);
        listView = refreshLv.getRefreshableView();
        listView.addHeaderView(headerView);
        refreshData();
    }

    private void refreshData() {

        // The page is sent as a query parameter; onFinish closes the refresh indicator on both
        // success and failure.
        CommonAPI.get(getActivity(), "http://api.carapp.example/user/talentList/" + type + "?pageNumber=" + page, new ResponseHandler() {

            @Override
            public void onSuccess(String response) {
                setData(response);
            }

            @Override
            public void onFailure(String response, String s) {
                T.showMsgL(getActivity(), s);
                // Rolls back the page++ from pull-up so a retry asks for the same page; page stays
                // at 0 or above.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLv.onRefreshComplete();
            }
        });
    }

    private void setData(String response) {
        if (TextUtils.isEmpty(response)) {
            refreshLv.onRefreshComplete();
        } else {
            // Page 0 replaces earlier results; the clear is skipped when the list is already
            // empty.
            if (page == 0) {
                if (list.size() == 0) {
                } else {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            List<RankBean> datas = GsonUtil.jsonToList(response, RankBean.class);
            if (datas != null && datas.size() > 0) {
                list.addAll(datas);
                // The top three move to the header only when page 0 itself returned at least three
                // entries. For example, 10 entries on page 0 put entries 0 to 2 in the header and
                // leave 7 rows. A later page is simply appended.
                if (list.size() >= 3) {
                    if (page == 0 && datas.size() >= 3) {
                        //设置头部数据 初始化
                        cir_head_icon1.setOnClickListener(new CustomClickListener(list.get(0).getId()));
                        cir_head_icon2.setOnClickListener(new CustomClickListener(list.get(1).getId()));
                        cir_head_icon3.setOnClickListener(new CustomClickListener(list.get(2).getId()));

                        fillData(datas.get(0),tv_sexage,tv_name1,cir_head_icon1);
                        fillData(datas.get(1),tv_sexage2,tv_name2,cir_head_icon2);
                        fillData(datas.get(2),tv_sexage3,tv_name3,cir_head_icon3);

                        // Each removal shifts the list down, so removing index 0 three times drops
                        // the first three entries.
                        list.remove(0);
                        list.remove(0);
                        list.remove(0);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                setNoMoreLayout();
                refreshLv.onRefreshComplete();
            }
        }
    }

    private void fillData(RankBean rankBean, TextView tv_sexage1, TextView tv_name1, CircleImageView cir_head_icon1) {

        // Only "M" gets the male background and icon; any other value, null included, gets the
        // female ones.
        if ("M".equals(rankBean.getGender())) {
            tv_sexage1.setBackgroundDrawable(getActivity().getResources().
                    getDrawable(R.drawable.sex_age_male));
            tv_sexage1.setCompoundDrawables(maleDrawable, null, null, null);
        } else {
            tv_sexage1.setBackgroundDrawable(getActivity().getResources().
                    getDrawable(R.drawable.sex_age_female));
            tv_sexage1.setCompoundDrawables(femaleDrawable, null, null, null);
        }
        tv_sexage1.setText(DateUtil.getAge(rankBean.getBirthday()) + "");
        tv_name1.setText(rankBean.getName());
        ImageLoader.getInstance().displayImage(rankBean.getPicture(), cir_head_icon1,
                CheMaHeApp.getBigPhotoOption());

    }

    private void setNoMoreLayout() {
        ILoadingLayout proxy = refreshLv.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel("没有更多");
        proxy.setRefreshingLabel("没有更多");
        proxy.setReleaseLabel("没有更多");
        proxy.setLoadingDrawable(new ColorDrawable());
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            page = 0;
            ILoadingLayout proxy = refreshLv.getLoadingLayoutProxy(false, true);
            proxy.setPullLabel("向上拉动加载更多");
            proxy.setRefreshingLabel("加载中");
            proxy.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
            proxy.setLoadingDrawable(drawable);
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // page is advanced before the empty check, so a pull-up on an empty list still moves
            // page on even though no request is made.
            page++;
            if (list != null && list.size() != 0) {
                refreshData();
            } else {
                refreshLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300L);
            }
        }
    };

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 and 1 are the two rows ahead of the adapter's items, the first of them
            // the rank header added in initData, so row position p maps to list.get(p - 2).
            if (position - 2 >= 0) {
                Intent intent = new Intent(getActivity(), OthersInfoActivity.class);
                intent.putExtra("userid", list.get(position - 2).getId());
                startActivity(intent);
            }
        }
    };

    /**
     * Keeps the id of one header user so that each of the three avatars opens its own profile.
     */
    class CustomClickListener implements View.OnClickListener {
        private long userid;

        public CustomClickListener(long userid) {
            this.userid = userid;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), OthersInfoActivity.class);
            intent.putExtra("userid", userid);
            startActivity(intent);
        }

    }
}
