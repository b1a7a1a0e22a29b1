/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no
 * package registry serves; written from the app's own calls, with the member names the app uses.
 * A left-hand menu ("behind" view) under the content ("above" view): opening slides the content to the
 * right until only the behind offset of it stays visible. Toggled by toggle(), dragged open/closed by a
 * horizontal swipe as the touch mode above allows (MARGIN: from the left edge), closed by a tap on the
 * visible strip of content.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Extends ViewGroup and lays out both children itself, unlike the library's SlidingMenu, which is
 * a RelativeLayout that holds separate above and behind views.
 */
public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_MS = 250;
	/** Width of the left edge that starts a swipe in MARGIN mode, in dp. */
	private static final int MARGIN_DP = 48;

	/** Transforms the canvas of the behind view while the menu slides (percentOpen 0 closed .. 1 open). */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	/** Told when the menu becomes hidden. */
	public interface OnClosedListener {
		void onClosed();
	}

	/** Told when the menu becomes shown. */
	public interface OnOpenedListener {
		void onOpened();
	}

	private View behindView;
	private View aboveView;

	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private float behindScrollScale = 0.33f;
	private CanvasTransformer transformer;
	private int touchModeAbove = TOUCHMODE_MARGIN;

	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	/** 0 closed .. 1 open, as drawn. */
	private float percentOpen;
	private boolean showing;
	private ValueAnimator animator;

	private final int touchSlop;
	private float downX;
	private float downY;
	private float downPercent;
	private boolean dragging;
	private boolean downOnOpenContent;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/** The menu. */
	public void setMenu(View view) {
		if (behindView != null) {
			removeView(behindView);
		}
		behindView = view;
		behindView.setVisibility(percentOpen > 0 ? VISIBLE : INVISIBLE);
		addView(behindView, 0);
	}

	/** The content. */
	public void setContent(View view) {
		if (aboveView != null) {
			removeView(aboveView);
		}
		aboveView = view;
		addView(aboveView);
	}

	public void setShadowWidthRes(int dimenRes) {
		shadowWidth = getResources().getDimensionPixelSize(dimenRes);
		invalidate();
	}

	public void setShadowDrawable(int drawableRes) {
		shadowDrawable = getResources().getDrawable(drawableRes);
		invalidate();
	}

	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setBehindScrollScale(float scrollScale) {
		behindScrollScale = scrollScale;
	}

	public void setBehindCanvasTransformer(CanvasTransformer canvasTransformer) {
		transformer = canvasTransformer;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/** Shows the menu when hidden, hides it when shown. */
	public void toggle() {
		setShowing(!showing);
	}

	private void setShowing(boolean show) {
		animateTo(show ? 1f : 0f);
		if (show == showing) {
			return;
		}
		showing = show;
		// The opened and closed listeners are called as soon as the slide starts, before the
		// animation has run. The library's SlidingMenu calls OnOpenedListener and OnClosedListener
		// only after the menu has finished opening or closing.
		if (show && openedListener != null) {
			openedListener.onOpened();
		} else if (!show && closedListener != null) {
			closedListener.onClosed();
		}
	}

	private void animateTo(float target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(percentOpen, target);
		animator.setDuration(ANIMATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPercentOpen((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setPercentOpen(float percent) {
		percentOpen = Math.max(0f, Math.min(1f, percent));
		if (behindView != null) {
			behindView.setVisibility(percentOpen > 0 ? VISIBLE : INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	private int getBehindWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private int getAboveLeft() {
		return Math.round(percentOpen * getBehindWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (behindView != null) {
			behindView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY),
					heightSpec);
		}
		if (aboveView != null) {
			aboveView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		int behindWidth = getBehindWidth();
		if (behindView != null) {
			int behindLeft = -Math.round((1f - percentOpen) * behindWidth * behindScrollScale);
			behindView.layout(behindLeft, 0, behindLeft + behindWidth, height);
		}
		if (aboveView != null) {
			int aboveLeft = getAboveLeft();
			aboveView.layout(aboveLeft, 0, aboveLeft + (r - l), height);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != behindView) {
			return super.drawChild(canvas, child, drawingTime);
		}
		canvas.save();
		canvas.clipRect(0, 0, getAboveLeft(), getHeight());
		if (transformer != null) {
			transformer.transformCanvas(canvas, percentOpen);
		}
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		int fadeAlpha = Math.round(fadeDegree * (1f - percentOpen) * 255);
		if (fadeAlpha > 0) {
			canvas.save();
			canvas.clipRect(0, 0, getAboveLeft(), getHeight());
			canvas.drawARGB(fadeAlpha, 0, 0, 0);
			canvas.restore();
		}
		return result;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && shadowWidth > 0 && percentOpen > 0) {
			int aboveLeft = getAboveLeft();
			shadowDrawable.setBounds(aboveLeft - shadowWidth, 0, aboveLeft, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	/** Whether a horizontal move of dx from the down point may drag the menu. */
	private boolean canDrag(float dx) {
		if (showing) {
			return dx < 0 || downOnOpenContent;
		}
		if (dx <= 0) {
			return false;
		}
		switch (touchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return downX < MARGIN_DP * getResources().getDisplayMetrics().density;
		default:
			return false;
		}
	}

	private void onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downPercent = percentOpen;
		dragging = false;
		downOnOpenContent = showing && downX >= getAboveLeft();
	}

	/** Starts a drag once the finger moved past the touch slop horizontally. */
	private boolean checkStartDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canDrag(dx)) {
			dragging = true;
			if (animator != null) {
				animator.cancel();
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// While the menu shows, the visible strip of content belongs to the menu: a tap closes it.
			return downOnOpenContent;
		case MotionEvent.ACTION_MOVE:
			return checkStartDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			return downOnOpenContent || (!showing && touchModeAbove != TOUCHMODE_NONE);
		case MotionEvent.ACTION_MOVE:
			if (checkStartDrag(ev)) {
				int behindWidth = getBehindWidth();
				if (behindWidth > 0) {
					setPercentOpen(downPercent + (ev.getX() - downX) / behindWidth);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				setShowing(percentOpen > 0.5f);
			} else if (downOnOpenContent && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				setShowing(false);
			}
			return true;
		default:
			return true;
		}
	}
}
