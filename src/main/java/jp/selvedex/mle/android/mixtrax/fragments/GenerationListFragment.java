/*
 * Shows the list of generations with a song count for each, and opens the songs of a tapped
 * generation. The flow matches the artist list. onCreate makes a GenerationListHandler,
 * onActivityCreated builds the adapter and click listener, and onResume attaches the listener and
 * asks the service for the list. notifySongLists forwards the reply through the handler, which
 * fills the adapter. A tap goes through GenerationItemClickListener, which sets selectedGeneration
 * and calls unregisterClickListeners to push a SongListFragment. Each lifecycle step acts only
 * when isPlayerReady() is true.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;

public class GenerationListFragment extends ListFragmentBase
{
    /**
     * Set by GenerationItemClickListener without the displayed years suffix, and passed on under
     * the "generation" argument key.
     */
    String             selectedGeneration = null;
    /**
     * Count for each generation row, replaced on every code 2 reply.
     */
    ArrayList          songCounts        = null;

    private Handler             handler           = null;
    jp.selvedex.mle.android.mixtrax.utils.MixAdapter    adapter            = null;
    ListView    listView         = null;
    private SongListFragment    songListFragment  = null;
    private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * Clears list state on destroy. The adapter is released before it is dropped, and it is
     * detached from the ListView.
     */
    private void releaseService()
    {
        selectedGeneration = null;

        songCounts = null;

        handler           = null;

        songListFragment  = null;
        itemClickListener = null;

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
     * Key for this list's entry in ListPositionStore and the list type given to MixAdapter. It
     * differs from the values used by the artist and song lists.
     */
    @Override
    public int getListType()
    {
        return 20;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(isPlayerReady()) // Setup the handler
        {
            handler = new GenerationListHandler(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the adapter and listener for each new view, including when the fragment returns from
     * the back stack.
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
            tv.setText(getString(R.string.DJ107));
            jp.selvedex.mle.android.mixtrax.utils.MusicUtils.setSingleLineEllipsize(tv, TextUtils.TruncateAt.END);
        }
    }

    /**
     * Reloads the list on each resume. The handler then restores the scroll position saved by the
     * click listener.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if(isPlayerReady()) // Attach listeners and request list contents
        {
            attachListeners();

            // Request list contents
            serviceConnector.sendIntAndStringCommand(jp.selvedex.mle.android.mixtrax.service.ServiceCommand.GET_LIST_SONG.getValue(), jp.selvedex.mle.android.mixtrax.utils.ListQueryType.GENERATION_LIST_TRACK_NUM.getValue(), null);

            openSearch();
        }
    }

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
     * Codes 2 and 3 wrap the generation names and counts in a Bundle, under the keys
     * GenerationListHandler reads. Code 12 is forwarded with 0 only for the listed sources, and
     * code 13 forwards songList. GenerationListHandler acts only on code 2.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void notifySongLists(ArrayList songList, ArrayList nameList, ArrayList songNumList, ArrayList albumNameList, ArrayList albumNumList, ArrayList extraList, int listActivityId, int currentSource, int error)
    {
        if (listActivityId == 2 || listActivityId == 3)
        {
            Bundle b = new Bundle();
            b.putStringArrayList("generation", nameList); // put the Generations in the bundle
            b.putIntegerArrayList("song_num", songNumList); // put the song counts in the bundle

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
     * Builds the MixAdapter for R.id.listview without a handler and with fast scrolling off. It
     * also creates the GenerationItemClickListener that onResume attaches.
     */
    private void registerClickListeners()
    {
        adapter = new jp.selvedex.mle.android.mixtrax.utils.MixAdapter(getActivity(), getListType(), null, null, null, null);

        listView = (ListView) getActivity().findViewById(R.id.listview);
        listView.setFastScrollAlwaysVisible(false);
        listView.setFastScrollEnabled(false);
        listView.setAdapter(adapter);

        itemClickListener = new GenerationItemClickListener(this);
    }

    /**
     * Pushes a SongListFragment for selectedGeneration into R.id.realtabcontent on the back stack,
     * using the activity's fragment manager. SongListFragment reads the value back from its
     * "generation" argument.
     */
    final void unregisterClickListeners()
    {
        songListFragment = new SongListFragment();

        final FragmentManager fm = getActivity().getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.left_translate_in, R.animator.left_translate_out, R.animator.right_translate_in, R.animator.right_translate_out);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        final Bundle args = new Bundle();
        args.putString("generation", selectedGeneration);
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
