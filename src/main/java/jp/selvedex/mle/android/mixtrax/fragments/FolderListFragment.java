/*
 * Shows the folder list tab with per-folder song counts and analysis progress. When the service
 * exists, onCreate makes a FolderHandler and onActivityCreated builds the adapter and listeners.
 * onStart sets the title, and onResume attaches the listeners, shows the analyzed and total track
 * counts and requests the folder list with track numbers. notifySongLists packs the reply into a
 * Message for the handler, which fills the adapter. Tapping a row opens FolderMixFragment with the
 * folder name and the matching album's getAlbum value. Every step is skipped when no service was
 * found in onCreate.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
 * フォルダリストを表示するクラス
 */
public class FolderListFragment extends ListFragmentBase {

    /**
     * Set by FolderItemClickListener right before openSongList reads it.
     */
    String selectedFolder = null; // リストで選択されたフォルダの情報
    /**
     * Song count for each folder, filled by FolderHandler from the message Bundle and handed to
     * the adapter as its extra.
     */
    ArrayList songCounts = null;
    private Handler handler = null;
    MixAdapter adapter = null; // リスト表示のアダプタクラス
    ListView listView = null; // リスト表示のViewクラス
    /**
     * One AlbumData per folder, index-aligned with the folder names; FolderItemClickListener picks
     * the entry for the tapped row.
     */
    ArrayList albums = null;
    AlbumData selectedAlbum = null;
    private FolderMixFragment songListFragment = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private AbsListView.RecyclerListener recyclerListener = null;

    public FolderListFragment() {
        super();
    }

    /**
     * Called from onDestroy after the base class has set the destroyed flag, so FolderHandler
     * drops any late message instead of using the nulled adapter or list view.
     */
    private void releaseResources() {
        selectedFolder = null;
        songCounts = null;
        handler = null;
        albums = null;
        selectedAlbum = null;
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
        // Fragment基本レイアウトを構成
        return inflater.inflate(R.layout.fragment_listview_top_folder, parent, false);
    }

    @Override
    public int getListType() {
        // Key under which ListPositionStore saves and restores this list's scroll position; it is
        // also passed to MixAdapter and serviceConnector.attach.
        return 12;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPlayerReady()) {
            handler = new FolderHandler(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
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
            title.setText(getString(R.string.DJ025));
            MusicUtils.setSingleLineEllipsize(title, TextUtils.TruncateAt.END);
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
    public void onResume() {
        super.onResume();
        if (isPlayerReady()) {
            // The service used just below is read in the base onStart, which runs before onResume.
            // The folder request repeats on every resume, so returning from FolderMixFragment
            // refetches the list and restores the saved row.
            registerListeners();

            // アナライズ状態の更新
            showAnalyzeCounts(service, (TextView)getActivity().findViewById(R.id.analyzednum),
                    (TextView)getActivity().findViewById(R.id.analysisnum));

            // 楽曲リスト 表示要求
            serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
                    ListQueryType.FOLDER_LIST_TRACK_NUM.getValue(), null);

            openSearch();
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

        // Requester 2 or 3 is forwarded only for the folder-with-track-number query this fragment
        // sends. The folder names and counts go into the Bundle under the keys FolderHandler
        // reads, and the album list goes in as obj. Requester 12 posts obj 0 for the listed
        // command IDs, 13 posts the song list, and other IDs are ignored. FolderHandler acts only
        // on what 2.
        if ((requesterID == 2)
                || (requesterID == 3)) {
            if (queryType == ListQueryType.FOLDER_LIST_TRACK_NUM.getValue()) {
                Bundle data = new Bundle();
                data.putStringArrayList("folder", fordderList);
                data.putIntegerArrayList("song_num", trackNumList);
                Message msg = Message.obtain(handler, requesterID, albumList);
                msg.setData(data);
                handler.sendMessage(msg);
            }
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
        // No items are given here; FolderHandler later supplies names, counts and albums.
        adapter = new MixAdapter(getActivity(), getListType(), null, null, null, null);
        listView = (ListView) getActivity().findViewById(R.id.listview);
        // スクロールバー常時表示
        listView.setFastScrollAlwaysVisible(true);
        listView.setAdapter(adapter);

        // Created here but attached only in onResume, and detached in onPause and onDestroyView.
        itemClickListener = new FolderItemClickListener(this);
        recyclerListener = new FolderRecyclerListener(this);
    }

    /**
     * 選択されたフォルダの楽曲リスト画面へ遷移する
     */
    final void openSongList() {
        // Puts a FolderMixFragment in place of the tab content on the back stack, so Back returns
        // here and onResume requests the list again. The four animators cover enter, exit and the
        // pair used when the back stack pops.
        songListFragment = new FolderMixFragment();

        FragmentManager manager = getActivity().getFragmentManager();
        FragmentTransaction trns = manager.beginTransaction();
        trns.setCustomAnimations(R.animator.left_translate_in, R.animator.left_translate_out,
                R.animator.right_translate_in, R.animator.right_translate_out);
        trns.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trns.addToBackStack(null);
        Bundle songListPassData = new Bundle();
        songListPassData.putString("folder", selectedFolder);

        // selectedAlbum must be non-null here; FolderItemClickListener sets it from albums just
        // before calling this method.
        songListPassData.putString("image_path", selectedAlbum.getAlbum());

        songListFragment.setArguments(songListPassData);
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
