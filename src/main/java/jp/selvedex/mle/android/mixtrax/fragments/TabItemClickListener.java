/*
 * Handles a tap on a library menu row. It sets the fragment's tabIndex and saves the position
 * under the fragment's list type, so the menu reselects it later. It then switches to that
 * category's fragment.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;

import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

/**
 * タブクリックリスナ
 */
class TabItemClickListener implements AdapterView.OnItemClickListener {

	final LibraryTabFragment fragment; // フラグメント

	// コンストラクタ
	TabItemClickListener(LibraryTabFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onItemClick(AdapterView parent, View v, int position,
			long id)
	{
		fragment.tabIndex = position;
		// 選択位置を保存する
		ListPositionStore.getInstance()
			.save(fragment.getListType(), position);
		// tabIndex must be set before this call, because the switch reads it.
		fragment.unregisterClickListeners();
	}
};
