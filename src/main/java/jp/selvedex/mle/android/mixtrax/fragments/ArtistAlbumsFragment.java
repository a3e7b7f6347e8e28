/*
 * Lists the albums of one artist, named by the "artist" argument, and lets the user open an
 * album's track screen or play all of the artist's tracks. Each lifecycle step acts only when
 * isPlayerReady() holds. onCreate makes a placeholder AlbumData and the ArtistAlbumsHandler.
 * onActivityCreated reads the artist and builds the playlist tag, adapter and listeners. onResume
 * starts a two-step load by asking the service for the artist's track list count. Replies pass
 * through notifySongLists to the handler, which chains the album-list request and fills the
 * adapter. The click listener, handler and dialog callback share this fragment's package-private
 * fields.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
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
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.musicdb.AlbumData;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

/**
 * アーティストアルバムリスト画面
 * 
 */
public class ArtistAlbumsFragment extends ListFragmentBase implements DialogCallback {

    /** 選択されたアルバムトラック画面用アルバム情報 */
    AlbumData selectedAlbum = null;

    /** アーティスト名 */
    String artistName = null;
    
    /** アルバム情報 */
    List albums = null;

    /** ハンドラ */
    private Handler handler = null;
    
    /** リストアダプタ */
    MixAdapter adapter = null;

    /** リスト*/
    ListView listView = null;

    /** アルバム数 */
    int albumCount = 0;

    /** プレイリストタグ */
    String playlistTag = null;

    /** AlbumTrackListFragment */
    private AlbumTrackListFragment songListFragment = null;

    /** リストクリック処理 */
    private AdapterView.OnItemClickListener itemClickListener = null;

    /** ListViewから個々のViewが外れた時の処理 */
    private AbsListView.RecyclerListener recyclerListener = null;
    
    /** リソース解放処理 */
    private void releaseService() {
        // Called only from onDestroy; afterwards the fields used by the handler, listeners and
        // dialog callback are null.
        this.selectedAlbum = null;
        this.artistName = null;
        this.albums = null;
        this.handler = null;
        this.songListFragment = null;
        this.itemClickListener = null;
        this.recyclerListener = null;
        
        if (this.adapter != null) {
            // The adapter gets release() before its reference is dropped.
            this.adapter.release();
            this.adapter = null;
        }
        
        if (this.listView != null) {
            // Setting a null adapter unhooks the list view before its reference is dropped.
            this.listView.setAdapter(null);
            this.listView = null;
        }
    }
    
