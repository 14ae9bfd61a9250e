/*
 * Shows a company party's detail page in a pull-to-refresh WebView and links that page to native
 * screens. initData reads the Party from the launching intent, loads its detail URL with the
 * current time appended as the query, and sets the registration button from the party's
 * participant flag and status. Page scripts call the CompayPartyDetail bridge to open the gallery,
 * reply list, participant list or map. Native results flow back into the page by running setReply
 * or setParticipant with fastjson-built JSON. MyWebViewClient drives the error layout through the
 * shared hasError flag, and MyWebChromeClient swaps the WebView for a full-screen custom view.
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
import com.belvora.chemoo.ui.discover.party.CompanyPartyMapActivity;
import com.belvora.chemoo.ui.discover.party.CompanyPartyReplyListActivity;
import com.belvora.chemoo.ui.discover.party.PartyCommentsPublishActivity;
import com.belvora.chemoo.ui.discover.party.PartyJoinDetailActivity;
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
 * Acts as its own refresh listener; initView puts the view in PULL_FROM_START mode, so pulling
 * down from the top is the gesture that reloads the page.
 */
@SuppressWarnings("deprecation")
public class HdDetailActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2<CustomWebView> {
    /**
     * Request codes that tell onActivityResult which launched screen returned.
     */
    private static final int REQUEST_CODE_REPLY = 101;
    private static final int REQUEST_CODE_REPLY_LIST = 102;
    /**
     * The what value companyPartyStatus gives the messages it posts to handler.
     */
    private static final int MSG_CODE_RECEIVED_JS_PARTY_STATUS = 0x0401;

    public static final String KEY_EXTRA_REGIST_STATE = "RegistState";


    /**
     * Extra keys under which locationOnMap hands the province, city and address to
     * CompanyPartyMapActivity.
     */
    public static final String KEY_EXTRA_FLAG_LOCATION_PROVINCE = "Location_Province";
    public static final String KEY_EXTRA_FLAG_LOCATION_CITY = "Location_City";
    public static final String KEY_EXTRA_FLAG_LOCATION_ADDRESS = "Location_Address";

    private WebView webView;
    private PullToRefreshWebView refreshWebView;
    private ProgressBar progressBar;
    private WebSettings webSettings;
    private TextView replyBtn;
    private TextView registBtn;
    /**
     * Set by onReceivedError and read in onPageFinished to choose whether the error layout shows.
     * It is cleared before each manual reload, so a successful retry hides the layout again.
     */
    private boolean hasError;
    /**
     * The current user's reply as pushed to the page. initMyReplyData fills its identity fields
     * and onActivityResult fills its content; it stays null while no user info is available.
     */
    private PartyReply myReplyInfo;
    private TextView errorTv;
    private View errorLayout;
    private View bottomLayout;


    private Party party;
    private UsersInfo userInfo;
    /**
     * Replaced by the launching intent in initData.
     */
    private Intent resultIntent = new Intent();
    /**
     * Detail URL ending in "?", so appending System.currentTimeMillis() makes the query, e.g.
     * ".../detail?12345". Each load therefore has a distinct URL. It stays null when the intent
     * carried no party.
     */
    private String url;
    private int screenWidth;
    private FrameLayout webViewContainer;
    /**
     * Non-null only while a full-screen custom view is shown; the callback is kept so the WebView
     * can be told when that view is hidden.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Position of this party in the calling list, 0 when absent; regist echoes it back in its
     * broadcast.
     */
    private int index;

    /**
     * Created with the activity on the main thread, so bridge calls that arrive on a WebView
     * thread are handed to the main thread through it. The callback returns true for every
     * message, so messages go no further than this switch.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {


                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Copied from the party in initData. "REG_STOPPED" disables the button there, and onViewClick
     * offers registration only for "NORMAL".
     */
    private String status;

    @Override
    protected int getContentResId() {
        return R.layout.activity_company_party_detail;
    }

