/*
 * Shows the tracks of one album passed in the fragment arguments, and starts playback either at a
 * tapped track or, on the handler's 1 message, over the whole album. Each lifecycle step acts only
 * when isPlayerReady() holds. onCreate makes the AlbumTracksHandler. onActivityCreated reads the
 * album and builds the playlist tag, adapter, list view and listeners. onResume attaches the
 * listeners and asks the service for the track list, and onPause and onDestroyView detach them.
 * Service replies arrive in notifySongLists, which posts them to the handler by query type. The
 * handler, click listener and dialog callback all read and write this fragment's package-private
 * fields.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Activity;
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
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

/**
 * アルバムトラックリスト画面
 * 
 */
public class AlbumTracksFragment extends ListFragmentBase implements DialogCallback {
    /** 選択されたアルバム情報 */
    AlbumData album = null;
    
    /** トラック情報リスト */
    List tracks = null;

    /** ハンドラ */
    private Handler handler = null;
    
    /** アダプタ */
    MixAdapter adapter = null;

    /** ListView */
    private ListView listView = null;

    /** プレイリストタグ */
    String playlistTag = null;
    
    /** リストクリック処理 */
    private AdapterView.OnItemClickListener itemClickListener = null;

    /** ListViewから個々のViewが外れた時の処理 */
    private AbsListView.RecyclerListener recyclerListener = null;

