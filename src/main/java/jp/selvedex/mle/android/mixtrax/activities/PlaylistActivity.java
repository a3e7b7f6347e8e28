package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.OnOffState;
import jp.selvedex.mle.android.mixtrax.utils.PlaylistAdapter;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.ResetMode;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

/**
 * Activity to display the list of music in the current playlist.
 * <p>
 * It acquires the list from the application's data store.
 */
public class PlaylistActivity extends BaseActivity {
    /**
     * List of music in the current playlist.
     */
    private List playlist = null;
    /**
     * Button used to navigate back to the player view.
     */
    private RelativeLayout goPlayerLayout = null;
    /**
     * MixTrax button.
     */
    private Button appIconButton = null;
    /**
     * Button used to reshuffle the playlist.
     */
    private Button reshuffleButton = null;
    /**
     * Button used to reset the playlist to the order selected from Player
     * tab.
     */
    private Button resetButton = null;
    /**
     * Custom adapter to hold the list of music in the playlist and present
     * them in the view.
     */
    PlaylistAdapter playlistAdapter = null;
    /**
     * List of music in the playlist.
     */
    private ListView playlistView = null;
    /**
     * Handler to process the received playlist information.
     */
    private PlaylistHandler handler;
    /**
     * Service helper used to bind to the {@link MixTraxService}.
     */
    MixTraxServiceClient serviceHelper;
    /**
     * Current music handled by the current playlist.
     */
    private int currentIndex = 0;
    /**
     * MixTrax service which is responsible for managing the playlist.
     * 
     * @see MixTraxService
     */
    private MixTraxService mixTraxService = null;
    /**
     * Listener to handle when an item is selected from the list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new PlaylistItemClickListener(
            this);

    /**
     * Performs cleanup and null any references and listeners.
     */
    private void release() {
        // Unregister Listeners from the views
        unbindListeners();
        // Release the service helper
        serviceHelper.clear();
        // unbindListeners() above has already cleared the listeners. It dereferences the buttons
        // without null checks, so it has to run before the view fields below are nulled.
        serviceHelper = null;
        mixTraxService = null;
        // null any references created
        playlist = null;
        goPlayerLayout = null;
        appIconButton = null;
        reshuffleButton = null;
        resetButton = null;
        itemClickListener = null;
        handler = null;
        // The adapter exists only after a playlist message has been handled, so it can still be
        // null here.
        if (playlistAdapter != null) {
            playlistAdapter.clearItems();
            playlistAdapter = null;
        }
        if (playlistView != null) {
            // Detaching the adapter keeps the list view from holding on to the released adapter.
            playlistView.setAdapter(null);
            playlistView = null;
        }
    }

    /**
     * Updates the views with the new current index.
     * 
     * @param message
     *            Message carrying the current index.
     */
    void handleIndexMessage(Message message) {
        // Nothing to do without an index.
        if (message.obj == null || !(message.obj instanceof Integer)) {
            // A null or non-Integer payload leaves both the index and the views unchanged.
            return;
        }
        // The index is kept in the field so that a later rebuild in handlePlaylistMessage
        // highlights the same row.
        int tCurrentIndex = (int) (((Integer) message.obj));
        // Refresh the index
        currentIndex = tCurrentIndex;
        // Update the current index in the list adapter
        if (playlistAdapter != null) {
            playlistAdapter.setSelectedPosition(tCurrentIndex);
        }
        // Now that we updated the current index, update the info header to
        // reflect the
        // change.
        setTitleText(buildTrackCounter());
        // If we reset back to the beginning, re-position the list back to the
        // top.
        if (tCurrentIndex == 0) {
            // Only a jump back to index 0 moves the list. Other index changes move the highlight
            // and leave the scroll position alone.
            playlistView.setSelection(0);
        }
    }