    /**
     * refreshWebView must be found before initWebView, because that method takes its inner
     * WebView.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setLeftIcon(R.drawable.titlebar_icon_back);
        setRightIcon(R.drawable.share_title, 1.1);
        bottomLayout = findView(R.id.party_detail_bottom);
        errorLayout = findView(R.id.errorLayout);
        errorTv = findView(R.id.errorView);

        progressBar = findView(R.id.party_detail_progressBar);
        refreshWebView = (PullToRefreshWebView) findView(R.id.party_detail_webview);
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        webViewContainer = findView(R.id.party_detail_webview_container);

        initWebView();

        replyBtn = findView(R.id.party_detail_comment_publish);
        registBtn = findView(R.id.party_detail_regist_publish);

        screenWidth = ScreenUtil.getScreenW(this);
        // Each bottom button gets half the screen minus one pixel, e.g. a 1080 px screen gives 539
        // px each, 1078 in total.
        replyBtn.getLayoutParams().width = screenWidth / 2 - 1;
        registBtn.getLayoutParams().width = screenWidth / 2 - 1;
    }

    /**
     * Registers the bridge under the name "CompayPartyDetail", which page scripts use to call
     * back. LOAD_NO_CACHE and the timestamp query both keep every load fresh from the network.
     */
    private void initWebView() {
        webView = refreshWebView.getRefreshableView();
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.addJavascriptInterface(new CompayPartyDetail(), "CompayPartyDetail");
        webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be on for the bridge calls and for the javascript: URLs that regist and
        // onActivityResult load.
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        resultIntent = intent;
        party = (Party) intent.getSerializableExtra("CompanyPartyDetail");
        index = intent.getIntExtra("key_item_index", 0);
        if (party != null) {
            // progress is the inherited loading indicator that onPageStarted shows; this lets a
            // touch outside it cancel it.
            progress.setCanceledOnTouchOutside(true);
            long currentTimeMillis = System.currentTimeMillis();
            url = PartyAPI.UrlInterface.getCompanyDetailUrl(party.getId()) + "?";
            webView.loadUrl(url + currentTimeMillis);
            status = party.getStatus();
            setTitleText("活动详情");
            // The participant flag wins over status, so a user who already joined sees the joined
            // label even after registration stopped.
            if (party.isHasParticipant()) {
                registBtn.setText("已报名");
                registBtn.setClickable(false);
                registBtn.setTextColor(getResources().getColor(R.color.gray_disable));
                registBtn.setBackgroundColor(getResources().getColor(R.color.gray_alpha));
            } else {
                if ("REG_STOPPED".equalsIgnoreCase(status)) { // 已截止
                    registBtn.setText("报名已截止");
                    registBtn.setClickable(false);
                    registBtn.setTextColor(getResources().getColor(R.color.gray_disable));
                    registBtn.setBackgroundColor(getResources().getColor(R.color.gray_alpha));
                } else {
                    registBtn.setText("报名");
                    registBtn.setClickable(true);
                }
            }

            // userInfo is null when no user data is stored. Then myReplyInfo also stays null until
            // a reply result rebuilds it.
            userInfo = UserManager.getInstance().parseUserInfo(HdDetailActivity.this);
            initMyReplyData();
        }
    }

