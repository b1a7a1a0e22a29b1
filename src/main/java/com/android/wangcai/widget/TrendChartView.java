/*
 * Draws a line chart of amount entries on a banner background. setData stores the entries, finds
 * the largest amount and picks a highlight index. layoutPoints turns each entry into a label
 * position on a baseline and a value position scaled against that maximum. onDraw then paints
 * labels, connecting lines, point markers and an amount label at the highlighted point. Points
 * depend on both data and size, so they are laid out in onSizeChanged and again in setData when
 * the view already has a height.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.android.wangcai.R;
import com.android.wangcai.model.AmountEntry;
import com.android.wangcai.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TrendChartView extends View {
    private static final String TAG = TrendChartView.class.getSimpleName();
    private Paint textPaint;
    private Paint linePaint;
    private Paint pointPaint;
    private Paint clearPaint;

    private Point[] valuePoints;
    private Point[] labelPoints;

    private static final int PADDING = 40;

    private static final int COLOR_EXPENSE = 0xFFF4908E;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_LINE = 0xFFDA6C55;
    private static final int COLOR_HIGHLIGHT = 0xFFA01D13;
    private static final int COLOR_LIGHT = Color.WHITE;
    private static final int POINT_RADIUS = 8;

    private ArrayList<AmountEntry> monthData;

    private double maxValue;
    /**
     * -1 means no entry is highlighted, and drawHighlightLabel then draws nothing.
     */
    private int highlightIndex = -1;
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");

    public TrendChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TrendChartView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        setBackgroundResource(R.drawable.bank_banner_bg);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(COLOR_EXPENSE);
        textPaint.setTextSize(20);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(COLOR_LINE);
        linePaint.setStrokeWidth(3.0f);
        linePaint.setStyle(Paint.Style.FILL);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(COLOR_WHITE);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(5.0f);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setData(ArrayList<AmountEntry> monthData) {
        // Null or empty input is ignored, so the previously shown data stays on screen.
        if (monthData == null || monthData.size() == 0) {
            return;
        }
        this.monthData = monthData;

        highlightIndex = -1;

        // The maximum starts at 0, so if every amount is 0 or negative, maxValue stays 0 and
        // layoutPoints keeps all points on the baseline.
        double max = 0;
        for (int i=0; i<this.monthData.size(); i++) {
            AmountEntry amountEntry = this.monthData.get(i);
            double money = amountEntry.getAmount();
            Logger.debug(TAG, "month:" + amountEntry.getName() + "---money:" + money);
            if (max < money) {
                max = money;
            }
            // highlight the last unselected entry that is followed by a selected one
            if (i < this.monthData.size() - 1) {
                // Later matches overwrite earlier ones: selected flags F, T, F, T give
                // highlightIndex 2.
                if (amountEntry.isSelected() == false && this.monthData.get(i+1).isSelected()) {
                    this.highlightIndex = i;
                }
            }
        }
        this.maxValue = max;

        // Before the first layout, onSizeChanged lays the points out.
        if(getHeight() > 0) {
            layoutPoints(getWidth(), getHeight());
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
            final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.debug(TAG, "onSizeChanged: width:" + w + "---height:" + h);
        layoutPoints(w, h);
    }

    private void layoutPoints(final int w, final int h) {
        if (monthData == null || monthData.size() == 0) {
            return;
        }
        // The width minus both paddings is split into twelve equal steps whatever the entry count;
        // with w=1080, marginX is (1080-80)/12 = 83 px.
        final int marginX = (w - PADDING * 2) / 12;
        final int bottom = h - PADDING;
        // Labels sit on bottom, and a zero amount sits on top, one padding above the labels.
        final int top = bottom - PADDING;

        // The tallest point's height starts at half the view height and is reduced so that point
        // stays at least PADDING from the top. For h=200: bottom is 160, top is 120 and
        // valueMaxHeight is 100. Since 120-100=20 is below 40, the height becomes 100-20=80, and
        // the maximum lands at y=40.
        int valueMaxHeight = h * 2 / 4;
        if (top - valueMaxHeight < PADDING) {
            valueMaxHeight = valueMaxHeight - (PADDING - (top - valueMaxHeight));
        }

        valuePoints = new Point[monthData.size()];
        labelPoints = new Point[monthData.size()];

        int startX = PADDING;
        int startY = top;
        for (int i = 0; i < monthData.size(); i++) {
            AmountEntry amountEntry = monthData.get(i);
            float monthTextLength = textPaint.measureText(amountEntry.getName());
            labelPoints[i] = new Point(startX, bottom);

            // Each point rises in proportion to amount/maxValue; with maxValue 0, startY never
            // changes and every point stays on top.
            if (this.maxValue > 0) {
                startY = top
                        - (int) (amountEntry.getAmount() / this.maxValue * valueMaxHeight);
            }
            // Shifted right by half the label's measured width, which centres the point over the
            // label text that starts at startX.
            valuePoints[i] = new Point(
                    (int) (startX + monthTextLength / 2), startY);

            startX += marginX;
        }
    }

    private void drawLabels(final Canvas canvas) {
        for (int i = 0; i < monthData.size(); i++) {
            canvas.drawText(monthData.get(i).getName(), labelPoints[i].x,
                    labelPoints[i].y, textPaint);
        }
    }

    /**
     * The colour switches after the segment into the highlighted point is drawn, so the segment
     * leaving it and all later ones use the highlight colour. With highlightIndex 1, segment 0-1
     * uses the line colour and segments 1-2 and 2-3 the highlight colour. The reset afterwards
     * leaves linePaint ready for drawPoints.
     */
    private void drawLines(final Canvas canvas) {
        for (int i = 0; i < monthData.size(); i++) {
            if(i > 0) {
                canvas.drawLine(valuePoints[i - 1].x, valuePoints[i - 1].y,
                    valuePoints[i].x, valuePoints[i].y, linePaint);
            }
            if(i == highlightIndex) {
                linePaint.setColor(COLOR_HIGHLIGHT);
            }
        }
        linePaint.setColor(COLOR_LINE);
    }


    /**
     * Same colour switch as drawLines: the highlighted point is filled white, points after it use
     * the highlight colour and points before it the line colour.
     */
    private void drawPoints(final Canvas canvas) {
        for (int i = 0; i < monthData.size(); i++) {
            if (i == highlightIndex) {
                canvas.drawCircle(valuePoints[i].x, valuePoints[i].y,
                        POINT_RADIUS, pointPaint);
                linePaint.setColor(COLOR_HIGHLIGHT);
            }else{
                canvas.drawCircle(valuePoints[i].x, valuePoints[i].y,
                        POINT_RADIUS, linePaint);
            }
        }
        linePaint.setColor(COLOR_LINE);
    }

    /**
     * Draws the highlighted amount in white with two decimals (1234.5 becomes 1234.50), then
     * restores the label colour for the next frame's drawLabels.
     */
    private void drawHighlightLabel(final Canvas canvas) {
        if (highlightIndex < 0) {
            return;
        }
        textPaint.setColor(COLOR_WHITE);
        // A non-zero maximum sits at the top of the plot, so its text goes 20 px right and 10 px
        // below the point instead of 20 px above it.
        if (maxValue == monthData.get(highlightIndex).getAmount() && maxValue != 0) {
            canvas.drawText("支出：" + moneyFormat.format(monthData.get(highlightIndex).getAmount()), valuePoints[highlightIndex].x + 20,
            valuePoints[highlightIndex].y + 10, textPaint);
        } else {
        canvas.drawText("支出：" + moneyFormat.format(monthData.get(highlightIndex).getAmount()), valuePoints[highlightIndex].x,
            valuePoints[highlightIndex].y - 20, textPaint);
        }
        textPaint.setColor(COLOR_EXPENSE);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (monthData == null || monthData.size() == 0) {
            return;
        }

        // The order decides overlap: markers cover the line ends, and the amount text is painted
        // last, on top.
        drawLabels(canvas);
        drawLines(canvas);
        drawPoints(canvas);
        drawHighlightLabel(canvas);
    }
}
