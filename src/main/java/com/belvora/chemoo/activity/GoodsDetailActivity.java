/*
 * Shows one goods item's detail screen, with a header for price, stock, sales, follow state and an
 * image banner, above a paged list of comments. Start-up inflates that header into the list view,
 * fetches the goods detail and loads comment page 0. After that, pulling up the list loads further
 * pages through the shared `page` counter, and swiping down from the top resets it to 0. The buy
 * button opens a ShoppingPop after a login check, and its quantity and spec choice go into an
 * intent for OrderActivity. The follow button posts an attention toggle, and most click handlers
 * depend on the fetched `bean`.
 */
package com.belvora.chemoo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.GoodsCommentAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.banner.BannerAdapter;
import com.belvora.chemoo.banner.BannerItem;
import com.belvora.chemoo.banner.BannerViewPager;
import com.belvora.chemoo.banner.IBannerItem;
import com.belvora.chemoo.bean.GoodsComment;
import com.belvora.chemoo.bean.GoodsDetail;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.user.WebViewActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.ui.view.ShoppingPop;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements three callbacks: SwipyRefreshLayout for top swipes, ExpertXListView for load-more,
 * and ShoppingPop.ColorBack, which reports the spec chosen in the popup through back().
 */
public class GoodsDetailActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, ShoppingPop.ColorBack {


    private ImageView iv_back;
    private TextView tv_comment_num;
    private TextView tv_kuaidi;
    private TextView tv_kucun;
    private TextView tv_goumai;
    private TextView tv_name;
    private TextView tv_sprice;
    private TextView tv_price;
    private TextView tv_jinbi_num;
    /**
     * Not bound in initView; showPop assigns it from the popup's content view, so the quantity
     * handlers read the popup that is currently shown.
     */
    private TextView tv_num;
    private TextView tv_jinbi_text;
    RelativeLayout rl_params;
    private Button btn_goumai;
    private Button btn_gz;
    private SwipyRefreshLayout swipe_refresh;
    private ExpertXListView mListView;
    private List<GoodsComment.Comment> list;


