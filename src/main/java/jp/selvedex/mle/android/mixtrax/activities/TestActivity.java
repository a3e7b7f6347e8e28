/*
 * Builds a debug screen where a first spinner picks a menu section and a second selection picks a
 * row within it. The Execute button passes that pair to isValidSelection, which hands the row to
 * one of four controllers and prints OK or NG in the result text; one server row prints every
 * track in the music database instead. loadItems builds the row list for a section, and for the
 * play-history section it maps recent track ids to playlist titles. Check boxes start from the
 * logger flags and the current orientation and are handled by listener objects built once in
 * onCreate. Click and change listeners are attached in onResume and removed in onPause, in
 * onDestroy and before another activity is started, and every such step first checks isReady
 * because the views exist only when onCreate got past that check.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.debugsettings.BeatSyncDebugSetting;
import jp.selvedex.mle.android.mixtrax.debugsettings.EffectDebugSetting;
import jp.selvedex.mle.android.mixtrax.analysis2.AnalysisManager;
import jp.selvedex.mle.android.mixtrax.analysis2.AnalyzedMusicTask;
import jp.selvedex.mle.android.mixtrax.musicdb.TrackInfo;
import jp.selvedex.mle.android.mixtrax.protocol.MusicDataSyncTask;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicAnalysisInfo;

public class TestActivity extends BaseActivity {

    private Button iconButton = null;
    private TextView resultText = null;
    private Button executeButton = null;
    private Button clearButton = null;
    private CheckBox logCheckBox = null;
    private CheckBox toastCheckBox = null;
    private CheckBox avdCheckBox = null;
    private Spinner categorySpinner = null;
    Spinner itemSpinner = null;
    private RelativeLayout playerButton = null;
    /**
     * Lists shared with isValidSelection's positions: loadCategories and loadItems clear and
     * refill these same objects, so each call changes a list that an earlier caller already
     * received.
     */
    private static ArrayList categoryItems;
    private static ArrayList itemList;
    /**
     * Each controller exposes apply(row, activity) returning a boolean, and isValidSelection picks
     * one by section code.
     */
    private MusicDataSyncTask serverController;
    private AnalyzedMusicTask musicManager;
    private EffectDebugSetting effectController;
    private BeatSyncDebugSetting tempoController;

    /**
     * Listener objects are created once in onCreate and kept in fields, so attachListeners and
     * detachListeners can attach and remove the same instances on every resume and pause.
     */
    private AdapterView.OnItemSelectedListener categoryListener = null;
    private CompoundButton.OnCheckedChangeListener logListener = null;
    private CompoundButton.OnCheckedChangeListener toastListener = null;
    private CompoundButton.OnCheckedChangeListener avdListener = null;

    /**
     * Indexed by getUploadState().getCode() in showTrackInfo, so the code must be 0 to 3 or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] uploadStatusNames = {
            "未Upload", "Upload済み", "Upload不可", "更新要"
    };

    /**
     * Indexed by the track's source code in showTrackInfo; only codes 0 to 2 are valid.
     */
    private static final String[] parseTypeNames = {
            "無し", "サーバ", "ローカル"
    };

    /**
     * Indexed by the track's analyze code in showTrackInfo; only codes 0 to 2 are valid.
     */
    private static final String[] parseStatusNames = {
            "未解析", "解析成功", "解析失敗"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this runs ahead of
        // the isReady check and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // When not ready, no layout is inflated and every view field stays null, which is why the
        // later lifecycle methods repeat this check.
        if (!isReady()) {
            return;
        }

        setContentView(R.layout.activity_test);

        new ArrayList();

        this.iconButton = (Button) findViewById(R.id.appIconButton);
        this.resultText = (TextView) findViewById(R.id.Result);
        this.categorySpinner = (Spinner) findViewById(R.id.Spinner01);
        this.itemSpinner = (Spinner) findViewById(R.id.Spinner02);
        this.executeButton = (Button) findViewById(R.id.ExecuteBtn);
        this.clearButton = (Button) findViewById(R.id.ClearBtn);
        this.logCheckBox = (CheckBox) findViewById(R.id.logCheckBox);
        this.toastCheckBox = (CheckBox) findViewById(R.id.toastCheckBox);
        this.avdCheckBox = (CheckBox) findViewById(R.id.avdCheckBox);
        this.playerButton = (RelativeLayout) findViewById(R.id.goplayer_button);
        categoryItems = new ArrayList();
        itemList = new ArrayList();
        this.musicManager = new AnalyzedMusicTask();
        this.serverController = new MusicDataSyncTask();
        this.effectController = new EffectDebugSetting();
        this.tempoController = new BeatSyncDebugSetting();
        // The category adapter reads the list returned by loadCategories, which is the shared
        // static categoryItems.
        ArrayList categoriesBox = loadCategories();
        // 用意したArrayListをArrayAdapterで管理する
        ArrayAdapter adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categoriesBox);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.categorySpinner.setPrompt("Category");
        this.categorySpinner.setAdapter(adapter);
        this.categoryListener = new TestSpinnerSelectListener(this);

        // Check boxes are set here, before attachListeners runs in onResume, so these initial
        // values do not fire the change listeners.
        this.logCheckBox.setChecked(Logger.isDebugEnabled());
        this.logListener = new TestCheckListenerOne(this);
        this.toastCheckBox.setChecked(Logger.isVerboseEnabled());
        this.toastListener = new TestCheckListenerTwo(this);
        // The box shows whether the activity currently requests landscape orientation.
        this.avdCheckBox.setChecked(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.avdListener = new OrientationToggleListener(this);

        initOptionMenu();
    }

    @Override
    public int getDisabledMenuItemId() {
        return R.id.ac_test;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isReady()) {
            attachListeners();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isReady()) {
            this.detachListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isReady()) {
            this.releaseViews();
        }
    }

    /**
     * detachListeners runs first, while the view fields still hold their views; after the fields
     * are nulled it would throw.
     */
    private void releaseViews() {
        this.detachListeners();
        this.categorySpinner.setAdapter(null);
        this.itemSpinner.setAdapter(null);
        this.iconButton = null;
        this.resultText = null;
        this.executeButton = null;
        this.clearButton = null;
        this.logCheckBox = null;
        this.toastCheckBox = null;
        this.avdCheckBox = null;
        this.categoryItems = null;
        this.itemList = null;
        this.musicManager = null;
        this.serverController = null;
        this.effectController = null;
        this.tempoController = null;
        this.categorySpinner = null;
        this.itemSpinner = null;
        this.playerButton = null;
        this.categoryListener = null;
        this.logListener = null;
        this.toastListener = null;
        this.avdListener = null;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.appIconButton:
                this.finish();
                // Must follow finish so the closing animation replaces the default transition;
                // onBackPressed does the same.
                this.overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
                break;
            case R.id.ExecuteBtn:
                // Compares display text, not position: the last category, the play history, is
                // never executed and only shows a hint.
                if (((String) this.categorySpinner.getSelectedItem()).equals(getString(R.string.ORG_061))) {
                    this.resultText.setText(getString(R.string.ORG_062) +
                            "再生履歴は実行ボタンの操作で確認するのではなく、2段目のSpinnerをタップして確認してください");
                    return;
                }
                // ORG_006 is the placeholder row, used both for the empty section and for an empty
                // play history, so a placeholder selection is refused.
                if (((String) this.itemSpinner.getSelectedItem()).equals(getString(R.string.ORG_006))) {
                    this.resultText.setText(getString(R.string.ORG_062) +
                            "有効な情報を設定してから実行ボタンを押してください");
                    return;
                }
                // The spinner positions are passed straight through as section code and row, so
                // the order of loadCategories and loadItems must match the MenuSection codes and
                // the row numbers each controller expects.
                if (isValidSelection(this.categorySpinner.getSelectedItemPosition(),
                        this.itemSpinner.getSelectedItemPosition())) {
                    // the third server item lists the tracks stored in the DB
                    if (this.categorySpinner.getSelectedItemPosition() ==
                            MenuSection.SERVER.getCode() &&
                            this.itemSpinner.getSelectedItemPosition() == 2) {
                        this.showTrackInfo();
                        break;
                    }
                    // OK or NG reflects only the boolean that the chosen controller's apply
                    // returned.
                    this.resultText.setText(getString(R.string.ORG_062) + " true(OK)");
                } else {
                    this.resultText.setText(getString(R.string.ORG_062) + " false(NG)");
                }
                break;
            case R.id.ClearBtn:
                this.logCheckBox.setChecked(false);
                this.toastCheckBox.setChecked(false);
                // Applies row 0 of the effect and tempo sections as a reset; both sections start
                // with the same ORG_014 entry. The return values are ignored, and the message
                // always reports success.
                isValidSelection(
                        MenuSection.EFFECT.getCode(),
                        0);
                isValidSelection(
                        MenuSection.TEMPO.getCode(),
                        0);
                this.resultText.setText(getString(R.string.ORG_062) +
                        " 全ての設定をクリアしました");
                break;
            case R.id.goplayer_button:
                // Returns result code 10 to the caller, which separates this exit from the icon
                // and back exits that set no result.
                setResult(10);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
    }

    /**
     * Performs the selected action rather than only testing the selection. Sections without a
     * branch, such as NONE and play history, return false without calling anything. For example,
     * category SERVER with row 1 returns serverController.apply(1, this).
     */
    public boolean isValidSelection(int category, int row) {
        boolean result = false;
        if (category == MenuSection.MUSICMANAGER.getCode()) {
            result = this.musicManager.apply(row, this);
        } else if (category == MenuSection.SERVER.getCode()) {
            result = this.serverController.apply(row, this);
        } else if (category == MenuSection.EFFECT.getCode()) {
            result = this.effectController.apply(row, this);
        } else if (category == MenuSection.TEMPO.getCode()) {
            result = this.tempoController.apply(row, this);
        }
        return result;
    }

    /**
     * Six entries, whose positions 0 to 5 are taken as section codes by isValidSelection and
     * loadItems. The last one is compared by text in onClick.
     */
    public ArrayList loadCategories() {
        this.categoryItems.clear();
        this.categoryItems.add(getString(R.string.ORG_006));
        this.categoryItems.add(getString(R.string.ORG_007));
        this.categoryItems.add(getString(R.string.ORG_008));
        this.categoryItems.add(getString(R.string.ORG_009));
        this.categoryItems.add(getString(R.string.ORG_010));
        this.categoryItems.add(getString(R.string.ORG_061));
        return this.categoryItems;
    }

    /**
     * Always clears the shared list first and returns that same object, so an adapter built on it
     * sees the new rows. A code that matches no branch returns an empty list.
     */
    public ArrayList loadItems(int key) {
        this.itemList.clear();
        if (key == MenuSection.NONE.getCode()) {
            this.itemList.add(getString(R.string.ORG_006));
        } else if (key == MenuSection.MUSICMANAGER.getCode()) {
            this.itemList.add(getString(R.string.ORG_011));
        } else if (key == MenuSection.SERVER.getCode()) {
            this.itemList.add(getString(R.string.ORG_012));
            this.itemList.add(getString(R.string.ORG_013));
            this.itemList.add(getString(R.string.ORG_068));
        } else if (key == MenuSection.EFFECT.getCode()) {
            this.itemList.add(getString(R.string.ORG_014));
            this.itemList.add(getString(R.string.ORG_015));
            this.itemList.add(getString(R.string.ORG_016));
            this.itemList.add(getString(R.string.ORG_017));
            this.itemList.add(getString(R.string.ORG_018));
            this.itemList.add(getString(R.string.ORG_019));
            this.itemList.add(getString(R.string.ORG_020));
            this.itemList.add(getString(R.string.ORG_021));
            this.itemList.add(getString(R.string.ORG_022));
            this.itemList.add(getString(R.string.ORG_023));
            this.itemList.add(getString(R.string.ORG_024));
            this.itemList.add(getString(R.string.ORG_025));
            this.itemList.add(getString(R.string.ORG_026));
            this.itemList.add(getString(R.string.ORG_027));
            this.itemList.add(getString(R.string.ORG_028));
            this.itemList.add(getString(R.string.ORG_029));
            this.itemList.add(getString(R.string.ORG_030));
            this.itemList.add(getString(R.string.ORG_031));
            this.itemList.add(getString(R.string.ORG_032));
            this.itemList.add(getString(R.string.ORG_033));
            this.itemList.add(getString(R.string.ORG_034));
            this.itemList.add(getString(R.string.ORG_035));
            this.itemList.add(getString(R.string.ORG_036));
            this.itemList.add(getString(R.string.ORG_037));
            this.itemList.add(getString(R.string.ORG_038));
            this.itemList.add(getString(R.string.ORG_039));
            this.itemList.add(getString(R.string.ORG_040));
            this.itemList.add(getString(R.string.ORG_041));
            this.itemList.add(getString(R.string.ORG_042));
            this.itemList.add(getString(R.string.ORG_043));
            this.itemList.add(getString(R.string.ORG_044));
            this.itemList.add(getString(R.string.ORG_045));
            this.itemList.add(getString(R.string.ORG_046));
            this.itemList.add(getString(R.string.ORG_047));
            this.itemList.add(getString(R.string.ORG_048));
            this.itemList.add(getString(R.string.ORG_049));
            this.itemList.add(getString(R.string.ORG_050));
            this.itemList.add(getString(R.string.ORG_051));
            this.itemList.add(getString(R.string.ORG_052));
            this.itemList.add(getString(R.string.ORG_053));
            this.itemList.add(getString(R.string.ORG_054));
            this.itemList.add(getString(R.string.ORG_055));
            this.itemList.add(getString(R.string.ORG_056));
            this.itemList.add(getString(R.string.ORG_057));
            this.itemList.add(getString(R.string.ORG_058));
        } else if (key == MenuSection.TEMPO.getCode()) {
            this.itemList.add(getString(R.string.ORG_014));
            this.itemList.add(getString(R.string.ORG_059));
            this.itemList.add(getString(R.string.ORG_060));
        } else if (key == MenuSection.PLAYHISTORY.getCode()) {
            // For each recent id, in history order, every playlist entry whose list index equals
            // it adds its title. With history [5, 2] and playlist indices 2 and 5, the rows are
            // the title for 5, then the title for 2. Ids missing from the playlist add nothing,
            // and duplicate indices add one title each.
            ArrayList history = AnalysisManager.getInstance().getRecentTrackIds();
            List<MusicAccessor> lib = getMixTraxApp().getPlaylist();
            for (int idx = 0; idx < history.size(); idx++) {
                for (int jdx = 0; jdx < lib.size(); jdx++) {
                    if (lib.get(jdx).getListIndex() == ((Integer) history.get(idx)).intValue()) {
                        this.itemList.add(lib.get(jdx).getTitle());
                    }
                }
            }
            // A placeholder keeps the second list non-empty, and onClick refuses the placeholder
            // row.
            if (this.itemList.size() == 0) {
                this.itemList.add(getString(R.string.ORG_006));
            }
        }
        return this.itemList;
    }

    /**
     * Runs an all-tracks query on the shared music database and writes either an error, an
     * empty-result message or a formatted dump into the result text. Each entry is numbered from 1
     * and shows id, title, artist, album and the three status names from the lookup tables.
     */
    private void showTrackInfo() {
        TrackInfo info = new TrackInfo(ListQueryType.ALL_TRACK_LIST);
        // A false query result stops before the list is read, so a failed query and an empty
        // database give different messages.
        if (!AnalysisManager.getInstance().getMusicDb().runQuery(info)) {
            this.resultText.setText(getString(R.string.ORG_062) +
                    " 楽曲情報をDBから取得できませんでした");
            return;
        }
        ArrayList trackList = info.getArtists();
        if (trackList.size() == 0) {
            this.resultText.setText(getString(R.string.ORG_062) +
                    " 楽曲情報がありません");
            return;
        }

        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.ORG_062) +
                " true(OK)");
        text.append("\n");
        text.append("\n");
        for (int idx = 0; idx < trackList.size(); idx++) {
            text.append("------------------------------------------------------");
            text.append("\n");
            text.append(" ・" + String.valueOf(idx + 1) + "曲目");
            text.append("\n");
            text.append("\tMusicID\t\t\t\t\t： " +
                    ((MediaItem) trackList.get(idx)).getIndex());
            text.append("\n");
            text.append("\tタイトル\t\t\t\t\t： " +
                    ((MediaItem) trackList.get(idx)).getTitle());
            text.append("\n");
            text.append("\tアーティスト名\t： " +
                    ((MediaItem) trackList.get(idx)).getArtist());
            text.append("\n");
            text.append("\tアルバム名 \t\t\t： " +
                    ((MediaItem) trackList.get(idx)).getAlbum());
            text.append("\n");
            text.append("\t解析状態 \t\t\t\t\t： " +
                    parseStatusNames[((MediaItem) trackList.get(idx)).getInfoRef().analyze.getCode()]);
            text.append("\n");
            text.append("\t解析種別 \t\t\t\t\t： " +
                    parseTypeNames[((MediaItem) trackList.get(idx)).getInfoRef().source.getCode()]);
            text.append("\n");
            text.append("\tUpload状態 \t\t\t： " +
                    uploadStatusNames[((MediaItem) trackList.get(idx)).getInfoRef().uploadState.getCode()]);
            text.append("\n");

            MusicAnalysisInfo player = ((MediaItem) trackList.get(idx)).getPlayer();
            // Tracks without analysis info skip the two offset lines instead of failing.
            if (player != null) {
                // Three fixed decimals, for example 1.5 becomes "1.500". The time offset is printed as
                // is.
                final DecimalFormat format = new DecimalFormat("0.000");
                // The time offset is printed as raw endIndex, while the level offset is the weight
                // formatted to three decimals.
                text.append("\t時間オフセット値 \t： " + player.getParams().endIndex);
                text.append("\n");
                text.append("\tレベルオフセット値 \t： " + format.format(player.getParams().weight));
                text.append("\n");
            }
        }
        text.append("------------------------------------------------------");

        // The long dump is set while ellipsizing is off, then end truncation is restored for later
        // texts.
        this.resultText.setEllipsize(null);
        this.resultText.setText(text);
        this.resultText.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Routes all four clickables through this activity's onClick, with the spinner and check boxes
     * going to their own listener objects. Called from onResume only after isReady.
     */
    private void attachListeners() {
        this.iconButton.setOnClickListener(this);
        this.executeButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.playerButton.setOnClickListener(this);
        this.categorySpinner.setOnItemSelectedListener(this.categoryListener);
        this.logCheckBox.setOnCheckedChangeListener(this.logListener);
        this.toastCheckBox.setOnCheckedChangeListener(this.toastListener);
        this.avdCheckBox.setOnCheckedChangeListener(this.avdListener);
    }

    /**
     * Clearing the listeners while paused or while another activity starts stops taps and
     * programmatic changes, such as the Clear button unchecking boxes, from reaching handlers.
     * onResume attaches them again.
     */
    private void detachListeners() {
        this.iconButton.setOnClickListener(null);
        this.executeButton.setOnClickListener(null);
        this.clearButton.setOnClickListener(null);
        this.playerButton.setOnClickListener(null);
        this.categorySpinner.setOnItemSelectedListener(null);
        this.logCheckBox.setOnCheckedChangeListener(null);
        this.toastCheckBox.setOnCheckedChangeListener(null);
        this.avdCheckBox.setOnCheckedChangeListener(null);
    }

    @Override
    public void startActivity(Intent intent) {
        // Listeners are removed after the start call, so there is no window for a second tap to
        // open another screen before onPause. The three start overrides share this pattern.
        super.startActivity(intent);

        if (!isReady()) {
            return;
        }

        this.detachListeners();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        if (!isReady()) {
            return;
        }

        this.detachListeners();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);

        if (!isReady()) {
            return;
        }

        this.detachListeners();
    }
}
