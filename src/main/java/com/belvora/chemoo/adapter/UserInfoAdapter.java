/*
 * Binds a list of PostInfo posts to rows that show the post's date and, depending on its category,
 * either a grid of pictures or a video cover image. getView inflates or recycles a row and clears
 * every picture container. initImage then picks a layout from the picture count (one to nine) and
 * fills up to three LinearLayout rows, or the RelativeLayout used for six. Each cell is built by
 * setShape or setShapeSix, which wrap an ImageView loaded through the shared ImageLoader and open
 * PictureGalleryActivity with the whole list and the tapped index. All cell sizes derive from
 * screenW, marginSpace, threeWidth and bc, which the constructor computes once.
 */
package com.belvora.chemoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.vo.PostInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserInfoAdapter extends BaseAdapter {

    /**
     * Kept as an Activity because the cell click handlers start PictureGalleryActivity from it.
     */
    Activity context;
    /**
     * Backs getCount and getItem. setResult swaps it and add appends into it; as with any
     * BaseAdapter, the rows only refresh after notifyDataSetChanged is called.
     */
    public List<PostInfo> list;

    LayoutInflater inflater = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    /**
     * Reassigned to the current row's holder on every getView call, so it only carries state
     * within a single bind.
     */
    private ViewHolder holder = null;


    /**
     * marginSpace is the 2dp gap between cells; screenW is the screen width less 80dp, the width
     * every picture block is laid out to fill.
     */
    private int marginSpace, screenW;
    /**
     * Prepended as text to a cell's position, and the result is parsed as an int to give each
     * picture ImageView its view id.
     */
    private static final String ID_PREFIX = "20170805";

    /**
     * threeWidth is one cell of a three-across row; bc is the width of two such cells plus the gap
     * between them.
     */
    int threeWidth = 0, bc = 0;

    public UserInfoAdapter(Activity context, List<PostInfo> list) {
        this.context = context;
        this.list = list;
        marginSpace = ScreenUtil.dp2px(context, 2);
        screenW = ScreenUtil.getScreenW(context) - ScreenUtil.dp2px(context, 80);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //三张图和六张图
        threeWidth = (screenW - marginSpace * 2) / 3;
        // Worked example: with screenW 1000 and marginSpace 6, threeWidth = (1000 - 12) / 3 = 329
        // and bc = 329 * 2 + 6 = 664. So bc plus a gap plus threeWidth is 999, one full row width
        // less the integer-division remainder.
        bc = threeWidth * 2 + marginSpace;
    }

    /**
     * Replaces the backing list reference rather than copying it, so a later add appends into the
     * list passed here.
     */
    public void setResult(List<PostInfo> result) {
        list = result;
    }

    /**
     * Appends in place to the current list, which must be non-null.
     */
    public void add(List<PostInfo> infos) {
        list.addAll(infos);
    }

    @Override
    public int getCount() {

        // Calls size() directly, so list must be set before the adapter is attached to a view.
        return list.size();
    }

    @Override
    public PostInfo getItem(int position) {
        // Returns null for an empty or null list; otherwise an out-of-range position throws from
        // List.get.
        return list == null || list.size() == 0 ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids do not follow a post across setResult or add.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflation and the findViewById lookups run only for a new row; recycled rows reuse the
        // holder stored in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_square_pics_info, parent, false);

            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.v_down_line = convertView.findViewById(R.id.v_down_line);
            holder.item_forward_layout = (LinearLayout) convertView
                    .findViewById(R.id.moment_item_forward_layout);
            holder.rl_cover_pic = (RelativeLayout) convertView.findViewById(R.id.rl_cover_pic);

            holder.item_image_layout1 = (LinearLayout) convertView
                    .findViewById(R.id.moment_item_image_layout1);
            holder.item_image_layout2 = (LinearLayout) convertView
                    .findViewById(R.id.moment_item_image_layout2);
            holder.item_image_layout3 = (LinearLayout) convertView
                    .findViewById(R.id.moment_item_image_layout3);
            holder.rl_layout6 = (RelativeLayout) convertView
                    .findViewById(R.id.rl_layout6);
            holder.iv_video_cover_pic = (ImageView) convertView.findViewById(R.id.iv_video_cover_pic);

            // The video cover is sized once per inflated row to screenW wide with a 16:9 height;
            // with screenW 1000 the height is 1000 * 9 / 16f = 562.5, truncated to 562.
            ViewGroup.LayoutParams params = holder.iv_video_cover_pic.getLayoutParams();
            params.width = screenW;
            params.height = (int) (params.width * 9 / 16f);
            holder.iv_video_cover_pic.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder = (ViewHolder) convertView.getTag();
        // A recycled row still holds the pictures and visibility of the post it showed before, so
        // every container is emptied and hidden before binding. Without this, cells would pile up
        // or an earlier grid would show through.
        holder.item_forward_layout.setBackgroundColor(Color.TRANSPARENT);
        holder.item_image_layout1.removeAllViews();
        holder.item_image_layout2.removeAllViews();
        holder.item_image_layout3.removeAllViews();
        holder.rl_layout6.removeAllViews();
        holder.item_image_layout1.setVisibility(View.GONE);
        holder.item_image_layout2.setVisibility(View.GONE);
        holder.item_image_layout3.setVisibility(View.GONE);
        holder.rl_layout6.setVisibility(View.GONE);
        holder.rl_cover_pic.setVisibility(View.GONE);

        // getView is only called for positions below getCount, so the list is non-empty here and
        // getItem returns a post.
        PostInfo post = getItem(position);
        // The same list is later passed as an ArrayList extra to the gallery.
        ArrayList<String> imgsPath = getItem(position).getPics();

        holder.tv_date.setText(TimeFormater.getTimeDay(post.getCreateTime()));
        // Category 1 builds the picture grid and category 2 shows the cover image only when its
        // URL is non-empty; other categories leave every picture container hidden and show only
        // the date.
        if (1 == post.getCategory()) {  //图片
            initImage(imgsPath, holder);
        } else if (2 == post.getCategory()) { //视频
            if (!TextUtils.isEmpty(getItem(position).getCoverImg())) {
                holder.rl_cover_pic.setVisibility(View.VISIBLE);
                imageLoader.displayImage(getItem(position).getCoverImg(), holder.iv_video_cover_pic, CheMaHeApp.getPhotoOption());

                // v_down_line is stretched to the cover's height, screenW * 9 / 16, so it spans
                // the same block as the cover image.
                int vHeight = (int) (screenW * 9 / 16f);
                RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) holder.v_down_line.getLayoutParams();
                viewParams.height = vHeight;
                holder.v_down_line.setLayoutParams(viewParams);
            }
        } else if (3 == post.getCategory()) {
        } else if (4 == post.getCategory()) {

        }
        return convertView;

    }

    /**
     * Chooses a layout by picture count and sets v_down_line to the total height of the rows it
     * fills. A null or empty list returns at once, and a count above nine matches no case; in both
     * cases no pictures are added and v_down_line keeps the height it had before.
     */
    private void initImage(List<String> imgsPath, ViewHolder holder) {
        int vHeight = 0;
        if (imgsPath == null || imgsPath.size() == 0) return;
        // The params object is changed in place, then reapplied with setLayoutParams in each case
        // so that the new height takes effect.
        RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) holder.v_down_line.getLayoutParams();

        switch (imgsPath.size()) {
            // One picture: a single full-width 16:9 cell made by set3Pics(0).
            case 1:
                View imageView2 = set3Pics(0, imgsPath);
                holder.item_image_layout1.addView(imageView2);
                holder.item_image_layout1.setVisibility(View.VISIBLE);

                vHeight = (int) (screenW * 9 / 16f);
                viewParams.height = vHeight;
                holder.v_down_line.setLayoutParams(viewParams);
                break;

            // Two pictures side by side, each a square of (screenW - marginSpace) / 2;
            // setImageLocation adds the gap before index 1.
            case 2:
                for (int i = 0; i < 2; i++) {
                    View imageView1 = setImageLocation(i, imgsPath);
                    holder.item_image_layout1.addView(imageView1);
                    holder.item_image_layout1.setVisibility(View.VISIBLE);
                }
                vHeight = (screenW - marginSpace) / 2;
                viewParams.height = vHeight;
                holder.v_down_line.setLayoutParams(viewParams);
                break;

            // Three pictures: a 16:9 banner on the first row, then two half squares. The height
            // adds the banner, one half square and the gap; with screenW 1000 and marginSpace 6
            // that is 562 + 497 + 6 = 1065.
            case 3:
                for (int i = 0; i < 3; i++) {
                    if (i == 0) {
                        View imageView = set3Pics(i, imgsPath);
                        holder.item_image_layout1.addView(imageView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = set3Pics(i, imgsPath);
                        holder.item_image_layout2.addView(imageView);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                vHeight = (int) (screenW * 9 / 16f) + (screenW - marginSpace) / 2 + marginSpace;
                viewParams.height = vHeight;
                holder.v_down_line.setLayoutParams(viewParams);
                break;

            // Four pictures form a 2x2 grid of half squares, with indices 0-1 in the first row and
            // 2-3 in the second. The height is taken as screenW, which equals two squares plus a
            // gap up to the rounding remainder.
            case 4:
                for (int i = 0; i < 4; i++) {
                    if (i < 2) {
                        View imageView = setImageLocation(i, imgsPath);
                        holder.item_image_layout1.addView(imageView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setImageLocation(i, imgsPath);
                        holder.item_image_layout2.addView(imageView);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                vHeight = screenW;
                viewParams.height = vHeight;
                holder.v_down_line.setLayoutParams(viewParams);
                break;

            // Five pictures: two half squares, then three third-width squares at indices 2-4, with
            // gaps before 3 and 4. With screenW 1000 and marginSpace 6 the height is 497 + 6 + 329
            // = 832.
            case 5:
                for (int i = 0; i < 5; i++) {
                    if (i < 2) {
                        View imageView = setImageLocation(i, imgsPath);
                        holder.item_image_layout1.addView(imageView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 3, 4);
                        holder.item_image_layout2.addView(imageView);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                vHeight = (screenW - marginSpace) / 2 + marginSpace + (screenW - marginSpace * 2) / 3;
                viewParams.height = vHeight;
                holder.v_down_line.setLayoutParams(viewParams);
                break;

            // Six pictures: indices 0-2 go into rl_layout6 as one bc square beside two stacked
            // threeWidth squares, laid out by set6Pics. Indices 3-5 form a row of thirds in
            // item_image_layout1, with gaps before 4 and 5.
            case 6:
                for (int i = 0; i < 6; i++) {
                    if (i < 3) {
                        View imageView = set6Pics(i, imgsPath);
                        holder.rl_layout6.addView(imageView);
                        holder.rl_layout6.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 4, 5);
                        holder.item_image_layout1.addView(imageView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    }
                }
                vHeight = screenW;
                viewParams.height = vHeight;
                holder.v_down_line.setLayoutParams(viewParams);
                break;

            // Seven pictures: a 16:9 banner, then two rows of three thirds (indices 1-3 and 4-6).
            // Two third rows plus the gap between them equal bc, hence bc + marginSpace + banner
            // height; with screenW 1000 and marginSpace 6 that is (int) (664 + 6 + 562.5) = 1232.
            case 7:
                for (int i = 0; i < 7; i++) {
                    if (i == 0) {
                        View imageView = set3Pics(i, imgsPath);
                        holder.item_image_layout1.addView(imageView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 4) {
                        View imageView = setHorizontal3Pics(i, imgsPath, 2, 3);
                        holder.item_image_layout2.addView(imageView);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 5, 6);
                        holder.item_image_layout3.addView(imageView);
                        holder.item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }

                vHeight = (int) (bc + marginSpace + screenW * 9 / 16f);
                viewParams.height = vHeight;
                holder.v_down_line.setLayoutParams(viewParams);
                break;

            // Eight pictures: two half squares, then two rows of thirds (indices 2-4 and 5-7). The
            // height is bc for the two third rows, plus a gap and one half square, e.g. 664 + 6 +
            // 497 = 1167.
            case 8:
                for (int i = 0; i < 8; i++) {
                    if (i < 2) {
                        View imageView = setImageLocation(i, imgsPath);
                        holder.item_image_layout1.addView(imageView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 5) {
                        View imageView = setHorizontal3Pics(i, imgsPath, 3, 4);
                        holder.item_image_layout2.addView(imageView);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 6, 7);
                        holder.item_image_layout3.addView(imageView);
                        holder.item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }
                vHeight = bc + marginSpace + (screenW - marginSpace) / 2;
                viewParams.height = vHeight;
                holder.v_down_line.setLayoutParams(viewParams);
                break;

            // Nine pictures: three rows of thirds, with the gap before the second and third cell
            // of each row; the height is taken as screenW.
            case 9:
                for (int i = 0; i < 9; i++) {
                    if (i < 3) {
                        View imageView = setHorizontal3Pics(i, imgsPath, 1, 2);
                        holder.item_image_layout1.addView(imageView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 6) {
                        View imageView = setHorizontal3Pics(i, imgsPath, 4, 5);
                        holder.item_image_layout2.addView(imageView);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 7, 8);
                        holder.item_image_layout3.addView(imageView);
                        holder.item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }
                vHeight = screenW;
                viewParams.height = vHeight;
                holder.v_down_line.setLayoutParams(viewParams);
                break;
        }

    }


    /**
     * Builds a half-width square cell. Positions 1 and 3 are the right-hand cell of a two-across
     * row, so they get the left gap; positions 2 and 3 only reach here in the four-picture layout.
     */
    private View setImageLocation(int position, List<String> imgPaths) {
        String s = imgPaths.get(position);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace) / 2, (screenW - marginSpace) / 2);
        if (position == 1 || position == 3) {
            params.leftMargin = marginSpace;
        }
        return setShape(imgPaths, imgPaths.get(position), params, position);
    }

    /**
     * Wraps one picture in a RelativeLayout that carries the caller's size and margins and is
     * tagged with its URL. The ImageView first shows the placeholder drawable until the
     * ImageLoader replaces it asynchronously. A tap passes the whole path list and this cell's
     * index to PictureGalleryActivity.
     */
    private View setShape(final List<String> imgPaths, String url, ViewGroup.LayoutParams params, final int position) {
        RelativeLayout cornerLayout = new RelativeLayout(context);
        cornerLayout.setLayoutParams(params);
        cornerLayout.setTag(url);

        //图片
        ImageView imageIv = new ImageView(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The id is the prefix text with the position appended, parsed as a decimal int, so cells
        // at the same position in different rows share an id.
        imageIv.setId(Integer.parseInt(ID_PREFIX + position));
        imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageIv.setLayoutParams(imgParams);
        imageIv.setImageResource(R.drawable.shape_test);
        cornerLayout.addView(imageIv);

        imageLoader.displayImage(url, imageIv, CheMaHeApp.getPhotoOption());

        cornerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureGalleryActivity.class);
                // The cast needs imgPaths to be an ArrayList at runtime; here it is always the
                // list from PostInfo.getPics, which is declared as ArrayList<String>.
                intent.putStringArrayListExtra("imgPaths", (ArrayList<String>) imgPaths);
                // Sends the same index that was used to pick url from imgPaths.
                intent.putExtra("key_item_index", position);
                context.startActivity(intent);
            }
        });
        return cornerLayout;
    }


    //这里为控制在  正方形里面

    private View setHorizontal3Pics(int position, List<String> imgPaths, int... args) {
        // Each cell is a third-width square. args holds the indices that are the second and third
        // cell of their row and so get the left gap; e.g. for five pictures, args 3, 4 give index
        // 2 no gap and give 3 and 4 a marginSpace gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace * 2) / 3, (screenW - marginSpace * 2) / 3);
        for (int i : args)    //控制间距
        {
            if (position == i) {
                params.leftMargin = marginSpace;
            }
        }
        return setShape(imgPaths, imgPaths.get(position), params, position);
    }

    //设置3张图片的样式
    private View set3Pics(int position, List<String> imgPaths) {
        View view;
        // Index 0 is the full-width banner, with height (screenW / 16) * 9 and the integer
        // division done first, e.g. 1000 / 16 = 62, times 9 = 558. Indices 1 and 2 are half
        // squares, with the gap before index 2.
        if (position == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, (screenW / 16) * 9);
            view = setShape(imgPaths, imgPaths.get(position), params, position);
        } else if (position == 1) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace) / 2, (screenW - marginSpace) / 2);
            view = setShape(imgPaths, imgPaths.get(position), params, position);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace) / 2, (screenW - marginSpace) / 2);
            params.leftMargin = marginSpace;
            view = setShape(imgPaths, imgPaths.get(position), params, position);
        }
        return view;
    }


    //设置6张图片的位置
    private View set6Pics(int position, List<String> imgPaths) {
        View view;
        // Index 0 is a bc square pinned top-left with a right margin, and indices 1 and 2 are
        // threeWidth squares pinned top-right and bottom-right. Across, they fill bc + marginSpace
        // + threeWidth = 3 * threeWidth + 2 * marginSpace, at most screenW. The two stacked
        // squares plus the gap between them match bc in height.
        if (position == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bc, bc);
            params.rightMargin = marginSpace;
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
        } else if (position == 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(threeWidth, threeWidth);
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(threeWidth, threeWidth);
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return view;
    }

    /**
     * Works like setShape but for children of rl_layout6. The alignment rules are added to the
     * passed params, which set6Pics creates fresh on each call, and the ImageView uses
     * RelativeLayout params.
     */
    private View setShapeSix(final List<String> imgPaths, String url, RelativeLayout.LayoutParams params, final int position, int horizontal, int vertical) {
        params.addRule(horizontal, RelativeLayout.TRUE);
        params.addRule(vertical, RelativeLayout.TRUE);

        RelativeLayout cornerLayout = new RelativeLayout(context);
        cornerLayout.setLayoutParams(params);
        cornerLayout.setTag(url);

        //图片
        ImageView imageIv = new ImageView(context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        imageIv.setId(Integer.parseInt(ID_PREFIX + position));
        imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageIv.setLayoutParams(imgParams);
        imageIv.setImageResource(R.drawable.shape_test);
        cornerLayout.addView(imageIv);
        imageLoader.displayImage(url, imageIv, CheMaHeApp.getPhotoOption());

        cornerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureGalleryActivity.class);
                intent.putStringArrayListExtra("imgPaths", (ArrayList<String>) imgPaths);
                intent.putExtra("key_item_index", position);
                context.startActivity(intent);
            }
        });

        return cornerLayout;
    }


    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     * item_image_layout1-3 are the picture rows, and rl_layout6 is the block used only by the
     * six-picture layout.
     */
    private final class ViewHolder {

        private TextView tv_date;
        private View v_down_line;
        private LinearLayout item_forward_layout;
        private LinearLayout item_image_layout1, item_image_layout2, item_image_layout3;
        //六张图
        private RelativeLayout rl_layout6;
        private RelativeLayout rl_cover_pic;

        private ImageView iv_video_cover_pic;
    }
}
