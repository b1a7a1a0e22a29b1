/*
 * Draws a fixed-size switch whose look comes only from isChecked() and isEnabled(). onMeasure sets
 * the size from dp constants, the screen density and sizeScale; onDraw paints the track and thumb;
 * setChecked redraws, and toggle defers the state change to a posted task.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a track with a round thumb. A tap posts a SwitchCheckTask, so the new
 * state and the checked-change listener come after the tap has been handled.
 */
public class SwitchButton extends CompoundButton {
    /**
     * Size in dp before scaling; onMeasure ignores the parent's measure specs, so these fix the
     * view's size.
     */
    private static final int WIDTH_DP = 52;
    private static final int HEIGHT_DP = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Multiplies both dimensions; a change only takes effect through the requestLayout that
     * follows.
     */
    private float sizeScale = 1.0f;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    /** Scales the switch, e.g. 1.5f draws it half again as large. */
    public void setSizeScale(float scale) {
        sizeScale = scale;
        requestLayout();
    }

    @Override
    public void toggle() {
        // The target state is worked out here from the current state, at the moment of the tap,
        // not when the posted task runs.
        post(new SwitchCheckTask(this, !isChecked()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // With density 2 and scale 1 the view is 104 x 60 px; at scale 1.5 it is 156 x 90. The
        // casts truncate fractions.
        setMeasuredDimension((int) (WIDTH_DP * density * sizeScale), (int) (HEIGHT_DP * density * sizeScale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height turns the track's ends into semicircles and gives the
        // thumb the track's radius.
        float r = h / 2;
        paint.setColor(isChecked() ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0xcc, 0xcc, 0xcc));
        // A disabled switch draws its track at about 43% opacity, 110 of 255.
        paint.setAlpha(isEnabled() ? 255 : 110);
        track.set(0, 0, w, h);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        // Resets the alpha because the same Paint still carries the track's alpha.
        paint.setAlpha(255);
        // The thumb sits at the left end when off and the right end when on, inset by 2 dp; at
        // density 2 and height 60 its radius is 30 - 4 = 26 px.
        canvas.drawCircle(isChecked() ? w - r : r, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Needed because onDraw reads isChecked() directly, so a new state only shows after a
        // redraw.
        invalidate();
    }
}
