/*
 * Shows the challenge entry screen: the player's rank and gold, and three grids of game categories
 * (recommended, general and brand), from which one category must be picked before a match can
 * start. initData uses a GameRankInfo passed in the "data" extra or fetches one, and requests the
 * category list in both cases; onResume fetches the player's info again. The category response
 * fills three lists that back three adapters, and each grid's click handler stores the clicked
 * item in myCategory and resets the selection on the other two adapters. Starting a game needs a
 * logged-in user and a chosen category, which is then sent to MatchingActivity under
 * KEY_EXTRA_CATEGORY.
 */
package com.belvora.chemoo.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.TzZhlGridAdapter;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.GameRankInfo;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 挑战入口
 */
public class GameEntranceActivity extends TitleActivity {
    /**
     * Intent extra key under which the chosen GameCategory is handed to MatchingActivity.
     */
    public static final String KEY_EXTRA_CATEGORY = "key_extra_category";

    public int brandCheckedPage;
    public int commonCheckedPage;
    public RadioButton lastButton;

    private LinearLayout ll_rank;

    private RelativeLayout rl_start_game;
    /**
     * Category picked in any of the three grids; it stays null until the first grid click, and
     * while null the start button only shows a prompt.
     */
    private GameCategory myCategory;
    /**
     * The first two entries of the category response are held here, apart from the general and
     * brand lists.
     */
    private GameCategory hotCategory;
    private GameCategory specialCategory;
    /**
     * Holds the parsed category response minus its first two entries; onFinish also reads it to
     * decide whether the error label is shown.
     */
    private List<GameCategory> categories = new ArrayList<GameCategory>();
    /**
     * The three lists behind the three adapters are filled in onSuccess of the category request,
     * after the adapters were built over them.
     */
    private List<GameCategory> brandCates = new ArrayList<>();
    private List<GameCategory> commenCates = new ArrayList<>();
    private List<GameCategory> recommendList = new ArrayList<>();

    private TextView myRankTv, myGoldTv, errTv;
    private long myId;
    private ScrollView scrollView;
    /**
     * Set only from the "data" extra; the retry click reuses it instead of fetching again when it
     * is present.
     */
    private GameRankInfo gameRankInfo;

    private TzZhlGridAdapter adapter1;
    private TzZhlGridAdapter adapter2;
    private TzZhlGridAdapter adapter3;

    private GridView gv_tj ;
    private GridView gv_zh ;
    private GridView gv_brand ;

