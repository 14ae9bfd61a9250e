/*
 * Builds each row of a moment feed list from a list of PostInfo objects. getView inflates or
 * recycles a row and clears its picture and video areas. It then fills in the poster's details,
 * the text, an optional repost block and a picture grid, which initImage arranges by picture
 * count. Every grid tile is sized from screenW and built by setShape or setShapeSix; each tile
 * loads its image asynchronously and opens PictureGalleryActivity at the tapped index. Row buttons
 * open the share dialog, send like or unlike requests, or open the report screen. praise and
 * delPraise change the shared PostInfo and the row's button only after the server reports success.
 */
package com.belvora.chemoo.ui.discover.moment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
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
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.DateUtil;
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

public class MomentAdapter extends BaseAdapter {

    /**
     * Request code that forward() passes to startActivityForResult; the hosting Activity receives
     * the result in its onActivityResult under this code.
     */
    public static final int REQUEST_CODE_FORWARD = 2523;

    /**
     * Request code that comment() passes to startActivityForResult, so the hosting Activity can
     * tell comment results apart from forward results.
     */
    public static final int REQUEST_CODE_COMMENT = 2524;

    /**
     * Digit prefix that is joined with a tile's index and parsed as an int to give each grid
     * ImageView an id. Eight prefix digits plus a one-digit index (0 to 8 in initImage) give a
     * nine-digit number, which fits in an int.
     */
    private static final String ID_PREFIX = "20170805";

    private LayoutInflater inflater;

    private ImageLoader loader;

    private Activity context;

    /**
     * Icon shown on the praise button when the post is liked. Its bounds are set in the
     * constructor because setCompoundDrawables draws a drawable at its bounds.
     */
    private Drawable praise_praised;

    /**
     * Icon shown on the praise button when the post is not liked; its bounds are set in the
     * constructor for the same reason as praise_praised.
     */
    private Drawable praise_default;

    private int maxImgHeight;

    private UserLogin userLogin;

    private List<PostInfo> posts;

    /**
     * Holder of the row bound by the most recent getView call. It is reassigned on every call, so
     * click listeners capture the local copy h instead of this field.
     */
    private ViewHolder holder = null;

    /**
     * Id of the logged-in user, or 0 when no login is stored. It is compared with poster ids so
     * that tapping one's own avatar or name does not open a profile.
     */
    private long myId;

    private View.OnClickListener clickListener;

    private FragmentManager fm;

    private int index;

    private int likeCount;

    private Drawable femaleDrawable;

    private Drawable maleDrawable;

    /**
     * Gap in pixels between neighbouring picture tiles (2dp), used both as a left margin and
     * inside the tile-size formulas.
     */
    private int marginSpace;

    /**
     * Width available for picture tiles: the screen width minus a 10dp margin on each side.
     */
    private int screenW;
    int space = 0;
    /**
     * Side of one square tile in a three-per-row grid, computed in the constructor.
     */
    int threeWidth = 0;
    /**
     * Side of the large first tile in the six-picture layout. It equals two small tiles plus one
     * gap, so it matches the height of the two small tiles stacked on its right.
     */
    int bc = 0;

    /**
     * Reads the stored login only once, so myId stays the same for the adapter's whole life. All
     * pixel sizes and icon bounds are computed here before any row is bound.
     */
    public MomentAdapter(Activity context, List<PostInfo> posts, FragmentManager fm) {
        this.context = context;
        this.posts = posts;
        userLogin = UserManager.getInstance().parseUserLogin(context);
        myId = (userLogin == null ? 0 : userLogin.getId());
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        marginSpace = ScreenUtil.dp2px(context, 2);
        space = ScreenUtil.dp2px(context, 10);
        // Example: on a 1080px screen where dp2px gives 30 for 10dp, screenW is 1080 - 60 = 1020.
        screenW = ScreenUtil.getScreenW(context) - space * 2;
        // 资源载入
        praise_praised = context.getResources().getDrawable(R.drawable.icon_dianzan_sele);
        praise_default = context.getResources().getDrawable(R.drawable.icon_dianzan);
        // setCompoundDrawables uses the drawable's own bounds, and without them the icons would
        // have zero size. Both icons are bounded to their intrinsic minimum size.
        praise_praised.setBounds(0, 0, praise_praised.getMinimumWidth(), praise_praised.getMinimumHeight());
        praise_default.setBounds(0, 0, praise_default.getMinimumWidth(), praise_default.getMinimumHeight());

        maxImgHeight = ScreenUtil.dp2px(context, 220);
        loader = ImageLoader.getInstance();
        this.fm = fm;

        maleDrawable = context.getResources().getDrawable(R.drawable.male);
        femaleDrawable = context.getResources().getDrawable(R.drawable.female);
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());

