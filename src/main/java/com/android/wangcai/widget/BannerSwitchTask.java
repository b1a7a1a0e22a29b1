/*
 * Runnable that, when run, smoothly scrolls the owning banner's view pager to the stored position.
 */
package com.android.wangcai.widget;

class BannerSwitchTask implements Runnable {
    final CustomBanners.SwitchTask task;
    final int position;

    BannerSwitchTask(CustomBanners.SwitchTask task, int position) {
        this.task = task;
        this.position = position;
    }

    @Override
    public void run() {
        task.owner.viewPager.setCurrentItem(position, true);
    }
}
