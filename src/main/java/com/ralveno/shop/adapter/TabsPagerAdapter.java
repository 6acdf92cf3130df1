package com.ralveno.shop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralveno.shop.fragment.ShopListFragment;

/**
 * The shop's pages, in the order of ShopTabSwipeActivity's tabs. Each page lists the packs of its
 * type that are not installed; the "Installed" page lists every installed pack.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {

	private static final String[] TAB_TYPES = {
			"Presets", "Camera", "Frames", "Overlay", "Installed", "Artistic"
	};

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		String installStatus = TAB_TYPES[index].equals("Installed") ? "YES" : "NO";
		return ShopListFragment.newInstance(TAB_TYPES[index], installStatus);
	}

	@Override
	public int getCount() {
		return TAB_TYPES.length;
	}

	/**
	 * Each page reads the database when it is made, so notifyDataSetChanged makes them all anew.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
