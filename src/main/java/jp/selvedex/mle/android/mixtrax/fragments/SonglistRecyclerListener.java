/*
 * Clears the mix_image drawable of a SonglistFragment row when the list moves that row to its
 * scrap heap, so the scrapped view no longer holds its previous image; rows without that view are
 * skipped.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

class SonglistRecyclerListener implements AbsListView.RecyclerListener {
    final SonglistFragment fragment;

    SonglistRecyclerListener(SonglistFragment songlistFragment) {
        this.fragment = songlistFragment;
    }

    @Override // android.widget.AbsListView.RecyclerListener
    public void onMovedToScrapHeap(View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.mix_image);
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
