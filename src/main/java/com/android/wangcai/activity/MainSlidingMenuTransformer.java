/*
 * Scales the sliding menu canvas about its centre as the menu opens, using scale = 0.75 + 0.25 ×
 * percentOpen, so the canvas draws at 75% when closed, 87.5% when half open and 100% when fully
 * open.
 */
package com.android.wangcai.activity;

import android.graphics.Canvas;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class MainSlidingMenuTransformer implements SlidingMenu.CanvasTransformer {
    final MainActivity activity;


    MainSlidingMenuTransformer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void transformCanvas(Canvas canvas, float percentOpen) {
        float scaleFactor = (float) (0.75 + percentOpen * 0.25);
        canvas.scale(scaleFactor, scaleFactor, canvas.getWidth() / 2,
                canvas.getHeight() / 2);
    }
}
