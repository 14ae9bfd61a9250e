/*
 * Collects labelled options and shows them in a full-width dialog anchored to the bottom, with a
 * cancel button. addSheetItem only stores a SheetItem, and the item views are built from that list
 * each time show runs. Tapping an option dismisses the dialog and then passes the option's
 * position to its listener; the cancel button only dismisses.
 */
package com.belvora.chemoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿iOS底部选项弹窗，选项序号从1开始，按添加顺序
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout itemsLayout;
    private TextView cancelTv;
    /**
     * Kept in insertion order; the item at list position i is reported to its listener as i + 1.
     */
    private List<SheetItem> sheetItems = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.view_action_sheet, null);
        itemsLayout = (LinearLayout) view.findViewById(R.id.action_sheet_items);
        cancelTv = (TextView) view.findViewById(R.id.action_sheet_cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is assigned further down in this constructor, before the view
                // can be clicked.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Full width and only as tall as its content, pinned to the bottom edge of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog setCancelTvColor(int color) {
        cancelTv.setTextColor(color);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, OnSheetItemClickListener listener) {
        // Items added without a colour use Blue.
        return addSheetItem(strItem, SheetItemColor.Blue, listener);
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(strItem, color, listener));
        return this;
    }

    private void setSheetItems() {
        // Cleared first so that calling show again does not add each item a second time.
        itemsLayout.removeAllViews();
        // 48 dp rounded to pixels, e.g. density 2.0 gives (int)(96 + 0.5) = 96 and density 1.5
        // gives (int)(72 + 0.5) = 72.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < sheetItems.size(); i++) {
            // Captured per item for its listener: the first item reports 1, the third reports 3.
            final int index = i + 1;
            final SheetItem sheetItem = sheetItems.get(i);
            // A 1-pixel grey divider goes between items, so n items get n - 1 dividers and none
            // above the first.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                itemsLayout.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            // The enum's hex string, e.g. "#FD4A2E" for Red, is parsed into a colour int.
            textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs; a null listener just closes it.
                    dialog.dismiss();
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                }
            });
            itemsLayout.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
