package com.pelrino.app.utils.VerticalViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically. The pages are laid out side by side as usual; the page
 * transformer moves each one back under the pager and stacks them from top to bottom, and touch
 * events reach the ViewPager with their x and y swapped, so a vertical drag pages.
 * OnPageChangeListener and SCROLL_STATE_IDLE are the ViewPager ones.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * Position 0 is the page in view, -1 the one above it and 1 the one below it.
	 */
	private static class VerticalPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(page.getHeight() * position);
		}
	}

	/**
	 * Maps the event's y onto the width and its x onto the height, in place.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width  = getWidth();
		float height = getHeight();

		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swapped back, so the event goes on to the pages unchanged.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

	/**
	 * Never scrolls sideways, so a horizontal pager around it (ProductViewPager) still takes the
	 * horizontal swipes made over it.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}
}
