/*
 * On a row click, stores the position in the fragment and in ListPositionStore under list type 31,
 * then calls unregisterClickListeners, which opens MixListFragment with that position.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;

import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

class RecommendItemClickListener implements AdapterView.OnItemClickListener {
  final RecommendMixFragment outer;

  RecommendItemClickListener(RecommendMixFragment outer) {
    this.outer = outer;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    outer.selectedPosition = position;

    // 選択位置保持
    ListPositionStore.getInstance().save(outer.getListType(), position);

    outer.unregisterClickListeners();
  }
}
