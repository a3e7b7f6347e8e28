/*
 * Shows the tempo list and opens a per-tempo track list when a row is tapped, with each lifecycle
 * step gated by isPlayerReady. onCreate makes BpmHandler, onActivityCreated builds the adapter and
 * list view, and onResume attaches the click listener and asks the service for the tempos. The
 * reply reaches notifySongLists, which repacks it into a Message so that BpmHandler fills the
 * adapter. BpmItemClickListener then sets bpm and trackNum and calls unregisterClickListeners,
 * which swaps in BpmTrackListFragment.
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
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

public class BpmListFragment extends ListFragmentBase
{
    String bpm = null;
    int trackNum = 0;
    /**
     * Per-tempo song counts in the same order as the adapter rows; the click listener reads the
     * entry at the clicked position.
     */
    ArrayList songCounts = null;

    private Handler handler = null;
    MixAdapter adapter = null;
    ListView listView = null;
    private BpmTrackListFragment songlistFragment = null;
    private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * Releases the adapter, unhooks it from the list view and drops every reference held for the
     * screen; called from onDestroy.
     */
    private void releaseService() {
        bpm = null;
        songCounts = null;
        handler = null;
        songlistFragment = null;
        itemClickListener = null;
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
        // Key for this list in the adapter and in ListPositionStore, where the tapped row is saved
        // and later restored.
        return 27;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPlayerReady()) {
            handler = new BpmHandler(this);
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
            registerClickListeners();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isPlayerReady()) {
            TextView tx = (TextView) getActivity().findViewById(R.id.title);
            tx.setText(getString(R.string.DJ106));
            MusicUtils.setSingleLineEllipsize(tx, TextUtils.TruncateAt.END);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPlayerReady()) {
            attachListeners();

            // Sent on every resume, so coming back from the track list requests the tempos again
            // and the saved row can be reselected.
            serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
                    ListQueryType.BPM_LIST_TRACK_NUM.getValue(), null);
            openSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPlayerReady()) {
            // Also done in onDestroyView; clearing the listener twice is harmless, and listView
            // itself is kept until onDestroy.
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
    public void notifySongLists(ArrayList items, ArrayList typeNames, ArrayList selectedItems,
            ArrayList songCounts, ArrayList trackTypes, ArrayList jpgItems, int codeType,
            int errCode, int transId)
    {
        // Codes 2 and 3 carry the tempo list. Codes 12 and 13 are posted as well, but BpmHandler
        // acts only on code 2.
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
          case 13:
            handler.sendMessage(Message.obtain(handler, codeType, items));
            break;
          case 2:
          case 3:
            Bundle bundle = new Bundle();
            float[] floats = null;
            // The songCounts argument holds the tempos as Float values, and selectedItems holds
            // the per-tempo counts. If songCounts is null, the bundle carries a null array and
            // BpmHandler leaves the rows as they are.
            if(songCounts != null){
                floats = new float[songCounts.size()];
                for(int idx = 0;idx < songCounts.size();idx++){
                    floats[idx] = ((Float)songCounts.get(idx)).floatValue();
                }
            }
            bundle.putFloatArray("tempo_name", floats);
            bundle.putIntegerArrayList("song_num", selectedItems);
            
            // The handler was created in onCreate, so this message is handled on the main looper
            // whatever thread calls notifySongLists.
            Message msg = Message.obtain(handler, codeType, null);
            msg.setData(bundle);
            handler.sendMessage(msg);
            break;
        }
    }

    private void registerClickListeners() {
        // Built with only the context and list type; rows and counts arrive later through setItems
        // and setExtra in BpmHandler.
        adapter = new MixAdapter(getActivity(), getListType(), null, null,
                null, null);
        listView = (ListView) getActivity().findViewById(R.id.listview);
        listView.setFastScrollAlwaysVisible(false);
        listView.setFastScrollEnabled(false);
        listView.setAdapter(adapter);
        // Created here but only set on the list view in onResume.
        itemClickListener = new BpmItemClickListener(this);
    }

    final void unregisterClickListeners() {
        // A new BpmTrackListFragment each time, given the chosen tempo as "bpm" and its song count
        // as "num".
        songlistFragment = new BpmTrackListFragment();
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.animator.left_translate_in,
                R.animator.left_translate_out, R.animator.right_translate_in,
                R.animator.right_translate_out);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The back-stack entry lets the back key pop the track list and return here, where
        // onResume reloads the list and restores the saved row.
        transaction.addToBackStack(null);
        
        Bundle bundle = new Bundle();
        bundle.putString("bpm", bpm);
        bundle.putInt("num",trackNum);
        songlistFragment.setArguments(bundle);
        transaction.replace(R.id.realtabcontent, songlistFragment,
                "songlist_fragment");
        transaction.commit();
    }

    private void attachListeners() {
        listView.setOnItemClickListener(itemClickListener);
    }

    private void detachListeners() {
        listView.setOnItemClickListener(null);
    }
}
