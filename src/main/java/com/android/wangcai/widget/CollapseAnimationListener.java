/*
 * Finishes a group's collapse once its animation ends. The adapter stops animating that group
 * position, the list then actually collapses the group and the rows are rebound. After that, the
 * group state's stored animation height is cleared to -1 and the animated view's tag is set to 0.
 * Only onAnimationEnd does any work; start and repeat callbacks are ignored.
 */
package com.android.wangcai.widget;

import android.view.animation.Animation;
import android.widget.ExpandableListView;

class CollapseAnimationListener implements Animation.AnimationListener {
    final AnimatedExpandableListView.AnimatedAdapter adapter;
    final int position;
    final ExpandableListView listView;
    final AnimatedExpandableListView.GroupState state;
    final AnimatedExpandableListView.AnimationView groupView;

    CollapseAnimationListener(AnimatedExpandableListView.AnimatedAdapter adapter, int position,
                              ExpandableListView listView, AnimatedExpandableListView.GroupState state,
                              AnimatedExpandableListView.AnimationView groupView) {
        this.adapter = adapter;
        this.position = position;
        this.listView = listView;
        this.state = state;
        this.groupView = groupView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        adapter.stopAnimation(position);
        listView.collapseGroup(position);
        adapter.notifyDataSetChanged();
        state.animationHeight = -1;
        groupView.setTag(Integer.valueOf(0));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
