/*
 * Shows the songs of one generation and starts playback of them as a year mix. onActivityCreated
 * reads the generation from the arguments and then builds the adapter and listeners. onStart
 * titles the screen, and onResume attaches the listeners and asks the service for the generation's
 * tracks. Replies reach SongListHandler through notifySongLists. When SongListHandler finds Non
 * Stop Mix on and no analyzed song, showNonStopDialog asks first. onDialogButtonClicked then turns
 * the setting off and queues either one track or the whole list before playing. mixType, derived
 * from the generation, becomes the application title for that playback.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.FragmentManager;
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
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

public class SongListFragment extends ListFragmentBase implements DialogCallback
{
    // Common
    String             selectedGeneration = null;

    // Song List
    List               songs              = null;

    private Handler             handler            = null;
    jp.selvedex.mle.android.mixtrax.utils.MixAdapter    adapter            = null;
    private ListView    listView           = null;

    /**
     * Display name of the year mix for selectedGeneration, set in registerClickListeners. It is
     * used as the playback title and as the MIX_TYPE extra.
     */
    String             mixType            = null;

    private AdapterView.OnItemClickListener itemClickListener  = null;
    /**
     * Attached and detached together with the item click listener.
     */
    private AbsListView.RecyclerListener    recyclerListener   = null;

    /**
     * Clears all references on destroy. The adapter is released before it is dropped, and it is
     * detached from the ListView.
     */
    private void releaseService()
    {
        selectedGeneration = null;
        songs              = null;

        handler            = null;
        mixType            = null;

        itemClickListener  = null;
        recyclerListener   = null;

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
     * Key for ListPositionStore and the list type for MixAdapter; it differs from the values used
     * by the two list screens.
     */
    @Override
    public int getListType()
    {
        return 21;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(isPlayerReady()) // Setup the handler
        {
            handler = new SongListHandler(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(isPlayerReady()) // Read the arguments and set up the list
        {
            // registerClickListeners must run before onStart and onResume, because both read
            // selectedGeneration and mixType. unregisterClickListeners then builds the adapter and
            // listeners for the new view.
            registerClickListeners();
            unregisterClickListeners();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if(isPlayerReady()) // Change the title header
        {
            final TextView tv = (TextView) getActivity().findViewById(R.id.title);
            // Appends the same years_text suffix that is shown on the generation list rows.
            tv.setText(selectedGeneration+getString(R.string.years_text));
            MusicUtils.setSingleLineEllipsize(tv, TextUtils.TruncateAt.END);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(isPlayerReady())
        {
            // Reloads the track list on each resume, with selectedGeneration as the query's string
            // argument.
            attachListeners();

            // Request list contents
            serviceConnector.sendIntAndStringCommand(jp.selvedex.mle.android.mixtrax.service.ServiceCommand.GET_LIST_SONG.getValue(), jp.selvedex.mle.android.mixtrax.utils.ListQueryType.GENERATION_TRACK_LIST_INCLUDE.getValue(), selectedGeneration);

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
        if(isPlayerReady())
        {
            releaseService();
        }
    }

    /**
     * Only the positive button of the Non Stop Mix dialog acts. Any other tag or button just leads
     * to dismissDialog, which runs for every tag.
     */
    @Override
    public void onDialogButtonClicked(String tag, Bundle bundle, int which)
    {
        if (tag.equals("DIALOG_TAG_NON_STOP_MIX"))
        {
            switch (which)
            {
            case DialogInterface.BUTTON_POSITIVE:
            {
                final int      position = bundle.getInt("DIALOG_BUNDLE_POSITION");
                // For position -1, AdapterView.getItemAtPosition returns null, so ma is read only
                // in the branch below where position is not -1.
                final MusicAccessor ma       = getAccessorAt(position);

                // turn off Non Stop Mix and start/queue playback
                service.setSettingById(jp.selvedex.mle.android.mixtrax.utils.SettingKey.NON_STOP_MIX.getValue(), jp.selvedex.mle.android.mixtrax.utils.SwitchState2.OFF.getValue());
                // -1 is the index SongListHandler passes for a whole-list mix. Any other value is
                // a row position, and the queue starts at that row's list index.
                if (position != -1)
                {
                    final int      trackId      = ma.getListIndex();
                    final int      allSongType  = jp.selvedex.mle.android.mixtrax.utils.PlaybackSource.SONGLIST_MUSIC.getValue();
                    // The array is start index, mix code and playback source. The single-track
                    // path starts at trackId with the SONGLIST_MUSIC source.
                    final int[]    queueArray   = { trackId, jp.selvedex.mle.android.mixtrax.utils.MixType.YEAR.getCode(), allSongType };

                    // populate the queue
                    serviceConnector.sendIntAndStringCommand(jp.selvedex.mle.android.mixtrax.service.ServiceCommand.GET_LIST_PLAY.getValue(), jp.selvedex.mle.android.mixtrax.utils.ListQueryType.GENERATION_TRACK_LIST_INCLUDE.getValue(), selectedGeneration);
                    // play it
                    getMixTraxApplication().setTitle(mixType);
                    // The list request and setTitle come before PLAY, so the index refers to the
                    // generation's list just requested.
                    serviceConnector.sendIntArrayCommand(jp.selvedex.mle.android.mixtrax.service.ServiceCommand.PLAY.getValue(), queueArray, null);
                    openMainScreen();
                }
                else // we need to start a new MIX and play it
                {
                    final int allSongType = jp.selvedex.mle.android.mixtrax.utils.PlaybackSource.SONGLIST_MIX.getValue();
                    final int mixCode = jp.selvedex.mle.android.mixtrax.utils.MixType.YEAR.getCode();
                    final int type = jp.selvedex.mle.android.mixtrax.utils.ListQueryType.GENERATION_TRACK_LIST_INCLUDE.getValue();
                    // Starts at index 0 with the SONGLIST_MIX source, the same array
                    // SongListHandler sends when no dialog is needed.
                    final int[] queueArray   = { 0, mixCode, allSongType};

                    // populate the queue
                    serviceConnector.sendIntAndStringCommand(jp.selvedex.mle.android.mixtrax.service.ServiceCommand.GET_LIST_PLAY.getValue(), type, selectedGeneration);
                    // play it
                    getMixTraxApplication().setTitle(mixType);
                    serviceConnector.sendIntArrayCommand(jp.selvedex.mle.android.mixtrax.service.ServiceCommand.PLAY.getValue(), queueArray, null);
                    openMainScreen();
                }
                break;
            }

            default:
                break;
            }
        }

        dismissDialog(tag);
    }

    @Override
    public void onDialogCancelled(String tag, Bundle bundle)
    {
        dismissDialog(tag);
    }

    /**
     * Codes 2, 3 and 13 forward songList as the message object. Code 12 is forwarded with 0 only
     * for the listed source values. SongListHandler branches on codes 1, 2, 3 and 12.
     */
    @Override
    public void notifySongLists(ArrayList songList, ArrayList nameList, ArrayList songNumList, ArrayList albumNameList, ArrayList albumNumList, ArrayList extraList, int listActivityId, int currentSource, int error)
    {
        if (listActivityId == 2 || listActivityId == 3)
        {
            handler.sendMessage(Message.obtain(handler, listActivityId, songList));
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
    }

    /**
     * Reads only the "generation" argument set by GenerationListFragment and derives mixType from
     * it. getArguments() must be non-null, so this fragment has to be created with arguments.
     */
    private void registerClickListeners()
    {
        // Read the selected generation from the arguments
        selectedGeneration = getArguments().getString("generation");
        mixType  = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), jp.selvedex.mle.android.mixtrax.utils.MixType.YEAR, selectedGeneration);
    }

    /**
     * Builds the MixAdapter with this fragment's handler and pads the list's right edge by 30
     * scaled by display density. It also creates the click and recycler listeners that
     * attachListeners sets in onResume.
     */
    private void unregisterClickListeners() 
    {
        adapter = new jp.selvedex.mle.android.mixtrax.utils.MixAdapter(getActivity(),getListType(), null, null, null, handler);

        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int w = MusicUtils.scaleRound(30, dm.density);

        listView = (ListView) getActivity().findViewById(R.id.listview);
        listView.setFastScrollAlwaysVisible(true);
        listView.setPadding(0,0,w,0); // right
        listView.setAdapter(adapter);
        itemClickListener = new SongItemClickListener(this);
        recyclerListener  = new SongRecyclerListener(this);

    }

    /**
     * Rows are MusicAccessor items from the adapter; a negative position gives null.
     */
    MusicAccessor getAccessorAt(int position)
    {
        return (MusicAccessor) listView.getItemAtPosition(position);
    }

    // Ask before changing the Non Stop Mix setting, unless the dialog is already shown
    void showNonStopDialog(String text, int index)
    {
        // The index is stored under DIALOG_BUNDLE_POSITION, which onDialogButtonClicked reads
        // back. The dialog targets this fragment, which implements DialogCallback.
        FragmentManager fm = getFragmentManager();
        MessageDialogFragment f = (MessageDialogFragment)fm.findFragmentByTag("DIALOG_TAG_NON_STOP_MIX");
        if (f == null)
        {
            Bundle b = new Bundle();
            b.putInt("DIALOG_BUNDLE_POSITION", index);
            
            DialogBuilder dlgBuilder = new DialogBuilder();
            dlgBuilder.setTargetFragment(this, 0);
            dlgBuilder.setMessage(text);
            dlgBuilder.setPositiveButtonId(R.string.DJ012);
            dlgBuilder.setNegativeButtonId(R.string.DJ003);
            dlgBuilder.setExtras(b);
            dlgBuilder.build().show(getFragmentManager(), "DIALOG_TAG_NON_STOP_MIX");
        }
    }

    /**
     * Called from onResume; unregisterClickListeners must already have built listView and both
     * listeners.
     */
    private void attachListeners()
    {
        listView.setOnItemClickListener(itemClickListener);
        listView.setRecyclerListener(recyclerListener);
    }

    private void detachListeners() 
    {
        listView.setOnItemClickListener(null);
        listView.setRecyclerListener(null);
    }
}
