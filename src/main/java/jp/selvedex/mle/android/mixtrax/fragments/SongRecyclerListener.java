/*
 * Clears the image in a song row's mix_image view when SongListFragment's list moves that row to
 * the scrap heap, so the scrapped view no longer holds its old drawable.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

class SongRecyclerListener implements AbsListView.RecyclerListener {
    final SongListFragment fragment;

    SongRecyclerListener(SongListFragment songListFragment) {
        this.fragment = songListFragment;
    }

    @Override // android.widget.AbsListView.RecyclerListener
    public void onMovedToScrapHeap(View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.mix_image);
        // Rows without that view are left alone.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
