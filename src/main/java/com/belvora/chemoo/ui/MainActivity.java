/*
 * Main screen of the app: a radio-group tab bar switches four tab fragments inside one container,
 * and a wheel button opens an animated four-item shortcut menu over a dimming mask. On start it
 * also checks the server for a newer app version, takes one location fix and uploads it, and
 * listens for broadcasts that clear the unread badge or jump back to the discover tab. Tab
 * fragments are created on first use and then only hidden and shown, so they keep their state.
 * current_moment_tag always names the visible fragment and is saved across recreation.
 * lastCheckedTab lets the login-gated tabs and shortcuts restore the previous selection.
 */
package com.belvora.chemoo.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.service.LocationService;
import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.AttentionPGActivity;
import com.belvora.chemoo.activity.SelectBrandActivity;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.fragment.HomePageFragment;
import com.belvora.chemoo.fragment.TabCarFragment;
import com.belvora.chemoo.ui.base.BaseFragmentActivity;
import com.belvora.chemoo.ui.discover.moment.MomentPublishActivity;
import com.belvora.chemoo.ui.discover.party.CompanyPartyDetailActivity;
import com.belvora.chemoo.ui.game.GameEntranceActivity;
import com.belvora.chemoo.ui.user.LoginActivity;
import com.belvora.chemoo.ui.user.TabMyFragment;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.AppVersion;
import com.belvora.chemoo.widget.CommonDialog;
import com.loopj.android.http.RequestParams;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * 
 * <p>
 * 程序名称: MainActivity 
 * <p>
 * 功能描述: 主界面Activity
 * <p>
 */
