/*
 * When the list moves a row view to its scrap heap for reuse, clears the album art in it, so the
 * recycled row neither shows nor holds the previous drawable; rows without that image view are
 * left alone.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

/**
 * アルバムリストでRecyclerListenerの処理を担うリスナー
 */
class AlbumRecyclerListener2 implements AbsListView.RecyclerListener {
    final AlbumListFragment owner;

    AlbumRecyclerListener2(AlbumListFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        ImageView imageAlbumArt = (ImageView)view.findViewById(R.id.TypeI_Image);
        if (imageAlbumArt != null) {
            imageAlbumArt.setImageDrawable(null);
        }
    }
}
