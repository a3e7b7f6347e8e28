/*
 * Shows the tracks of one folder as a list and starts folder-mix playback through the service when
 * a track or the whole folder is chosen. Lifecycle callbacks set it up in order: onCreate makes
 * SongListHandler3, onActivityCreated reads the folder arguments and builds the adapter and
 * listeners, and onResume attaches the listeners and asks the service for the folder's tracks.
 * Service replies arrive in notifySongLists and are posted to the handler, which fills the
 * adapter. When the non-stop mix setting is on and analysis data is missing, playback waits for a
 * confirmation dialog whose result comes back through DialogCallback.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

public class FolderMixFragment extends ListFragmentBase implements
      DialogCallback {
   private Handler handler = null;
   private AdapterView.OnItemClickListener itemClickListener = null;
   private AbsListView.RecyclerListener recycleListener = null;
   /**
    * songAdapter, songs, folderPath, mixFilePath and imagePath are package-private because
    * SongListHandler3 and SongItemClickListener3 read and write them directly.
    */
   MixAdapter songAdapter = null;
   private ListView listView = null;
   List songs = null;
   String folderPath = null;
   private String folderName = null;
   String mixFilePath = null;
   String imagePath = null;

   /**
    * Drops every reference set up during creation and detaches the adapter from the list, so
    * neither is held past onDestroy. Nothing may use listView after this call.
    */
   private void releaseService() {
      folderName = null;
      folderPath = null;
      songs = null;
      handler = null;
      mixFilePath = null;
      imagePath = null;
      itemClickListener = null;
      recycleListener = null;
      if (songAdapter != null) {
         songAdapter.release();
         songAdapter = null;
      }
      if (listView != null) {
         listView.setAdapter(null);
         listView = null;
      }
   }

   @Override
   public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_listview_child,
            container, false);
   }

   @Override
   public int getListType() {
      // Fixed list type that unregisterClickListeners passes to MixAdapter.
      return 11;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The handler exists only when the player is ready. Every later lifecycle step checks the
      // same condition, because notifySongLists and the adapter post to this handler.
      if (isPlayerReady()) {
         handler = new SongListHandler3(this);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      if (isPlayerReady()) {
         // The order matters. The first call sets folderPath, folderName, imagePath and
         // mixFilePath, which the adapter and later commands read. The second builds the adapter
         // and the click and recycler listeners that onResume attaches.
         registerClickListeners();
         unregisterClickListeners();
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      if (isPlayerReady()) {
         TextView titleView = (TextView) getActivity().findViewById(R.id.title);
         // folderName was set in onActivityCreated, which runs before onStart. Long names are cut
         // with an end ellipsis.
         titleView.setText(folderName);
         MusicUtils.setSingleLineEllipsize(titleView,
               android.text.TextUtils.TruncateAt.END);
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      if (isPlayerReady()) {
         // Listeners are attached only while resumed, so taps can start playback only when this
         // screen is in the foreground.
         unregisterListeners();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      if (isPlayerReady()) {
         registerListeners();
         // Requests the track list of folderPath on every resume. The result is handled when it
         // comes back through notifySongLists.
         serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(), ListQueryType.STORING_FOLDER_NAME_TRACK_LIST.getValue(), folderPath);
         openSearch();
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      if (isPlayerReady()) {
         // Detaches the listeners again here. listView is still referenced until onDestroy calls
         // releaseService.
         unregisterListeners();
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (isPlayerReady()) {
         releaseService();
      }
   }

   @Override
   public void onDialogButtonClicked(String tag, Bundle params, int whichButton) {
      // Only the non-stop mix dialog can trigger playback. Every tag and every button ends with
      // dismissDialog.
      if (tag.equals("DIALOG_TAG_NON_STOP_MIX")) {
         switch (whichButton) {
         case DialogInterface.BUTTON_POSITIVE:
            // The position was stored by showNonStopMixDialog: -1 for the whole-folder request
            // from SongListHandler3, otherwise the tapped row.
            int position = params.getInt("DIALOG_BUNDLE_POSITION");
            int code = MixType.FOLDER_MIX.getCode();
            MusicAccessor accessor = getAccessorAt(position);
            // Confirming switches the non-stop mix setting off before any play command is sent.
            service.setSettingById(SettingKey.NON_STOP_MIX.getValue(),
                  SwitchState2.OFF.getValue());
            if (position == -1) {
               int source = PlaybackSource.SONGLIST_MIX.getValue();
               // Whole-folder play starts at index 0 with the mix source, giving args {0,
               // FOLDER_MIX code, SONGLIST_MIX value}.
               int[] args = new int[] { 0, code, source };
               int listType = ListQueryType.STORING_FOLDER_NAME_TRACK_LIST.getValue();
               // Both branches use the same order: select the folder's list for playback, set the
               // title to mixFilePath, send PLAY, then open the main screen.
               // SongItemClickListener3 and SongListHandler3 repeat this order.
               serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), listType, folderPath);
               getMixTraxApplication().setTitle(mixFilePath);
               serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), args, null);
               openMainScreen();
            }
            else {
               int index = accessor.getListIndex();
               int source = PlaybackSource.SONGLIST_MUSIC.getValue();
               int[] args = new int[] { index, code, source };
               serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), ListQueryType.STORING_FOLDER_NAME_TRACK_LIST.getValue(), folderPath);
               getMixTraxApplication().setTitle(mixFilePath);
               serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), args, null);
               openMainScreen();
            }
            break;
         case DialogInterface.BUTTON_NEGATIVE:
         default:
            break;
         }
      }
      dismissDialog(tag);
   }

   @Override
   public void onDialogCancelled(String tag, Bundle params) {
      dismissDialog(tag);
   }

   @Override
   public void notifySongLists(ArrayList allItems,
         ArrayList albumList, ArrayList artistList,
         ArrayList genreList, ArrayList playlistList,
         ArrayList folderList, int queryType, int command, int openSubCode) {
      // Posts service results to the handler, which was created in onCreate, so they are handled
      // on the main thread. For queryType 12, only the listed command values post a message, with
      // 0 as its payload; other commands are ignored.
      if ((queryType == 2)
            || (queryType == 3)) {
         handler.sendMessage(Message.obtain(handler, queryType, allItems));
      }
      else if (queryType == 12) {
         if ((command == 24) || (command == 16) || (command == 17) || (command == 18) || (command == 21) || (command == 28) || (command == 23) || (command == 26) || (command == 30) || (command == 11)) {
            handler.sendMessage(Message.obtain(handler, queryType, Integer.valueOf(0)));
         }
      }
      else if (queryType == 13) {
         handler.sendMessage(Message.obtain(handler, queryType, allItems));
      }
   }

   private void registerClickListeners() {
      // Needs a "folder" argument. folderName is its last path segment (for example, "/music/jazz"
      // gives "jazz"), and that name also names the mix through getMixTypeName.
      folderPath = getArguments().getString("folder");
      folderName = new File(folderPath).getName();
      imagePath = getArguments().getString("image_path");
      mixFilePath = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), MixType.FOLDER_MIX,
            folderName);
   }

   private void unregisterClickListeners() {
      // The adapter starts empty and holds the handler. SongListHandler3 fills it when the track
      // list arrives.
      songAdapter = new MixAdapter(getActivity(), getListType(), null, null,
            null, handler);
      listView = (ListView) getActivity().findViewById(R.id.listview);
      listView.setFastScrollAlwaysVisible(false);
      listView.setFastScrollEnabled(false);
      listView.setAdapter(songAdapter);
      // The listeners are only created here. registerListeners attaches them in onResume.
      itemClickListener = new SongItemClickListener3(this);
      recycleListener = new MixImageRecycler(this);
   }

   MusicAccessor getAccessorAt(int position) {
      // Casts the list view's item at position to MusicAccessor. Both the row click and the dialog
      // result use it.
      return (MusicAccessor) listView.getItemAtPosition(position);
   }

   void showNonStopMixDialog(String reason, int position) {
      // Looks up an existing dialog by tag first, so repeated taps do not stack a second
      // confirmation.
      MessageDialogFragment dialog = (MessageDialogFragment) getFragmentManager()
            .findFragmentByTag("DIALOG_TAG_NON_STOP_MIX");
      if (dialog == null) {
         Bundle extras = new Bundle();
         // The row position travels in the extras and returns as params in onDialogButtonClicked.
         // Targeting this fragment makes it the dialog's callback.
         extras.putInt("DIALOG_BUNDLE_POSITION", position);
         DialogBuilder builder = new DialogBuilder();
         builder.setTargetFragment(this, 0);
         builder.setMessage(reason);
         // The positive button turns the setting off and plays; the negative button only closes
         // the dialog.
         builder.setPositiveButtonId(R.string.DJ012);
         builder.setNegativeButtonId(R.string.DJ003);
         builder.setExtras(extras);
         builder.build().show(getFragmentManager(),
               "DIALOG_TAG_NON_STOP_MIX");
      }
   }

   private void registerListeners() {
      listView.setOnItemClickListener(itemClickListener);
      listView.setRecyclerListener(recycleListener);
   }

   private void unregisterListeners() {
      listView.setOnItemClickListener(null);
      listView.setRecyclerListener(null);
   }
}
