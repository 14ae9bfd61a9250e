/*
 * Shows one company event as a web page and connects that page to native screens in both
 * directions. initView builds the views and the WebView, initData loads the event's detail URL
 * with a timestamp query, and the page calls back through the CompayPartyDetail bridge to open
 * comments, photos, participants or a map. Native results, such as a new sign-up or a posted
 * reply, go back into the page by running its setParticipant or setReply functions with JSON that
 * escapeJsString has escaped. The WebView clients drive the progress dialog, the error layout and
 * full-screen custom views, and the hasError flag carries a load failure from onReceivedError to
 * onPageFinished.
 */
package com.belvora.chemoo.ui.discover.party;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.belvora.chemoo.api.PartyAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.dialog.ShareDialogFragment;
import com.belvora.chemoo.util.DialogHelper;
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

import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * 活动的详情web
 *
 */
public class CompanyPartyDetailActivity extends TitleActivity implements
        PullToRefreshBase.OnRefreshListener2<CustomWebView> {
    /**
     * Extra keys read by the map screen that locationOnMap opens; province, city and address are
     * passed separately.
     */
    public static final String KEY_EXTRA_FLAG_LOCATION_PROVINCE = "Location_Province";
    public static final String KEY_EXTRA_FLAG_LOCATION_CITY = "Location_City";
    public static final String KEY_EXTRA_REGIST_STATE = "RegistState";
    public static final String KEY_EXTRA_FLAG_LOCATION_ADDRESS = "Location_Address";
    private ProgressBar progressBar;
    private FrameLayout webViewContainer;
    private PullToRefreshWebView refreshWebView;
    private WebView webView;
    private WebSettings webSettings;
    private View errorLayout;
    private View bottomLayout;
    private TextView errorTv;
    private TextView registBtn;
    private TextView replyBtn;
    private Intent resultIntent = new Intent();
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set by onReceivedError and read in onPageFinished, so the error layout appears only after
     * the failed load ends; each reload clears it first.
     */
    private boolean hasError;
    private Party party;
    /**
     * Detail URL ending in "?", so appending System.currentTimeMillis() gives a fresh query string
     * on each load. It stays null when no party was passed in.
     */
    private String url;
    /**
     * Event status copied from the party in initData; the sign-up button acts only when it equals
     * "NORMAL", ignoring case.
     */
    private String status;
    private UsersInfo userInfo;
    /**
     * Reply template holding the current user's identity. Returned reply content is merged into it
     * before it is sent to the page.
     */
    private PartyReply myReplyInfo;
    private static final int REQUEST_CODE_REPLY = 101;
    private static final int REQUEST_CODE_REPLY_LIST = 102;
    private int screenWidth;
    /**
     * List position of this event from the launching intent, echoed in the sign-up broadcast so
     * the receiver can tell which item changed.
     */
    private int index;

    private static final int MSG_CODE_RECEIVED_JS_PARTY_STATUS = 0x401;
    /**
     * Created with the activity, so it is bound to the main thread's looper; messages posted from
     * the JavaScript bridge are handled on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });
    /**
     * Registered under the JavaScript name "CompayPartyDetail". The page calls these methods,
     * which read the party field set in initData.
     */
    public class CompayPartyDetail {
        /***
         * 到评论列表
         */
        @JavascriptInterface
        public void replyList() {
            // Started for a result so that replies added in the list come back through
            // onActivityResult under REQUEST_CODE_REPLY_LIST.
            Intent intent = new Intent(CompanyPartyDetailActivity.this, CompanyPartyReplyListActivity.class);
            intent.putExtra("party", party);
            startActivityForResult(intent, REQUEST_CODE_REPLY_LIST);
        }

        /***
         * 浏览图片
         * @param pos
         */
        @JavascriptInterface
        public void browsePictures(String pos){
            // Nothing opens when the event has no banners. pos must be a decimal string, or
            // parseInt throws NumberFormatException; for example "2" opens the gallery at the
            // third image.
            if(party.getListActivityBanner() != null && party.getListActivityBanner().size() != 0){
                int position = Integer.parseInt(pos);
                Intent intent = new Intent(CompanyPartyDetailActivity.this, PictureGalleryActivity.class);
                intent.putStringArrayListExtra("imgPaths", party.getListActivityBanner());
                intent.putExtra("key_item_index", position);
                startActivity(intent);
            }
        }

        /***
         * 参与人列表
         */
        @JavascriptInterface
        public void participateList() {
            Intent intent = new Intent(CompanyPartyDetailActivity.this, PartyJoinDetailActivity.class);
            intent.putExtra("partyId", party.getId());
            startActivity(intent);
        }

        /**
         * 在地图上显示活动地点，缺少的城市或地址用活动自身的信息补全
         */
        @JavascriptInterface
        public void locationOnMap(String province, String city, String address) {
            // Empty values from the page are filled from the party. For example, a blank city
            // becomes party.getCity(), but if the party's city is empty too, the toast below is
            // shown instead of the map.
            if(TextUtils.isEmpty(city)) {
                city = party.getCity();
            }
            if(TextUtils.isEmpty(address)) {
                address = party.getDestDesc();
            }
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(address)) {
                Intent intent = new Intent(CompanyPartyDetailActivity.this, CompanyPartyMapActivity.class);
                // Province is filled from the party here but is not required; only city and
                // address decide whether the map opens.
                intent.putExtra(KEY_EXTRA_FLAG_LOCATION_PROVINCE, TextUtils.isEmpty(province) ? party.getProvince() : province);
                intent.putExtra(KEY_EXTRA_FLAG_LOCATION_CITY, city);
                intent.putExtra(KEY_EXTRA_FLAG_LOCATION_ADDRESS, address);
                startActivity(intent);
            }else {
                T.showMsgS(CompanyPartyDetailActivity.this, "活动地址信息有误");
            }
        }

        /**
         * 接收网页传来的活动状态
         * @param status
         */
        @JavascriptInterface
        public void companyPartyStatus(String status) {
            // Bridge calls arrive on a WebView background thread, so a non-empty status is posted
            // to the handler instead of touching views here.
            if (!TextUtils.isEmpty(status)) {
                Message message = handler.obtainMessage();
                message.what = MSG_CODE_RECEIVED_JS_PARTY_STATUS;
                message.obj = status;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_company_party_detail;
    }

    /**
     * The same JavaScript bridge object stays attached to the WebView for every page it loads.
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
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        webViewContainer = (FrameLayout) findView(R.id.party_detail_webview_container);
        initWebView();
        replyBtn = (TextView) findView(R.id.party_detail_comment_publish);
        registBtn = (TextView) findView(R.id.party_detail_regist_publish);
        screenWidth = ScreenUtil.getScreenW(this);
        // Each button takes half the screen minus one pixel; on a 1080 px screen both are 539 px,
        // leaving 2 px unassigned.
        replyBtn.getLayoutParams().width = screenWidth / 2 - 1;
        registBtn.getLayoutParams().width = screenWidth / 2 - 1;
    }

    /**
     * Must run after refreshWebView is found, because the WebView is the refreshable view inside
     * it. JavaScript is enabled so the bridge and the injected setParticipant/setReply calls work.
     */
    private void initWebView() {
        webView = refreshWebView.getRefreshableView();
        webView.setWebViewClient(new MyWebViewClient());

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.addJavascriptInterface(new CompayPartyDetail(), "CompayPartyDetail");
        webSettings = webView.getSettings();
        // Together with the timestamp query added to each URL, this makes every load and refresh
        // fetch the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // Everything depends on the "CompanyPartyDetail" extra. Without it no page loads, url
        // stays null and userInfo is never read.
        resultIntent = intent;
        party = (Party) intent.getSerializableExtra("CompanyPartyDetail");
        index = intent.getIntExtra("key_item_index", 0);
        if (party != null) {
            progress.setCanceledOnTouchOutside(true);
            long currentTimeMillis = System.currentTimeMillis();
            // For example, a detail URL plus "?" plus 12345 loads ".../detail?12345"; the
            // timestamp changes on each call, so no two loads share a URL.
            url = PartyAPI.UrlInterface.getCompanyDetailUrl(party.getId()) + "?";
            webView.loadUrl(url + currentTimeMillis);
            status = party.getStatus();
            setTitleText("活动详情");
            userInfo = UserManager.getInstance().parseUserInfo(this);
            // Builds myReplyInfo only when the user info could be parsed; otherwise it stays null
            // until onActivityResult tries again.
            initMyReplyData();
        }
    }

    /**
     * Fills in only the identity fields. The reply content and times are copied in later from
     * whatever the comment screen returns.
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

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.party_detail_comment_publish:
                // Both buttons stop at a login prompt for a signed-out user before any screen or
                // dialog opens.
                if (!UserManager.getInstance().isLogin(this)) {
                    DialogHelper.promptShouldLogin(this);
                    return;
                }
                Intent intent = new Intent(this, PartyCommentsPublishActivity.class);
                intent.putExtra("party", party);
                intent.putExtra("key_extra_sender_type", PartyAPI.PartyType.COMPNY.name());
                startActivityForResult(intent, REQUEST_CODE_REPLY);
                break;
            case R.id.party_detail_regist_publish:
                if (!UserManager.getInstance().isLogin(this)) {
                    DialogHelper.promptShouldLogin(this);
                    return;
                }
                // Uses the status captured in initData, so a status change on the server does not
                // enable or disable the button until the screen is opened again.
                if (party != null && "NORMAL".equalsIgnoreCase(status)) {
                    new CommonDialog(this, "确定报名吗?", "确定", new CommonDialog.DialogClickListener() {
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
                    }).show();
                }
                break;
            case R.id.errorLayout:
                // Tapping the error layout retries: the flag is cleared before loading so a
                // successful load hides the layout in onPageFinished.
                hasError = false;
                webView.loadUrl(url + System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRightClick(View rigthTv) {
        // The share link is the detail URL plus "/isShare" with its own timestamp query, separate
        // from the URL shown in the WebView.
        String shareUrl = PartyAPI.UrlInterface.getCompanyDetailUrl(party.getId()) + "/isShare?" + System.currentTimeMillis();
        String shareContent;
        if(TextUtils.isEmpty(party.getRemark())) {
            shareContent = party.getTopic();
        }else {
            shareContent = party.getRemark();
        }
        // Remark or topic may hold HTML; Jsoup keeps only the text. If stripping leaves nothing,
        // for example a remark made only of image tags, the topic is used instead.
        shareContent = Jsoup.parse(shareContent).text();
        if(TextUtils.isEmpty(shareContent)) {
            shareContent = party.getTopic();
        }
        // Uses the first banner image when there is one, else a fixed default image URL.
        String shareImage = party != null && party.getListActivityBanner() != null && party.getListActivityBanner().size() > 0 ?
                party.getListActivityBanner().get(0) : "http://images.example/picture/20190122/5bfac06c-c872-4c37-bb71-7f4283e39b41.jpg";
        String shareTitle = party.getTopic();
        String tag = "company_party_share_dialog";
        // Any share dialog still attached under the same tag is removed first, so repeated taps do
        // not stack dialogs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if(fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", shareTitle);
        bundle.putString("content", shareContent);
        bundle.putString("image", shareImage);
        bundle.putString("url", shareUrl);
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setArguments(bundle);
        shareDialogFragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Signs the current user up for this event. Success changes the native button and the web page
     * to the signed-up state.
     */
    private void regist() {
        PartyAPI.register(this, party.getId(), PartyAPI.PartyType.COMPNY, new ResponseHandler() {

            @Override
            public void onSuccess(String responseString) {
                T.showMsgS(CompanyPartyDetailActivity.this, "报名成功");
                // userInfo may be null if the user logged in after initData ran, so it is parsed
                // again before the participant is built from it.
                if (userInfo == null) {
                    userInfo = UserManager.getInstance().parseUserInfo(CompanyPartyDetailActivity.this);
                }
                registBtn.setText("已报名");
                // Disabling clicks keeps the user from signing up twice for the same event.
                registBtn.setClickable(false);
                registBtn.setTextColor(getResources().getColor(android.R.color.black));
                registBtn.setBackgroundColor(getResources().getColor(R.color.gray_alpha));
                PartyParticipant partyParticipant = new PartyParticipant();
                partyParticipant.setParticipantId(userInfo.getId());
                partyParticipant.setActivityId(party.getId());
                partyParticipant.setParticipantGender(userInfo.getGender());
                partyParticipant.setParticipantAvatar(UserManager.getInstance().getAvatar(CompanyPartyDetailActivity.this));
                partyParticipant.setParticipantNickname(UserManager.getInstance().getNick(CompanyPartyDetailActivity.this));
                // Age is worked out from the stored birthday, which is passed to new Date as epoch
                // milliseconds.
                partyParticipant.setAge(TimeFormater.getAgeByBirthday(new Date(userInfo.getBirthday())));
                String userJson = JSON.toJSONString(partyParticipant);
                // Sends the participant to the page's setParticipant function. The JSON is escaped
                // because it is placed inside a single-quoted JavaScript string.
                webView.loadUrl("javascript:setParticipant('" + escapeJsString(userJson) + "')");
                Intent intent = new Intent();
                // Broadcast with the list index so other screens can mark the same item as signed
                // up.
                intent.setAction("com.belvora.chemahe.action.COMPANY_SIGN_COMPLETE");
                intent.putExtra("key_item_index", index);
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }
        });
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // Read before the switch but used only for REQUEST_CODE_REPLY_LIST; the reply
                // screen returns its result under "data" instead.
                List<PartyReply> newReplies = (List<PartyReply>) data.getSerializableExtra("NewRepLIES");
                switch (requestCode) {
                    case REQUEST_CODE_REPLY:
                        PartyReply pr = (PartyReply) data.getSerializableExtra("data");
                        // If the user was signed out when the screen opened, myReplyInfo is still
                        // null, so the user info is read again here after a possible login.
                        if (myReplyInfo == null) {
                            userInfo = UserManager.getInstance().parseUserInfo(this);
                            initMyReplyData();
                        }
                        // Only content, time and target fields come from the returned reply; the
                        // identity fields keep what initMyReplyData set.
                        if (pr != null && myReplyInfo != null) {
                            myReplyInfo.setReplyContent(pr.getReplyContent());
                            myReplyInfo.setCreateTime(pr.getCreateTime());
                            myReplyInfo.setTargetReplierId(pr.getTargetReplierId());
                            myReplyInfo.setTargetReplierNickname(pr.getTargetReplierNickname());
                            String reply = JSON.toJSONString(myReplyInfo);
                            L.d("TTAG", reply);
                            webView.loadUrl("javascript:setReply('" + escapeJsString(reply) + "')");
                        }
                        break;
                    case REQUEST_CODE_REPLY_LIST:
                        if (newReplies != null && newReplies.size() > 0) {
                            // The first returned reply replaces the template, so later setReply
                            // calls send that reply's data.
                            myReplyInfo = newReplies.get(0);
                            String reply = JSON.toJSONString(myReplyInfo);
                            webView.loadUrl("javascript:setReply('" + escapeJsString(reply) + "')");
                            L.d("TTAG", reply);
                        }
                    default:
                        break;
                }
            }
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == 0x2028 || c == 0x2029) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
        hasError = false;
        webView.loadUrl(url + System.currentTimeMillis());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
    }

    /**
     * Loads in the WebView only links whose host matches the detail URL's host, ignoring case. Any
     * other link goes to an outside app through ACTION_VIEW.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri target = Uri.parse(url);
            String host = Uri.parse(CompanyPartyDetailActivity.this.url).getHost();
            if (host != null && host.equalsIgnoreCase(target.getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    // If no app can handle the link, the exception is caught and the tap does
                    // nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (Exception e) {
                }
            }
            // Always returns true, because both branches above have already handled the URL.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hides any earlier error as soon as a new load starts. The progress dialog comes from
            // the base activity and is shown once per load.
            errorLayout.setVisibility(View.GONE);
            if (progress != null && !progress.isShowing()) {
                progress.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the pull-to-refresh state and chooses between the page and the error layout
            // from the flag set during this load.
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only records the failure here; the error layout is shown when onPageFinished runs
            // for the same load.
            refreshWebView.onRefreshComplete();
            hasError = true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Shows a full-screen view, such as a video, in the container over the page. A second
         * request while one is already shown is refused at once through its callback.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            } else {
                // Title bar, bottom buttons and WebView are hidden so the custom view fills the
                // screen; onHideCustomView restores all three.
                getTitleBar().setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                customView = view;
                webView.setVisibility(View.GONE);
                webViewContainer.setVisibility(View.VISIBLE);
                webViewContainer.addView(view);
                customViewCallback = callback;
            }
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

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

    }

    @Override
    protected void onResume() {
        // resumeTimers and pauseTimers apply to all WebViews in the process, not just this one, so
        // they are paired with this screen's resume and pause.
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
        // The WebView is detached from its parent and its child views are cleared before destroy.
        // Failures of those two steps are ignored so destroy still runs.
        if (webView != null) {
            try{
                ((ViewGroup)webView.getParent()).removeView(webView);
            } catch (Exception e){
            }
            try{
            webView.removeAllViews();
            } catch (Exception e){
            }
            webView.destroy();
        }
        super.onDestroy();
    }

}
