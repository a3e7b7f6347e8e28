/*
 * Shows the album list tab. When the application's service exists, onCreate makes an
 * AlbumHandler2, onActivityCreated builds the adapter, list view and listeners, onStart sets the
 * title, and onResume attaches the listeners and asks the service for the album data list. The
 * reply comes back through notifySongLists, which posts it to the handler so the adapter is filled
 * on the main thread. Tapping a row opens AlbumTracksFragment for that album. onPause and
 * onDestroyView detach the listeners, onDestroy drops the references, and every step is skipped
 * when no service was found in onCreate.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.musicdb.AlbumData;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

/**
 * アルバムリストを表示するクラス
 */
public class AlbumListFragment extends ListFragmentBase {

    /**
     * Set by AlbumItemClickListener2 just before openSongList passes it to the track list
     * fragment.
     */
    AlbumData selectedAlbum = null; // リストで選択されたアルバムの情報
    /**
     * Created only when the player is ready, and notifySongLists posts every forwarded result
     * through it.
     */
    private Handler handler = null;
    MixAdapter adapter = null; // リスト表示のアダプタクラス
    ListView listView = null; // リスト表示のViewクラス
    private AlbumTracksFragment songListFragment = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private AbsListView.RecyclerListener recyclerListener = null;

    public AlbumListFragment() {
        super();
    }

    /**
     * Runs after the base onDestroy has set the destroyed flag, so AlbumHandler2 ignores late
     * messages instead of touching the nulled adapter and list view.
     */
    private void releaseResources() {
        selectedAlbum = null;
        handler = null;
        songListFragment = null;
        itemClickListener = null;
        recyclerListener = null;
        if (null != adapter) {
            adapter.release();
            adapter = null;
        }
        if (null != listView) {
            listView.setAdapter(null);
            listView = null;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listview_child, parent, false);
    }

    @Override
    public int getListType() {
        // Key under which ListPositionStore saves and restores this list's scroll position; it is
        // also passed to MixAdapter and to serviceConnector.attach.
        return 15;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPlayerReady()) {
            handler = new AlbumHandler2(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPlayerReady()) {
            initListView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isPlayerReady()) {
            TextView title = (TextView) getActivity().findViewById(R.id.title);
            title.setText(getString(R.string.DJ028));

            MusicUtils.setSingleLineEllipsize(title, TextUtils.TruncateAt.END);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPlayerReady()) {
            registerListeners();
            // The album list is requested on every resume, so coming back from the track list
            // refetches it and lets AlbumHandler2 restore the saved row.
            serviceConnector.sendIntAndStringCommand(
                    ServiceCommand.GET_LIST_SONG.getValue(), ListQueryType.ALBUM_DATA_LIST
                            .getValue(), null);
            openSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPlayerReady()) {
            unregisterListeners();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isPlayerReady()) {
            unregisterListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isPlayerReady()) {
            releaseResources();
        }
    }

    @Override
    public void notifySongLists(ArrayList songList, ArrayList fordderList,
            ArrayList trackNumList, ArrayList pathList, ArrayList albumList,
            ArrayList tagList, int requesterID, int commandId, int queryType) {

        // Requester 2 or 3 sends the album list with what set to the requester ID, though
        // AlbumHandler2 acts only on 2. Requester 12 posts obj 0 only for the listed command IDs,
        // 13 posts the song list, and any other requester ID is ignored.
        if ((requesterID == 2)
                || (requesterID == 3)) {
            Message msg = Message.obtain(handler, requesterID, albumList);
            handler.sendMessage(msg);
        } else if (requesterID == 12) {
            if ((commandId == 24)
                    || (commandId == 16)
                    || (commandId == 17)
                    || (commandId == 18)
                    || (commandId == 21)
                    || (commandId == 28)
                    || (commandId == 23)
                    || (commandId == 26)
                    || (commandId == 30)
                    || (commandId == 11)) {
                Message msg = Message.obtain(handler, requesterID, 0);
                handler.sendMessage(msg);
            }
        } else if (requesterID == 13) {
            Message msg = Message.obtain(handler, requesterID, songList);
            handler.sendMessage(msg);
        }

    }

    /**
     * リストビューとアダプタを設定し、リスナーを生成する
     */
    private void initListView() {
        // No items are given here; AlbumHandler2 supplies them later through setItems.
        adapter = new MixAdapter(getActivity(), getListType(), null, null, null, null);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The right padding comes from MusicUtils.scaleRound with 30 and the display density, so
        // its pixel size follows the screen.
        int paddingRight = MusicUtils.scaleRound(30, metrics.density);
        // Looked up through the activity rather than the fragment root, which relies on the
        // fragment's view already being in the activity's hierarchy.
        listView = (ListView) getActivity().findViewById(R.id.listview);
        // スクロールバー常時表示
        listView.setFastScrollAlwaysVisible(true);
        listView.setPadding(0, 0, paddingRight, 0);
        listView.setAdapter(adapter);
        // The listeners are only created here; registerListeners attaches them in onResume.
        itemClickListener = new AlbumItemClickListener2(this);
        recyclerListener = new AlbumRecyclerListener2(this);
    }

    /**
     * 選択されたアルバムの楽曲リスト画面へ遷移する
     */
    final void openSongList() {
        // Replaces the tab content with a new AlbumTracksFragment on the back stack, so Back
        // returns to this list and its onResume requests the albums again. The four animators
        // cover enter and exit, plus the reverse pair used when the back stack pops.
        songListFragment = new AlbumTracksFragment();

        FragmentManager manager = getActivity().getFragmentManager();
        FragmentTransaction trns = manager.beginTransaction();
        trns.setCustomAnimations(R.animator.left_translate_in, R.animator.left_translate_out,
                R.animator.right_translate_in, R.animator.right_translate_out);
        trns.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trns.addToBackStack(null);
        Bundle bundle = new Bundle();
        bundle.putParcelable("album", selectedAlbum);
        songListFragment.setArguments(bundle);

        trns.replace(R.id.realtabcontent, songListFragment, "songlist_fragment");
        trns.commit();
    }

    /**
     * リスナーを登録する
     */
    private void registerListeners() {
        // listView is null when the player is not ready, so this and unregisterListeners run only
        // from isPlayerReady branches.
        listView.setOnItemClickListener(itemClickListener);
        listView.setRecyclerListener(recyclerListener);
    }

    /**
     * リスナーを削除する
     */
    private void unregisterListeners() {
        listView.setOnItemClickListener(null);
        listView.setRecyclerListener(null);
    }
}