    /**
     * Builds the reply identity from the user manager and userInfo. It does nothing without
     * userInfo and needs party to be set.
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
     * Both bottom buttons first require a login and show the login prompt instead when there is
     * none.
     */
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.party_detail_comment_publish:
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
                if (party != null) {
                    // A confirmation dialog appears only for status "NORMAL"; any other status
                    // makes the click do nothing. Confirming calls regist, and cancelling just
                    // dismisses.
                    if ("NORMAL".equalsIgnoreCase(status)) {
                        final CommonDialog dialog = new CommonDialog(this, "确定报名吗?", "确定", new CommonDialog.DialogClickListener() {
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
                // Clearing hasError before reloading lets onPageFinished hide the error layout
                // unless a new error occurs.
                hasError = false;
                webView.loadUrl(url + System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRightClick(View rigthTv) {
        String url = PartyAPI.UrlInterface.getCompanyDetailUrl(party.getId())
                + "/isShare?";
        url +=System.currentTimeMillis();

        String content;
        if (TextUtils.isEmpty(party.getRemark())) {
            content = party.getTopic();

        } else {
            content = party.getRemark();
        }

        // Jsoup strips any HTML from the remark. A remark of only markup, e.g. "<img
        // src='a.png'>", yields "", so the topic is used instead.
        content = Jsoup.parse(content).text();
        if (TextUtils.isEmpty(content)) {
            content = party.getTopic();
        }
        String image;
        if (party != null && party.getListActivityBanner() != null
                && party.getListActivityBanner().size() > 0) {
            image = party.getListActivityBanner().get(0);
        } else {
            image ="http://images.example/picture/20190122/5bfac06c-c872-4c37-bb71-7f4283e39b41.jpg";
        }
        // Removing a share dialog left under the same tag keeps show from stacking a second one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("company_party_share_dialog");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", party.getTopic());
        bundle.putString("content", content);
        bundle.putString("image", image);
        bundle.putString("url", url);
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "company_party_share_dialog");

    }

    // Tells whether a link belongs to the same site as the party detail page
    private boolean isDetailSiteUrl(String link) {
        // An empty link or a null url is never treated as the detail site.
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri target = Uri.parse(link);
        Uri base = Uri.parse(url);
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme());
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Backslashes are doubled before quotes are escaped, so a'b\c becomes a\'b\\c. In the
        // opposite order the backslash added for the quote would itself be doubled, ending the
        // string early.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Registers the user for this party as a COMPNY type. On success it marks the button as
     * joined, pushes a PartyParticipant to the page through setParticipant and broadcasts the item
     * index so other screens can react. On failure the button is left clickable.
     */
    private void regist() {
        PartyAPI.register(this, party.getId(), PartyAPI.PartyType.COMPNY, new ResponseHandler() {

            @Override
            public void onSuccess(String responseString) {
                T.showMsgS(HdDetailActivity.this, "报名成功");
                // Reloads user info, which may have been missing when initData ran.
                if (userInfo == null) {
                    userInfo = UserManager.getInstance().parseUserInfo(HdDetailActivity.this);
                }
                registBtn.setText("已报名");
                registBtn.setClickable(false);
                registBtn.setTextColor(getResources().getColor(android.R.color.black));
                registBtn.setBackgroundColor(getResources().getColor(R.color.gray_alpha));
                PartyParticipant partyParticipant = new PartyParticipant();
                partyParticipant.setParticipantId(userInfo.getId());
                partyParticipant.setActivityId(party.getId());
                partyParticipant.setParticipantGender(userInfo.getGender());
                partyParticipant.setParticipantAvatar(UserManager.getInstance().getAvatar(HdDetailActivity.this));
                partyParticipant.setParticipantNickname(UserManager.getInstance().getNick(HdDetailActivity.this));
                // Age is derived from the birthday, taken as epoch milliseconds.
                partyParticipant.setAge(TimeFormater.getAgeByBirthday(new Date(userInfo.getBirthday())));
                String str = JSON.toJSONString(partyParticipant);
                // The JSON goes inside a single-quoted JavaScript literal, which is why it is
                // escaped first.
                webView.loadUrl("javascript:setParticipant('" + escapeJsString(str) + "')");
                Intent intent = new Intent();
                // The broadcast carries index so a receiver can find which list item registered.
                intent.setAction("com.belvora.chemahe.action.COMPANY_SIGN_COMPLETE");
                intent.putExtra("key_item_index", index);
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            List<PartyReply> newReplies = (List<PartyReply>) data.getSerializableExtra("NewRepLIES");
            String str;
            switch (requestCode) {
                case REQUEST_CODE_REPLY:
                    PartyReply pr = (PartyReply) data.getSerializableExtra("data");
                    if (pr != null) {
                        // Rebuilds the identity in case the user logged in after initData ran.
                        if (myReplyInfo == null) {
                            userInfo = UserManager.getInstance().parseUserInfo(this);
                            initMyReplyData();
                        }
                        // Only the content, time and target fields come from the returned reply;
                        // the identity fields stay as initMyReplyData set them.
                        myReplyInfo.setReplyContent(pr.getReplyContent());
                        myReplyInfo.setCreateTime(pr.getCreateTime());
                        myReplyInfo.setTargetReplierId(pr.getTargetReplierId());
                        myReplyInfo.setTargetReplierNickname(pr.getTargetReplierNickname());
                        str = JSON.toJSONString(myReplyInfo);
                        L.d("TTAG", str);
                        webView.loadUrl("javascript:setReply('" + escapeJsString(str) + "')");
                    }
                    break;
                case REQUEST_CODE_REPLY_LIST:
                    if (newReplies != null && newReplies.size() > 0) {
                        // Only the first new reply is sent to the page, and it also replaces
                        // myReplyInfo.
                        myReplyInfo = newReplies.get(0);
                        str = JSON.toJSONString(myReplyInfo);
                        webView.loadUrl("javascript:setReply('" + escapeJsString(str) + "')");
                        L.d("TTAG", str);
                    }
                    break;
                default:
                    break;
            }


        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<CustomWebView> refreshView) {
        // Same reload as the error-layout retry: clear the error flag, then load with a fresh
        // timestamp.
        hasError = false;
        webView.loadUrl(url + System.currentTimeMillis());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<CustomWebView> refreshView) {

    }

    @Override
    protected void onResume() {
        // pauseTimers and resumeTimers act on JavaScript timers for every WebView in the process,
        // so each pause here is undone on resume.
        webView.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.pauseTimers();
        super.onPause();
    }

    /**
     * Methods called from page scripts. They run on a WebView thread rather than the main thread,
     * and all read the shared party field.
     */
    public class CompayPartyDetail {
        @JavascriptInterface
        public void companyPartyStatus(String status) {
            // An empty status from the page is ignored.
            if (!TextUtils.isEmpty(status)) {
                Message message = handler.obtainMessage();
                message.what = MSG_CODE_RECEIVED_JS_PARTY_STATUS;
                message.obj = status;
                handler.sendMessage(message);
            }
        }

        @JavascriptInterface
        public void browsePictures(String pos) {
            // With no banners the call does nothing. Otherwise pos must be a decimal integer
            // string, or Integer.parseInt throws NumberFormatException.
            if (party.getListActivityBanner() == null || party.getListActivityBanner().size() == 0) {

            } else {
                int position = Integer.parseInt(pos);
                Intent intent = new Intent(HdDetailActivity.this, PictureGalleryActivity.class);
                intent.putStringArrayListExtra("imgPaths", party.getListActivityBanner());
                intent.putExtra("key_item_index", position);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void replyList() {
            Intent intent = new Intent(HdDetailActivity.this, CompanyPartyReplyListActivity.class);
            intent.putExtra("party", party);
            // The result comes back to onActivityResult under REQUEST_CODE_REPLY_LIST.
            startActivityForResult(intent, REQUEST_CODE_REPLY_LIST);
        }

        @JavascriptInterface
        public void participateList() {
            Intent intent = new Intent(HdDetailActivity.this, PartyJoinDetailActivity.class);
            intent.putExtra("partyId", party.getId());
            startActivity(intent);
        }

        @JavascriptInterface
        public void locationOnMap(String province, String city, String address) {
            // Empty city and address fall back to the party's own values, and the map opens only
            // when both are then present. Province is optional: an empty one is replaced by the
            // party's province when passed on.
            if (TextUtils.isEmpty(city)) {
                city = party.getCity();
            }
            if (TextUtils.isEmpty(address)) {
                address = party.getDestDesc();
            }
            if (TextUtils.isEmpty(city) || TextUtils.isEmpty(address)){
                T.showMsgS(HdDetailActivity.this, "活动地址信息有误");
                return;
            }
            Intent intent = new Intent(HdDetailActivity.this, CompanyPartyMapActivity.class);
            intent.putExtra(KEY_EXTRA_FLAG_LOCATION_PROVINCE, TextUtils.isEmpty(province) ? party.getProvince() : province);
            intent.putExtra(KEY_EXTRA_FLAG_LOCATION_CITY, city);
            intent.putExtra(KEY_EXTRA_FLAG_LOCATION_ADDRESS, address);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView from its parent before destroying it. Failures in the detach steps
        // are swallowed, e.g. a null parent throws NullPointerException, so destroy still runs.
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

    /**
     * Handles full-screen content such as video by swapping the WebView for a container that holds
     * the supplied view.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view,
                                     CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // If a custom view is already shown, the new one is refused at once through its
            // callback, so at most one is shown.
            if (customView != null) {
                callback.onCustomViewHidden();
            } else {
                // Hides the title bar, bottom buttons and WebView, then shows the container with
                // the new view.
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
            // Undoes onShowCustomView and notifies the stored callback. Clearing customView
            // afterwards lets the next show request be accepted.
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

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links on the detail site load in this WebView, and others go to an ACTION_VIEW
            // intent. When no app can open them the link is silently dropped. Returning true in
            // both cases keeps the WebView from loading the link itself.
            if (isDetailSiteUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new load hides the error layout and shows the loading indicator if it is not
            // already up.
            errorLayout.setVisibility(View.GONE);
            if (progress != null && !progress.isShowing()) {
                progress.show();
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the pull animation and applies hasError. progressBar is hidden here and never
            // shown again in this class.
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
            // Ends the pull animation and records the error so that onPageFinished shows the error
            // layout.
            refreshWebView.onRefreshComplete();
            hasError = true;
        }
    }
}
