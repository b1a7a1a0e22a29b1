package com.android.wangcai.widget;

import android.view.View;

class PagerTabClickListener3 implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int position;

    PagerTabClickListener3(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Moves the strip's pager to this tab's stored position on click.
        strip.pager.setCurrentItem(position);
    }
}
