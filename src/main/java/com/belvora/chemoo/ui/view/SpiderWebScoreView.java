/*
 * setScores stores the scores and the maximum, then requests a redraw. onDraw draws LAYERS
 * concentric polygons and one spoke per score, then the score polygon, filled and outlined. The
 * cos and sin helpers point axis i at -90 + 360 * i / n degrees, so all three drawings share the
 * same corners. Nothing is drawn until scores are set.
 */
package com.belvora.chemoo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达图（蜘蛛网评分图）：每个分数一条轴，第一条轴朝上，顺时针排列；
 * 画出网格和按 score/maxScore 连成的分数多边形
 */
public class SpiderWebScoreView extends View {

    /**
     * Ring k lies at k / LAYERS of the radius.
     */
    private static final int LAYERS = 4;
    private static final int WEB_COLOR = 0xFFCCCCCC;
    private static final int SCORE_COLOR = 0xFFFF6A4D;
    private static final int SCORE_FILL_COLOR = 0x80FF6A4D;

    private float maxScore;
    private float[] scores;
    private Paint webPaint;
    private Paint scorePaint;
    private Path path = new Path();

    public SpiderWebScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(WEB_COLOR);
        // Grid lines are 1 dp wide; the score outline is 2 dp.
        webPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the scores to draw, one axis each; an axis ends at maxScore.
     */
    public void setScores(float maxScore, float[] scores) {
        this.maxScore = maxScore;
        this.scores = scores;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scores == null) {
            return;
        }
        int n = scores.length;
        // The centre and radius come from the content area inside the padding, with the radius
        // fitted to the shorter side.
        float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // 网格
        for (int layer = 1; layer <= LAYERS; layer++) {
            // With a radius of 100 and four layers, the rings sit at 25, 50, 75 and 100.
            float r = radius * layer / LAYERS;
            path.reset();
            for (int i = 0; i < n; i++) {
                lineTo(i == 0, cx + r * cos(i, n), cy + r * sin(i, n));
            }
            path.close();
            canvas.drawPath(path, webPaint);
        }
        // 轴线
        for (int i = 0; i < n; i++) {
            canvas.drawLine(cx, cy, cx + radius * cos(i, n), cy + radius * sin(i, n), webPaint);
        }
        // 分数
        path.reset();
        for (int i = 0; i < n; i++) {
            // A score of 3 with maxScore 5 reaches 60 on a radius of 100. A score above maxScore
            // goes past the outer ring.
            float r = radius * scores[i] / maxScore;
            lineTo(i == 0, cx + r * cos(i, n), cy + r * sin(i, n));
        }
        path.close();
        // The fill is drawn first in the half-transparent colour, so the grid shows through. The
        // opaque outline is then drawn on top.
        scorePaint.setStyle(Paint.Style.FILL);
        scorePaint.setColor(SCORE_FILL_COLOR);
        canvas.drawPath(path, scorePaint);
        scorePaint.setStyle(Paint.Style.STROKE);
        scorePaint.setColor(SCORE_COLOR);
        canvas.drawPath(path, scorePaint);
    }

    /**
     * The first point of each polygon starts a new contour and the others extend it; path.close
     * joins the last point back to the first.
     */
    private void lineTo(boolean first, float x, float y) {
        if (first) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }

    /**
     * Both helpers take axis i of n. For i = 0 they give cos 0 and sin -1, a point straight above
     * the centre.
     */
    private static float cos(int i, int n) {
        return (float) Math.cos(-Math.PI / 2 + 2 * Math.PI * i / n);
    }

    private static float sin(int i, int n) {
        return (float) Math.sin(-Math.PI / 2 + 2 * Math.PI * i / n);
    }
}
