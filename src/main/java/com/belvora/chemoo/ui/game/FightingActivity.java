/*
 * Runs a two-player quiz match: after a Ready/Go intro it shows each question in a
 * FightingQuestionFragment, runs a ten-second answer bar and a countdown, and scores both players.
 * The match advances only when both sides have answered (or timed out). The local answer arrives
 * through onAnswerSelect; the rival's answer arrives either as a handler message or from
 * processRobot when the rival is a robot. Shared flags (isMeSelected, isRivalSelected, isSend,
 * isReceived, the timeout flags) are reset in prepareNextQuestion and gate every step. All timers
 * post to one main-thread Handler, and the last question is worth double points before the result
 * screen opens.
 */
package com.belvora.chemoo.ui.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.user.LoginActivity;
import com.belvora.chemoo.util.CountDownTimerUtil;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.NetUtil;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.GameMessageInfo;
import com.belvora.chemoo.vo.GameQuestionInfo;
import com.belvora.chemoo.vo.GameRival;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 双人对战
 */
public class FightingActivity extends BaseActivity implements FightingQuestionFragment.OnAnswerSelectListener, FightingQuestionFragment.OnAnswerViewAnimationEndListener {
    /**
     * Prefix for fragment tags; showNextQuestion appends the question index, so question 3 gets
     * the tag with a trailing 3.
     */
    private static final String FIGHTING_QUESTION_FRAGMENT_PREFIX = "FightingQuestionFragment";
    public static final String KEY_EXTRA_RIVAL = "key_extra_rival";
    public static final String KEY_EXTRA_QUESTIONS = "key_extra_questions";
    public static final String KEY_EXTRA_SCORE_MY = "key_extra_score_my";
    public static final String KEY_EXTRA_SCORE_RIVAL = "key_extra_score_rival";
    public static final String KEY_QUESTION_MAX = "key_question_max";

    /**
     * Two-frame blinking drawable for the progress flag; stopped whenever the rival answers, the
     * time runs out or the connection drops.
     */
    private AnimationDrawable progressAnimDraw;


    /**
     * Set by the fragment callback and cleared in prepareNextQuestion; executeTimeProgress starts
     * the answer bar only while this is true.
     */
    private boolean isAnswerViewAnimationEnd;
    /**
     * Background timer that ticks the answer bar; a new one is created for each question because a
     * cancelled Timer cannot be rescheduled.
     */
    private Timer progressTimer;
    /**
     * Bar width is the screen width minus the flag width, so the flag can sit beside a full bar
     * without running off screen.
     */
    private int progressWidth;
    private int progressFlagW;
    private String imPrefix;
    private ViewGroup.MarginLayoutParams progressFlagParams;
    private int screenW;

    /**
     * With answerTimeout this gives the tick period: 10000 / 100 = 100 ms per step, so 100 steps
     * fill the bar in ten seconds.
     */
    private int progressUpdateCount = 100;//进度条更新几次
    private int answerTimeout = 10 * 1000;//回答问题界面总超时时间
    private int waitRivalTimeout = 5 * 1000;//等待对方超时时间

    private List<GameQuestionInfo> questionInfos;
    private FightingQuestionFragment questionFragment;
    private FrameLayout questionFrame;
    private CircleImageView myAvatarIv;
    private CircleImageView rivalAvatarIv;
    TextView scoreTv;
    private TextView doubleTv;
    private TextView readyTv;
    private TextView goTv;
    private ImageView progressFlag;
    private ProgressBar fightingProgress;
    /**
     * Count of questions already shown; after showNextQuestion it is one past the index of the
     * question on screen.
     */
    private int questionNum = 0;
    private long TIME_RESEND_MSG = 500;
    /**
     * Delay before moving on, so both revealed answers stay visible for two seconds.
     */
    private long TIME_WAIT = 2000;
    private WaitTimer waitTimer;
    private Bundle rivalGameInfoBundle;


