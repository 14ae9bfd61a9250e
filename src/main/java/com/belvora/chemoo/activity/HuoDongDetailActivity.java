/*
 * Shows an event's detail page in a pull-to-refresh WebView, loaded from the Party passed in the
 * launching intent, with native buttons below it for posting a comment and registering. initData
 * reads the Party, loads its page and sets the register button from the party's participation and
 * deadline fields. Button clicks lead to a login popup, the comment screen, or a confirm dialog
 * that posts the registration. Page script calls back through the CompayPartyDetail bridge to open
 * other screens, and new replies and a successful registration are pushed back into the page by
 * running setReply and setParticipant scripts. The WebViewClient keeps same-host links inside the
 * WebView and tracks load errors through hasError, while the chrome client swaps in fullscreen
 * custom views.
 */
package com.belvora.chemoo.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.api.PartyAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.dialog.ShareDialogFragment;
import com.belvora.chemoo.ui.discover.party.CompanyPartyMapActivity;
import com.belvora.chemoo.ui.discover.party.CompanyPartyReplyListActivity;
import com.belvora.chemoo.ui.discover.party.PartyCommentsPublishActivity;
import com.belvora.chemoo.ui.discover.party.PartyJoinDetailActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.vo.PartyParticipant;
import com.belvora.chemoo.vo.PartyReply;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CommonDialog;
import com.belvora.chemoo.widget.CustomWebView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshWebView;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Implements OnRefreshListener2 so a pull-down reloads the page. initData uses webView and
 * registBtn, which initView creates, so initView has to run first.
 */
public class HuoDongDetailActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2<CustomWebView> {

    private Intent resultIntent = new Intent();

    /**
     * Keys under which locationOnMap passes province, city and address to the map screen.
     */
    public static final String KEY_EXTRA_FLAG_LOCATION_PROVINCE = "Location_Province";
    public static final String KEY_EXTRA_FLAG_LOCATION_CITY = "Location_City";
    public static final String KEY_EXTRA_FLAG_LOCATION_ADDRESS = "Location_Address";

    public static final String KEY_EXTRA_REGIST_STATE = "RegistState";

    /**
     * Read from the "CompanyPartyDetail" extra; when it is null, initData loads nothing and builds
     * no reply template.
     */
    private Party party;
    /**
     * List position from "key_item_index" (default 0), sent back in the broadcast after a
     * successful registration.
     */
    private int index;

    private ProgressBar progressBar;
    private PullToRefreshWebView refreshWebView;
    private WebView webView;
    private WebSettings webSettings;
    private FrameLayout webViewContainer;

    private View bottomLayout;
    private TextView replyBtn;
    private TextView registBtn;
    private int screenWidth;

    /**
     * Page address from the party; it is also the base host for isPartyPage and the base for every
     * reload.
     */
    private String url;
    /**
     * Set by onReceivedError, cleared before each reload, and read in onPageFinished to decide
     * whether the error layout shows.
     */
    private boolean hasError;

    private TextView errorTv;
    private View errorLayout;

    /**
     * Non-null only while a fullscreen view from the page is shown; the matching callback must be
     * told when it is hidden.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * What-code for messages that companyPartyStatus posts to handler.
     */
    private static final int MSG_CODE_RECEIVED_JS_PARTY_STATUS = 1025;
    /**
     * Request codes that let onActivityResult tell a published reply apart from the reply-list
     * result.
     */
    private static final int REQUEST_CODE_REPLY = 101;
    private static final int REQUEST_CODE_REPLY_LIST = 102;


    /**
     * Reply template filled from the user's profile; its content, time and target fields are
     * overwritten for each new reply before it is serialized for the page.
     */
    private PartyReply myReplyInfo;

    private UsersInfo userInfo;

    private String status;

