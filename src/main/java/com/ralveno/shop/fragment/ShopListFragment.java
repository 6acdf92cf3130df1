/*
 * Builds one list page from two string arguments kept in the fragment's Bundle, so the system can
 * recreate the fragment with the same tab type and install status. The adapter is made in
 * onActivityCreated. A row tap passes that row's pack id and data entry to the host activity.
 */
package com.ralveno.shop.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.ralveno.camera.photoeditor.paid.R;
import com.ralveno.shop.activity.ShopTabSwipeActivity;
import com.ralveno.shop.adapter.ShopListLazyAdapter;

/**
 * One shop tab: the packs of one type with the given install status, from the shop database. A
 * tap on a row opens that pack's detail through ShopTabSwipeActivity.
 */
public class ShopListFragment extends ListFragment {

	private static final String ARG_TAB_TYPE = "tabType";
	private static final String ARG_INSTALL_STATUS = "installStatus";

	ShopListLazyAdapter adapter;

	public static ShopListFragment newInstance(String tabType, String installStatus) {
		ShopListFragment fragment = new ShopListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TAB_TYPE, tabType);
		args.putString(ARG_INSTALL_STATUS, installStatus);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, once the activity exists, because the adapter takes the activity as its
		// context. onListItemClick relies on this field being set.
		adapter = new ShopListLazyAdapter(getActivity(), R.layout.shop_list_entity,
				getArguments().getString(ARG_TAB_TYPE),
				getArguments().getString(ARG_INSTALL_STATUS));
		setListAdapter(adapter);
	}

	/**
	 * Casts the host to ShopTabSwipeActivity, so a tap throws ClassCastException inside any other
	 * activity.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((ShopTabSwipeActivity) getActivity()).OnRowClicked(
				adapter.getPackId(position), adapter.getDataList().get(position));
	}
}
