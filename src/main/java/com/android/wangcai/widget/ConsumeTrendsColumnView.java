/*
 * Draws a single filled bar from the left edge across the full view height, with its width set by
 * the current value's share of the maximum. Callers pass values and a color through setValue or
 * setValueWithColor. The size is known only after onSizeChanged, so both paths call
 * updateBarWidth, which does nothing until then. onDraw simply paints the stored width.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 消费趋势柱形图控件
 *
 */
public class ConsumeTrendsColumnView extends View {

    private static final int defaultColor = 0xffe48f43;
    private Paint barPaint;
    /**
     * -1 means no size has been reported yet, so updateBarWidth waits until onSizeChanged runs.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    private int maxValue = 0;
    private int currentValue = 0;
    private int barWidth = 0;


    public ConsumeTrendsColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ConsumeTrendsColumnView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(defaultColor);
        barPaint.setStrokeWidth(3);
        barPaint.setStyle(Paint.Style.FILL);
    }

    public void setValue(int maxValue, int currentValue) {
        setValueWithColor(maxValue, currentValue, defaultColor);
    }

    /**
     * Stores the values and paint color, recomputes the width, then invalidates so onDraw repaints
     * with the new bar.
     */
    public void setValueWithColor(int maxValue, int currentValue, int color) {
        this.maxValue = maxValue;
        this.currentValue = currentValue;
        barPaint.setColor(color);
        updateBarWidth();
        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        updateBarWidth();
    }

    private void updateBarWidth() {
        // If this is called before layout it returns here, and onSizeChanged recomputes the width
        // later from the stored values.
        if (viewWidth == -1 || viewHeight == -1) return;
        // A zero current or maximum skips the division and still shows a 2-pixel sliver.
        if (currentValue == 0 || maxValue == 0) {
            barWidth = 2;
            return;
        }

        // For example, 30 of 120 in a 400-pixel view gives 0.25 × 400 = 100 pixels; the float cast
        // keeps the ratio from truncating to 0.
        barWidth = (int) ((float) currentValue / maxValue * viewWidth);
        // 对于很小的消费额度，最小给2的宽度
        if (barWidth < 2) {
            barWidth = 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, barWidth, viewHeight, barPaint);

    }
}