    /**
     * Created on the activity's thread; bridge methods run on a WebView thread, so status values
     * are handed over through messages instead of touching views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_RECEIVED_JS_PARTY_STATUS:

                    break;

            }
            return true;
        }
    });

    @Override
    protected int getContentResId() {
        return R.layout.activity_company_party_detail;
    }

    /**
     * Suppresses the lint warning raised by addJavascriptInterface in initWebView.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setLeftIcon(R.drawable.titlebar_icon_back);
        setRightIcon(R.drawable.share_title, 1.1);

        bottomLayout = findView(R.id.party_detail_bottom);
        errorLayout = findView(R.id.errorLayout);
        errorTv = (TextView) findView(R.id.errorView);

        progressBar = (ProgressBar) findView(R.id.party_detail_progressBar);

        refreshWebView = (PullToRefreshWebView) findView(R.id.party_detail_webview);
        // Enables only the pull-down gesture, which is why onPullUpToRefresh has no body.
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        webViewContainer = (FrameLayout) findView(R.id.party_detail_webview_container);

        initWebView();
        replyBtn = (TextView) findView(R.id.party_detail_comment_publish);
        registBtn = (TextView) findView(R.id.party_detail_regist_publish);
        screenWidth = ScreenUtil.getScreenW(this);
        // Each button gets half the screen width minus one pixel; on a 1080 px screen each is 539
        // px, leaving 2 px of the row uncovered.
        replyBtn.getLayoutParams().width = screenWidth / 2 - 1;
        registBtn.getLayoutParams().width = screenWidth / 2 - 1;
    }

    /**
     * Wires both clients and the script bridge; page script reaches the bridge under the name
     * "CompayPartyDetail".
     */
    private void initWebView() {
        webView = refreshWebView.getRefreshableView();
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.addJavascriptInterface(new CompayPartyDetail(), "CompayPartyDetail");
        webSettings = webView.getSettings();
        // LOAD_NO_CACHE makes every load, including pull-to-refresh reloads, fetch from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be on for the bridge and for the setReply and setParticipant calls made
        // later.
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        resultIntent = intent;
        this.party = (Party) intent.getSerializableExtra("CompanyPartyDetail");
        this.index = intent.getIntExtra("key_item_index", 0);

        if (party != null) {
            progress.setCanceledOnTouchOutside(true);
            url = party.getActivityUrl();
            webView.loadUrl(url);
            status = party.getStatus();
            setTitleText("活动详情");

            // Register button state in priority order: already registered, then deadline passed,
            // then open. With time 1000 and deadline 900 it reads as closed; equal values count as
            // open.
            if (party.isHasParticipant()) {
                registBtn.setText("已报名");
                registBtn.setClickable(false);
            } else {
                if (party.getTime() > party.getRegDeadline()) {
                    registBtn.setText("报名已截止");
                    registBtn.setClickable(false);
                } else {
                    registBtn.setText("报名");
                    registBtn.setClickable(true);
                }
            }

            // May be null when no user is logged in; the reply template then stays unbuilt until a
            // reply comes back in onActivityResult.
            userInfo = UserManager.getInstance().parseUserInfo(this);

            initMyReplyData();
        }
    }

    /**
     * Builds the reply template from the party id and the stored profile; does nothing when
     * userInfo is null.
     */
    private void initMyReplyData() {
        if (userInfo != null) {
            myReplyInfo = new PartyReply();
            myReplyInfo.setActivityId(party.getId());
            myReplyInfo.setReplierAvatar(UserManager.getInstance().getAvatar(this));
            myReplyInfo.setReplierNickname(UserManager.getInstance().getNick(this));
            myReplyInfo.setReplierId(userInfo.getId());
            myReplyInfo.setReplierGender(userInfo.getGender());
        }
    }

    @Override
    protected void setListener() {
        refreshWebView.setOnRefreshListener(this);
        errorLayout.setOnClickListener(this);
        replyBtn.setOnClickListener(this);
        registBtn.setOnClickListener(this);
    }

