/*
 * On a row tap, records the folder name from the adapter and the AlbumData at the same index of
 * the fragment's albums list, then saves the row index under the list type for FolderHandler to
 * restore. Finally it opens the folder's track list. This assumes albums holds an entry for every
 * row, in the same order as the folder names FolderHandler loaded with it.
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
class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final FolderListFragment owner;

    FolderItemClickListener(FolderListFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView listView, View view, int position, long itemID) {
        ListView listView_tmp = (ListView)listView;
        // 選択したフォルダ名称を取得しておく
        owner.selectedFolder = (String)listView_tmp.getItemAtPosition(position);

        // 選択したアルバム情報を確保
        owner.selectedAlbum = (AlbumData)owner.albums.get(position);

        ListPositionStore.getInstance().save(owner.getListType(), (int)position);

        owner.openSongList();
    }
}
