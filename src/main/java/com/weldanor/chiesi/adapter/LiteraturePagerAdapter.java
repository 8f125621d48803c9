/*
 * Builds one LiteratureItemFragment per title. The titles decide only the page count, while each
 * page receives its position and the shared type.
 */
package com.weldanor.chiesi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weldanor.chiesi.fragments.LiteratureItemFragment;

/**
 * 文献分页：每个标题一页 LiteratureItemFragment（页码即文献类别）
 */
public class LiteraturePagerAdapter extends FragmentPagerAdapter {
	private String[] titles;
	private int type;

	public LiteraturePagerAdapter(FragmentManager fm, String[] titles, int type) {
		super(fm);
		this.titles = titles;
		this.type = type;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter keeps created fragments in the manager and calls this only for a
		// page that has none yet.
		return LiteratureItemFragment.newInstance(position, type);
	}

	@Override
	public int getCount() {
		return titles.length;
	}
}
