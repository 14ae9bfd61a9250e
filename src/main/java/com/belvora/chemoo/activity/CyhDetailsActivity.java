/*
 * Shows one car club's details and lets the user act on it. initData reads the club id from the
 * "infoid" extra, and request() fetches the club JSON and parses it into a CyhDetailsBean. setData
 * then fills the views and chooses which sections appear from the status string. That string, kept
 * in type, and the derived mStatus flag then decide what the click handlers in onViewClick do.
 * Joining, quitting and dissolving go through the Tencent IM group manager, using the same id as
 * the group id. Coming back from the management screen with request and result code 0 fetches the
 * details again.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CyhDetailsBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.qcloud.ui.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车友会详情
 */
public class CyhDetailsActivity extends BaseActivity {

    /**
     * Announcement block, shown by setData only for the ADMIN and THROUGH statuses.
     */
    private LinearLayout ll_gonggao;
    private LinearLayout ll_introduce;
    /**
     * ll_introduce is hidden for ADMIN and THROUGH, and ll_introduce2 is shown instead; both get
     * the same club text.
     */
    private LinearLayout ll_introduce2;
    private RelativeLayout rl_cyh_members;
    private com.belvora.chemoo.widget.CircleImageView riv_add_friend;
    /**
     * Join button, made visible only for the REJECT and AUDIT statuses; for AUDIT it is relabelled
     * as under review.
     */
    private Button btn_jiaru;
    private com.belvora.chemoo.widget.CircleImageView riv_icon;
    private com.belvora.chemoo.widget.CircleImageView riv_icon2;
    private com.belvora.chemoo.widget.CircleImageView riv_icon3;
    private CircleImageView iv_pic;
    private ImageView iv_more;
    private ImageView iv_back;
    private TextView tv_hd;
    private TextView tv_youhui;
    /**
     * Management row, visible only for ADMIN; its click opens the manager screen with request code
     * 0.
     */
    private RelativeLayout rl_guanli;
    private TextView tv_post;
    private RelativeLayout rl_wx;
    private TextView tv_type_addr;
    private TextView tv_name;
    private TextView tv_gonggao;
    private TextView tv_introduce;
    private TextView tv_count;
    private TextView tv_qq;
    private TextView tv_contact;
    private TextView tv_phone;
    private TextView tv_introduce_2;
    /**
     * Club id from the launching intent. It is used as the clubId query value, passed on to child
     * screens, and used as the IM group id for apply, quit and dissolve.
     */
    private String infoid;

    protected ImageLoader imageLoader = ImageLoader.getInstance();//ImageLoader通用图片加载类
    private View view_line;
    /**
     * Stays null until the first successful response, and is replaced on every reload; the picture
     * and WeChat clicks read it.
     */
    CyhDetailsBean bean;
    /**
     * Status string from the response ("ADMIN", "THROUGH", "REJECT" or "AUDIT"). Both the layout
     * choice in setData and the menu choice in onViewClick switch on it.
     */
    String type;//请求状态类型
    /**
     * True for ADMIN and THROUGH, false otherwise and before data loads; passed as the boolean
     * "status" extra to the activity and post screens.
     */
    private boolean mStatus=false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cyh_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ll_gonggao = (LinearLayout) findViewById(R.id.ll_gonggao);
        ll_introduce = (LinearLayout) findViewById(R.id.ll_introduce);
        ll_introduce2 = (LinearLayout) findViewById(R.id.ll_introduce2);
        rl_cyh_members = (RelativeLayout) findViewById(R.id.rl_cyh_members);

        riv_add_friend = (com.belvora.chemoo.widget.CircleImageView) findViewById(R.id.riv_add_friend);
        btn_jiaru = (Button) findViewById(R.id.btn_jiaru);
        riv_icon = (com.belvora.chemoo.widget.CircleImageView) findViewById(R.id.riv_icon);
        riv_icon2 = (com.belvora.chemoo.widget.CircleImageView) findViewById(R.id.riv_icon2);
        riv_icon3 = (com.belvora.chemoo.widget.CircleImageView) findViewById(R.id.riv_icon3);
        iv_pic = (CircleImageView) findViewById(R.id.iv_pic);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_hd = (TextView) findViewById(R.id.tv_hd);
        tv_youhui = (TextView) findViewById(R.id.tv_youhui);
        rl_guanli = (RelativeLayout) findViewById(R.id.rl_guanli);
        tv_post = (TextView) findViewById(R.id.tv_post);

        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        tv_type_addr = (TextView) findViewById(R.id.tv_type_addr);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_gonggao = (TextView) findViewById(R.id.tv_gonggao);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_introduce_2 = (TextView) findViewById(R.id.tv_introduce_2);
        view_line = findViewById(R.id.view_line);

