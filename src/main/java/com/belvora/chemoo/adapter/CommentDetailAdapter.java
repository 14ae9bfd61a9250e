/*
 * Binds PostComment items to item_detail_comment rows, filling only avatar, nickname, relative
 * time and content. It has no reply previews and no click handling. The list, margin and
 * reply-formatting helpers follow the same rules as the main comment list adapter: setResult swaps
 * the list reference, add appends in place, and the caller must notify the list view of changes.
 */
package com.belvora.chemoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.PostComment;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentDetailAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private int marginSpace;
    private Context context;
    private List<PostComment> list;
    DisplayImageOptions options;

    public CommentDetailAdapter(Context context, List<PostComment> list) {
        this.context = context;
        this.list = list;
        // Converts 5dp to pixels for the Activity's density; the cast fails for a non-Activity
        // context.
        marginSpace = ScreenUtil.dp2px((Activity) context, 5);
    }

    public void setResult(List<PostComment> result) {
        this.list = result;
    }

    /**
     * Grows the current list in place, so a list passed to setResult must be mutable.
     */
    public void add(List<PostComment> infos) {
        list.addAll(infos);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PostComment getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Inflates the row and caches its views only when no recycled view is passed in; otherwise
        // it reuses the holder saved in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_detail_comment, null);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.tv_content = view.findViewById(R.id.tv_content);
            holder.riv_icon = view.findViewById(R.id.riv_icon);
            holder.ll_container = view.findViewById(R.id.ll_container);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final PostComment bean = getItem(position);
        String url = getItem(position).getReplierAvatar();
        imageLoader.displayImage(url, holder.riv_icon, CheMaHeApp.getAvatarOption());
        holder.tv_name.setText(getItem(position).getReplierNickname());
        // A creation time of zero shows the fixed just-now label; any other value is formatted by
        // TimeFormater.
        if (getItem(position).getCreateTime() == 0) {
            holder.tv_time.setText("刚刚");
        } else {
            holder.tv_time.setText(TimeFormater.when(getItem(position).getCreateTime()));
        }
        holder.tv_content.setText(getItem(position).getReplyContent());
        return view;
    }

    // 设置评论内容
    private void setText(int i, PostComment bean, TextView textView, int length) {
        // An index below length renders child i as "nickname : content" in 13sp; any other index
        // renders the reply total in 15sp blue.
        if (i < length) {
            textView.setText(bean.getChildrenList().get(i).getReplierNickname() + " : " + bean.getChildrenList().get(i).getReplyContent());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(0xff353535);
        } else {
            // Takes the larger of the reported child count and the loaded child list size, so the
            // total never reads lower than the replies present.
            textView.setText("共" + (bean.getChildrenCount()>=bean.getChildrenList().size()?bean.getChildrenCount():bean.getChildrenList().size()) + "条回复");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(0xff4c96d6);
        }

    }

    /**
     * Holds the row's views and is kept in the view tag for reuse.
     */
    class ViewHolder {
        CircleImageView riv_icon;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        LinearLayout ll_container;
    }

}
