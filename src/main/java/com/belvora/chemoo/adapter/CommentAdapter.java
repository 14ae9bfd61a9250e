/*
 * Binds a list of PostComment to item_comment rows showing avatar, nickname, relative time and
 * content, plus a nested container with up to three child-reply previews and a total-replies line.
 * Tapping that container opens CommentListDetail with the comment id and the comment bean.
 * setResult swaps the backing list and add appends to it; neither calls notifyDataSetChanged, so
 * the caller must do that for the list view to refresh. The constructor casts the context to
 * Activity.
 */
package com.belvora.chemoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.CommentListDetail;
import com.belvora.chemoo.bean.PostComment;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private int marginSpace;
    private Context context;
    private List<PostComment> list;
    DisplayImageOptions options;

    public CommentAdapter(Context context, List<PostComment> list) {
        this.context = context;
        this.list = list;
        // Converts 5dp to pixels once; this spacing is later applied on all four sides of each
        // reply preview. A non-Activity context fails here with ClassCastException.
        marginSpace = ScreenUtil.dp2px((Activity) context, 5);
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * on the next bind.
     */
    public void setResult(List<PostComment> result) {
        this.list = result;
    }

    /**
     * Appends in place to whichever list is current, so that list must be mutable.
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
        // The position is used as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_comment, null);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.tv_content = view.findViewById(R.id.tv_content);
            holder.riv_icon = view.findViewById(R.id.riv_icon);
            holder.ll_container = view.findViewById(R.id.ll_container);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A recycled row still holds the previous comment's reply views; clearing first stops them
        // from stacking up.
        holder.ll_container.removeAllViews();
        final PostComment bean = getItem(position);
        // One TextView per shown reply plus one summary line. With 2 children, size is 3: indexes
        // 0 and 1 are replies and index 2 is the summary. With 5 children, size is 4: indexes 0 to
        // 2 are replies and index 3 is the summary.
        if (bean.getChildrenList().size() > 0) {
            int size = 0;
            if (bean.getChildrenList().size() < 3) {
                size = bean.getChildrenList().size() + 1;
            } else {
                size = 4;
            }
            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = marginSpace;
                params.bottomMargin = marginSpace;
                params.leftMargin = marginSpace;
                params.rightMargin = marginSpace;
                textView.setLayoutParams(params);
                // The length passed equals the number of reply rows, so only the last index, where
                // i equals length, renders the summary.
                if (bean.getChildrenList().size() < 3) {
                    setText(i, bean, textView, bean.getChildrenList().size());
                } else {
                    setText(i, bean, textView, 3);
                }
                holder.ll_container.addView(textView);
            }
        }

        String url = getItem(position).getReplierAvatar();
        imageLoader.displayImage(url, holder.riv_icon, CheMaHeApp.getAvatarOption());
        holder.tv_name.setText(getItem(position).getReplierNickname());
        // A zero creation time is shown with a fixed just-now label instead of going through
        // TimeFormater.
        if (getItem(position).getCreateTime() == 0) {
            holder.tv_time.setText("刚刚");
        } else {
            holder.tv_time.setText(TimeFormater.when(getItem(position).getCreateTime()));
        }
        holder.tv_content.setText(getItem(position).getReplyContent());

        // The listener is set again on every bind, so a recycled row opens the comment it
        // currently shows, not the one it first showed.
        holder.ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, CommentListDetail.class);
                intent.putExtra("commentId", getItem(position).getId());
                intent.putExtra("bean", bean);
                context.startActivity(intent);
            }
        });
        return view;
    }

    // 设置评论内容
    private void setText(int i, PostComment bean, TextView textView, int length) {
        // Indexes below length show that child as "nickname : content" in 13sp dark grey; any
        // other index shows the reply total in 15sp blue.
        if (i < length) {
            textView.setText(bean.getChildrenList().get(i).getReplierNickname() + " : " + bean.getChildrenList().get(i).getReplyContent());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(0xff353535);
        } else {
            // The total is the larger of getChildrenCount and the loaded child list size. For
            // example, a count of 2 with 3 loaded children shows 3.
            textView.setText("共" + (bean.getChildrenCount()>=bean.getChildrenList().size()?bean.getChildrenCount():bean.getChildrenList().size()) + "条回复");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(0xff4c96d6);
        }

    }

    /**
     * Caches the row's child views and is stored as the row's tag, so each recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        CircleImageView riv_icon;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        LinearLayout ll_container;
    }

}
