/*
 * Lists the tracks of one album, taken from the fragment arguments, and starts playback of the
 * whole album or of a tapped track. Each lifecycle step does its work only when isPlayerReady
 * holds. onCreate makes the handler, onActivityCreated reads the album and builds the adapter and
 * list view, onStart shows the album title, and onResume attaches listeners and requests the track
 * list. onPause, onDestroyView and onDestroy undo this. Service results reach notifySongLists and
 * are posted to the handler, and the non-stop dialog returns through onDialogButtonClicked.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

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

public class AlbumTrackListFragment extends ListFragmentBase implements DialogCallback {
  /**
   * The package-private fields here are read and written by AlbumHandler and the listener classes.
   */
  AlbumData album = null;
  String albumTitle = null;
  String albumArtist = null;
  /**
   * Latest track list; replaced only by a non-null list.
   */
  List tracks = null;

  MixAdapter adapter = null;
  private ListView listView = null;
  private Handler handler = null;

  /**
   * Display name of this album mix, shown as the application title and passed as the MIX_TYPE
   * extra.
   */
  String playlistName = null;

  private AdapterView.OnItemClickListener itemClickListener = null;
  private AbsListView.RecyclerListener recyclerListener = null;
  
  /**
   * Drops every reference, releases the adapter and detaches it from the list view; called from
   * onDestroy.
   */
  private void releaseService() {
    this.album = null;
    this.albumTitle = null;
    this.albumArtist = null;
    this.tracks = null;
    this.handler = null;
    this.playlistName = null;
    this.itemClickListener = null;
    this.recyclerListener = null;
    if (this.adapter != null) {
      this.adapter.release();
      this.adapter = null;
    }
    if (this.listView != null) {
      this.listView.setAdapter(null);
      this.listView = null;
    }
  }

  @Override
  public View createContentView(LayoutInflater inflater, 
      ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_listview_child,
        container, false /* attachToRoot */);
    return view;
  }

  @Override
  public int getListType() {
    // Passed to MixAdapter as its list type.
    return 18;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Made here, on the thread running onCreate, so later notifications are handled on that
    // thread; the adapter built in onActivityCreated receives it.
    if (isPlayerReady()) {
      handler = new AlbumHandler(this);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // 子クラス共通View作成
    View view = super.onCreateView(inflater, container, savedInstanceState);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (isPlayerReady()) {
      // Reads the album first; the title, artist and playlist name it sets are used by onStart,
      // onResume and playback.
      registerClickListeners();
      // Builds the adapter, sets up the list view and creates the click and recycler listeners
      // that onResume attaches.
      unregisterClickListeners();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    if (isPlayerReady()) {
      // タイトル
      TextView title = (TextView)getActivity().findViewById(R.id.title);
      title.setText(albumTitle);
      MusicUtils.setSingleLineEllipsize(title,
          TextUtils.TruncateAt.END);
    }
  }

  // View更新処理
  @Override
  public void onResume() {
    super.onResume();

    if (isPlayerReady()) {
      // Listeners are attached on every resume and removed in onPause, so taps are ignored while
      // paused.
      attachListeners();

      // MusicServiceへリスト取得要求
      serviceConnector.sendStringPairCommand(ServiceCommand.GET_LIST_SONG.getValue(),
          ListQueryType.ALBUM_TRACK_LIST.getValue(), albumTitle, albumArtist);

      // 検索のOPEN
      openSearch();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (isPlayerReady()) {
      detachListeners();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (isPlayerReady()) {
      // onPause has already run by now, so this repeats its detach; setting null again changes
      // nothing.
      detachListeners();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (isPlayerReady()) {
      releaseService();
    }
  }

  // --------------------------------------------------------------------------
  // DialogCallback
  // --------------------------------------------------------------------------

  @Override
  public void onDialogButtonClicked(String tag, Bundle args, int which) {

    // 非停止再生でデータ未解析の場合、通常再生になるメッセージ表示
    if (tag.equals("DIALOG_TAG_NON_STOP_MIX")) {
      switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        // 再生ボタン押下時、MAIN画面へ遷移
        int position = args.getInt("DIALOG_BUNDLE_POSITION");
        // Looked up before the -1 test, but the track is used only in the single-track branch.
        MusicAccessor track = getTrackAt(position);
        // Turns non-stop mode off, so this play proceeds normally and later taps no longer trigger
        // this dialog until the setting is turned back on.
        service.setSettingById(SettingKey.NON_STOP_MIX.getValue(),
            SwitchState2.OFF.getValue());
        if (position != -1) {
          int listIndex = track.getListIndex();
            int source = PlaybackSource.SONGLIST_MUSIC.getValue();
            int[] values = { listIndex, MixType.ALBUM.getCode(), source };

          serviceConnector.sendStringPairCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
              ListQueryType.ALBUM_TRACK_PLAYLIST.getValue(), albumTitle,
              albumArtist);
            getMixTraxApplication().setTitle(playlistName);
          serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), values, null);
          openMainScreen();
        } else {
          int source = PlaybackSource.SONGLIST_MIX.getValue();
          // Same request as the whole-album start in AlbumHandler: index 0 with the songlist mix
          // source.
          int[] values = { 0, MixType.ALBUM.getCode(), source };

          serviceConnector.sendStringPairCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
              ListQueryType.ALBUM_TRACK_PLAYLIST.getValue(), albumTitle,
              albumArtist);
            getMixTraxApplication().setTitle(playlistName);
          serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), values, null);
          openMainScreen();
        }
        break;
      default:
        break;
      }
    }
    // Dismissed for every tag and button, so the negative button only closes the dialog.
    dismissDialog(tag);
  }

  @Override
  public void onDialogCancelled(String tag, Bundle arguments) {
    dismissDialog(tag);
  }

  // --------------------------------------------------------------------------
  // Notification
  // --------------------------------------------------------------------------
  @Override
  public void notifySongLists(ArrayList indexs, ArrayList imgUrls,
      ArrayList indexs2, ArrayList imgUrls2, ArrayList bitmaps,
      ArrayList bmpData, int listType, int context, int resultCode) {
    // Each handled result is posted to the handler, so the work runs on the handler's thread and
    // AlbumHandler can drop it if the fragment is gone.
    switch (listType) {
    case 2:
    case 3:
       handler.sendMessage(
  Message.obtain(handler, listType, indexs));
      break;
    case 12:
      // Forward only notifications for these request contexts
      if (context == 24 || context == 16 || context == 17 || context == 18
          || context == 21 || context == 28 || context == 23 || context == 26
          || context == 30 || context == 11) {
        handler.sendMessage(Message.obtain(handler, listType,
                Integer.valueOf(0)));
      }
      break;
    case 13:
      handler.sendMessage(Message.obtain(handler, listType, indexs));
      break;
    default:
      break;
    }
  }

  // --------------------------------------------------------------------------
  // UI Events
  // --------------------------------------------------------------------------
  private void registerClickListeners() {
    // Album情報
    album = (AlbumData) getArguments().get("album");
    // getArguments must hold an AlbumData under the key album.
    albumTitle = album.getTitle();
    albumArtist = album.getArtist();

    // Builds the album mix name from the album title.
    playlistName = MusicUtils.getMixTypeName(getActivity().getApplicationContext(),
    		MixType.ALBUM, albumTitle);
  }

  private void unregisterClickListeners() {
    // リストの初期化
    adapter = new MixAdapter(getActivity(),
        getListType(), null, null, null, handler);

    // リストの設定
    listView = (ListView) getActivity().findViewById(R.id.listview);
    listView.setFastScrollAlwaysVisible(false);
    listView.setFastScrollEnabled(false);
    listView.setAdapter(adapter);

    itemClickListener = new AlbumItemClickListener(this);
    recyclerListener = new AlbumRecyclerListener(this);
  }

  MusicAccessor getTrackAt(int position) {
    return (MusicAccessor) listView.getItemAtPosition(position);
  }

  void showNonStopMixDialog(String message, int position) {
    MessageDialogFragment popup = (MessageDialogFragment) getFragmentManager()
        .findFragmentByTag("DIALOG_TAG_NON_STOP_MIX");
    // An existing dialog with this tag suppresses a second one, so repeated taps open only one.
    if (popup == null) {
      Bundle args = new Bundle();
      // The position is read back in onDialogButtonClicked under the same key.
      args.putInt("DIALOG_BUNDLE_POSITION", position);
      DialogBuilder builder = new DialogBuilder();
      builder.setTargetFragment(this, 0);
      builder.setMessage(message);
      builder.setPositiveButtonId(R.string.DJ012);
      builder.setNegativeButtonId(R.string.DJ003);
      builder.setExtras(args);

      builder.build().show(getFragmentManager(), "DIALOG_TAG_NON_STOP_MIX");
    }
  }

  private void attachListeners() {
    // リストクリックの処理
    listView.setOnItemClickListener(itemClickListener);

    // リストビューの列が不要になったとき。
    listView.setRecyclerListener(recyclerListener);
  }

  private void detachListeners() {
    // Clearing both listeners leaves the list view with no callbacks into this fragment while
    // paused or after its view is gone.
    listView.setOnItemClickListener(null);
    listView.setRecyclerListener(null);
  }
}