    /** リソース解放処理 */
    private void releaseService() {
        // Called only from onDestroy; afterwards the fields used by the handler, listeners and
        // dialog callback are null.
        this.album = null;
        this.tracks = null;
        this.handler = null;
        this.playlistTag = null;
        this.itemClickListener = null;
        this.recyclerListener = null;
        
        // The adapter gets release() before its reference is dropped.
        if (this.adapter != null) {
            this.adapter.release();
            this.adapter = null;
        }
        
        // Setting a null adapter unhooks the list view from the released adapter before the view
        // reference is dropped.
        if (this.listView != null) {
            this.listView.setAdapter(null);
            this.listView = null;
        }
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listview_child, container, false);
    }

    /**
     * Passed to the MixAdapter constructor as its list type.
     */
    public int getListType() {
        return 16;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler exists only when the player is ready; every later step that uses it sits
        // behind the same check.
        if (isPlayerReady()) {
            this.handler = new AlbumTracksHandler(this);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPlayerReady()) {
            // Both run here because the activity's view must already exist: the second looks up
            // R.id.listview in the activity. Together they set album, playlistTag, adapter,
            // listView and both listeners, which onStart, onResume and the click listener rely on.
            registerClickListeners();
            unregisterClickListeners();
        }
    }

    public void onStart() {
        super.onStart();
        if (isPlayerReady()) {
            Activity activity = getActivity();
            // The title view belongs to the hosting activity, not this fragment's layout; it shows
            // the album title read in onActivityCreated.
            TextView titleTextView = (TextView)activity.findViewById(R.id.title);
            titleTextView.setText(this.album.getTitle());
            MusicUtils.setSingleLineEllipsize(titleTextView, TextUtils.TruncateAt.END);
        }
    }

    public void onResume() {
        super.onResume();
        if (isPlayerReady()) {
            // Listeners go on before the track list is requested. The list is requested on every
            // resume, so returning to this screen reloads it; the reply comes back through
            // notifySongLists.
            registerListeners();
            this.serviceConnector.sendStringPairCommand(ServiceCommand.GET_LIST_SONG.getValue(),
                                          ListQueryType.ALBUM_TRACK_LIST.getValue(),
                                          this.album.getTitle(),
                                          this.album.getArtist());
            openSearch();
        }
    }

    public void onPause() {
        super.onPause();
        if (isPlayerReady()) {
            // Listeners are removed both here and in onDestroyView; listView stays set until
            // onDestroy, so both calls can reach it.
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

    /**
     * Only the positive button of the NonStopMix dialog acts. It switches NonStopMix off in the
     * service and then plays, so the next check in the click listener or handler lets playback
     * through. Any other button or tag only dismisses the dialog.
     */
    @Override
    public void onDialogButtonClicked(String tag, Bundle bundle, int which) {
        if (tag.equals("DIALOG_TAG_NON_STOP_MIX")) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                {
                    int pos = bundle.getInt("DIALOG_BUNDLE_POSITION");
                    MusicAccessor data = getTrackAt(pos);

                    //NonStopMixをOFFに変更
                    this.service.setSettingById(SettingKey.NON_STOP_MIX.getValue(),
                                          SwitchState2.OFF.getValue());
                    // Position -1, posted by the handler's whole-album path, plays the album from
                    // index 0 with SONGLIST_MIX. Any other position plays from that row's track
                    // with SONGLIST_MUSIC, as the click listener does.
                    if (pos != -1) {
                        //GET_LIST_PLAY
                        int startIndex = data.getListIndex();
                        int ps = PlaybackSource.SONGLIST_MUSIC.getValue();
                        int args[] = {startIndex, MixType.ALBUM.getCode(), ps};
                        this.serviceConnector.sendStringPairCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
                                                      ListQueryType.ALBUM_TRACK_PLAYLIST.getValue(),
                                                      this.album.getTitle(),
                                                      this.album.getArtist());
                        //プレイリストタグを保存
                        getMixTraxApplication().setTitle(this.playlistTag);
                        //PLAY
                        this.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(),
                                                      args,
                                                      null);
                    } else {
                        //GET_LIST_PLAY
                        int ps = PlaybackSource.SONGLIST_MIX.getValue();
                        int mixType = MixType.ALBUM.getCode();
                        int lq = ListQueryType.ALBUM_TRACK_PLAYLIST.getValue();
                        // Example: whole-album play sends args {0, album mix code, SONGLIST_MIX}
                        // after the album playlist request.
                        int args[] = {0, mixType, ps};
                        this.serviceConnector.sendStringPairCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
                                                      lq,
                                                      this.album.getTitle(),
                                                      this.album.getArtist());
                        //プレイリストタグを保存
                        getMixTraxApplication().setTitle(this.playlistTag);
                        //PLAY
                        this.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(),
                                                      args,
                                                      null);
                    }
                    // Both positive branches end on the main screen.
                    openMainScreen();
                }
                break;
            default: break;
            }
        }
        // Dismissal runs for every tag and button, including after playback has started on the
        // positive path.
        dismissDialog(tag);
    }

    @Override
    public void onDialogCancelled(String tag, Bundle bundle) {
        // Cancelling only dismisses; the NonStopMix setting keeps its value.
        dismissDialog(tag);
    }

    /**
     * Receives service replies and reposts them to the handler, with the query type as what, so
     * the UI work runs on the thread that ran onCreate. Types 2, 3 and 13 carry the songs list.
     * Type 12 is forwarded only for the listed codes, and every other type is dropped. The album,
     * artist, folder, playlist and genre lists and the count are not used.
     */
    public void notifySongLists(ArrayList songs,
                                ArrayList albums,
                                ArrayList artists,
                                ArrayList folders,
                                ArrayList playlists,
                                ArrayList genres,
                                int qt,
                                int code,
                                int count) {
        if (qt == 2 || qt == 3) {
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
     * アルバムトラックフラグメント初期化処理
     */
    private void registerClickListeners() {
        //選択アルバム情報取得
        this.album = (AlbumData) this.getArguments().get("album");
        // The album must come in the "album" argument. The tag built from its title is stored as
        // the application title before PLAY and is put in the PlayAudioActivity intent.
        this.playlistTag = MusicUtils.getMixTypeName(getActivity().getApplicationContext(),
                                                     MixType.ALBUM,
                                                     this.album.getTitle());
    }

    /**
     * アルバムトラックフラグメント初期化処理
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
        // The list view is found in the activity, not in a view this fragment returned; the
        // adapter set on it was built just above with the handler from onCreate.
        this.listView = (ListView)(activity.findViewById(R.id.listview));
        //高速スクロール無効
        this.listView.setFastScrollAlwaysVisible(false);
        this.listView.setFastScrollEnabled(false);

        this.listView.setAdapter(this.adapter);
        // The listeners are only created here; registerListeners attaches them in onResume.
        this.itemClickListener = new AlbumTrackClickListener(this);
        this.recyclerListener = new AlbumTrackRecyclerListener(this);
    }

    /**
     * 選択トラック情報取得
     * 
     * @param position 選択トラック位置
     * @return 選択トラック情報
     */
    MusicAccessor getTrackAt(int position) {
        // position is a list row index, and the cast expects every adapter item to be a
        // MusicAccessor. listView is null before onActivityCreated and after onDestroy.
        return (MusicAccessor)this.listView.getItemAtPosition(position);
    }

    /**
     * NonStopMixダイアログ表示
     * 
     * @param message 表示メッセージ
     * @param position 選択トラック位置
     */
    void showNonStopMixDialog(String message, int position) {
        MessageDialogFragment dialog = (MessageDialogFragment)getFragmentManager().findFragmentByTag(
                "DIALOG_TAG_NON_STOP_MIX");
        // When a dialog already exists under this tag, nothing is shown, so repeated taps or
        // notifications open at most one.
        if (dialog == null) {
            Bundle bundle = new Bundle();
            // onDialogButtonClicked reads this same key from its bundle; -1 marks a whole-album
            // request.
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
        // Attached in onResume and removed in onPause, so taps and row recycling are handled only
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
