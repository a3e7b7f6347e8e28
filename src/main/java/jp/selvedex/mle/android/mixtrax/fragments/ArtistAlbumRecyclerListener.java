/*
 * Clears both the TypeI_Image picture and the mix_image picture of each artist-album row as the
 * ListView scraps it, so recycled rows drop their old drawables; a lookup that finds no such view
 * is simply skipped.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

class ArtistAlbumRecyclerListener implements AbsListView.RecyclerListener {
    
    final ArtistAlbumsFragment fragment;

    /**
     * コンストラクタ
     * 
     * @param fragment フラグメント参照
     */
    ArtistAlbumRecyclerListener(ArtistAlbumsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onMovedToScrapHeap(View view) {
        ImageView itemImageView = (ImageView)view.findViewById(R.id.TypeI_Image);
        if (itemImageView != null) {
            itemImageView.setImageDrawable(null);
        }
        ImageView mixImageView = (ImageView)view.findViewById(R.id.mix_image);
        if (mixImageView != null) {
            mixImageView.setImageDrawable(null);
        }
    }
}
