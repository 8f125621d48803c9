// Stand-in for the SlidingMenu library (not served here): a small working sliding menu. It takes
// the activity's content as the view above, lays the menu behind it, and shows the menu by moving
// the content aside so that behindOffset of it stays visible. A horizontal swipe (touch mode
// FULLSCREEN) drags the menu open or shut; a tap on the content beside the open menu shuts it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	/** attachToActivity: slide the whole window (title bar too). */
	public static final int SLIDING_WINDOW = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;

	private View menu, content;
	private int touchMode = TOUCHMODE_FULLSCREEN, behindOffset, shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private boolean showing, dragging;
	private float downX, downY;
	private final int slop;

	public SlidingMenu(Activity activity) {
		super(activity);
		slop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/** The menu lies at the left (LEFT, the one mode used). */
	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	/** The width of the content that stays visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		placeMenu();
	}

	/** How far the menu is dimmed while it is only partly open (0 none, 1 black at first). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	/** Moves the activity's window content under this menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
		content = parent.getChildAt(0);
		parent.removeView(content);
		if (content.getBackground() == null) {
			// The content must hide the menu where it covers it.
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			content.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		if (menu != null)
			removeView(menu);
		menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		addView(menu, 0);
		placeMenu();
		show(showing ? 1 : 0);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		setShowing(!showing);
	}

	private void setShowing(boolean show) {
		showing = show;
		show(show ? 1 : 0);
	}

	private void placeMenu() {
		if (menu == null)
			return;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT);
		lp.rightMargin = behindOffset;
		menu.setLayoutParams(lp);
	}

	/** The distance the content moves aside when the menu is open. */
	private int range() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/** Lays out the menu open by the given part, 0 shut to 1 open. */
	private void show(float open) {
		if (content != null)
			content.setTranslationX(open * range());
		if (menu != null) {
			menu.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
			menu.setAlpha(1 - fadeDegree * (1 - open));
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		show(showing ? 1 : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && content != null && content.getTranslationX() != 0) {
			int from = (int) content.getX() - shadowWidth;
			shadow.setBounds(from, 0, from + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}

	private boolean onContent(float x) {
		return x >= range();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchMode == TOUCHMODE_NONE || content == null)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return showing && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			dragging = dx > slop && dx > Math.abs(ev.getY() - downY);
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchMode == TOUCHMODE_NONE || content == null)
			return false;
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			dragging |= Math.abs(dx) > slop;
			if (dragging && range() > 0)
				show(Math.max(0, Math.min(1, (showing ? 1 : 0) + dx / range())));
			break;
		case MotionEvent.ACTION_UP:
			// A drag ends open or shut by its direction; a tap on the content shuts the menu.
			setShowing(dragging ? dx > 0 : showing && !onContent(downX));
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			setShowing(showing);
			dragging = false;
			break;
		}
		return true;
	}
}
