/*
 * Shows one moment post with its paged reply list, and handles sharing, liking, commenting,
 * reporting and deleting that post. initView binds the list and the inflated header views, and
 * initData needs those bindings: it reads the post from the launching intent, fills the header
 * through setData(), builds the adapter around the shared comment list and requests reply page 0.
 * The pull-to-refresh listener, refreshData and setData(String) share the page counter to replace
 * or append replies. New comments arrive from CommentDialog through process(). Like, comment and
 * delete results are broadcast with the caller's item index so the originating list can update
 * without refetching.
 */
package com.belvora.chemoo.ui.discover.moment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CommentAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.api.MomentAPI;
import com.belvora.chemoo.bean.ChildComment;
import com.belvora.chemoo.bean.PostComment;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.dialog.ShareDialogFragment;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.vo.PostLikeInfo;
import com.belvora.chemoo.vo.PostReplyInfo;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.CommentDialog;
import com.belvora.chemoo.widget.CommonDialog;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the CommentDialog callback, which receives posted comments in process(). It is
 * also the list's item-click listener, so tapping a reply row opens a reply dialog for that
 * comment.
 */
public class MomentDetailActivity extends TitleActivity implements CommentDialog.CallBack, AdapterView.OnItemClickListener {

    private ImageView title_right_img;
    /**
     * The most recently opened comment dialog; each open from the comment button or a row tap
     * replaces it.
     */
    CommentDialog dialog;
    private LinearLayout btn_comment;
    private LinearLayout ll_video;
    JCVideoPlayer jcVideoPlayer;
    private TextView commentTv;
    private TextView praiseTv;
    private Drawable praise_default;
    private Drawable praise_praise;
    /**
     * Read from the "FLAG" extra; onRightClick deletes when it is true and shares when it is
     * false, and initData shows the delete label only when it is true and the viewer is the
     * poster.
     */
    private boolean flag;
    /**
     * Container for the first three tiles of the six-image layout, positioned with RelativeLayout
     * rules in set6Pics.
     */
    private RelativeLayout rl_layout6;

    @Override
    protected int getContentResId() {
        return R.layout.moment_item_detail;
    }

    private PullToRefreshListView refreshLv;
    /**
     * Post id used for the reply list request, deletion, reporting and reply dialogs; it stays 0
     * if no post came with the intent.
     */
    private long postId;
    private PostInfo post;
    public ListView listView;
    private Context context;
    /**
     * Position of this post in the launching screen's list, echoed back in every broadcast so that
     * screen can find the item.
     */
    private int index;
    /**
     * Logged-in user's id; it stays 0 when parseUserLogin returns null.
     */
    private long myId;
    private UsersInfo userInfo;
    private UserLogin userLogin;

    /**
     * Backing list shared by reference with CommentAdapter, so adding or clearing items and then
     * calling notifyDataSetChanged updates the rows.
     */
    List<PostComment> list;
    private View headerView;
    private CommentAdapter adapter;

    /**
     * Request codes passed to startActivityForResult by forward() and comment() so their results
     * can be told apart.
     */
    private static final int REQUEST_CODE_FORWARD = 1513;
    private static final int REQUEST_CODE_COMMENT = 1514;

    /**
     * Joined with a tile position and parsed as the tile's view id; for example position 4 gives
     * "201512044", which is 201512044 and fits in an int.
     */
    private static final String ID_PREFIX = "20151204";

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        context = this;
        refreshLv = (PullToRefreshListView) findView(R.id.refresh_listView);
        // Lets the user keep scrolling while a page of replies is loading.
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // Image loading continues during a normal scroll and pauses only during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        refreshLv.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(this);

        // The header is inflated here but added to the ListView in initData, once the adapter is
        // set.
        headerView = View.inflate(this, R.layout.header_post_detail, null);
        initView(headerView);

        title_right_img = (ImageView) findView(R.id.title_right_img);
        title_right_img.setVisibility(View.VISIBLE);
        title_right_img.setImageResource(R.drawable.icon_share_post);

        btn_comment = ((LinearLayout) findView(R.id.btn_comment));
        commentTv = ((TextView) findView(R.id.moment_detail_comment));
        praiseTv = ((TextView) findView(R.id.moment_detail_praise));

        // Bounds are set explicitly because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing for a drawable without bounds.
        praise_praise = getResources().getDrawable(R.drawable.icon_dianzan_sele);
        praise_default = getResources().getDrawable(R.drawable.icon_dianzan);
        praise_praise.setBounds(0, 0, praise_praise.getMinimumWidth(), praise_praise.getMinimumHeight());
        praise_default.setBounds(0, 0, praise_default.getMinimumWidth(), praise_default.getMinimumHeight());
        // 220 dp converted to pixels for this screen's density.
        maxImgHeight = ScreenUtil.dp2px(this, 220);

