/*
 * Settings screen where the user can toggle sound and vibration, clear chat history or the app
 * cache, open the password, feedback and about screens, and log out. getContentResId supplies the
 * layout, and initView binds the views and hides the password row for login type "2". initData
 * depends on those bound views: it reads the two flags from default shared preferences and sets
 * the switch icons. setListener sends every row's click to onViewClick. Sound and vibration live
 * in soundSw and shakeSw, are kept in preferences and are applied as the AudioManager ringer mode.
 * Logout goes from exit to exitLogin, either directly or through onRequestPermissionsResult, and
 * the IM callback then runs logout to clear in-memory user state.
 */
package com.belvora.chemoo.ui.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.DataCleanManager;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.CommonDialog;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.model.FriendshipInfo;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.tencent.qcloud.tlslibrary.service.TlsBusiness;

/**
 * 设置
 */
public class SettingActivity extends TitleActivity {

    private RelativeLayout soundLayout;
    private RelativeLayout shakeLayout;
    private RelativeLayout cleanChatLayout;
    private RelativeLayout cleanDataLayout;
    private RelativeLayout updatePasswordLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout aboutusLayout;
    private TextView exitTv;
    private ImageView soundSwitch;
    private ImageView shakeSwitch;
    private AudioManager audioMan;
    private boolean shakeSw;//震动开关
    private boolean soundSw;//声音开关
    /**
     * Assigned in initData; onViewClick uses it for every toggle, so clicks must not come before
     * initData has run.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Public preference keys for the default shared preferences; a missing key reads as false.
     */
    public static final String KEY_SOUND = "sound";
    public static final String KEY_SHAKE = "shake";

    @Override
    protected int getContentResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setLeftIcon(R.drawable.titlebar_icon_back);
        setTitleText("设置");
        soundLayout = findView(R.id.setting_sound);
        shakeLayout = findView(R.id.setting_shake);
        cleanChatLayout = findView(R.id.setting_clean_chat);
        cleanDataLayout = findView(R.id.setting_clean_data);
        updatePasswordLayout = findView(R.id.setting_changePWD);
        feedbackLayout = findView(R.id.setting_feedback);
        aboutusLayout = findView(R.id.setting_about_us);
        exitTv = findView(R.id.setting_exit);
        soundSwitch = findView(R.id.sound_switch);
        shakeSwitch = findView(R.id.shake_switch);
        // Defaults to "1" when "platform_login" is absent or reading it throws; only the value "2"
        // hides the password row, any other value leaves it shown.
        String login_type = "1";

        try {
            if (ShareUtils.getInstance(this).getString("platform_login") != null)
                login_type = ShareUtils.getInstance(this).getString("platform_login");
        } catch (Exception e) {

        }
        if (login_type.equals("2")) {
            updatePasswordLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        audioMan = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // On a fresh install both keys are missing, so both switches start off whatever the
        // device's current ringer mode is.
        soundSw = prefs.getBoolean(KEY_SOUND, false);
        shakeSw = prefs.getBoolean(KEY_SHAKE, false);
        soundSwitch.setImageResource(soundSw ? R.drawable.switcher_on : R.drawable.switcher_off);
        shakeSwitch.setImageResource(shakeSw ? R.drawable.switcher_on : R.drawable.switcher_off);
    }

