/*
 * Lets the user mark artists as excluded or not, and passes only the changed marks to the player
 * service. onResume asks the service for the artist list. The reply comes in through notifyValue
 * with tag 2 and is posted to an ArtistHandler, which stores it in items, snapshots each row into
 * originalStates and fills the MixAdapter. The select-all and reset-all buttons open confirmation
 * dialogs, and each dialog's positive button rewrites every item and the adapter's checked states.
 * onDestroyView runs applyChanges before onDestroy releases the fields, so the comparison still
 * sees both the adapter and the snapshot.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import jp.selvedex.mle.android.mixtrax.utils.LabeledItem;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicListHolder;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.SearchCategory;

/**
 * Screen listing artists with exclusion checkboxes. Edits stay in the adapter and are sent to the
 * service only once, when the view is destroyed. Only rows whose state differs from the loaded
 * or last sent state are sent.
 */
@SuppressLint("UseSparseArrays")
public class ArtistExclusionFragment extends ListFragmentBase implements
ClickListener, DialogCallback{
    /***********************************************************************************************
     *         private リスト以外の定数の宣言を記述します                                          *
     ***********************************************************************************************/
    private static final String DIALOG_TAG_ALL_SELECT = "DIALOG_TAG_ALL_SELECT";

    /**
     * Like DIALOG_TAG_ALL_SELECT, this tag names its confirmation dialog in the fragment manager
     * and is the key onDialogButtonClicked matches to tell which dialog answered.
     */
    private static final String DIALOG_TAG_ALL_RESET = "DIALOG_TAG_ALL_RESET";

    /***********************************************************************************************
     *         インスタンス変数の宣言を記述します                                       *
     ***********************************************************************************************/
    private Handler handler = null;

    /**
     * Exclusion state of each row when the list was loaded or last sent, keyed by list position.
     * applyChanges compares it with the adapter's checked states. It is created only in onCreate,
     * and only when the player is ready.
     */
    private HashMap originalStates;

    /**
     * Rows last delivered by ArtistHandler, read as LabeledItem. Position i here is the same key
     * used in originalStates and in the adapter's checked-state map. It is null until the first
     * list arrives, and the bulk dialog handlers skip their loops while it is null.
     */
    List items = null;

    /**
     * Built once in unregisterClickListeners with this fragment's list type and handler.
     * ArtistHandler and the bulk dialogs write into it, and applyChanges reads its checked states.
     */
    MixAdapter adapter = null;
    /***********************************************************************************************
     *         UIオブジェクト変数の宣言を記述します                                                *
     ***********************************************************************************************/
    private ListView listView = null;

    /**
     * Both buttons are looked up in registerClickListeners, and attachListeners and
     * detachListeners use them without null checks, so those must not run before
     * onActivityCreated.
     */
    private Button clearAllButton = null;

    private Button selectAllButton = null;

    /**
     * Created in unregisterClickListeners, but installed on the list only by attachListeners in
     * onResume and removed again in onPause.
     */
    private AbsListView.RecyclerListener recyclerListener = null;
    /***********************************************************************************************
     *         コンストラクタ/ライフサイクルメソッドの定義を記述します                              *
     ***********************************************************************************************/

    private void releaseService() {
        // Drops the references held after onDestroy. The adapter is released before the list view
        // is detached from it, and setAdapter(null) runs only if the list view was found.
        this.handler = null;
        this.items = null;
        this.originalStates = null;
        this.clearAllButton = null;
        this.selectAllButton = null;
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

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // With no ready player nothing is registered, and originalStates and handler stay null,
        // which also keeps onDestroyView from calling applyChanges.
        if(isPlayerReady()) {
            // ダイアログマネージャを取得
            DialogManager dm = DialogManager
                    .getInstance();
            dm.addClickListener(this);

            this.originalStates = new HashMap();
            // A Handler built with no Looper argument binds to the thread running onCreate, so
            // list messages posted from notifyValue are handled on that thread.
            this.handler = new ArtistHandler(this);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_setting_usemusic,
                container, false);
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
            // with the handler from onCreate, binds it to usemusiclistview and creates the
            // recycler listener, so attachListeners in onResume finds every field it needs.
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
            // The activity's title view is retitled on each start and kept to one line, truncated
            // at the end.
            title.setText(getString(R.string.DJ041));
            MusicUtils.setSingleLineEllipsize(title,
                    TextUtils.TruncateAt.END);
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
            // Listeners are attached on every resume and removed on every pause, so the buttons
            // and the row recycling hook are live only while the fragment is resumed.
            attachListeners();

            // A list request goes out only when no load is in progress. Within this class the flag
            // is cleared only by onClick2 with tag 2, so until then a resume does not ask again.
            if(!isLoading()) {
                this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
                        ListQueryType.ARTIST_ALL_LIST.getValue(), null);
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
            detachListeners();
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
            // the snapshot. The null checks cover a fragment whose onCreate ran without a ready
            // player.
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
        // its confirmation dialog, and other view ids fall through.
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
        // artist list again. Tag 0 and any other tag are ignored.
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

        // Only the positive button changes anything. The negative button and other codes fall
        // through, and dismissDialog runs afterwards for every tag and button.
        if(dialogTag.equals(DIALOG_TAG_ALL_SELECT)) {
            switch(buttonCode) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    // Each item is set to EXCLUSION, and a new map marks positions 0 to size-1 as
                    // true and replaces the adapter's checked states; with three rows the map is
                    // {0:true, 1:true, 2:true}. originalStates is left alone, so applyChanges
                    // later treats every row that was not excluded at load as changed.
                    if(items != null) {
                        HashMap map = new HashMap();
                        for(int i = 0; i < items.size(); i++) {
                            ((LabeledItem)items.get(i)).setItem(ExclusionState.EXCLUSION);
                            map.put(i, true);
                        }
                        this.adapter.setItems(items);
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
                    // Mirrors select all with NO_EXCLUSION and false, so the rows that were
                    // excluded at load become the changed ones.
                    if(items != null) {
                        HashMap map = new HashMap();
                        for(int i = 0; i < items.size(); i++) {
                            ((LabeledItem)items.get(i)).setItem(ExclusionState.NO_EXCLUSION);
                            map.put(i, false);
                        }
                        this.adapter.setItems(items);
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
        // A cancelled dialog is dismissed with no change to the items or the checked states.
        dismissDialog(dialogTag);
    }

    @Override
    public void notifyValue(Object obj, int tag) {
        // Tag 2 carries the requested list. It is wrapped in a Message with what 2 and handed to
        // ArtistHandler, so the list is installed on the handler's thread. Tag 0 and other tags
        // are dropped.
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
        // Only looks the buttons up through the activity; their click listeners are set later by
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
                    null, this.handler);
        }

        // アダプタのセット
        this.listView = (ListView) getActivity()
                .findViewById(R.id.usemusiclistview);
        this.listView.setFastScrollAlwaysVisible(true);
        this.listView.setAdapter(this.adapter);

        // ListView の行がリサイクルされる時のリスナー
        this.recyclerListener = new ArtistRecyclerListener(this);
    }

    /**
     * 各項目の元の除外状態を保存
     *
     * @param items
     *            読み込んだ項目のリスト
     */
    void saveOriginalStates(List items) {

        // Clearing first drops keys left from an earlier, longer list, so originalStates.size()
        // equals the new list's length, which applyChanges uses as its loop bound.
        originalStates.clear();

        for(int i = 0; i < items.size(); i++) {
            // The baseline comes from MusicUtils.isPlaylistExclusion on each item, keyed by the
            // same position the adapter uses for its checked state.
            boolean isExclude = MusicUtils.isPlaylistExclusion((LabeledItem)items.get(i));
            originalStates.put(i, isExclude);
        }

    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase
     * #getListType()
     */
    @Override
    public int getListType() {
        return 38;
    }

    private void showSelectAllDialog() {
        MessageDialogFragment fragment = (MessageDialogFragment)
                getFragmentManager()
                .findFragmentByTag(DIALOG_TAG_ALL_SELECT);
        // The tag lookup stops a second select-all dialog from being stacked when the button is
        // pressed while one is still attached. The answer comes back through onDialogButtonClicked
        // under DIALOG_TAG_ALL_SELECT.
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
     * Walks positions 0 to originalStates.size()-1 and skips a position with no checked-state
     * entry. A position whose checked state differs from the snapshot adds its new ExclusionState
     * code as a primary id and the item's name as a primary name, so ids and names pair up by
     * order. Example: snapshot {0:false, 1:true} with checked {0:true, 1:true} sends one entry,
     * the EXCLUSION code with the name of item 0.
     */
    private void applyChanges() {

        HashMap checkedStates = this.adapter.getCheckedStates();

        MixType mixType = MixTraxApplication.getMixType();

        MusicListHolder param = new MusicListHolder(SearchCategory.ARTIST);
        // isExist decides whether the end command follows. It becomes true under ALL_MIX, for any
        // artist being un-excluded, or for a newly excluded artist that matches the artist of a
        // track in the current playlist.
        boolean isExist = false;

        // 変更された項目だけを送信対象にする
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
                    param.addPrimaryName(((LabeledItem)this.items.get(i)).getName());
                    // Updating the snapshot means a later applyChanges sends this row again only
                    // if it changes once more.
                    this.originalStates.put(i, checkedStates.get(i));
                    if((mixType == MixType.ALL_MIX)) {
                        isExist = true;
                    }

                    if(code == ExclusionState.NO_EXCLUSION.getCode()) {
                        isExist = true;
                    } else if(!isExist) {
                        List list = getMixTraxApplication().getPlaylist();
                        for(int index = 0; index < list.size(); index++) {
                            if(((LabeledItem)items.get(i)).getName().equals(
                                    ((MusicAccessor)list.get(index)).getArtist())) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Nothing is sent when no row changed. Otherwise the exclusion list goes first, and
        // openLibrary plus the end command with 0 follow only when isExist holds.
        if(param.getPrimaryIdCount() != 0) {
            this.serviceConnector.sendExclusionCommand(ServiceCommand.SET_EXCLUSION_MUSIC.getValue(), param);
            if(isExist) {
                openLibrary();
                this.serviceConnector.sendIntAndStringCommand(ServiceCommand.SET_EXCLUSION_MUSIC_END.getValue(), 0, null);
            }
        }
    }

    private void attachListeners() {
        // Assumes registerClickListeners and unregisterClickListeners have already run.
        this.clearAllButton.setOnClickListener(this);
        this.selectAllButton.setOnClickListener(this);
        this.listView.setRecyclerListener(this.recyclerListener);
    }

    private void detachListeners() {
        this.selectAllButton.setOnClickListener(null);
        this.clearAllButton.setOnClickListener(null);
        this.listView.setRecyclerListener(null);
    }

}
