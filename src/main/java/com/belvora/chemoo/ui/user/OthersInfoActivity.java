/*
 * Shows another user's profile, chosen by the user id passed in the launching Intent. initData
 * reads that id and calls getData, whose success callback fills the header views, builds the
 * five-score radar chart and only then creates the two-page ViewPager (dynamic feed and info), so
 * the pager stays empty until the response arrives. The parsed UsersInfo kept in userinfo is
 * shared by the click handlers for the avatar gallery, the detail screen, chat and follow
 * toggling, and each successful follow request updates its followed flag. The tab labels and pager
 * pages are kept in step by the click and page-change listeners, with currIndex recording the last
 * selected page.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.MyFragmentAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.fragment.OthersDynamicFragment;
import com.belvora.chemoo.fragment.OthersInfoFragment;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.view.CircularLayout;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.ui.view.SpiderWebScoreView;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Album;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.scrollview.HeaderScrollHelper;
import com.belvora.chemoo.widget.scrollview.HeaderViewPager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class OthersInfoActivity extends BaseActivity {
    private ImageView backiconIv;
    private CircleImageView headiconIv;
    private TextView nameTv;
    private TextView sexAgeTv;
    private TextView signTv;
    private SpiderWebScoreView spiderWebScoreView2;
    private CircularLayout circularLayout2;
    private TextView tv_dynamic, tv_info;
    private TextView chatTv, attentionTv;
    private ViewPager viewpager;
    private LinearLayout bottomLayout;
    private ImageView settingIv;
    private ArrayList<Album> datas = new ArrayList<>();  // 图片列表
    private List<String> imgsPath = new ArrayList<>();
    /**
     * Null until getData succeeds; the avatar and follow branches of onViewClick check for that
     * case before reading it.
     */
    private UsersInfo userinfo;
    /**
     * Bounds are set once in bindViews because setCompoundDrawables draws a drawable at whatever
     * bounds it already has.
     */
    private Drawable maleDrawable, femaleDrawable;
    private TextView tv_city;
    private LinearLayout ll_type;
    private TextView tv_car_type, tv_drive_style;
    /**
     * -1 means the Intent carried no id; initData then closes the screen instead of loading.
     */
    private long userId;
    private String imPrefix;
    private String imToken;
    private String mNickName;
    //标题栏
    private RelativeLayout titleBar;
    private HeaderViewPager scrollableLayout;
    /**
     * Index of the previously selected page, 0 or 1; onPageSelected compares the new page against
     * it before overwriting it.
     */
    private int currIndex = 0;// 当前页卡编号
    private int position_one;// 第一个页卡的偏移量
    private int position_two;// 第二个页卡的偏移量
    private ImageView myBgIv;
    private ImageView iv_name_bg;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_others_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        bindViews();
    }

    /**
     * Looks up every view, prepares the gender icons and marks the dynamic tab as selected,
     * because the pager later opens on page 0.
     */
    private void bindViews() {
        myBgIv = findView(R.id.my_bg);
        // 类型
        ll_type = findView(R.id.ll_type);
        tv_drive_style = findView(R.id.tv_drive_style);
        tv_car_type = findView(R.id.tv_car_type);
        iv_name_bg = findView(R.id.iv_name_bg);

        settingIv = findView(R.id.my_setting);
        backiconIv = findView(R.id.my_backicon);
        headiconIv = findView(R.id.my_headicon);
        nameTv = findView(R.id.my_name);
        sexAgeTv = findView(R.id.my_sexAge);
        signTv = findView(R.id.my_personal_signature);
        tv_city = findView(R.id.tv_city);
        tv_dynamic = findView(R.id.tv_dynamic);
        tv_info = findView(R.id.tv_info);
        viewpager = findView(R.id.viewpager);
        bottomLayout = findView(R.id.layout_other_bottom);
        chatTv = findView(R.id.others_chatTv);
        attentionTv = findView(R.id.others_attentionTv);
        scrollableLayout = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        settingIv.setImageResource(R.drawable.personal);
        backiconIv.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        maleDrawable = getResources().getDrawable(R.drawable.male);
        femaleDrawable = getResources().getDrawable(R.drawable.female);
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
        // 雷达图2
        spiderWebScoreView2 = (SpiderWebScoreView) findView(R.id.spiderWeb_mainActivity_2);
        circularLayout2 = (CircularLayout) findView(R.id.layout_mainActivity_circular2);

        titleBar = (RelativeLayout) findView(R.id.titleBar);

        // Puts the underline on the dynamic tab so the label state matches setCurrentItem(0) in
        // setData before any page event fires.
        toSetText(tv_dynamic, tv_info);
    }

    /**
     * Sizes iv_name_bg to the nickname's natural width: UNSPECIFIED specs let nameTv report its
     * full text width, and the height is fixed at 15dp. For example, a name measuring 120px on a
     * density-2 screen gives a 120×30px background, centred vertically.
     */
    private void initName() {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        nameTv.measure(w, h);
        int width = nameTv.getMeasuredWidth();
        int height = ScreenUtil.dp2px(this, 15);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        iv_name_bg.setLayoutParams(params);
    }


    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // The default of -1 is returned when the extra is missing, which the check below treats as
        // a failed lookup.
        userId = intent.getLongExtra(KEY_EXTRA_USER_ID, -1l);
        imPrefix = UserManager.getInstance().getImPrefix(this);
        imToken = UserManager.getInstance().getIMToken(this);
        // On a missing id a toast is shown and the activity finishes without any network request.
        if (userId == -1l) {
            T.showMsgL(getApplicationContext(), "用户信息获取失败！");
            finish();
        } else {
            getData();
        }
    }

    /**
     * Builds the two pages: the dynamic fragment and the info fragment both receive userId, and
     * the info fragment also gets the profile under "bean".
     */
    private void setData(UsersInfo userinfo2) {
        Bundle data = new Bundle();
        data.putLong("userId", this.userId);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();// ViewPager滑动的界面集合
        OthersDynamicFragment otherDynamicFragment = OthersDynamicFragment.newInstance();
        OthersInfoFragment otherInfoFragment = OthersInfoFragment.newInstance();
        otherDynamicFragment.setArguments(data);
        data.putSerializable("bean", userinfo2);
        otherInfoFragment.setArguments(data);
        fragments.add(otherDynamicFragment);
        fragments.add(otherInfoFragment);
        MyFragmentAdapter fragPagerAdatper = new MyFragmentAdapter(getSupportFragmentManager(), fragments);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(fragPagerAdatper);
        viewpager.setCurrentItem(0);
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The header scroll tracks page 0 first; OthersDynamicFragment must implement
        // ScrollableContainer or this cast throws.
        scrollableLayout.setCurrentScrollableContainer(((HeaderScrollHelper.ScrollableContainer) fragments.get(0)));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        scrollableLayout.setTopOffset(titleBar.getHeight());
    }

    private void getData() {

        UserAPI.getUserData(this, this.userId, new ResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // An empty body leaves the screen blank and shows no message.
                if (!TextUtils.isEmpty(content)) {
                    // The order matters: initUserData may call finish when the nickname is
                    // missing, but setup and setData still run on the same object.
                    userinfo = JSON.parseObject(content, UsersInfo.class);
                    initUserData();
                    setup(spiderWebScoreView2, circularLayout2, userinfo);
                    setData(userinfo);
                }

            }

            @Override
            public void onFailure(String error, String msg) {
                T.showMsgS(OthersInfoActivity.this, msg);

            }
        });
    }


    /**
     * Fills the header from userinfo: avatar, gender badge with age, nickname, signature,
     * location, drive style and car, and the follow label.
     */
    private void initUserData() {
        if (userinfo != null) {
            ImageLoader.getInstance().displayImage(userinfo.getAvatarFile(), headiconIv, CheMaHeApp.getAvatarOption());

            // Any gender value other than "M", including null, gets the female badge and icon.
            if ("M".equals(userinfo.getGender())) {
                sexAgeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sex_age_male));
                sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
            } else {
                sexAgeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sex_age_female));
                sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
            }
            sexAgeTv.setText("" + DateUtil.getAge(userinfo.getBirthday()));
            // A missing nickname is treated as a nonexistent user; the screen closes and the rest
            // of the header is not filled.
            if (userinfo.getNickname() == null) {
                finish();
                T.showMsgL(this, "此用户不存在!");
            } else {
                // The trimmed name is kept in mNickName because the chat branch of onViewClick
                // passes it as the conversation title.
                mNickName = userinfo.getNickname().trim();
                nameTv.setText(mNickName);

                if (TextUtils.isEmpty(userinfo.getSignature())) {
                    signTv.setText("我的个性我做主");
                } else {
                    signTv.setText(userinfo.getSignature());
                }
                if (TextUtils.isEmpty(userinfo.getProvince())) {
                    tv_city.setText("保密");
                } else {
                    // When province and city are equal only one is shown; otherwise they are
                    // concatenated. For example, province "A" with city "A" shows "A", and
                    // province "A" with city "B" shows "AB".
                    tv_city.setText(userinfo.getProvince().equals(userinfo.getCity()) ? userinfo.getCity() : userinfo.getProvince() + userinfo.getCity());
                }
                // Both values are needed; if either is empty the whole row is hidden.
                if (TextUtils.isEmpty(userinfo.getDriveStyle()) || TextUtils.isEmpty(userinfo.getCarModel())) {
                    ll_type.setVisibility(View.GONE);
                } else {
                    ll_type.setVisibility(View.VISIBLE);
                    tv_drive_style.setText(userinfo.getDriveStyle());
                    tv_car_type.setText("座驾：" + userinfo.getCarModel());
                }
                // Only the followed case changes the label; otherwise the text from the layout
                // stays.
                if (userinfo.isFollowed()) {
                    attentionTv.setText("取消关注");
                }
                // Runs after setText so that the measured width reflects the new nickname.
                initName();
            }
        }
    }

    @Override
    protected void setListener() {
        backiconIv.setOnClickListener(this);
        headiconIv.setOnClickListener(this);
        settingIv.setOnClickListener(this);
        chatTv.setOnClickListener(this);
        attentionTv.setOnClickListener(this);
        // Tapping a tab label selects the matching page (0 dynamic, 1 info); the page-change
        // listener then restyles the labels.
        tv_dynamic.setOnClickListener(new MyOnClickListener(0));
        tv_info.setOnClickListener(new MyOnClickListener(1));
    }

    @Override
    protected void onViewClick(View view) {

        // One Intent is created per click and filled only by the branch that needs it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.my_backicon:
                finish();
                break;
            case R.id.my_setting:

                intent.setClass(OthersInfoActivity.this, OtherBaseInfoActivity.class);
                intent.putExtra("userData", userinfo);
                startActivity(intent);
                break;
            case R.id.my_headicon:
                intent.setClass(OthersInfoActivity.this, PictureGalleryActivity.class);
                ArrayList<String> avatar = new ArrayList<>();
                // 用户信息尚未加载时不打开大图
                String imgPath = userinfo == null ? null : userinfo.getAvatarFile();
                // A missing or empty avatar path opens nothing, so the gallery is never given an
                // empty list.
                if (!TextUtils.isEmpty(imgPath)) {
                    avatar.add(imgPath);
                    intent.putStringArrayListExtra("imgPaths", avatar);
                    startActivity(intent);
                }
                break;
            case R.id.others_chatTv:
                // A logged-out user gets the login popup over ll_top, and return (not break) skips
                // starting the chat.
                if (!UserManager.getInstance().isLogin(this)) {
                    LoginPopup loginWindow = new LoginPopup(OthersInfoActivity.this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                    return;
                }

                // The chat peer is identified by the numeric user id turned into a string, in a
                // one-to-one conversation.
                intent.putExtra("identify", userId + "");
                intent.putExtra("type", TIMConversationType.C2C);//单聊
                intent.putExtra("nickname", mNickName);
                intent.setClass(OthersInfoActivity.this, ChatActivity.class);
                startActivity(intent);
                break;
            case R.id.others_attentionTv:
                if (!UserManager.getInstance().isLogin(this)) {
                    LoginPopup loginWindow = new LoginPopup(OthersInfoActivity.this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                    return;
                }
                // The cached follow flag picks the request; when the profile has not loaded, the
                // follow branch is taken.
                if (userinfo != null && userinfo.isFollowed()) {
                    RequestParams params = new RequestParams();
                    // Both branches post to the same endpoint and differ only in the type value,
                    // CANCEL here and ATTENTION below.
                    params.put("type", "CANCEL");
                    params.put("id", this.userId);
                    CommonAPI.post(this, "https://api.service.example/attention/add", params, new ResponseHandler() {

                        @Override
                        public void onSuccess(String content) {
                            T.showMsgS(OthersInfoActivity.this, "已取消关注");
                            attentionTv.setText("关注");
                            // Flipping the flag makes the next tap send the opposite request; a
                            // failed cancel changes nothing and shows no message.
                            userinfo.setFollowed(false);
                        }

                        @Override
                        public void onFailure(String error, String msg) {

                        }
                    });
                } else {
                    RequestParams params = new RequestParams();
                    params.put("type", "ATTENTION");
                    params.put("id", this.userId);
                    CommonAPI.post(this, "https://api.service.example/attention/add", params, new ResponseHandler() {

                        @Override
                        public void onSuccess(String content) {
                            T.showMsgS(OthersInfoActivity.this, "关注成功");
                            attentionTv.setText("取消关注");
                            // Checked here because this branch also runs when the profile has not
                            // loaded yet.
                            if (userinfo != null) {
                                userinfo.setFollowed(true);
                            }
                        }

                        @Override
                        public void onFailure(String error, String msg) {
                            T.showMsgS(OthersInfoActivity.this, "关注失败" + error);
                        }
                    });
                }

                break;
        }

    }

    /**
     * Restyles the tab labels when the pager settles on a page, whether it was swiped or chosen by
     * a label tap.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
                case 0:
                    // The previous label turns gray only when the pager came from the other page;
                    // the selected label always turns black and gets the underline.
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        tv_info.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                    tv_dynamic.setTextColor(getResources().getColor(R.color.black));
                    toSetText(tv_dynamic, tv_info);
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_one, 0, 0);
                        tv_dynamic.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                    tv_info.setTextColor(getResources().getColor(R.color.black));
                    toSetText(tv_info, tv_dynamic);
                    break;
            }
            // Updated after the switch so the checks above compare against the page that was
            // showing before.
            currIndex = arg0;
            animation.setFillAfter(true);
            animation.setDuration(300);
        }

    }

    /**
     * Holds a fixed page index and moves the pager there on click.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewpager.setCurrentItem(index);
        }
    }

    // 雷达图和CircularLayout
    private String values[] = {"专业/", "魅力/", "势力/", "参与/", "财富/"};

    /**
     * Parses the five score strings into floats, with an empty string counting as 0, passes them
     * to the radar chart with 100 as the first argument, and rebuilds one label view per score.
     * Any exception, such as a non-numeric score, skips the remaining steps without a message.
     */
    private void setup(SpiderWebScoreView spiderWebScoreView, CircularLayout circularLayout, UsersInfo userinfo) {
        try {
            float values2[] = {
                    TextUtils.isEmpty(userinfo.getValue1()) ? 0f : Float.parseFloat(userinfo.getValue1()),
                    TextUtils.isEmpty(userinfo.getValue2()) ? 0f : Float.parseFloat(userinfo.getValue2()),
                    TextUtils.isEmpty(userinfo.getValue3()) ? 0f : Float.parseFloat(userinfo.getValue3()),
                    TextUtils.isEmpty(userinfo.getValue4()) ? 0f : Float.parseFloat(userinfo.getValue4()),
                    TextUtils.isEmpty(userinfo.getValue5()) ? 0f : Float.parseFloat(userinfo.getValue5())};
            // 设置雷达图
            spiderWebScoreView.setScores(100, values2);

            // Clearing first keeps repeated calls from adding a second set of five labels.
            circularLayout.removeAllViews();
            // 添加控件
            for (int i = 0; i < 5; i++) {
                // 使用LayoutInflater类加载控件
                View view = LayoutInflater.from(this).inflate(R.layout.tab_my_score, circularLayout, false);
                TextView tv_key = (TextView) view.findViewById(R.id.tv_key);
                TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
                tv_key.setText(values[i]);
                // A score string "85" is parsed to 85.0f and shown as "85.0".
                tv_value.setText(values2[i] + "");
                circularLayout.addView(view);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks tv1 as the active tab with the red underline and clears the background of tv2.
     */
    private void toSetText(TextView tv1, TextView tv2) {
        tv1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_red_line));
        tv2.setBackgroundDrawable(null);
    }

    /**
     * The id must be stored as a long under this key; initData reads it with getLongExtra, which
     * returns the -1 default for a missing key or a value of another type.
     */
    public static final  String KEY_EXTRA_USER_ID = "userid";
}
