/*
 * Shows the genre list with a song count per genre and opens a SonglistFragment for a tapped
 * genre. Setup runs only when isPlayerReady holds: onCreate builds the GenreListHandler,
 * onActivityCreated binds a MixAdapter to the activity's list view, and onResume attaches the
 * click listener and asks the service for genres with track counts. Service results arrive through
 * notifySongLists, which repacks them and posts them to the handler, so the adapter is filled on
 * the thread that created the handler. onPause and onDestroyView detach the listener, and
 * onDestroy releases the adapter and drops the references.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;

public class GenreListFragment extends ListFragmentBase {
    private SonglistFragment songlistFragment = null;
    private Handler handler = null;
    MixAdapter adapter = null;
    ListView listView = null;
    /**
     * Genre of the last tapped row; GenreItemClickListener writes it and showSonglist passes it on
     * as the "genre" argument.
     */
    String genre = null;
    /**
     * Per-genre song counts from the last load, kept index by index in step with the adapter's
     * items and given to the adapter as its extra data.
     */
    ArrayList songCounts = null;
    private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * Releases the adapter and unhooks it from the list view before dropping it, so the view holds
     * no adapter once the fragment is destroyed.
     */
    private void clearReferences() {
        this.genre = null;
        this.songCounts = null;
        this.handler = null;
        this.songlistFragment = null;
        this.itemClickListener = null;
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
     * Needs the activity's view tree, which is why it runs from onActivityCreated; the adapter
     * starts with no items until GenreListHandler fills it, and the listener built here is
     * attached only in onResume.
     */
    private void setupListView() {
        this.adapter = new MixAdapter(getActivity(), getListType(), null, null, null, null);
        this.listView = (ListView) getActivity().findViewById(R.id.listview);
        this.listView.setAdapter(this.adapter);
        this.itemClickListener = new GenreItemClickListener(this);
    }

    /**
     * Replaces the content container with a new SonglistFragment for the current genre and adds
     * the step to the back stack, so Back returns to this list; genre must already be set because
     * SonglistFragment.readArguments reads it.
     */
    final void showSonglist() {
        this.songlistFragment = new SonglistFragment();
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        // The four animations are enter, exit, and the two back-stack pop animations, in that
        // order.
        beginTransaction.setCustomAnimations(R.animator.left_translate_in, R.animator.left_translate_out, R.animator.right_translate_in, R.animator.right_translate_out);
        beginTransaction.setTransition(4097);
        beginTransaction.addToBackStack(null);
        Bundle bundle = new Bundle();
        bundle.putString("genre", this.genre);
        this.songlistFragment.setArguments(bundle);
        beginTransaction.replace(R.id.realtabcontent, this.songlistFragment, "songlist_fragment");
        beginTransaction.commit();
    }

    private void attachListeners() {
        this.listView.setOnItemClickListener(this.itemClickListener);
    }

    private void detachListeners() {
        this.listView.setOnItemClickListener(null);
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_listview_child, viewGroup, false);
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase
    public int getListType() {
        // Key under which ListPositionStore keeps this list's position; SonglistFragment returns a
        // different value.
        return 22;
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without a ready player the handler stays null, and the other lifecycle methods skip
        // their work under the same check.
        if (isPlayerReady()) {
            this.handler = new GenreListHandler(this);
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
            setupListView();
        }
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public void onStart() {
        super.onStart();
        if (isPlayerReady()) {
            ((TextView) getActivity().findViewById(R.id.title)).setText(getString(R.string.DJ105));
        }
    }

    @Override // jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase, android.app.Fragment
    public void onResume() {
        super.onResume();
        if (isPlayerReady()) {
            attachListeners();
            // The genre list with track counts is requested on every resume, so counts are
            // refreshed after coming back from a song list; the answer returns through
            // notifySongLists.
            this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(), ListQueryType.GENRE_LIST_TRACK_NUM.getValue(), null);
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
        // Names and counts travel as separate lists that must line up by index, since
        // GenreListHandler removes index 0 from both together.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("genre_name", names);
        bundle.putIntegerArrayList("song_num", counts);
        // message.obj stays null here; for this case the handler reads only the Bundle.
        Message message = Message.obtain(this.handler, what, (Object) null);
        message.setData(bundle);
        this.handler.sendMessage(message);
    }
}
