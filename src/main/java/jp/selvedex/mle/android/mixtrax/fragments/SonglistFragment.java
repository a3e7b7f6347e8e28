/*
 * Lists the songs of one genre, chosen by the "genre" argument, and starts playback of a single
 * song or of the whole genre as a mix. As in GenreListFragment, work happens only when
 * isPlayerReady holds: onCreate builds a SonglistHandler, onActivityCreated reads the arguments
 * and binds the adapter, and onResume attaches the click and recycler listeners and requests the
 * genre's track list. Service results come in through notifySongLists and are posted to the
 * handler, which fills the adapter, caches the play list, finishes the host activity, or starts
 * the whole-genre mix. When non-stop mix is on and the songs lack analysis, a dialog lets the user
 * switch the setting off and play anyway.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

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
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

public class SonglistFragment extends ListFragmentBase implements DialogCallback {
    private Handler handler = null;
    MixAdapter adapter = null;
    private ListView listView = null;
    /**
     * Songs from the last track list result; SonglistHandler keeps the previous list when a result
     * carries no object, and checks it for analyzed songs before a mix.
     */
    List songs = null;
    /**
     * Genre from the arguments, used as the screen title, as the query string for track list and
     * play list requests, and as the adapter's extra.
     */
    String genre = null;
    String mixName = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private AbsListView.RecyclerListener recyclerListener = null;

    /**
     * Releases the adapter and detaches it from the list view, so no view keeps this fragment's
     * adapter after onDestroy.
     */
    private void clearReferences() {
        this.genre = null;
        this.songs = null;
        this.handler = null;
        this.mixName = null;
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

    /**
     * Unlike the genre list, the adapter is given the handler as its last argument, so the handler
     * must already exist, which onCreate ensures before onActivityCreated runs.
     */
    private void setupListView() {
        this.adapter = new MixAdapter(getActivity(), getListType(), null, null, null, this.handler);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // scaleRound derives the pixel width of the right padding from 30 and the display density.
        int scaleRound = MusicUtils.scaleRound(30, displayMetrics.density);
        this.listView = (ListView) getActivity().findViewById(R.id.listview);
        this.listView.setFastScrollAlwaysVisible(true);
        // right padding keeps the items clear of the always visible fast scroll bar
        this.listView.setPadding(0, 0, scaleRound, 0);
        this.listView.setAdapter(this.adapter);
        // Listeners are only created here; attachListeners hooks them up in onResume and
        // detachListeners removes them on pause and view destruction.
        this.itemClickListener = new SonglistItemClickListener(this);
        this.recyclerListener = new SonglistRecyclerListener(this);
    }

    /**
     * Requires the "genre" argument set by GenreListFragment.showSonglist. mixName is derived from
     * it and later handed to setTitle and to the result intent.
     */
    private void readArguments() {
        this.genre = getArguments().getString("genre");
        this.mixName = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), MixType.GENRE, this.genre);
    }

    /**
     * Returns the list item at a position cast to MusicAccessor; for a negative position
     * AdapterView.getItemAtPosition returns null.
     */
    MusicAccessor getSongAt(int position) {
        return (MusicAccessor) this.listView.getItemAtPosition(position);
    }

    /**
     * Shows at most one non-stop mix dialog: if a fragment with the tag is already present,
     * nothing happens. The position goes into the dialog extras so onDialogButtonClicked knows
     * what to play, with -1 standing for the whole genre, and this fragment is set as the dialog's
     * target.
     */
    void showNonStopMixDialog(String message, int position) {
        if (((MessageDialogFragment) getFragmentManager().findFragmentByTag("DIALOG_TAG_NON_STOP_MIX")) == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("DIALOG_BUNDLE_POSITION", position);
            DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.setTargetFragment(this, 0);
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButtonId(R.string.DJ012);
            dialogBuilder.setNegativeButtonId(R.string.DJ003);
            dialogBuilder.setExtras(bundle);
            dialogBuilder.build().show(getFragmentManager(), "DIALOG_TAG_NON_STOP_MIX");
        }
    }

    private void attachListeners() {
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setRecyclerListener(this.recyclerListener);
    }

    private void detachListeners() {
        this.listView.setOnItemClickListener(null);
        this.listView.setRecyclerListener(null);
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_listview_child, viewGroup, false);
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase
    public int getListType() {
        // List type for this screen, distinct from GenreListFragment's 22, and passed to
        // MixAdapter in setupListView.
        return 23;
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isPlayerReady()) {
            this.handler = new SonglistHandler(this);
        }
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (isPlayerReady()) {
            // readArguments must come first, since the genre it sets feeds the title in onStart,
            // the track list request in onResume, and mixName for playback.
            readArguments();
            setupListView();
        }
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public void onStart() {
        super.onStart();
        if (isPlayerReady()) {
            TextView textView = (TextView) getActivity().findViewById(R.id.title);
            textView.setText(this.genre);
            MusicUtils.setSingleLineEllipsize(textView, TextUtils.TruncateAt.END);
        }
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public void onResume() {
        super.onResume();
        if (isPlayerReady()) {
            attachListeners();
            // The genre's track list is requested on each resume, and the result returns through
            // notifySongLists.
            this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(), ListQueryType.GENRE_TRACK_LIST.getValue(), this.genre);
            openSearch();
        }
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public void onPause() {
        super.onPause();
        if (isPlayerReady()) {
            detachListeners();
        }
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        if (isPlayerReady()) {
            detachListeners();
        }
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        if (isPlayerReady()) {
            clearReferences();
        }
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.DialogCallback
    public void onDialogButtonClicked(String tag, Bundle extras, int which) {
        if (tag.equals("DIALOG_TAG_NON_STOP_MIX")) {
            switch (which) {
                case -1:
                    int position = extras.getInt("DIALOG_BUNDLE_POSITION");
                    // For position -1 this is null and goes unused, since only the single-song
                    // branch reads it.
                    MusicAccessor accessor = getSongAt(position);
                    // Switching the setting off here means later taps and mix requests no longer
                    // open this dialog.
                    this.service.setSettingById(SettingKey.NON_STOP_MIX.getValue(), SwitchState2.OFF.getValue());
                    // position -1 means the whole list was requested, not a single song
                    if (position != -1) {
                        int listIndex = accessor.getListIndex();
                        // Same parameters as a direct tap in SonglistItemClickListener: list
                        // index, GENRE mix code, SONGLIST_MUSIC source.
                        int[] playParams = {listIndex, MixType.GENRE.getCode(), PlaybackSource.SONGLIST_MUSIC.getValue()};
                        this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), ListQueryType.GENRE_TRACK_LIST.getValue(), this.genre);
                        getMixTraxApplication().setTitle(this.mixName);
                        this.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), playParams, null);
                        openMainScreen();
                        break;
                    } else {
                        // The whole-genre mix starts at index 0 with the SONGLIST_MIX source; the
                        // remaining steps match the single-song branch.
                        int[] mixParams = {0, MixType.GENRE.getCode(), PlaybackSource.SONGLIST_MIX.getValue()};
                        this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), ListQueryType.GENRE_TRACK_LIST.getValue(), this.genre);
                        getMixTraxApplication().setTitle(this.mixName);
                        this.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), mixParams, null);
                        openMainScreen();
                        break;
                    }
            }
        }
        // Reached for every tag and button, so the dialog is always dismissed.
        dismissDialog(tag);
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.DialogCallback
    public void onDialogCancelled(String tag, Bundle extras) {
        dismissDialog(tag);
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase
    public void notifySongLists(ArrayList items, ArrayList names, ArrayList counts, ArrayList fourthList, ArrayList fifthList, ArrayList sixthList, int what, int reason, int extra) {
        if (what != 2 && what != 3) {
            if (what != 12) {
                if (what == 13) {
                    this.handler.sendMessage(Message.obtain(this.handler, what, items));
                    return;
                }
                return;
            } else if (reason != 24 && reason != 16 && reason != 17 && reason != 18 && reason != 21 && reason != 28 && reason != 23 && reason != 26 && reason != 30 && reason != 11) {
                return;
            } else {
                this.handler.sendMessage(Message.obtain(this.handler, what, 0));
                return;
            }
        }
        this.handler.sendMessage(Message.obtain(this.handler, what, items));
    }
}
