/*
 * The list and its AnimatedAdapter share one GroupState per group. The animated expand and
 * collapse calls mark a group as animating, and the adapter then reports a single child for it, an
 * AnimationView. getChildView starts a HeightAnimation that moves that view's height between 0 and
 * the total height of the real rows. Later layout passes get the same view back and start a new
 * animation only when the direction has changed. Listeners attached to the animation act when it
 * ends.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * 带展开/收起动画的ExpandableListView。动画期间，分组的子项由一个AnimationView代替，
 * 它画出真实的子项，高度随动画变化；动画结束后换回真实子项。
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int ANIMATION_DURATION = 300;

	private AnimatedAdapter adapter;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter must extend AnimatedAdapter for the animated calls below.
	 */
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that is not an AnimatedAdapter makes this cast throw ClassCastException,
		// after super.setAdapter has already taken it.
		this.adapter = (AnimatedAdapter) adapter;
	}

	/**
	 * 展开分组。分组标题下方没有可见空间时直接展开，不播放动画。
	 */
	public boolean expandGroupWithAnimation(int groupPos) {
		if (hasRoomBelow(groupPos)) {
			// The flag is set before expandGroup, so that the list already sees the single
			// animation row the next time it asks for this group's children.
			adapter.startAnimation(groupPos, true);
		}
		return expandGroup(groupPos);
	}

	/**
	 * 收起分组。分组在动画结束后由CollapseAnimationListener真正收起。
	 */
	public boolean collapseGroupWithAnimation(int groupPos) {
		if (!hasRoomBelow(groupPos)) {
			return collapseGroup(groupPos);
		}
		adapter.startAnimation(groupPos, false);
		// The group is still expanded at this point. notifyDataSetChanged makes the list re-read a
		// child count of 1 and ask for the animation row, which starts the shrink. The return
		// value is the current expanded state.
		adapter.notifyDataSetChanged();
		return isGroupExpanded(groupPos);
	}

	/**
	 * True when the group's row is on screen and ends above the list's bottom edge.
	 */
	private boolean hasRoomBelow(int groupPos) {
		int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
		// The flat position minus the first visible one gives the row's index among the list's
		// child views: flat position 7 with first visible 5 is child 2. When the row is off screen
		// this is null, and no animation runs.
		View groupView = getChildAt(flatPos - getFirstVisiblePosition());
		return groupView != null && groupView.getBottom() < getHeight();
	}

	/**
	 * 分组的动画状态。animationHeight是动画视图当前的高度，-1表示没有进行中的动画。
	 */
	static class GroupState {
		boolean animating;
		boolean expanding;
		int animationHeight = -1;
		AnimationView view;
	}

	/**
	 * 动画期间代替分组子项的视图。tag为0表示空闲，1表示正在展开，2表示正在收起。
	 */
	static class AnimationView extends View {
		/**
		 * The group's real rows, measured and laid out here but never attached to the list; they
		 * are only drawn.
		 */
		private final ArrayList<View> rows = new ArrayList<View>();
		private int contentHeight;
		int currentHeight;

		AnimationView(Context context) {
			super(context);
			setTag(Integer.valueOf(0));
		}

		/**
		 * Lays out the group's real rows, stopping once they fill the list's height.
		 */
		void fill(AnimatedAdapter adapter, int groupPosition, ViewGroup parent) {
			rows.clear();
			contentHeight = 0;
			int width = parent.getWidth();
			int count = adapter.getRealChildrenCount(groupPosition);
			// Filling stops once the rows cover the list's height. With a 600px list and 100px
			// rows, ten children stop after six, so contentHeight, the animation's full height, is
			// 600.
			for (int i = 0; i < count && contentHeight < parent.getHeight(); i++) {
				View row = adapter.getRealChildView(groupPosition, i, i == count - 1, null, parent);
				ViewGroup.LayoutParams lp = row.getLayoutParams();
				// A positive fixed height is measured exactly; MATCH_PARENT, WRAP_CONTENT or
				// missing params let the row take its natural height.
				int heightSpec = lp != null && lp.height > 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
				row.layout(0, 0, width, row.getMeasuredHeight());
				rows.add(row);
				contentHeight += row.getMeasuredHeight();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The height ignores the spec and follows currentHeight, which HeightAnimation updates
			// on each frame.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), currentHeight);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();
			// Clipping to the current height hides the rows below it, and each translate moves the
			// next row under the previous ones; restore undoes the shifts.
			canvas.clipRect(0, 0, getWidth(), getHeight());
			for (View row : rows) {
				row.draw(canvas);
				canvas.translate(0, row.getHeight());
			}
			canvas.restore();
		}
	}

	/**
	 * 把动画视图的高度从from变到to。
	 */
	private static class HeightAnimation extends Animation {
		private final AnimationView view;
		private final GroupState state;
		private final int from;
		private final int to;

		HeightAnimation(AnimationView view, GroupState state, int from, int to) {
			this.view = view;
			this.state = state;
			this.from = from;
			this.to = to;
			setDuration(ANIMATION_DURATION);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The height is linear between the two ends: from 0 to 400 at interpolatedTime 0.25
			// gives 100. It is also saved in the group state so a reversed animation can start
			// from it, and requestLayout makes onMeasure pick it up.
			int height = from + (int) ((to - from) * interpolatedTime);
			view.currentHeight = height;
			state.animationHeight = height;
			view.requestLayout();
		}
	}

	/**
	 * 支持分组动画的Adapter。子类实现getRealXxx方法；动画期间分组只有一个子项，即动画视图。
	 */
	public static abstract class AnimatedAdapter extends BaseExpandableListAdapter {
		private final SparseArray<GroupState> groupStates = new SparseArray<GroupState>();

		public abstract View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		public abstract int getRealChildType(int groupPosition, int childPosition);

		public abstract int getRealChildTypeCount();

		private GroupState getGroupState(int groupPosition) {
			GroupState state = groupStates.get(groupPosition);
			if (state == null) {
				state = new GroupState();
				groupStates.put(groupPosition, state);
			}
			return state;
		}

		void startAnimation(int groupPosition, boolean expanding) {
			GroupState state = getGroupState(groupPosition);
			state.animating = true;
			state.expanding = expanding;
		}

		void stopAnimation(int groupPosition) {
			getGroupState(groupPosition).animating = false;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getGroupState(groupPosition).animating ? 1 : getRealChildrenCount(groupPosition);
		}

		/**
		 * The animation row has a type of its own, so it is never recycled into a real row.
		 */
		@Override
		public final int getChildType(int groupPosition, int childPosition) {
			// Real types run from 0 to getRealChildTypeCount() - 1, so the animation row takes the
			// next value: with two real types it is type 2 of three.
			return getGroupState(groupPosition).animating ? getRealChildTypeCount()
					: getRealChildType(groupPosition, childPosition);
		}

		@Override
		public final int getChildTypeCount() {
			return getRealChildTypeCount() + 1;
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			GroupState state = getGroupState(groupPosition);
			if (!state.animating) {
				return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			}
			if (state.view == null) {
				state.view = new AnimationView(parent.getContext());
			}
			AnimationView view = state.view;
			Integer direction = Integer.valueOf(state.expanding ? 1 : 2);
			// The list asks for this row on every layout pass; the animation starts only on the
			// first one. A reversed animation goes on from the height already reached.
			if (!direction.equals(view.getTag())) {
				// Tag 0 means no animation has run on this view yet. Reversing an expand that
				// reached 250 of 400 finds tag 1 for direction 2, so the collapse runs from 250 to
				// 0; a fresh expand runs from 0 to contentHeight.
				boolean running = !Integer.valueOf(0).equals(view.getTag());
				view.fill(this, groupPosition, parent);
				int from = running && state.animationHeight >= 0 ? state.animationHeight
						: (state.expanding ? 0 : view.contentHeight);
				int to = state.expanding ? view.contentHeight : 0;
				view.currentHeight = from;
				HeightAnimation animation = new HeightAnimation(view, state, from, to);
				if (state.expanding) {
					animation.setAnimationListener(new ExpandAnimationListener(this, groupPosition, view));
				} else {
					animation.setAnimationListener(new CollapseAnimationListener(this, groupPosition,
							(ExpandableListView) parent, state, view));
				}
				// Tagging before startAnimation makes later layout passes see the same direction
				// and leave the running animation alone.
				view.setTag(direction);
				view.startAnimation(animation);
			}
			return view;
		}
	}
}
