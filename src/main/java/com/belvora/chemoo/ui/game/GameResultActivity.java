/*
 * Shows the outcome of a finished quiz match against a rival, awards points and offers sharing and
 * a rematch. initData reads both scores and the rival from the Intent. startBackgroundAnim then
 * picks win, draw or loss, stores updated counts locally, and postResult reports the result; on
 * success, getShareInfo swaps server share text into the argument Bundle that initShareFragment
 * filled with defaults. The two buttons lead to the matching screen, or, against a robot, to a
 * delayed handler message. Handler messages open rematch dialogs whose choices and WaitTimer
 * timeouts set status, which the rematch button checks later.
 */
package com.belvora.chemoo.ui.game;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.dialog.BottomShareFragment;
import com.belvora.chemoo.util.CountDownTimerUtil;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.MessageUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.GameInvite;
import com.belvora.chemoo.vo.GameRankInfo;
import com.belvora.chemoo.vo.GameRival;
import com.belvora.chemoo.vo.GameShare;
import com.belvora.chemoo.vo.GameStatus;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 比赛结束页面
 */
public class GameResultActivity extends TitleActivity {
    private ImageView iv_pk_result;
    private TextView currentScoreTv;
    private TextView totalScoreTv;
    /**
     * 头像
     */
    private CircleImageView avatarIv;

    /**
     * 对手头像
     */
    private CircleImageView rivalAvatarIv;

    /**
     * Shows the same avatar as avatarIv; only avatarIv has its visibility changed by the match
     * outcome (GONE on a draw, VISIBLE on a loss).
     */
    private CircleImageView myAvatarIv;
    /**
     * 返回首页/再来一局
     */
    private TextView btnTv, againTv;

    /**
     * Handler message codes: RECEIVED opens the invite dialog, RECEIVE_FROM_INVITED carries a
     * GameStatus in msg.obj, and ROBOT_AGAIN is posted with a delay; onDestroy removes pending
     * messages of all three.
     */
    public static final int MSG_CODE_RECEIVED = 0x110;
    public static final int MSG_CODE_RECEIVE_FROM_INVITED = 0x200;
    public static final int MSG_CODE_ROBOT_AGAIN = 0x404;

    /**
     * Recreated each time an invite dialog opens; it is assigned right after dialog.show() in the
     * same main-thread pass, so the dialog buttons always cancel the current timer.
     */
    private WaitTimer waitTimer;
    /**
     * Holds this side's last rematch decision: Refuse, Accept, or Timeout from WaitTimer. Values
     * come from GameInvite.InviteStatus and GameStatus.Status, and the rematch button compares
     * them as plain enum-name strings.
     */
    private String status;


    private ImageLoader loader;
    private UserManager userManager;
    private GameInvite invite;
    private GameStatus rivalStatus;

    private boolean isReceived = false, isMeInvited;

    private AnimationDrawable animDrawable;
    /**
     * Stays -1 until startBackgroundAnim sets 2 for a win, 1 for a draw or 0 for a loss;
     * postResult sends this value.
     */
    private int gameResult = -1;

    private GameRival rivalInfo;
    private GameRankInfo gameRankInfo;
    private GameCategory category;

    /**
     * Points earned by this match (3, 1 or 0); totalScore is the stored gold count plus these
     * points.
     */
    private long currentScore;
    private long totalScore;
    private Fragment shareFragment;
    /**
     * 服务器返回的分享信息
     */
    private GameShare gameShare;
    /**
     * 分享的URL
     */
    private String shareUrl = "", imageUrl = "", shareTitle = "", shareContent = "";
    /**
     * Created in initData, then set as the share fragment's arguments; getShareInfo gets the same
     * Bundle back through getArguments and overwrites its keys.
     */
    private Bundle args;

    private int myScore;
    private int rivalScore;
    /**
     * Three seconds in milliseconds: 3 * 1000 = 3000.
     */
    public static final int TIME_RIVAL_ROBOT = 3 * 1000;

