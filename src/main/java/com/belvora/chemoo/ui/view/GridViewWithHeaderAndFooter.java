/*
 * Wraps the caller's adapter in HeaderAdapter, which puts one row of cells for each header ahead
 * of the real items. In that row, the first cell is the header inside a FullWidthLayout stretched
 * to the grid's content width, and the rest are invisible fillers of the same height. Later
 * positions are shifted back by the header cells and passed to the wrapped adapter.
 */
package com.belvora.chemoo.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以添加头部的GridView：每个头部占满一整行，排在所有格子之前。
 * A header takes the first cell of its row, drawn across the full width; the other cells of that
 * row are empty. Header cells are not clickable items.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Holds the FullWidthLayout wrappers in the order added. HeaderAdapter reads this list on each
     * call.
     */
    private List<View> headers = new ArrayList<View>();
    private HeaderAdapter headerAdapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        FrameLayout cell = new FullWidthLayout(getContext());
        cell.addView(v);
        headers.add(cell);
        // Before setAdapter there is no wrapper yet, so the header is counted once the wrapper is
        // built.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        headerAdapter = new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    /**
     * At least one, so headerCells and the division and remainder in getView stay valid before the
     * column count is known.
     */
    private int columns() {
        return Math.max(getNumColumns(), 1);
    }

    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // The grid measures a cell at one column's width. Replacing that with the grid's width
            // inside its list padding makes the header span the row.
            int width = grid.getMeasuredWidth() - grid.getListPaddingLeft() - grid.getListPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {

        private ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * Two headers in a three-column grid take six cells, so position 7 is item 1 of the
         * wrapped adapter.
         */
        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header and filler cells are never enabled, which is why areAllItemsEnabled returns
            // false.
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // The header/footer view type is negative, which keeps header and filler cells out of
            // the grid's view recycling.
            return position < headerCells() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // In a three-column grid, position 4 belongs to header 1 (4 / 3). Because 4 % 3 is 1,
            // it gets a filler rather than the header.
            final View header = headers.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            // 同一行其余的格子：与头部等高的空白
            View empty = new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Full cell width and the header's height keep the row even; INVISIBLE holds
                    // the space without drawing.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
            empty.setVisibility(INVISIBLE);
            return empty;
        }
    }
}