    public View createContentView(LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listview_child, container, false);
    }

    public int getListType() {
        // Passed to MixAdapter as its list type, and used as the ListPositionStore key shared by
        // the click listener and the handler.
        return 17;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPlayerReady()) {
            // A placeholder until a row tap replaces it with the tapped album.
            this.selectedAlbum = new AlbumData();
            this.handler = new ArtistAlbumsHandler(this);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPlayerReady()) {
            // Both run here because the second looks up R.id.listview in the activity, which must
            // already have its view. Together they set artistName, playlistTag, adapter, listView
            // and both listeners.
            registerClickListeners();
            unregisterClickListeners();
        }
    }

    public void onStart() {
        super.onStart();
        if (isPlayerReady()) {
            Activity activity = getActivity();
            TextView titleTextView = (TextView)activity.findViewById(R.id.title);
            // The hosting activity's title view shows the artist name read in onActivityCreated.
            titleTextView.setText(this.artistName);
            MusicUtils.setSingleLineEllipsize(titleTextView, TextUtils.TruncateAt.END);
        }
    }

    public void onResume() {
        super.onResume();
        if (isPlayerReady()) {
            registerListeners();
            // First step of the load. The reply reaches the handler as its 13 message, which
            // stores the list size as albumCount and only then requests the album list. This way
            // the count is known before the adapter is filled. The load repeats on every resume.
            this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG_NUM.getValue(),
                                          ListQueryType.ARTIST_TRACK_LIST.getValue(),
                                          this.artistName);
            openSearch();
        }
    }

    public void onPause() {
        super.onPause();
        if (isPlayerReady()) {
            // Listeners are removed both here and in onDestroyView; listView stays set until
            // onDestroy.
            unregisterListeners();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (isPlayerReady()) {
            unregisterListeners();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (isPlayerReady()) {
            releaseService();
        }
    }

    @Override
    public void onDialogButtonClicked(String tag, Bundle bundle, int which) {
        if (tag.equals("DIALOG_TAG_NON_STOP_MIX")) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                {
                    //NonStopMixをOFFに変更
                    this.service.setSettingById(SettingKey.NON_STOP_MIX.getValue(),
                                          SwitchState2.OFF.getValue());

                    //GET_LIST_PLAY
                    int ps = PlaybackSource.SONGLIST_MIX.getValue();
                    int mixType = MixType.ARTIST.getCode();
                    int lq = ListQueryType.ARTIST_TRACK_LIST.getValue();
                    // Example: args {0, artist mix code, SONGLIST_MIX}. The list request names the
                    // artist alone, where the album screen sends a title and artist pair.
                    int args[] = {0, mixType, ps};
                    this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
                                                  lq, this.artistName);
                    //プレイリストタグを保存
                    getMixTraxApplication().setTitle(this.playlistTag);
                    //PLAY
                    this.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(),
                                                  args,
                                                  null);
                    openMainScreen();
                }
                break;
            default: break;
            }
        }
        // Dismissal runs for every tag and button.
        dismissDialog(tag);
    }

    @Override
    public void onDialogCancelled(String tag, Bundle bundle) {
        // Cancelling only dismisses; the NonStopMix setting keeps its value.
        dismissDialog(tag);
    }

    /**
     * Reposts service replies to the handler with the query type as what. Type 2 forwards the
     * playlists list, which the handler gives to the adapter as its items; types 3 and 13 forward
     * the songs list. Type 12 is forwarded only for the listed codes, and other types are dropped.
     * The albumCount parameter hides the field of that name and is not read; the handler sets the
     * field.
     */
    public void notifySongLists(ArrayList songs,
                                ArrayList albums,
                                ArrayList artists,
                                ArrayList folders,
                                ArrayList playlists,
                                ArrayList genres,
                                int qt,
                                int code,
                                int albumCount) {

        if (qt == 2) {
            this.handler.sendMessage(Message.obtain(this.handler, qt, playlists));

        } else if (qt == 3) {
            this.handler.sendMessage(Message.obtain(this.handler, qt, songs));

        } else if (qt == 12) {
            switch (code) {
            case 24:
            case 16:
            case 17:
            case 18:
            case 21:
            case 28:
            case 23:
            case 26:
            case 30:
            case 11:
                // The handler's 12 path ignores the payload, so the 0 only fills the object slot.
                this.handler.sendMessage(Message.obtain(this.handler, qt, 0));
                break;
            
            default: break;
            }

        } else if (qt == 13) {
            this.handler.sendMessage(Message.obtain(this.handler, qt, songs));
        }
    }

    /**
     * アルバムトラック画面へ遷移
     */
    final void openAlbumSongs() {
        // The four animators are enter, exit, pop-enter and pop-exit, in that order. The back
        // stack entry makes Back return to this list, whose resume reloads it and restores the
        // scroll position saved on the tap.
        this.songListFragment = new AlbumTrackListFragment();
        FragmentManager fragmentMgr = getFragmentManager();
        FragmentTransaction ft = fragmentMgr.beginTransaction();
        ft.setCustomAnimations(R.animator.left_translate_in,
                               R.animator.left_translate_out,
                               R.animator.right_translate_in,
                               R.animator.right_translate_out);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);//遷移先の画面の戻るボタン処理にadd
        Bundle bundle = new Bundle();
        // The track screen receives the tapped album under the "album" key.
        bundle.putParcelable("album", this.selectedAlbum);
        this.songListFragment.setArguments(bundle);
        ft.replace(R.id.realtabcontent, this.songListFragment, "songlist_fragment");
        ft.commit();
    }

    /**
     * アーティストアルバム画面初期化
     */
    private void registerClickListeners() {
        // The "artist" argument must be present; the handler reads the same key again for the
        // adapter extra.
        this.artistName = this.getArguments().getString("artist");
        this.playlistTag = MusicUtils.getMixTypeName(getActivity().getApplicationContext(),
                                                     MixType.ARTIST,
                                                     this.artistName);
    }

    /**
     * アーティストアルバム画面初期化
     */
    private void unregisterClickListeners() {
        //アダプタ初期化
        this.adapter = new MixAdapter(getActivity(),
                                      getListType(),
                                      null,
                                      null,
                                      null,
                                      this.handler);
        Activity activity = getActivity();
        // The list view is found in the activity; the adapter set on it was built just above with
        // the handler from onCreate.
        this.listView = (ListView)(activity.findViewById(R.id.listview));
        //高速スクロール無効
        this.listView.setFastScrollAlwaysVisible(false);
        this.listView.setFastScrollEnabled(false);

        this.listView.setAdapter(this.adapter);
        // The listeners are only created here; registerListeners attaches them in onResume.
        this.itemClickListener = new ArtistAlbumClickListener(this);
        this.recyclerListener = new ArtistAlbumRecyclerListener(this);
    }

    /**
     * NonStopMixダイアログ表示
     * 
     * @param message 表示メッセージ
     * @param position 選択位置
     */
    void showNonStopMixDialog(String message, int position) {
        MessageDialogFragment dialog = (MessageDialogFragment)getFragmentManager().findFragmentByTag(
                "DIALOG_TAG_NON_STOP_MIX");
        // When a dialog already exists under this tag, nothing is shown, so at most one is open.
        if (dialog == null) {
            Bundle bundle = new Bundle();
            // The position is stored in the extras, but this fragment's dialog handler never reads
            // it.
            bundle.putInt("DIALOG_BUNDLE_POSITION", position);
            DialogBuilder db = new DialogBuilder();
            db.setTargetFragment(this, 0);
            db.setMessage(message);
            db.setPositiveButtonId(R.string.DJ012);
            db.setNegativeButtonId(R.string.DJ003);
            db.setExtras(bundle);
            db.build().show(getFragmentManager(), "DIALOG_TAG_NON_STOP_MIX");
        }
    }

    /**
     * ListViewにリスナーを登録
     */
    private void registerListeners() {
        // Attached in onResume and removed in onPause, so taps and recycling are handled only
        // while the screen is in front.
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setRecyclerListener(this.recyclerListener);
    }

    /**
     * ListViewのリスナーを解除
     */
    private void unregisterListeners() {
        this.listView.setOnItemClickListener(null);
        this.listView.setRecyclerListener(null);
    }
}
