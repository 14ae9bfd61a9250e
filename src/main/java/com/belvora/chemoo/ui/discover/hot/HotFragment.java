/*
 * Builds the discover "hot" page from one Hot object fetched by getHotData and re-fetched on
 * pull-down. refreshData copies the first edit, live, tutorial and destination item and the first
 * two guides into fields and images. setEquipData fills up to six tiles in a two-column grid that
 * initEquipView builds in code and appends to hotLayout. onViewClick reads those same fields: once
 * an item is loaded, its image opens a detail web view using the item's ad URL if valid, otherwise
 * the section URL plus "/" plus its id. Before any data arrives, or from a section's hint text,
 * the click opens that section's list activity instead.
 */
package com.belvora.chemoo.ui.discover.hot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.HotAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Hot;
import com.belvora.chemoo.vo.HotDestination;
import com.belvora.chemoo.vo.HotEdit;
import com.belvora.chemoo.vo.HotEquipment;
import com.belvora.chemoo.vo.HotGuide;
import com.belvora.chemoo.vo.HotLive;
import com.belvora.chemoo.vo.HotTutorial;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现 热门
 */
public class HotFragment extends BaseFragment {

    private PullToRefreshScrollView scrollView;

    private LinearLayout hotLayout;
    // 车马厂热门编辑选编
    private TextView editHintTv;
    private RelativeLayout editLayout;
    private ImageView editImg;
    private TextView editTopic;
    // 直播
    private TextView liveHintTv;
    private ImageView liveImg;
    /**
     * Height for 16:9 banners: screen width times 9/16, used by the edit and destination images.
     */
    private int scaleHeight;
    // 教程
    private TextView tutorialHintTv;
    private ImageView tutorialImg;
    // 目的地
    private TextView destinationHintTv;
    private ImageView destinationImg;
    // 车友
    private TextView guideHintTv;
    private RelativeLayout guideLayout;
    private ImageView guideImg1;
    private ImageView guideImg2;
    private int screenWidth;
    // 装备
    private TextView equipHintTv;
    private GridLayout equipGrid;
    /**
     * The six grid tiles in grid order; index i shows the equipment at index i of the latest
     * equipment list.
     */
    private List<ImageView> equipImgViews = new ArrayList<>();

    /**
     * Latest parsed response; the item fields below are taken from it by refreshData and keep
     * their old values when a section comes back empty.
     */
    private Hot hot;
    private HotEdit edit;
    private HotLive live;
    private HotTutorial tutorial;
    private HotDestination destination;
    private HotGuide guide1;
    private HotGuide guide2;
    // 装备 Grid 布局
    private int HORIZONTAL_MARGIN = 1;
    private int EQUIPMENT_COUNT = 6;

    /**
     * All equipment tiles share this single id, so onViewClick reaches one case for any of them
     * and tells them apart by the HotEquipment in the view's tag.
     */
    private static final int ID_EQUIPMENT = android.R.id.undo;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_hot;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Half the screen after a 2 px centre gap; e.g. a 1080 px screen gives (1080 - 2) / 2 =
        // 539.
        int halfScreenWidth = (ScreenUtil.getScreenW(getActivity()) - 2) / 2;