    /**
     * Set up all views and adapters.
     * 
     * @param message
     *            Message carrying the playlist.
     */
    void handlePlaylistMessage(Message message) {
        // Progress is hidden before the payload check, so the progress shown for a reshuffle is
        // dismissed even when no usable list arrives.
        hideProgress();
        // Nothing to do without a playlist.
        if (message.obj == null || !(message.obj instanceof List)) {
            return;
        }
        // Cast to correct list type
        List list = (List) message.obj;
        // Update the local copy of the playlist
        setPlaylist(list);
        // Push the playlist to the data store.
        getMixTraxApp().setPlaylist(list);
        // Manage button state
        if (getPlaylist().size() == 0) {
            // With an empty playlist there is nothing to reset or reshuffle, so both buttons are
            // disabled.
            resetButton.setEnabled(false);
            reshuffleButton.setEnabled(false);
        } else {
            // we always want to be able to reset
            resetButton.setEnabled(true);
            // we only want to be able to reshuffle in non stop mode
            int state = mixTraxService.getSettingById(SettingKey.NON_STOP_MIX.getValue());
            // This is the same rule as in updateControls and onClick: reshuffle is available only
            // while non-stop mix is on.
            reshuffleButton.setEnabled(SwitchState2.ON.getValue() == state);
        }
        // Build the data for the adapter
        ArrayList data = buildAdapterData(getPlaylist());
        // Build the adapter
        playlistAdapter = new PlaylistAdapter(getApplicationContext(), data);
        // Set the starting index to highlight the current playing song.
        playlistAdapter.setSelectedPosition(currentIndex);
        // Set the newly build adapter
        playlistView.setAdapter(playlistAdapter);
        // attach the listener to the adapter
        playlistView.setOnItemClickListener(itemClickListener);
        // Scrolls to the current song. For a code 3 update, notifyValuePair has already set
        // currentIndex before this message runs.
        playlistView.setSelection(currentIndex);
        // Update the list so it reflects the currently playing song
        setTitleText(buildTrackCounter());
    }

    @Override
    public int getDisabledMenuItemId() {
        return R.id.ac_none_menu;
    }

    /**
     * Returns the local copy of the playlist.
     * 
     * @return The local copy of the playlist.
     */
    public List getPlaylist() {
        // Never returns null. An unset playlist yields a new empty list that is not stored, so
        // callers can call size() directly.
        return playlist == null ? new ArrayList() : playlist;
    }

    /**
     * Sets the local copy of the playlist.
     * 
     * @param list
     *            The list of songs to set the local copy.
     */
    public void setPlaylist(List list) {
        // Stores the given reference as it is, so later changes made by the caller show through.
        playlist = list;
    }

