/*
 * Applies folder list results posted by FolderListFragment.notifySongLists. A message with what 2
 * carries folder names and per-folder song counts in its data Bundle and the album list in obj.
 * The handler stores the counts and albums on the fragment, feeds all three to the adapter,
 * restores any saved scroll position and then hides the progress indicator.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

/**
 * 楽曲リスト取得結果を受け取った通知を処理するハンドラ
 */
class FolderHandler extends Handler {
    final FolderListFragment listFragment;

    FolderHandler(FolderListFragment outer) {
        listFragment = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        // onDestroy nulls the adapter and list view, so messages arriving after destruction or
        // detachment are dropped.
        if (listFragment.isDestroyed() || (listFragment.getActivity() == null)) {
            return;
        }

        // フォルダ一覧が取得された時の処理
        if (msg.what == 2) {
            Bundle bundle = msg.getData();
            ArrayList<String> fordderList = bundle.getStringArrayList("folder");

            // Counts and albums are stored even when the folder names are missing, and
            // FolderItemClickListener later reads albums by row index.
            listFragment.songCounts = bundle.getIntegerArrayList("song_num");
            listFragment.albums = (ArrayList)msg.obj;
            // The adapter stays unchanged unless both names and counts arrived, but the progress
            // indicator is hidden either way.
            if ((fordderList != null) && (listFragment.songCounts != null)) {
                listFragment.adapter.setItems(fordderList);
                listFragment.adapter.setExtra(listFragment.songCounts);
                listFragment.adapter.setSecondaryExtra(listFragment.albums);
                listFragment.adapter.notifyDataSetChanged();
                Integer position = ListPositionStore.getInstance()
                        .take(listFragment.getListType());
                if (null != position) {
                    listFragment.listView.setSelection((int)position);
                }
            }

            listFragment.openNowPlaying();
        }
    }
}
