package com.galvator.driver.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The slide-out menu of the menu screens. attachToActivity takes the screen's content into this
 * view; setMenu adds the menu over it, hidden, leaving behindOffset of the content visible at the
 * side; toggle() shows and hides it. The menu is inflated with the Activity as context, so its
 * android:onClick handlers reach the Activity. Mode, touch mode, shadow and fade change
 * nothing.
 */
public class SlidingMenu extends FrameLayout {

	private View mMenu;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
	}

	public void setBehindOffsetRes(int resId) {
		// The dimension in whole pixels for the current screen density.
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	/**
	 * Moves the activity's content views into this view and puts this view in their place. When
	 * the content is already held by an earlier SlidingMenu, its content is taken over and that
	 * menu is dropped.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup from = content;
		// An earlier SlidingMenu loses its menu here, so the new menu is not stacked on an old
		// one.
		if (content.getChildCount() == 1 && content.getChildAt(0) instanceof SlidingMenu) {
			SlidingMenu earlier = (SlidingMenu) content.getChildAt(0);
			earlier.removeView(earlier.mMenu);
			from = earlier;
		}
		// Each child is removed before it is added, because a view can have only one parent and
		// addView throws otherwise.
		while (from.getChildCount() > 0) {
			View child = from.getChildAt(0);
			from.removeViewAt(0);
			addView(child);
		}
		// Also drops the earlier SlidingMenu, now emptied.
		content.removeAllViews();
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		// Inflated against this view for the right layout parameters, but not attached yet.
		// addView below attaches it.
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Read here, so setBehindOffset or setBehindOffsetRes must come before setMenu to take
		// effect.
		lp.rightMargin = mBehindOffset;
		// Clickable, so taps on the open menu's empty space do not reach the content below.
		mMenu.setClickable(true);
		mMenu.setVisibility(View.GONE);
		// Added after the content, so it draws above it.
		addView(mMenu, lp);
	}

	public void toggle() {
		// setMenu must have run first; toggle and isMenuShowing read mMenu.
		mMenu.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == View.VISIBLE;
	}
}