    /**
     * Framework callback to setup the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, otherwise the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_playlist);
        // When the app is not ready, no views, handler or service helper are created. That is why
        // every later callback checks isReady again.
        if (isReady()) {
            // Bind to subviews created by inflation
            initViews();
            initOptionMenu();
            // Manages messages received from the remote service
            handler = new PlaylistHandler(this);
            // Instantiate the service helper
            serviceHelper = new MixTraxServiceClient(this, 5);
        }
    }

    /**
     * Framework callback when the activity starts. Updates the header text and
     * the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // mixTraxService is read straight after registerCallback() and used at once, both here and
        // in buildTrackCounter().
        if (isReady()) {
            // Bind to the service
            serviceHelper.registerCallback();
            // Retrieve it for local use
            mixTraxService = serviceHelper.getService();
            // retrieve the playlist which the user last updated
            setPlaylist(getMixTraxApp().getPlaylist());
            // get the latest current index maintained by the service
            currentIndex = mixTraxService.getPlayIndex();
            // manage the header at the top
            setTitleText(buildTrackCounter());
            // update the state of the controls
            updateControls();
        }
    }

    /**
     * Framework callback when the activity resumes. Register listeners and
     * update the controls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The stored list is posted with code 3, the same code notifyValuePair uses for playlist
        // updates. The adapter is then built through the same handler path as a service update.
        if (isReady()) {
            // push the current list, so it is ready to display
            handler.sendMessage(Message.obtain(handler, 3, getPlaylist()));
            // Register listeners with the views
            bindListeners();
        }
    }

    /**
     * Framework callback when the activity pauses. Unregister all the listener
     * that were registered during onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with bindListeners() in onResume.
        if (isReady()) {
            // Unregister listeners
            unbindListeners();
        }

    }

    /**
     * Framework callback when the activity stops. Unbind from the service.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the bind in onStart.
        if (isReady()) {
            // Unbind from the service
            serviceHelper.unregisterCallback();
        }
    }

    /**
     * Framework callback to cleanup resources. Calls a private release method
     * to perform specific cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isReady()) {
            // release() uses the views and serviceHelper, which exist only if onCreate ran with
            // the app ready.
            release();
        }
    }

    /**
     * Processes clicks to the views.
     * 
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The event happened on one of the buttons.
        switch (v.getId()) {
        case R.id.appIconButton:
        // Both the app icon and the player button leave through the same slide animation.
        case R.id.goplayer_button:
            // Close this activity and transition back to the player view
            finish();
            // This has to follow finish() so the transition applies to leaving this screen.
            overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
            break;
        // The mode is read again at click time. A click is ignored while non-stop mix is off, even
        // if the button was left enabled.
        case R.id.reshuffle_button:
            // Reshuffle the playlist
            int state = mixTraxService.getSettingById(SettingKey.NON_STOP_MIX.getValue());
            // Make sure the state of the control is right
            if (SwitchState2.ON.getValue() == state) {
            	// handlePlaylistMessage hides this progress when the next playlist message is
            	// handled.
            	showProgress();
                int[] ordinals = { ResetMode.RESHUFFLE.getValue() };
                serviceHelper.sendIntArrayCommand(ServiceCommand.SMART_SHUFFLE.getValue(), ordinals, null);
            }
            break;
        case R.id.reset_button:
            // Reset the playlist back to the sort selected last time
            // User expected present playlist to be reset back to order selected
            // on
            // player activity.
            int[] ordinals = { ResetMode.RESET.getValue() };
            // Reset has no mode check and shows no progress, matching the reset button being
            // enabled for any non-empty playlist.
            serviceHelper.sendIntArrayCommand(ServiceCommand.SMART_SHUFFLE.getValue(), ordinals, null);
            break;
        }
    }

    /**
     * Overriden to handle transitioning out of the activity and back to the
     * player view.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the animation applies to the finish triggered by the back press.
        overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
    }

    /**
     * Processes the data updates received from the service. Posts these
     * messages to the handler so that the manipulation code runs on the correct
     * thread.
     * 
     * @param object1
     *            Data sent.
     * @param object2
     *            Data sent.
     * @param notifyId
     *            Value indicating which action triggered this call.
     */
    @Override
    public void notifyValuePair(Object object1, Object object2, int notifyId) {
        // After release the handler is null, so late events are dropped here.
        if (!isDestroyed()) {
            // Code 9 carries the new index in object2. A null index is not forwarded.
            if (notifyId == 9) {
                // The current index has changed, update the views
                if (object2 != null) {
                    handler.sendMessage(Message.obtain(handler, notifyId, object2));
                }
            } else if (notifyId == 3) {
                // The playlist has been updated together with the current index
                currentIndex = (int) ((Integer) object2);

                // currentIndex is updated here, on the calling thread, before the list is posted,
                // so handlePlaylistMessage selects this index when it runs. The list is posted
                // only when object1 is a List.
                if (object1 != null && object1 instanceof List) {
                    handler.sendMessage(Message.obtain(handler, notifyId, object1));
                }
            }
        }
    }

    /**
     * Binds to the child views of the layout.
     */
    private void initViews() {
        // The player button is a RelativeLayout, not a Button. Each cast must match the view type
        // in activity_playlist.
        goPlayerLayout = (RelativeLayout) findViewById(R.id.goplayer_button);
        reshuffleButton = (Button) findViewById(R.id.reshuffle_button);
        resetButton = (Button) findViewById(R.id.reset_button);
        appIconButton = (Button) findViewById(R.id.appIconButton);
        playlistView = (ListView) findViewById(R.id.playlistview);
    }

    /**
     * Manages the state of all controls.
     */
    private void updateControls() {
        // Set text for reset button
        int sortType = MixTraxApplication.getMixType().getCode();
        // The reset label follows the order the service resets to, which it takes from the mix
        // type (tempo, year, album). Any other mix type falls back to DJ110.
        if (sortType == MixType.TEMPO.getCode()) {
            resetButton.setText(getString(R.string.DJ111));
        } else if (sortType == MixType.YEAR.getCode()) {
            resetButton.setText(getString(R.string.DJ112));
        } else if (sortType == MixType.ALBUM.getCode()) {
            resetButton.setText(getString(R.string.DJ114));
        } else {
            resetButton.setText(getString(R.string.DJ110));
        }
        // Enable Reshuffle button ONLY in Non-Stop mode
        int state = mixTraxService.getSettingById(SettingKey.NON_STOP_MIX.getValue());
        reshuffleButton.setEnabled(SwitchState2.ON.getValue() == state);
    }

