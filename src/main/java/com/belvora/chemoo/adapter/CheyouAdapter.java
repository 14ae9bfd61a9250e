/*
 * Backs a list view of car club members or applicants, binding each CheyouBean to a row with
 * avatar, nickname, a gender-styled age badge and a signature. The club info id and a display type
 * come in through the constructor, and the type decides whether each row shows an agree button.
 * Tapping that button calls requestAgree, which posts a consent request for that row's user. On
 * success it removes that member from the list and refreshes. The list given to the constructor is
 * held by reference and changed in place.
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
import com.belvora.chemoo.bean.CheyouBean;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CheyouAdapter extends BaseAdapter {

    private List<CheyouBean> list;
    private Context context;
    private Drawable maleDrawable;
    private Drawable femaleDrawable;
    /**
     * The club info id, sent as the id parameter of every consent request from this adapter.
     */
    private long infoid;
    /**
     * Display mode, compared against 5 in getView.
     */
    private int type;
    /**
     * Overwritten on each bind with the id of the row just bound.
     */
    private long mUserid;

    public CheyouAdapter(Context context, List<CheyouBean> list,long infoid,int type) {
        this.context = context;
        this.list = list;
        this.infoid = infoid;
        this.type = type;
        maleDrawable = context.getResources().getDrawable(R.drawable.male);
        femaleDrawable = context.getResources().getDrawable(R.drawable.female);
        // Bounds are set because setCompoundDrawables uses them as given; with empty bounds the
        // icons would not draw.
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CheyouBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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

        holder.tv_name.setText((getItem(i).getNickname()));
        ImageLoader.getInstance().displayImage(list.get(i).getAvatarFile(), holder.circleIv, CheMaHeApp.getAvatarOption());
        // A null gender, or any value other than "M", falls through to the female style.
        if("M".equals(getItem(i).getGender())){
            holder.tv_sexage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
            holder.tv_sexage.setCompoundDrawables(maleDrawable, null, null, null);
        }else {
            holder.tv_sexage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
            holder.tv_sexage.setCompoundDrawables(femaleDrawable, null, null, null);
        }
        // The empty string turns the age into text, so setText does not treat it as a resource id.
        holder.tv_sexage.setText(DateUtil.getAge((getItem(i).getBirthday()))+"");
        holder.tv_introduce.setText(getItem(i).getSignature());
        mUserid = getItem(i).getId();
        // the agree button is shown only for type 5
        if(5 == type){
            holder.btn_agree.setVisibility(View.VISIBLE);
        }else {
            holder.btn_agree.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a recycled row's button acts on its current
        // position and not on the one it was first inflated for.
        holder.btn_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes the row's index so requestAgree can capture the member object before
                // sending.
                requestAgree(infoid,getItem(i).getId(),i);
            }
        });


        return view;
    }

    private void requestAgree(long infoid,long userid,final int position){
        // Taken before the request goes out, because only this object, not the index, is used when
        // the response arrives.
        final CheyouBean member = list.get(position);
        RequestParams params = new RequestParams();
        params.put("status", "CONSENT");
        params.put("id",infoid);
        params.put("userId", userid);

        CommonAPI.post(context, "http://api.service.example/club/joinClub", params, new ResponseHandler() {
            @Override
            public void onSuccess(String content) {
                T.showMsgL(context, "加入车友会成功！");
                // Removes the member captured when the request was sent, even if the list
                // has shifted since.
                list.remove(member);
                CheyouAdapter.this.notifyDataSetChanged();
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
