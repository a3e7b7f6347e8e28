/*
 * Lists the tracks of one playlist and starts playback of a single track or of the whole playlist.
 * onActivityCreated first derives listArgs and mixName from the "playlist" argument, then builds
 * the adapter, list view and listeners. onResume asks the service for the tracks, and replies
 * reach notifySongLists, which posts them to PlaylistHandler2. Taps go to
 * PlaylistItemClickListener2. When non-stop mix is on and the chosen songs are not analyzed,
 * showNonStopMixDialog asks first and onDialogButtonClicked finishes the start.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.content.DialogInterface;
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
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.PlaylistData;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

public class PlaylistFragment2 extends ListFragmentBase
        implements DialogCallback
{
    /**
     * Set from the arguments in registerClickListeners, and onStart reads its name for the title,
     * so that call must come first.
     */
    PlaylistData playlist = null;
    /**
     * The last track list shown. PlaylistHandler2 keeps it when a reply carries no list, and its
     * code-1 branch checks it for analyzed songs.
     */
    List songs = null;

    private Handler handler = null;
    /**
     * Holds two values, the PLAYLIST_TRACK_LIST query type and the playlist's track count, and is
     * sent with both GET_LIST_SONG and GET_LIST_PLAY.
     */
    int[] listArgs = null;
    MixAdapter adapter = null;
    private ListView listView = null;
    /**
     * Mix-type name built from the playlist name, used as the application title on play and as the
     * "MIX_TYPE" extra when the screen finishes.
     */
    String mixName = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private AbsListView.RecyclerListener recyclerListener = null;

    /**
     * Releases and unhooks the adapter and drops all references; called only from onDestroy.
     */
    private void releaseService() {
        playlist = null;
        songs = null;
        handler = null;
        listArgs = null;
        mixName = null;
        itemClickListener = null;
        recyclerListener = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_listview_child, container, false);
    }

    @Override
    public int getListType() {
        return 26;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isPlayerReady()) {
            handler = new PlaylistHandler2(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPlayerReady()) {
            // Order matters: registerClickListeners fills playlist and listArgs, and
            // unregisterClickListeners hands the handler from onCreate to the adapter.
            registerClickListeners();
            unregisterClickListeners();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isPlayerReady()) {
            TextView tx = (TextView) getActivity().findViewById(R.id.title);
            tx.setText(playlist.getName());
            MusicUtils.setSingleLineEllipsize(tx, TextUtils.TruncateAt.END);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPlayerReady()) {
            attachListeners();
            // Sent again on every resume; replies come back through notifySongLists.
            serviceConnector.sendIntArrayCommand(ServiceCommand.GET_LIST_SONG.getValue(), listArgs, null);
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

    @Override
    public void onDialogButtonClicked(String tag, Bundle extras, int which) {
        // Only the non-stop mix dialog is acted on, but the dialog is dismissed below whatever its
        // tag.
        if (tag.equals("DIALOG_TAG_NON_STOP_MIX")) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                int position = extras.getInt("DIALOG_BUNDLE_POSITION");
                // For position -1, getItemAtPosition returns null, so item is used only in the
                // single-track branch.
                MusicAccessor item = getItemAt(position);
                // Accepting switches the non-stop mix setting off, then plays as the direct path
                // would.
                service.setSettingById(SettingKey.NON_STOP_MIX
                        .getValue(), SwitchState2.OFF.getValue());
                // Position -1 comes from PlaylistHandler2's whole-playlist path and plays from
                // index 0 with the SONGLIST_MIX source. Any other value plays from the tapped
                // item's list index.
                if (position == -1) {
                    int pbSource = PlaybackSource.SONGLIST_MIX.getValue();
                    int[] playListArgs = { 0,
                            MixType.PLAYLIST.getCode(), pbSource };
                    serviceConnector.sendIntArrayCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
                            listArgs, null);
                    getMixTraxApplication().setTitle(mixName);
                    serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(),
                            playListArgs, null);
                    openMainScreen();
                } else {
                    int id = item.getListIndex();
                    int pbSource = PlaybackSource.SONGLIST_MUSIC.getValue();
                    int[] playListArgs = {id,
                            MixType.PLAYLIST.getCode(), pbSource};
                    serviceConnector.sendIntArrayCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
                            listArgs, null);
                    getMixTraxApplication().setTitle(mixName);
                    serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(),
                            playListArgs, null);
                    openMainScreen();
                }
                
              // The positive case falls through to this break; the negative button only dismisses.
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                break;
            }
        }
        dismissDialog(tag);
    }

    @Override
    public void onDialogCancelled(String tag, Bundle extras) {
        dismissDialog(tag);
    }

    @Override
    public void notifySongLists(ArrayList items, ArrayList typeNames, ArrayList selectedItems,
            ArrayList songCounts, ArrayList trackTypes, ArrayList jpgItems, int codeType,
            int errCode, int transId)
    {
        // Codes 2, 3 and 13 all forward the item list. PlaylistHandler2 shows code 2, stores code
        // 3 as the application playlist and ignores 13.
        switch (codeType) {
          case 12:
            // Only these error codes are forwarded to the handler
            if ((errCode == 24)
                    || (errCode == 16)
                    || (errCode == 17)
                    || (errCode == 18)
                    || (errCode == 21)
                    || (errCode == 28)
                    || (errCode == 23)
                    || (errCode == 26)
                    || (errCode == 30)
                    || (errCode == 11)) {
                handler.sendMessage(Message.obtain(handler, codeType,
                        Integer.valueOf(0)));
            }
            break;
          case 2:
          case 3:
          case 13:
            handler.sendMessage(Message.obtain(handler, codeType, items));
            break;
        }
    }

    private void registerClickListeners() {
        // A "playlist" argument is required here, since every later step uses playlist, listArgs
        // or mixName.
        playlist = (PlaylistData) getArguments().get("playlist");
        listArgs = new int[2];
        listArgs[0] = ListQueryType.PLAYLIST_TRACK_LIST.getValue();
        listArgs[1] = playlist.getTrackCount();
        mixName = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), MixType.PLAYLIST, playlist.getName());
    }

    private void unregisterClickListeners() {
        adapter = new MixAdapter(getActivity(), getListType(), null, null,
                null, handler);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Right padding sized from 30 and the display density keeps rows clear of the
        // always-visible fast-scroll bar.
        int scroolWidth = MusicUtils.scaleRound(30, dm.density);
        listView = (ListView) getActivity().findViewById(R.id.listview);
        listView.setFastScrollAlwaysVisible(true);
        listView.setPadding(0, 0, scroolWidth, 0);
        listView.setAdapter(adapter);
        itemClickListener = new PlaylistItemClickListener2(this);

        // Both listeners are only created here; attachListeners sets them in onResume and
        // detachListeners clears them.
        recyclerListener = new ImageRecycleListener(this);
    }

    MusicAccessor getItemAt(int position) {
        return (MusicAccessor) listView.getItemAtPosition(position);
    }

    void showNonStopMixDialog(String help, int position)
    {
        // Does nothing when a dialog with this tag already exists, so repeated taps cannot stack
        // dialogs.
        if ((MessageDialogFragment) getFragmentManager().findFragmentByTag(
                "DIALOG_TAG_NON_STOP_MIX") == null) {
            Bundle extras = new Bundle();
            // The position, or -1 for the whole playlist, travels in the extras and comes back in
            // onDialogButtonClicked.
            extras.putInt("DIALOG_BUNDLE_POSITION", position);

            DialogBuilder builder = new DialogBuilder();
            builder.setTargetFragment(this, 0);
            builder.setMessage(help);
            builder.setPositiveButtonId(R.string.DJ012);
            builder.setNegativeButtonId(R.string.DJ003);
            builder.setExtras(extras);
            builder.build().show(getFragmentManager(),
                    "DIALOG_TAG_NON_STOP_MIX");
        }
    }

    private void attachListeners() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setRecyclerListener(recyclerListener);
    }

    private void detachListeners() {
        listView.setOnItemClickListener(null);
        listView.setRecyclerListener(null);
    }
}
