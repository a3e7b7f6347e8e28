/*
 * Handles a tap on one of an artist's album rows. It stores the tapped album in the fragment and
 * saves the row position in ListPositionStore under the fragment's list type, so
 * ArtistAlbumsHandler can restore the scroll later. Then it opens the album's track screen.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.selvedex.mle.android.mixtrax.musicdb.AlbumData;
import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

class ArtistAlbumClickListener implements AdapterView.OnItemClickListener {
    
    /** フラグメント参照 */
    final ArtistAlbumsFragment fragment;

    /**
     * コンストラクタ
     * 
     * @param fragment フラグメント参照
     */
    ArtistAlbumClickListener(ArtistAlbumsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ListView listview = (ListView) parent;
        this.fragment.selectedAlbum = (AlbumData) listview.getItemAtPosition(position);
        //スクロール位置保存
        ListPositionStore lps = ListPositionStore.getInstance();
        lps.save(this.fragment.getListType(), position);
        this.fragment.openAlbumSongs();
    }
}