        scrollView = (PullToRefreshScrollView) findView(R.id.hot_scrollView);
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        hotLayout = (LinearLayout) findView(R.id.hot_layout);
        // 车马厂热门
        editHintTv = (TextView) findView(R.id.hot_edit_choice_hint);
        editLayout = (RelativeLayout) findView(R.id.hot_edit_choice_layout);
        editImg = (ImageView) findView(R.id.hot_edit_choice_img);
        editTopic = (TextView) findView(R.id.hot_edit_choice_title);
        // 车友会直播
        liveHintTv = (TextView) findView(R.id.hot_live_hint);
        liveImg = (ImageView) findView(R.id.hot_live_img);
        liveImg.getLayoutParams().height = halfScreenWidth;
        // 教程
        tutorialHintTv = (TextView) findView(R.id.hot_tutorial_hint);
        tutorialImg = (ImageView) findView(R.id.hot_tutorial_img);
        tutorialImg.getLayoutParams().height = halfScreenWidth;
        // 目的地
        destinationHintTv = (TextView) findView(R.id.hot_destination_hint);
        destinationImg = (ImageView) findView(R.id.hot_destination_img);
        // 车友
        guideHintTv = (TextView) findView(R.id.hot_guide_hint);
        guideLayout = (RelativeLayout) findView(R.id.hot_guide_layout);
        guideImg1 = (ImageView) findView(R.id.hot_guide_img1);
        guideImg2 = (ImageView) findView(R.id.hot_guide_img2);
        // Square guide images are 10 px narrower than half the screen, e.g. 539 - 10 = 529 px on a
        // 1080 px screen; initData assigns these heights again.
        guideImg1.getLayoutParams().width = halfScreenWidth - 10;
        guideImg1.getLayoutParams().height = halfScreenWidth - 10;   //车友图片 宽高一致
        guideImg2.getLayoutParams().width = halfScreenWidth - 10;
        guideImg2.getLayoutParams().height = halfScreenWidth - 10;   //车友图片 宽高一致
        // 装备
        equipHintTv = (TextView) findView(R.id.hot_equipment_hint);
        initEquipView();
    }

    private void initEquipView() {
        // The grid is created in code instead of the layout file and appended as the last child of
        // hotLayout, below everything the layout already holds.
        equipGrid = new GridLayout(getActivity());
        ViewGroup.LayoutParams linParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        equipGrid.setLayoutParams(linParams);
        equipGrid.setColumnCount(2);
        equipGrid.setBackgroundColor(getResources().getColor(R.color.content_background_color));

        for (int i = 0; i < EQUIPMENT_COUNT; i++) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            ImageView img = new ImageView(getActivity());
            equipGrid.addView(img);
            // 装备宽度为屏幕宽度的1/2
            params.width = (ScreenUtil.getScreenW(getActivity()) - HORIZONTAL_MARGIN * 2) / 2;
            // 装备高度为宽度的3/4
            params.height = params.width * 3 / 4;
            // Even indices are the left column and get a right margin; odd indices are the right
            // column and get a left margin, and both get 2 px below.
            if (i % 2 == 0) {
                params.setMargins(0, 0, HORIZONTAL_MARGIN, HORIZONTAL_MARGIN * 2);
            } else {
                params.setMargins(HORIZONTAL_MARGIN, 0, 0, HORIZONTAL_MARGIN * 2);
            }
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setId(ID_EQUIPMENT);
            // Tiles start with no tag, so a click before equipment data arrives opens
            // HotEquipmentActivity.
            img.setOnClickListener(this);
            equipImgViews.add(img);
        }
        hotLayout.addView(equipGrid);
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        screenWidth = ScreenUtil.getScreenW(activity);
        // On a 1080 px screen this is 1080 * 9 / 16 = 607 after integer truncation.
        scaleHeight = screenWidth * 9 / 16;

        editImg.getLayoutParams().height = scaleHeight;

        // These heights repeat assignments made in initView for the same views; whichever of the
        // two methods runs later decides the final size. E.g. at 1080 px, live and tutorial become
        // (1080 - 4) / 2 = 538 high here versus 539 there.
        int halfScreen1 = (screenWidth - 4) / 2;
        liveImg.getLayoutParams().height = halfScreen1;

        tutorialImg.getLayoutParams().height = halfScreen1;

        destinationImg.getLayoutParams().height = scaleHeight;

        int halfScreen2 = (screenWidth - 2) / 2;
        // Guide images become 4:3 in height, e.g. 539 * 3 / 4 = 404 on a 1080 px screen, while
        // their width stays as set in initView.
        guideImg1.getLayoutParams().height = halfScreen2 * 3 / 4;
        guideImg2.getLayoutParams().height = guideImg1.getLayoutParams().height;

        getHotData();
    }

    @Override
    protected void setListener() {
        scrollView.setOnRefreshListener(refreshListener);

        editHintTv.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        editImg.setOnClickListener(this);
        editTopic.setOnClickListener(this);
        liveHintTv.setOnClickListener(this);
        liveImg.setOnClickListener(this);
        tutorialHintTv.setOnClickListener(this);
        tutorialImg.setOnClickListener(this);
        destinationHintTv.setOnClickListener(this);
        destinationImg.setOnClickListener(this);
        guideHintTv.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        guideImg1.setOnClickListener(this);
        guideImg2.setOnClickListener(this);
        equipHintTv.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        Intent intent = new Intent();
        // A new Intent is built per click; each case either targets a section list activity or
        // ImmersiveWebViewActivity with a fixed title and a url extra.
        switch (v.getId()) {
            case ID_EQUIPMENT:
                HotEquipment equipment = (HotEquipment) v.getTag();
                // A tile with no tag, whether no data has arrived yet or never set, falls back to
                // the full equipment list.
                if (null == equipment) {
                    intent.setClass(getActivity(), HotEquipmentActivity.class);
                    startActivity(intent);
                    break;
                }
                intent.setClass(getActivity(), ImmersiveWebViewActivity.class);
                intent.putExtra("title", "详情");
                // An ad URL is used only when URLUtil accepts it as a valid URL; otherwise the
                // section's detail URL is formed from the item id.
                if (URLUtil.isValidUrl(equipment.getAdUrl())) {
                    intent.putExtra("url", equipment.getAdUrl());
                } else {
                    intent.putExtra("url", HotAPI.HotUrl.URL_HOT_EQUIPMENT.getUrl() + "/" + equipment.getId());
                }
                startActivity(intent);
                break;
            case R.id.hot_edit_choice_hint:
                intent.setClass(getActivity(), HotEditActivity.class);
                startActivity(intent);
                break;
            case R.id.hot_edit_choice_img:
                if (null == edit) {
                    intent.setClass(getActivity(), HotEditActivity.class);
                    startActivity(intent);
                    break;
                }
                intent.setClass(getActivity(), ImmersiveWebViewActivity.class);
                intent.putExtra("title", "详情");
                if (URLUtil.isValidUrl(edit.getAdUrl())) {
                    intent.putExtra("url", edit.getAdUrl());
                } else {
                    intent.putExtra("url", HotAPI.HotUrl.URL_HOT_EDIT.getUrl() + "/" + edit.getId());
                }
                startActivity(intent);
                break;
            case R.id.hot_live_hint:
                intent.setClass(getActivity(), HotLiveActivity.class);
                startActivity(intent);
                break;
            case R.id.hot_tutorial_hint:
                intent.setClass(getActivity(), HotTutorialActivity.class);
                startActivity(intent);
                break;
            case R.id.hot_live_img:
                if (null == live) {
                    intent.setClass(getActivity(), HotLiveActivity.class);
                    startActivity(intent);
                    break;
                }
                intent.setClass(getActivity(), ImmersiveWebViewActivity.class);
                intent.putExtra("title", "详情");
                // Live and tutorial items have no ad URL branch; they always open the section URL
                // plus the item id.
                intent.putExtra("url", HotAPI.HotUrl.URL_HOT_LIVE.getUrl() + "/" + live.getId());
                startActivity(intent);
                break;
            case R.id.hot_tutorial_img:
                if (null == tutorial) {
                    intent.setClass(getActivity(), HotTutorialActivity.class);
                    startActivity(intent);
                    break;
                }
                intent.setClass(getActivity(), ImmersiveWebViewActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("url", HotAPI.HotUrl.URL_HOT_TUTORIAL.getUrl() + "/" + tutorial.getId());
                startActivity(intent);
                break;
            case R.id.hot_destination_hint:
                intent.setClass(getActivity(), HotDestinationActivity.class);
                startActivity(intent);
                break;
            case R.id.hot_destination_img:
                if (null == destination) {
                    intent.setClass(getActivity(), HotDestinationActivity.class);
                    startActivity(intent);
                    break;
                }
                intent.setClass(getActivity(), ImmersiveWebViewActivity.class);
                intent.putExtra("title", "详情");
                if (URLUtil.isValidUrl(destination.getAdUrl())) {
                    intent.putExtra("url", destination.getAdUrl());
                } else {
                    intent.putExtra("url", HotAPI.HotUrl.URL_HOT_DESTINATION.getUrl() + "/" + destination.getId());
                }
                startActivity(intent);
                break;
            case R.id.hot_guide_hint:
                intent.setClass(getActivity(), HotGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.hot_guide_img1:
                if (null == guide1) {
                    intent.setClass(getActivity(), HotGuideActivity.class);
                    startActivity(intent);
                    break;
                }
                intent.setClass(getActivity(), ImmersiveWebViewActivity.class);
                intent.putExtra("title", "详情");
                if (URLUtil.isValidUrl(guide1.getAdUrl())) {
                    intent.putExtra("url", guide1.getAdUrl());
                } else {
                    intent.putExtra("url", HotAPI.HotUrl.URL_HOT_GUIDE.getUrl() + "/" + guide1.getId());
                }
                startActivity(intent);
                break;
            case R.id.hot_guide_img2:
                if (null == guide2) {
                    intent.setClass(getActivity(), HotGuideActivity.class);
                    startActivity(intent);
                    break;
                }
                intent.setClass(getActivity(), ImmersiveWebViewActivity.class);
                intent.putExtra("title", "详情");
                if (URLUtil.isValidUrl(guide2.getAdUrl())) {
                    intent.putExtra("url", guide2.getAdUrl());
                } else {
                    intent.putExtra("url", HotAPI.HotUrl.URL_HOT_GUIDE.getUrl() + "/" + guide2.getId());
                }
                startActivity(intent);
                break;
            case R.id.hot_equipment_hint:
                intent.setClass(getActivity(), HotEquipmentActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void refreshData() {
        // Sections are filled in order and each one only changes when its list is non-empty, so an
        // empty section keeps the previous item and image.
        if (hot == null) return;
        if (hot.getEdits() != null && hot.getEdits().size() > 0) {
            edit = hot.getEdits().get(0);
            // A null first element ends the method here, so every later section and the equipment
            // grid keep their previous contents; the same applies to each return below.
            if (edit == null) return;
            editTopic.setText(edit.getTopic());
            // Only the first image URL is shown; with none, the bundled large placeholder is used.
            if (edit.getImgUrls() != null && edit.getImgUrls().size() > 0) {
                ImageLoader.getInstance().displayImage(edit.getImgUrls().get(0), editImg, CheMaHeApp.getBigPhotoOption());
            } else {
                editImg.setImageResource(R.drawable.default_logo_big);
            }
        }

        if (hot.getLives() != null && hot.getLives().size() > 0) {
            live = hot.getLives().get(0);
            if (live == null) return;
            ImageLoader.getInstance().displayImage(live.getCoverImg(), liveImg, CheMaHeApp.getPhotoOption());
        }

        if (hot.getTutorials() != null && hot.getTutorials().size() > 0) {
            tutorial = hot.getTutorials().get(0);
            if (tutorial == null) return;
            ImageLoader.getInstance().displayImage(tutorial.getCoverImg(), tutorialImg, CheMaHeApp.getPhotoOption());
        }

        if (hot.getDestinations() != null && hot.getDestinations().size() > 0) {
            destination = hot.getDestinations().get(0);
            if (destination == null) return;
            if (destination.getImgUrls() != null && destination.getImgUrls().size() > 0) {
                ImageLoader.getInstance().displayImage(destination.getImgUrls().get(0), destinationImg, CheMaHeApp.getBigPhotoOption());
            } else {
                destinationImg.setImageResource(R.drawable.default_logo_big);
            }
        }

        if (hot.getGuides() != null && hot.getGuides().size() > 0) {
            guide1 = hot.getGuides().get(0);
            if (guide1 == null) return;
            if (guide1.getImgUrls() != null && guide1.getImgUrls().size() > 0) {
                ImageLoader.getInstance().displayImage(guide1.getImgUrls().get(0), guideImg1, CheMaHeApp.getPhotoOption());
            } else {
                guideImg1.setImageResource(R.drawable.default_logo_small);
            }
            // 只有一个车友时不取第二个
            if (hot.getGuides().size() > 1) {
                guide2 = hot.getGuides().get(1);
                if (guide2 == null) return;
                if (guide2.getImgUrls() != null && guide2.getImgUrls().size() > 0) {
                    ImageLoader.getInstance().displayImage(guide2.getImgUrls().get(0), guideImg2, CheMaHeApp.getPhotoOption());
                } else {
                    guideImg2.setImageResource(R.drawable.default_logo_small);
                }
            }
        }
        // Reached only when no section above hit a null first element.
        setEquipData(hot.getEquipments());
    }

    private void setEquipData(List<HotEquipment> equipments) {
        // A null or empty list leaves all tiles exactly as they were, including their tags and
        // visibility.
        if (equipments == null || equipments.size() == 0) return;
        int viewSize = equipImgViews.size();
        // viewSize is the number of tiles to fill, the smaller of the list size and the tile
        // count; e.g. 4 items with 6 tiles fill tiles 0 to 3 and hide 4 and 5.
        if (equipments.size() < equipImgViews.size()) {
            viewSize = equipments.size();
        }
        for (int i = 0; i < equipImgViews.size(); i++) {
            ImageView imageView = equipImgViews.get(i);
            if (i >= viewSize) {
                imageView.setVisibility(View.GONE);
                continue;
            }
            HotEquipment equipment = equipments.get(i);
            // A null entry skips its tile without changing it, so that tile keeps its earlier tag,
            // image and visibility.
            if (null == equipment) continue;
            // The tag carries the equipment to onViewClick, which has only the shared id to go on.
            imageView.setTag(equipment);
            imageView.setVisibility(View.VISIBLE);
            if (equipment.getImgUrls() != null && equipment.getImgUrls().size() > 0) {
                ImageLoader.getInstance().displayImage(equipment.getImgUrls().get(0), imageView, CheMaHeApp.getPhotoOption());
            } else {
                imageView.setImageResource(R.drawable.default_logo_small);
            }
        }
    }

    private void getHotData() {
        HotAPI.getHot(getActivity(), new ResponseHandler() {
            @Override
            public void onStart() {
                progress.show();
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the progress dialog and pull indicator always
                // close.
                progress.dismiss();
                scrollView.onRefreshComplete();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgS(getActivity(), "网络异常");
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body or a null parse result leaves the page as it was; only a parsed
                // Hot replaces the field and triggers refreshData.
                if (!TextUtils.isEmpty(responseString)) {
                    hot = JSON.parseObject(responseString, Hot.class);
                    if (null != hot) {
                        refreshData();
                    }
                }
            }
        });
    }

    /**
     * Only pull-down is handled, matching the PULL_FROM_START mode set in initView; each pull
     * fetches the whole Hot object again.
     */
    PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            getHotData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }
    };
}