    @Override
    protected int getContentResId() {
        return R.layout.activity_game_category;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleText("挑战");
        setLeftIcon(R.drawable.titlebar_icon_back);
        gv_brand = (GridView) findView(R.id.gv_brand);
        scrollView = (ScrollView) findView(R.id.layout_content_scroll);
        myRankTv = (TextView) findView(R.id.game_my_rank);
        myGoldTv = (TextView) findView(R.id.game_my_gold);
        errTv = (TextView) findView(R.id.game_category_error);
        rl_start_game = (RelativeLayout) findView(R.id.rl_start_game);
        ll_rank = (LinearLayout) findView(R.id.ll_rank);
        gv_zh = (GridView)findView(R.id.gv_zh);
        gv_tj = (GridView)findView(R.id.gv_tj);

        // The adapters are created over still-empty lists; each grid receives its adapter only
        // after the category response has filled the matching list.
        adapter1 = new TzZhlGridAdapter(this,recommendList);
        adapter2 = new TzZhlGridAdapter(this,commenCates);
        adapter3 = new TzZhlGridAdapter(this,brandCates);


        //推荐的点击
        gv_tj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid handler follows the same pattern: take the clicked item from that
                // grid's own list by position, pass the position to that grid's adapter and -1 to
                // the other two, then refresh all three.
                myCategory = recommendList.get(position);
                adapter1.setSelection(position);
                adapter2.setSelection(-1);
                adapter3.setSelection(-1);
                notifyData();
            }
        });
        //综合的就是点击
        gv_zh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myCategory = commenCates.get(position) ;
                adapter2.setSelection(position);
                adapter1.setSelection(-1);
                adapter3.setSelection(-1);
                notifyData();
            }
        });
        //品牌的点击
        gv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myCategory = brandCates.get(position) ;
                adapter3.setSelection(position);
                adapter1.setSelection(-1);
                adapter2.setSelection(-1);
                notifyData();

            }
        });

    }

    /**
     * All three adapters are notified because every click changes the selection value of each one.
     */
    private void notifyData(){
        adapter1.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
        adapter3.notifyDataSetChanged();
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // The stored uid is reused by the error retry; onResume reads it again.
        myId = UserManager.getInstance().getUid(this);
        // GameInfoActivity puts the player's freshly fetched GameRankInfo under "data"; without it
        // the info is requested here.
        gameRankInfo = (GameRankInfo) intent.getSerializableExtra("data");
        if (gameRankInfo == null) {
            requestGameInfo(myId);
        } else {
            setGameData(gameRankInfo);
        }
        // Categories are requested whether or not rank info came with the intent.
        requestGameCategory();
    }

    @Override
    protected void setListener() {
        errTv.setOnClickListener(this);
        ll_rank.setOnClickListener(this);
        rl_start_game.setOnClickListener(this);

    }

    @Override
    protected void onViewClick(View v) {
        Intent intent;
        LoginPopup loginWindow;
        switch (v.getId()) {
            case R.id.ll_rank:
                // Viewing ranks needs a login; otherwise a LoginPopup is shown over the whole
                // window, anchored on the ll_top view.
                if (!UserManager.getInstance().isLogin(this)) {
                    loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                } else {
                    Intent rankIntent = new Intent(this, GameRankActivity.class);
                    startActivity(rankIntent);
                }
                break;
            // The error label doubles as a retry button and repeats the initData steps: show the
            // stored info or fetch it, then request categories again.
            case R.id.game_category_error:
                if (gameRankInfo == null) {
                    requestGameInfo(myId);
                } else {
                    setGameData(gameRankInfo);
                }
                requestGameCategory();
                break;
            case R.id.rl_start_game:
                //开始游戏
                if (!UserManager.getInstance().isLogin(this)) {
                    loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                } else {
                    // A logged-in user who has not clicked any grid item gets the choose-category
                    // message and stays on this screen.
                    if (myCategory == null) {
                        T.showMsgL(this, getString(R.string.game_choose_category));
                    } else {
                        T.showMsgL(this, myCategory.getParameterValue());
                        intent = new Intent(this, MatchingActivity.class);
                        // The category travels as an intent extra, so GameCategory has to be
                        // Serializable or Parcelable for this putExtra call to compile.
                        intent.putExtra(KEY_EXTRA_CATEGORY, myCategory);
                        startActivity(intent);
                    }
                }
                break;
        }

    }

    /**
     * A null info or a rank of 0 shows the text "暂无排名" in place of a number, so the format
     * argument is either that string or the int rank; gold falls back to 0 only when the info is
     * null.
     */
    private void setGameData(GameRankInfo gameRankInfo) {
        myRankTv.setText(String.format(getString(R.string.game_my_rank),
                gameRankInfo == null || gameRankInfo.getGameRank() == 0 ? "暂无排名" : gameRankInfo.getGameRank()));
        myGoldTv.setText("金币：" + (gameRankInfo == null ? 0 : gameRankInfo.getUsableGoldCount()));
    }

    /**
     * 请求用户游戏信息
     */
    private void requestGameInfo(long userId) {

        // On failure a newly constructed GameRankInfo is shown in place of fetched data.
        GameAPI.getUserGameInfo(this, userId, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, String exceptionString) {
                GameRankInfo gameRankInfo = new GameRankInfo();
                setGameData(gameRankInfo);
            }

            @Override
            public void onSuccess(String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    // The raw response is stored through UserManager before it is parsed.
                    UserManager.getInstance().setGameRankInfo(GameEntranceActivity.this, responseString);
                    GameRankInfo gameInfo = JSON.parseObject(responseString, GameRankInfo.class);
                    if (gameInfo != null) {
                        // The avatar from the response is copied into both the cached UsersInfo
                        // and UserLogin, and each is written back as JSON only when it could be
                        // parsed.
                        String avatar = gameInfo.getAvatarFile();//新获得用户的头像在，更新保存的用户信息
                        UsersInfo ui = UserManager.getInstance().parseUserInfo(GameEntranceActivity.this);
                        UserLogin ul = UserManager.getInstance().parseUserLogin(GameEntranceActivity.this);
                        if (ui != null) {
                            ui.setAvatarFile(avatar);
                            UserManager.getInstance().cacheUserInfo(JSON.toJSONString(ui), GameEntranceActivity.this);
                        }
                        if (ul != null) {
                            ul.setAvatarFile(avatar);
                            UserManager.getInstance().cacheUserLogin(JSON.toJSONString(ul), GameEntranceActivity.this);
                        }
                        setGameData(gameInfo);
                    }
                }
            }
        });
    }

    /**
     * 请求对战类别
     */
    private void requestGameCategory() {
        // onStart hides the error label and shows the progress dialog if it is not already
        // showing.
        GameAPI.getGameCategory(this, new ResponseHandler() {
            @Override
            public void onStart() {
                errTv.setVisibility(View.INVISIBLE);
                if (progress != null && !progress.isShowing()) {
                    progress.show();
                }
                super.onStart();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // Failure shows the error label; onFinish then sets its visibility again from the
                // category list.
                errTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    errTv.setVisibility(View.INVISIBLE);
                    // The response is a JSON array; the first two entries are taken as the
                    // recommended categories and the rest are split by parent id. With fewer than
                    // two entries only those present are recommended.
                    categories.addAll(JSON.parseArray(responseString, GameCategory.class));
                    //前两项为推荐类别
                    hotCategory = categories.isEmpty() ? null : categories.remove(0);
                    specialCategory = categories.isEmpty() ? null : categories.remove(0);

                    //推荐
                    if (hotCategory != null) recommendList.add(hotCategory);
                    if (specialCategory != null) recommendList.add(specialCategory);
                    // The recommended grid gets its adapter only now, after recommendList holds
                    // zero to two entries.
                    gv_tj.setAdapter(adapter1);

                    //准备品牌和综合的数据
                    for (GameCategory category : categories){
                        // Only a parent id equal to the Brand type goes to the brand grid; any
                        // other parent id, unknown ones included, lands in the general grid.
                        if(category.getParentId() == GameCategory.CategoryType.Brand.getType()){
                            brandCates.add(category);
                        }else{
                            commenCates.add(category);
                        }
                    }

                    gv_zh.setAdapter(adapter2);
                    gv_brand.setAdapter(adapter3);
                }
            }

            @Override
            public void onFinish() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // The decision rests on categories, which by now holds only the entries after the
                // first two; with two or fewer entries received the label is shown.
                if (categories != null && categories.size() > 0) {
                    errTv.setVisibility(View.INVISIBLE);
                } else {
                    errTv.setVisibility(View.VISIBLE);
                }
                super.onFinish();
                // The scroll to the top is posted to the view's queue so it runs after the current
                // work that hands the grids their new adapters.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });
            }
        });
    }

    /**
     * Runs on every resume, the first one included, so the rank and gold are fetched again
     * whenever the screen comes back, for example after a login.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myId = UserManager.getInstance().getUid(this);
        requestGameInfo(myId);
    }
}
