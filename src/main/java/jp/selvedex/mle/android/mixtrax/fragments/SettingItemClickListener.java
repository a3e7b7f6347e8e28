/*
 * On a tap in the settings list, stores the row position on the fragment, then opens the matching
 * settings screen through its unregisterClickListeners.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;

class SettingItemClickListener implements AdapterView.OnItemClickListener {
   final SettingTopFragment2 owner;

   SettingItemClickListener(SettingTopFragment2 fragment2) {
      owner = fragment2;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      owner.selectedIndex = position;
      owner.unregisterClickListeners();
   }
}
