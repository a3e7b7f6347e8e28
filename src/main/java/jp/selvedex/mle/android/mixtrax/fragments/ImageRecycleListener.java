/*
 * Clears the mix image on list rows that PlaylistFragment2's list view moves to its scrap heap, so
 * a reused row starts without the previous row's picture.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

class ImageRecycleListener implements AbsListView.RecyclerListener
{
    final PlaylistFragment2 fragment;

    ImageRecycleListener(PlaylistFragment2 containerFragment) {
        fragment = containerFragment;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        ImageView imageview = (ImageView) view.findViewById(R.id.mix_image);
        // Rows without a mix_image view are left untouched.
        if (imageview != null) {
            imageview.setImageDrawable(null);
        }
    }
}
