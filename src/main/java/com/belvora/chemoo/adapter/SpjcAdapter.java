/*
 * Binds a list of HotTutorial posts to rows inflated from item_spjc. Each row has a 16:9
 * JCVideoPlayer sized to the display width and a "more" button. The constructor reads the
 * logged-in user and precomputes pixel sizes and icon drawables once. getView then reuses row
 * views through a ViewHolder stored as the view's tag. Tapping "more" opens an ActionSheetDialog
 * with one red report item. That item starts ReportActivity for the post's id when CommonUtil
 * reports a network connection, and otherwise shows a check-your-network message through
 * T.showMsgL.
 */
package com.belvora.chemoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.discover.moment.ReportActivity;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.HotTutorial;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.List;

public class SpjcAdapter extends BaseAdapter {

    public static final int REQUEST_CODE_FORWARD = 2523;
    public static final int REQUEST_CODE_COMMENT = 2524;

    private Context context;
    private List<HotTutorial> posts;
    private UserLogin userLogin;
    private long myId;
    private LayoutInflater inflater;
    private int marginSpace;
    private int screenW;
    private Drawable praise_praised;
    private Drawable praise_default;
    private int maxImgHeight;
    private ImageLoader loader;
    private int index;
    private int likeCount;
    private FragmentManager fm;
    private Drawable maleDrawable, femaleDrawable;
    private View.OnClickListener clickListener;

    /**
     * Holder field shared by every getView call; each call reassigns it before touching any view,
     * so it only points at the row currently being bound.
     */
    private ViewHolder holder = null;
    int space = 0;
    private int width;
    private int height;


    /**
     * Takes an Activity because the report screen is started from this context. posts may be null,
     * which getCount treats as an empty list.
     */
    public SpjcAdapter(Activity context, List<HotTutorial> posts) {
        this.context = context;
        this.posts = posts;
        userLogin = UserManager.getInstance().parseUserLogin(context);
        // myId falls back to 0 when no user login can be parsed.
        myId = userLogin == null ? 0 : userLogin.getId();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        marginSpace = ScreenUtil.dp2px(context, 2);
        space = ScreenUtil.dp2px(context, 10);
        // screenW is the screen width minus 10dp of space on each side; for example, if dp2px
        // gives 30 pixels, a 1080-pixel screen leaves 1020.
        screenW = ScreenUtil.getScreenW(context) - 2 * space;
        praise_praised = context.getResources().getDrawable(R.drawable.icon_dianzan_sele);
        praise_default = context.getResources().getDrawable(R.drawable.icon_dianzan);
        // Bounds are set to each drawable's minimum size so the drawables are ready for
        // TextView.setCompoundDrawables, which draws a drawable at its set bounds.
        praise_praised.setBounds(0, 0, praise_praised.getMinimumWidth(), praise_praised.getMinimumHeight());
        praise_default.setBounds(0, 0, praise_default.getMinimumWidth(), praise_default.getMinimumHeight());
        maxImgHeight = ScreenUtil.dp2px(context, 220);
        loader = ImageLoader.getInstance();
        this.fm = fm;
        maleDrawable = context.getResources().getDrawable(R.drawable.male);
        femaleDrawable = context.getResources().getDrawable(R.drawable.female);
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
        width = ScreenUtil.getScreenW(context);
        // 16:9 height from the full screen width using integer division: 1080 pixels wide gives
        // 9720 / 16 = 607.
        height = width * 9 / 16;


    }

    @Override
    public int getCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts == null ? null : posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Child views are looked up and the player is sized only on first inflation; recycled rows
        // get the same holder back from the tag with their player size already set.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_spjc, parent, false);
            holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.moment_item_avatar);
            holder.nickTv = (TextView) convertView.findViewById(R.id.moment_item_nick);
            holder.sexAgeTv = (TextView) convertView.findViewById(R.id.moment_item_sexage);
            holder.createTimeTv = (TextView) convertView.findViewById(R.id.moment_item_time);
            holder.contentTv = (TextView) convertView.findViewById(R.id.moment_item_content);
            // Long content is capped at four lines with a trailing ellipsis.
            holder.contentTv.setMaxLines(4);
            holder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
            holder.moreIv = (ImageView) convertView.findViewById(R.id.moment_item_more);
            holder.forwardTv = (TextView) convertView.findViewById(R.id.moment_item_forward);
            holder.commentTv = (TextView) convertView.findViewById(R.id.moment_item_comment);
            holder.praiseTv = (TextView) convertView.findViewById(R.id.moment_item_praise);
            holder.ll_video = (LinearLayout) convertView.findViewById(R.id.ll_video);
            holder.jcVideoPlayer = (JCVideoPlayer) convertView.findViewById(R.id.videoplayer);
            ViewGroup.LayoutParams params = holder.jcVideoPlayer.getLayoutParams();


            // The player takes the display's full pixel width, without the 10dp side space
            // subtracted for screenW, and a 16:9 height in float math: 1080 × 9 / 16 = 607.5,
            // truncated to 607.
            params.width = context.getResources().getDisplayMetrics().widthPixels;

            params.height = (int) (params.width * 9f / 16f);
            holder.jcVideoPlayer.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // posts is read without a null check; getCount returns 0 for null, so no row is requested
        // then.
        final HotTutorial post = posts.get(position);
        post.getTopic();


        // A new listener is set on every bind so a recycled row's button reports the post now
        // shown in it, not the one the row was first created for.
        holder.moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(context);
                dialog.setCancelTvColor(context.getResources().getColor(R.color.black333)).setCancelable(true)
                        .setCanceledOnTouchOutside(true).addSheetItem("举报", ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                // The network check runs when the report item is tapped, not when
                                // the dialog opens.
                                if (CommonUtil.networkAvailable(context)) {
                                    Intent intent = new Intent(context, ReportActivity.class);
                                    // The post id travels as the extra key_extra_postid.
                                    intent.putExtra("key_extra_postid", post.getId());
                                    context.startActivity(intent);
                                } else {
                                    T.showMsgL(context, "请检查网络是否连接");
                                }
                            }

                        }).show();
            }
        });


        return convertView;
    }


    /**
     * Holds the child views found once per inflated row, so binding skips findViewById.
     */
    private final class ViewHolder {
        private CircleImageView avatarIv;
        private TextView nickTv;
        private TextView sexAgeTv;
        private TextView createTimeTv;
        private TextView contentTv;
        private TextView forwardTv;
        private TextView commentTv;
        private TextView praiseTv;
        private ImageView moreIv;
        private LinearLayout ll_video;
        JCVideoPlayer jcVideoPlayer;
    }







}