    private boolean isReceived;
    private boolean isAnswerTimeout;
    private boolean isWaitTimeout;
    /**
     * isMeSelected and isRivalSelected start true so the first prepareNextQuestion call passes its
     * both-answered check, and each is set again once that side answers.
     */
    private boolean isMeSelected;
    private boolean isRivalSelected;
    private GameMessageInfo myGameInfo;
    private GameMessageInfo rivalGameInfo;
    /**
     * Starts true for the first question, and prepareNextQuestion clears it; while it is false
     * against a normal rival, prepareNextQuestion returns early unless the wait has timed out.
     */
    private boolean isSend;
    /**
     * Index of the last question, which is the one scored double; with 5 questions it is 4.
     */
    private int QUESTION_NUM_DOUBLE;
    private GameQuestionInfo nextQuestionInfo;
    /**
     * First half of the double-points banner: on end it shrinks the banner to zero after a 1500 ms
     * pause, handing over to scaleInListener.
     */
    Animator.AnimatorListener scaleOutListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            isDoubleAnimPlaying = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ViewPropertyAnimator anim = doubleTv.animate().scaleX(0).scaleY(0).setDuration(1000).setInterpolator(new AccelerateInterpolator()).setStartDelay(1500);
            anim.setListener(scaleInListener);
        }
    };
    /**
     * End of the banner sequence (about 1000 + 1500 + 1000 ms); clears the playing flag and shows
     * the final question.
     */
    Animator.AnimatorListener scaleInListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            isDoubleAnimPlaying = false;
            showNextQuestion();
        }
    };
    private TextView currentQuestionNumTv;
    private TextView maxQuestionNumTv;
    private int optionLen = 4;
    /**
     * Ten slots where true means the robot answers correctly; processRobot picks one slot at
     * random.
     */
    private boolean[] rate;
    /**
     * Chance, in percent, that the robot picks the right answer; initRate turns it into a count of
     * true slots.
     */
    private static final int RATE_RIGHT = 50;//50%
    private static final int RATE_TOTAL = 100;//100%
    private static final int RATE_PER = 10;
    private static final int SCORE_DEFAULT = 10;//默认每题分数
    private static final int SCORE_DOUBLE = 20;//双倍每题分数
    private GameCategory category;
    private TextView tv_my_score;
    private TextView tv_other_score;
    private TextView tv_time;
    private boolean isDoubleAnimPlaying;
    private RelativeLayout questionNumLayout;
    private TextView tv_my_nickname;
    private TextView tv_other_nickname;


    /**
     * These codes share the handler's what space with the game codes below, so each value must
     * stay distinct from the others.
     */
    private static final int MSG_WHAT_RONG_CLOUD_NETWORK_UNAVAILABLE = -1;
    private static final int MSG_WHAT_RONG_CLOUD_DISCONNECTED = 2;
    private static final int MSG_WHAT_RONG_CLOUD_KICKED_OFFLINE_BY_OTHER_CLIENT = 6;
    private static final int MSG_WHAT_GAME_OVER = 272;//游戏结束
    private static final int MSG_WHAT_SELECTED_RIVAL = 273;//选择完对方的答案消息
    private static final int MSG_WHAT_SHOULD_NEXT = 274;//展示下一题问题
    private static final int MSG_WHAT_GAME_DOUBLE = 275;//提示双倍积分
    private static final int MSG_WHAT_UPDATE_PROGRESS = 276;//更新没答题进度条
    private static final int MSG_WHAT_RESEND_MSG = 277;//重新发送消息
    private static final int MSG_WHAT_ROBOT_ANSWER = 288;//机器人答题


    private GameRival rivalInfo;
    private long myId;
    private int myScore;
    private int rivalScore;
    private boolean isRivalUpdated;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fighting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        myAvatarIv = (CircleImageView) findView(R.id.fighting_info_avatar_me);
        rivalAvatarIv = (CircleImageView) findView(R.id.fighting_info_avatar_rival);
        scoreTv = (TextView) findView(R.id.fighting_info_score);
        readyTv = (TextView) findView(R.id.fighting_ready_tv);
        goTv = (TextView) findView(R.id.fighting_go_tv);
        doubleTv = (TextView) findView(R.id.fighting_double_tv);
        progressFlag = (ImageView) findView(R.id.fighting_progress_flag);
        fightingProgress = (ProgressBar) findView(R.id.fighting_progress);
        questionFrame = (FrameLayout) findView(R.id.fighting_question);
        questionNumLayout = (RelativeLayout) findView(R.id.question_score_progress_layout);
        currentQuestionNumTv = (TextView) findView(R.id.question_progress_current);
        maxQuestionNumTv = (TextView) findView(R.id.question_progress_max);
        tv_my_score = (TextView) findView(R.id.tv_my_score);
        tv_other_score = (TextView) findView(R.id.tv_other_score);
        tv_time = (TextView) findView(R.id.tv_time);
        tv_my_nickname = (TextView) findView(R.id.tv_my_nickname);
        tv_other_nickname = (TextView) findView(R.id.tv_other_nickname);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        progressFlag.measure(measureSpec, measureSpec);
        progressFlagW = progressFlag.getMeasuredWidth();
        progressFlagParams = (ViewGroup.MarginLayoutParams) progressFlag.getLayoutParams();
        // A negative margin equal to its own width hides the flag just off the left edge until a
        // question starts.
        progressFlagParams.leftMargin = -progressFlagW;
        screenW = ScreenUtil.getScreenW(this);
        progressWidth = screenW - progressFlagW;
        ViewGroup.LayoutParams params = fightingProgress.getLayoutParams();
        params.width = progressWidth;
        // Countdown display of 11 s in 1 s steps; it is restarted for each question by
        // executeTimeProgress.
        time = new TimeCount(11000, 1000);
        scoreTv.setText("10");
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {

        tv_my_nickname.setText(UserManager.getInstance().getNick(this));
        tv_other_nickname.setText(intent.getStringExtra("othrername"));

        myId = UserManager.getInstance().getUid(this);
        imPrefix = UserManager.getInstance().getImPrefix(this);
        loader = ImageLoader.getInstance();
        loader.displayImage(UserManager.getInstance().getAvatar(this),
                myAvatarIv, CheMaHeApp.getAvatarOption());
        tv_my_score.setText(0 + "");
        tv_other_score.setText(0 + "");
        rivalInfo = (GameRival) intent.getSerializableExtra(KEY_EXTRA_RIVAL);
        isMeInvited = intent.getBooleanExtra("is_me_be_invited", false);
        if (rivalInfo != null) {
            loader.displayImage(rivalInfo.getAvatarFile(), rivalAvatarIv, CheMaHeApp.getAvatarOption());
        }
        questionInfos = (List<GameQuestionInfo>) intent.getSerializableExtra(KEY_EXTRA_QUESTIONS);
        category = (GameCategory) intent.getSerializableExtra("key_extra_category");
        initRate();
        myGameInfo = new GameMessageInfo();
        rivalGameInfo = new GameMessageInfo();
        waitTimer = new WaitTimer(waitRivalTimeout, 1000);
        // Double points go to the final question; a single-question list makes index 0 the double
        // one.
        QUESTION_NUM_DOUBLE = questionInfos.size() - 1;
        isMeSelected = true;
        isRivalSelected = true;
        isDoubleAnimPlaying = false;
        isSend = true;
        // The intro chain ends by calling prepareNextQuestion, which is why both selected flags
        // are primed just above.
        initReadyAnim();
    }

    /**
     * Builds the robot's answer table. With RATE_RIGHT 50, RATE_TOTAL 100 and RATE_PER 10:
     * rightCount = 50 / (100 / 10) = 5, so slots 0–4 are true and 5–9 false.
     */
    private void initRate() {
        int rateLen = RATE_PER;
        int rightCount = RATE_RIGHT / (RATE_TOTAL / RATE_PER);
        int wrongCount = rateLen - rightCount;
        rate = new boolean[rateLen];
        for (int i = 0; i < rateLen; i++) {
            if (i < rightCount) {
                rate[i] = true;//正确位置
            } else {
                rate[i] = false;//错误位置
            }
        }
    }

    /**
     * Starts the intro chain: Ready grows to 3x in 800 ms, then shrinks and fades in 300 ms, then
     * Go does the same after a 1000 ms pause.
     */
    private void initReadyAnim() {
        readyTv.setText("Ready");
        ViewPropertyAnimator readyInAnim = readyTv.animate().scaleX(3).scaleY(3).setDuration(800).setInterpolator(new AccelerateInterpolator());
        readyInAnim.setListener(readyInAnimListener);
    }

    AnimatorListenerAdapter readyInAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            ViewPropertyAnimator readyOutAnim = readyTv.animate().scaleX(1).scaleY(1).setDuration(300).alpha(0).setInterpolator(new AccelerateInterpolator());
            readyOutAnim.setListener(readyOutAnimListener);
        }
    };
    AnimatorListenerAdapter readyOutAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            readyTv.setVisibility(View.GONE);
            goTv.setText("Go!");
            ViewPropertyAnimator goInAnim = goTv.animate().scaleX(3).scaleY(3).setDuration(800).setInterpolator(new AccelerateInterpolator()).setStartDelay(1000);
            goInAnim.setListener(goInAnimListener);
        }
    };
    AnimatorListenerAdapter goInAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            ViewPropertyAnimator goOutAnim = goTv.animate().scaleX(1).scaleY(1).setDuration(300).alpha(0).setInterpolator(new AccelerateInterpolator());
            goOutAnim.setListener(goOutAnimListener);
        }
    };
    /**
     * After Go fades out, the first question is requested; questionNum is 0, so unless there is
     * only one question it goes to MSG_WHAT_SHOULD_NEXT after TIME_WAIT.
     */
    AnimatorListenerAdapter goOutAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            goTv.setVisibility(View.GONE);
            prepareNextQuestion();
        }
    };

    @Override
    protected void setListener() {
    }

    @Override
    protected void onViewClick(View v) {
    }

    /**
     * Routes every timer and network event onto the main thread, so game state is only changed
     * from the UI thread even though progressTimer runs on its own thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_RESEND_MSG:
                    sendGameMessage();
                    break;
                case MSG_WHAT_GAME_OVER:
                    gameOver();
                    break;
                // Robot answer is generated even if the player has not answered yet;
                // updateRivalAnswer then returns false, and the stored answer is picked up when
                // onAnswerSelect runs.
                case MSG_WHAT_ROBOT_ANSWER:
                    processRobot();
                    if (updateRivalAnswer()) {
                        prepareNextQuestion();
                    }
                    break;
                case MSG_WHAT_GAME_DOUBLE:
                    processDouble();
                    break;
                case MSG_WHAT_SELECTED_RIVAL:
                    // The rival's answer comes in a Bundle under key_extra_game_message_info;
                    // updateRivalAnswer accepts it only if its question number matches the current
                    // one.
                    rivalGameInfoBundle = msg.getData();
                    rivalGameInfo = (GameMessageInfo) rivalGameInfoBundle.getSerializable("key_extra_game_message_info");
                    if (updateRivalAnswer()) {
                        prepareNextQuestion();
                    }
                    break;
                case MSG_WHAT_SHOULD_NEXT:
                    showNextQuestion();
                    break;
                case MSG_WHAT_UPDATE_PROGRESS:
                    // One step per 100 ms tick; at 100 steps the answer time is over and the timer
                    // is cancelled so no further ticks arrive.
                    fightingProgress.incrementProgressBy(1);
                    if (fightingProgress.getProgress() >= progressUpdateCount) {
                        progressTimer.cancel();
                        answerTimeout();
                    }
                    break;
                case MSG_WHAT_RONG_CLOUD_DISCONNECTED:
                    L.d("TAG", "融云连接已断开");
                    login();
                    break;
                // Network loss freezes the bar and the blinking flag, then offers only an exit to
                // the game entrance.
                case MSG_WHAT_RONG_CLOUD_NETWORK_UNAVAILABLE:
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                    if (handler != null) {
                        handler.removeMessages(MSG_WHAT_UPDATE_PROGRESS);
                    }
                    if (progressAnimDraw != null) {
                        progressAnimDraw.stop();
                    }

                    showMeOfflineDialog("网络已断开，请检查网络后重新进入游戏", "退出");
                    break;
                // Same freeze as above, but uses the three-argument dialog, whose button logs the
                // user out.
                case MSG_WHAT_RONG_CLOUD_KICKED_OFFLINE_BY_OTHER_CLIENT:
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                    if (handler != null) {
                        handler.removeMessages(MSG_WHAT_UPDATE_PROGRESS);
                    }
                    if (progressAnimDraw != null) {
                        progressAnimDraw.stop();
                    }

                    showMeOfflineDialog("您的帐号在另一台设备登陆,您已被迫下线", "确定", true);
                    break;
            }
            return true;
        }
    });

    @Override
    public void onAnswerViewAnimationEnd() {
        isAnswerViewAnimationEnd = true;
        executeTimeProgress();
    }

    @Override
    public void onAnswerSelect(GameQuestionInfo questionInfo, int questionNum, int answerNum, boolean isRight) {
        L.d("TAG", "questionNum::" + questionNum + "::answerNum::" + answerNum + "::isRight::" + isRight);
        isMeSelected = true;
        myGameInfo.setQuestionNum(questionNum);
        myGameInfo.setOption(answerNum);
        myGameInfo.setIsRight(isRight);
        if (isRight) {
            if (questionNum == QUESTION_NUM_DOUBLE) {
                myScore += SCORE_DOUBLE;
            } else {
                myScore += SCORE_DEFAULT;
            }
            tv_my_score.setText(myScore + "");
            tv_other_score.setText(rivalScore + "");
        }

        // Only non-robot rivals go through sendGameMessage; a robot's answer is produced locally.
        if (rivalInfo.getUserType() != GameAPI.GameUserType.Robot.getType()) {
            sendGameMessage();
        }
        boolean flag = updateRivalAnswer();
        if (flag) {
            // If the rival has already answered, the last question ends the game after TIME_WAIT
            // and any other question moves on. If the rival has not answered, nothing happens
            // here; the robot message or waitTimer finishes the round later.
            if (questionNum == questionInfos.size() - 1) {
                handler.sendEmptyMessageDelayed(MSG_WHAT_GAME_OVER, TIME_WAIT);
            } else {
                prepareNextQuestion();
            }
        }
    }

    /**
     * Fills rivalGameInfo with a robot answer for the question the player is on. On a false slot
     * it picks the first option index that is not the answer: answer 0 gives 1, answer 2 gives 0.
     */
    private void processRobot() {
        if (rivalGameInfo == null) {
            rivalGameInfo = new GameMessageInfo();
        }
        rivalGameInfo.setQuestionNum(myGameInfo.getQuestionNum());
        int index = 0;
        int rnd = new Random().nextInt(rate.length);
        L.d("TTAG", "Robot::" + rnd);
        int result = currentQuestionInfo.getResult();
        if (rate[rnd]) {
            index = result;
        } else {
            for (int i = 0; i < optionLen; i++) {
                if (i != result) {
                    index = i;
                    break;
                }
            }
        }
        rivalGameInfo.setOption(index);
        rivalGameInfo.setIsRight(index == result);
        L.d("TAG", "RobotGameMessageInfo::" + rivalGameInfo);
    }

    /**
     * Moves to the next step only when both sides have answered. It then resets every round flag,
     * cancels the rival wait, reveals the right answer and clears pending messages, including any
     * robot answer still queued.
     */
    private void prepareNextQuestion() {
        L.d("TTAG", "isMeSelected::" + isMeSelected + "::isRivalSelected::"
                + isRivalSelected + "::rivalGameInfo::" + rivalGameInfo
                + "::isSend::" + isSend + "::isReceived::" + isReceived
                + "::isAnswerTimeout::" + isAnswerTimeout + "::isWaitTimeout::" + isWaitTimeout);
        // Against a normal rival without isSend, the round waits. After a wait timeout, the
        // latency dialog is shown and the code still goes on to the check below.
        if (!isSend && rivalInfo.getUserType() == GameAPI.GameUserType.Noamal.getType()) {
            if (isWaitTimeout) {
                showMeOfflineDialog("网络延迟过高，请重新进入游戏", "退出");
            } else {
                return;
            }
        }

        if (isMeSelected && isRivalSelected) {
            isMeSelected = false;
            isRivalSelected = false;
            rivalGameInfo = null;
            isReceived = false;
            isAnswerTimeout = false;
            isWaitTimeout = false;
            isAnswerViewAnimationEnd = false;
            isSend = false;
            waitTimer.cancel();
            if (currentFightingFragment != null) {
                currentFightingFragment.updateRightAnswerView();
            }
            clearHandlerMsg();
            // questionNum counts shown questions, so with 5 questions the value 4 means the double
            // question is next and the banner plays first, while 5 means all questions are done.
            if (questionNum == QUESTION_NUM_DOUBLE) {
                handler.sendEmptyMessageDelayed(MSG_WHAT_GAME_DOUBLE, TIME_WAIT);
            } else if (questionNum == questionInfos.size()) {//最后一题后进入结果页
                handler.sendEmptyMessageDelayed(MSG_WHAT_GAME_OVER, TIME_WAIT);
            } else {
                handler.sendEmptyMessageDelayed(MSG_WHAT_SHOULD_NEXT, TIME_WAIT);
            }
        }
    }

    /**
     * Makes the progress flag blink by alternating the flag image with transparency every 100 ms,
     * looping until stopped.
     */
    public void startProgressFlagAnim() {
        if (progressAnimDraw == null) {
            progressAnimDraw = new AnimationDrawable();
        }
        progressAnimDraw.addFrame(getResources().getDrawable(R.drawable.game_progress_flag), 100);
        progressAnimDraw.addFrame(getResources().getDrawable(android.R.color.transparent), 100);

        progressAnimDraw.setOneShot(false);
        progressFlag.setBackgroundDrawable(progressAnimDraw);
        progressAnimDraw.start();
        isCarAnimStarted = true;
    }

    private boolean updateRivalAnswer() {
        boolean isRight = true;
        boolean flag = false;
        L.d("TTAG", "updateRivalAnswer::isRivalSelected::" + isRivalSelected);
        if (isMeSelected && !isRivalSelected && rivalGameInfo != null) {
            if (rivalGameInfo != null) {
                int num = rivalGameInfo.getQuestionNum();
                if (num == myGameInfo.getQuestionNum()) {
                    isRivalSelected = true;
                    isReceived = true;
                    isRight = rivalGameInfo.getOption() == currentQuestionInfo.getResult();
                    if (isRight) {
                        if (num == QUESTION_NUM_DOUBLE) {
                            rivalScore += SCORE_DOUBLE;
                        } else {
                            rivalScore += SCORE_DEFAULT;
                        }
                        tv_my_score.setText(myScore + "");
                        tv_other_score.setText(rivalScore + "");
                        L.d("TTAG", "updateRivalAnswer::" + num + "::" + rivalScore);
                    }
                    // Once the rival's answer is accepted, it is shown in the fragment and the bar
                    // and blinking are stopped for this round.
                    currentFightingFragment.updateRivalAnswerView(rivalGameInfo, currentQuestionInfo);
                    flag = true;
                    //获取到对方答案，停止进度条
                    if (progressAnimDraw != null) {
                        progressAnimDraw.stop();
                        isCarAnimStarted = false;
                    }
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                }
            }

        }
        return flag;
    }

    /**
     * Clears the last answered question off screen and resets the bar and flag to their hidden
     * start state before the double-points banner plays.
     */
    private void processDouble() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFightingFragment != null) {
            ft.remove(currentFightingFragment);
            ft.commitAllowingStateLoss();
            currentFightingFragment.updateRightAnswerView();
        }
        progressFlagParams.leftMargin = -progressFlagW;
        progressFlag.setLayoutParams(progressFlagParams);
        fightingProgress.setProgress(0);
        doubleTv.setText("终极对决，双倍积分");
        playAnimForDouble();
    }

    private boolean isOver;

    /**
     * The isOver guard lets this run once, even though both delayed messages and the rival-offline
     * dialog can call it. It passes both scores, the rival, the category and the invite flag to
     * the result screen.
     */
    private void gameOver() {
        if (!isOver) {
            isOver = true;
        } else {
            return;
        }
        if (currentFightingFragment != null) {
            currentFightingFragment.updateRightAnswerView();
        }
        Intent intent = null;
        intent = new Intent(this, GameResultActivity.class);
        intent.putExtra("is_me_be_invited", isMeInvited);
        intent.putExtra(KEY_EXTRA_RIVAL, rivalInfo);
        intent.putExtra(KEY_EXTRA_SCORE_MY, myScore);
        intent.putExtra(KEY_EXTRA_SCORE_RIVAL, rivalScore);
        intent.putExtra("key_extra_category", category);
        startActivity(intent);
        finish();
    }

    private Drawable fightDrawable;

    /**
     * Switches the score label to 20 and starts the banner grow step. The isDoubleAnimPlaying
     * check keeps a second call from restarting the sequence midway.
     */
    private void playAnimForDouble() {
        scoreTv.setText("20");
        if (!isDoubleAnimPlaying) {
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            fightDrawable = getResources().getDrawable(R.drawable.icon_youxishuangbei_shou);
            fightDrawable.setBounds(0, 0, fightDrawable.getMinimumWidth(), fightDrawable.getMinimumHeight());
            doubleTv.setCompoundDrawables(null, fightDrawable, null, null);
            doubleTv.setCompoundDrawablePadding(20);
            ViewPropertyAnimator anim = doubleTv.animate().scaleX(1.5f).scaleY(1.5f).setDuration(1000).setInterpolator(new DecelerateInterpolator());
            anim.setListener(scaleOutListener);
        }
    }

    /**
     * Shows the question at index questionNum and records it as the current one. It then advances
     * the count, restarts the timers and, against a robot, queues its answer. Once all questions
     * are shown it does nothing.
     */
    private void showNextQuestion() {
        if (questionNum < questionInfos.size()) {
            nextQuestionInfo = questionInfos.get(questionNum);
            Bundle bundle = new Bundle();
            bundle.putInt("key_item_index", questionNum);
            bundle.putSerializable("data", nextQuestionInfo);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_enter, R.anim.fade_exit);
            FightingQuestionFragment questionFragment = new FightingQuestionFragment();
            questionFragment.setArguments(bundle);
            ft.replace(R.id.fighting_question, questionFragment,
                    FIGHTING_QUESTION_FRAGMENT_PREFIX + questionNum);
            ft.commitAllowingStateLoss();
            // Tags my outgoing answer with this index so updateRivalAnswer and WaitTimer can match
            // the rival's answer to the same question.
            myGameInfo.setQuestionNum(questionNum);
            currentQuestionInfo = questionInfos.get(questionNum);
            currentFightingFragment = questionFragment;
            questionNum++;
            // isAnswerViewAnimationEnd was cleared in prepareNextQuestion, so here only the
            // countdown starts. The bar waits for onAnswerViewAnimationEnd.
            executeTimeProgress();
            if (GameAPI.GameUserType.Robot.getType() == rivalInfo.getUserType()) {
                // Robot delay is 3000, 4000, 5000 or 6000 ms, from nextInt(4) giving 0–3, plus 3,
                // times 1000.
                int rnd = (new Random().nextInt(4) + 3) * 1000;
                handler.sendEmptyMessageDelayed(MSG_WHAT_ROBOT_ANSWER, rnd);
            }
        }
    }

    /**
     * For human rivals, an answer still unsent after the answer time ran out, before the wait
     * timed out, is recorded as the abandon choice and counted as wrong.
     */
    private void sendGameMessage() {
        if (GameAPI.GameUserType.Robot.getType() != rivalInfo.getUserType()) {
            if (!isSend && isAnswerTimeout && !isWaitTimeout) {
                myGameInfo.setOption(DEFAULT_CHOICE_ABANDON);
                myGameInfo.setIsRight(false);
            }
        }
    }

    /**
     * Value 4 is one past option indices 0–3, the range processRobot chooses from with optionLen
     * 4.
     */
    public static final int DEFAULT_CHOICE_ABANDON = 4;


    /**
     * Leaves the match for the game entrance screen and closes this activity.
     */
    private void exitGame() {
        startActivity(new Intent(this, GameEntranceActivity.class));
        finish();
    }

    /**
     * Always hides the flag and restarts the countdown. The bar is reset and started only after
     * the answer views have animated. Any old timer and queued ticks are dropped first, so only
     * one timer feeds the bar.
     */
    private void executeTimeProgress() {
        progressFlag.setVisibility(View.GONE);
        time.start();
        if (isAnswerViewAnimationEnd) {
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            handler.removeMessages(MSG_WHAT_UPDATE_PROGRESS);
            progressTimer = new Timer();
            fightingProgress.setProgress(0);
            if (progressAnimDraw != null) {
                progressAnimDraw.stop();
                isCarAnimStarted = false;
            }
            progressFlag.setBackgroundResource(R.drawable.game_progress_flag);
            progressFlagParams.leftMargin = 0;
            progressFlag.setLayoutParams(progressFlagParams);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MSG_WHAT_UPDATE_PROGRESS);
                }
            };
            // First tick after 100 ms and then every 100 ms, from 10000 / 100.
            progressTimer.schedule(timerTask, answerTimeout / progressUpdateCount,
                    answerTimeout / progressUpdateCount);
        }
    }

    /**
     * Runs when the bar fills. It locks the fragment, reveals the answer and records a non-answer
     * for me, then either settles the robot's answer at once, waits for a human rival, or ends the
     * game after the last question.
     */
    private void answerTimeout() {
        if (progressAnimDraw != null) {
            progressAnimDraw.stop();
            isCarAnimStarted = false;
        }
        progressFlag.setBackgroundResource(R.drawable.game_progress_flag);
        if (currentFightingFragment != null) {
            currentFightingFragment.lockAnswerView();
            currentFightingFragment.updateRightAnswerView();
        }
        if (!isMeSelected) {
            isMeSelected = true;
            sendGameMessage();
        }
        if (!NetUtil.isNetworkAvailable(this)) {
            showMeOfflineDialog("网络已断开，请检查网络后重新进入游戏", "退出");
        } else {
            L.d("TTAG", "AnswerTimeout::" + questionNum);
            // Below the list size a later question still exists; once all are shown, the game ends
            // no matter what the rival does.
            if (questionNum < questionInfos.size()) {
                if (rivalInfo.getUserType() == GameAPI.GameUserType.Robot.getType()) {
                    processRobot();
                    if (updateRivalAnswer()) {
                        prepareNextQuestion();
                    }
                } else {
                    // A human rival gets up to waitRivalTimeout, 5 s, with a check each second in
                    // WaitTimer.
                    waitTimer.start();
                }
            } else {
                handler.sendEmptyMessageDelayed(MSG_WHAT_GAME_OVER, TIME_WAIT);
            }
        }
    }

    /**
     * Skipped while the activity is finishing, so no dialog attaches to a closing window. Its
     * button returns to the game entrance.
     */
    private void showMeOfflineDialog(String msg, String confirm) {
        if (!isFinishing()) {
            CommonDialog cd = new CommonDialog(this, msg, confirm, new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    exitGame();
                }
            });
            if (!cd.isShowing()) {
                cd.show();
            }
        }
    }

    /**
     * Its button goes to the result screen with the scores reached so far.
     */
    private void showRivalOfflineDialog() {
        if (!isFinishing()) {
            CommonDialog cd = new CommonDialog(this, "对方已掉线，游戏结束", "查看结果", new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    gameOver();
                }
            });
            if (!cd.isShowing()) {
                cd.show();
            }
        }
    }

    private TimeCount time;

    /**
     * Shows the remaining whole seconds; integer division truncates, so 10999 ms shows as 10.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_time.setText(millisUntilFinished / 1000 + "");
        }
    }


    private ImageLoader loader;
    private GameQuestionInfo currentQuestionInfo;
    private FightingQuestionFragment currentFightingFragment;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: it only pops the fragment back stack and never leaves the match
        // through the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popupFragment();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (time != null) {
            time.cancel();
        }
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        clearHandlerMsg();
        popupFragment();
        super.onDestroy();
    }

    /**
     * Removes every message code this handler uses. prepareNextQuestion relies on it so a stale
     * robot answer or delayed step from the last round cannot fire.
     */
    private void clearHandlerMsg() {
        if (handler != null) {
            if (handler.hasMessages(MSG_WHAT_ROBOT_ANSWER)) {
                handler.removeMessages(MSG_WHAT_ROBOT_ANSWER);
            }
            if (handler.hasMessages(MSG_WHAT_GAME_OVER)) {
                handler.removeMessages(MSG_WHAT_GAME_OVER);
            }
            if (handler.hasMessages(MSG_WHAT_GAME_DOUBLE)) {
                handler.removeMessages(MSG_WHAT_GAME_DOUBLE);
            }
            if (handler.hasMessages(MSG_WHAT_SHOULD_NEXT)) {
                handler.removeMessages(MSG_WHAT_SHOULD_NEXT);
            }
            if (handler.hasMessages(MSG_WHAT_SELECTED_RIVAL)) {
                handler.removeMessages(MSG_WHAT_SELECTED_RIVAL);
            }
            if (handler.hasMessages(MSG_WHAT_UPDATE_PROGRESS)) {
                handler.removeMessages(MSG_WHAT_UPDATE_PROGRESS);
            }
            if (handler.hasMessages(MSG_WHAT_RESEND_MSG)) {
                handler.removeMessages(MSG_WHAT_RESEND_MSG);
            }

            if (handler.hasMessages(MSG_WHAT_RONG_CLOUD_NETWORK_UNAVAILABLE)) {
                handler.removeMessages(MSG_WHAT_RONG_CLOUD_NETWORK_UNAVAILABLE);
            }
            if (handler.hasMessages(MSG_WHAT_RONG_CLOUD_DISCONNECTED)) {
                handler.removeMessages(MSG_WHAT_RONG_CLOUD_DISCONNECTED);
            }
            if (handler.hasMessages(MSG_WHAT_RONG_CLOUD_KICKED_OFFLINE_BY_OTHER_CLIENT)) {
                handler.removeMessages(MSG_WHAT_RONG_CLOUD_KICKED_OFFLINE_BY_OTHER_CLIENT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        popupFragment();
    }

    /**
     * Pops every back-stack entry, including the bottom one; with an empty stack nothing happens.
     */
    private void popupFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private boolean isMeInvited;

    /**
     * Drops stored cookies and finishes every activity before opening login in a new task, since
     * no activity remains to host it.
     */
    private void logout() {
        // 回收cookie消息
        CookieUtils.clear();
        // 结束所有的activity
        ActivityManager.getInstance().finishAllActivity();
        // 跳转到登录页面
        Intent intent = new Intent(FightingActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Unlike the two-argument version, it does not check isFinishing, and its button logs out only
     * when exit is true.
     */
    private void showMeOfflineDialog(String msg, String confirm, final boolean exit) {
        CommonDialog cd = new CommonDialog(this, msg, confirm, new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                if (exit) {
                    logout();
                }
            }
        });
        cd.show();
    }

    /**
     * Asks UserManager for a new IM token after a disconnect.
     */
    private void login() {
        UserManager.getInstance().getIMToken(this);
    }

    private boolean isCarAnimStarted;

    /**
     * Waits for a human rival's answer after my time ran out. Each tick checks for a matching
     * answer, and finishing decides which dialog to show.
     */
    private class WaitTimer extends CountDownTimerUtil {

        public WaitTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once the rival's answer for this question has arrived, it is scored and the round
            // moves on, and the wait stops early.
            if (rivalGameInfo != null && rivalGameInfo.getQuestionNum() == myGameInfo.getQuestionNum()) {
                isReceived = true;
                if (updateRivalAnswer()) {
                    prepareNextQuestion();
                }
                waitTimer.cancel();
            }
        }

        @Override
        public void onFinish() {
            L.d("TTAG", "WaitFinish::" + isReceived);
            // Set before the checks below so prepareNextQuestion can see the wait has expired.
            isWaitTimeout = true;
            if (!NetUtil.isNetworkAvailable(FightingActivity.this)) {
                showMeOfflineDialog("网络已断开，请检查网络后重新进入游戏", "退出");
            } else if (!isSend) {
                showMeOfflineDialog("网络延迟过高，请重新进入游戏", "退出");
            } else {
                if (rivalGameInfo != null && rivalGameInfo.getQuestionNum() == myGameInfo.getQuestionNum()) {
                    isReceived = true;
                    if (updateRivalAnswer()) {
                        prepareNextQuestion();
                    }
                } else {
                    // No matching answer was ever received in time, so the rival is treated as
                    // offline and the player is offered the result screen.
                    if (!isReceived) {
                        showRivalOfflineDialog();
                    }
                }
            }
        }
    }
}
