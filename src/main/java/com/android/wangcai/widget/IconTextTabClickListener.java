/*
 * Created by addIconTextTab for each tab that shows an icon beside its title; a click sets the
 * strip's pager to the position stored at construction.
 */
package com.android.wangcai.widget;

import android.view.View;

class IconTextTabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int position;

    IconTextTabClickListener(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Moves the strip's pager to this tab's stored position on click.
        strip.pager.setCurrentItem(position);
    }
}
