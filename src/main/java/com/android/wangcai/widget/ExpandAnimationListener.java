/*
 * Finishes a group's expand once its animation ends: it stops the adapter's animation for that
 * position, rebinds the rows and sets the animated view's tag to 0. Unlike the collapse listener,
 * it calls no list method and leaves the group state untouched; start and repeat callbacks do
 * nothing.
 */
package com.android.wangcai.widget;

import android.view.animation.Animation;

class ExpandAnimationListener implements Animation.AnimationListener {
    final AnimatedExpandableListView.AnimatedAdapter adapter;
    final int position;
    final AnimatedExpandableListView.AnimationView groupView;

    ExpandAnimationListener(AnimatedExpandableListView.AnimatedAdapter adapter, int position,
            AnimatedExpandableListView.AnimationView groupView) {
        this.adapter = adapter;
        this.position = position;
        this.groupView = groupView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        adapter.stopAnimation(position);
        adapter.notifyDataSetChanged();
        groupView.setTag(Integer.valueOf(0));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
