/*
 * Clears the mix_image picture of each album-track row as the ListView moves it to its scrap heap,
 * so a recycled row drops its old drawable before it is rebound; AlbumTracksFragment attaches this
 * only while resumed.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

class AlbumTrackRecyclerListener implements AbsListView.RecyclerListener {

    /** フラグメント参照 */
    final AlbumTracksFragment fragment;

    AlbumTrackRecyclerListener(AlbumTracksFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onMovedToScrapHeap(View view) {
        ImageView mixImageView = (ImageView)view.findViewById(R.id.mix_image);
        if (mixImageView != null) {
            mixImageView.setImageDrawable(null);
        }
    }
}
