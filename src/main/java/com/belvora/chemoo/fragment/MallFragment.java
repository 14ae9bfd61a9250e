/*
 * Shows a goods list. initView inflates a ListView. initData fetches the goods endpoint with
 * CommonAPI, parses the reply into a GoodsBean and binds its data through a MallAdapter. A
 * progress dialog stays up from the request's onStart to its onFinish. Failures, and replies whose
 * status code is not 10001, are shown as a long toast instead of a list.
 */
package com.belvora.chemoo.fragment;

import android.view.View;
import android.widget.ListView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.MallAdapter;
import com.belvora.chemoo.adapter.MallHsAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.view.MallHsView;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GoodsBean;

public class MallFragment extends BaseLazyFragment {

    private ListView lv;
    private MallHsView mallHsView;
    private MallHsAdapter mallHsAdapter;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_mall, null);
        lv = (ListView) view.findViewById(R.id.lv);
        return view;
    }

    @Override
    public void initData() {
        final String url = "http://api.carshop.example/goods/index?";

        CommonAPI.get(getActivity(), url, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(getActivity(), exceptionString + "请求失败！");
            }

            @Override
            public void onSuccess(String responseString) {
                final GoodsBean bean = GsonUtil.GsonToBean(responseString, GoodsBean.class);
                // The status code is compared as a string. Any value other than 10001 shows the
                // raw response text and leaves the list unchanged.
                if (!bean.getStatuses_code().equals("10001")) {
                    T.showMsgL(getActivity(), responseString);
                } else {
                    fillData(bean);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    private void fillData(GoodsBean bean) {
        // Each successful load builds a new adapter, which replaces any earlier one on the
        // ListView.
        MallAdapter mallAdapter = new MallAdapter(getActivity(), bean.getData());
        lv.setAdapter(mallAdapter);
    }
}