        // Filter for the same action string that sheetListener3 broadcasts after a group is
        // dissolved.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.belvora.chemahe.action.CarClub_REFRESH");

    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        //获取相关id
        infoid = intent.getStringExtra("infoid");
        //请求网络，进行数据刷新
        request();
    }

    /**
     * 联网请求网络数据
     */
    private void request() {
        // GET with the club id appended to the query string, called from initData and again from
        // onActivityResult. The success path parses the whole body and redraws through setData.
        CommonAPI.get(this, "http://api.carapp.example/carClub/detail?clubId=" + infoid, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {

                // The parsed bean replaces the field before setData, so later clicks see the
                // latest response.
                bean = GsonUtil.GsonToBean(responseString, CyhDetailsBean.class);

                setData(bean);

            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

                // On failure, only the exception text is toasted. bean keeps its previous value,
                // which is null on the first load, so the picture and WeChat clicks then do
                // nothing.
                T.showMsgS(getApplicationContext(), exceptionString);
            }
        });
    }

    @Override
    protected void setListener() {
        // Every view registers the activity itself, and the clicks are told apart by view id in
        // onViewClick.
        iv_more.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        riv_add_friend.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        tv_youhui.setOnClickListener(this);
        tv_hd.setOnClickListener(this);
        rl_guanli.setOnClickListener(this);
        tv_post.setOnClickListener(this);

        rl_wx.setOnClickListener(this);
        rl_cyh_members.setOnClickListener(this);

        btn_jiaru.setOnClickListener(this);
    }

    /**
     * 设置数据
     */
    private void setData(CyhDetailsBean bean) {

        // A response without a data object shows a toast and closes the screen, without filling
        // any view.
        if (bean.getData()==null){
            DialogUIUtils.showToastCenter("数据格式类型出现错误！");
            finish();
        }else {
            //车友会图标
            imageLoader.displayImage(bean.getData().getPicture(), iv_pic, CheMaHeApp.getBigPhotoOption());
            //审批状态
            type = bean.getData().getStatus();
            // A null status shows a toast only; the name, counts and contacts below are then left
            // unfilled.
            if (type==null){
                DialogUIUtils.showToastCenter("状态类型出现错误！");
            }else {
                // For example, "THROUGH" shows the announcement and the second introduction but
                // keeps the management row hidden, while "ADMIN" shows that row and view_line too.
                // "AUDIT" shows the join button with the under-review label.
                switch (type){
                    case "ADMIN":
                        ll_gonggao.setVisibility(View.VISIBLE);
                        ll_introduce.setVisibility(View.GONE);
                        ll_introduce2.setVisibility(View.VISIBLE);
                        rl_guanli.setVisibility(View.VISIBLE);
                        view_line.setVisibility(View.VISIBLE);
                        mStatus=true;
                        break;
                    case "THROUGH":
                        ll_gonggao.setVisibility(View.VISIBLE);
                        ll_introduce.setVisibility(View.GONE);
                        ll_introduce2.setVisibility(View.VISIBLE);
                        mStatus=true;
                        break;
                    case "REJECT":
                        btn_jiaru.setVisibility(View.VISIBLE);
                        mStatus=false;
                        break;
                    case "AUDIT":
                        btn_jiaru.setVisibility(View.VISIBLE);
                        btn_jiaru.setText("审核中");
                        mStatus=false;
                        break;
                    // finish() does not return from this method, so the field filling after the
                    // switch still runs while the activity closes.
                    default:
                        DialogUIUtils.showToastCenter("数据类型出现错误！");
                        finish();
                        break;
                }

                //车友会名称
                tv_name.setText(bean.getData().getName());
                //车型·城市
                tv_type_addr.setText(bean.getData().getCarModel() + "·" + bean.getData().getCity());
                //车友会公告
                tv_gonggao.setText(bean.getData().getAnnouncement());
                //车友会简介
                tv_introduce.setText(bean.getData().getContent());
                //会员人数
                tv_count.setText("共" + bean.getData().getCount() + "人");
                //会员头像信息
                List<CyhDetailsBean.CarClub.Riders> riders = bean.getData().getRiders();
                // Fills up to three avatar slots in order: with five riders, the first three are
                // shown; with two riders, riv_icon3 is left as it was. An empty list skips every
                // branch.
                if (riders.size() > 2) {
                    displayImg(riders.get(0).getAvatarFile(), riv_icon);
                    displayImg(riders.get(1).getAvatarFile(), riv_icon2);
                    displayImg(riders.get(2).getAvatarFile(), riv_icon3);
                } else if (riders.size() == 1) {
                    displayImg(riders.get(0).getAvatarFile(), riv_icon);
                } else if (riders.size() == 2) {
                    displayImg(riders.get(0).getAvatarFile(), riv_icon);
                    displayImg(riders.get(1).getAvatarFile(), riv_icon2);
                }

                tv_qq.setText(bean.getData().getQq());
                tv_contact.setText(bean.getData().getContact());
                tv_phone.setText(bean.getData().getPhone());

                // The same content goes into both introduction views, because the status decides
                // which of the two blocks is visible.
                tv_introduce_2.setText(bean.getData().getContent());
            }

        }



    }

    /**
     *  显示网络头像
     */
    private void displayImg(String url, ImageView iv) {

        // Uses the avatar display options, unlike the club icon in setData, which uses the
        // big-photo options.
        imageLoader.displayImage(url, iv, CheMaHeApp.getAvatarOption());

    }

    @Override
    protected void onViewClick(View view) {

        // One Intent is shared by all branches; only the branch that starts a screen fills it.
        Intent intent=new Intent();

        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                int i;
                // Before the details load, type is null, so the menu button returns without doing
                // anything.
                if (!TextUtils.isEmpty(type)){
                    switch (type){
                        case "ADMIN":
                            i=1;
                            break;
                        case "THROUGH":
                            i=0;
                            break;
                        case "REJECT":
                            i=2;
                            break;
                        case "AUDIT":
                            i=3;
                            break;
                        default:
                            i=-1;
                            break;
                    }
                }else {
                    return;
                }

                // THROUGH (0) opens report plus quit, ADMIN (1) opens dissolve only, and REJECT
                // (2) opens report only. AUDIT (3) and unknown statuses (-1) match no case, so no
                // sheet opens.
                switch (i){
                    case 0:
                        //弹出举报和退出群
                        showSelectDialog2();
                        break;
                    case 1:
                        //弹出解散群界面
                        showSelectDialog3();
                        break;
                    case 2:
                        //弹出举报界面
                        showSelectDialog();
                        break;
                }
                break;
            case R.id.iv_pic:
                // The club picture opens in the gallery as a one-element list starting at index 0.
                if (bean!=null&&bean.getData().getPicture()!=null){
                    ArrayList<String> imgPaths = new ArrayList<>();
                    imgPaths.add(bean.getData().getPicture());
                    intent.putStringArrayListExtra("imgPaths", imgPaths);
                    intent.putExtra("key_item_index", 0);
                    intent.setClass(this, PictureGalleryActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.tv_hd:
                //活动
                intent.putExtra("type", 2);
                intent.putExtra("infoid", infoid);
                intent.putExtra("status", mStatus);
                intent.setClass(this, HdActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_post:
                //发布
                intent.setClass(this,ClubPostActivity.class);
                intent.putExtra("infoid", infoid);
                intent.putExtra("status", mStatus);
                startActivity(intent);
                break;
            case R.id.tv_youhui:
                T.showMsgS(this, "暂无优惠！");
                break;
            case R.id.rl_cyh_members:
                //进入会员界面
                intent.setClass(this, CheYouListActivity.class);
                // The member list receives the raw status string as "status", whereas tv_hd and
                // tv_post pass the boolean mStatus under that key.
                intent.putExtra("type", 1);
                intent.putExtra("status", type);
                intent.putExtra("infoid", infoid);
                startActivity(intent);
                break;
            case R.id.riv_add_friend:
                DialogUIUtils.showToastCenter("添加好友");
                break;
            case R.id.rl_guanli:
                //进入车友会管理
                intent.setClass(this, CyhManagerActivity.class);
                intent.putExtra("infoid", infoid);
                // Request code 0 ties this to onActivityResult. A result code of 0 is
                // Activity.RESULT_CANCELED, so backing out of the manager screen also triggers a
                // reload.
                startActivityForResult(intent,0);
                break;
            case R.id.rl_wx:
                // Shows the WeChat QR image in the gallery when present; nothing happens before
                // the details load.
                if (bean == null) {
                    break;
                }
                // The WeChat field holds an image path, shown in the gallery the same way as the
                // club picture. An empty value gives a toast instead.
                if (TextUtils.isEmpty(bean.getData().getWeChat())){
                    DialogUIUtils.showToastCenter("暂无微信二维码");
                }else {
                    ArrayList<String> imgPaths = new ArrayList<>();
                    imgPaths.add(bean.getData().getWeChat());
                    intent.putStringArrayListExtra("imgPaths", imgPaths);
                    intent.putExtra("key_item_index", 0);
                    intent.setClass(this, PictureGalleryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_jiaru:
                // A user who is not logged in gets the login popup covering ll_top. A logged-in
                // user with AUDIT status is told the application is already in. Any other status,
                // REJECT in practice, sends a new join request.
                if (!UserManager.getInstance().isLogin(this)) {
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                } else {
                    //是否已经提交申请
                    if ("AUDIT".equals(type)) {
                        T.showMsgL(this, "已提交申请！");
                    } else{
                        requestData();
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * 申请加入群
     */
    private void requestData() {
        // Applying to join goes straight to the IM group request, with no call to the club API.
        applyGroup();
    }

    private void applyGroup() {
        // Applies to the IM group whose id is the club id, with an empty reason string. On success
        // only the button label changes; type stays as it was until the next reload.
        TIMGroupManager.getInstance().applyJoinGroup(infoid, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // The failure toast includes the IM error code and description.
                T.showMsgL(CyhDetailsActivity.this, "code=" + code + "申请加入群失败-" + desc);
            }

            @Override
            public void onSuccess() {
                //提交申请成功
                T.showMsgL(CyhDetailsActivity.this, "已提交申请！");
                btn_jiaru.setText("审核中");
            }
        });
    }


    /**
     * 显示选择性对话框:举报
     */
    private void showSelectDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("举报", sheetListener2).setCancelable(true).setCanceledOnTouchOutside(true);
        ad.show();
    }


    /**
     * Listener for the REJECT sheet. Its cases follow the order of addSheetItem, so 1 is the
     * single report item.
     */
    ActionSheetDialog.OnSheetItemClickListener sheetListener2 = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    reportGroup();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 显示选择性对话框:举报、退出群
     */
    private void showSelectDialog2() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("举报", sheetListener).addSheetItem("退出该群", sheetListener)
                .setCancelable(true).setCanceledOnTouchOutside(true);
        ad.show();
    }

    /**
     * Shared by both items of the THROUGH sheet: 1 is report and 2 is quit, in the order they were
     * added.
     */
    ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    reportGroup();
                    break;
                case 2:
                    exitGroup();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Listener for the ADMIN sheet, whose only item, 1, dissolves the IM group for this club.
     */
    ActionSheetDialog.OnSheetItemClickListener sheetListener3 = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    //解散群信息
                    TIMGroupManager.getInstance().deleteGroup(infoid, new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            T.showMsgL(CyhDetailsActivity.this, "解散群失败-code-" + code + "-msg-" + desc);
                        }

                        @Override
                        public void onSuccess() {
                            T.showMsgL(CyhDetailsActivity.this, "解散群组成功！");
                            //解散群成功，通知刷新并关闭页面
                            Intent mIntent = new Intent("com.belvora.chemahe.action.CarClub_REFRESH");
                            // On success it broadcasts the club refresh action before closing, so
                            // screens listening for that string can update. On failure the screen
                            // stays open with a toast.
                            sendBroadcast(mIntent);
                            finish();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 显示选择性对话框:仅显示解散群组
     */
    private void showSelectDialog3() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("解散群", sheetListener3).setCancelable(true).setCanceledOnTouchOutside(true);
        ad.show();
    }

    /**
     * 退出群组
     */
    private void exitGroup() {
        TIMCallBack cb = new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                T.showMsgL(CyhDetailsActivity.this, code + "退出车友会失败-" + desc);
            }

            @Override
            public void onSuccess() {
                T.showMsgL(CyhDetailsActivity.this, "退出车友会成功！");
            }
        };
        // Quits the IM group for this club. Both outcomes only toast; the screen is neither
        // reloaded nor closed.
        TIMGroupManager.getInstance().quitGroup(infoid, cb);
    }

    /**
     * 对该群进行举报
     */
    private void reportGroup() {
        // Reporting only shows a success toast; no request is sent.
        T.showMsgL(getApplicationContext(), "举报成功!");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fetches the details again after the manager screen returns with request code 0 and
        // result code 0, so status and text reflect its changes.
        if (requestCode==0 && resultCode==0){
            //请求网络，进行数据刷新
            request();
        }

    }

}
