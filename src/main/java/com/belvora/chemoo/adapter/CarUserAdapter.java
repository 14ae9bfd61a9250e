/*
 * Backs a list view of users tied to a car, binding each CarBean.UserCar to a row with avatar,
 * nickname, a gender-styled age badge and a signature. The constructor prepares the male and
 * female icons once, and getView picks one of them for each row from the gender field. The list
 * reference is shared with the caller, and setResult and add change it without refreshing the
 * view. requestAgree posts a consent request and, on success, drops the row at the given index and
 * refreshes the list.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarBean;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarUserAdapter extends BaseAdapter {

    private List<CarBean.UserCar> list;
    private Context context;
    private Drawable maleDrawable;
    private Drawable femaleDrawable;

    public CarUserAdapter(Context context, List<CarBean.UserCar> list) {
        this.context = context;
        this.list = list;
        // Both icons are loaded once here and shared by every row instead of being fetched on each
        // bind.
        maleDrawable = context.getResources().getDrawable(R.drawable.male);
        femaleDrawable = context.getResources().getDrawable(R.drawable.female);
        // setCompoundDrawables draws with each drawable's own bounds, so they are set to the
        // minimum size here; with empty bounds the icons would not show.
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CarBean.UserCar getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置资源
     * @param list
     */
    public void setResult(List<CarBean.UserCar> list){
        this.list = list;
    }

    /**
     * 添加数据
     * @param infos
     */
    public void add(List<CarBean.UserCar> infos) {
        list.addAll(infos);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if(view == null){
            holder = new ViewHolder();
            view = View.inflate(context,R.layout.item_search_cheyou,null);
            holder.circleIv = (CircleImageView) view.findViewById(R.id.cir_iv);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_sexage = (TextView) view.findViewById(R.id.tv_sexage);
            holder.tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
            holder.btn_agree = (Button) view.findViewById(R.id.btn_agree);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_name.setText(getItem(i).getNickname());
        ImageLoader.getInstance().displayImage(list.get(i).getAvatarFile(), holder.circleIv, CheMaHeApp.getAvatarOption());
        // Comparing from the constant side means a null gender does not throw, and any value other
        // than "M", null included, gets the female style.
        if("M".equals(getItem(i).getGender())){
            holder.tv_sexage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
            holder.tv_sexage.setCompoundDrawables(maleDrawable, null, null, null);
        }else {
            holder.tv_sexage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
            holder.tv_sexage.setCompoundDrawables(femaleDrawable, null, null, null);
        }
        // Appending an empty string turns the age into text; passing the bare number to setText
        // would make it a resource id lookup.
        holder.tv_sexage.setText(DateUtil.getAge((getItem(i).getBirthday()))+"");
        holder.tv_introduce.setText(getItem(i).getSignature());

        return view;
    }

    /**
     * Sends status CONSENT with the club info id and the user id. The position is the row index at
     * the moment of the call, and that same index is used when the response arrives.
     */
    private void requestAgree(long infoid,long userid,final int position){
        RequestParams params = new RequestParams();
        params.put("status", "CONSENT");
        params.put("id",infoid);
        params.put("userId", userid);

        CommonAPI.post(context, "http://api.service.example/club/joinClub", params, new ResponseHandler() {
            @Override
            public void onSuccess(String content) {
                T.showMsgL(context, "加入车友会成功！");
                // Removes the row by index, then notifies so the list view redraws without it.
                list.remove(position);
                CarUserAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String e, String errorResponse) {

            }

            @Override
            public void onFinish() {

                super.onFinish();
            }
        });

    }

    class ViewHolder{
        private CircleImageView circleIv;
        private TextView tv_name,tv_sexage,tv_introduce;
        private Button btn_agree;
    }
}
