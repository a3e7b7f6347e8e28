/*
 * Lets the user mark single tracks as excluded and previews a track when its row is tapped; only
 * the changed exclusion marks go to the player service. onResume requests the full track list.
 * notifyValue with tag 2 posts it to a TrackHandler, which stores it in tracks, snapshots each
 * track's state in originalStates and fills the MixAdapter. Select-all and reset-all dialogs
 * rewrite every track and the adapter's checked states, and onDestroyView runs applyChanges before
 * onDestroy releases the fields. TrackItemClickListener2 starts or stops preview playback and
 * records the key in playingKey, and onStop stops any preview that is still playing.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.SettingActivity;
import jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ExclusionState;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicListHolder;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.SearchCategory;

/**
 * Package-private fields are shared with helpers. TrackHandler sets tracks and calls
 * saveOriginalStates, and TrackItemClickListener2 reads adapter and reads and writes playingKey.
 */
@SuppressLint("UseSparseArrays")
public class TrackExclusionFragment extends ListFragmentBase implements
ClickListener, DialogCallback{

    /***********************************************************************************************
     *         private リスト以外の定数の宣言を記述します                                          *
     ***********************************************************************************************/
    private static final String DIALOG_TAG_ALL_SELECT = "DIALOG_TAG_ALL_SELECT";

    private static final String DIALOG_TAG_ALL_RESET = "DIALOG_TAG_ALL_RESET";

    /***********************************************************************************************
     *         インスタンス変数の宣言を記述します                                       *
     ***********************************************************************************************/
    String playingKey;

    /**
     * Created in onCreate and passed to the adapter. It holds this fragment only through a
     * WeakReference.
     */
    private TrackHandler handler;

    /**
     * Tracks from the last list message, read as MusicAccessor. Positions match originalStates and
     * the adapter's checked states, and it is null until a list arrives, in which case the bulk
     * dialogs skip their loops.
     */
    List tracks = null;

    MixAdapter adapter = null;
    /***********************************************************************************************
     *         UIオブジェクト変数の宣言を記述します                                                *
     ***********************************************************************************************/
    private ListView listView = null;

    private Button clearAllButton = null;

    private Button selectAllButton = null;

    private AdapterView.OnItemClickListener itemClickListener = null;

    private AbsListView.RecyclerListener recyclerListener = null;

    /**
     * Each track's exclusion state at load time, keyed by position. It is created only in onCreate
     * with a ready player, and applyChanges compares the adapter's checked states against it.
     */
    private HashMap originalStates;
    /***********************************************************************************************
     *         コンストラクタ/ライフサイクルメソッドの定義を記述します                              *
     ***********************************************************************************************/

    private void releaseService() {
        // Drops the references held after onDestroy. The adapter is released before the list view
        // is detached from it, and each step runs only if that object exists.
        this.playingKey = null;
        this.handler = null;
        this.tracks = null;
        this.originalStates = null;
        this.clearAllButton = null;
        this.selectAllButton = null;
        this.itemClickListener = null;
        this.recyclerListener = null;

        if(this.adapter != null) {
            this.adapter.release();
            this.adapter = null;
        }
        if(this.listView != null) {
            this.listView.setAdapter(null);
            this.listView = null;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_setting_usemusic,
                container, false);
    }
    @Override
    public int getListType() {
        // Returns 39, the same number onStop passes to isSinglePlaying and SINGLE_STOP and
        // TrackItemClickListener2 uses for its playback commands. The adapter is built with it.
        return 39;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // With no ready player nothing is registered, and originalStates and handler stay null, so
        // onDestroyView skips applyChanges.
        if(isPlayerReady()) {
            DialogManager dm = DialogManager
                    .getInstance();

            dm.addClickListener(this);

            this.originalStates = new HashMap();
            // A Handler built with no Looper argument binds to the thread running onCreate, so the
            // track list posted from notifyValue is installed on that thread.
            this.handler = new TrackHandler(this);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container,
                savedInstanceState);
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(isPlayerReady()) {
            // The buttons are looked up first. unregisterClickListeners then builds the adapter
            // with the handler from onCreate, binds it to usemusiclistview and creates both row
            // listeners, which attachListeners in onResume needs.
            registerClickListeners();
            unregisterClickListeners();
        }

    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        if(isPlayerReady()) {
            TextView title = (TextView) getActivity()
                    .findViewById(R.id.title);
            title.setText(getString(R.string.DJ040));
            MusicUtils.setSingleLineEllipsize(title,
                    TextUtils.TruncateAt.END);

            // An empty key means no track counts as playing, so the first tap on any row starts a
            // preview instead of stopping one.
            this.playingKey = "";
        }
    }

    /*
    * (非 Javadoc)
    *
    * @see android.app.Fragment#onResume()
    */
    @Override
    public void onResume() {
        super.onResume();
        if(isPlayerReady()) {
            attachListeners();

            // A list request goes out only when no load is in progress. In this class the flag is
            // cleared only by onClick2 with tag 2, so until then a resume does not ask again.
            if(!isLoading()) {
                this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
                        ListQueryType.ALL_TRACK_LIST.getValue(), null);
                openSearch();
                setLoading(true);
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if(isPlayerReady()) {
            // Listeners are removed on every pause and re-added on resume, so taps, bulk buttons
            // and the recycling hook are live only while resumed.
            detachListeners();
        }
    }

    /*
    * (非 Javadoc)
    *
    * @see android.app.Fragment#onStop()
    */
    @Override
    public void onStop() {
        super.onStop();
        if(isPlayerReady()) {
            // A preview still playing is stopped when the screen stops. The key is then cleared so
            // the next tap on that row starts playback again instead of trying to stop it.
            if(this.service.isSinglePlaying(39)) {
                this.serviceConnector.sendIntAndStringCommand(ServiceCommand.SINGLE_STOP.getValue(),
                        39,
                        null);
            }
            this.playingKey = "";
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(isPlayerReady()) {
            // Changes are flushed here because releaseService in onDestroy nulls the adapter and
            // the snapshot. The null checks cover an onCreate that ran without a ready player.
            if(this.adapter != null && this.originalStates != null) {
                applyChanges();
            }
            detachListeners();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isPlayerReady()) {
            // ダイアログマネージャを取得
            DialogManager dm = DialogManager
                    .getInstance();
            dm.removeClickListener(this);

            releaseService();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // super.onClick runs first. Then only the two bulk buttons are handled, each by opening
        // its confirmation dialog.
        super.onClick(v);

        switch(v.getId()) {
            case R.id.allclear_button:
                showResetAllDialog();
                break;

            case R.id.allselect_button:
                showSelectAllDialog();
                break;
        }
    }


    @Override
    public void onClick2(DialogInterface dialog, int SelectId,
            int tag) {
        // Only tag 2 has an effect: clearing the loading flag lets the next onResume request the
        // track list again.
        switch(tag) {
            case 0:
                break;

            case 2:
                setLoading(false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDialogButtonClicked(String dialogTag, Bundle info, int buttonCode) {

        // Only the positive button changes anything, and dismissDialog runs afterwards for every
        // tag and button.
        if(dialogTag.equals(DIALOG_TAG_ALL_SELECT)) {
            switch(buttonCode) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    // Each track is set to EXCLUSION, and a new map marks positions 0 to size-1 as
                    // true and replaces the adapter's checked states; with three tracks the map is
                    // {0:true, 1:true, 2:true}. originalStates is untouched, so every track not
                    // excluded at load is sent as changed later.
                    if(tracks != null) {
                        HashMap map = new HashMap();
                        for(int i = 0; i < tracks.size(); i++) {
                            ((MusicAccessor)tracks.get(i)).setExclusion(ExclusionState.EXCLUSION);
                            map.put(i, true);
                        }
                        this.adapter.setItems(tracks);
                        this.adapter.setCheckedStates(map);
                        this.adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        } else if(dialogTag.equals(DIALOG_TAG_ALL_RESET)) {
            switch(buttonCode) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    // Mirrors select all with NO_EXCLUSION and false, so the tracks excluded at
                    // load become the changed ones.
                    if(tracks != null) {
                        HashMap map = new HashMap();
                        for(int i = 0; i < tracks.size(); i++) {
                            ((MusicAccessor)tracks.get(i)).setExclusion(ExclusionState.NO_EXCLUSION);
                            map.put(i, false);
                        }
                        this.adapter.setItems(tracks);
                        this.adapter.setCheckedStates(map);
                        this.adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
        dismissDialog(dialogTag);
    }

    @Override
    public void onDialogCancelled(String dialogTag, Bundle info) {
        // A cancelled dialog is dismissed with no change to tracks or checked states.
        dismissDialog(dialogTag);
    }

    @Override
    public void notifyValue(Object obj, int tag) {
        // Tag 2 carries the requested list and is forwarded as a Message with what 2 to
        // TrackHandler. Other tags are dropped.
        switch(tag) {
            case 0:
                break;

            case 2:
                this.handler.sendMessage(Message.obtain(
                        handler,
                        tag,
                        obj));
                break;
        }
    }

    /***********************************************************************************************
     *         プライベートメソッドの定義を記述します                                              *
     ***********************************************************************************************/
    /**
     * ボタンの取得
     */
    private void registerClickListeners() {
        // Only looks the buttons up through the activity; their listeners are set by
        // attachListeners.
        this.clearAllButton = (Button) getActivity()
                .findViewById(R.id.allclear_button);

        this.selectAllButton = (Button) getActivity()
                .findViewById(R.id.allselect_button);

    }

    /**
     * リストビューとアダプタの設定
     */
    private void unregisterClickListeners() {
        // アダプタの生成

        if(this.adapter == null) {
            // The adapter is made only on the first call. Later calls reuse it and just rebind it
            // to the freshly found list view.
            this.adapter = new MixAdapter(getActivity(), getListType(),
                    null, null,
                    null, handler);
        }

        // アダプタのセット
        this.listView = (ListView) getActivity()
                .findViewById(R.id.usemusiclistview);
        this.listView.setFastScrollAlwaysVisible(true);
        this.listView.setAdapter(this.adapter);

        // ListView の行をクリックするためのリスナー
        this.itemClickListener = new TrackItemClickListener2(this);
        // Both row listeners are only created here; attachListeners installs them on the list.
        this.recyclerListener = new TrackRecyclerListener(this);
    }

    /**
     * 各曲の元の除外状態を保存
     *
     * @param tracks
     *            読み込んだ曲のリスト
     */
    void saveOriginalStates(List tracks) {

        // Clearing first drops keys left from an earlier, longer list, so originalStates.size()
        // equals the new list's length, which applyChanges loops to.
        originalStates.clear();

        for(int i = 0; i < tracks.size(); i++) {

            // The baseline comes from MusicUtils.isExclusion on each track, keyed by the position
            // the adapter uses for its checked state.
            boolean isExclude = MusicUtils.isExclusion((MusicAccessor)tracks.get(i));
            originalStates.put(i, isExclude);
        }

    }

    private void showSelectAllDialog() {
        MessageDialogFragment fragment = (MessageDialogFragment)
                getFragmentManager()
                .findFragmentByTag(DIALOG_TAG_ALL_SELECT);
        // The tag lookup stops a second dialog from being stacked while one is still attached. Its
        // answer returns through onDialogButtonClicked under this tag.
        if(fragment == null) {
            DialogBuilder builder = new DialogBuilder();
            builder.setTargetFragment(this, 0);
            builder.setMessageId(R.string.DJ137);
            builder.setPositiveButtonId(R.string.DJ012);
            builder.setNegativeButtonId(R.string.DJ003);
            builder.build().show(getFragmentManager(), DIALOG_TAG_ALL_SELECT);
        }
    }

    private void showResetAllDialog() {
        MessageDialogFragment fragment = (MessageDialogFragment)getFragmentManager()
                .findFragmentByTag(DIALOG_TAG_ALL_RESET);
        // Same guard as showSelectAllDialog; only the tag and the message resource differ.
        if(fragment == null) {
            DialogBuilder builder = new DialogBuilder();
            builder.setTargetFragment(this, 0);
            builder.setMessageId(R.string.DJ135);
            builder.setPositiveButtonId(R.string.DJ012);
            builder.setNegativeButtonId(R.string.DJ003);
            builder.build().show(getFragmentManager(), DIALOG_TAG_ALL_RESET);
        }
    }

    /**
     * Walks positions 0 to originalStates.size()-1 and skips positions with no checked-state
     * entry. Each position whose checked state differs from the snapshot adds its new
     * ExclusionState code as a primary id and the track's list index as a secondary id, so the two
     * lists pair up by order. Example: snapshot {0:true, 1:false} with checked {0:true, 1:true}
     * sends one pair, the EXCLUSION code with track 1's list index. originalStates itself is left
     * as loaded.
     */
    private void applyChanges() {

        HashMap checkedStates = this.adapter.getCheckedStates();

        MixType mixType = MixTraxApplication.getMixType();

        MusicListHolder param = new MusicListHolder(SearchCategory.MUSIC);
        // isExist decides whether the end command follows. It becomes true under ALL_MIX, for any
        // track being un-excluded, or for a newly excluded track whose list index matches a
        // playlist entry.
        boolean isExist = false;

        // 変更された曲だけを送信対象にする
        for(int i = 0; i < this.originalStates.size(); i++) {
            if(checkedStates.get(i) != null) {
                if(this.originalStates.get(i) != checkedStates.get(i)) {
                    int code;
                    if((Boolean)checkedStates.get(i)) {
                        code = ExclusionState.EXCLUSION.getCode();
                    } else {
                        code = ExclusionState.NO_EXCLUSION.getCode();
                    }
                    param.addPrimaryId(code);
                    param.addSecondaryId(((MusicAccessor)tracks.get(i)).getListIndex());
                    if(mixType == MixType.ALL_MIX) {
                        isExist = true;
                    }

                    if(code == ExclusionState.NO_EXCLUSION.getCode()) {
                        isExist = true;
                    } else if(!isExist) {
                        // Once isExist is true this scan is skipped. Otherwise list indexes are
                        // compared, and the scan stops at the first playlist match.
                        List list = getMixTraxApplication().getPlaylist();
                        for(int index = 0; index < list.size(); index++) {
                            if(((MusicAccessor)tracks.get(i)).getListIndex() ==
                                    ((MusicAccessor)list.get(index)).getListIndex()) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Nothing is sent when no track changed. Otherwise the exclusion list goes first, and
        // openLibrary plus the end command with 0 follow only when isExist holds.
        if(param.getPrimaryIdCount() != 0) {
            this.serviceConnector.sendExclusionCommand(ServiceCommand.SET_EXCLUSION_MUSIC.getValue(), param);
            if(isExist) {
                openLibrary();
                this.serviceConnector.sendIntAndStringCommand(ServiceCommand.SET_EXCLUSION_MUSIC_END.getValue(), 0, null);
            }
        }
    }

    /**
     * Assumes registerClickListeners and unregisterClickListeners have run; the fields are not
     * checked for null.
     */
    private void attachListeners() {
        this.clearAllButton.setOnClickListener(this);
        this.selectAllButton.setOnClickListener(this);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setRecyclerListener(this.recyclerListener);
    }

    /**
     * Undoes attachListeners. onDestroyView calls it again after onPause, which only sets the same
     * nulls.
     */
    private void detachListeners() {
        this.selectAllButton.setOnClickListener(null);
        this.clearAllButton.setOnClickListener(null);
        this.listView.setOnItemClickListener(null);
        this.listView.setRecyclerListener(null);
    }

}