        // Example with screenW 1020 and marginSpace 6: threeWidth = (1020 - 12) / 3 = 336, and
        // three tiles plus two gaps fill exactly 1020.
        threeWidth = (screenW - marginSpace * 2) / 3;
        // Continuing the example: bc = 336 * 2 + 6 = 678. The big tile's 6px right margin plus a
        // 336px column again add up to 1020.
        bc = threeWidth * 2 + marginSpace;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts == null ? null : posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows its position rather than its post when
        // the list changes.
        return position;
    }

    /**
     * Binds one row. It reuses a cached ViewHolder, clears every picture container, then chooses
     * between a video player and a picture grid. After that it fills the poster's details and
     * text, the repost block and the button states, and attaches new click listeners on every
     * call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated, each child is looked up once, and the holder is stored as the
        // row's tag. A recycled row gets its holder back from the tag without any lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.moment_item, parent, false);
            View rv = convertView.findViewById(R.id.layout_moment_content);

            holder.avatarIv = (CircleImageView) rv.findViewById(R.id.moment_item_avatar);
            holder.nickTv = (TextView) rv.findViewById(R.id.moment_item_nick);
            holder.sexAgeTv = (TextView) rv.findViewById(R.id.moment_item_sexage);
            holder.createTimeTv = (TextView) rv.findViewById(R.id.moment_item_time);
            holder.contentTv = (TextView) rv.findViewById(R.id.moment_item_content);
            // Body text is cut after four lines and ends with an ellipsis.
            holder.contentTv.setMaxLines(4);
            holder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
            holder.item_forward_layout = (LinearLayout) rv.findViewById(R.id.moment_item_forward_layout);
            holder.forwardContentTv = (TextView) rv.findViewById(R.id.moment_item_forwardcontent);
            holder.onePicLayout = (RelativeLayout) rv.findViewById(R.id.moment_item_onepic_layout);
            holder.onePicIv = (ImageView) rv.findViewById(R.id.moment_item_onepic);
            holder.playIv = (ImageView) rv.findViewById(R.id.moment_item_play_icon);
            ViewGroup.LayoutParams onePicParams = holder.onePicIv.getLayoutParams();

            // The single-picture area is 16:9 of screenW; with screenW 1020 that is 1020 * 9 / 16
            // = 573 px. The play icon is given the same height so it covers the picture.
            onePicParams.height = screenW * 9 / 16;
            holder.playIv.getLayoutParams().height = onePicParams.height;
            holder.picCornerTv = (TextView) rv.findViewById(R.id.moment_item_onepic_corner);
            holder.moreIv = (ImageView) rv.findViewById(R.id.moment_item_more);
            holder.stickIv = (ImageView) rv.findViewById(R.id.moment_item_stick);
            holder.item_image_layout1 = (LinearLayout) rv.findViewById(R.id.moment_item_image_layout1);
            holder.item_image_layout2 = (LinearLayout) rv.findViewById(R.id.moment_item_image_layout2);
            holder.item_image_layout3 = (LinearLayout) rv.findViewById(R.id.moment_item_image_layout3);

            holder.forwardTv = (TextView) convertView.findViewById(R.id.moment_item_forward);
            holder.commentTv = (TextView) convertView.findViewById(R.id.moment_item_comment);
            holder.praiseTv = (TextView) convertView.findViewById(R.id.moment_item_praise);
            holder.ll_video = (LinearLayout) convertView.findViewById(R.id.ll_video);
            holder.rl_layout6 = (RelativeLayout) convertView.findViewById(R.id.rl_layout6);
            holder.jcVideoPlayer = (JCVideoPlayer) convertView.findViewById(R.id.videoplayer);
            // The video player spans the full display width rather than screenW, at 16:9. A 1080px
            // display gives (int) 607.5 = 607 px.
            ViewGroup.LayoutParams para1 = holder.jcVideoPlayer.getLayoutParams();
            int width = context.getResources().getDisplayMetrics().widthPixels;
            para1.width = width;
            para1.height = (int)(width * 9.0f / 16.0f);
            holder.jcVideoPlayer.setLayoutParams(para1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final local copy of the holder for the praise listener, because the holder field points
        // at a different row after the next getView call.
        final ViewHolder h = holder;
        this.index = position;
        final PostInfo post = posts.get(position);
        final Long postId = post.getId();
        final List<String> pics = post.getPics();
        String content = post.getContent();
        content = StringUtil.format(content);
        // Root post of a repost. When it is present, its pictures are shown in the grid instead of
        // the post's own.
        final PostInfo rePost = post.getRootPost();
        List<String> rePics = null;
        if (rePost != null) {
            rePics = rePost.getPics();
        }
        // 是否置顶
        if (post.getStickFlag() == 0) {
            // Only flags 0 and 1 change the pin icon. Any other value leaves whatever visibility a
            // recycled row last had.
            holder.stickIv.setVisibility(View.GONE);
        } else if (post.getStickFlag() == 1){
            holder.stickIv.setVisibility(View.VISIBLE);
        }

        // A recycled row still holds the previous post's tiles, video and tint. Every container is
        // emptied, hidden and made transparent before this post turns on only the containers it
        // needs.
        holder.ll_video.setVisibility(View.GONE);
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
        // the post's own otherwise.
        holder.onePicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureGalleryActivity.class);
                ArrayList<String> paths = (ArrayList<String>) (rePost == null ? pics : rePost.getPics());
                intent.putStringArrayListExtra("imgPaths", paths);
                intent.putExtra("key_item_index", 0);
                context.startActivity(intent);
            }
        });
        // HTML line-break markers become CRLF line breaks. This happens before the text is shown
        // and before it is passed to the video player as its title.
        if (content.contains("<br/>")) {
            content = content.replaceAll("<br/>", "\r\n");
        }

        // A video post shows the player only when both the cover and video URLs are non-empty.
        // Otherwise the post's own pictures are laid out, unless the root post has pictures, which
        // are laid out further down instead.
        if (PostInfo.Categoy.VIDEO.getCategory() == post.getCategory()
                && !TextUtils.isEmpty(post.getCoverImg())
                && !TextUtils.isEmpty(post.getVideoUrl())) {
            holder.ll_video.setVisibility(View.VISIBLE);
            holder.jcVideoPlayer.setUp(post.getVideoUrl(), post.getCoverImg(), content);
        } else if (rePics == null || rePics.size() == 0) {
            initImage(pics, holder);
        }

            loader.displayImage(post.getPosterAvatar(), holder.avatarIv, CheMaHeApp.getAvatarOption());
            holder.avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping one's own avatar does nothing. With no login myId is 0, so every
                    // poster whose id is not 0 opens a profile.
                    if (post.getPosterId() != myId) {
                        Intent intent = new Intent(context, OthersInfoActivity.class);
                        intent.putExtra("userid", post.getPosterId());
                        context.startActivity(intent);
                    }
                }
            });
            holder.createTimeTv.setText(TimeFormater.when(post.getCreateTime()));
            /**性别,年龄*/
            if ("M".equals(post.getPosterGender())) {
                // Only the exact value "M" selects male styling; any other value, including null,
                // gets the female background and icon.
                holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
                holder.sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
            } else {
                holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
                holder.sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
            }
            // The badge shows only the age that DateUtil derives from the birthday, followed by
            // the gender icon.
            holder.sexAgeTv.setText(DateUtil.getAge(post.getPosterBirthday()) + "");
            /**发布者昵称**/
            String pn = post.getPosterName();
            // A blank or null nickname shows the anonymous-user text instead.
            holder.nickTv.setText(TextUtils.isEmpty(pn) ? "匿名用户" : pn);
            /**正文*/
            holder.contentTv.setText(StringUtil.getTopicSpanString(context, content, true));

            // Normal posts use transparent backgrounds. The repost branch below tints these same
            // views, so the reset keeps a recycled row from keeping the tint.
            holder.item_image_layout1.setBackgroundColor(Color.TRANSPARENT);
            holder.item_image_layout2.setBackgroundColor(Color.TRANSPARENT);
            holder.item_image_layout3.setBackgroundColor(Color.TRANSPARENT);
            holder.contentTv.setBackgroundColor(Color.TRANSPARENT);
            // Without a root post the repost text is hidden. With one, the block, the three
            // picture rows and the repost text get the forward background colour, and the root
            // post's text is shown.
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
                //原贴层回复
                String repostInfo = "@" + (TextUtils.isEmpty(rePost.getPosterName()) ? "匿名用户" : rePost
                        .getPosterName()) + ":" + rootContent;
                // The repost line reads @name:content, and the span runs from index 0 up to and
                // including the first colon. For name Ann and content hi, end = 4 + 1 = 5, so
                // "@Ann:" becomes a blue, non-underlined link to the root poster's profile.
                int start = 0;
                int end = repostInfo.indexOf(":") + 1;
                StringUtil.richText(repostInfo, holder.forwardContentTv, start, end, context, new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.blue_at));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // Uses the same own-id check as the avatar: tapping one's own name in a
                        // repost opens nothing.
                        if (post.getRootPost().getPosterId() != myId) {
                            Intent intent = new Intent(context, OthersInfoActivity.class);
                            intent.putExtra("userid", post.getRootPost().getPosterId());
                            context.startActivity(intent);
                        }
                    }
                });
                // Lays out the root post's pictures. initImage returns at once when the list is
                // null or empty, so a repost without pictures keeps the post's own pictures laid
                // out earlier.
                initImage(rePost.getPics(), holder);
            }

            // A positive reply count is shown after a leading space; zero or less shows the
            // comment label.
            holder.commentTv.setText(post.getReplyCount() > 0 ? (" " + post.getReplyCount()) : "评论");
            holder.praiseTv.setTextColor(context.getResources().getColor(R.color.freeride_gray));
            // The icon follows the stored liked flag, which praise and delPraise change only after
            // the server reports success.
            if (post.isLiked()) {
                holder.praiseTv.setCompoundDrawables(praise_praised, null, null, null);
            } else {
                holder.praiseTv.setCompoundDrawables(praise_default, null, null, null);
            }
            // A liked post whose stored count is 0 still shows 1, so the user's own like is never
            // shown as zero.
            if (post.getLikeCount() > 0) {
                holder.praiseTv.setText(post.getLikeCount() + "");
            } else if (post.isLiked()) {
                holder.praiseTv.setText("1");
            } else {
                holder.praiseTv.setText("赞");
            }
            /**转发按钮监听事件*/
            holder.forwardTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The forward button opens the share dialog, not forward().
                    share(post, fm);
                }
            });
            /**点赞按钮监听事件*/
            holder.praiseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no user is logged in, a login popup is shown filling the screen.
                    // Otherwise the current liked flag decides whether the tap unlikes or likes.
                    if (!UserManager.getInstance().isLogin(context)) {
                        LoginPopup loginWindow = new LoginPopup(context);
                        loginWindow.showAtLocation((View) context.findViewById(R.id.moment_item_avatar),
                                Gravity.FILL, 0, 0);
                    } else {
                        if (post.isLiked()) {
                            delPraise(h, post, postId);
                        } else {
                            praise(h, post, postId);
                        }
                    }
                }

            });
            /**更多操作监听事件*/
            holder.moreIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more menu has a single report item. It checks the network first and
                    // shows a toast instead of opening ReportActivity when there is no connection.
                    ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context);
                    actionSheetDialog.setCancelTvColor(context.getResources().getColor(R.color.black333))
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("举报", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            if (CommonUtil.networkAvailable(context)) {
                                                Intent intent = new Intent(context, ReportActivity.class);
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
     * Caches a row's child views so that binding a recycled row needs no findViewById calls.
     */
    private final class ViewHolder {
        private TextView nickTv;
        private CircleImageView avatarIv;
        private TextView sexAgeTv;
        private TextView createTimeTv;
        private ImageView stickIv;
        private ImageView moreIv;
        private TextView contentTv;
        private TextView forwardContentTv;
        private LinearLayout item_forward_layout;
        private RelativeLayout onePicLayout;
        private RelativeLayout rl_layout6;
        private ImageView onePicIv;
        private TextView picCornerTv;
        private ImageView playIv;
        private LinearLayout item_image_layout1;
        private LinearLayout item_image_layout2;
        private LinearLayout item_image_layout3;
        private TextView forwardTv;
        private TextView commentTv;
        private TextView praiseTv;
        private LinearLayout ll_video;
        JCVideoPlayer jcVideoPlayer;
    }

    /**
     * Builds the share arguments from the post and shows ShareDialogFragment under a fixed tag. A
     * null post only shows a toast.
     */
    private void share(PostInfo post, FragmentManager fm) {
        if (post == null) {
            T.showMsgL(context, "分享数据不存在");
            return;
        }
        String title, content, image, url;
        List<String> pics = post.getPics();
        PostInfo rePost = post.getRootPost();
        if (rePost != null) {
            pics = rePost.getPics();
        }
        // The share link is the SHARE_URL_POST format string filled in with the post id.
        url = String.format(Constants.SHARE_URL_POST, post.getId());

        // Empty or null content becomes a single space, and it is used for both the title and the
        // body text.
        title = TextUtils.isEmpty(post.getContent()) ? " " : post.getContent();
        content = title;
        // The share image is the first picture, taken from the root post for a repost. A fixed
        // fallback image URL is used when there are no pictures.
        image = (pics == null || pics.size() == 0) ?
                "http://images.example/picture/20190122/5bfac06c-c872-4c37-bb71-7f4283e39b41.jpg" :
                pics.get(0);

        // Removes any dialog still registered under the same tag, so each share opens with a
        // single dialog under that tag.
        Fragment prev = fm.findFragmentByTag("moment_share_dialog");
        if (prev != null) {
            fm.beginTransaction().remove(prev).commit();
        }

        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("content", content);
        data.putString("image", image);
        data.putString("url", url);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(data);

        fragment.show(fm, "moment_share_dialog");
    }

    /**
     * Opens the forward editor with the whole post as an extra. Its result comes back to the
     * hosting Activity under REQUEST_CODE_FORWARD.
     */
    protected void forward(PostInfo post) {
        Intent intent = new Intent(context, MomentForwardPublishActivity.class);
        intent.putExtra("key_extra_data", post);
        context.startActivityForResult(intent, REQUEST_CODE_FORWARD);
    }

    /**
     * Opens the comment editor with the post id and the list index. The index comes back to the
     * hosting Activity with the REQUEST_CODE_COMMENT result, so it can find the row.
     */
    protected void comment(long postId, int index) {
        Intent intent = new Intent(context, MomentCommentsPublishActivity.class);
        intent.putExtra("key_extra_postid", postId);
        intent.putExtra("index", index);
        context.startActivityForResult(intent, REQUEST_CODE_COMMENT);
    }

    /**
     * 点赞
     */
    protected void praise(final ViewHolder holder, final PostInfo post, long postId) {
        // Sends a like request. The button is unclickable from onStart to onFinish, so repeated
        // taps cannot start overlapping requests. The count, icon and liked flag change only in
        // onSuccess.
        MomentAPI.praise(context, postId, new ResponseHandler() {
            @Override
            public void onStart() {
                holder.praiseTv.setClickable(false);
            }

            @Override
            public void onSuccess(String responseString) {
                holder.praiseTv.setCompoundDrawables(praise_praised, null, null, null);
                // The count goes from 0 to 1, or from n to n + 1 (4 becomes 5). A negative count
                // is left as it is.
                int cnt = post.getLikeCount();
                if (cnt == 0) {
                    post.setLikeCount(1);
                } else if (cnt > 0) {
                    post.setLikeCount(cnt + 1);
                }
                holder.praiseTv.setText(post.getLikeCount() + "");
                // Setting the flag last makes the next tap on this row call delPraise. getView
                // reads the same PostInfo again when the row is rebound.
                post.setLiked(true);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
            }

            @Override
            public void onFinish() {
                holder.praiseTv.setClickable(true);
            }
        });
    }

    /**
     * 取消赞
     */
    protected void delPraise(final ViewHolder holder, final PostInfo post, long postId) {
        // Sends an unlike request with the same clickable guard as praise. The post and button
        // change only when the server reports success.
        MomentAPI.deletePraise(context, postId, new ResponseHandler() {
            @Override
            public void onStart() {
                holder.praiseTv.setClickable(false);
            }

            @Override
            public void onSuccess(String responseString) {
                holder.praiseTv.setCompoundDrawables(praise_default, null, null, null);
                // Only a positive count is decremented: 5 becomes 4, and 1 becomes 0, after which
                // the button falls back to the like label.
                int cnt = post.getLikeCount();
                if (cnt > 0) {
                    post.setLikeCount(cnt - 1);
                }
                holder.praiseTv.setText(post.getLikeCount() > 0 ? post.getLikeCount() + "" : "赞");
                post.setLiked(false);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
            }

            @Override
            public void onFinish() {
                holder.praiseTv.setClickable(true);
            }
        });
    }

    /**
     * 加载图片
     */
    private void initImage(List<String> imgsPath, final ViewHolder holder) {
        // Null or empty lists add nothing. Sizes 1 to 9 each have a fixed arrangement over
        // item_image_layout1 to 3 and rl_layout6. Lists with more than nine pictures match no case
        // and add no tiles.
        if (imgsPath == null) {
            return;
        }
        if (imgsPath.size() == 0) {
            return;
        }
        View imagView;
        switch (imgsPath.size()) {

            // One picture: a single full-width 16:9 tile made by set3Pics at index 0.
            case 1:{
                for (int i = 0; i < imgsPath.size(); i++) {
                    imagView = set3Pics(i, imgsPath);
                    holder.item_image_layout1.addView(imagView);
                    holder.item_image_layout1.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Two pictures: half-width squares side by side; setImageLocation gives index 1 the
            // left gap.
            case 2: {         //设置有两张图情况显示
                for (int i = 0; i < 2; i++) {
                    imagView = setImageLocation(i, imgsPath);
                    holder.item_image_layout1.addView(imagView);
                    holder.item_image_layout1.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Three pictures: a full-width tile on top, then two half-width squares in the second
            // row, the second of them after a gap.
            case 3: {//设置有三张图情况显示
                for (int i = 0; i < 3; i++) {
                    if (i == 0) {
                        imagView = set3Pics(i, imgsPath);
                        holder.item_image_layout1.addView(imagView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        imagView = set3Pics(i, imgsPath);
                        holder.item_image_layout2.addView(imagView);
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // Four pictures: a 2 x 2 grid of half-width squares; indices 1 and 3 are the
            // right-hand tiles and get the gap.
            case 4: {
                for (int i = 0; i < 4; i++) {
                    if (i < 2) {                                    //第一行
                        imagView = setImageLocation(i, imgsPath);
                        holder.item_image_layout1.addView(imagView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        imagView = setImageLocation(i, imgsPath);
                        holder.item_image_layout2.addView(imagView);        //第2行
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // Five pictures: two half-width squares, then a row of three thirds with gaps before
            // indices 3 and 4.
            case 5: {
                for (int i = 0; i < 5; i++) {
                    if (i < 2) {
                        imagView = setImageLocation(i, imgsPath);          //第一行
                        holder.item_image_layout1.addView(imagView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        imagView = setHorizontal3Pics(i, imgsPath, 3, 4);
                        holder.item_image_layout2.addView(imagView);        //第2行
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // Six pictures: indices 0 to 2 go into rl_layout6 as one large square and two stacked
            // thirds, then indices 3 to 5 form a row of thirds in item_image_layout1.
            case 6: {
                for (int i = 0; i < 6; i++) {
                    if (i < 3) {
                        imagView = set6Pics(i, imgsPath);  //第一行
                        holder.rl_layout6.addView(imagView);
                        holder.rl_layout6.setVisibility(View.VISIBLE);
                    } else {
                        imagView = setHorizontal3Pics(i, imgsPath, 4, 5);
                        holder.item_image_layout1.addView(imagView);      //第2行
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // Seven pictures: a full-width tile, then rows 1 to 3 and 4 to 6 of thirds, with gaps
            // before 2, 3, 5 and 6.
            case 7: {
                for (int i = 0; i < 7; i++) {
                    if (i == 0) {
                        imagView = set3Pics(i, imgsPath);
                        holder.item_image_layout1.addView(imagView);//第一行
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 4){
                        imagView = setHorizontal3Pics(i, imgsPath, 2, 3);
                        holder.item_image_layout2.addView(imagView);//第2行

                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    } else {
                        imagView = setHorizontal3Pics(i, imgsPath, 5, 6);
                        holder.item_image_layout3.addView(imagView);//第3行

                        holder.item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // Eight pictures: two half-width squares, then rows 2 to 4 and 5 to 7 of thirds.
            case 8: {
                for (int i = 0; i < 8; i++) {
                    if (i < 2) {                                    //第一行
                        imagView = setImageLocation(i, imgsPath);
                        holder.item_image_layout1.addView(imagView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 5){
                        imagView = setHorizontal3Pics(i, imgsPath, 3, 4);
                        holder.item_image_layout2.addView(imagView);        //第2行
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    } else {
                        imagView = setHorizontal3Pics(i, imgsPath, 6, 7);
                        holder.item_image_layout3.addView(imagView);        //第3行
                        holder.item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // Nine pictures: three rows of thirds. In each call the varargs name the indices that
            // follow a gap in that row.
            case 9: {
                for (int i = 0; i < 9; i++) {
                    if (i < 3) {                                    //第一行
                        imagView = setHorizontal3Pics(i, imgsPath, 1, 2);
                        holder.item_image_layout1.addView(imagView);
                        holder.item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 6){
                        imagView = setHorizontal3Pics(i, imgsPath, 4, 5);
                        holder.item_image_layout2.addView(imagView);    //第2行
                        holder.item_image_layout2.setVisibility(View.VISIBLE);
                    }  else {
                        imagView = setHorizontal3Pics(i, imgsPath, 7, 8);
                        holder.item_image_layout3.addView(imagView);    //第3行
                        holder.item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds a half-width square. With screenW 1020 and a 6px gap, (1020 - 6) / 2 = 507, and two
     * tiles plus the gap fill 1020. Indices 1 and 3 are right-hand tiles in the two- and
     * four-picture layouts, so they get the left gap.
     */
    private View setImageLocation(int i, List<String> imgPaths) {
        String s = imgPaths.get(i);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (screenW - marginSpace ) / 2,
                 (screenW - marginSpace ) / 2);

        if (i == 1 || i == 3) {
            params.leftMargin = marginSpace;
        }

        return setShape(imgPaths, imgPaths.get(i), params, i);
    }

    /**
     * Wraps one picture in a RelativeLayout sized by the given params and tagged with its URL. The
     * placeholder is replaced when the image loader finishes loading. Tapping the tile opens the
     * gallery on the full list at this tile's index.
     */
    private View setShape(List<String> imgPaths, String s, ViewGroup.LayoutParams params, final int position) {
        RelativeLayout cornerLayout = new RelativeLayout(context); //圆角布局
        cornerLayout.setLayoutParams(params);
        cornerLayout.setTag(s);
        ImageView imageIv = new ImageView(context);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        // The id is the prefix digits followed by the position digits, parsed as an int.
        imageIv.setId(Integer.parseInt(ID_PREFIX + position));
        imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageIv.setLayoutParams(imgParams);
        // The placeholder drawable shows until displayImage delivers the real picture.
        imageIv.setImageResource(R.drawable.shape_test);
        cornerLayout.addView(imageIv);

        loader.displayImage(s, imageIv, CheMaHeApp.getPhotoOption());
        cornerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureGalleryActivity.class);
                // Sends the whole list so the gallery can page through all of it. The list must be
                // an ArrayList, because it is cast to one here.
                intent.putStringArrayListExtra("imgPaths", (ArrayList<String>) imgPaths);
                intent.putExtra("key_item_index", position);
                context.startActivity(intent);
            }
        });
        return cornerLayout;
    }

    /**
     * Builds a third-width square; nos lists the indices that are not first in their row and so
     * get a left gap. Example: for nine pictures the second row passes (4, 5), so index 3 starts
     * flush and indices 4 and 5 follow a gap.
     */
    private View setHorizontal3Pics(int i, List<String> imgPaths, int ...nos) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace * 2 ) /3 ,
                (screenW - marginSpace * 2) / 3 );

        for (int no : nos) {
            if (i == no) {
                params.leftMargin = marginSpace;
            }
        }
        return setShape(imgPaths, imgPaths.get(i), params, i);
    }

    /**
     *  三图的排列方式：第一张占满整行，其余两张各占半行
     */
    private View set3Pics(int position, List<String> imgPaths) {
        // Index 0 becomes a full-width tile of height screenW / 16 * 9. The division runs first,
        // so 1020 gives 63 * 9 = 567 rather than 573. Index 1 becomes a half-width square with no
        // gap, and any later index a half-width square with a left gap.
        View view = null;
        if (position == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenW / 16 * 9);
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

    /**
     *  六图的排列方式
     */
    private View set6Pics(int position,  List<String> imgPaths) {
        // Index 0 becomes the bc square pinned top-left, with a right gap before the small column.
        // Index 1 is a third square pinned top-right, and index 2 (or any later index) a third
        // square pinned bottom-right.
        View view = null;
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
     * 六图时添加视图
     */
    private View setShapeSix(List<String> imgPaths, String s, RelativeLayout.LayoutParams params, final int position, int horizontal, int vertical) {
        // Works like setShape but takes RelativeLayout params. It adds the two alignment rules
        // that pin the tile to a corner of rl_layout6.
        params.addRule(horizontal, RelativeLayout.TRUE);
        params.addRule(vertical, RelativeLayout.TRUE);
        RelativeLayout cornerLayout = new RelativeLayout(context); //圆角布局
        cornerLayout.setLayoutParams(params);
        cornerLayout.setTag(s);
        ImageView imageIv = new ImageView(context);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        imageIv.setId(Integer.parseInt(ID_PREFIX + position));
        imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageIv.setLayoutParams(imgParams);
        imageIv.setImageResource(R.drawable.shape_test);
        cornerLayout.addView(imageIv);

        loader.displayImage(s, imageIv, CheMaHeApp.getPhotoOption());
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
}
