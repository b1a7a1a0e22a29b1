/*
 * When an icon-only tab is clicked, moves the strip's pager to the position stored at
 * construction; addIconTab in PagerSlidingTabStrip creates one of these per icon tab.
 */
package com.android.wangcai.widget;

import android.view.View;

class IconTabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int position;

    IconTabClickListener(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Selects the page at the clicked tab's position in the strip's pager.
        strip.pager.setCurrentItem(position);
    }
}