    /**
     * Utility method to convert the provided information to a list used by the
     * custom adapter on the {@link PlaylistActivity#playlistView}.
     * 
     * @param list
     *            List of music objects for this playlist.
     * @return Populated datasource for the adapter.
     */
    private ArrayList buildAdapterData(List list) {
        ArrayList adapterData = new ArrayList();
        // One map is built per song in list order, so a row's position equals the playlist index
        // used for the highlight. Every element must be a MusicAccessor, or the cast throws
        // ClassCastException.
        for (int i = 0; i < list.size(); i++) {
            HashMap temp = new HashMap();
            temp.put("title_text", ((MusicAccessor) list.get(i)).getTitle());
            temp.put("artist_text", ((MusicAccessor) list.get(i)).getArtist());
            temp.put("slash_text", "/");
            temp.put("album_text", ((MusicAccessor) list.get(i)).getAlbum());
            // The int cast drops any fraction of the BPM, so 127.9 is shown as "127".
            temp.put("bpmnum_text", String.valueOf((int) ((MusicAccessor) list.get(i)).getVolume()));
            adapterData.add(temp);
        }
        return adapterData;
    }

    /**
     * Sets listeners to the views.
     */
    private void bindListeners() {
        goPlayerLayout.setOnClickListener(this);
        reshuffleButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        appIconButton.setOnClickListener(this);
    }

    /**
     * Nulls the listeners from the views.
     */
    private void unbindListeners() {
        // The buttons are not null-checked, so this may run only after initViews() has bound them.
        goPlayerLayout.setOnClickListener(null);
        reshuffleButton.setOnClickListener(null);
        resetButton.setOnClickListener(null);
        appIconButton.setOnClickListener(null);
        if (playlistView != null) {
            playlistView.setOnItemClickListener(null);
        }
    }

    /**
     * Constructs the timeline counter to be displayed in the header text. It
     * renders info about current position and associated playlist to the user.
     * 
     * @return Updated text for info_text line in the header.
     */
    private String buildTrackCounter() {
        // An empty playlist gives an empty header text.
        String timeLine = "";
        if (getPlaylist().size() != 0) {
            // Figure out where we are currently at in the current playing song list
            if (mixTraxService.getSettingById(SettingKey.MAGIC_MIX.getValue()) == OnOffState.ON.getValue()) {
                // Handle magic mix
                timeLine = new StringBuilder().append(mixTraxService.getPlayIndex() + 1).append(" / ")
                        .append(String.valueOf("∞")).toString();
            } else {
                // The position comes from the service, not from currentIndex, and is shown
                // one-based. Index 4 in a 12-song list gives " [ 5 / 12 ]", and with magic mix on
                // it gives " [ 5 / ∞ ]".
                timeLine = new StringBuilder()
                        .append(mixTraxService.getPlayIndex() + 1)
                        .append(" / ")
                        .append(String.valueOf(getPlaylist().size()))
                        .toString();
            }
            // Add buffer strings
            timeLine = new StringBuilder().append(" [ ").append(timeLine).append(" ]").toString();
        }
        return timeLine;
    }

    /**
     * Returns the id of the music at the given index, or 0 if there is none.
     */
    int getMusicIdAt(List playlist, int index) {
        // Returns 0 for an empty list or for an index at or past the end. A negative index is not
        // checked and makes get() throw.
        return playlist.size() == 0 ? 0 : index >= playlist.size() ? 0 : ((MusicAccessor) playlist.get(index)).getListIndex();
    }

    /**
     * Unregisters all listeners before performing a transition to a new
     * activity. This is required so that if the activity that is finishing
     * registered for events, they are unregistered so they are not called.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The listeners come back through bindListeners() in onResume when this screen returns to
        // the front.
        if (isReady()) {
            // Unregister listeners
            unbindListeners();
        }
    }

    /**
     * Unregisters all listeners before performing a transition to a new
     * activity. This is required so that if the activity that is finishing
     * registered for events, they are unregistered so they are not called.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // As with startActivity, listeners are cleared only after the launch call returns.
        super.startActivityForResult(intent, requestCode);
        if (isReady()) {
            // Unregister listeners
            unbindListeners();
        }
    }

    /**
     * Unregisters all listeners before performing a transition to a new
     * activity. This is required so that if the activity that is finishing
     * registered for events, they are unregistered so they are not called.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        if (isReady()) {
            // Unregister listeners
            unbindListeners();
        }
    }
}
