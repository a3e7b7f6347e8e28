/*
 * Clears the album art in a row view as the folder list moves it to its scrap heap, so a reused
 * row neither shows nor holds the previous image; views without that image are left untouched.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

/**
 * フォルダリストでRecyclerListenerの処理を担うリスナー
 */
class FolderRecyclerListener implements AbsListView.RecyclerListener {
    final FolderListFragment owner;

    FolderRecyclerListener(FolderListFragment owner) {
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