        maleDrawable = getResources().getDrawable(R.drawable.male);
        femaleDrawable = getResources().getDrawable(R.drawable.female);
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
    }

    /**
     * Binds every header child that setData() and the image-grid builders write to, so it must run
     * before initData renders the post.
     */
    private void initView(View headerView) {
        ll_video = (LinearLayout) headerView.findViewById(R.id.ll_video);

        rl_layout6 = (RelativeLayout) headerView.findViewById(R.id.rl_layout6);
        View contentView = headerView.findViewById(R.id.layout_moment_content);
        avatarIv = ((CircleImageView) contentView.findViewById(R.id.moment_item_avatar));
        avatarIv.setFocusable(true);
        avatarIv.setFocusableInTouchMode(true);
        avatarIv.requestFocus();

        nickTv = ((TextView) contentView.findViewById(R.id.moment_item_nick));
        sexAgeTv = ((TextView) contentView.findViewById(R.id.moment_item_sexage));
        createTimeTv = ((TextView) contentView.findViewById(R.id.moment_item_time));
        contentTv = ((TextView) contentView.findViewById(R.id.moment_item_content));

        item_forward_layout = (LinearLayout) contentView.findViewById(R.id.moment_item_forward_layout);

        forwardContentTv = ((TextView) contentView.findViewById(R.id.moment_item_forwardcontent));
        onePicLayout = ((RelativeLayout) contentView.findViewById(R.id.moment_item_onepic_layout));
        onePicIv = ((ImageView) contentView.findViewById(R.id.moment_item_onepic));
        playIv = ((ImageView) contentView.findViewById(R.id.moment_item_play_icon));
        cornerTv = ((TextView) contentView.findViewById(R.id.moment_item_onepic_corner));
        moreIv = (ImageView) contentView.findViewById(R.id.moment_item_more);

        item_image_layout1 = ((LinearLayout) contentView.findViewById(R.id.moment_item_image_layout1));

        item_image_layout2 = ((LinearLayout) contentView.findViewById(R.id.moment_item_image_layout2));
        item_image_layout3 = ((LinearLayout) contentView.findViewById(R.id.moment_item_image_layout3));

        jcVideoPlayer = (JCVideoPlayer) contentView.findViewById(R.id.videoplayer);

        // full screen width, 16:9
        ViewGroup.LayoutParams params = jcVideoPlayer.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        // Worked example: on a 1080 px wide screen the player is 1080 by 607 px, because 1080 * 9
        // / 16 = 607.5 truncates to 607.
        params.height = (int) (((float) params.width) * 9 / 16);
        jcVideoPlayer.setLayoutParams(params);
    }

    /**
     * threeWidth is the side of a one-third tile and bc is two tiles plus one gap, the side of the
     * large tile in the six-image layout; both are computed in initData.
     */
    int threeWidth = 0;
    int bc = 0;
    private int maxImgHeight;

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleText(R.string.moment_detail);
        setLeftIcon(R.drawable.titlebar_icon_back);

        // Defaults to false when the extra is absent, which selects sharing for the right title
        // action.
        flag = intent.getBooleanExtra("FLAG", false);

        userLogin = UserManager.getInstance().parseUserLogin(this);
        // Without a login, myId remains 0 and the own-post checks compare against 0.
        if (userLogin != null)
            myId = userLogin.getId();

        // The user profile is needed later by praise(), which copies the avatar, nickname, gender
        // and birthday into the broadcast like record.
        userInfo = UserManager.getInstance().parseUserInfo(this);

        if (intent == null) {
            T.showMsgS(this, "数据加载失败");
        } else {
            // Defaults to 0 if the caller did not pass an index.
            index = intent.getIntExtra("key_item_index", 0);
            post = (PostInfo) intent.getSerializableExtra("PostData");
            commentTv.setText(post.getReplyCount() + "");

            if (post != null) {
                L.d("msg", post.getPosterId()+"::Id");
                // Delete is offered only when the caller set the flag and the post belongs to the
                // logged-in user.
                if (flag && post.getPosterId() == myId) {
                    setRigthText(R.string.delete);
                }
                postId = post.getId();
            }

            // The gap between tiles is 2 dp.
            marginSpace = ScreenUtil.dp2px(this, 2);
            // Usable width is the screen width minus 10 dp on each side; for example 1080 px at
            // density 3 gives 1080 - 60 = 1020.
            screenW = ScreenUtil.getScreenW(this) - ScreenUtil.dp2px(this, 10) * 2;

            // Continuing the example: threeWidth = (1020 - 12) / 3 = 336 and bc = 336 * 2 + 6 =
            // 678, so the big tile, a gap and a small tile fill exactly 1020.
            threeWidth = (screenW - marginSpace * 2) / 3;
            bc = threeWidth * 2 + marginSpace;

            ViewGroup.LayoutParams onePicParams = onePicIv.getLayoutParams();
            // The single picture uses a 16:9 box, here 1020 * 9 / 16 = 573, and the play icon gets
            // the same height so it covers the picture.
            onePicParams.height = screenW * 9 / 16;
            playIv.getLayoutParams().height = onePicParams.height;

            // The header is filled before the list is built, using the field values measured
            // above.
            setData();

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belvora.chemahe.action.REFRESH_COMPLETE");
            filter.addAction("HEIGHT");

            list = new ArrayList<>();
            // The adapter wraps the same list instance that refreshData and process mutate.
            adapter = new CommentAdapter(this, list);
            refreshLv.setAdapter(adapter);

            listView = refreshLv.getRefreshableView();
            // This header plus the pull-to-refresh widget's own header make comment rows start at
            // position 2, which onItemClick relies on.
            listView.addHeaderView(headerView);
            // The first load uses page 0, so setData(String) clears before it appends.
            refreshData();
        }
    }

    /**
     * Requests one page of replies for postId at the current page. The response is handed to
     * setData(String), and onFinish ends the refresh indicator after either success or failure.
     */
    private void refreshData() {
        CommonAPI.get(this, "http://api.moments.example/post/replyList/" + postId + "?pageNumber=" + page, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(MomentDetailActivity.this, exceptionString);
                // A failed load steps the page back so the next pull-up retries it; for example,
                // if page 2 fails the counter returns to 1, and pulling up again requests 2.
                if (page > 0) {
                    page -= 1;
                }
            }

            @Override
            public void onSuccess(String responseString) {
                setData(responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLv.onRefreshComplete();
            }
        });
    }

    /**
     * Merges one page of replies into the shared list. On page 0 the old rows are cleared first,
     * so a pull-down replaces the list. Other pages append. An empty or unparsable page switches
     * the footer to the no-more state.
     */
    private void setData(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            // An empty body carries no rows, so only the loading indicator is stopped.
            refreshLv.onRefreshComplete();
        } else {
            // Only a page-0 result clears the list; later pages keep earlier rows.
            if (page == 0 && list.size() != 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            // Parses the body as a JSON array of PostComment; a null result is treated the same as
            // an empty page.
            List<PostComment> datas = GsonUtil.jsonToList(responseString, PostComment.class);
            if (datas != null && datas.size() > 0) {
                list.addAll(datas);
                adapter.notifyDataSetChanged();
            } else {
                setNoMoreLayout();
                refreshLv.onRefreshComplete();
            }
        }
    }

    /**
     * Changes only the pull-up footer (end proxy) to show a fixed label for every state and an
     * empty drawable in place of the spinner. onPullDownToRefresh restores the normal labels and
     * icon.
     */
    private void setNoMoreLayout() {
        ILoadingLayout loadingLayoutProxy = refreshLv.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("没有更多");
        loadingLayoutProxy.setRefreshingLabel("没有更多");
        loadingLayoutProxy.setReleaseLabel("没有更多");
        loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
    }

    /**
     * Fills the header from the intent's post: the image grid, avatar, name, gender and age badge,
     * time, text with topic spans, optional video, forwarded-post block and like state. Nothing
     * happens when post is null.
     */
    private void setData() {
        if (post != null) {

            // The image grid is built only for original, non-video posts, so forwards and videos
            // show no grid from this call.
            if (post.getRootPost() == null && post.getCategory() != PostInfo.Categoy.VIDEO.getCategory()) {
                initImage(post.getPics());
            }

            ImageLoader.getInstance().displayImage(post.getPosterAvatar(), avatarIv, CheMaHeApp.getAvatarOption());
            String pn = post.getPosterName();
            String content = post.getContent();
            content = StringUtil.format(content);
            // An empty poster name is replaced by a fixed fallback label.
            nickTv.setText(TextUtils.isEmpty(pn) ? "匿名用户" : pn);
            // Only the exact value "M" selects the male style; any other value, including null,
            // gets the female style.
            if ("M".equals(post.getPosterGender())) {
                sexAgeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sex_age_male));
                sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
            } else {
                sexAgeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sex_age_female));
                sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
            }
            sexAgeTv.setText(DateUtil.getAge(post.getPosterBirthday()) + "");
            createTimeTv.setText(TimeFormater.when(post.getCreateTime()));

            // Line-break tags are turned into CRLF after StringUtil.format, so the video title set
            // below also gets the converted text.
            if (content.contains("<br/>")) {
                content = content.replaceAll("<br/>", "\r\n");
            }
            contentTv.setText(StringUtil.getTopicSpanString(this, content, true));
            // The video block appears only for video posts that have both a cover image and a
            // video URL; otherwise ll_video keeps its layout visibility.
            if (PostInfo.Categoy.VIDEO.getCategory() == post.getCategory() && !TextUtils.isEmpty(post.getCoverImg()) && !TextUtils.isEmpty(post.getVideoUrl())) {
                ll_video.setVisibility(View.VISIBLE);
                jcVideoPlayer.setUp(post.getVideoUrl(), post.getCoverImg(), content);
            }

            PostInfo rePost = post.getRootPost();
            if (rePost == null) {
                forwardContentTv.setVisibility(View.GONE);
            } else {
                forwardContentTv.setVisibility(View.VISIBLE);

                if (content == null) {
                    post.setContent("");
                }

                item_forward_layout.setBackgroundColor(getResources().getColor(R.color.forward_background_color));
                forwardContentTv.setBackgroundColor(getResources().getColor(R.color.forward_background_color));

                String rootContent = rePost.getContent();
                // The forward text is "@" + original poster name (or the fallback label) + ":" +
                // the original content.
                String forwardContent = "@" + (TextUtils.isEmpty(rePost.getPosterName()) ? "匿名用户" : rePost.getPosterName()) + ":" + rootContent;
                int start = 0;
                // The span ends just past the first colon; for example "@Ann:hi" has its colon at
                // 4, so the span covers indices 0 to 5, "@Ann:". A name containing a colon would
                // end the span inside the name.
                int end = forwardContent.indexOf(":") + 1;
                // the "@name:" prefix opens the original poster's profile
                StringUtil.richText(forwardContent, forwardContentTv, start, end, this, new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.blue_at));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // Tapping your own name in a forward does not open a profile screen.
                        if(post.getRootPost().getPosterId()!=myId) {
                            Intent intent = new Intent(MomentDetailActivity.this, OthersInfoActivity.class);
                            intent.putExtra("userid",post.getRootPost().getPosterId());
                            startActivity(intent);
                        }
                    }
                });

                if (post.getCategory() != PostInfo.Categoy.VIDEO.getCategory()) {
                }
            }

            // Both branches show the count when it is positive and a fixed label at zero; only the
            // icon depends on the liked state.
            if (post.isLiked()) {
                praiseTv.setCompoundDrawables(praise_praise, null, null, null);
                praiseTv.setText(post.getLikeCount() > 0 ? post.getLikeCount() + "" : "赞");
            } else {
                praiseTv.setCompoundDrawables(praise_default, null, null, null);
                praiseTv.setText(post.getLikeCount() > 0 ? post.getLikeCount() + "" : "赞");
            }
        }
    }

    /**
     * Every view registered here has a case in onViewClick except commentTv.
     */
    @Override
    protected void setListener() {
        title_right_img.setOnClickListener(this);
        commentTv.setOnClickListener(this);
        praiseTv.setOnClickListener(this);
        onePicIv.setOnClickListener(this);
        moreIv.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img:
                // share() swaps a forwarded post for its root post before building the share
                // content.
                share(post, getSupportFragmentManager());

                break;
            case R.id.btn_comment:
                // Guests get a full-screen login popup anchored to ll_top instead of the comment
                // dialog.
                if (!UserManager.getInstance().isLogin(this)) {
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) this.findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                } else {
                    // An empty parent id opens the dialog for a comment on the post itself rather
                    // than a reply to a comment.
                    dialog = new CommentDialog(this, post.getId(), "");
                    dialog.show();
                }
                break;
            case R.id.moment_item_more:
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(MomentDetailActivity.this);
                actionSheetDialog.setCancelTvColor(getResources().getColor(R.color.black333)).setCancelable(true)
                        .setCanceledOnTouchOutside(true).addSheetItem("举报", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The report screen opens only when a network connection is
                                // available; otherwise a message is shown.
                                if (CommonUtil.networkAvailable(MomentDetailActivity.this)) {
                                    Intent intent = new Intent(MomentDetailActivity.this, ReportActivity.class);
                                    intent.putExtra("key_extra_postid", postId);
                                    startActivity(intent);
                                } else {
                                    T.showMsgL(MomentDetailActivity.this, "请检查网络是否连接");
                                }
                            }
                        }).show();
                break;
            case R.id.moment_item_onepic:
                Intent intent = new Intent(this, PictureGalleryActivity.class);
                // A forward's single picture comes from the root post, so the gallery lists the
                // root's pictures starting at index 0.
                intent.putStringArrayListExtra("imgPaths", post.getRootPost() == null ? post.getPics() : post.getRootPost().getPics());
                intent.putExtra("key_item_index", 0);
                startActivity(intent);
                break;
            case R.id.moment_detail_praise: {
                if (!UserManager.getInstance().isLogin(this)) {
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) this.findViewById(R.id.ll_top), Gravity.FILL, 0, 0);

                } else if (userInfo == null) {
                    T.showMsgS(this, "获取用户信息失败");
                } else {
                    // The current liked state chooses the request, so each tap toggles the like.
                    if (post.isLiked()) {
                        delPraise();
                    } else {
                        praise();
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onRightClick(View rigthTv) {
        if (flag) {
            new CommonDialog(this, "是否删除帖子?", "确定", new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    MomentAPI.delete(MomentDetailActivity.this, postId, new ResponseHandler() {
                        @Override
                        public void onSuccess(String responseString) {
                            T.showMsgS(MomentDetailActivity.this, "成功删除");

                            Intent mIntent = new Intent("com.belvora.chemahe.action.MOMENT_DELETE");
                            mIntent.putExtra("PostInfo", post);
                            sendBroadcast(mIntent);
                            finish();
                        }

                        @Override
                        public void onFailure(String responseString, String exceptionString) {
                        }
                    });
                }
            }, "取消", new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                }
            }).show();
        } else {

            String shareUrl = String.format(Constants.SHARE_URL_POST, post.getId());
            String s;
            // Empty content becomes a single space so the share title and content are not empty.
            if (TextUtils.isEmpty(post.getContent())) {
                s = " ";
            } else {
                s = post.getContent();
            }
            String imageUrl = "http://images.moments.example/picture/20190122/5bfac06c-c872-4c37-bb71-7f4283e39b41.jpg";

            // Any share dialog already attached under this tag is removed before a new one is
            // shown, so taps do not stack dialogs.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("moment_share_dialog");
            if (fragment != null)
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            Bundle args = new Bundle();
            args.putString("title", s);
            args.putString("content", s);
            args.putString("image", imageUrl);
            args.putString("url", shareUrl);
            ShareDialogFragment dialogFragment = new ShareDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "moment_share_dialog");
        }
    }

    @Override
    protected void onLeftClick(View leftTv) {
        finish();
    }

    /**
     * Opens the forward editor with this post; its result comes back under REQUEST_CODE_FORWARD.
     */
    protected void forward(PostInfo post) {
        Intent intent = new Intent(this, MomentForwardPublishActivity.class);
        intent.putExtra("key_extra_data", post);
        startActivityForResult(intent, REQUEST_CODE_FORWARD);
    }

    /**
     * Opens the comment editor for a post-level reply; its result comes back under
     * REQUEST_CODE_COMMENT.
     */
    protected void comment(long postId, int index) {
        Intent intent = new Intent(this, MomentCommentsPublishActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("key_extra_postid", postId);
        intent.putExtra("reply_type", PostReplyInfo.ReplyType.POST);
        startActivityForResult(intent, REQUEST_CODE_COMMENT);
    }

    /**
     * Sends a like request. The button is disabled from onStart to onFinish so repeated taps
     * cannot send duplicates. On success the icon, count and liked flag change, and a broadcast
     * carries this user's like record for the caller's item at index. On failure only a log line
     * is written, so the UI keeps its old state.
     */
    protected void praise() {
        MomentAPI.praise(this, post.getId(), new ResponseHandler() {
            @Override
            public void onStart() {
                praiseTv.setClickable(false);
            }

            @Override
            public void onSuccess(String responseString) {
                L.d("TAG", "点赞成功::" + responseString);
                praiseTv.setCompoundDrawables(praise_praise, null, null, null);
                int cnt = post.getLikeCount();
                // The count goes up only from zero or above; for example 0 becomes 1 and 4 becomes
                // 5, while a negative count is left unchanged.
                if (cnt == 0) {
                    post.setLikeCount(1);
                } else if (cnt > 0) {
                    post.setLikeCount(cnt + 1);
                }

                praiseTv.setText(post.getLikeCount() + "");
                post.setLiked(true);
                Intent intent = new Intent();
                intent.setAction("com.belvora.chemahe.action.PRAISE_COMPLETE");
                intent.putExtra("Praise", true);
                intent.putExtra("index", index);
                // The record is built from the local profile and the current time, which lets the
                // receiver show the new liker without a server round trip.
                PostLikeInfo pi = new PostLikeInfo();
                pi.setCreateTime(System.currentTimeMillis());
                pi.setSubmitterAvatar(userInfo.getAvatarFile());
                pi.setSubmitterId(myId);
                pi.setSubmitterName(userInfo.getNickname());
                pi.setSubmitterGender(userInfo.getGender());
                pi.setSubmitterBirthday(userInfo.getBirthday());
                intent.putExtra("PraiseInfo", pi);
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                L.d("TAG", "点赞失败::" + responseString);
            }

            @Override
            public void onFinish() {
                praiseTv.setClickable(true);
            }
        });
    }

    /**
     * Sends an unlike request and mirrors praise(): the button is disabled during the request, and
     * on success the icon, text colour, liked flag and count are reset. The broadcast carries
     * Praise=false with only the user id and time so the receiver can remove this user's like.
     */
    protected void delPraise() {
        MomentAPI.deletePraise(this, post.getId(), new ResponseHandler() {
            @Override
            public void onStart() {
                praiseTv.setClickable(false);
            }

            @Override
            public void onSuccess(String responseString) {
                L.d("TAG", "已取消点赞::" + responseString);
                praiseTv.setCompoundDrawables(praise_default, null, null, null);
                praiseTv.setTextColor(MomentDetailActivity.this.getResources().getColor(R.color.main_black_title));
                post.setLiked(false);
                int cnt = post.getLikeCount();
                // The count never drops below zero; for example 1 becomes 0, which then shows the
                // fixed label.
                if (cnt > 0) {
                    post.setLikeCount(cnt - 1);
                }
                praiseTv.setText(post.getLikeCount() > 0 ? post.getLikeCount() + "" : "赞");

                Intent intent = new Intent();
                intent.setAction("com.belvora.chemahe.action.PRAISE_COMPLETE");
                intent.putExtra("Praise", false);
                intent.putExtra("index", index);
                PostLikeInfo pi = new PostLikeInfo();
                pi.setSubmitterId(myId);
                pi.setCreateTime(System.currentTimeMillis());
                intent.putExtra("PraiseInfo", pi);
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                L.d("TAG", "取消点赞失败::" + responseString);
            }

            @Override
            public void onFinish() {
                praiseTv.setClickable(true);
            }
        });
    }

    /**
     * Shares the original post when this is a forward. It uses the same tag-replacement and
     * argument keys as the share branch of onRightClick.
     */
    private void share(PostInfo post, FragmentManager fm) {
        PostInfo rePost = post.getRootPost();
        if (rePost != null) {
            post = rePost;
        }

        String shareUrl = String.format(Constants.SHARE_URL_POST, post.getId());

        String s;
        if (TextUtils.isEmpty(post.getContent())) {
            s = " ";
        } else {
            s = post.getContent();
        }

        String imageUrl = "http://images.moments.example/picture/20190122/5bfac06c-c872-4c37-bb71-7f4283e39b41.jpg";
        Fragment fragment = fm.findFragmentByTag("moment_share_dialog");
        if (fragment != null)
            fm.beginTransaction().remove(fragment).commit();
        Bundle args = new Bundle();
        args.putString("title", s);
        args.putString("content", s);
        args.putString("image", imageUrl);
        args.putString("url", shareUrl);
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "moment_share_dialog");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video player when the screen leaves the foreground, so playback does not
        // continue behind other screens.
        JCVideoPlayer.releaseAllVideos();
    }

    private LinearLayout item_image_layout2;
    private LinearLayout item_image_layout3;
    private RelativeLayout onePicLayout;
    private LinearLayout item_image_layout1;
    private ImageView onePicIv;
    private ImageView playIv;
    /**
     * Content width in pixels from initData; every tile size in the image grid is derived from it.
     */
    private int screenW;
    private int maxListHeight;
    private TextView cornerTv;
    private ImageView moreIv;
    private LinearLayout item_forward_layout;
    private TextView forwardContentTv;
    private int viewH;
    /**
     * Gap between grid tiles in pixels (2 dp), applied as a left, right or top margin.
     */
    private int marginSpace;
    private TextView nickTv;
    private TextView sexAgeTv;
    private TextView createTimeTv;
    private TextView contentTv;
    private CircleImageView avatarIv;
    private Drawable maleDrawable;
    private Drawable femaleDrawable;

    /**
     * Builds the picture grid for 1 to 9 images across the three row layouts and rl_layout6. A
     * null or empty list returns at once, and counts above 9 match no case and add nothing. Each
     * call only adds views; it runs once, from setData().
     */
    private void initImage(List<String> imgsPath) {
        if (imgsPath == null || imgsPath.size() == 0) {
            return;
        }

        switch (imgsPath.size()) {
            // One image: a single full-width tile two thirds of the width tall.
            case 1:
                View imageView2 = set3Pics(0, imgsPath);
                item_image_layout1.addView(imageView2);
                item_image_layout1.setVisibility(View.VISIBLE);
                break;
            // Two images: two half-width squares side by side.
            case 2:
                for (int i = 0; i < 2; i++) {
                    View imageView = setImageLocation(i, imgsPath);
                    item_image_layout1.addView(imageView);
                    item_image_layout1.setVisibility(View.VISIBLE);
                }
                break;
            // Three images: one wide tile, then two half squares on the second row.
            case 3:
                for (int i = 0; i < 3; i++) {
                    if (i == 0) {
                        View imageView = set3Pics(0, imgsPath);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = set3Pics(i, imgsPath);
                        item_image_layout2.addView(imageView);
                        item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Four images: a 2 by 2 grid of half squares; positions 1 and 3 get the left gap.
            case 4:
                for (int i = 0; i < 4; i++) {
                    if (i < 2) {
                        View imageView = setImageLocation(i, imgsPath);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setImageLocation(i, imgsPath);
                        item_image_layout2.addView(imageView);
                        item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Five images: two half squares, then three thirds; positions 3 and 4 get the left
            // gap.
            case 5:
                for (int i = 0; i < 5; i++) {
                    if (i < 2) {
                        View imageView = setImageLocation(i, imgsPath);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 3, 4);
                        item_image_layout2.addView(imageView);
                        item_image_layout2.setVisibility(View.VISIBLE);
                    }
                }

                break;
            // Six images: a big square with two small ones stacked to its right in rl_layout6,
            // then three thirds; positions 4 and 5 get the left gap.
            case 6: {
                for (int i = 0; i < 6; i++) {
                    if (i < 3) {
                        View imageView = set6Pics(i, imgsPath);
                        rl_layout6.addView(imageView);
                        rl_layout6.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 4, 5);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    }
                }
            }
            break;
            // Seven images: one wide tile, then two rows of three thirds whose gaps fall before
            // positions 2, 3 and 5, 6.
            case 7:
                for (int i = 0; i < 7; i++) {
                    if (i == 0) {
                        View imageView = set3Pics(i, imgsPath);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        if (i < 4) {
                            View imageView = setHorizontal3Pics(i, imgsPath, 2, 3);
                            item_image_layout2.addView(imageView);
                            item_image_layout2.setVisibility(View.VISIBLE);
                        } else {
                            View imageView = setHorizontal3Pics(i, imgsPath, 5, 6);
                            item_image_layout3.addView(imageView);
                            item_image_layout3.setVisibility(View.VISIBLE);
                        }
                    }

                }
                break;
            // Eight images: two half squares, then two rows of three, with gaps before positions
            // 3, 4 and 6, 7.
            case 8: {
                for (int i = 0; i < 8; i++) {
                    if (i < 2) {
                        View imageView = setImageLocation(i, imgsPath);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else {
                        if (i < 5) {
                            View imageView = setHorizontal3Pics(i, imgsPath, 3, 4);
                            item_image_layout2.addView(imageView);
                            item_image_layout2.setVisibility(View.VISIBLE);
                        } else {
                            View imageView = setHorizontal3Pics(i, imgsPath, 6, 7);
                            item_image_layout3.addView(imageView);
                            item_image_layout3.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
            break;
            // Nine images: a 3 by 3 grid; in each row, every index except the first gets the left
            // gap.
            case 9:
                for (int i = 0; i < 9; i++) {
                    if (i < 3) {
                        View imageView = setHorizontal3Pics(i, imgsPath, 1, 2);
                        item_image_layout1.addView(imageView);
                        item_image_layout1.setVisibility(View.VISIBLE);
                    } else if (i < 6) {
                        View imageView = setHorizontal3Pics(i, imgsPath, 4, 5);
                        item_image_layout2.addView(imageView);
                        item_image_layout2.setVisibility(View.VISIBLE);
                    } else {
                        View imageView = setHorizontal3Pics(i, imgsPath, 7, 8);
                        item_image_layout3.addView(imageView);
                        item_image_layout3.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Half-width square tile; with screenW 1020 and a 6 px gap the side is (1020 - 6) / 2 = 507.
     * Positions 1 and 3 are the right-hand tile of a row, so they get the left gap.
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
     * Wraps one picture in a RelativeLayout sized by params. The placeholder is shown until the
     * loader replaces it. Tapping the tile opens the gallery at this position over the full list.
     * The cast below requires imgPaths to be an ArrayList at runtime; any other List type throws
     * ClassCastException on tap.
     */
    private View setShape(final List<String> imgPaths, String url, ViewGroup.LayoutParams params, final int position) {
        RelativeLayout cornerLayout = new RelativeLayout(context);
        cornerLayout.setLayoutParams(params);
        cornerLayout.setTag(url);
        ImageView imageIv = new ImageView(context);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The view id is the prefix digits followed by the position, so tiles in one grid get
        // different ids.
        imageIv.setId(Integer.parseInt(ID_PREFIX + position));
        imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageIv.setLayoutParams(imgParams);
        imageIv.setImageResource(R.drawable.shape_test);
        cornerLayout.addView(imageIv);
        ImageLoader.getInstance().displayImage(url, imageIv, CheMaHeApp.getPhotoOption());
        cornerLayout.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v){
                Intent intent = new Intent(MomentDetailActivity.this, PictureGalleryActivity.class);
                intent.putStringArrayListExtra("imgPaths", (ArrayList<String>) imgPaths);
                intent.putExtra("key_item_index", position);
                startActivity(intent);
            }
        });
        return cornerLayout;
    }

    /**
     * One-third-width square tile, 336 px in the running example. Any position listed in args gets
     * the left gap, which keeps the first tile of each row flush with the edge.
     */
    private View setHorizontal3Pics(int position, List<String> imgPaths, int... args) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenW - marginSpace * 2) / 3, (screenW - marginSpace * 2) / 3);
        for (int i : args) {
            if (position == i) {
                params.leftMargin = marginSpace;
            }
        }
        return setShape(imgPaths, imgPaths.get(position), params, position);
    }

    /**
     * Position 0 is a full-width tile whose height is screenW / 3 * 2, dividing first, so 1020
     * gives 340 * 2 = 680. Position 1 is a half square, and later positions are half squares with
     * a left gap.
     */
    private View set3Pics(int position, List<String> imgPaths) {
        View view;
        if (position == 0) {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(screenW, screenW / 3 * 2);
            view = setShape(imgPaths, imgPaths.get(position), params1, position);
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

    // first image is a large square on the left, the next two stack on the right
    private View set6Pics(int position, List<String> imgPaths) {
        // Right column in the example: 336 + 6 + 336 = 678, the same as the big tile's side bc, so
        // both columns end level.
        View view;
        if (position == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bc, bc);
            params.rightMargin = marginSpace;
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
        } else if (position == 1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(threeWidth, threeWidth);
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(threeWidth, threeWidth);
            // The top margin pushes position 2 below position 1 by one tile plus a gap.
            params.topMargin = threeWidth + marginSpace;
            view = setShapeSix(imgPaths, imgPaths.get(position), params, position, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
        }
        return view;
    }

    /**
     * Same as setShape, but it takes RelativeLayout params and adds the given horizontal and
     * vertical alignment rules to the caller's params before using them, which places the tile
     * inside rl_layout6.
     */
    private View setShapeSix(final List<String> imgPaths, String url, RelativeLayout.LayoutParams params, final int position,
                             int horizontal, int vertical) {
        params.addRule(horizontal, RelativeLayout.TRUE);
        params.addRule(vertical, RelativeLayout.TRUE);
        RelativeLayout cornerLayout = new RelativeLayout(context);
        cornerLayout.setLayoutParams(params);
        cornerLayout.setTag(url);
        ImageView imageIv = new ImageView(context);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageIv.setId(Integer.parseInt(ID_PREFIX + position));
        imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageIv.setLayoutParams(imgParams);
        imageIv.setImageResource(R.drawable.shape_test);
        cornerLayout.addView(imageIv);
        ImageLoader.getInstance().displayImage(url, imageIv, CheMaHeApp.getPhotoOption());
        cornerLayout.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick (View v){
                Intent intent = new Intent(MomentDetailActivity.this, PictureGalleryActivity.class);
                intent.putStringArrayListExtra("imgPaths", (ArrayList<String>) imgPaths);
                intent.putExtra("key_item_index", position);
                startActivity(intent);
            }
        });
        return cornerLayout;
    }

    /**
     * Pull-down resets to page 0 and restores the footer labels and spinner that setNoMoreLayout
     * replaces, then reloads. Pull-up moves to the next page, but only sends a request when
     * replies already exist; otherwise it just ends the indicator after 300 ms.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            page = 0;
            ILoadingLayout loadingLayoutProxy = refreshLv.getLoadingLayoutProxy(false, true);
            loadingLayoutProxy.setPullLabel("向上拉动加载更多");
            loadingLayoutProxy.setRefreshingLabel("加载中");
            loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
            loadingLayoutProxy.setLoadingDrawable(drawable);
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            page += 1;
            if (list != null && list.size() != 0) {
                refreshData();
            } else {
                refreshLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
            }
        }
    };

    /**
     * Zero-based reply page shared by the listener, refreshData and setData(String); refreshData's
     * failure handler moves it back one step.
     */
    private int page = 0;
    /**
     * Index in list of the comment being replied to, set by onItemClick and read by process for
     * child replies; it is -1 until a row is tapped.
     */
    private int positon = -1;
    /**
     * Child count of the tapped comment when its reply dialog opened.
     */
    int maxCount = 0;

    /**
     * Applies a comment posted through CommentDialog without reloading. Type 1 puts a new
     * top-level comment with no children at the head of the list. Any other type puts a child
     * reply at the head of the tapped comment's children. The post's reply count then goes up by
     * one in the header and is broadcast for the caller's item at index.
     */
    @Override
    public void process(int type, PostComment commentResult) {
        if (type == 1) {
            List<ChildComment> childrenList = new ArrayList<>();
            PostComment comment = new PostComment(commentResult.getReplyContent(),
                    commentResult.getReplierNickname(),
                    commentResult.getReplierAvatar(), commentResult.getReplierGender(),
                    commentResult.getCreateTime(),
                    childrenList);
            if (adapter != null) {
                // The comment is added only when an adapter exists; the adapter calls below still
                // expect it to be set.
                list.add(0, comment);
            }
        } else {
            ChildComment child = new ChildComment(commentResult.getReplyContent(),
                    commentResult.getReplierNickname());
            // Relies on positon set by onItemClick; the value -1 here would throw
            // IndexOutOfBoundsException.
            list.get(positon).getChildrenList().add(0, child);

            // The stored child count is increased only when it was above 3; for example 5 becomes
            // 6, while 2 stays 2 and only the children list grows.
            if (maxCount > 3) {
                maxCount++;
                list.get(positon).setChildrenCount(maxCount);
            }
        }
        adapter.setResult(list);
        adapter.notifyDataSetChanged();

        int commentCount = 0;
        if (!TextUtils.isEmpty(post.getReplyCount() + "")) {
            commentCount = post.getReplyCount();
        }
        // Every processed comment, top-level or child, adds one to the post's reply count.
        commentCount += 1;
        post.setReplyCount(commentCount);
        commentTv.setText(commentCount + "");

        Intent intent = new Intent();
        intent.setAction("com.belvora.chemahe.action.MOMENT_COMMENT");
        intent.putExtra("index", index);
        intent.putExtra("comments", commentCount);
        sendBroadcast(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the first two rows are headers, not comments
        if (i == 0 || i == 1) {
            return;
        }

        if (!UserManager.getInstance().isLogin(MomentDetailActivity.this)) {
            LoginPopup loginWindow = new LoginPopup(MomentDetailActivity.this);
            loginWindow.showAtLocation((View) this.findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
        } else {
            // Subtracts the two header rows, so row 2 maps to list index 0.
            positon = i - 2;
            maxCount = list.get(positon).getChildrenCount();
            // The tapped comment's id becomes the parent id, so the dialog posts a reply to that
            // comment instead of to the post.
            dialog = new CommentDialog(this, postId, list.get(i - 2).getId() + "");
            dialog.show();
        }
    }
}
