/*
 * Feeds a ListView with moment posts, one row per PostInfo, each showing the author, text, a video
 * or picture grid, and forward, comment and praise controls. getView recycles rows through a
 * ViewHolder stored as the view's tag. It first resets every dynamic part of the row and then
 * fills it from the post, or from the root post when the item is a repost. initImage chooses a
 * grid layout by picture count and builds each tile through the set* helpers, which size the tiles
 * from screenW and marginSpace. Praise toggling calls MomentAPI and updates both the PostInfo and
 * the row's label in place. Share, report, gallery and profile actions start other screens from
 * the adapter's Activity context.
 */
package com.belvora.chemoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.MomentAPI;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.dialog.ShareDialogFragment;
import com.belvora.chemoo.ui.discover.moment.MomentCommentsPublishActivity;
import com.belvora.chemoo.ui.discover.moment.MomentForwardPublishActivity;
import com.belvora.chemoo.ui.discover.moment.ReportActivity;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.DialogHelper;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends BaseAdapter {

    /**
     * Request codes passed to startActivityForResult by forward and comment, so the hosting
     * Activity can tell the two results apart in onActivityResult.
     */
    public static final int REQUEST_CODE_FORWARD = 2523;
    public static final int REQUEST_CODE_COMMENT = 2524;    //评论
    /**
     * Holds the Activity given to the constructor; forward and comment cast it back to Activity to
     * start activities for a result.
     */
    private Context context;
    private List<PostInfo> posts;
    private LayoutInflater inflater;
    /**
     * Shared across all rows and reassigned on every getView call, so click handlers must not read
     * it later; getView copies it into a final local for that purpose.
     */
    private ViewHolder holder = null;
    private int index;
    private UserLogin userLogin;
    /**
     * Id of the logged-in user, or 0 when nobody is logged in; compared against poster ids to
     * decide whether tapping an avatar opens a profile.
     */
    private long myId;
    private int maxImgHeight;
    private ImageLoader loader;
    private FragmentManager fm;

    private Drawable maleDrawable;
    private Drawable femaleDrawable;
    private int screenW,marginSpace;
    /**
     * Joined with a tile's position and parsed as an int to give each image tile in a grid its own
     * view id.
     */
    private static final String ID_PREFIX = "20170805";
    private Drawable praise_praised;
    private Drawable praise_default;
    private View.OnClickListener clickListener;
    private int likeCount;

    /**
     * Computes every size and drawable once, so getView only reads them. For example, on a 1080px
     * wide screen where dp2px gives 30 for 10dp and 6 for 2dp, screenW is 1080 - 60 = 1020,
     * threeWidth is (1020 - 12) / 3 = 336 and bc is 336 * 2 + 6 = 678.
     */
    public PostAdapter(Activity context, List<PostInfo> posts, FragmentManager fm) {
        this.context = context;
        this.posts = posts;
        // A missing login yields null, and myId then falls back to 0.
        userLogin = UserManager.getInstance().parseUserLogin(context);
        myId = userLogin == null ? 0L : userLogin.getId();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        marginSpace = ScreenUtil.dp2px(context, 2);
        space = ScreenUtil.dp2px(context, 10);
        screenW = ScreenUtil.getScreenW(context)-space*2;
        praise_praised = context.getResources().getDrawable(R.drawable.icon_dianzan_sele);
        praise_default = context.getResources().getDrawable(R.drawable.icon_dianzan);
        // Bounds must be set because the praise label uses setCompoundDrawables, which draws a
        // drawable only at its own bounds; without them the icon would not show.
        praise_praised.setBounds(0, 0, praise_praised.getMinimumWidth(), praise_praised.getMinimumHeight());
        praise_default.setBounds(0, 0, praise_default.getMinimumWidth(), praise_default.getMinimumHeight());
        maxImgHeight = ScreenUtil.dp2px(context, 220);
        loader = ImageLoader.getInstance();
        this.fm = fm;


        maleDrawable = context.getResources().getDrawable(R.drawable.male);
        femaleDrawable = context.getResources().getDrawable(R.drawable.female);
        // The gender icons get bounds for the same reason, since sexAgeTv also uses
        // setCompoundDrawables.
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
        // bc + marginSpace + threeWidth adds up to about screenW, so the large tile of the
        // six-picture layout plus one small column fill the row: 678 + 6 + 336 = 1020.
        threeWidth = (screenW-marginSpace*2)/3;
        bc = threeWidth*2+marginSpace;
    }

    /**
     * The field initializer runs before the constructor body, so the value the constructor assigns
     * is the one that stays.
     */
    int space = 0;

    @Override
    public int getCount() {
        // A null list reads as empty, so the list view shows no rows instead of failing.
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts == null ? null : posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when posts are inserted or removed.
        return position;
    }

    /**
     * Binds one row in a fixed order. It inflates a row or reuses one, hides and clears every
     * optional part, and then shows the video or the picture grid, the author block, the forwarded
     * block and the action labels for this post. Resetting first matters because a recycled row
     * still holds the views and colours of whatever post it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.moment_item, parent, false);
            View contentView = convertView.findViewById(R.id.layout_moment_content);
            //content part
            holder.avatarIv = (CircleImageView) contentView.findViewById(R.id.moment_item_avatar);
            holder.nickTv = (TextView) contentView.findViewById(R.id.moment_item_nick);
            holder.sexAgeTv = (TextView) contentView.findViewById(R.id.moment_item_sexage);
            holder.createTimeTv = (TextView) contentView.findViewById(R.id.moment_item_time);
            holder.contentTv = (TextView) contentView.findViewById(R.id.moment_item_content);
            // Post text is capped at four lines and ends with an ellipsis when it is cut.
            holder.contentTv.setMaxLines(4);
            holder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
            holder.item_forward_layout = (LinearLayout) contentView.findViewById(R.id.moment_item_forward_layout);
            holder.forwardContentTv = (TextView) contentView.findViewById(R.id.moment_item_forwardcontent);
            holder.onePicLayout = (RelativeLayout) contentView.findViewById(R.id.moment_item_onepic_layout);
            holder.onePicIv = (ImageView) contentView.findViewById(R.id.moment_item_onepic);
            holder.playIv = (ImageView) contentView.findViewById(R.id.moment_item_play_icon);
            ViewGroup.LayoutParams onePicParams = holder.onePicIv.getLayoutParams();
            // The single-picture view gets a 16:9 height from screenW, e.g. 1020 * 9 / 16 = 573;
            // the play icon gets the same height so it covers the picture.
            onePicParams.height = screenW * 9 / 16;
            holder.playIv.getLayoutParams().height = onePicParams.height;
            holder.picCornerTv = (TextView) contentView.findViewById(R.id.moment_item_onepic_corner);
            holder.moreIv = (ImageView) contentView.findViewById(R.id.moment_item_more);
            holder.stickIv = (ImageView) contentView.findViewById(R.id.moment_item_stick);

            holder.item_image_layout1 = (LinearLayout) contentView.findViewById(R.id.moment_item_image_layout1);
            holder.item_image_layout2 = (LinearLayout) contentView.findViewById(R.id.moment_item_image_layout2);
            holder.item_image_layout3 = (LinearLayout) contentView.findViewById(R.id.moment_item_image_layout3);
            holder.forwardTv = (TextView) convertView.findViewById(R.id.moment_item_forward);
            holder.commentTv = (TextView) convertView.findViewById(R.id.moment_item_comment);
            holder.praiseTv = (TextView) convertView.findViewById(R.id.moment_item_praise);
            holder.ll_video = (LinearLayout)convertView.findViewById(R.id.ll_video);
            holder.rl_layout6 = (RelativeLayout)convertView.findViewById(R.id.rl_layout6);

            //video
            holder.jcVideoPlayer = (JCVideoPlayer) convertView.findViewById(R.id.videoplayer);
            ViewGroup.LayoutParams params = holder.jcVideoPlayer.getLayoutParams();
            // The video player spans the full display width rather than screenW, with a 16:9
            // height, e.g. 1080 gives 607.
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height = (int) (params.width * 9f / 16f);
            holder.jcVideoPlayer.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final copy of the holder for this row; the click and network callbacks below capture it
        // because the shared holder field will point at other rows by the time they run.
        final ViewHolder h = holder;

        index = position;

        final PostInfo post = posts.get(position);
        final Long postId = post.getId();
        List<String> pics = post.getPics();
        String content = post.getContent();
        content = StringUtil.format(content);

        // A non-null root post marks this item as a repost; the root's pictures then replace the
        // item's own pictures in the grid and in sharing.
        final PostInfo rePost = post.getRootPost();
        List<String> rePics = null;
        if (rePost != null) {
            rePics = rePost.getPics();
        }
        // Only values 0 and 1 change the pinned icon; any other value leaves it as the recycled
        // row had it.
        if(post.getStickFlag() == 0){
            holder.stickIv.setVisibility(View.GONE);
        }else if(post.getStickFlag() == 1){
            holder.stickIv.setVisibility(View.VISIBLE);
        }
        //设置视频不可见
        holder.ll_video.setVisibility(View.GONE);

        // Clears the forwarded tint and removes every grid tile and grid visibility left over from
        // a previous post before this post's media is added.
        holder.item_forward_layout.setBackgroundColor(Color.TRANSPARENT);
        holder.item_image_layout1.removeAllViews();
        holder.item_image_layout2.removeAllViews();
        holder.item_image_layout3.removeAllViews();
        holder.rl_layout6.removeAllViews();
        holder.item_image_layout1.setVisibility(View.GONE);
        holder.item_image_layout2.setVisibility(View.GONE);
        holder.item_image_layout3.setVisibility(View.GONE);
        holder.rl_layout6.setVisibility(View.GONE);
        holder.onePicIv.setVisibility(View.GONE);
        holder.playIv.setVisibility(View.GONE);
        holder.picCornerTv.setVisibility(View.GONE);


        // Opens the gallery at the first picture, using the root post's pictures for a repost and
        // the item's own otherwise.
        holder.onePicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureGalleryActivity.class);
                intent.putStringArrayListExtra("imgPaths", (ArrayList) (rePost == null ? pics : rePost.getPics()));
                intent.putExtra("key_item_index", 0);
                context.startActivity(intent);
            }
        });

        // Line-break markers in the text become CRLF so the TextView shows real line breaks; this
        // runs after StringUtil.format has processed the raw content.
        if (content.contains("<br/>")) {
            content = content.replaceAll("<br/>", "\r\n");
        }

        // The video player appears only for the video category when both the cover image and the
        // video URL are non-empty; any other post falls through to the picture grid.
        if (PostInfo.Categoy.VIDEO.getCategory() == post.getCategory() && !TextUtils.isEmpty(post.getCoverImg()) && !TextUtils.isEmpty(post.getVideoUrl())) {
            holder.ll_video.setVisibility(View.VISIBLE);
            holder.jcVideoPlayer.setUp(post.getVideoUrl(), post.getCoverImg(), content);
        } else {
            // The item's own pictures are laid out only when there is no root post with pictures;
            // otherwise the forwarded branch below lays out the root's pictures.
            if (rePics == null || rePics.size() == 0) {//一张或者多张图
                initImage(pics, holder);
            }
        }

        loader.displayImage(post.getPosterAvatar(), holder.avatarIv, CheMaHeApp.getAvatarOption());
        holder.avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping your own avatar does nothing; with no login myId is 0, so any poster
                // with a nonzero id opens a profile.
                if (post.getPosterId() != myId) {
                    Intent intent = new Intent(context, OthersInfoActivity.class);
                    intent.putExtra("userid", post.getPosterId());
                    context.startActivity(intent);
                }
            }
        });
        holder.createTimeTv.setText(TimeFormater.when(post.getCreateTime()));
        // Only the exact value "M" gets the male background and icon; every other value, including
        // null, gets the female style.
        if ("M".equals(post.getPosterGender())) {
            holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
            holder.sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
        } else {
            holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
            holder.sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
        }
        // The age label is computed from the poster's birthday by DateUtil.getAge.
        holder.sexAgeTv.setText("" + DateUtil.getAge(post.getPosterBirthday()));
        String pn = post.getPosterName();
        // An empty or null poster name is replaced by the fixed anonymous label.
        holder.nickTv.setText(TextUtils.isEmpty(pn) ? "匿名用户" : pn);
        holder.contentTv.setText(StringUtil.getTopicSpanString(context, content, true));


        // Resets the row tints to transparent; the forwarded branch paints them again only for
        // reposts.
        holder.item_image_layout1.setBackgroundColor(Color.TRANSPARENT);
        holder.item_image_layout2.setBackgroundColor(Color.TRANSPARENT);
        holder.item_image_layout3.setBackgroundColor(Color.TRANSPARENT);

        holder.contentTv.setBackgroundColor(Color.TRANSPARENT);

        // For a repost, the forwarded text, its frame and the picture rows share the forward
        // background colour, so the root post reads as one tinted block under the reposter's text.
        if (rePost == null) {
            holder.forwardContentTv.setVisibility(View.GONE);
        } else {
            String rootContent = rePost.getContent();
            rootContent = StringUtil.format(rootContent);
            holder.item_forward_layout.setBackgroundColor(context.getResources().getColor(R.color.forward_background_color));
            holder.item_image_layout1.setBackgroundColor(context.getResources().getColor(R.color.forward_background_color));
            holder.item_image_layout2.setBackgroundColor(context.getResources().getColor(R.color.forward_background_color));
            holder.item_image_layout3.setBackgroundColor(context.getResources().getColor(R.color.forward_background_color));
            holder.forwardContentTv.setBackgroundColor(context.getResources().getColor(R.color.forward_background_color));
            holder.forwardContentTv.setVisibility(View.VISIBLE);
            if (content == null) {
                post.setContent("");
            }
            //AT 处理
            String repostInfo = "@" + (TextUtils.isEmpty(rePost.getPosterName()) ? "匿名用户" : rePost.getPosterName())
                    + ":" + rootContent;
            // The clickable span runs from the start to just past the first colon, covering
            // "@name:". For a poster named Ann with text "hi", the text is "@Ann:hi" and end = 4 +
            // 1 = 5.
            int start = 0;
            int end = repostInfo.indexOf(":") + 1;
            ClickableSpan at = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文字颜色
                    ds.setColor(context.getResources().getColor(R.color.blue_at));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // This compares the root poster's id, and the click opens the root poster's
                    // profile.
                    if (rePost.getPosterId() != myId) {
                        Intent intent = new Intent(context, OthersInfoActivity.class);
                        intent.putExtra("userid", post.getRootPost().getPosterId());
                        context.startActivity(intent);
                    }
                }
            };
            // StringUtil.richText receives the text, the span range and the span, and fills
            // forwardContentTv with them.
            StringUtil.richText(repostInfo, holder.forwardContentTv, start, end, context, at);

            // Lays out the root post's pictures; an empty or null list returns at once and leaves
            // the grid hidden.
            initImage(rePost.getPics(), holder);
        }

        // Shows the reply count with a leading space when there are replies, otherwise the fixed
        // comment label.
        holder.commentTv.setText(post.getReplyCount() > 0 ? " " + post.getReplyCount() : "评论");
        holder.praiseTv.setTextColor(context.getResources().getColor(R.color.freeride_gray));
        if (post.isLiked()) {
            holder.praiseTv.setCompoundDrawables(praise_praised, null, null, null);
        } else {
            holder.praiseTv.setCompoundDrawables(praise_default, null, null, null);
        }
        // A positive count is shown as is. A liked post whose count is still 0 shows "1", which
        // matches what praise stores after a first like; otherwise the fixed praise label appears.
        if (post.getLikeCount() > 0) {
            holder.praiseTv.setText("" + post.getLikeCount());
        } else {
            if (post.isLiked()) {
                holder.praiseTv.setText("1");
            } else {
                holder.praiseTv.setText("赞");
            }
        }

         // The forward button opens the share dialog rather than the forward screen.
         holder.forwardTv.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View v) {
                 share(post, fm);
             }
         });
        holder.praiseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praise requires a login; without one the user is prompted and no request is
                // sent.
                if (!UserManager.getInstance().isLogin(context)) {
                    DialogHelper.promptShouldLogin(context);
                    return;
                }
                // The current liked flag chooses whether this tap removes or adds the praise.
                if (post.isLiked()) {
                    delPraise(h, post, postId);
                } else {
                    praise(h, post, postId);
                }
            }
        });

        holder.moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context);
                actionSheetDialog.setCancelTvColor(context.getResources().getColor(R.color.black333))
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("举报", ActionSheetDialog.SheetItemColor.Red,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The report screen opens only when the network is
                                        // available; otherwise a toast asks the user to check the
                                        // connection.
                                        if (CommonUtil.networkAvailable(context)) {
                                            Intent intent = new Intent(context,ReportActivity.class);
                                            intent.putExtra("key_extra_postid", post.getId());
                                            context.startActivity(intent);
                                        } else {
                                            T.showMsgL(context, "请检查网络是否连接");
                                        }
                                    }
                                })
                        .show();
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row, so rebinding a recycled row avoids
     * findViewById.
     */
    private final class ViewHolder {
        private CircleImageView avatarIv;
        private TextView nickTv;
        private TextView sexAgeTv;
        private TextView contentTv;
        private TextView createTimeTv;
        private LinearLayout item_forward_layout;
        private ImageView moreIv;
        private LinearLayout item_image_layout1;
        private LinearLayout item_image_layout2;
        private LinearLayout item_image_layout3;
        private TextView forwardContentTv;
        private TextView forwardTv;
        private TextView commentTv;
        private TextView praiseTv;
        private ImageView onePicIv;
        private ImageView playIv;
        private TextView picCornerTv;
        private RelativeLayout onePicLayout;
        private ImageView stickIv;
        // video
        JCVideoPlayer jcVideoPlayer;
        private LinearLayout ll_video;

        private RelativeLayout rl_layout6;
    }

    /**
     * Builds the share dialog's arguments and shows it. A repost shares the root post's first
     * picture, but the URL and the text come from the item itself. Empty text becomes a single
     * space, and a post with no pictures uses a fixed default image URL. A null post only shows a
     * toast.
     */
    private void share(PostInfo post, FragmentManager fm) {
        if (post == null) {
            T.showMsgL(context, "分享数据不存在");
        } else {
            List<String> pics = post.getPics();
            PostInfo rePost = post.getRootPost();
            if (rePost != null) {
                pics = rePost.getPics();
            }

            // Constants.SHARE_URL_POST is a format string that receives the post id.
            String shareUrl = String.format(Constants.SHARE_URL_POST, post.getId());
            String shareText;
            if (TextUtils.isEmpty(post.getContent()))
                shareText = " ";
            else
                shareText = post.getContent();
            String imageUrl;
            if (pics != null && pics.size() != 0) {
                imageUrl = pics.get(0);
            } else {
                imageUrl = "http://images.example/picture/default_share.jpg";
            }
            // Any dialog still registered under the same tag is removed first, so repeated taps
            // leave only one share dialog in the manager.
            Fragment fragment = fm.findFragmentByTag("moment_share_dialog");
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commit();
            }
            Bundle args = new Bundle();
            args.putString("title", shareText);
            args.putString("content", shareText);
            args.putString("image", imageUrl);
            args.putString("url", shareUrl);
            ShareDialogFragment dialogFragment = new ShareDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(fm, "moment_share_dialog");
        }
    }

    /**
     * 转发
     *
     * @param post
     */
    protected void forward(PostInfo post) {
        // Passes the whole post as an extra, so PostInfo must be serializable or parcelable for
        // this to work; the result comes back to the Activity under REQUEST_CODE_FORWARD.
        Intent intent = new Intent(context, MomentForwardPublishActivity.class);
        intent.putExtra("key_extra_data", post);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_FORWARD);

    }

    /**
     * 评论
     *
     * @param postId
     * @param index
     */
    protected void comment(long postId, int index) {
        // Sends the post id and the list index so the Activity can find the row again when the
        // result arrives under REQUEST_CODE_COMMENT.
        Intent intent = new Intent(context, MomentCommentsPublishActivity.class);
        intent.putExtra("key_extra_postid", postId);
        intent.putExtra("index", index);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_COMMENT);
    }

    /**
     * 点赞
     *
     * @param h
     * @param post
     * @param postId
     */
    protected void praise(final ViewHolder h, final PostInfo post, long postId) {
        // Disables the label while the request runs so repeated taps cannot send duplicates, and
        // enables it again in onFinish. Only onSuccess changes the post and the label; a failure
        // leaves both as they were.
        MomentAPI.praise(context, postId, new ResponseHandler() {
            @Override
            public void onStart() {
                h.praiseTv.setClickable(false);
            }

            @Override
            public void onSuccess(String responseString) {
                h.praiseTv.setCompoundDrawables(praise_praised, null, null, null);
                // A count of 0 becomes 1 and a positive count goes up by one; a negative count is
                // left as it is, and the label then shows it.
                int cnt = post.getLikeCount();
                if (cnt == 0) {
                    post.setLikeCount(1);
                } else if (cnt > 0) {
                    post.setLikeCount(cnt + 1);
                }
                h.praiseTv.setText("" + post.getLikeCount());
                post.setLiked(true);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
            }

            @Override
            public void onFinish() {
                h.praiseTv.setClickable(true);
            }
        });
    }

    /**
     * 取消点赞
     *
     * @param h
     * @param post
     * @param postId
     */
    protected void delPraise(final ViewHolder h, final PostInfo post, long postId) {
        // Mirrors praise. The label is locked during the request, and only success updates the
        // icon, count and liked flag.
        MomentAPI.deletePraise(context, postId, new ResponseHandler() {
            @Override
            public void onStart() {
                h.praiseTv.setClickable(false);
            }

            @Override
            public void onSuccess(String responseString) {
                h.praiseTv.setCompoundDrawables(praise_default, null, null, null);
                int cnt = post.getLikeCount();
                // The count never goes below zero. When it reaches 0 the label falls back to the
                // fixed praise text instead of "0".
                if (cnt > 0) {
                    post.setLikeCount(cnt - 1);
                }
                h.praiseTv.setText(post.getLikeCount() > 0 ? "" + post.getLikeCount() : "赞");
                post.setLiked(false);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
            }

            @Override
            public void onFinish() {
                h.praiseTv.setClickable(true);
            }
        });
    }


    /**
     * Lays out one to nine pictures across rl_layout6 and the three row layouts, choosing the
     * arrangement by the exact count. A null or empty list adds nothing, and a list of more than
     * nine also adds nothing, so the grid stays hidden. The positions passed to setHorizontal3Pics
     * are the tiles of that row that get a left margin, which are always the second and third
     * tile.
     */
    private void initImage(final List<String> imgsPath, ViewHolder holder) {
        if (imgsPath == null || imgsPath.size() == 0) {
            return;
        }
       switch (imgsPath.size()) {
           // A single picture fills the row at 16:9 through set3Pics position 0.
           case 1: {
               View imageView = set3Pics(0, imgsPath);
               holder.item_image_layout1.addView(imageView);
               holder.item_image_layout1.setVisibility(View.VISIBLE);
               break;
           }
           case 2:
               for (int i = 0; i < 2; i++) {
                   View imageView = setImageLocation(i,imgsPath);
                   holder.item_image_layout1.addView(imageView);
                   holder.item_image_layout1.setVisibility(View.VISIBLE);
               }
               break;
           // Three pictures: a full-width 16:9 tile on the first row, then two half-width squares
           // on the second.
           case 3:
               for (int i = 0; i < 3; i++) {
                   if (i == 0) {
                       View imageView=set3Pics(i,imgsPath);
                       holder.item_image_layout1.addView(imageView);
                       holder.item_image_layout1.setVisibility(View.VISIBLE);
                   } else {
                       View imageView=set3Pics(i,imgsPath);
                       holder.item_image_layout2.addView(imageView);
                       holder.item_image_layout2.setVisibility(View.VISIBLE);
                   }
               }
               break;
           // Four pictures form a 2x2 grid, with positions 1 and 3 carrying the left margin.
           case 4:
               for (int i = 0; i < 4; i++) {
                   if (i < 2) {
                       View imageView=setImageLocation(i,imgsPath);
                       holder.item_image_layout1.addView(imageView);
                       holder.item_image_layout1.setVisibility(View.VISIBLE);
                   } else {
                       View imageView=setImageLocation(i,imgsPath);
                       holder.item_image_layout2.addView(imageView);
                       holder.item_image_layout2.setVisibility(View.VISIBLE);
                   }
               }
               break;
           // Five pictures: two half-width squares, then a row of three with margins on positions
           // 3 and 4.
           case 5:
               for (int i = 0; i < 5; i++) {
                   if (i < 2) {
                       View imageView=setImageLocation(i,imgsPath);
                       holder.item_image_layout1.addView(imageView);
                       holder.item_image_layout1.setVisibility(View.VISIBLE);
                   } else {
                       View imageView=setHorizontal3Pics(i,imgsPath,3,4);
                       holder.item_image_layout2.addView(imageView);
                       holder.item_image_layout2.setVisibility(View.VISIBLE);
                   }
               }
               break;
           // Six pictures: positions 0 to 2 go into rl_layout6 as one large tile beside two
           // stacked small ones, and positions 3 to 5 form a row of three in layout1 with margins
           // on 4 and 5.
           case 6:
               for (int i = 0; i < 6; i++) {
                   if(i<3){
                       View imageView = set6Pics(i, imgsPath);
                       holder.rl_layout6.addView(imageView);
                       holder.rl_layout6.setVisibility(View.VISIBLE);
                   }else{
                       View imageView = setHorizontal3Pics(i, imgsPath, 4, 5);
                       holder.item_image_layout1.addView(imageView);
                       holder.item_image_layout1.setVisibility(View.VISIBLE);
                   }
               }
               break;
           // Seven pictures: a full-width 16:9 tile, then rows of three for positions 1 to 3 and 4
           // to 6.
           case 7:
               for (int i = 0; i < 7; i++) {
                   if(i==0){
                       View imageView=set3Pics(i,imgsPath);
                       holder.item_image_layout1.addView(imageView);
                       holder.item_image_layout1.setVisibility(View.VISIBLE);
                   }
                   else{
                       if (i < 4) {
                           View imageView = setHorizontal3Pics(i, imgsPath, 2, 3);
                           holder.item_image_layout2.addView(imageView);
                           holder.item_image_layout2.setVisibility(View.VISIBLE);
                       } else {
                           View imageView = setHorizontal3Pics(i, imgsPath, 5, 6);
                           holder.item_image_layout3.addView(imageView);
                           holder.item_image_layout3.setVisibility(View.VISIBLE);
                       }
                   }
               }
               break;
           // Eight pictures: two half-width squares, then rows of three for positions 2 to 4 and 5
           // to 7.
           case 8:
               for (int i = 0; i < 8; i++) {
                   if (i < 2) {
                       View imageView=setImageLocation(i,imgsPath);
                       holder.item_image_layout1.addView(imageView);
                       holder.item_image_layout1.setVisibility(View.VISIBLE);
                   }
                   else{
                       if (i < 5) {
                           View imageView = setHorizontal3Pics(i, imgsPath, 3, 4);
                           holder.item_image_layout2.addView(imageView);
                           holder.item_image_layout2.setVisibility(View.VISIBLE);
                       } else {
                           View imageView = setHorizontal3Pics(i, imgsPath, 6, 7);
                           holder.item_image_layout3.addView(imageView);
                           holder.item_image_layout3.setVisibility(View.VISIBLE);
                       }
                   }
               }
               break;
           // Nine pictures form a 3x3 grid of equal squares, e.g. 336px each when screenW is 1020.
           case 9:
               for (int i = 0; i < 9; i++) {
                   if(i<3){
                       View imageView=setHorizontal3Pics(i,imgsPath,1,2);
                       holder.item_image_layout1.addView(imageView);
                       holder.item_image_layout1.setVisibility(View.VISIBLE);
                   }
                   else{
                       if (i < 6) {
                           View imageView = setHorizontal3Pics(i, imgsPath, 4, 5);
                           holder.item_image_layout2.addView(imageView);
                           holder.item_image_layout2.setVisibility(View.VISIBLE);
                       } else {
                           View imageView = setHorizontal3Pics(i, imgsPath, 7, 8);
                           holder.item_image_layout3.addView(imageView);
                           holder.item_image_layout3.setVisibility(View.VISIBLE);
                       }
                   }
               }
               break;
           default:
               break;
       }
    }

    //每行两张的正方形图片，位置1和3带左边距
    private View setImageLocation(int position, final  List<String> imgPaths){
       String s = imgPaths.get(position);
        // Each square is (screenW - marginSpace) / 2, e.g. (1020 - 6) / 2 = 507, so two tiles plus
        // one margin fill screenW.
        LinearLayout.LayoutParams onep =new LinearLayout.LayoutParams((screenW-marginSpace)/2,(screenW-marginSpace)/2);
        if(position == 1 || position == 3) onep.leftMargin = marginSpace;
        return setShape(imgPaths,imgPaths.get(position),onep,position);
    }
    //按给定宽高生成可点击查看大图的图片视图
    private View setShape(final List<String> imgPaths, String url, ViewGroup.LayoutParams layoutParams, final int position){
        // The tile is a RelativeLayout sized by the caller's params, tagged with its URL, and
        // wrapping an ImageView that fills it. The placeholder drawable shows until ImageLoader
        // replaces it with the picture.
        RelativeLayout rlayout= new RelativeLayout(context);
        rlayout.setLayoutParams(layoutParams);
        rlayout.setTag(url);
        ImageView img = new ImageView(context);
        LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Positions 0 to 8 give ids that stay distinct within one grid and fit in an int.
        img.setId(Integer.parseInt(ID_PREFIX + position));
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(lp);
        img.setImageResource(R.drawable.shape_test);
        rlayout.addView(img);
        loader.displayImage(url,img, CheMaHeApp.getPhotoOption());

        // Tapping a tile opens the gallery on the whole list, starting at this tile's position.
        rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureGalleryActivity.class);
                intent.putStringArrayListExtra("imgPaths", (ArrayList) imgPaths);
                intent.putExtra("key_item_index", position);
                context.startActivity(intent);
            }
        });

        return rlayout;
    }

    //每行三张的正方形图片，pos中的位置带左边距
    private View setHorizontal3Pics(int position, final List<String> imgPaths, int... pos){
        // Each square is (screenW - 2 * marginSpace) / 3, e.g. (1020 - 12) / 3 = 336, so three
        // tiles plus two margins fill the row.
        LinearLayout.LayoutParams onep =new LinearLayout.LayoutParams((screenW-marginSpace*2)/3,(screenW-marginSpace*2)/3);
        for(int p:pos){
            if(position == p) onep.leftMargin = marginSpace;
        }
        return setShape(imgPaths,imgPaths.get(position),onep,position);
    }

    //第一张占满整行，其余两张各占半行
    private View set3Pics(int position,final List<String> imgPaths){
        View view = null;
        if(position == 0){
            // The width is divided by 16 before multiplying, so the height can be a few pixels
            // below the single-picture view's height: 1020 / 16 * 9 = 567 versus 573.
            LinearLayout.LayoutParams onep =new LinearLayout.LayoutParams(screenW,screenW/16 * 9);
           view = setShape(imgPaths,imgPaths.get(position),onep,position);
           return view;
        }
        else if(position == 1){
            // Positions 1 and 2 are half-width squares side by side, and only position 2 takes the
            // left margin between them.
            LinearLayout.LayoutParams onep =new LinearLayout.LayoutParams((screenW-marginSpace)/2,(screenW-marginSpace)/2);
        view = setShape(imgPaths,imgPaths.get(position),onep,position);
            return view;
        }
        else{
            LinearLayout.LayoutParams onep =new LinearLayout.LayoutParams((screenW-marginSpace)/2,(screenW-marginSpace)/2);
            onep.leftMargin = marginSpace;
        view = setShape(imgPaths,imgPaths.get(position),onep,position);
            return view;
        }
    }
    /**
     * Both values are set by the constructor, whose body runs after these initializers: threeWidth
     * is one third-row tile and bc is two of them plus one margin.
     */
    int threeWidth = 0;
    int bc = 0;
    //六张图的前三张：左侧一张大图，右侧上下两张小图
    private View set6Pics(int position,final List<String> imgPaths){
        View view = null;
        if(position == 0){
            RelativeLayout.LayoutParams onep =new RelativeLayout.LayoutParams(bc,bc);
            onep.rightMargin = marginSpace;
            view = setShapeSix(imgPaths,imgPaths.get(position),onep,position,RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP);
            return view;
        }
        else if(position == 1){
            RelativeLayout.LayoutParams onep =new RelativeLayout.LayoutParams(threeWidth,threeWidth);
            view = setShapeSix(imgPaths,imgPaths.get(position),onep,position,RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_TOP);
            return view;
        }
        else{
            RelativeLayout.LayoutParams onep =new RelativeLayout.LayoutParams(threeWidth,threeWidth);
            view = setShapeSix(imgPaths,imgPaths.get(position),onep,position,RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_BOTTOM);
            return view;
        }
    }
    //添加layoutRule属性的图片视图
    private View setShapeSix(final List<String> imgPaths, String url, RelativeLayout.LayoutParams layoutParams, final int position, int layoutRule1,int layoutRule2){
        layoutParams.addRule(layoutRule1, RelativeLayout.TRUE);
        layoutParams.addRule(layoutRule2, RelativeLayout.TRUE);
        RelativeLayout rlayout= new RelativeLayout(context);
        rlayout.setLayoutParams(layoutParams);
        rlayout.setTag(url);
        ImageView img = new ImageView(context);
        RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        img.setId(Integer.parseInt(ID_PREFIX + position));
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(lp);
        img.setImageResource(R.drawable.shape_test);
        rlayout.addView(img);
        loader.displayImage(url,img, CheMaHeApp.getPhotoOption());

        rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureGalleryActivity.class);
                intent.putStringArrayListExtra("imgPaths", (ArrayList) imgPaths);
                intent.putExtra("key_item_index", position);
                context.startActivity(intent);
            }
        });

        return rlayout;
    }
}
