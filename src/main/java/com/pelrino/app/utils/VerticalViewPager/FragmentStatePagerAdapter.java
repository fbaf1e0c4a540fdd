package com.pelrino.app.utils.VerticalViewPager;

import androidx.fragment.app.FragmentManager;

/**
 * The adapter for VerticalViewPager: androidx's FragmentStatePagerAdapter. Subclasses give
 * getItem and getCount.
 */
public abstract class FragmentStatePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

	public FragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
