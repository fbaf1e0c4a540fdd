/*
 * Fragment that inflates a vertical pager layout and fills the pager with one page per string in a
 * fixed four-item array, each page made by TestFragment.newInstance from its string.
 */
package com.pelrino.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrino.app.utils.VerticalViewPager.FragmentStatePagerAdapter;
import com.pelrino.app.utils.VerticalViewPager.VerticalViewPager;

public class TestFrag extends Fragment {
	
	View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Inflated without a parent, so the root view's layout parameters from XML are not applied
		// against the container.
		view =  inflater.inflate(R.layout.dir_viewpager, null, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	   super.onViewCreated(view, savedInstanceState);
	   
	   VerticalViewPager verticalViewPager = (VerticalViewPager) view.findViewById(R.id.pager);
		 // Pages are managed by this fragment's child FragmentManager.
		 verticalViewPager.setAdapter(new TestFragmentAdapter(getChildFragmentManager()));
	}
	
	class TestFragmentAdapter extends FragmentStatePagerAdapter {

		public TestFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		 /**
		  * The four strings give four pages; getCount and getItem both read this array.
		  */
		 protected final String[] CONTENT = new String[] { "This", "Is Is", "A A A", "Test", };

		@Override
		public Fragment getItem(int position) {
			// The pager asks only for positions below getCount(), which keeps this index inside
			// CONTENT.
			return TestFragment.newInstance(CONTENT[position]);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
		 
	 }

}
