/*
 * Forwards a click on the settings top list to SettingTopFragment by storing the clicked position
 * and then triggering its screen change.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * 設定画面トップアイテムクリックリスナクラス
 */
class SettingTopItemClickListener implements AdapterView.OnItemClickListener
{
	final SettingTopFragment fragment;

	/**
	 * @param fragment 設定画面トップフラグメント
	 */
	SettingTopItemClickListener(SettingTopFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		// Must be set first, because unregisterClickListeners switches on selectedIndex.
		fragment.selectedIndex = position;
		fragment.unregisterClickListeners();
	}

}