public class MainActivity extends BaseFragmentActivity implements
        RadioGroup.OnCheckedChangeListener, ConversationFragment.FragmentInteraction {

    public static final String TAG = "MainActivity";

    /** 附近汽车fragment tab 的tag   */
    private final String tag_carclub = "nearbyListFragment";
    /** 新消息fragment tab 的tag   */
    private final String tag_message = "messageFragment";
    /** 发现fragment tab 的tag   */
    private final String tag_discover = "discoverFragment";
    /** 我的fragment tab 的tag   */
    private final String tag_my = "myFragment";
    /** fragment saved key   */
    private final String current_moment_key = "currentMoment";
    /** tabs */
    private RadioGroup tabs;
    /** 车会 */
    private RadioButton carclubTab;
    /** 消息 */
    private RadioButton msgTab;
    /** 发现 */
    private RadioButton discoverTab;
    /** 上一个tab   */
    private RadioButton lastCheckedTab;
    /** 我的 */
    private RadioButton myTab;

    /** 当前fragment的标识   */
    private String current_moment_tag;

    /**
     * Each stays null until its tab is first selected or it is found by tag after recreation, and
     * is reused after that.
     */
    private Fragment carClubFragment, messageListFragment, discoverFragment, myFragment;// 各个tab的fragment
    /**
     * Rebuilt on every tab change in onCheckedChanged, so it never carries steps from an earlier
     * switch.
     */
    FragmentTransaction mFt;//fragment的事务管理类
    private RelativeLayout wheelLayout;
    private ImageButton wheelBtn;
    private LinearLayout jingdaTextLayout, huodongTextLayout;
    private ImageView huodongIv,jingdaIv;
    private TextView huodongTv, jingdaTv;
    private TextView msgCountTv;//消息未读数量
    private Toast toast;

    private long lastBackPressTime = 0;
    private LinearLayout ll_kanche, ll_guanzhu;
    private ImageView iv_kanche, iv_guanzhu;
    private TextView tv_kanche, tv_guanzhu;
    //游戏图标点击次数的记录上限
    private final int CLICK_TIME = 10;
    /**
     * Counts game-icon taps for this activity instance only, starting from 0.
     */
    private int clickTime = 0;
    //是否正在播放动画
    private boolean isPlayAnim;
    //是否打开菜单
    private boolean isOpenMenu;
    public static boolean isPop = false;

    //版本名字
    private String versionName;
    //版本号
    private int versionCode;
    //更新地址
    private String updateUrl;
    //消息被点击后清除未读数量
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Clears the unread badge when a message-clicked broadcast arrives; any other action or a
        // null intent leaves the badge unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.belvora.chemoo.action.MESSAGE_CLICKED".equals(action)) {
                    msgCountTv.setText("");
                    msgCountTv.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    private UserManager userManager;
    private String imToken;
    private LocationService locationService;
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Receives fixes from the location service started in initView. Null results and server-error
     * fixes are dropped; the rest go to logMsg together with a joined city, district and street
     * string.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && location.getLocType() != BDLocation.TypeServerError){
                logMsg(location.getLocType(),
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getCity() + location.getDistrict()
                                + location.getStreet());
            }
        }

    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tabs = (RadioGroup) findView(R.id.main_tabs);
        carclubTab = (RadioButton) findView(R.id.main_nearby_tab);
        msgTab = (RadioButton) findView(R.id.main_message_tab);
        discoverTab = (RadioButton) findView(R.id.main_discover_tab);
        // Starts on the discover tab because initFragment shows the discover fragment first on a
        // fresh start.
        lastCheckedTab = discoverTab;
        myTab = (RadioButton) findView(R.id.main_my_tab);
        wheelBtn = (ImageButton) findView(R.id.main_wheel);
        wheelLayout = (RelativeLayout) findViewById(R.id.main_wheelLayout);
        wheelLayout.setOnClickListener(this);
        jingdaTextLayout = (LinearLayout) findView(R.id.main_jingda_ll);
        huodongTextLayout = (LinearLayout) findView(R.id.main_huodong_ll);
        jingdaIv = (ImageView) findView(R.id.main_jingda);
        huodongIv = (ImageView) findView(R.id.main_huodong);
        jingdaTv = (TextView) findView(R.id.main_jingda_text);
        huodongTv = (TextView) findView(R.id.main_huodong_text);
        msgCountTv = (TextView) findView(R.id.main_unread_count);
        // Hidden until process reports a positive unread count.
        msgCountTv.setVisibility( View.GONE);
        ll_kanche = (LinearLayout) findView(R.id.ll_kanche);
        iv_kanche = (ImageView) findView(R.id.iv_kanche);
        tv_kanche = (TextView) findView(R.id.tv_kanche);
        ll_guanzhu = (LinearLayout) findView(R.id.ll_guanzhu);
        iv_guanzhu = (ImageView) findView(R.id.iv_guanzhu);
        tv_guanzhu = (TextView) findView(R.id.tv_guanzhu);

        // The location service belongs to the application object; the listener is registered and
        // options are set before start so the first fix is delivered.
        locationService = ((CheMaHeApp)getApplicationContext()).locationService;
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();

        // Registers mBroadcastReceiver. It is already built here, since field initializers run at
        // construction, before this lifecycle callback.
        registerBoradcastReceiver();

    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // Set before initFragment and the version request, because click handling later uses this
        // instance.
        userManager = UserManager.getInstance();
        initFragment(savedInstanceState);
        // If the package lookup fails, versionName stays null and versionCode stays 0, so any
        // positive server version code will trigger the update dialog.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs after the installed version has been read, because the request sends versionName
        // and the reply is compared with versionCode.
        getVersion();
    }

    /**
     * 获取版本
     */
    private void getVersion() {
        CommonAPI.getVersion(this, "android", versionName, new ResponseHandler(){
            @Override
            public void onSuccess(String responseString) {
                // An empty reply counts as a failed check, the same as onFailure.
                if (TextUtils.isEmpty(responseString)){
                    T.showMsgS(MainActivity.this, "检查更新失败");
                } else {
                    AppVersion av = null;
                    try {
                        // A malformed reply leaves av null, and the method then ends silently
                        // without showing a message.
                        av = JSON.parseObject(responseString, AppVersion.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (av != null) {
                        final int netCode = av.getVersionCode();
                        final boolean forceUpload = av.isForceUpload();
                        // Kept in a field so the update button reads it when it is clicked, not
                        // when the dialog is built.
                        updateUrl = av.getUpdateUrl();
                        // A dialog appears only when the server code is strictly higher. For
                        // example, installed 12 and server 13 shows it; 13 against 13 does
                        // nothing.
                        if (netCode > versionCode) {
                            CommonDialog dialog = new CommonDialog(MainActivity.this, getString(R.string.update_hint_force), "更新"
                                    , new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    // Opens the update URL with a view intent; any exception, for
                                    // example from a null URL or no app able to open it, is only
                                    // printed.
                                    try{
                                        Uri uri = Uri.parse(updateUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }, "取消", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    // On a forced update, cancel asks ActivityManager to finish
                                    // all activities; otherwise it just closes the dialog.
                                    if (forceUpload) {
                                        dialog.dismiss();
                                        ActivityManager.getInstance().finishAllActivity();
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // The dialog is built with the forced-update text, which is replaced
                            // with the normal hint only when the update is optional.
                            if (!forceUpload) {
                                dialog.setMessage(R.string.update_hint);
                            }
                            // Back and outside touches cannot dismiss it, so the user has to pick
                            // one of the two buttons.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setShouldUserProcess(true);
                            dialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgS(MainActivity.this, "检查更新失败");
            }
        });
    }

    @Override
    protected void setListener() {
        tabs.setOnCheckedChangeListener(this);
        wheelBtn.setOnClickListener(this);
        jingdaTextLayout.setOnClickListener(this);
        huodongTextLayout.setOnClickListener(this);
        ll_kanche.setOnClickListener(this);
        ll_guanzhu.setOnClickListener(this);
    }

    /**
     * Handles the mask, the wheel button and the four menu items; the tab bar is handled
     * separately in onCheckedChanged.
     */
    @Override
    protected void onViewClick(View v) {
        int vid = v.getId();
        switch (vid) {
            // A tap on the dimming mask behind the menu closes the menu.
            case R.id.main_wheelLayout:
                closeMenu();
                break;
            case R.id.ll_kanche:
                Intent intent1 = new Intent(MainActivity.this, SelectBrandActivity.class);
                intent1.putExtra("type", 1);
                startActivity(intent1);
                break;
            case R.id.ll_guanzhu:
                //跳转到关注
                if (!UserManager.getInstance().isLogin(this)) {
                    // Resets the tab bar to lastCheckedTab before showing the login popup, the
                    // same pattern the login-gated tabs use.
                    myTab.setChecked(false);
                    lastCheckedTab.setChecked(true);
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                    return;
                }
                Intent intent2 = new Intent(MainActivity.this, AttentionPGActivity.class);
                startActivity(intent2);
                break;
            case R.id.main_huodong_ll:
                // Publishing a moment needs a logged-in user; otherwise the login popup fills the
                // screen and nothing is started.
                if (!UserManager.getInstance().isLogin(this)) {
                    myTab.setChecked(false);
                    lastCheckedTab.setChecked(true);
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                    return;
                }
                Intent intent3 = new Intent(MainActivity.this, MomentPublishActivity.class);
                startActivity(intent3);
                break;
            case R.id.main_jingda_ll:
                clickTime ++;
                // The stored count stops at CLICK_TIME. For example, the 11th tap still opens the
                // game but leaves the stored value at "10".
                if (clickTime <= CLICK_TIME) {
                    userManager.setGameIconClickTime(this, "" + clickTime);
                }
                Intent intent = new Intent(MainActivity.this, GameEntranceActivity.class);
                startActivity(intent);
                break;
            case R.id.main_wheel :
                toggleMenu();
                break;
            default:
                break;
        }
    }

    /**
     * 菜单的开关
     */
    private void toggleMenu() {
        // isOpenMenu is flipped as soon as an animation starts, so a toggle always goes to the
        // opposite state of the last one started.
        if (isOpenMenu) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /**
     * 打开菜单动画
     */
    private void openMenu() {
        // Taps that arrive while either menu animation is still running are ignored, so the two
        // animations never overlap.
        if (!isPlayAnim) {
            ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(wheelLayout, "alpha", 1f);//遮罩的alpha动画
            ObjectAnimator addAnimator = ObjectAnimator.ofFloat(wheelBtn, "rotation", 0f);//轮盘的旋转动画

            // The four items fan out above the wheel: the moment and car items move 100 dp-dimens
            // up, and the other two move 60 up and 80 to the left or right.
            ObjectAnimator jiheYAnimator = ObjectAnimator.ofFloat(huodongTextLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.margin_100));//娱乐的y方向位移
            ObjectAnimator jiheXAnimator = ObjectAnimator.ofFloat(huodongTextLayout, "translationX", getResources().getDimensionPixelSize(R.dimen.margin_30));//娱乐的x方向位移

            ObjectAnimator jingdaYAnimator = ObjectAnimator.ofFloat(jingdaTextLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.margin_60));//常用的y方向位移
            ObjectAnimator jingdaXAnimator = ObjectAnimator.ofFloat(jingdaTextLayout, "translationX", -getResources().getDimensionPixelSize(R.dimen.margin_80));//常用的x方向位移
            ObjectAnimator kancheX = ObjectAnimator.ofFloat(ll_kanche, "translationX", -getResources().getDimensionPixelSize(R.dimen.margin_30));//看车的x方向位移
            ObjectAnimator kancheY = ObjectAnimator.ofFloat(ll_kanche, "translationY", -getResources().getDimensionPixelSize(R.dimen.margin_100));//看车的y方向位移
            ObjectAnimator guanzhuY = ObjectAnimator.ofFloat(ll_guanzhu, "translationY", -getResources().getDimensionPixelSize(R.dimen.margin_60));//关注的y方向位移
            ObjectAnimator guanzhuX = ObjectAnimator.ofFloat(ll_guanzhu, "translationX", getResources().getDimensionPixelSize(R.dimen.margin_80));//关注的x方向位移

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Icons and the mask become visible when the animation starts, so they are
                    // seen moving out.
                    isPlayAnim = true;
                    wheelLayout.setVisibility(View.VISIBLE);
                    huodongIv.setVisibility(View.VISIBLE);
                    jingdaIv.setVisibility(View.VISIBLE);
                    iv_kanche.setVisibility(View.VISIBLE);
                    iv_guanzhu.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Labels appear only once the items reach their final positions, and only then
                    // do the two text layouts accept taps.
                    isPlayAnim = false;
                    jingdaTv.setVisibility(View.VISIBLE);
                    huodongTv.setVisibility(View.VISIBLE);
                    tv_kanche.setVisibility(View.VISIBLE);
                    tv_guanzhu.setVisibility(View.VISIBLE);
                    jingdaTextLayout.setClickable(true);
                    huodongTextLayout.setClickable(true);
                }
            });
            // All ten animators run together as one set, so the mask fade and every item movement
            // finish at the same moment.
            animatorSet.play(maskAnimator).with(addAnimator).with(kancheY).with(guanzhuY).with(jiheYAnimator).with(jingdaYAnimator).with(kancheX).with(jingdaXAnimator).with(jiheXAnimator).with(guanzhuX);
            animatorSet.setDuration(200);
            animatorSet.start();
            isOpenMenu = true;
        }
    }

    /**
     * 关闭菜单动画
     */
    private void closeMenu() {
        if (!isPlayAnim) {
            // Animates the mask alpha and every translation back to 0, undoing openMenu.
            ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(wheelLayout, "alpha", 0f);
            ObjectAnimator addAnimator = ObjectAnimator.ofFloat(wheelBtn, "rotation", 0f);

            ObjectAnimator jingdaXAnimator = ObjectAnimator.ofFloat(jingdaTextLayout, "translationX", 0);
            ObjectAnimator jiheXAnimator = ObjectAnimator.ofFloat(huodongTextLayout, "translationX", 0);

            ObjectAnimator jiheYAnimator = ObjectAnimator.ofFloat(huodongTextLayout, "translationY", 0);
            ObjectAnimator jingdaYAnimator = ObjectAnimator.ofFloat(jingdaTextLayout, "translationY", 0);
            ObjectAnimator kancheY = ObjectAnimator.ofFloat(ll_kanche, "translationY", 0);
            ObjectAnimator guanzhuY = ObjectAnimator.ofFloat(ll_guanzhu, "translationY", 0);
            ObjectAnimator kancheX = ObjectAnimator.ofFloat(ll_kanche, "translationX", 0);
            ObjectAnimator guanzhuX = ObjectAnimator.ofFloat(ll_guanzhu, "translationX", 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Labels are hidden first, so only the icons are seen sliding back.
                    isPlayAnim = true;

                    jingdaTv.setVisibility(View.INVISIBLE);
                    huodongTv.setVisibility(View.INVISIBLE);
                    tv_guanzhu.setVisibility(View.INVISIBLE);
                    tv_kanche.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The mask goes GONE only after the slide ends, so it stops catching taps once
                    // the items are back in place.
                    isPlayAnim = false;

                    wheelLayout.setVisibility(View.GONE);
                    huodongIv.setVisibility(View.INVISIBLE);
                    jingdaIv.setVisibility(View.INVISIBLE);
                    iv_guanzhu.setVisibility(View.INVISIBLE);
                    iv_kanche.setVisibility(View.INVISIBLE);
                    jingdaTextLayout.setClickable(false);
                    huodongTextLayout.setClickable(false);
                }
            });
            // The same ten properties as openMenu are animated together, each back to its starting
            // value.
            animatorSet.play(maskAnimator).with(addAnimator).with(jingdaXAnimator).with(jiheXAnimator).with(kancheX).with(kancheY)
                    .with(jiheYAnimator).with(jingdaYAnimator).with(guanzhuX).with(guanzhuY);
            animatorSet.setDuration(200);
            animatorSet.start();
            // Set right after start, not at the end of the animation, matching openMenu.
            isOpenMenu = false;
        }
    }

    /**
     * Hides the current fragment and then shows or creates the one for the checked tab, all in one
     * transaction.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mFt = getSupportFragmentManager().beginTransaction();
        //隐藏当前fragment
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(current_moment_tag);
        if (currentFragment != null) {
            mFt.hide(currentFragment);
        }
        switch (checkedId) {
            case R.id.main_discover_tab://发现
                // The first visit adds the fragment under its tag; later visits only show it, so
                // its view and state survive tab switches.
                if (discoverFragment == null) {
                    discoverFragment = new HomePageFragment();
                    mFt.add(R.id.main_container, discoverFragment, tag_discover);
                } else {
                    mFt.show(discoverFragment);
                }
                current_moment_tag = tag_discover;
                lastCheckedTab = discoverTab;
                break;
            case R.id.main_nearby_tab://附近
                // Playing videos are stopped when leaving for any tab other than discover.
                JCVideoPlayer.releaseAllVideos();
                if (carClubFragment == null) {
                    carClubFragment = new TabCarFragment();
                    mFt.add(R.id.main_container, carClubFragment, tag_carclub);
                } else {
                    mFt.show(carClubFragment);
                }
                current_moment_tag = tag_carclub;
                lastCheckedTab = carclubTab;
                break;
            case R.id.main_message_tab://消息
                JCVideoPlayer.releaseAllVideos();
                // Without a login, the transaction begun above is never committed, so its hide has
                // no effect. Re-checking lastCheckedTab restores the previous tab selection, and
                // the login popup is then shown.
                if (!UserManager.getInstance().isLogin(this)) {
                    msgTab.setChecked(false);
                    lastCheckedTab.setChecked(true);
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                    return;
                }
                if (messageListFragment == null) {
                    messageListFragment = new ConversationFragment();
                    mFt.add(R.id.main_container, messageListFragment, tag_message);
                } else {
                    mFt.show(messageListFragment);
                }
                current_moment_tag = tag_message;
                lastCheckedTab = msgTab;
                break;
            case R.id.main_my_tab://我的
                JCVideoPlayer.releaseAllVideos();
                if (!UserManager.getInstance().isLogin(this)) {
                    myTab.setChecked(false);
                    lastCheckedTab.setChecked(true);
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                    return;
                }
                if (myFragment == null) {
                    myFragment = new TabMyFragment();
                    mFt.add(R.id.main_container, myFragment, tag_my);
                } else {
                    mFt.show(myFragment);
                }
                current_moment_tag = tag_my;
                lastCheckedTab = myTab;
                break;
            default:
                // An unknown id shows again the fragment hidden above, so the visible screen does
                // not change.
                Fragment defaultFragment = getSupportFragmentManager().findFragmentByTag(current_moment_tag);
                if (defaultFragment != null) {
                    mFt.show(defaultFragment);
                }
                break;
        }
        // Allowing state loss avoids an exception when a tab change happens after the state was
        // saved, for example when the main-index broadcast checks the discover tab while the
        // activity is in the background.
        mFt.commitAllowingStateLoss();
    }

    /**
     * 初始化Fragment
     *
     * @param savedInstanceState
     */
    private void initFragment(Bundle savedInstanceState) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // On a fresh start only the discover fragment is created; the other tabs are created on
        // first selection.
        if (savedInstanceState == null) {
            discoverFragment = new HomePageFragment();
            ft.add(R.id.main_container, discoverFragment, tag_discover);
            current_moment_tag = tag_discover;
        } else {
            // After recreation the fragment manager already holds the fragments, so they are
            // looked up by tag instead of being created again. Tabs never opened give null and are
            // skipped.
            carClubFragment = getSupportFragmentManager().findFragmentByTag(tag_carclub);
            messageListFragment = getSupportFragmentManager().findFragmentByTag(tag_message);
            discoverFragment = getSupportFragmentManager().findFragmentByTag(tag_discover);
            myFragment = getSupportFragmentManager().findFragmentByTag(tag_my);
            // If no tag was saved, this is null, no fragment tag matches it, and every fragment
            // found is hidden.
            current_moment_tag = savedInstanceState.getString(current_moment_key);
            //防止重叠
            if (carClubFragment != null && !carClubFragment.getTag().equals(current_moment_tag)) {
                // Only the fragment whose tag matches the saved one is left visible, so two tab
                // fragments are never shown on top of each other.
                ft.hide(carClubFragment);
            }
            if (messageListFragment != null && !messageListFragment.getTag().equals(current_moment_tag)) {
                ft.hide(messageListFragment);
            }
            if (discoverFragment != null && !discoverFragment.getTag().equals(current_moment_tag)) {
                ft.hide(discoverFragment);
            }
            if (myFragment != null && !myFragment.getTag().equals(current_moment_tag)) {
                ft.hide(myFragment);
            }
        }
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the visible tab's tag under current_moment_key; initFragment reads it back on
        // recreation.
        super.onSaveInstanceState(outState);
        //保存当前fragment 标识
        outState.putString(current_moment_key, current_moment_tag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the whole task to the background instead of finishing this activity,
                // so the tabs keep their state.
                moveTaskToBack(true);
                break;
            default:
                eventConsumed = super.onKeyDown(keyCode, event);
                break;
        }
        return eventConsumed;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A logout action replaces this screen with the login screen; any other new intent is
        // ignored here.
        super.onNewIntent(intent);
        //退出登录后跳转到登录页
        if ("com.belvora.chemahe.action.LOGOUT".equalsIgnoreCase(intent.getAction())) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Closes the wheel menu whenever the screen is no longer visible; if the menu is already
        // closed, this only replays the close animation to the same values.
        closeMenu();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The listener may already be gone and the service stopped by logMsg; both calls run again
        // here anyway.
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
        // An exception from unregisterReceiver is swallowed, so super.onDestroy always runs.
        try{
            unregisterReceiver(receiver);
        } catch (Exception e){
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The component class name of the result intent chooses the target: results from the party
        // detail screen go to the discover fragment, results tagged with TabMyFragment go to the
        // my fragment, and everything else goes to super. A null data intent is not passed on
        // anywhere.
        if (data != null) {
            if (data.getComponent() != null && CompanyPartyDetailActivity.class.getName().equals(data.getComponent().getClassName()) && discoverFragment != null) {
                discoverFragment.onActivityResult(requestCode, resultCode, data);
            } else if (data.getComponent() != null && TabMyFragment.class.getName().equals(data.getComponent().getClassName()) && myFragment != null) {
                myFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every playing video whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Called with the unread conversation count. A positive count shows it, for example 3 shows
     * "3"; zero or less hides the badge but keeps its space.
     */
    @Override
    public void process(long num) {
        if (num > 0) {
            msgCountTv.setVisibility(View.VISIBLE);
            msgCountTv.setText("" + num);
        } else {
            msgCountTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gets its input from mListener; locType decides whether the fix is kept.
     */
    public void logMsg(int locType, double lat, double lon, String address) {
        // Only a network, satellite or offline fix is used. After the first one, the listener is
        // removed and the service stopped, so the position is uploaded once per activity.
        if (BDLocation.TypeNetWorkLocation == locType
                || BDLocation.TypeGpsLocation == locType
                || BDLocation.TypeOffLineLocation == locType) {
            latitude = lat;
            longitude = lon;
            locationService.unregisterListener(mListener); //注销掉监听
            locationService.stop(); //停止定位服务
            uploadLocation();
        }
    }

    /**
     * Sends the stored coordinates as form parameters; both results are only written to the log.
     */
    private void uploadLocation() {
        RequestParams params = new RequestParams();
        // The coordinates keep their defaults of 0.0 until logMsg has stored a fix, and
        // that only happens just before this call.
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        CommonAPI.post(this, "https://api.carapp.example/geo/position/user", params, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, String exceptionString) {
                Log.e(TAG, responseString + "---" + exceptionString);
            }

            @Override
            public void onSuccess(String responseString) {
                Log.e(TAG, "获取到经纬度");
            }
        });
    }


    /**
     * Called once from initView; it listens only for the main-index action.
     */
    public void registerBoradcastReceiver() {

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yichuang.qcst.action.MAIN_INDEX");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //广播接受者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Checking discoverTab goes through onCheckedChanged, which shows the discover fragment.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                String action = intent.getAction();
                // Broadcasts with no action are ignored, and so are actions other than the
                // main-index one.
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "com.yichuang.qcst.action.MAIN_INDEX":
                            discoverTab.setChecked(true);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };
}
