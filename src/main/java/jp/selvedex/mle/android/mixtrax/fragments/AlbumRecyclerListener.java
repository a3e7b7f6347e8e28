/*
 * Clears a list row's artwork when the row goes to the recycle heap, so a reused row shows no
 * earlier image and drops its drawable reference.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

class AlbumRecyclerListener implements AbsListView.RecyclerListener {
  final AlbumTrackListFragment fragment;

    AlbumRecyclerListener(AlbumTrackListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onMovedToScrapHeap(View view) {
    ImageView imgView = (ImageView) view.findViewById(R.id.mix_image);
    if (imgView != null) {
      imgView.setImageDrawable(null);
    }
  }
}
