/*
 * Draws 27 labels stacked in equal slots down the view and maps a touch's y position to the label
 * under it. While a finger is down, the view gets a translucent background and highlights the
 * chosen label. It reports each change of label to the listener and shows that label in the
 * TextView from setTextView; on release everything resets. setTextView must be called before the
 * first touch, since both branches of onTouchEvent use that TextView.
 */
package com.belvora.chemoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条 A-Z、#：手指按下或滑过某个字母时回调该字母，
 * 并在 setTextView 给的TextView中放大显示；松开后隐藏。
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int TEXT_COLOR_CHOSEN = 0xFFFF5A36;
    private static final int PRESSED_BG = 0x33000000;

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted label, or -1 when none is touched.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp converted to pixels through scaledDensity.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? TEXT_COLOR_CHOSEN : TEXT_COLOR);
            paint.setFakeBoldText(i == choose);
            // Baseline that centres the text in its slot, since ascent is negative; with a 20 px
            // slot, ascent -11 and descent 3 this gives 20 * i + 14.
            float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. y = 110 in a 540 px tall bar gives (int)(110 / 540 * 27) = 5, the letter F.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(0);
                choose = -1;
                textView.setVisibility(View.INVISIBLE);
                invalidate();
                break;
            default:
                setBackgroundColor(PRESSED_BG);
                // Fires only when the slot changes, so a slide within one slot reports once;
                // touches dragged above or below the bar are ignored.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    textView.setText(LETTERS[index]);
                    textView.setVisibility(View.VISIBLE);
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
