/*
 * On a row tap, stores the tapped AlbumData in the owning fragment and saves the row index under
 * the fragment's list type in ListPositionStore, so AlbumHandler2 can scroll back to it after the
 * list is fetched again. It then opens the track list.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.selvedex.mle.android.mixtrax.musicdb.AlbumData;
import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

/**
 * アイテムをクリックしたときの処理を担うリスナー
 */
class AlbumItemClickListener2 implements AdapterView.OnItemClickListener {
    final AlbumListFragment owner;

    AlbumItemClickListener2(AlbumListFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView listView, View view, int position, long itemID) {
        ListView listView_tmp = (ListView)listView;

        // 選択したアルバム情報を確保
        owner.selectedAlbum = (AlbumData)listView_tmp.getItemAtPosition(position);

        ListPositionStore.getInstance().save(owner.getListType(), (int)position);

        // selectedAlbum must already be set here because openSongList puts it into the new
        // fragment's arguments.
        owner.openSongList();
    }
}