    View headerView;
    BannerViewPager bannerViewPager;
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Adapts the banner's own loader interface to the Universal Image Loader singleton, passing
     * the shared `options` for each image.
     */
    class ImageDownload implements com.belvora.chemoo.banner.ImageLoader {
        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            imageLoader.displayImage(url, imageView, options);
        }
    }

    /**
     * Zero-based comment page index: onLoadMore increments it before requesting, a failed request
     * rolls it back, and a top swipe resets it to 0; page 0 replaces the list while later pages
     * append.
     */
    int page = 0;

    ShoppingPop shoppingPop;

    /**
     * Goods id from the "infoid" intent extra, defaulting to 0, sent as the id in the detail,
     * comment and attention requests.
     */
    private   long infoid;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_layout_margin;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Read before initView(headerView), because that call starts requestGoodsDetail, which
        // puts infoid into its URL.
        this.infoid = getIntent().getLongExtra("infoid",0L);
        btn_goumai = (Button) findViewById(R.id.btn_goumai);
        btn_gz = (Button) findViewById(R.id.btn_gz);
        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow, R.color.refresh_green);
        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        // Only bottom load-more is handled by the list; top refresh comes from the surrounding
        // SwipyRefreshLayout.
        mListView.setPullRefreshEnable(false);
        // Drops the list's built-in header so the goods header inflated next sits at the top.
        mListView.removeHeaderView(mListView.getHeaderView());
        headerView = View.inflate(this, R.layout.header_goods_detail, null);
        // Binds the header's views and starts the detail request; btn_gz is already bound above,
        // so the detail callback can set its label.
        initView(headerView);
        mListView.addHeaderView(headerView);//添加头部
        list = new ArrayList<>();
        // The adapter starts with an empty list so the list view has one before comments arrive;
        // page 0 results later replace its data through setResult.
        adapter = new GoodsCommentAdapter(this, list);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {

        // Loads comment page 0, since `page` starts at 0; the detail request was already started
        // while the header was bound.
        requestCommentList();

    }

    @Override
    protected void setListener() {
        btn_goumai.setOnClickListener(this);
        // rl_params and iv_back live in the header, so they are non-null only because
        // initView(View) ran earlier.
        rl_params.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_gz.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        // One intent is shared by the branches that start another activity; each sets its own
        // target class and extras.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                GoodsDetailActivity.this.finish();
                break;
            case R.id.iv_cancel:
                shoppingPop.dismiss();
                // Restores the full window alpha, undoing the 0.5 dim that showPop applies.
                setBackgroundAlpha(1f,this);
                break;
            case R.id.iv_jian:
                // Quantity is parsed from the popup's text, with 1 as the floor: "1" shows a toast
                // and stays 1, while "3" becomes "2".
                int count=Integer.valueOf((String) tv_num.getText());
                if (count==1){
                    Toast.makeText(GoodsDetailActivity.this,"不能再减了哦",Toast.LENGTH_SHORT).show();
                }else {
                count--;
                tv_num.setText(count+"");}
                break;
            case R.id.iv_add:
                int count2=Integer.valueOf((String) tv_num.getText());
                // Stock is the ceiling: with skuCount 5 and text "4" it becomes "5", while text
                // "5" shows a toast and stays 5; the text is rewritten in both cases.
                if (count2<bean.getData().getSkuCount()){
                    count2++;
                }else {Toast.makeText(GoodsDetailActivity.this,"库存不足！",Toast.LENGTH_SHORT).show();}

                tv_num.setText(count2+"");
                break;
            case R.id.rl_params:
                // The detail may not have loaded yet; once loaded, this opens a web view with the
                // goods link as the URL and its topic as the title.
                if (bean == null || bean.getData() == null) {
                    break;
                }
                intent.setClass(GoodsDetailActivity.this, WebViewActivity.class);
                intent.putExtra("webview_url", bean.getData().getLink());
                intent.putExtra("webview_title", bean.getData().getTopic());
                startActivity(intent);
                break;
            case R.id.btn_goumai_pop:
                // Order confirmation needs a login, then stock of at least 1, then either an empty
                // param list or a spec already chosen through back(). With no params it proceeds
                // without color extras; with params and mColor still null it only shows a toast.
                if (!UserManager.getInstance().isLogin(this)) {
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
                }else {
                    if (bean!=null){
                        if (bean.getData().getSkuCount()<1){
                            T.showMsgL(GoodsDetailActivity.this, "库存不足！");
                        }else {
                            if (bean.getData().getParamList().size() == 0 || mColor != null) {
                                shoppingPop.dismiss();
                                setBackgroundAlpha(1f, this);
                                // The chosen quantity travels as an int parsed from the popup's
                                // text, for example "2" becomes 2.
                                intent.putExtra("count", Integer.valueOf((String) tv_num.getText()));
                                if (mColor != null) {
                                    intent.putExtra("colorId", mColorId);
                                    intent.putExtra("color", mColor);
                                }

                                // Passing the whole detail object as an extra requires GoodsDetail
                                // to be Serializable or Parcelable under the Intent API.
                                intent.putExtra("bean", bean);
                                intent.setClass(GoodsDetailActivity.this, OrderActivity.class);
                                startActivity(intent);

                            }else {
                                T.showMsgL(GoodsDetailActivity.this, "请选择规格！");
                            }}
                    }

                }
                break;
            // Following or unfollowing is offered only to logged-in users; others get the login
            // popup anchored on ll_top.
            case  R.id.btn_gz:           if (!UserManager.getInstance().isLogin(this)) {
                LoginPopup loginWindow = new LoginPopup(this);
                loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);
            } else {
                attentionGoods();

            }
                break;
            case R.id.btn_goumai:
                //判断是否登陆
                if (!UserManager.getInstance().isLogin(GoodsDetailActivity.this)) {
                    LoginPopup loginWindow = new LoginPopup(GoodsDetailActivity.this);
                    loginWindow.showAtLocation((View) findViewById(R.id.ll_top), Gravity.FILL, 0, 0);

                } else {   if (bean!=null){
                    showPop();
                }
                }
                break;
        }
    }
    /**
     * Mirrors the server's follow state: it is seeded from isFollowed in the detail response and
     * flipped only when an attention request succeeds.
     */
    boolean isAttention=false;
    /**
     * Kept as a field so the response callback can tell whether it sent CANCEL or ATTENTION.
     */
    String type="ATTENTION";
    /**
     * Sends CANCEL when already followed and ATTENTION otherwise, posting the type with the goods
     * id. A response code of 10001 flips isAttention and the button label; any other code shows a
     * failure toast. The progress dialog is shown on start and dismissed on finish, whatever the
     * outcome.
     */
    private void attentionGoods() {
        if (isAttention) {
            type = "CANCEL";
        } else {
            type = "ATTENTION";
        }
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("id", infoid);

        HttpUtil.getInstance().post(GoodsDetailActivity.this, "https://api.shop.example/attention/goods", params, new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // This endpoint's statuses_code is read as an int, while the detail and comment
                // responses compare it as the string "10001".
                int code = GsonUtil.resolveJson(new String(responseBody), "statuses_code");
                if (code == 10001) {
                    if (type.equals("CANCEL")) {
                        DialogUIUtils.showToastCenter("取消关注成功！");
                        isAttention = false;
                        btn_gz.setText("关注");
                    } else {
                        DialogUIUtils.showToastCenter("关注成功！");
                        isAttention = true;
                        btn_gz.setText("已关注");
                    }

                } else {
                    DialogUIUtils.showToastCenter("请求失败！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUIUtils.showToastCenter(error.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();

            }
        });
    }


    /**
     * Binds the header's widgets, strikes through the original price, and then starts the detail
     * request.
     */
    private void initView(View inflate) {
        iv_back = (ImageView) inflate.findViewById(R.id.iv_back);
        rl_params = (RelativeLayout) inflate.findViewById(R.id.rl_params);
        tv_comment_num = (TextView) inflate.findViewById(R.id.tv_comment_num);
        tv_sprice = (TextView) inflate.findViewById(R.id.tv_sprice);
        tv_price = (TextView) inflate.findViewById(R.id.tv_price);
        tv_jinbi_num = (TextView) inflate.findViewById(R.id.tv_jinbi_num);
        tv_name = (TextView) inflate.findViewById(R.id.tv_name);
        tv_kuaidi = (TextView) inflate.findViewById(R.id.tv_kuaidi);
        tv_kucun = (TextView) inflate.findViewById(R.id.tv_kucun);
        tv_goumai = (TextView) inflate.findViewById(R.id.tv_goumai);
        tv_jinbi_text = (TextView) inflate.findViewById(R.id.tv_jinbi_text);
        bannerViewPager = (BannerViewPager) inflate.findViewById(R.id.bvp);

        tv_price.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG );  //中划线

        requestGoodsDetail();


    }

    /**
     * Null until the first detail response arrives; it is assigned even when the status code is
     * not 10001.
     */
    GoodsDetail bean;
    private void requestGoodsDetail() {
        // Fetches the detail by id; the views and follow state are filled only when statuses_code
        // is "10001", and a toast is shown otherwise.
        CommonAPI.get(this, "https://api.shop.example/goods/content?id="+infoid, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(getApplicationContext(), exceptionString + "请求失败！");
            }

            @Override
            public void onSuccess(String responseString) {
                bean = GsonUtil.GsonToBean(responseString, GoodsDetail.class);
                if (bean.getStatuses_code().equals("10001")) {
                    tv_sprice.setText("¥"+bean.getData().getPresentPrice());
                    tv_price.setText("¥"+bean.getData().getOriginalPrice());
                    tv_jinbi_num.setText(bean.getData().getGoldPrice()+"");
                    tv_name.setText(bean.getData().getTopic());
                    tv_kuaidi.setText("快递："+bean.getData().getCourierFees());
                    tv_kucun.setText("库存"+bean.getData().getSkuCount()+"个");
                    tv_goumai.setText(bean.getData().getSaleCount()+"人购买");

                    // A wp value of 1 hides both the gold price number and its label.
                    if(bean.getData().getWp()==1){
                        tv_jinbi_num.setVisibility(View.GONE);
                        tv_jinbi_text.setVisibility(View.GONE);
                    }
                    isAttention=bean.getData().isFollowed();
                    if (isAttention){
                        btn_gz.setText("已关注");
                    }else {
                        btn_gz.setText("关注");
                    }
                    // The banner is built only after a successful detail response, from its
                    // picture list.
                    initViewPager(bean);
                }else {
                    T.showMsgL(GoodsDetailActivity.this, "获取商品详情失败！");
                }

            }
            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    /*
  * 商品图片轮播
  * */
    private void initViewPager(GoodsDetail bean) {
        // The banner is set up only when the picture list is non-empty; each picture URL becomes a
        // BannerItem drawn through ImageDownload, and the item click handler does nothing.
        bannerViewPager = (BannerViewPager) findViewById(R.id.bvp);
        BannerAdapter adapter = new BannerAdapter(new ImageDownload ());
        List<IBannerItem> list = new ArrayList<>();

        if (bean.getData().getPicture()!=null&&bean.getData().getPicture().size()!=0) {
            for (int i = 0; i < bean.getData().getPicture().size(); i++) {
                list.add(new BannerItem(bean.getData().getPicture().get(i)));
            }
            adapter.setData(this, list);
            bannerViewPager.setBannerAdapter(adapter);
            bannerViewPager.setBannerItemClick(new BannerViewPager.OnBannerItemClick<IBannerItem>() {
                @Override
                public void onClick(IBannerItem data) {
                }
            });
        }
    }

    /**
     * Filled by back() from the popup; a non-null mColor is what marks a spec as chosen at order
     * confirmation.
     */
    private long mColorId = 0;
    private String mColor;
    @Override
    public void back(long colorId, String color) {
        mColorId = colorId;
        mColor = color;
    }

    GoodsCommentAdapter adapter;

    /**
     * This list-view callback is left empty because pull refresh on the list is disabled in
     * initView.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
         // The page number advances before the request; if it fails, onFailure steps it back.
         ++page;
        requestCommentList();
    }
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a swipe from the top reloads: it plays the list animation, resets to page 0 and
        // requests again.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(GoodsDetailActivity.this,
                    R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            page = 0;
            requestCommentList();

        }
    }

    /*
    * 商品讨论评论列表
    * */
    private void requestCommentList() {
        // Requests the comments for the current page and goods id.
        CommonAPI.get(this, "https://api.shop.example/goods/commentList?page=" + page+"&id="+infoid, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(getApplicationContext(), exceptionString + "请求失败！");
                // Rolling back lets the next load-more retry the same page: if page 2 fails it
                // becomes 1, and the next pull asks for 2 again.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String responseString) {
                GoodsComment bean = GsonUtil.GsonToBean(responseString, GoodsComment.class);
                if (bean.getStatuses_code().equals("10001")) {
                    // Page 0 sets the comment count label (a zero count shows the no-reviews text)
                    // and replaces the adapter's whole list.
                    if (page == 0) {
                        if (bean.getCount()==0){
                            tv_comment_num.setText("暂无评价");
                        }else {
                            tv_comment_num.setText("评价（"+bean.getCount()+"）");
                        }
                        // The `list` field now refers to the server's list rather than the one the
                        // adapter was created with.
                        list = bean.getData();
                        if (adapter == null) {
                            adapter = new GoodsCommentAdapter(GoodsDetailActivity.this, list);
                            mListView.setAdapter(adapter);
                        } else {
                            adapter.setResult(list);
                            adapter.notifyDataSetChanged();
                        }
                        if (list.size()==0){
                            // An empty first page shows a no-comments footer message.
                            mListView.hintFooterStr("暂无评论");

                        }
                    } else {
                        // Later pages append to the adapter; an empty page means the end, so
                        // load-more stops and the footer shows a no-more message.
                        if (bean.getData().size() != 0) {
                            adapter.add(bean.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            mListView.stopLoadMore();
                            mListView.hintFooterStr("没有更多了");
                        }
                    }
                    // Also called from onFinish, so any outcome ends the indicators. It ends both
                    // the swipe refresh and the load-more indicator and makes the refresh layout
                    // visible.
                    onLoad();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onLoad();
            }
        });
    }


    /**
     * Builds a fresh popup from the current detail each time and anchors it at the bottom centre
     * over the buy button. It dims the window to 0.5 alpha and rebinds tv_num to the new popup's
     * quantity view.
     */
    private void showPop() {
        shoppingPop = new ShoppingPop(this,bean,this);
        shoppingPop.showAtLocation((View) findViewById(R.id.btn_goumai), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Registers this activity for spec callbacks, so back() receives the chosen color id and
        // name.
        shoppingPop.setOnColorListener(this);
        setBackgroundAlpha(0.5f,this);
        tv_num= (TextView) shoppingPop.getContentView().findViewById(R.id.tv_num);
    }

    /**
     * Ends both refresh indicators and makes the swipe layout visible; it is called after a
     * successful page and again from onFinish.
     */
    private void onLoad() {
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();

    }

    /**
     * Casts the context to Activity, so it must be called with an Activity. It sets the window's
     * alpha and adds FLAG_DIM_BEHIND: 0.5 dims the screen while the popup is open, and 1 restores
     * it.
     */
    public static void setBackgroundAlpha(float bgAlpha,Context mContext)
    {
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)mContext).getWindow().setAttributes(lp);
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open purchase popup and restores the window alpha, and finishes the
        // activity only when no popup is showing.
        if(shoppingPop!=null&&shoppingPop.isShowing()){
            shoppingPop.dismiss();
            setBackgroundAlpha(1f,this);
        }else {
            GoodsDetailActivity.this.finish();
        }

    }

}
