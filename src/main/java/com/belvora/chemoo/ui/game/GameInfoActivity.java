/*
 * Shows one player's game profile: avatar, nickname, rank and win, draw and loss counts. The
 * "from_others" extra decides whose profile it is: when false, the player's own cached
 * GameRankInfo is drawn at once and then refreshed by uid; when true, only the "userId" extra's
 * info is fetched. Each successful fetch is kept in newRankInfo, and only the player's own info is
 * written back to the cache. A logged-in user's tap on the start button opens
 * GameEntranceActivity, handing over the player's own fetched info, and closes this screen.
 */
package com.belvora.chemoo.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.DialogHelper;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GameRankInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GameInfoActivity extends TitleActivity {

    private TextView nameTv, rankingTv, winTv, drawTv, loseTv, beginTv;
    private GameRankInfo gameRankInfo;
    private ImageView avatarIv;
    /**
     * otherId is -1 when the intent carries no "userId" extra.
     */
    private long myId, otherId;
    private boolean fromOthers;
    /**
     * Last successfully parsed fetch result; it stays null until a request succeeds.
     */
    private GameRankInfo newRankInfo;

    @Override
    protected int getContentResId() {
        return R.layout.activity_gameinfo;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleText("挑战");
        setLeftIcon(R.drawable.titlebar_icon_back);
        avatarIv = (ImageView) findView(R.id.gameinfo_avatar);
        nameTv = (TextView) findView(R.id.gameinfo_name);
        rankingTv = (TextView) findView(R.id.gameinfo_ranking);
        winTv = (TextView) findView(R.id.gameinfo_win);
        drawTv = (TextView) findView(R.id.gameinfo_draw);
        loseTv = (TextView) findView(R.id.gameinfo_lose);
        beginTv = (TextView) findView(R.id.gameinfo_button);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // With a null intent no ids are read and no request is made.
        if (intent != null) {
            myId = UserManager.getInstance().getUid(this);
            otherId = intent.getLongExtra("userId", -1);
            fromOthers = intent.getBooleanExtra("from_others", false);
            gameRankInfo = UserManager.getInstance().getGameRankInfo(this);
            if (!fromOthers) {
                // Cached data is drawn first so the screen is filled while the fresh request runs.
                setUserData(gameRankInfo);
                requestGameInfo(myId);
            } else {
                requestGameInfo(otherId);
            }
        }
    }

    @Override
    protected void setListener() {
        beginTv.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.gameinfo_button:
                //开始游戏
                if (!UserManager.getInstance().isLogin(this)) {
                    DialogHelper.promptShouldLogin(this);
                } else {
                    Intent intent = new Intent(this, GameEntranceActivity.class);
                    // The own user's latest fetched info is passed on so the entrance screen can skip its own
                    // request; without it that screen fetches.
                    if (!fromOthers && newRankInfo != null) {
                        intent.putExtra("data", newRankInfo);
                    }
                    startActivity(intent);
                    // Finishing here keeps this profile screen from sitting beneath the entrance
                    // screen in the back stack.
                    this.finish();
                }
                break;
        }

    }

    /**
     * A null info draws the fallback: avatar and nickname from UserManager, no rank and zero
     * counts.
     */
    private void setUserData(GameRankInfo userInfo) {
        if (userInfo != null) { //获得了用户信息
            ImageLoader.getInstance().displayImage(userInfo.getAvatarFile(),
                    avatarIv, CheMaHeApp.getAvatarOption());
            nameTv.setText(userInfo.getNickname());

            SpannableString ss;
            // With rank 0 the whole text is coloured; otherwise only the part after the first
            // space is, e.g. "你的排名 7" has its space at index 4, so the span covers index 5 to 6,
            // the digit 7.
            if (userInfo.getGameRank() == 0) {
                String rank = "暂无排名";
                ss = StringUtil.getSpanString(rank, 0, rank.length(),
                        R.color.main_color, GameInfoActivity.this);
            } else {
                String rank = fromOthers ? "他的排名 " + userInfo.getGameRank() : "你的排名 " + userInfo.getGameRank();
                ss = StringUtil.getSpanString(rank, rank.indexOf(" ") + 1, rank.length(),
                        R.color.main_color, GameInfoActivity.this);
            }
            rankingTv.setText(ss);
            winTv.setText("胜" + userInfo.getWinCount());
            drawTv.setText("平" + userInfo.getDrawCount());
            loseTv.setText("负" + userInfo.getLoseCount());
        } else {
            ImageLoader.getInstance().displayImage(UserManager.getInstance().getAvatar(this),
                    avatarIv, CheMaHeApp.getAvatarOption());
            nameTv.setText(UserManager.getInstance().getNick(this));
            rankingTv.setText("暂无排名");
            // The fallback has no span, so the colour is set on the whole TextView.
            rankingTv.setTextColor(getResources().getColor(R.color.main_color));
            winTv.setText("胜0");
            drawTv.setText("平0");
            loseTv.setText("负0");
        }
    }

    /**
     * 请求用户游戏信息
     */
    private void requestGameInfo(long userId) {
        GameAPI.getUserGameInfo(this, userId, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is shown only if it is not already up, so repeated requests do not
                // stack it.
                if (!progress.isShowing()) {
                    progress.show();
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
            }

            @Override
            public void onSuccess(String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    // Only the player's own info is cached, so viewing another player never
                    // overwrites it.
                    if (!fromOthers) {
                        UserManager.getInstance().setGameRankInfo(GameInfoActivity.this, responseString);
                    }
                    // Overwritten on every success; if parsing yields null, setUserData draws the
                    // fallback.
                    newRankInfo = JSON.parseObject(responseString, GameRankInfo.class);
                    setUserData(newRankInfo);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progress.isShowing()) progress.dismiss();
            }
        });
    }

}
