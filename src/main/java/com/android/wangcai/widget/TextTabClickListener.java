/*
 * Click handler for one tab of PagerSlidingTabStrip: it moves the strip's pager to that tab's
 * fixed position, and it reads strip.pager only at click time, so the pager must be set before any
 * tab is clicked.
 */
package com.android.wangcai.widget;

import android.view.View;

class TextTabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int position;

    TextTabClickListener(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Switches the strip's pager to the page at this tab's position.
        strip.pager.setCurrentItem(position);
    }
}
