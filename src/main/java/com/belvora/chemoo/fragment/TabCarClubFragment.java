/*
 * Lists car clubs in a pull-to-refresh list, filtered by province, city, car brand and model, and
 * interest. Every filter change, pull-down or refresh broadcast resets the page to 0 and calls
 * refreshData, which posts all filters with the page number; setData then replaces or extends the
 * shared list. The city is chosen in a popup, the brand in a picker activity returned through
 * onActivityResult, and the interest in a grid popup filled from a list fetched once in initData.
 * initData registers the broadcast receiver, and onDestroy unregisters it.
 */
package com.belvora.chemoo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.CyhDetailsActivity;
import com.belvora.chemoo.activity.SelectBrandActivity;
import com.belvora.chemoo.adapter.CarClubAdapter;
import com.belvora.chemoo.adapter.InterestFilterAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarClubBean;
import com.belvora.chemoo.bean.InterestBean;
import com.belvora.chemoo.ui.view.MyGridView;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.wheel.widget.SelectCityPopupWindow;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class TabCarClubFragment extends BaseLazyFragment implements
        View.OnClickListener {


    public ListView listView;
    SelectCityPopupWindow menuWindow;
    private PullToRefreshListView refreshLv;
    /**
     * Zero-based page sent as pageNumber; filter changes and pull-down set it to 0, pull-up adds
     * one, and a failure steps back.
     */
    private int page;
    private TextView tv_addr;
    private TextView tv_brand;
    private View view_line;
    /**
     * Province and city start empty and are replaced only by a selection in the city popup.
     */
    private String province = "";
    private String city = "";
    /**
     * Brand and model come from the brand picker and the interest from the interest grid; all of
     * them are sent with every list request.
     */
    private String carModel;
    private String carBrand;
    private String mInterest;

    List<CarClubBean> list;
    private CarClubAdapter adapter;
    private TextView tv_interest;
    /**
     * Replaced by the fetched interest list, and interestFilterAdapter stays null until that list
     * arrives.
     */
    List<InterestBean> interestList;
    private InterestFilterAdapter interestFilterAdapter;
    private MyGridView gv;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_group_club,
                null);
        view_line = view.findViewById(R.id.view_line);
        tv_addr = (TextView) view.findViewById(R.id.tv_addr);
        tv_brand = (TextView) view.findViewById(R.id.tv_brand);
        tv_interest = (TextView) view.findViewById(R.id.tv_interest);

        refreshLv = (PullToRefreshListView) view
                .findViewById(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        refreshLv.setOnRefreshListener(refreshListener);
        tv_addr.setOnClickListener(this);

        tv_brand.setOnClickListener(this);
        tv_interest.setOnClickListener(this);
        listView.setOnItemClickListener(itemListener);
        return view;
    }

    @Override
    public void initData() {
        // Registered before the first load so that refresh broadcasts reach this fragment;
        // onDestroy undoes it.
        registerBoradcastReceiver();
        interestList = new ArrayList<InterestBean>();
        list = new ArrayList<CarClubBean>();
        adapter = new CarClubAdapter(getActivity(), list);
        refreshLv.setAdapter(adapter);
        refreshData();
        // Fetched once; a failure is ignored, and showPop then leaves the grid without an adapter.
        CommonAPI.get(getActivity(), "http://api.carclub.example/carClub/interestList", new ResponseHandler() {

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }

            @Override
            public void onSuccess(String responseString) {
                interestList = GsonUtil.jsonToList(responseString, InterestBean.class);
                interestFilterAdapter = new InterestFilterAdapter(getActivity(), interestList);


            }
        });

    }

    private void refreshData() {

        // Built fresh on each call from the current page and filter fields, so a filter change
        // takes effect on the next request.
        RequestParams params = new RequestParams();
        params.put("pageNumber", page);
        params.put("province", province);
        params.put("city", city);
        params.put("carBrand", carBrand);
        params.put("carModel", carModel);
        params.put("interest", mInterest);
        String value = "http://api.carclub.example/carClub/list";
        CommonAPI.post(getActivity(), value,params, new ResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String content, String code) {
                T.showMsgL(getActivity(), code);
                // Undoes the pull-up step, so a failed page is requested again on the next
                // pull-up.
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
                // Runs after both success and failure, ending the pull state and hiding the
                // progress shown in onStart.
                refreshLv.onRefreshComplete();
                progress.dismiss();
            }
        });
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            page = 0;
            // Restores the footer's normal labels and drawable, which an empty page may have
            // replaced.
            ILoadingLayout proxy = refreshLv
                    .getLoadingLayoutProxy(false, true);
            proxy.setPullLabel("向上拉动加载更多");
            proxy.setRefreshingLabel("加载中");
            proxy.setReleaseLabel("松开可以加载更多");
            Drawable rawable = getResources().getDrawable(
                    R.drawable.pull_refresh_default_ptr_rotate);
            proxy.setLoadingDrawable(rawable);
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            page++;
            // With no rows there is nothing to page, so no request is sent and the footer is
            // closed after 300 ms.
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

    private void setData(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            refreshLv.onRefreshComplete();
        } else {
            // The list is cleared before parsing, so any non-empty first-page response removes the
            // old rows, even one that yields no clubs.
            if (page == 0) {
                list.clear();
            }

            List<CarClubBean> datas = GsonUtil.jsonToList(responseString, CarClubBean.class);
            // datas may be null from jsonToList; a null result is treated as an empty page.
            if (page == 0 && (datas == null || datas.size() == 0)) {
                adapter.notifyDataSetChanged();
                // An empty first page tells the user that no club matches the filters.
                T.showMsgL(getActivity(), "车友会为空");
            }
            if (datas != null && datas.size() > 0) {
                list.addAll(datas);
                adapter.notifyDataSetChanged();
            } else {
                // No further clubs: the footer shows the no-more labels until the next pull-down
                // resets it.
                setNoMoreLayout();
                refreshLv.onRefreshComplete();
            }
        }

    }

    private void setNoMoreLayout() {
        ILoadingLayout proxy = refreshLv
                .getLoadingLayoutProxy(false, true);
        proxy.setPullLabel("没有更多");
        proxy.setRefreshingLabel("没有更多");
        proxy.setReleaseLabel("没有更多");
        proxy.setLoadingDrawable(new ColorDrawable());
    }

    private void setLocation() {

        // A new popup is created on each tap and shown at the bottom centre of the window that
        // holds tv_addr.
        menuWindow = new SelectCityPopupWindow(getActivity(), itemsOnClick);
        menuWindow.showAtLocation((View) getActivity().findViewById(R.id.tv_addr),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed on any button; only the finish button installs the callback
            // that applies the chosen city.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_finish:
                    menuWindow.setOnData(new SelectCityPopupWindow.OnGetData() {

                        @Override
                        public void onSeclectItem(String mCurrentProviceName,
                                                  String mCurrentCityName) {
                            // The label shows the city only, but both province and city are stored
                            // and sent, and the page is reset so the list is reloaded from its
                            // first page.
                            tv_addr.setText(mCurrentCityName);
                            province = mCurrentProviceName;
                            city = mCurrentCityName;
                            page = 0;
                            refreshData();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent localIntent = new Intent();
        switch (v.getId()) {
            case R.id.tv_addr:
                setLocation();
                break;

            case R.id.tv_brand:
                localIntent.setClass(getActivity(), SelectBrandActivity.class);
                // The picker is opened with type 3 and request code 0, which onActivityResult
                // matches.
                localIntent.putExtra("type", 3);
                startActivityForResult(localIntent, 0);
                break;
            case R.id.tv_interest:
                showPop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 0 and a returned intent is applied.
        if (requestCode == 0 && resultCode == 0 && data != null) {
            // The label prefers the model; with an empty "cartype" and a brand "X" it shows "X",
            // and carModel is still set from the empty extra.
            if (TextUtils.isEmpty(data.getStringExtra("cartype"))) {
                tv_brand.setText(data.getStringExtra("carBrand"));
            } else {
                tv_brand.setText(data.getStringExtra("cartype"));
            }
            carModel = data.getStringExtra("cartype");
            carBrand = data.getStringExtra("carBrand");
            page = 0;
            refreshData();
        }

    }

    private void showPop() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_interest_filter,
                null);
        gv = (MyGridView) view.findViewById(R.id.gv);
        // Until the interest list has loaded, the grid is shown without an adapter and so has no
        // items to pick.
        if (interestFilterAdapter != null) {
            gv.setAdapter(interestFilterAdapter);
        }
        // A new focusable popup as wide as the screen; the touch interceptor returns false, so
        // touches get the popup's normal handling.
        final PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setTouchable(true);
        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        ColorDrawable dw = new ColorDrawable(0xfff8f8f8);
        window.setBackgroundDrawable(dw);
        // Shown directly below the filter bar's divider line.
        window.showAsDropDown(view_line);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {

                // Marks the chosen cell, and grid positions index interestList directly with no
                // offset.
                interestFilterAdapter.setSelection(position);
                interestFilterAdapter.notifyDataSetChanged();
                window.dismiss();

                page = 0;
                // The interest's name becomes both the filter value and the label, and the page is
                // reset before reloading.
                mInterest = interestList.get(position).getName();
                tv_interest.setText(mInterest);
                refreshData();
            }

        });

    }


    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            // Taps are ignored while the list is empty; otherwise position 1 opens list.get(0).
            if (list == null || list.size() == 0) {
            } else {
                Intent localIntent = new Intent(getActivity(),
                        CyhDetailsActivity.class);
                // The club id is passed as a string under "infoid".
                localIntent.putExtra("infoid", ""
                        + list.get(position - 1).getId());
                startActivity(localIntent);
            }

        }
    };


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    // Only the car-club refresh action is handled; it reloads from page 0 with the
                    // current filters.
                    switch (action) {
                        case "com.belvora.chemahe.action.CarClub_REFRESH":
                            page = 0;
                            refreshData();
                            break;
                    }
                }
            }
        }

    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.belvora.chemahe.action.CarClub_REFRESH");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception from unregistering is swallowed, so super.onDestroy is always reached.
            activity.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
