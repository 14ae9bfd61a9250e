/*
 * Runs the pre-game matching screen, which pairs the signed-in player with a rival and a question
 * list and then hands both to FightingActivity. initData picks one of four paths from the intent
 * extras: an incoming invite with a choice popup and a countdown, an already accepted invite that
 * carries its own rival and questions, an outgoing friend invite that fetches questions first, or
 * random matching. Random matching chains enterAnim, matchingRival and a Timer that cycles
 * placeholder avatars, whose ticks reach the views through the main-thread handler. The
 * accepted-invite and random paths end by posting a delayed handler message that runs
 * matchingSucceedAnim, whose end launches the fight and finishes this screen.
 */
package com.belvora.chemoo.ui.game;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.CountDownTimerUtil;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.GameInvite;
import com.belvora.chemoo.vo.GameQuestionInfo;
import com.belvora.chemoo.vo.GameRival;
import com.belvora.chemoo.widget.ChoicePopupWindow;
import com.belvora.chemoo.widget.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The popup's two buttons, whose ids are handled in onViewClick, either abandon the challenge or
 * switch an invite into random matching.
 */
public class MatchingActivity extends TitleActivity
        implements ChoicePopupWindow.OnRightClickListener, ChoicePopupWindow.OnLeftClickListener {
    public static final int RECONNECT_TIMES = 5;
    public static final String KEY_EXTRA_GAME_INVITE = "GameInvite";
    public static final String KEY_EXTRA_ME_BE_INVITED = "is_me_be_invited";
    public static final String KEY_EXTRA_IS_FROM_INVITE_MESSAGE = "is_from_invite_message";
    /**
     * Delay in milliseconds between showing an accepted invite's rival and starting the exit
     * animation.
     */
    public static final int TIME_INVITE_SUCCED_DELAY = 1500;
    private static final int MSG_MATCHING_SUCCEED = 1;
    private static final int MSG_ME_ACCEPT = 513;
    private static final int MSG_RIVAL_ACCEPT = 512;
    //动画
    ImageView image;
    /**
     * Invite wait in milliseconds; the countdown text starts at WAIT_TIME / 1000, so 30000 shows
     * "30s".
     */
    public static int WAIT_TIME = 30 * 1000;
    private ImageView topHead;
    private ImageView bottomHead;
    private TextView topNickname;
    private TextView bottomNickname;
    private ImageView vsIv;
    private long myId;
    /**
     * Pool of 15 placeholder avatars; chooseAvatar draws 10 distinct ones from it.
     */
    int[] avatarId = {R.drawable.game_matching_img1, R.drawable.game_matching_img2, R.drawable.game_matching_img3,
                            R.drawable.game_matching_img4, R.drawable.game_matching_img5, R.drawable.game_matching_img6,
                            R.drawable.game_matching_img7, R.drawable.game_matching_img8, R.drawable.game_matching_img9,
                            R.drawable.game_matching_img10, R.drawable.game_matching_img11, R.drawable.game_matching_img12,
                            R.drawable.game_matching_img13, R.drawable.game_matching_img14, R.drawable.game_matching_img15};
    /**
     * Cycle order for the placeholder avatars shown in the bottom slot while random matching
     * waits; chooseAvatar builds it and the handler walks it with index.
     */
    ArrayList<Integer> choosedAvatar = new ArrayList<>();
    /**
     * Set once the player picks random matching from the popup; from then on onBackPressed ignores
     * the back key.
     */
    private boolean isRandomMatching;
    private boolean isInviteFriend;
    private boolean isMeInvited;
    private boolean isFromMessage;
    /**
     * Read in onAttachedToWindow, which runs after initData, to decide whether the popup is shown.
     */
    private boolean shouldShowPop;
    private GameRival rival;
    /**
     * Filled from the accepted invite, the question request or the match response, and passed on
     * to FightingActivity.
     */
    private ArrayList<GameQuestionInfo> questions;
    private CommonDialog dialog;
    private long categoryId;
    private GameCategory category;
    private GameInvite gameInvite;
    private WaitTimer waitTimer;
    private int statusMsgConnectTimes;
    private int inviteMsgConnectTimes;

    private ChoicePopupWindow pop;
    private View timerLayout;
    private View inviteResultLayout;
    private TextView timerTv;
    private TextView inviteResultTv;
    private Animation resultAnim;
    private long messageCreateTime;
    private int messageId;

    @Override
    protected int getContentResId() {
        return R.layout.activity_game_matching;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        topHead = findView(R.id.game_matching_top_head);
        bottomHead = findView(R.id.game_matching_bottom_head);
        topNickname = findView(R.id.game_matching_top_nickname);
        bottomNickname = findView(R.id.game_matching_bottom_nickname);
        vsIv = findView(R.id.game_matching_vs);
        timerLayout = findView(R.id.layout_game_invite_timer);
        timerTv = findView(R.id.game_invite_timer);
        inviteResultLayout = findView(R.id.layout_game_invite_result);
        inviteResultTv = findView(R.id.game_invite_result);

    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        myId = UserManager.getInstance().getUid(this);
        topNickname.setText(UserManager.getInstance().getNick(this));
        ImageLoader.getInstance().displayImage(UserManager.getInstance().getAvatar(MatchingActivity.this), topHead,
                CheMaHeApp.getAvatarOption());

        // The flags, category, invite and rival all come from the launching intent; a category
        // missing from the intent falls back to the one inside the invite, and categoryId stays 0
        // if neither exists.
        isMeInvited = intent.getBooleanExtra(KEY_EXTRA_ME_BE_INVITED, false);
        isFromMessage = intent.getBooleanExtra(KEY_EXTRA_IS_FROM_INVITE_MESSAGE, false);
        category = (GameCategory) intent.getSerializableExtra("key_extra_category");
        isInviteFriend = intent.getBooleanExtra("Is_Invite_Friend", false);
        gameInvite = (GameInvite) intent.getSerializableExtra(KEY_EXTRA_GAME_INVITE);
        rival = (GameRival) intent.getSerializableExtra("RivalUserInfo");
        if (category == null && gameInvite != null && gameInvite.getGameCategory() != null) {
            category = gameInvite.getGameCategory();
        }
        if (category != null) {
            categoryId = category.getId();
        }
        // Fade from half to full opacity, played on the result layout once the invite countdown
        // runs out.
        resultAnim = new AlphaAnimation(0.5f, 1.0f);
        resultAnim.setDuration(200);
        pop = new ChoicePopupWindow(this);
        pop.setLeftText("取消挑战");
        pop.setRightText("随机选人");
        pop.setOnLeftClickListener(this);
        pop.setOnRightClickListener(this);
        // The popup ignores outside touches and takes no focus, so only its two buttons close it.
        pop.setOutsideTouchable(false);
        pop.setFocusable(false);
        // Counts down WAIT_TIME with one tick per second, each tick updating timerTv.
        waitTimer = new WaitTimer(WAIT_TIME, 1000);
        timerTv.setText((WAIT_TIME / 1000) + "s");
        // 被邀约且不是从消息界面进入：显示弹窗并开始等待计时
        if (!isFromMessage && isMeInvited) {
            shouldShowPop = true;
            setTitleText("等待小伙伴");
            bottomNickname.setText(rival.getNickname());
            ImageLoader.getInstance().displayImage(rival.getAvatarFile(), bottomHead, CheMaHeApp.getAvatarOption());
            timerLayout.setVisibility(View.VISIBLE);
            waitTimer.start();
        } else if (gameInvite != null && GameInvite.InviteStatus.Accept.name().equals(gameInvite.getStatus())
                && gameInvite.getRival() != null) {
            // 邀约已被接受，使用邀约中的题目直接进入对战
            shouldShowPop = false;
            setTitleText(R.string.match_succed);
            rival = gameInvite.getRival();
            ImageLoader.getInstance().displayImage(rival.getAvatarFile(), bottomHead, CheMaHeApp.getAvatarOption());
            bottomNickname.setText(rival.getNickname());
            questions = gameInvite.getQuestions();
            if (pop != null && pop.isShowing()) pop.dismiss();
            handler.sendEmptyMessageDelayed(MSG_ME_ACCEPT, TIME_INVITE_SUCCED_DELAY);
        } else if (isInviteFriend && rival != null) { // 在好友界面选择好友 点击游戏 并发送邀约
            // 显示计时区域   弹窗
            shouldShowPop = true;
            setTitleText("等待小伙伴");
            bottomNickname.setText(rival.getNickname());
            ImageLoader.getInstance().displayImage(rival.getAvatarFile(), bottomHead, CheMaHeApp.getAvatarOption());
            // The countdown area is shown here but waitTimer is not started; requestQuestions
            // sends the invite only after the questions arrive.
            requestQuestions();
            timerLayout.setVisibility(View.VISIBLE);
        } else {
            // 直接匹配
            shouldShowPop = false;
            setTitleText("寻找对手");
            // enterAnim's end starts matchingRival, and chooseAvatar fills the avatar cycle
            // synchronously, so the list is ready well before the 1.7 s animation ends.
            enterAnim();
            chooseAvatar();
        }

        //启动帧动画
        image = (ImageView) findViewById(R.id.image);

        // The drawable set on R.id.image must be an AnimationDrawable or this cast throws; it runs
        // in every mode.
        AnimationDrawable ani = (AnimationDrawable) image.getDrawable();
        ani.start();

    }

    @Override
    public void onAttachedToWindow() {
        // A popup anchored to the root view can only be shown once the activity window is
        // attached, so the show happens here rather than in initData.
        if (shouldShowPop && pop != null && !pop.isShowing() && (isInviteFriend || isMeInvited))
            pop.show(getRootView(), 0, 0);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissing before detach keeps the popup from outliving the window it is attached to.
        if (pop != null && pop.isShowing()) pop.dismiss();
        super.onDetachedFromWindow();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // finish only schedules the teardown, so the cancel check after it still runs.
            case R.id.choice_left:  // 取消挑战
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                finish();
                if (!waitTimer.isCancelled()) {
                    sendCancelMessage();
                }
                break;
            case R.id.choice_right:   // 随机选人
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Switching to random matching hides the invite countdown and result, then runs
                // the same enterAnim and chooseAvatar chain as the random branch of initData.
                isRandomMatching = true;
                timerLayout.setVisibility(View.GONE);
                bottomNickname.setText("");
                inviteResultLayout.setVisibility(View.GONE);
                setTitleText("寻找对手");
                if (!waitTimer.isCancelled()) {
                    sendCancelMessage();
                }
                enterAnim();
                chooseAvatar();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back is honoured only while waiting on an outgoing friend invite; in every other state,
        // including random matching and an incoming invite, super is not called and the key does
        // nothing.
        if (!isRandomMatching && isInviteFriend) {
            boolean cancelled = waitTimer.isCancelled();
            if (!cancelled)
                sendCancelMessage();
            super.onBackPressed();
        }

    }

    private void requestQuestions() {
        // categoryId is whatever initData derived, 0 when no category was given.
        GameAPI.applyQuestions(this, categoryId, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, String exceptionString) {
                // The failure dialog cannot be dismissed by an outside touch, and its button
                // finishes the activity.
                dialog = new CommonDialog(MatchingActivity.this, "网络不稳定，请重新开始游戏", "确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body is treated as a failure by calling this handler's own onFailure.
                if (TextUtils.isEmpty(responseString)) {
                    onFailure(responseString, "网络请求失败");
                } else {
                    UserManager.getInstance().setGameCategory(MatchingActivity.this, category);
                    questions = (ArrayList<GameQuestionInfo>) JSON.parseArray(responseString, GameQuestionInfo.class);
                    // The invite is sent only after questions has been assigned.
                    if (isInviteFriend)
                        sendInviteMsg(rival.getId());
                }
            }
        });
    }

    /**
     * 随机选择头像
     */
    private void chooseAvatar() {
        Random random = new Random();
        // Draws random indices until 10 distinct avatar ids are held; with 15 to choose from the
        // loop ends. On a second call the list already holds at least 10, so the loop is skipped.
        while (choosedAvatar.size() < 10) {
            int num = random.nextInt(avatarId.length);
            if (!choosedAvatar.contains(avatarId[num])) {
                choosedAvatar.add(avatarId[num]);
            }
        }
        // ArrayList.addAll copies its argument to an array first, so appending the list to itself
        // is well defined: 10 entries become 20, then 40, giving four passes over the same order;
        // a second call doubles 40 to 80 and then 160.
        choosedAvatar.addAll(choosedAvatar);
        choosedAvatar.addAll(choosedAvatar);
    }

    private void enterAnim() {
        // Scales the VS image up from nothing around its centre, overshooting before it settles;
        // the 200 ms offset plus 1500 ms duration means matchingRival starts about 1.7 s after
        // this call.
        ScaleAnimation vsViewAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        vsViewAnim.setDuration(1500);
        vsViewAnim.setStartOffset(200);
        vsViewAnim.setInterpolator(new OvershootInterpolator(4f));
        vsViewAnim.setFillAfter(true);
        vsViewAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                matchingRival();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        vsIv.startAnimation(vsViewAnim);
    }

    /**
     * VS图片动画
     */
    private void matchingSucceedAnim() {
        AlphaAnimation vsAlphaAnim = new AlphaAnimation(1, 0);
        ScaleAnimation vsScaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        vsScaleAnim.setInterpolator(new AnticipateInterpolator(4f));
        // AnimationSet(false) lets each child keep its own interpolator, so the fade uses the
        // default curve while the shrink uses the anticipate curve; setDuration on the set gives
        // both 1500 ms.
        AnimationSet vsViewAnim = new AnimationSet(false);
        vsViewAnim.addAnimation(vsAlphaAnim);
        vsViewAnim.addAnimation(vsScaleAnim);
        vsViewAnim.setDuration(1500);
        vsViewAnim.setFillAfter(true);
        vsViewAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the shrink launches FightingActivity with the rival, questions and
                // category gathered by whichever path led here, then finishes this screen so back
                // does not return to matching.
                Intent intent = new Intent(MatchingActivity.this, FightingActivity.class);
                intent.putExtra(KEY_EXTRA_ME_BE_INVITED, isMeInvited);
                intent.putExtra("key_extra_rival", rival);
                intent.putExtra("key_extra_questions", questions);
                intent.putExtra("key_extra_category", category);
                intent.putExtra("othrername", rival.getNickname());
                startActivity(intent);
                finish();
                // Replaces the default transition with a cross-fade; it comes right after
                // startActivity and finish.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        TranslateAnimation topViewAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                -0.33333f);
        topViewAnim.setDuration(1500);
        topViewAnim.setFillAfter(true);
        TranslateAnimation bottomViewAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                0.33333f);
        bottomViewAnim.setDuration(1500);
        bottomViewAnim.setFillAfter(true);
        vsIv.startAnimation(vsViewAnim);
    }

    /**
     * Background timer driving the avatar cycle during random matching; randomAvatar creates it
     * and each response callback of matchingRival cancels it.
     */
    private Timer timer;

    /**
     * 对战匹配
     */
    private void matchingRival() {
        GameAPI.applyGame(this, categoryId, new ResponseHandler() {
            @Override
            public void onStart() {
                // The avatar cycle begins when the request starts and is stopped in onFailure,
                // onSuccess and onFinish.
                randomAvatar();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                if (timer != null)
                    timer.cancel();
                dialog = new CommonDialog(MatchingActivity.this, "网络不稳定，匹配失败", "确定",
                        new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                finish();
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            public void onSuccess(String responseString) {
                if (timer != null)
                    timer.cancel();
                if (TextUtils.isEmpty(responseString)) {
                    onFailure(responseString, "网络请求失败");
                } else {
                    UserManager.getInstance().setGameCategory(MatchingActivity.this, category);
                    // The response is an object holding the rival under rivalUser and the question
                    // list under gameQuestionList, which is read back as text and parsed as a
                    // list.
                    JSONObject jsonObject = JSON.parseObject(responseString);
                    rival = jsonObject.getObject("rivalUser", GameRival.class);
                    String questionStr = jsonObject.getString("gameQuestionList");
                    questions = (ArrayList<GameQuestionInfo>) JSON.parseArray(questionStr, GameQuestionInfo.class);
                    // A missing rival or question list is treated as a failure and ends in the
                    // finishing dialog.
                    if (rival == null || questions == null) {
                        onFailure(responseString, "网络请求失败");
                    } else {
                        setTitleText(R.string.match_succed);
                        bottomNickname.setText(rival.getNickname());
                        ImageLoader.getInstance().displayImage(rival.getAvatarFile(), bottomHead,
                                CheMaHeApp.getAvatarOption());
                        // The 1.5 s delay leaves the found rival on screen before the exit
                        // animation.
                        handler.sendEmptyMessageDelayed(MSG_MATCHING_SUCCEED, 1500);
                    }

                }
            }

            @Override
            public void onFinish() {
                if (timer != null)
                    timer.cancel();
            }
        });
    }

    /**
     * Position in choosedAvatar of the next avatar to show; only the handler reads and moves it.
     */
    private int index = 0;
    /**
     * Created on the main thread, so messages posted from the Timer thread are handled there and
     * may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RANDOM_AVATAR:
                    // Past the end the index wraps to 0 without drawing, so each full pass costs
                    // one extra tick: with 40 entries the 41st tick only resets.
                    if (index < choosedAvatar.size()) {
                        bottomHead.setImageResource(choosedAvatar.get(index));
                        index++;
                    } else {
                        index = 0;
                    }
                    break;
                // The random-match, accepted-invite and rival-accept messages all lead to the same
                // exit animation.
                case MSG_MATCHING_SUCCEED:
                    matchingSucceedAnim();
                    break;
                case MSG_ME_ACCEPT:
                    matchingSucceedAnim();
                    break;
                case MSG_RIVAL_ACCEPT:
                    matchingSucceedAnim();
                    break;
            }
            // Returning false lets Handler.handleMessage run after this callback.
            return false;
        }
    });
    private static final int MSG_RANDOM_AVATAR = 2;

    /**
     * 随机头像轮训
     */
    private void randomAvatar() {
        // Fires at once and then every 150 ms on the Timer's own thread, only posting a message;
        // with 40 entries one pass through the avatars takes about 6 s.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_RANDOM_AVATAR;
                handler.sendMessage(message);
            }
        }, 0, 150);
    }

    @Override
    protected void onDestroy() {
        // The listed queued messages are dropped so they cannot run an animation or launch
        // FightingActivity after destruction.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (handler.hasMessages(MSG_RANDOM_AVATAR))
            handler.removeMessages(MSG_RANDOM_AVATAR);
        if (handler.hasMessages(MSG_MATCHING_SUCCEED))
            handler.removeMessages(MSG_MATCHING_SUCCEED);
        if (handler.hasMessages(MSG_RIVAL_ACCEPT))
            handler.removeMessages(MSG_RIVAL_ACCEPT);
        super.onDestroy();
    }

    private void sendCancelMessage() {

    }

    /**
     * Drives the incoming-invite countdown shown in timerTv.
     */
    private class WaitTimer extends CountDownTimerUtil {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public WaitTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 29400 ms left shows "29s".
            timerTv.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // waitTimer is this same instance, cancelled as the wait ends; the result layout then
            // fades in with resultAnim.
            waitTimer.cancel();
            inviteResultLayout.setVisibility(View.VISIBLE);
            inviteResultLayout.startAnimation(resultAnim);

        }
    }

    public void sendInviteMsg(long targetId) {

    }



}
