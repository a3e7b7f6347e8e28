/*
 * Shows the songs of one recommended mix in a list and starts playback from it. onCreate makes the
 * MixListHandler, onActivityCreated builds the MixAdapter and list view wiring, onStart turns the
 * "position" argument into a MixType and shows its name, and onResume attaches the click and
 * recycler listeners and asks the service for the mix's song list. Service replies arrive through
 * notifySongLists and are posted to the handler, which fills the adapter or finishes the screen.
 * Each lifecycle step acts only when isPlayerReady() is true, and onDestroy releases the adapter
 * and clears the shared fields.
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

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

public class MixListFragment extends ListFragmentBase
{
    /**
     * Query type for the shown mix, set in onResume from mixType and read by MixListHandler and
     * SongClickListener; null before the first onResume and after onDestroy.
     */
    ListQueryType listKind = null;
    /**
     * Chosen in onStart from the position argument; it stays NONE only until the first onStart.
     */
    MixType mixType = MixType.NONE;
    private Handler handler = null;
    MixAdapter adapter = null;
    private ListView listView = null;
    /**
     * Display name of the mix, stored in onResume and passed on as the playback title and as the
     * MIX_TYPE result extra.
     */
    String mixTitle = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private AbsListView.RecyclerListener recyclerListener = null;

    /**
     * Tears the list state down: clears the fields, releases the adapter and detaches it from the
     * list view. Called only from onDestroy, after which the fragment holds no list state.
     */
    private void registerClickListeners()
    {
        this.listKind = null;
        this.handler = null;
        this.mixTitle = null;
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
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_listview_child, container, false);
    }

    /**
     * The 30 is handed to MixAdapter as its list type and is also among the query types
     * notifySongLists accepts for action 12.
     */
    @Override
    public int getListType()
    {
        return 30;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before onActivityCreated, because the adapter built there is
        // given it.
        if (isPlayerReady())
            this.handler = new MixListHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPlayerReady()) {
            // The list view is looked up through the activity, so the fragment's view must already
            // be in the activity's hierarchy, as it is by this point.
            unregisterClickListeners();
        }
    }

    @Override
    public void onStart()
    {        
        super.onStart();
        if (isPlayerReady()) {
            TextView titleTextView = (TextView)getActivity().findViewById(R.id.title);
            // Maps page position 0 to 4 onto a mix: 0 beat, 1 chil, 2 thump, 3 distortion, 4 high;
            // any other value logs the previous mixType and falls back to the high mix.
            switch (getArguments().getInt("position")) {
            case 0:
                this.mixType = MixType.RECOMMEND_BEAT_MIX;
                break;
            case 1:
                this.mixType = MixType.RECOMMEND_CHIL_MIX;
                break;
            case 2:
                this.mixType = MixType.RECOMMEND_THUMP_MIX;
                break;
            case 3:
                this.mixType = MixType.RECOMMEND_DISTORTION_MIX;
                break;
            case 4:
                this.mixType = MixType.RECOMMEND_HIGH_MIX;
                break;
            default:
                Logger.logWarning("Nothihng mixType =" + this.mixType);
                this.mixType = MixType.RECOMMEND_HIGH_MIX;
                break;
            }

            titleTextView.setText(MusicUtils.getMixTypeName(getActivity().getApplicationContext(), this.mixType, null));
            MusicUtils.setSingleLineEllipsize(titleTextView, TextUtils.TruncateAt.END);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (isPlayerReady()) {
            registerListeners();

            // Derives the query type and title from mixType, e.g. RECOMMEND_THUMP_MIX gives
            // RECOMMEND_MIX_THUMP; the default branch, reached for NONE, uses the high mix for
            // both.
            switch (this.mixType) {
            case RECOMMEND_BEAT_MIX:
                this.listKind = ListQueryType.RECOMMEND_MIX_BEAT;
                this.mixTitle = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), this.mixType, null);
                break;
            case RECOMMEND_CHIL_MIX:
                this.listKind = ListQueryType.RECOMMEND_MIX_CHIL;
                this.mixTitle = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), this.mixType, null);
                break;
            case RECOMMEND_THUMP_MIX:
                this.listKind = ListQueryType.RECOMMEND_MIX_THUMP;
                this.mixTitle = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), this.mixType, null);
                break;
            case RECOMMEND_DISTORTION_MIX:
                this.listKind = ListQueryType.RECOMMEND_MIX_DISTORTION;
                this.mixTitle = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), this.mixType, null);
                break;
            case RECOMMEND_HIGH_MIX:
                this.listKind = ListQueryType.RECOMMEND_MIX_HIGH;
                this.mixTitle = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), this.mixType, null);
                break;
            default:
                Logger.logWarning("Nothihng mixType =" + this.mixType);
                this.listKind = ListQueryType.RECOMMEND_MIX_HIGH;
                this.mixTitle = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), MixType.RECOMMEND_HIGH_MIX, null);
            }

            // Asks the service for the songs of listKind with an empty string argument; replies
            // reach notifySongLists.
            this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(), this.listKind.getValue(), "");
            openSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are detached whenever the fragment leaves the foreground and reattached by
        // registerListeners in onResume.
        if (isPlayerReady())
            unregisterListeners();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (isPlayerReady())
            unregisterListeners();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (isPlayerReady()) {
            registerClickListeners();
        }
    }

    // Hands service results over to the handler on the UI thread
    @Override
    public void notifySongLists(ArrayList songLists, ArrayList albumLists, ArrayList artistLists, ArrayList genreLists, ArrayList tempoLists, ArrayList pathLists, int action, int listQueryType, int filterType)
    {
        // The message's what is the action itself, which MixListHandler switches on. Actions 2, 3
        // and 13 forward songLists as the message object; action 12 forwards 0 only for the listed
        // query types and is dropped otherwise; any other action is ignored.
        if ((action == 2) || (action == 3)) {
            this.handler.sendMessage(Message.obtain(this.handler, action, songLists));
        }
        else if (action == 12) {
            if ((listQueryType == 24) || (listQueryType == 16) || (listQueryType == 17) || (listQueryType == 18) || (listQueryType == 21) || (listQueryType == 28) || (listQueryType == 23) || (listQueryType == 26) || (listQueryType == 30) || (listQueryType == 11))
                this.handler.sendMessage(Message.obtain(this.handler, action, Integer.valueOf(0)));
        }
        else if (action == 13)
            this.handler.sendMessage(Message.obtain(this.handler, action, songLists));
    }

    private void unregisterClickListeners()
    {
        // The adapter starts empty and is filled later by MixListHandler on message 2.
        this.adapter = new MixAdapter(getActivity(), getListType(), null, null, null, this.handler);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Right padding that keeps rows clear of the always-visible fast scroller: 30 scaled by
        // the display density.
        int mListscrollBarPaddingRight = MusicUtils.scaleRound(30, (dm.density));
        this.listView = ((ListView)getActivity().findViewById(R.id.listview));
        this.listView.setFastScrollAlwaysVisible(true);
        this.listView.setPadding(0, 0, mListscrollBarPaddingRight, 0);
        this.listView.setAdapter(this.adapter);
        // The listeners are only built here; registerListeners attaches them in onResume.
        this.itemClickListener = new SongClickListener(this);
        this.recyclerListener = new ScrapRecycleListener2(this);
    }

    MusicAccessor getSongAt(int position) {
        // Casts the adapter item at the row position; SongClickListener uses it to find the tapped
        // song.
        return (MusicAccessor) this.listView.getItemAtPosition(position);
    }

    private void registerListeners() {
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setRecyclerListener(this.recyclerListener);
    }

    private void unregisterListeners() {
        this.listView.setOnItemClickListener(null);
        this.listView.setRecyclerListener(null);
    }
}