    @Override
    protected int getContentResId() {
        return R.layout.activity_game_result;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initData writes to these views, so they must be bound before it runs.
        super.initView(savedInstanceState);
        setTitleText("竞答完毕");
        setLeftIcon(R.drawable.titlebar_icon_back);
        avatarIv = findView(R.id.result_info_avatar_me);
        myAvatarIv = findView(R.id.result_avatar_me);
        rivalAvatarIv = findView(R.id.result_avatar_other);
        btnTv = findView(R.id.result_btn);
        againTv = findView(R.id.result_again_btn);
        currentScoreTv = findView(R.id.result_info_score_current);
        totalScoreTv = findView(R.id.result_info_score_total);
        iv_pk_result = findView(R.id.iv_pk_result);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // Must exist before initShareFragment writes default keys into it.
        args = new Bundle();
        loader = ImageLoader.getInstance();
        userManager = UserManager.getInstance();
        isMeInvited = intent.getBooleanExtra("is_me_be_invited", false);
        rivalInfo = (GameRival) intent.getSerializableExtra("key_extra_rival");
        // Both scores default to 0 when an extra is absent, so a missing pair counts as a draw.
        myScore = intent.getIntExtra("key_extra_score_my", 0);
        rivalScore = intent.getIntExtra("key_extra_score_rival", 0);
        category = (GameCategory) intent.getSerializableExtra("key_extra_category");
        L.d("TTAG", "Score::" + myScore + "::" + rivalScore);
        //头像
        loader.displayImage(userManager.getAvatar(this), avatarIv, CheMaHeApp.getAvatarOption());
        loader.displayImage(userManager.getAvatar(this), myAvatarIv, CheMaHeApp.getAvatarOption());

        // Without rival info the rival avatar is left unset instead of loading a null source.
        if (rivalInfo != null) {
            loader.displayImage(rivalInfo.getAvatarFile(), rivalAvatarIv, CheMaHeApp.getAvatarOption());
        }

        // May be null on first play; startBackgroundAnim creates an empty GameRankInfo in that
        // case.
        gameRankInfo = userManager.getGameRankInfo(this);
        // Order matters: startBackgroundAnim sets gameResult, currentScore, totalScore and a
        // non-null gameRankInfo, which postResult and initShareFragment both read.
        startBackgroundAnim(myScore, rivalScore);
        postResult();
        initShareFragment();
    }

    /**
     * 根据输赢情况显示画面
     *
     * @param myScore
     * @param rivalScore
     */
    private void startBackgroundAnim(int myScore, int rivalScore) {
        // For ints the three comparisons cover every case, so exactly one branch runs and
        // gameRankInfo is non-null by the time the totals are computed. Example: 80 vs 60 gives
        // gameResult 2 and currentScore 3, and winCount goes up by one.
        if (myScore > rivalScore) {
            gameResult = 2;
            currentScore = 3;
            if (gameRankInfo == null) {
                gameRankInfo = new GameRankInfo();
            }
            gameRankInfo.setWinCount(gameRankInfo.getWinCount() + 1);
            iv_pk_result.setImageResource(R.drawable.img_game_win);
        } else if (myScore == rivalScore) {
            iv_pk_result.setImageResource(R.drawable.img_game_pingju);
            gameResult = 1;
            currentScore = 1;
            if (gameRankInfo == null) {
                gameRankInfo = new GameRankInfo();
            }
            gameRankInfo.setDrawCount(gameRankInfo.getDrawCount() + 1);
            avatarIv.setVisibility(View.GONE);
        } else if (myScore < rivalScore) {
            iv_pk_result.setImageResource(R.drawable.img_game_lose);
            gameResult = 0;
            currentScore = 0;
            if (gameRankInfo == null) {
                gameRankInfo = new GameRankInfo();
            }
            gameRankInfo.setLoseCount(gameRankInfo.getLoseCount() + 1);
            avatarIv.setVisibility(View.VISIBLE);
            try {
                // Loss animation: six frames of 100 ms each (600 ms per cycle), looping because
                // one-shot is off. An OutOfMemoryError while loading frames is only logged, so the
                // result screen still appears.
                animDrawable = new AnimationDrawable();
                animDrawable.addFrame(getResources().getDrawable(R.drawable.game_lose_1), 100);
                animDrawable.addFrame(getResources().getDrawable(R.drawable.game_lose_4), 100);
                animDrawable.addFrame(getResources().getDrawable(R.drawable.game_lose_2), 100);
                animDrawable.addFrame(getResources().getDrawable(R.drawable.game_lose_3), 100);
                animDrawable.addFrame(getResources().getDrawable(R.drawable.game_lose_3), 100);
                animDrawable.addFrame(getResources().getDrawable(R.drawable.game_lose_2), 100);
                animDrawable.setOneShot(false);
            } catch (OutOfMemoryError e) {
                L.e(e.getMessage());
            }
        }
        // Concatenating with "" turns the long into text for the TextView.
        currentScoreTv.setText("" + currentScore);
        // Example: a stored gold count of 10 plus a win's 3 points gives totalScore 13; usable
        // gold also grows by exactly 3.
        totalScore = gameRankInfo.getGoldCount() + currentScore;
        totalScoreTv.setText("" + totalScore);
        gameRankInfo.setGoldCount(totalScore);
        gameRankInfo.setUsableGoldCount(gameRankInfo.getUsableGoldCount() + currentScore);
        // The updated counts are saved locally as JSON before the server call, so they are kept
        // whether or not postResult succeeds.
        userManager.setGameRankInfo(this, JSON.toJSONString(gameRankInfo));
    }

