/*
 * Shows a fixed three-row profile table of car, job and education for a UsersInfo passed in the
 * arguments under "bean". onCreateView builds valueList once from that object, with job and
 * education codes turned into text through UserAPI.TYPE.getDesc. MyAdapter pairs each label in
 * strArr with the value at the same index.
 */
package com.belvora.chemoo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.vo.UsersInfo;

import java.util.ArrayList;
import java.util.List;

public class OthersInfoFragment extends HeaderViewPagerFragment {

    public static OthersInfoFragment newInstance() {
        return new OthersInfoFragment();
    }

    private ListView listView;
    /**
     * Row labels; their count sets how many rows the adapter shows.
     */
    private String[] strArr = {"车型", "职业", "学历"};
    /**
     * Parallel to strArr by index; onCreateView appends to it and never clears it.
     */
    List<String> valueList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otherbaseinfo, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        Bundle args = getArguments();
        UsersInfo bean = null;
        if (args != null) {
            bean = (UsersInfo) args.getSerializable("bean");
        }
        // Each row shows "未知" whenever its own value is empty. A null bean makes these lines
        // throw.
        valueList.add(TextUtils.isEmpty(bean.getCarBrand()) ? "未知" : bean.getCarBrand() + " " + bean.getCarModel());
        // getDesc is called twice here, once for the empty test and once for the value shown.
        valueList.add(TextUtils.isEmpty(UserAPI.TYPE.getDesc(bean.getJobType())) ? "未知" : UserAPI.TYPE.getDesc(bean.getJobType()));
        valueList.add(TextUtils.isEmpty(UserAPI.TYPE.getDesc(bean.getEducation())) ? "未知" : UserAPI.TYPE.getDesc(bean.getEducation()));
        listView.setAdapter(new MyAdapter());
        return view;
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /**
     * Reuses recycled rows through a ViewHolder stored in the view tag, so findViewById runs only
     * when a row is first inflated.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts labels rather than values, so only the first three entries of valueList are
            // ever shown.
            return strArr.length;
        }

        @Override
        public String getItem(int position) {
            return valueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.iitem_others_baseinfo, null);
                holder.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
                holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_key.setText(strArr[position]);
            holder.tv_value.setText(valueList.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView tv_key, tv_value;
        }
    }
}