    @Override
    protected void setListener() {
        soundLayout.setOnClickListener(this);
        shakeLayout.setOnClickListener(this);
        cleanChatLayout.setOnClickListener(this);
        cleanDataLayout.setOnClickListener(this);
        updatePasswordLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutusLayout.setOnClickListener(this);
        exitTv.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.setting_sound:
                // Flip, persist with a synchronous commit, then apply; the flag and icon are
                // already changed before the ringer mode call runs.
                soundSw = !soundSw;
                editor = prefs.edit();
                editor.putBoolean(KEY_SOUND, soundSw);
                editor.commit();
                if (soundSw) {
                    soundSwitch.setImageResource(R.drawable.switcher_on);
                    audioMan.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } else {
                    soundSwitch.setImageResource(R.drawable.switcher_off);
                    try {
                        audioMan.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    } catch (SecurityException e) {
                        // 无勿扰权限时无法切换为静音
                    }
                }
                break;
            case R.id.setting_shake:
                // Turning vibration on sets vibrate mode without touching soundSw. Turning it off
                // falls back on the sound flag: with sound on the mode becomes normal, with sound
                // off it becomes silent. Both flags can therefore be true while the ringer is in
                // vibrate mode.
                shakeSw = !shakeSw;
                editor = prefs.edit();
                editor.putBoolean(KEY_SHAKE, shakeSw);
                editor.commit();
                if (shakeSw) {
                    shakeSwitch.setImageResource(R.drawable.switcher_on);
                    audioMan.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } else {
                    shakeSwitch.setImageResource(R.drawable.switcher_off);
                    try {
                        audioMan.setRingerMode(soundSw ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
                    } catch (SecurityException e) {
                        // 无勿扰权限时无法切换为静音
                    }
                }

                break;
            case R.id.setting_clean_chat://清除聊天记录
                CommonDialog clearChatDialog = new CommonDialog(this, "是否清除聊天记录?", "确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        // Deletes each conversation in the IM conversation list along with its
                        // local messages, then closes the dialog once the loop ends.
                        for (TIMConversation conversation : TIMManagerExt.getInstance().getConversationList()) {
                            TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(conversation.getType(), conversation.getPeer());
                        }
                        dialog.dismiss();
                    }
                });
                clearChatDialog.show();
                break;

            case R.id.setting_changePWD://修改密码
                intent.setClass(this, UpdatePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_clean_data:
                // Confirm clears app data through DataCleanManager and shows a short toast; only
                // the cancel handler calls dismiss itself.
                CommonDialog cleanDialog = new CommonDialog(this, "是否清除缓存?", "确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        DataCleanManager.cleanApplicationData(SettingActivity.this);
                        T.showMsgS(SettingActivity.this, "缓存已清空");
                    }
                }, "取消", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                    }
                });
                cleanDialog.show();
                break;
            case R.id.setting_feedback://意见反馈
                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_about_us://关于我们
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_exit://退出登录
                // The cancel handler is empty, so cancelling leaves the account logged in and runs
                // no other code.
                CommonDialog exitDialog = new CommonDialog(this, "是否退出当前账号?", "确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        SettingActivity.this.exit();
                    }
                }, "取消", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {

                    }
                });
                exitDialog.show();
                break;
        }
    }


    /**
     * Request code 222 is the one onRequestPermissionsResult matches. When the permission is
     * already granted, logout runs at once without a prompt.
     */
    private void exit() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    222);
        } else
            exitLogin();
    }

    private void exitLogin() {

        try {
            // Other open screens are finished first. The server logout call has empty params and
            // empty handlers, so its outcome never affects the local logout that follows.
            ActivityManager.getInstance().finishAllActivity();
            RequestParams params = new RequestParams();
            CommonAPI.post(SettingActivity.this, "http://api.app.example/user/logout", params, new ResponseHandler() {
                @Override
                public void onFailure(String content, String msg) {

                }

                @Override
                public void onSuccess(String content) {

                }

            });
            // Clearing the shared store also removes "platform_login", so initView falls back to
            // login type "1" on the next visit.
            ShareUtils.getInstance(this).clearShared();
            CookieUtils.clear();
            // Starts MainActivity again as the entry screen after the local session has been
            // cleared.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            // Both the error and success callbacks call logout, so local IM state is cleared even
            // when the IM logout fails.
            LoginBusiness.logout(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    logout();
                }

                @Override
                public void onSuccess() {
                    logout();
                }
            });


        }  catch (Exception e) {



            // Any exception in the steps above stops the rest of this block and is shown as a long
            // toast with the exception text.
            T.showMsgL(this, e.toString());
        }
    }

    /**
     * Reads the current user id for the TLS logout before setting it to null, so the order of
     * these two calls matters. Message events and the friendship cache are cleared afterwards, and
     * any exception is swallowed.
     */
    public void logout(){

        try {
            TlsBusiness.logout(UserInfo.getInstance().getId());
            UserInfo.getInstance().setId(null);
            MessageEvent.getInstance().clear();
            FriendshipInfo.getInstance().clear();
        }catch (Exception e){

        }

    }

    @Override
    protected void onLeftClick(View leftTv) {
        // The title bar's back icon only closes this screen.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 222, the one from exit, is handled; other request codes do nothing.
        switch (requestCode) {
            case 222:
                // Logging out writes nothing to storage, so it goes on when the permission is denied.
                exitLogin();
                break;
            default:
                break;
        }
    }
}