    /**
     * 请求服务器累加战绩
     */
    private void postResult() {
        // Reports gameResult and currentScore to the server. The progress dialog is shown on start
        // if hidden and dismissed on finish. A failure only shows a toast, so the default share
        // arguments stay in place; success chains to getShareInfo.
        GameAPI.postGameResult(this, gameResult, currentScore, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (!progress.isShowing()) {
                    progress.show();
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgS(GameResultActivity.this, "网络不给力，请检查网络连接");
            }

            @Override
            public void onSuccess(String responseString) {
                getShareInfo();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * 获取分享信息
     */
    private void getShareInfo() {
        // Asks the server for share text built from this match's points, the new total and the
        // stored rank. An empty response goes to the empty onFailure, so nothing changes. A parsed
        // GameShare replaces title, content, image and url in the share fragment's arguments and
        // is also kept in the share fields.
        GameAPI.shareGame(this, currentScore, totalScore, gameRankInfo.getGameRank(), new ResponseHandler() {
            @Override
            public void onFailure(String responseString, String exceptionString) {
            }

            @Override
            public void onSuccess(String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    onFailure(responseString, "网络请求失败");
                } else {
                    gameShare = JSON.parseObject(responseString, GameShare.class);
                    if (gameShare != null) {
                        shareUrl = gameShare.getShareUrl();
                        shareTitle = gameShare.getTitle();
                        shareContent = gameShare.getContent();
                        imageUrl = gameShare.getImageUrl();
                        // Relies on shareFragment having been created by initShareFragment; when
                        // the fragment still holds the Bundle from initShareFragment, that Bundle
                        // is edited in place.
                        args = shareFragment.getArguments();
                        if (args == null) {
                            args = new Bundle();
                        }
                        args.putString("title", shareTitle);
                        args.putString("content", shareContent);
                        args.putString("image", imageUrl);
                        args.putString("url", shareUrl);
                    }
                }
            }
        });
    }

    /**
     * Adds a BottomShareFragment tagged "game_share" into the result_share container only when
     * none exists yet. Its default arguments are set before the transaction commits, so the
     * fragment has them when it attaches.
     */
    private void initShareFragment() {
        //分享的fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shareFragment == null) {
            shareFragment = new BottomShareFragment();
            ft.add(R.id.result_share, shareFragment, "game_share");
        }
        // Default share text, with the stored rank in the content, used until getShareInfo
        // replaces these keys.
        args.putString("title", "宇宙最牛掰的车友PK擂台");
        args.putString("content", "今天我在全国车友中排" + gameRankInfo.getGameRank() + "名.");
        args.putString("image", "http://static.example/images/logo_share.png");
        // The url comes from the String-returning GameAPI.shareGame overload, using the same
        // score, total and rank that getShareInfo sends.
        args.putString("url", GameAPI.shareGame(currentScore, totalScore, gameRankInfo.getGameRank()));
        shareFragment.setArguments(args);
        ft.show(shareFragment);
        ft.commit();
    }

    @Override
    protected void setListener() {
        // Both buttons use the activity itself as their click listener.
        btnTv.setOnClickListener(this);
        againTv.setOnClickListener(this);
    }

    @Override
    protected void onLeftClick(View leftTv) {
        super.onLeftClick(leftTv);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // "Back" button: opens MatchingActivity with the category stored in UserManager and
            // closes this screen.
            case R.id.result_btn:
                GameStatus st = new GameStatus();
                st.setStatus(GameStatus.Status.Cancel.name());
                if (invite != null) {
                    st.setMessageCreateTime(invite.getCreateTime());
                }
                st.setMessageId(0);
                Intent intent = new Intent(this, MatchingActivity.class);
                intent.putExtra("key_extra_category", UserManager.getInstance().getGameCategory(this));
                startActivity(intent);
                finish();
                break;
            case R.id.result_again_btn:

                // Guards run in order: the rival already cancelled (rivalStatus set by
                // MSG_CODE_RECEIVE_FROM_INVITED), this side refused, or the invite timed out. Each
                // shows a toast and stops. Comparing with equals on the constant makes a null
                // status simply pass.
                if ((rivalStatus != null && !TextUtils.isEmpty(rivalStatus.getStatus()) && rivalStatus.getStatus().equals(GameStatus.Status.Cancel.name()))) {
                    T.showMsgS(this, "小伙伴已经离开了,请选择其他对手");
                    return;
                } else if (GameStatus.Status.Refuse.name().equals(status)) {
                    T.showMsgS(this, "您拒绝了小伙伴的邀请,小伙伴已经离开了,请选择其他对手");
                    return;
                } else if (GameStatus.Status.Timeout.name().equals(status)) {
                    T.showMsgL(this, "挑战超时，小伙伴已经离开了");
                    return;
                }

                // Against a robot, the progress dialog shows for three seconds and then
                // MSG_CODE_ROBOT_AGAIN reports that the partner has left.
                if (rivalInfo.getUserType() == GameAPI.GameUserType.Robot.getType()) {
                    //如果是机器人跟我对战的，判断我有没有再战的机会
                    if (progress != null && !progress.isShowing()) {
                        progress.show();
                    }
                    handler.sendEmptyMessageDelayed(MSG_CODE_ROBOT_AGAIN, 3000);
                } else {
                    if (isMeInvited) {
                        GameStatus status = new GameStatus();
                        status.setStatus(GameStatus.Status.GameAgain.name());
                        status.setMessageCreateTime(System.currentTimeMillis());
                    } else {
                        //如果是邀请方判断对手是否应为不在目标界面停留，就不能继续邀请了
                        if (!isReceived) {
                            Intent inviteIntent = new Intent(this, MatchingActivity.class);
                            inviteIntent.putExtra("Is_Invite_Friend", true);
                            inviteIntent.putExtra("RivalUserInfo", rivalInfo);
                            inviteIntent.putExtra("key_extra_category", category);
                            startActivity(inviteIntent);
                            finish();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows a non-dismissable invite dialog that WaitTimer closes after MatchingActivity.WAIT_TIME
     * with 1000 ms ticks. Refuse cancels the timer, marks the invite, sends a Refuse reply between
     * the two IM ids, caches the Refuse status keyed by the invite's create time, and goes to
     * GameEntranceActivity. Accept caches Accept and stays on this screen with the progress dialog
     * showing.
     */
    private void showBeInvitedDialog() {
        CommonDialog dialog = new CommonDialog(this, "小伙伴邀请您再战一局", "拒绝", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                waitTimer.cancel();
                // This status is still the activity field; the local GameStatus declared below
                // shadows it only after its declaration.
                status = GameInvite.InviteStatus.Refuse.name();
                invite.setStatus(status);
                MessageUtil.sendReplyMsg(UserManager.getInstance().getImId(GameResultActivity.this), UserManager.getInstance().getImId(GameResultActivity.this, rivalInfo.getId()), invite.getCreateTime(), GameStatus.Status.Refuse);
                GameStatus status = new GameStatus();
                status.setStatus(GameStatus.Status.Refuse.name());
                status.setMessageCreateTime(invite.getCreateTime());
                MessageUtil.updateMessageCache(GameResultActivity.this, status);
                startActivity(new Intent(GameResultActivity.this, GameEntranceActivity.class));
                finish();
            }
        }, "接受", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                if (progress != null && !progress.isShowing()) {
                    progress.show();
                }
                waitTimer.cancel();
                status = GameInvite.InviteStatus.Accept.name();
                invite.setStatus(status);

                GameStatus status = new GameStatus();
                status.setStatus(GameStatus.Status.Accept.name());
                status.setMessageCreateTime(invite.getCreateTime());
                MessageUtil.updateMessageCache(GameResultActivity.this, status);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        waitTimer = new WaitTimer(dialog, MatchingActivity.WAIT_TIME, 1000);
        waitTimer.start();
    }

    /**
     * 超时的处理
     */
    private class WaitTimer extends CountDownTimerUtil {
        private CommonDialog dialog;

        public WaitTimer(CommonDialog dialog, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.dialog = dialog;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            status = GameStatus.Status.Timeout.name();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Built at field initialisation, so it uses the looper of the thread creating the activity,
     * normally the main one. Messages that arrive after finish() are swallowed, and returning true
     * marks each message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case MSG_CODE_RECEIVED:
                    showBeInvitedDialog();
                    break;
                case MSG_CODE_RECEIVE_FROM_INVITED: {
                    //对方发来的再战状态
                    rivalStatus = (GameStatus) msg.obj;
                    if (GameStatus.Status.GameAgain.name().equals(rivalStatus.getStatus())) {
                        // The rival asks for a rematch. Refusing sends a Refuse reply with a
                        // create time of 0L and returns to GameEntranceActivity. Accepting opens
                        // MatchingActivity in invite mode and falls back to the invite's category
                        // when category is null.
                        CommonDialog dialog = new CommonDialog(GameResultActivity.this, "小伙伴邀请您再战一局", "拒绝", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                waitTimer.cancel();
                                status = GameStatus.Status.Refuse.name();
                                MessageUtil.sendReplyMsg(UserManager.getInstance().getImId(GameResultActivity.this), UserManager.getInstance().getImId(GameResultActivity.this, rivalInfo.getId()), 0L, GameStatus.Status.Refuse);
                                startActivity(new Intent(GameResultActivity.this, GameEntranceActivity.class));
                                finish();
                            }
                        }, "接受", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                waitTimer.cancel();
                                status = GameStatus.Status.Accept.name();
                                Intent intent = new Intent(GameResultActivity.this, MatchingActivity.class);
                                intent.putExtra("Is_Invite_Friend", true);
                                intent.putExtra("GameInvite", invite);
                                intent.putExtra("RivalUserInfo", rivalInfo);
                                intent.putExtra("key_extra_category", category == null ? invite.getGameCategory() : category);
                                startActivity(intent);
                                finish();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        waitTimer = new WaitTimer(dialog, MatchingActivity.WAIT_TIME, 1000);
                        waitTimer.start();
                    } else if (GameStatus.Status.Cancel.name().equals(rivalStatus.getStatus())) {
                        //对方取消时不做处理
                    }
                    break;
                }
                case MSG_CODE_ROBOT_AGAIN:
                    // Hides the progress dialog shown by the robot rematch click before offering
                    // to return to game selection; "No" has no listener.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    CommonDialog errDialog = new CommonDialog(GameResultActivity.this, "小伙伴已经离开了，是否重新选择游戏？", "是", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            startActivity(new Intent(GameResultActivity.this, GameEntranceActivity.class));
                            finish();
                        }
                    }, "否", null);
                    errDialog.show();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onDestroy() {
        // Pending messages, such as the 3-second robot message, are removed before teardown so
        // their dialogs never open on a destroyed activity.
        if (handler.hasMessages(MSG_CODE_RECEIVE_FROM_INVITED)) {
            handler.removeMessages(MSG_CODE_RECEIVE_FROM_INVITED);
        }
        if (handler.hasMessages(MSG_CODE_RECEIVED)) {
            handler.removeMessages(MSG_CODE_RECEIVED);
        }
        if (handler.hasMessages(MSG_CODE_ROBOT_AGAIN)) {
            handler.removeMessages(MSG_CODE_ROBOT_AGAIN);
        }
        super.onDestroy();
    }
}