    /**
     * Routes taps on the three clickable views; comment and register first require login and
     * otherwise show a LoginPopup anchored at ll_top and filling the screen.
     */
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.party_detail_comment_publish:
                if (!UserManager.getInstance().isLogin(this)) {
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation(
                            (View) findViewById(R.id.ll_top),
                            Gravity.FILL, 0, 0);
                } else {
                    Intent intent = new Intent(this, PartyCommentsPublishActivity.class);
                    intent.putExtra("party", party);
                    intent.putExtra("key_extra_sender_type", PartyAPI.PartyType.COMPNY.name());
                    // Started for a result so the published reply returns to onActivityResult
                    // under REQUEST_CODE_REPLY.
                    startActivityForResult(intent, REQUEST_CODE_REPLY);
                }
                break;
            case R.id.party_detail_regist_publish:
                if (!UserManager.getInstance().isLogin(this)) {
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation(
                            (View) findViewById(R.id.ll_top),
                            Gravity.FILL, 0, 0);
                } else {
                    // Registration posts only after the user confirms; cancel merely dismisses the
                    // dialog.
                    if (this.party != null) {
                        CommonDialog dialog = new CommonDialog(this, "确定报名吗?", "确定", new CommonDialog.DialogClickListener() {

                            @Override
                            public void onClick(CommonDialog dialog) {
                                regist();
                            }
                        }, "取消", new CommonDialog.DialogClickListener() {

                            @Override
                            public void onClick(CommonDialog dialog) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                break;
            case R.id.errorLayout:
                // Cleared first so that only errors from this new load show the error layout.
                hasError = false;
                webView.loadUrl(url + System.currentTimeMillis());
                break;
        }
    }

    @Override
    protected void onRightClick(View rigthTv) {
        {
            // Share text prefers the remark and falls back to the topic; Jsoup then strips HTML
            // tags. If the remark holds only markup such as an image tag, text() is empty and the
            // topic is used instead.
            String shareUrl = PartyAPI.UrlInterface.getCompanyDetailUrl(this.party.getId()) + "/isShare?" + System.currentTimeMillis();
            String content = "";
            if (TextUtils.isEmpty(party.getRemark())) {
                content = party.getTopic();
            } else {
                content = party.getRemark();
            }

            Document doc = Jsoup.parse(content);
            content = doc.text();

            if (TextUtils.isEmpty(content)) {
                content = party.getTopic();
            }

            // Used when the party has no banners; otherwise the first banner becomes the share
            // image.
            String img = "http://images.app.example/picture/20190122/5bfac06c-c872-4c37-bb71-7f4283e39b41.jpg"; //默认分享 图片

            if (party != null && party.getListActivityBanner() != null
                    && party.getListActivityBanner().size() > 0) {
                img = party.getListActivityBanner().get(0);
            }

            // Removes any share dialog still attached under the same tag so two do not stack.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("company_party_share_dialog");
            if (fragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(fragment).commit();
            }

            Bundle args = new Bundle();
            args.putString("title", party.getTopic());
            args.putString("content", content);
            args.putString("image", img);
            args.putString("url", shareUrl);

            ShareDialogFragment dialogFragment = new ShareDialogFragment();

            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "company_party_share_dialog");
        }
    }

    /**
     * POSTs an empty parameter set to the party's participant endpoint. On success it marks the
     * button as registered, pushes a participant record into the page and broadcasts completion
     * with the list index.
     */
    private void regist() {
        RequestParams params = new RequestParams();
        String url = "http://api.app.example/companyActivity/" + party.getId() + "/participant";
        CommonAPI.post(this, url, params, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, final String exceptionString) {
                T.showMsgS(HuoDongDetailActivity.this, "报名失败!");
            }

            @Override
            public void onSuccess(String responseString) {

                T.showMsgS(HuoDongDetailActivity.this, "报名成功!");
                // Re-reads the profile when none was loaded in initData, such as after logging in
                // from the popup.
                if (userInfo == null) {
                    userInfo = UserManager.getInstance().parseUserInfo(HuoDongDetailActivity.this);
                }
                registBtn.setText("已报名");
                registBtn.setClickable(false);

                // 把报名信息传给网页
                PartyParticipant partyParticipant = new PartyParticipant();
                partyParticipant.setParticipantId(userInfo.getId());
                partyParticipant.setActivityId(party.getId());
                partyParticipant.setParticipantGender(userInfo.getGender());
                partyParticipant.setParticipantAvatar(UserManager.getInstance().getAvatar(HuoDongDetailActivity.this));
                partyParticipant.setParticipantNickname(UserManager.getInstance().getNick(HuoDongDetailActivity.this));
                // The age is worked out from userInfo's birthday. This branch depends on userInfo
                // having been read in initData or at the start of this callback.
                partyParticipant.setAge(TimeFormater.getAgeByBirthday(new Date(userInfo.getBirthday())));

                String participant = JSON.toJSONString(partyParticipant);

                // JSON 再编码一次作为 JS 字符串字面量, 避免引号破坏脚本
                webView.loadUrl("javascript:setParticipant(" + JSON.toJSONString(participant) + ")");
                // The broadcast carries index so a listener can update the matching list row.
                Intent intent = new Intent();
                intent.setAction("com.belvora.chemahe.action.COMPANY_SIGN_COMPLETE");
                intent.putExtra("key_item_index", index);
                sendBroadcast(intent);
            }
        });
    }

    /**
     * Only RESULT_OK with data is handled; newReplies is read for both request codes but used only
     * for the reply-list case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            List<PartyReply> newReplies = (List<PartyReply>) data.getSerializableExtra("NewRepLIES");
            switch (requestCode) {
                case REQUEST_CODE_REPLY:
                    // 把我的评论传给网页
                    PartyReply pr = (PartyReply) data.getSerializableExtra("data");
                    if (pr != null) {
                        // Covers a user who logged in after initData ran, leaving no template; it
                        // is built now from the fresh profile.
                        if (myReplyInfo == null) {
                            userInfo = UserManager.getInstance().parseUserInfo(this);
                            initMyReplyData();
                        }
                        // Only content, time and target fields come from the returned reply;
                        // identity fields stay those from the profile.
                        myReplyInfo.setReplyContent(pr.getReplyContent());
                        myReplyInfo.setCreateTime(pr.getCreateTime());
                        myReplyInfo.setTargetReplierId(pr.getTargetReplierId());
                        myReplyInfo.setTargetReplierNickname(pr.getTargetReplierNickname());

                        String reply = JSON.toJSONString(myReplyInfo);
                        L.d("TTAG", reply);
                        webView.loadUrl("javascript:setReply(" + JSON.toJSONString(reply) + ")");
                    }
                    break;
                case REQUEST_CODE_REPLY_LIST:
                    if (newReplies != null && newReplies.size() > 0) {
                        // Only the first reply in the returned list is sent; with three new
                        // replies, index 0 replaces the template and goes to the page.
                        myReplyInfo = newReplies.get(0);
                        String reply = JSON.toJSONString(myReplyInfo);
                        webView.loadUrl("javascript:setReply(" + JSON.toJSONString(reply) + ")");

                        L.d("TTAG", reply);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
        // Clears the error flag before reloading so onPageFinished judges this load alone.
        hasError = false;
        webView.loadUrl(url + System.currentTimeMillis());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
    }

    @Override
    protected void onResume() {
        // WebView timers are paused in onPause and resumed here; pauseTimers acts on every WebView
        // in the process, not just this one.
        webView.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView before destroying it; each step sits in its own try so a failure
        // there, such as a missing parent, does not stop destroy().
        if (webView != null) {
            try {
                ((ViewGroup) webView.getParent()).removeView(webView);
            } catch (Exception e) {
            }
            try {
                webView.removeAllViews();
            } catch (Exception e) {
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Returns true for every navigation, so the WebView never loads a link by itself.
         * Same-host links are loaded here, others go to ACTION_VIEW, and when no app handles them
         * they are ignored.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isPartyPage(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
            }
            return true;
        }

        /**
         * Hosts are compared without regard to case, so a link differing only in letter case
         * matches. A link with no host, such as a tel: scheme, yields null and is treated as
         * external.
         */
        private boolean isPartyPage(String target) {
            String pageUrl = HuoDongDetailActivity.this.url;
            if (pageUrl == null || target == null) {
                return false;
            }
            String baseHost = Uri.parse(pageUrl).getHost();
            String host = Uri.parse(target).getHost();
            return baseHost != null && baseHost.equalsIgnoreCase(host);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hides any earlier error layout and shows the base class's progress dialog while the
            // page loads.
            errorLayout.setVisibility(View.GONE);

            if (progress != null && !progress.isShowing()) {
                progress.show();
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            refreshWebView.onRefreshComplete();
            if (hasError) {
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                errorLayout.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Only records the failure and stops the refresh animation; onPageFinished shows the
            // error layout.
            refreshWebView.onRefreshComplete();
            hasError = true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        /**
         * A second request while one view is already shown is refused through its callback.
         * Otherwise the title bar, bottom buttons and WebView are hidden, and the view is placed
         * in the container.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            getTitleBar().setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            HuoDongDetailActivity.this.customView = view;
            webView.setVisibility(View.GONE);
            webViewContainer.setVisibility(View.VISIBLE);
            webViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView != null) {
                getTitleBar().setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                webViewContainer.setVisibility(View.GONE);
                customView.setVisibility(View.GONE);
                webViewContainer.removeView(customView);
                customViewCallback.onCustomViewHidden();
                customView = null;
            }
        }
    }

    /**
     * Methods here are called by page script through the bridge; they run on a WebView thread, not
     * the main thread.
     */
    public class CompayPartyDetail {
        /**
         * 把网页传来的活动状态发给 handler
         */
        @JavascriptInterface
        public void companyPartyStatus(String status) {
            // Empty status strings are dropped; others go to handler as the message object.
            if (!TextUtils.isEmpty(status)) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_CODE_RECEIVED_JS_PARTY_STATUS;
                msg.obj = status;
                handler.sendMessage(msg);
            }
        }

        /**
         * 查看大图
         */
        @JavascriptInterface
        public void browsePictures(String pos) {
            // Does nothing when the party has no banners; otherwise pos, sent by the page as a
            // string, becomes the gallery's starting index.
            if (party.getListActivityBanner() == null || party.getListActivityBanner().size() == 0)
                return;
            int position = Integer.parseInt(pos);
            Intent intent = new Intent(HuoDongDetailActivity.this, PictureGalleryActivity.class);
            intent.putStringArrayListExtra("imgPaths", party.getListActivityBanner());
            intent.putExtra("key_item_index", position);
            startActivity(intent);
        }

        /**
         * 查看更多留言
         */
        @JavascriptInterface
        public void replyList() {
            // Started for a result so the first of any new replies returns under
            // REQUEST_CODE_REPLY_LIST.
            Intent intent = new Intent(HuoDongDetailActivity.this, CompanyPartyReplyListActivity.class);
            intent.putExtra("party", party);
            startActivityForResult(intent, REQUEST_CODE_REPLY_LIST);
        }

        @JavascriptInterface
        public void participateList() {
            //跳转到 报名列表界面
            Intent intent = new Intent(HuoDongDetailActivity.this, PartyJoinDetailActivity.class);
            // The participant list gets only the party id, not the whole party.
            intent.putExtra("partyId", party.getId());
            startActivity(intent);
        }

        @JavascriptInterface
        public void locationOnMap(String province, String city, String destDesc) {
            // Page values win, and empty city or address fall back to the party's own fields. For
            // example, an empty city from the page with party city set uses the party's city.
            // Province also falls back but is not required; if city or address is still empty, an
            // error toast shows instead.
            if (TextUtils.isEmpty(city)) {
                city = HuoDongDetailActivity.this.party.getCity();
            }

            if (TextUtils.isEmpty(destDesc)) {
                destDesc = HuoDongDetailActivity.this.party.getDestDesc();
            }

            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(destDesc)) {
                Intent intent = new Intent(HuoDongDetailActivity.this, CompanyPartyMapActivity.class);
                intent.putExtra(KEY_EXTRA_FLAG_LOCATION_PROVINCE, TextUtils.isEmpty(province) ? party.getProvince() : province);
                intent.putExtra(KEY_EXTRA_FLAG_LOCATION_CITY, city);
                intent.putExtra(KEY_EXTRA_FLAG_LOCATION_ADDRESS, destDesc);
                startActivity(intent);
            } else {
                T.showMsgS(HuoDongDetailActivity.this, "活动地址信息有误");
            }
        }
    }

}
