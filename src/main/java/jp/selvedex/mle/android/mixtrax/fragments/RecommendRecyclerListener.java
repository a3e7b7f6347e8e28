/*
 * When a list row moves to the scrap heap for reuse, clears the drawable of its TypeD_Image view,
 * if the row has one, so the recycled row no longer holds the old image.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

class RecommendRecyclerListener implements AbsListView.RecyclerListener {
  final RecommendMixFragment outer;

  RecommendRecyclerListener(RecommendMixFragment outer) {
    this.outer = outer;
  }

  @Override
  public void onMovedToScrapHeap(View view) {
    ImageView typeImage = (ImageView)view.findViewById(R.id.TypeD_Image);
    if(null != typeImage){
      typeImage.setImageDrawable(null);
    }
  }
}
