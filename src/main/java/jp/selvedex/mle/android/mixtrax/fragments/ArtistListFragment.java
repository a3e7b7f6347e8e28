/*
 * Shows the artist list with a song count for each artist, and opens the album screen for a tapped
 * artist. onCreate makes an ArtistListHandler, onActivityCreated builds the adapter and click
 * listener, and onResume attaches that listener and asks the service for the list. The service
 * answers through notifySongLists, which repackages the reply into a Message so that
 * ArtistListHandler fills the adapter on the main thread. A tap goes through
 * ArtistItemClickListener, which sets selectedArtist and selectedNum before calling
 * unregisterClickListeners to push the next fragment. Every lifecycle step here acts only when
 * isPlayerReady() is true.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;

public class ArtistListFragment extends ListFragmentBase
{
    /**
     * Set by ArtistItemClickListener just before unregisterClickListeners reads them. putInt
     * unboxes selectedNum, so it must be non-null by then.
     */
    String             selectedArtist    = null;
    Integer            selectedNum       = null;

    /**
     * songCounts is the count list the adapter shows, one entry per artist row. receivedSongCounts
     * is the latest reply's list, and it is copied into songCounts only when non-null, so a reply
     * without counts keeps the previous ones.
     */
    ArrayList          songCounts        = null;
    ArrayList          receivedSongCounts= null;

    /**
     * Created in onCreate, which runs on the main thread, so its messages are handled there. The
     * same handler is also given to the MixAdapter.
     */
    private Handler             handler           = null;
    jp.selvedex.mle.android.mixtrax.utils.MixAdapter    adapter            = null;
    ListView    listView         = null;

    private ArtistAlbumsFragment songListFragment  = null;
    private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * Drops every reference held for the list when the fragment is destroyed. The adapter is
     * released before it is dropped, and the ListView is detached from it so the view keeps no old
     * adapter.
     */
    private void releaseService()
    {
        selectedArtist    = null;
        selectedNum       = null;

        songCounts = null;
        receivedSongCounts = null;

        handler           = null;

        songListFragment  = null;
        itemClickListener      = null;

        if (adapter != null)
        {
            adapter.release();
            adapter = null;
        }

        if (listView != null)
        {
            listView.setAdapter(null);
            listView = null;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_listview_child, container, false); // Returns the View for the fragment's UI
    }

    /**
     * Key under which ListPositionStore keeps this list's scroll position, also passed to
     * MixAdapter. The three list fragments here each return a different value.
     */
    @Override
    public int getListType()
    {
        return 19;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(isPlayerReady()) // Setup the handler
        {
            handler = new ArtistListHandler(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs again when the fragment comes back from the back stack, so a fresh adapter and listener
     * are built for each new view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(isPlayerReady()) // Set up the list and its click listener
        {
            registerClickListeners();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if(isPlayerReady()) // Change the title header
        {
            final TextView tv = (TextView) getActivity().findViewById(R.id.title);
            tv.setText(getString(R.string.DJ041));
            jp.selvedex.mle.android.mixtrax.utils.MusicUtils.setSingleLineEllipsize(tv, TextUtils.TruncateAt.END);
        }

    }

    /**
     * Requests the list on every resume, so returning from the album screen reloads it and the
     * handler then restores the saved scroll position.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if(isPlayerReady()) // Attach listeners and request list contents
        {
            attachListeners();

            // Request list contents
            serviceConnector.sendIntAndStringCommand(jp.selvedex.mle.android.mixtrax.service.ServiceCommand.GET_LIST_SONG.getValue(), jp.selvedex.mle.android.mixtrax.utils.ListQueryType.ARTIST_LIST_TRACK_NUM.getValue(), null);

            openSearch();
        }
    }

    /**
     * The listener is detached both here and in onDestroyView; setting a null listener a second
     * time has no further effect.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(isPlayerReady()) // Detach listeners
        {
            detachListeners();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(isPlayerReady()) // Detach listeners
        {
            detachListeners();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(isPlayerReady()) // Release list contents
        {
            releaseService();
        }
    }

    /**
     * Called with a list reply; only listActivityId and its payload are used here. Codes 2 and 3
     * carry the names and counts in a Bundle. Code 12 is forwarded with 0 only for the listed
     * source values, and code 13 forwards songList. ArtistListHandler acts only on code 2.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void notifySongLists(ArrayList songList, ArrayList nameList, ArrayList songNumList, ArrayList albumNameList, ArrayList albumNumList, ArrayList extraList, int listActivityId, int currentSource, int error)
    {
        if (listActivityId == 2 || listActivityId == 3)
        {
            Bundle b = new Bundle();
            b.putStringArrayList("artist_name", nameList); // put the artist names in the bundle
            b.putIntegerArrayList("song_num", songNumList); // put the song counts in the bundle

            // Routing through the handler moves the adapter update onto the handler's thread, and
            // lets the handler skip the work once the fragment is gone.
            final Message msg = Message.obtain(handler, listActivityId, null);
            msg.setData(b);
            handler.sendMessage(msg);
        }
        else if (listActivityId == 12)
        {
            if (currentSource == 24 || currentSource == 16 || currentSource == 17 || currentSource == 18
                    || currentSource == 21 || currentSource == 28 || currentSource == 23 || currentSource == 26
                    || currentSource == 30 || currentSource == 11)
            {
                handler.sendMessage(Message.obtain(handler, listActivityId, Integer.valueOf(0)));
            }
        }
        else if (listActivityId == 13)
        {
            handler.sendMessage(Message.obtain(handler, listActivityId, songList));
        }

        // others do nothing
    }

    /**
     * Builds the MixAdapter for the activity's R.id.listview, keeps its fast-scroll bar visible,
     * and creates the ArtistItemClickListener. attachListeners sets that listener on the list in
     * onResume.
     */
    private void registerClickListeners()
    {
        adapter = new jp.selvedex.mle.android.mixtrax.utils.MixAdapter(getActivity(), getListType(), null, null, null, handler);

        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The right padding is 30 scaled by the density read from the default display's metrics.
        final int w = jp.selvedex.mle.android.mixtrax.utils.MusicUtils.scaleRound(30, dm.density);

        listView = (ListView) getActivity().findViewById(R.id.listview);
        listView.setFastScrollAlwaysVisible(true);
        listView.setPadding(0, 0, w, 0); // right
        listView.setAdapter(adapter);

        itemClickListener = new ArtistItemClickListener(this);
    }

    /**
     * Pushes a new ArtistAlbumsFragment, with the selected artist and count as its arguments, in
     * place of the content of R.id.realtabcontent. The transaction is added to the back stack, so
     * Back returns here. While on the back stack this fragment goes through onPause and
     * onDestroyView but keeps its instance and fields.
     */
    final void unregisterClickListeners()
    {
        songListFragment = new ArtistAlbumsFragment();

        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.left_translate_in, R.animator.left_translate_out, R.animator.right_translate_in, R.animator.right_translate_out);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        final Bundle args = new Bundle();
        args.putString("artist", selectedArtist);
        args.putInt("num", selectedNum);
        songListFragment.setArguments(args);
        ft.replace(R.id.realtabcontent, songListFragment, "songlist_fragment");
        ft.commit();
    }

    private void attachListeners()
    {
        listView.setOnItemClickListener(itemClickListener);
    }

    private void detachListeners()
    {
        listView.setOnItemClickListener(null);
    }
}
