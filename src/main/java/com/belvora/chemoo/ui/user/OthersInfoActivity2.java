/*
 * Shows another user's profile: the user id comes from the launching intent, and two independent
 * requests, one for profile data and one for the album, fill the screen from their success
 * callbacks. The profile callback stores the parsed UsersInfo, fills the header text and images,
 * then builds the five-score spider web and its labels. The album callback appends entries to
 * datas and rebuilds a strip of at most three thumbnails. Every click is routed through
 * onViewClick, which opens detail screens keyed by userId. The follow toggle reads and updates the
 * cached followed flag in userinfo so it stays in step with the button label.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.game.GameInfoActivity;
import com.belvora.chemoo.ui.view.CircularLayout;
import com.belvora.chemoo.ui.view.SpiderWebScoreView;
import com.belvora.chemoo.util.CarBrandUtil;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.DialogHelper;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Album;
import com.belvora.chemoo.vo.CarBrandVO;
import com.belvora.chemoo.vo.CarType;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.ElasticScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OthersInfoActivity2 extends BaseActivity {

    /**
     * Intent extra key for the viewed user's id, read as a long; a missing extra yields -1.
     */
    public static final String KEY_EXTRA_USER_ID = "userid";
    private ImageView  settingIv; //设置
    private CircleImageView headiconIv;
    private TextView nameTv;  //用户名

    private TextView sexAgeTv;
    private TextView carTv;//车型

    private TextView driveStyleTv;//驾驶风格
    private TextView signTv; //个性签名

    private LinearLayout albumLayout; //相册总布局
    private TextView hintTv;  //相册上传提示
    private LinearLayout albumpicLayout;  //相册中图片布局

    private TextView shikeTv; //实况
    private TextView tiaozhanTv; //挑战
    private TextView chufaTv; //出发

    /**
     * Album entries appended by getAlbum's callback; the whole list is handed to AlbumActivity
     * when the album area is tapped.
     */
    private ArrayList<Album> datas = new ArrayList<Album>();//相册地址信息

    /**
     * Paths copied from datas by refreshAlbum; only the first three become thumbnails.
     */
    private List<String> imgsPath = new ArrayList<String>();

    /**
     * Null until getData succeeds; the follow callbacks also flip its followed flag.
     */
    private UsersInfo userinfo;
    private ImageView myBgIv;
    private ElasticScrollView scrollView;
    private ImageView backiconIv;
    private TextView infoTv;
    private View dividerLine;
    private LinearLayout ll;
    private TextView chatTv;
    private TextView attentionTv;
    private LinearLayout bottomLayout;
    private TextView reportTv;
    private long userId;
    /**
     * Bounds are set once in bindViews because setCompoundDrawables draws nothing for a drawable
     * whose bounds are empty.
     */
    private Drawable maleDrawable;
    private Drawable femaleDrawable;

    /**
     * Score labels matched by index to getValue1 through getValue5 in setup; the parsed score is
     * appended after the slash, so 87 becomes "专业/87.0".
     */
    private String[] values = {"专业/", "魅力/", "势力/", "参与/", "财富/"};
    private CircularLayout circularLayout2;
    private SpiderWebScoreView spiderWebScoreView2;
    /**
     * IM token read in initData; when it is empty, tapping chat shows a login prompt instead.
     */
    private String imToken;
    private String imPrefix;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        bindViews();

    }

    private void bindViews() {
        /** 头部组件 */
        myBgIv = (ImageView) findView(R.id.my_bg); //背景图
        ll = (LinearLayout) findView(R.id.my_layout);
        scrollView = (ElasticScrollView) findView(R.id.layout_my_scroll);
        // The interpolator shapes how the elastic scroll view eases as it moves.
        scrollView.setInterpolator(new AccelerateInterpolator());
        settingIv = (ImageView) findView(R.id.my_setting);
        backiconIv = (ImageView) findView(R.id.my_backicon);
        headiconIv = (CircleImageView) findView(R.id.my_headicon);//图像
        nameTv = (TextView) findView(R.id.my_name);  //用户名
        sexAgeTv = (TextView) findView(R.id.my_sexAge); // 性别和年龄
        carTv = (TextView) findView(R.id.my_car_brand);//车型
        driveStyleTv = (TextView) findView(R.id.my_drive_style);//驾驶风格
        signTv = (TextView) findView(R.id.my_personal_signature); //个性签名
        // -------------------------------
        /** 相册类 */
        albumLayout = (LinearLayout) findView(R.id.my_album);//相册总布局--目前的作用是为了点击监听
        albumpicLayout = (LinearLayout) findView(R.id.my_album_pic);//相册中图片布局
        hintTv = (TextView) findView(R.id.my_pic_hint);//没有图片时的提示信息
        // -------------------------------
        shikeTv = (TextView) findView(R.id.my_shike);
        tiaozhanTv = (TextView) findView(R.id.my_tiaozhan);
        chufaTv = (TextView) findView(R.id.my_chufa);
        infoTv = (TextView) findView(R.id.base_information);
        dividerLine = findView(R.id.my_split_line);
        // -------------------------------
        /** 底部布局  */
        bottomLayout = (LinearLayout) findView(R.id.layout_other_bottom);
        chatTv = (TextView) findView(R.id.others_chatTv);
        attentionTv = (TextView) findView(R.id.others_attentionTv);
        reportTv = (TextView) findView(R.id.others_reportTv);
        // -------------------------------

        settingIv.setImageResource(R.drawable.personal);
        // The back icon and the chat/follow/report bar are made visible for this screen.
        backiconIv.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        maleDrawable = getResources().getDrawable(R.drawable.male);
        femaleDrawable = getResources().getDrawable(R.drawable.female);
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());

        spiderWebScoreView2 = (SpiderWebScoreView) findView(R.id.spiderWeb_mainActivity_2);
        circularLayout2 = (CircularLayout) findView(R.id.layout_mainActivity_circular2);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // -1 is used when the extra is absent and is passed unchanged to every request and started
        // screen.
        userId = intent.getLongExtra(KEY_EXTRA_USER_ID, -1);
        imPrefix = UserManager.getInstance().getImPrefix(this);
        imToken = UserManager.getInstance().getIMToken(this);
        getData();
        getAlbum();
    }

    private void getData() {
        // Only a non-empty body is parsed; failures are ignored, so the header keeps its layout
        // defaults.
        UserAPI.getUserData(this, userId, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    userinfo = JSON.parseObject(responseString, UsersInfo.class);
                    initUserData();
                    // Scores are built after the header is filled, from the same freshly parsed
                    // object.
                    setup(spiderWebScoreView2, circularLayout2, userinfo);
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }
        });
    }

    /***
     * 展示userinfo中的数据
     */
    private void initUserData() {

        if (userinfo != null) {
            // The avatar loads asynchronously through the shared ImageLoader with the app's avatar
            // display options.
            ImageLoader.getInstance().displayImage(userinfo.getAvatarFile(), headiconIv, CheMaHeApp.getAvatarOption());//图像

            /**1. 个人信息最上面 用户名  头像图片 年龄、性别、车型、名字*/

            if ("M".equals(userinfo.getGender())) {
                sexAgeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sex_age_male));//背景
                //性别
                sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);

            } else {
                sexAgeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sex_age_female));
                sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
            }
            // Concatenating the empty strings turns the age value into text for the label.
            sexAgeTv.setText(DateUtil.getAge(userinfo.getBirthday()) + "" + "");//年龄

            nameTv.setText(userinfo.getNickname());//名字

            // String.valueOf never yields an empty string for a null reference, so only an id
            // whose string form is empty skips the lookup.
            if (!"".equals(String.valueOf(userinfo.getCarBrandId()))) {
                //有车型
                final CarBrandVO brand = CarBrandUtil.getCarBrandById(userinfo.getCarBrandId());
                // The model lookup receives the brand result, which may be null when the brand id
                // is unknown.
                final CarType model = CarBrandUtil.getCarModelById(userinfo.getCarModelId(), brand);
                if(null != brand && null != model){
                    carTv.setText(brand.getName() +" " + model.getName());
                }else{
                    // The shared divider is hidden when the car can't be resolved; the drive-style
                    // check below can hide it too, and nothing in this class shows it again.
                    dividerLine.setVisibility(View.GONE);
                }
            }
            /**3. 驾驶风格*/
            if (!TextUtils.isEmpty(userinfo.getDriveStyle())) {

                driveStyleTv.setText(userinfo.getDriveStyle());

            } else {
                dividerLine.setVisibility(View.GONE);
            }

            /**4、个性签名**/
            signTv.setText(userinfo.getSignature());
            // Only the followed case changes the label, so an unfollowed user keeps the label from
            // the layout.
            if (userinfo.isFollowed()) {
                attentionTv.setText("取消关注");
            }
        }
    }

    private void getAlbum() {

        UserAPI.getAlbum(this, userId, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // Results are appended rather than replacing datas, and refreshAlbum then reads
                // the whole list.
                datas.addAll(JSON.parseArray(responseString, Album.class));
                refreshAlbum();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }
        });
    }

    @Override
    protected void setListener() {
        backiconIv.setOnClickListener(this);
        headiconIv.setOnClickListener(this);
        settingIv.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        infoTv.setOnClickListener(this);
        chatTv.setOnClickListener(this);
        attentionTv.setOnClickListener(this);
        reportTv.setOnClickListener(this);

        //其他
        shikeTv.setOnClickListener(this);
        chufaTv.setOnClickListener(this);
        tiaozhanTv.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        // One Intent is created per click and each case fills in only the target and extras it
        // needs.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.my_backicon:
                finish();
                break;
            case R.id.my_setting:

                intent.setClass(this, OtherBaseInfoActivity.class);
                // userinfo is passed as it stands, which is null when the profile request has not
                // yet succeeded.
                intent.putExtra("userData", userinfo);
                startActivity(intent);
                break;

            case R.id.my_headicon://个人头像

                intent.setClass(this, PictureGalleryActivity.class);
                ArrayList<String> avatar = new ArrayList<String>();
                // userinfo is null until getData succeeds, so tapping the avatar earlier opens
                // nothing.
                String imgPath = userinfo == null ? null : userinfo.getAvatarFile();
                if (!TextUtils.isEmpty(imgPath)) {
                    avatar.add(imgPath);
                    intent.putStringArrayListExtra("imgPaths", avatar);
                    startActivity(intent);
                }

                break;

            case R.id.others_chatTv:
                // Without a token the method returns here and shows the login prompt.
                if (TextUtils.isEmpty(imToken)) {
                    DialogHelper.promptShouldLogin(this, getString(R.string.no_im_token));
                    return;
                }
                break;

            case R.id.others_attentionTv:
                // Following requires a logged-in user; otherwise the login prompt is shown and
                // nothing is sent.
                if (!UserManager.getInstance().isLogin(this)) {
                    DialogHelper.promptShouldLogin(this);
                    return;
                }

                // The cached followed flag chooses the endpoint; with no profile loaded yet, the
                // tap always sends an add-follow request.
                if (userinfo != null && userinfo.isFollowed()) {
                    UserAPI.delFollow(this, userId, new ResponseHandler() {
                        @Override
                        public void onSuccess(String responseString) {
                            T.showMsgS(OthersInfoActivity2.this, "已取消关注");
                            attentionTv.setText("关注");
                            // Updating the cached flag together with the label makes the next tap
                            // call the opposite endpoint.
                            userinfo.setFollowed(false);
                        }

                        @Override
                        public void onFailure(String responseString, String exceptionString) {

                        }
                    });
                } else {

                    UserAPI.addFollow(this, userId, new ResponseHandler() {
                        @Override
                        public void onSuccess(String responseString) {
                            T.showMsgS(OthersInfoActivity2.this, "关注成功");
                            attentionTv.setText("取消关注");
                            // userinfo may still be null here because this branch is also taken
                            // before the profile has loaded.
                            if (userinfo != null) {
                                userinfo.setFollowed(true);
                            }
                        }

                        @Override
                        public void onFailure(String responseString, String exceptionString) {

                        }
                    });
                }

                break;

            case R.id.my_album://相册

                intent.setClass(this, AlbumActivity.class);
                intent.putExtra("userId", userId);
                // The full datas list is sent so the album screen starts with the entries already
                // fetched.
                intent.putExtra("albumDatas", datas);
                startActivity(intent);
                break;
            case R.id.my_shike:

                intent.setClass(this, TrendsActivity.class); //实况动态
                intent.putExtra("from_others", true); // 判断是否是查看别人的动态列表
                intent.putExtra("userId", userId);
                // tabIndex picks the TrendsActivity tab: 0 for live updates here, 1 for departures
                // in the case below.
                intent.putExtra("tabIndex", 0);
                startActivity(intent);
                break;

            case R.id.my_chufa:

                intent.setClass(this, TrendsActivity.class);     //出发动态
                intent.putExtra("from_others", true);
                intent.putExtra("userId", userId);
                intent.putExtra("tabIndex", 1);
                startActivity(intent);
                break;
            case R.id.my_tiaozhan:

                intent.setClass(this, GameInfoActivity.class); //挑战动态
                intent.putExtra("userId", userId);
                // The same from_others flag as the trend screens tells GameInfoActivity it is
                // showing someone else's challenges.
                intent.putExtra("from_others", true); //查看他人的挑战
                startActivity(intent);
                break;
            case R.id.base_information:
                // 点击基本信息
                intent.setClass(this, OtherBaseInfoActivity.class);
                intent.putExtra("userData", userinfo);
                startActivity(intent);
                break;
        }
    }

    /****
     * 当没有照片的时候需要将hintTv添加到布局里面--为了，当没有图片的时候不会被删除
     * 当有图片的时候显示图片
     */
    /**最多显示3张照片--不处理其他多余的*/
    private void refreshAlbum() {
        // Paths are appended to imgsPath on every call, so repeated album responses extend the
        // list.
        for (int i = 0; i < datas.size(); i++) {
            imgsPath.add(datas.get(i).getPath());
        }
        if (null == imgsPath || imgsPath.size() == 0) {
            albumpicLayout.removeAllViews();
            // removeAllViews first detaches the hint, so adding it back does not fail on a view
            // that already has a parent.
            albumpicLayout.addView(hintTv);
            hintTv.setVisibility(View.VISIBLE);
        } else {
            hintTv.setVisibility(View.GONE);
            int space = ScreenUtil.dp2px(this, 5);
            // Three equal squares and two gaps must fit the strip: at 1080 px width with a 15 px
            // gap, (1080 - 30) / 3 gives 350 px each.
            int imageW = (albumpicLayout.getWidth() - space*2)/3;
            albumpicLayout.removeAllViews();

            // The i < 3 bound caps the strip at three thumbnails even when more paths exist.
            for (int i = 0; i < imgsPath.size() && i < 3; i++) {
                ImageView imageView = new ImageView(this);//加载图片并显示出来

                LinearLayout.LayoutParams params;
                // Only the middle image gets side margins, so 350 * 3 + 15 * 2 fills exactly 1080
                // px with no gap at the outer edges.
                if (i == 1) {//中间的图片左右留间距
                    params = new LinearLayout.LayoutParams(imageW,imageW);
                    params.setMargins(space,0,space,0);
                }else {
                    params = new LinearLayout.LayoutParams(imageW ,imageW);
                }
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                albumpicLayout.addView(imageView);

                String img = imgsPath.get(i);
                // Each thumbnail loads asynchronously with the app's photo display options into
                // its freshly created ImageView.
                ImageLoader.getInstance().displayImage(img, imageView, CheMaHeApp.getPhotoOption());
            }
        }
    }


    /**
     * All five score strings are parsed before any view is changed, so a null or non-numeric value
     * jumps to the empty catch and leaves the web and labels untouched.
     */
    private void setup(SpiderWebScoreView spiderWebScoreView, CircularLayout circularLayout, UsersInfo usersInfo) {

        try {
            float[] arr = {
                    Float.parseFloat(usersInfo.getValue1()),
                    Float.parseFloat(usersInfo.getValue2()),
                    Float.parseFloat(usersInfo.getValue3()),
                    Float.parseFloat(usersInfo.getValue4()),
                    Float.parseFloat(usersInfo.getValue5())
            };

            // 100 is passed as the maximum score that the web scales the five values against.
            spiderWebScoreView.setScores(100, arr);
            // Old labels are removed so a repeated setup call does not stack duplicates in the
            // circular layout.
            circularLayout.removeAllViews();

            // Change score buttons.
            final int counts = 5;
            for (int i = 0; i < counts; i++) {
                final TextView scoreTextView
                        = (TextView) LayoutInflater.from(this).inflate
                        (R.layout.score, circularLayout, false);
                // Each label joins its prefix and score, such as "魅力/" with 72.5 giving "魅力/72.5".
                scoreTextView.setText(values[i] + arr[i]);
                // Zero resource ids clear any compound drawables the inflated score layout may
                // carry.
                scoreTextView.setCompoundDrawablesWithIntrinsicBounds
                        (0, 0, 0, 0);//四个参数表示左上右下
                circularLayout.addView(scoreTextView);

            }


        } catch (Exception e) {

        }

    }
}
