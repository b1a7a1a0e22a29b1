package com.android.wangcai.widget;

import android.view.View;

class PagerTabClickListener2 implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int position;

    PagerTabClickListener2(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Selects the page at the clicked tab's position in the strip's pager.
        strip.pager.setCurrentItem(position);
    }
}
