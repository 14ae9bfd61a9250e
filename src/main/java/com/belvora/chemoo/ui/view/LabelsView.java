/*
 * Builds one TextView per item and styles it with state lists, so that the selected state alone
 * switches the text and background colours. A single selected label is tracked. onClick moves the
 * selection and reports the deselected label first, then the new one. onMeasure and onLayout share
 * one flow rule: labels go left to right with space between them, and a new line starts when the
 * next label would pass the right padding edge.
 */
package com.belvora.chemoo.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 标签列表：标签从左到右排列，一行放不下时换行；单选，点中的标签被选中，之前选中的取消。
 * Tapping the selected label again keeps it selected.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_COLOR_SELECTED = 0xFFFFFFFF;
    private static final int BG_COLOR = 0xFFF2F2F2;
    private static final int BG_COLOR_SELECTED = 0xFFFF5A36;

    private float density;
    /**
     * The gap in pixels between labels on a line and between lines is 10 dp, for example 30 px at
     * density 3.
     */
    private int space;
    /**
     * The currently selected label, or null; it is reset whenever the labels are replaced.
     */
    private TextView selected;
    private OnLabelSelectChangeListener listener;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        space = (int) (10 * density);
    }

    /**
     * Shows one label per item; the provider gives each label's text. Clears the selection.
     */
    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        selected = null;
        for (int i = 0; i < labels.size(); i++) {
            T data = labels.get(i);
            TextView label = new TextView(getContext());
            // The item is kept as the tag and handed back to the listener as data.
            label.setTag(data);
            label.setTextSize(14);
            label.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
            // The selected entry comes first because a state list uses the first set that matches,
            // and the empty set matches every state.
            label.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{TEXT_COLOR_SELECTED, TEXT_COLOR}));
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_selected}, roundRect(BG_COLOR_SELECTED));
            bg.addState(new int[]{}, roundRect(BG_COLOR));
            label.setBackground(bg);
            label.setText(provider.getLabelText(label, i, data));
            label.setOnClickListener(this);
            addView(label);
        }
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        TextView label = (TextView) v;
        // A tap on the selected label changes nothing and sends no event.
        if (label.isSelected()) {
            return;
        }
        if (selected != null) {
            selected.setSelected(false);
            notifyChange(selected, false);
        }
        label.setSelected(true);
        selected = label;
        notifyChange(label, true);
    }

    private void notifyChange(TextView label, boolean isSelect) {
        if (listener != null) {
            // position is the label's index among the children, which matches the item's index in
            // the list given to setLabels.
            listener.onLabelSelectChange(label, label.getTag(), isSelect, indexOfChild(label));
        }
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(4 * density);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, every label is measured onto one line.
        boolean oneLine = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A new line starts only when the current line already holds a label and the next one
            // would not fit with the gap. With 10 px spacing and 200 px of room, widths 80, 90 and
            // 50 give a first line of 80 + 10 + 90 = 180; then 240 > 200 sends the 50 to a second
            // line. At height 30 each, the content is 180 x 70.
            if (lineWidth > 0 && !oneLine && lineWidth + space + w > maxWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight + space;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? space : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        // The last line is never closed inside the loop, so its width and height are added here.
        width = Math.max(width, lineWidth);
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the same test as in onMeasure, because x already includes the trailing gap.
            // The first label on a line is placed even if it is wider than the row.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += lineHeight + space;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + space;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }
}
