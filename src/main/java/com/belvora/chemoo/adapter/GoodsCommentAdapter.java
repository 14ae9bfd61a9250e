/*
 * Binds GoodsComment.Comment items to item_comment_goods rows showing nickname, formatted
 * timestamp, content, a color line and an avatar, plus a row of up to three square picture
 * thumbnails. Tile and spacing sizes come from the screen width once in the constructor. Tapping a
 * thumbnail opens PictureGalleryActivity with the comment's full path list and the tapped index.
 * setResult and add change the list but leave refreshing to the caller.
 */
package com.belvora.chemoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.GoodsComment;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.qcloud.ui.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GoodsCommentAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private int screenW;
    private int restSpace;
    private int marginSpace;
    private Context context;
    private List<GoodsComment.Comment> list;
    DisplayImageOptions options;
    /**
     * Holder kept as a field and overwritten on every getView call; initImage receives it as a
     * parameter.
     */
    private ViewHolder holder = null;
    private static final String ID_PREFIX = "20181019";

    public GoodsCommentAdapter(Activity context, List<GoodsComment.Comment> list) {
        this.context = context;
        this.list = list;

        // Usable width is the screen width minus 20dp, which leaves 10dp on each side.
        screenW = ScreenUtil.getScreenW(context) - ScreenUtil.dp2px(context, 20);//图片给10dp边距

        restSpace = ScreenUtil.dp2px(context, 10); //左右边距

        marginSpace = ScreenUtil.dp2px(context, 5); //间距
    }

    public void setResult(List<GoodsComment.Comment> result) {
        this.list = result;
    }

    public void add(List<GoodsComment.Comment> infos) {
        list.addAll(infos);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GoodsComment.Comment getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Builds the row and its holder only when no view is passed in for reuse; otherwise it
        // takes the holder from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_comment_goods, null);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.tv_content = view.findViewById(R.id.tv_content);
            holder.tv_color = view.findViewById(R.id.tv_color);
            holder.riv_icon = view.findViewById(R.id.cir_icon);
            holder.ll_container = view.findViewById(R.id.ll_container);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final GoodsComment.Comment bean = list.get(position);
        // Clears thumbnails left over from the comment this recycled row showed before.
        holder.ll_container.removeAllViews();
        final List<String> imgPathList = bean.getPicture();
        // When there are no pictures the container is set to GONE, so it takes no space in the
        // row.
        if (imgPathList.size() > 0) {
            holder.ll_container.setVisibility(View.VISIBLE);
            initImage(imgPathList, bean, holder);
        } else {
            holder.ll_container.setVisibility(View.GONE);
        }
        holder.tv_name.setText(bean.getNickname());
        // The numeric createTime is turned into a string by concatenation because timestamp2Str
        // takes a string.
        holder.tv_time.setText(TimeUtil.timestamp2Str(bean.getCreateTime() + ""));
        holder.tv_content.setText(bean.getReplyContent());
        holder.tv_color.setText("颜色: " + bean.getGoodsColor());

        imageLoader.displayImage(bean.getAvatarFile(), holder.riv_icon, options);
        return view;
    }

    private void initImage(List<String> imgsPath, GoodsComment.Comment bean, ViewHolder holder) {
        // A tile view is built for each path, but only indexes 0 to 2 are attached, so at most
        // three thumbnails appear.
        for (int i = 0; i < imgsPath.size(); i++) {
            View view = setImageLocation(i, imgsPath);
            if (i < 3) {
                holder.ll_container.addView(view);
            }
        }
    }

    private View setImageLocation(final int position, final List<String> imgPaths) {
        final String url = imgPaths.get(position);
        RelativeLayout rl = new RelativeLayout(context);
        // Each tile is square with side (screenW - restSpace) / 3. For example, on a 1080px-wide
        // screen at density 3, screenW is 1020 and restSpace is 30, so each side is 330; three
        // tiles plus the middle tile's two 15px margins add up to exactly 1020.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - restSpace) / 3, (screenW - restSpace) / 3);
        // Only the middle tile gets side margins, which puts one gap between each pair of tiles
        // and none at the outer edges.
        if (position == 1) {
            params.leftMargin = marginSpace;
            params.rightMargin = marginSpace;
        }
        rl.setLayoutParams(params);
        rl.setTag(url);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view id is the digits of ID_PREFIX followed by the position, parsed as an int.
        imageView.setId(Integer.parseInt(ID_PREFIX + position));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(params1);
        rl.addView(imageView);

        imageLoader.displayImage(url, imageView, options);

        // 点击预览图片
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PictureGalleryActivity.class);
                // The cast requires the list returned by getPicture to be an ArrayList at runtime;
                // the gallery receives every path, not just the three shown.
                i.putStringArrayListExtra("imgPaths", (ArrayList<String>) imgPaths);
                i.putExtra("key_item_index", position);
                // NEW_TASK lets startActivity succeed even when the stored context is not an
                // Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        return rl;
    }

    /**
     * Caches the row's views, including the thumbnail container that is refilled on each bind.
     */
    class ViewHolder {
        LinearLayout ll_container;
        CircleImageView riv_icon;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        TextView tv_color;
    }

}
