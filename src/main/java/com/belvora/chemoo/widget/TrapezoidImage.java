/*
 * Fills its whole area with two quadrilaterals split by a slanted line that runs from the right
 * edge at one third of the height down to the left edge at two thirds. The upper piece is painted
 * in topColor and the lower piece in bottomColor. Both colors are read from the TrapezoidImage
 * styleable at indices 0 and 1, and they default to red and transparent.
 */
package com.belvora.chemoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.belvora.chemoo.R;

public class TrapezoidImage extends View {
    private int topColor ;
    private int bottomColor ;

    private static final int DEFAULT_COLOR_TOP = Color.RED;
    private static final int DEFAULT_COLOR_BOTTOM = Color.TRANSPARENT;


    public TrapezoidImage(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TrapezoidImage(Context context) {
        this(context, null);
    }

    public TrapezoidImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        topColor = DEFAULT_COLOR_TOP;
        bottomColor = DEFAULT_COLOR_BOTTOM;
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TrapezoidImage);
        // When an attribute is absent, the default assigned above is kept.
        if(typedArray.hasValue(0)) {
            topColor = typedArray.getColor(0, DEFAULT_COLOR_TOP);
        }
        if(typedArray.hasValue(1)) {
            bottomColor = typedArray.getColor(1,DEFAULT_COLOR_BOTTOM);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint=new Paint();
        paint.setAntiAlias(true);

        paint.setColor(topColor);
        Path path1=new Path();
        path1.moveTo(0, 0);
        path1.lineTo(getWidth(), 0);
        path1.lineTo(getWidth(), getHeight() / 3);
        // Integer math applies: with a height of 100, the slant runs from (width, 33) to (0, 66).
        path1.lineTo(0, getHeight() * 2 / 3);
        canvas.drawPath(path1, paint);


        paint.setColor(bottomColor);
        // The path is reused; reset clears the top shape before the bottom one is built, and the
        // two shapes share the same slanted edge.
        path1.reset();
        path1.moveTo(getWidth(), getHeight());
        path1.lineTo(0, getHeight());
        path1.lineTo(0, getHeight() * 2 / 3);
        path1.lineTo(getWidth(), getHeight() / 3);
        canvas.drawPath(path1, paint);
    }
}
