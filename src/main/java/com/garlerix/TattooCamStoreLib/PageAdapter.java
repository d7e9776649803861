/*
 * Pager adapter that serves fragments by position from a list supplied by the caller.
 */
package com.garlerix.TattooCamStoreLib;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {
	
	/**
	 * Held by reference, so getCount and getItem reflect later changes to the caller's list.
	 */
	private List<Fragment> _fragments;
	
	public PageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		_fragments = fragments;
	}
	
	@Override
	public Fragment getItem(int position) {
		return _fragments.get(position);
	}
	
	@Override
	public int getCount() {
		return _fragments.size();
	}
}
