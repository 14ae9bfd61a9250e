/*
 * Turns vertical drags at the ends of the list into a growing header height or footer bottom
 * margin, then decides on release from those sizes whether to call the listener. The header and
 * footer hints follow the same sizes and switch to their ready text past pullDelta. pullLoading
 * marks a load in progress: while it is set, the footer shows loading text and accepts no new pull
 * or tap.
 */
package com.belvora.chemoo.ui.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * Pulling the header down past PULL_DELTA and letting go calls onRefresh() (the header then
 * closes again). Pulling the footer up past PULL_DELTA, or tapping it, starts loading more:
 * onLoadMore() is called and the footer shows "loading" until stopLoadMore().
 * A text set with hintFooterStr stays on the footer until the next load starts.
 */
public class ExpertXListView extends ListView implements View.OnClickListener {

    /**
     * Finger movement is divided by this value, so the header or footer moves 1 px for every 1.8
     * px dragged.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * The threshold is 50 dp in pixels. A header taller than this, or a footer margin larger,
     * counts as pulled far enough.
     */
    private int pullDelta;
    /**
     * -1 means there is no reference point yet.
     */
    private float lastY = -1;
    private IXListViewListener listener;

    private LinearLayout headerView;
    private View headerContent;
    private TextView headerHint;
    private boolean enablePullRefresh = true;

    private LinearLayout footerView;
    private View footerContent;
    private View footerProgress;
    private TextView footerHint;
    private boolean enablePullLoad;
    /**
     * Set from startLoadMore until stopLoadMore or setPullLoadEnable(true).
     */
    private boolean pullLoading;
    private boolean footerAdded;
    private String footerStr;

    public ExpertXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDelta = (int) (50 * getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);

        headerView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        setHeaderHeight(0);
        addHeaderView(headerView);

        footerView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerView.setOnClickListener(this);
        footerContent.setVisibility(GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，且放在所有数据之后
        if (!footerAdded) {
            footerAdded = true;
            // false makes the footer row non-selectable, so a tap is not an item click and
            // footerView's own listener handles it.
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // Enabling also clears pullLoading, so the footer shows its idle text even if
            // stopLoadMore was never called.
            pullLoading = false;
            showFooterNormal();
            footerContent.setVisibility(VISIBLE);
        } else {
            footerContent.setVisibility(GONE);
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            showFooterNormal();
        }
    }

    /**
     * Shows str on the footer (e.g. "没有更多了") until the next load starts.
     */
    public void hintFooterStr(String str) {
        footerStr = str;
        // During a load the text is only stored, and showFooterNormal shows it once the load
        // stops.
        if (!pullLoading) {
            footerHint.setText(str);
        }
    }

    @Override
    public void onClick(View v) {
        if (enablePullLoad && !pullLoading) {
            startLoadMore();
        }
    }

    private void startLoadMore() {
        pullLoading = true;
        // Starting a load clears any custom hint. After stopLoadMore the footer shows the default
        // text unless hintFooterStr is called again.
        footerStr = null;
        footerProgress.setVisibility(VISIBLE);
        footerHint.setText(R.string.xlistview_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void showFooterNormal() {
        footerProgress.setVisibility(GONE);
        if (footerStr != null) {
            footerHint.setText(footerStr);
        } else {
            footerHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
        // Heights below 0 are clamped, and the hint switches to ready once the header passes
        // pullDelta.
        headerHint.setText(lp.height > pullDelta ? R.string.xlistview_header_hint_ready
                : R.string.xlistview_header_hint_normal);
    }

    private int getFooterMargin() {
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = Math.max(margin, 0);
        footerContent.setLayoutParams(lp);
        // While loading, the footer keeps its loading text whatever its margin.
        if (!pullLoading) {
            if (lp.bottomMargin > pullDelta) {
                footerHint.setText(R.string.xlistview_footer_hint_ready);
            } else {
                showFooterNormal();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down event was seen, the first event seen becomes the reference, so its delta is
        // 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the move when the list is at its top and the header is already
                // open or the finger moves down. An upward move therefore closes an open header
                // before the list scrolls.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // At density 2, where pullDelta is 100 px, a 36 px move down grows the header
                    // by 20 px. The finger must travel more than 180 px for the header to pass
                    // pullDelta.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    setSelection(0);
                } else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
                        && (getFooterMargin() > 0 || deltaY < 0)) {
                    setFooterMargin((int) (getFooterMargin() - deltaY / OFFSET_RADIO));
                }
                break;
            default:
                lastY = -1;
                if (getHeaderHeight() > 0) {
                    // Any action other than down or move ends the drag. onRefresh fires only on a
                    // release past pullDelta, and the header closes either way.
                    if (enablePullRefresh && getHeaderHeight() > pullDelta && listener != null) {
                        listener.onRefresh();
                    }
                    setHeaderHeight(0);
                }
                if (getFooterMargin() > 0) {
                    // This is decided before setFooterMargin(0) makes the margin read as 0.
                    // setFooterMargin shows the idle hint first, and startLoadMore then replaces
                    // it with the loading text.
                    boolean load = enablePullLoad && !pullLoading && getFooterMargin() > pullDelta;
                    setFooterMargin(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                break;
        }
        // ListView still handles every event, so scrolling and item taps keep working alongside
        // the pull.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
