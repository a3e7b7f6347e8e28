/*
 * Applies album list results posted by AlbumListFragment.notifySongLists: the list in msg.obj goes
 * into the fragment's adapter, any saved scroll position is restored and the progress indicator is
 * hidden.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Handler;
import android.os.Message;

import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

/**
 * 楽曲リスト取得結果を受け取った通知を処理するハンドラ
 */
class AlbumHandler2 extends Handler {
    final AlbumListFragment listFragment;

    AlbumHandler2(AlbumListFragment outer) {
        listFragment = outer;
    }

    @Override
    public void handleMessage(Message msg) {

        // A message can arrive after onDestroy has nulled the adapter and list view, so it is
        // dropped once the fragment is destroyed or detached.
        if (listFragment.isDestroyed() || (listFragment.getActivity() == null)) {
            return;
        }

        // 一覧が取得された時の処理
        if (msg.what == 2) {
            listFragment.adapter.setItems(msg.obj);

            listFragment.adapter.notifyDataSetChanged();
            Integer position = ListPositionStore.getInstance().take(listFragment.getListType());
            if (null != position) {
                listFragment.listView.setSelection((int)position);
            }

            listFragment.openNowPlaying();
        }
    }
}
