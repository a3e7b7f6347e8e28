package jp.selvedex.mle.android.mixtrax.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogActivity;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;
import jp.selvedex.mle.android.mixtrax.service.PlaybackEvent;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.widget.MarqueeTextView;

/**
 * Activity to customize mix points (in/out) and tempo adjustment for a music track.
 */
public class ClipCustomizerActivity extends BaseActivity {

    /** Menu configuration (no menu for this activity) */
    @Override
    public int getDisabledMenuItemId() {
        return R.id.ac_none_menu;
    }

    private final int styleStandardIndex = 0;
    private final int styleSimpleIndex = 1;

    private final int timeoutMs = 10000;
    private final int delayMs = 3000;

    static int stepCount = 1;

    /** Application instance */
    private MixTraxApplication application;
    /** Bound service client */
    private MixTraxServiceClient serviceClient;
    /** Bound playback service */
    MixTraxService playbackService;

    /** Timer for the progress task */
    private Timer progressTimer;

    /** Level ratios for positive steps (1 dB per step) */
    public static final double[] pitchUpRatios = {
            1.0,
            1.122018454,
            1.258925412,
            1.412537545,
            1.584893192,
            1.77827941,
            1.995262315,
            2.238721139,
            2.511886432,
            2.818382931,
            3.16227766
    };

    /** Level ratios for negative steps (1 dB per step) */
    public static final double[] pitchDownRatios = {
            1.0,
            0.891250938,
            0.794328235,
            0.707945784,
            0.630957344,
            0.562341325,
            0.501187234,
            0.446683592,
            0.398107171,
            0.354813389,
            0.316227766
    };

    /** Broadcast receiver for headset plug events */
    private static BroadcastReceiver headsetReceiver = null;
    /** Intent filter for headset and system dialog changes */
    private static IntentFilter headsetFilter = null;
    private static IntentFilter closeDialogFilter = null;

    /** Elapsed playback time */
    long playPosition;

    /** Current music accessor */
    public static MusicAccessor currentMusic = null;
    /** Flag for in/out change mode */
    static boolean inOutChangeMode = false;
    /** Whether this activity has started playback */
    private boolean wasPlaying;
    /** Flag indicating seek operation is in progress */
    boolean seekPending;
    boolean reloadPending;

    /** Set when leaving through the app icon or the back key */
    boolean savePending;
    /** Current mix style */
    DisplayMode mixStyle = DisplayMode.STANDARD;

    /** Width used to scale the play range drawable */
    int barWidth;
    /** Flag indicating layout pass is complete */
    boolean layoutDone;
    /** Flag indicating completion has been requested */
    boolean finishRequested;
    /** Index of the selected track in the playlist */
    int selectedIndex = -1;

    /** Play status when the activity started */
    int playState = PlayStatus.PAUSE.getValue();

    /** Reusable string builder for time formatting */
    final StringBuilder timeBuilder = new StringBuilder();
    // Mix information
    /** Initial tempo */
    int initialTempo;
    /** Level ratio when the activity started */
    float pitchRatio = 1.0f;
    /**
     * Saved in/out indexes per mix style.
     * It is an array of 0:standardMode, 1:simpleMode, 2:activeMode.
     */
    int[] startPositions = new int[3];
    /**
     * A saved pair of 0 and 0 means unset for hasMixChanges.
     */
    int[] endPositions = new int[3];
    /** in/out index which define a play range. */
    int inIndex, outIndex;
    /** in/out positions in ms */
    int inSample;
    int outSample;
    /** in/out positions of the drawn play range in seconds */
    int inProgress = 0;
    /**
     * The 0/100 pair is also restored by releaseResources. applyRangeDisplay redraws only when a
     * new pair differs from it.
     */
    int outProgress = 100;
    /** current playList */
    ArrayList queue = new ArrayList<>();
    /** Music list and selected tracks */
    private List musicList;
    List selectedMusicList;

    /** A handler on UI thread */
    Handler uiHandler;
    /** A handler to communicate with child thread. */
    ActivityHandler messageHandler;

    /** A timer task that takes charge of UI update. */
    ActivityTimerTask progressTask;
    SeekTask seekTask;
    private Timer seekTimer;

    /** A view to display track title. */
    private MarqueeTextView titleText;
    /** A view to display artist name. */
    private MarqueeTextView artistText;
    /** A view to use jump in arbitrary position. */
    SeekBar playTimeBar;
    /** UI displays */
    TextView playTimeText, inTimeText, outTimeText;
    TextView levelText, tempoText;
    /** A Buttons to select mix style (simple, active, and standard). */
    private RadioButton simpleStyleButton;
    private RadioButton activeStyleButton;
    private RadioButton standardStyleButton;
    /** A button to reset a play range. */
    private Button resetButton;
    /** A button to apply the result. */
    private Button okButton;
    /** A button to cancel the result. */
    private Button cancelButton;
    /** A button to adjust playing level. */
    private Button levelButton;
    /** A button to adjust tempo. */
    private Button tempoButton;
    /** A Button to increase mix point(in). */
    private Button inForwardButton;
    /** A Button to decrease mix point(in). */
    private Button inBackwardButton;
    /** A Button to increase mix point(out). */
    private Button outForwardButton;
    /** A Button to decrease mix point(out). */
    private Button outBackwardButton;
    /** Image between the in/out SeekBars. */
    private ImageView inOutSpaceImage;
    /** Background of the play time bar */
    private RelativeLayout playTimeBackground;
    /** SeekBar showing the in-point position */
    SeekBar inRangeBar;
    /** SeekBar showing the out-point position */
    SeekBar outRangeBar;
    /** Progress indicator shown while busy. */
    ProgressBar progressBar;
    /** The app icon button. */
    private Button iconButton;
    /** Static UI text views */
    private TextView constTempoText, constLevelText;
    /** Mix style selection radio group */
    private RadioGroup mixStyleGroup;
    /**
     * Which bar shows which point.
     * 0: in on the in bar, out on the out bar; 1: swapped.
     */
    int activeBarIndex = 0;
    /** Button to toggle in/out range mode */
    private Button inOutChangeButton;
    /** in/out bar listener */
    private SeekBar.OnSeekBarChangeListener inOutSeekListener = null;
    /** in/out button listener */
    private View.OnTouchListener inOutTouchListener = null;

    // Synchronization lock
    final Object lock = new Object();

    // Listeners
    private View.OnTouchListener resetTouchListener = null;
    /* Mix style check change event */
    private RadioGroup.OnCheckedChangeListener styleChangeListener = null;
    private View.OnTouchListener inForwardTouchListener = null;
    private View.OnTouchListener inBackwardTouchListener = null;
    private View.OnTouchListener outForwardTouchListener = null;
    private View.OnTouchListener outBackwardTouchListener = null;
    private View.OnTouchListener tempoTouchListener = null;
    private View.OnTouchListener levelTouchListener = null;
    private SeekBar.OnSeekBarChangeListener playBarListener = null;
    private View.OnTouchListener okTouchListener = null;
    private View.OnTouchListener cancelTouchListener = null;

    /**
     * Releases listeners, views and state.
     */
    private void releaseResources() {
        unbindListeners();

        this.serviceClient.clear();
        synchronized (lock) {
            uiHandler = null;
        }
        uiHandler = null;
        messageHandler = null;
        serviceClient = null;
        playbackService = null;
        application = null;

        progressTask = null;
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = null;
        seekTask = null;
        if (seekTimer != null) {
            seekTimer.cancel();
        }
        seekTimer = null;
        if (headsetReceiver != null) {
            try {
                // Unregistering a receiver that is no longer registered throws
                // IllegalArgumentException. It is caught so destruction still finishes.
                unregisterReceiver(headsetReceiver);
            } catch (IllegalArgumentException e) {
                // ignore unreg error to avoid crash
            } catch (Exception e) {
                // ignore
            }
        }
        // headsetReceiver and the filters are static, so they are shared by every instance of this
        // activity. They are cleared here together with the receiver.
        headsetReceiver = null;
        headsetFilter = null;
        closeDialogFilter = null;

        iconButton = null;
        titleText = null;
        artistText = null;
        playTimeText = null;
        resetButton = null;
        mixStyleGroup = null;
        activeStyleButton = null;
        standardStyleButton = null;
        simpleStyleButton = null;
        inTimeText = null;
        outTimeText = null;
        inOutSpaceImage = null;
        playTimeBackground = null;
        playTimeBar = null;
        inRangeBar = null;
        outRangeBar = null;
        inForwardButton = null;
        inBackwardButton = null;
        outForwardButton = null;
        outBackwardButton = null;
        tempoButton = null;
        tempoText = null;
        constTempoText = null;
        levelButton = null;
        levelText = null;
        constLevelText = null;
        okButton = null;
        cancelButton = null;
        progressBar = null;

        resetTouchListener = null;
        styleChangeListener = null;
        playBarListener = null;
        inForwardTouchListener = null;
        inBackwardTouchListener = null;
        outForwardTouchListener = null;
        outBackwardTouchListener = null;
        tempoTouchListener = null;
        levelTouchListener = null;
        okTouchListener = null;
        cancelTouchListener = null;

        selectedMusicList = null;

        playState = PlayStatus.PAUSE.getValue();
        musicList = null;
        currentMusic = null;
        selectedIndex = -1;
        playPosition = 0;
        inProgress = 0;
        outProgress = 100;
        inSample = 0;
        outSample = 0;

        for (int i = 0; i < startPositions.length; ++i) {
            startPositions[i] = 0;
            endPositions[i] = 0;
        }

        initialTempo = 0;
        pitchRatio = 1.0f;
        inIndex = 0;
        outIndex = 0;
        barWidth = 0;
        wasPlaying = false;
        seekPending = false;
        reloadPending = false;
        savePending = false;
        mixStyle = DisplayMode.STANDARD;
        layoutDone = false;
        finishRequested = false;

        // These fields exist only in in/out change mode, which is a static flag.
        if (inOutChangeMode) {
            inOutChangeButton = null;
            inOutSeekListener = null;
            inOutTouchListener = null;
            activeBarIndex = 0;
        }
    }

    /**
     * Initializes activity, binds to service, and sets up event listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_customizer);

        if (!isReady()) {
            return;
        }

        // Initial preparation
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            finish();
            overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
        }

        // Setting up the handler on UI thread.
        uiHandler = new Handler();
        messageHandler = new ActivityHandler(this);

        // Binds a service.
        serviceClient = new MixTraxServiceClient(this, 44);
        serviceClient.registerCallback();
        playbackService = serviceClient.getService();
        if (!playbackService.isTrackEndClear()) {
            finish();
            overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
        }

        playState = playbackService.getPlayStatus();
        if (playState == PlayStatus.PLAY.getValue()) {
            // Playback is paused while this screen opens. playState keeps the original status so
            // saveSettings can restart playback.
            wasPlaying = true;
            pausePlayback();
        }

        Intent intent = getIntent();
        selectedIndex = intent.getIntExtra("SELECT_MUSIC_INDEX", -1);

        // Without an index, onCreate finishes the activity here, before the views and playlist are
        // set up.
        if (selectedIndex == -1) {
            finish();
            return;
        }

        application = this.getMixTraxApp();
        musicList = application.getPlaylist();
        // The application playlist is narrowed to the one chosen track, so index 0 of
        // selectedMusicList is always that track. musicList and queue are kept so saveSettings can
        // put them back.
        selectedMusicList = Arrays.asList(new MusicAccessor[]{(MusicAccessor) musicList.get(selectedIndex)});
        application.setPlaylist(selectedMusicList);

        queue = playbackService.getPlayList();

        mixStyle = DisplayMode.fromValue(playbackService.getSetting(
                SettingKey.NON_STOP_MIX_STYLE));

        this.pitchRatio = playbackService.getCurrentRate();
        currentMusic = new MusicAccessor();
        currentMusic = getMusicAt(selectedMusicList, 0);

        registerLayoutListener();
        this.layoutDone = false;

        headsetReceiver = new HeadsetPlugReceiver(this);
        headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);

        closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The same receiver is registered a second time with a second filter. The single
        // unregisterReceiver call in releaseResources removes both registrations.
        registerReceiver(headsetReceiver, closeDialogFilter);

        bindViews();

        // The check runs before bindListeners attaches styleChangeListener in onResume, so this
        // initial selection does not trigger onMixStyleChanged.
        if (mixStyle == DisplayMode.SIMPLE) {
            mixStyleGroup.check(R.id.clip_customizer_btn_mix_style_simple);
        } else if (mixStyle == DisplayMode.ACTIVE) {
            mixStyleGroup.check(R.id.clip_customizer_btn_mix_style_active);
        } else {
            mixStyleGroup.check(R.id.clip_customizer_btn_mix_style_standard);
        }
    }

    /**
     * Connects service, starts animation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isReady()) {
            return;
        }

        this.serviceClient.registerCallback();

        titleText.setSelected(true);
        artistText.setSelected(true);
    }

    /**
     * Binds event listeners and updates UI after returning from background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isReady()) {
            return;
        }

        // Listeners are attached only while resumed; onPause detaches them again.
        bindListeners();

        if (finishRequested) {
            progressBar.setVisibility(View.VISIBLE);
            // This path finishes with savePending set, just like the back key and the app icon.
            savePending = true;
            finish();
            overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
            finishRequested = false;
        } else {
            if (wasPlaying && PlayStatus.PLAY.getValue() !=
                    playbackService.getPlayStatus()) {
                wasPlaying = false;
                startPlayback();
            }
        }
    }

    /**
     * Unbinds event listeners before transitioning to background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isReady()) {
            return;
        }

        // No view callbacks arrive while in the background.
        unbindListeners();
    }

    /**
     * Stops marquee animation when activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isReady()) {
            return;
        }

        titleText.setSelected(false);
        artistText.setSelected(false);
    }

    /**
     * Clears cached track data and unbinds service on activity destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogInterface currentDialog = DialogActivity.getCurrentDialog();
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        if (!isReady()) {
            return;
        }

        if (application == null) {
            this.serviceClient.unregisterCallback();
            return;
        }

        // This runs before unregistering because saveSettings talks to the service. It needs the
        // service and application fields set in onCreate, so it runs after the isReady check.
        saveSettings();

        this.serviceClient.unregisterCallback();

        progressBar.setVisibility(View.INVISIBLE);
        releaseResources();
    }

    /**
     * Handles key down events, particularly the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // confirm before leaving when there are unsaved changes
            if (this.shouldConfirmExit()) {
                // Returning true consumes the back key while the confirmation dialog is shown.
                this.showConfirmDialog();
                return true;
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // savePending makes saveSettings write back the saved in/out and tempo when the
                // activity is destroyed.
                savePending = true;
                this.finish();
                overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
                return false;
            }
        }

        return ret;
    }

    /**
     * Handles window focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /*
     * Non-UI event handlers overrides
     */
    /**
     * Forwards service events 8 and 14 to the message handler.
     */
    @Override
    public void notifyValueWithService(Object obj1, Object obj2, Object obj3,
                               PlaybackEvent event, int eventCode) {
        if (isStopped()) {
            return;
        }

        Message msg = null;
        // Only codes 8 and 14 are forwarded, through messageHandler. Code 8 carries obj1 and code
        // 14 carries nothing. All events are dropped while suspended.
        switch (eventCode) {
            case 8:
                msg = Message.obtain(messageHandler, eventCode, obj1);
                messageHandler.sendMessage(msg);
                break;
            case 14:
                msg = Message.obtain(messageHandler, eventCode, null);
                messageHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    /*
     * UI displayed event handlers
     */
    /**
     * Handles back button press by finishing with a cancel result.
     */
    @Override
    public void onBackPressed() {
        progressBar.setVisibility(View.VISIBLE);
        // Unlike the back-key path in onKeyDown, this path does not set savePending.
        Intent intent = new Intent(this, PlayAudioActivity.class);
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
    }

    /**
     * Handles click events on the app icon button.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.appIconButton:
                if (this.shouldConfirmExit()) {
                    this.showConfirmDialog();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    savePending = true;
                    this.finish();
                    overridePendingTransition(R.anim.right_translate_in,
                            R.anim.right_translate_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds active views in the customizer layout
     */
    private void bindViews() {
        Context context = getApplicationContext();
        // Set up option menu
        Button menu = (Button) findViewById(R.id.OptionMenuButton);
        menu.setVisibility(View.INVISIBLE);
        TextView activityTitle = (TextView) findViewById(R.id.title);
        activityTitle.setText(context.getString(R.string.DJ148));

        // Set up track info
        TextView totalTimeText = (TextView) findViewById(R.id.clip_customizer_txt_total_time);
        totalTimeText.setText(DateUtils.formatElapsedTime(timeBuilder,
                currentMusic.getDuration()));

        iconButton = (Button) findViewById(R.id.appIconButton);

        titleText = (MarqueeTextView) findViewById(R.id.clip_customizer_txt_title);
        artistText = (MarqueeTextView) findViewById(R.id.clip_customizer_txt_artist);
        playTimeText = (TextView) findViewById(R.id.clip_customizer_txt_play_time);
        resetButton = (Button) findViewById(R.id.clip_customizer_btn_reset);
        // Mix style buttons
        mixStyleGroup = (RadioGroup) findViewById(R.id.clip_customizer_radio_group_mix_style);
        activeStyleButton = (RadioButton) findViewById(R.id.clip_customizer_btn_mix_style_active);
        standardStyleButton = (RadioButton) findViewById(R.id.clip_customizer_btn_mix_style_standard);
        simpleStyleButton = (RadioButton) findViewById(R.id.clip_customizer_btn_mix_style_simple);
        inTimeText = (TextView) findViewById(R.id.clip_customizer_txt_in_time);
        outTimeText = (TextView) findViewById(R.id.clip_customizer_txt_out_time);
        inOutSpaceImage = (ImageView) findViewById(R.id.clip_customizer_img_in_out_space);
        playTimeBackground = (RelativeLayout) findViewById(
                R.id.clip_customizer_bar_play_time_background);
        playTimeBar = (SeekBar) findViewById(R.id.clip_customizer_bar_play_time);
        inRangeBar = (SeekBar) findViewById(R.id.clip_customizer_bar_play_range_in_time);
        outRangeBar = (SeekBar) findViewById(R.id.clip_customizer_bar_play_range_out_time);

        inForwardButton = (Button) findViewById(R.id.clip_customizer_btn_in_foreward);
        inBackwardButton = (Button) findViewById(R.id.clip_customizer_btn_in_backward);
        outForwardButton = (Button) findViewById(R.id.clip_customizer_btn_out_foreward);
        outBackwardButton = (Button) findViewById(R.id.clip_customizer_btn_out_backward);
        tempoButton = (Button) findViewById(R.id.clip_customizer_btn_tempo);
        tempoText = (TextView) findViewById(R.id.clip_customizer_txt_tempo);
        constTempoText = (TextView) findViewById(R.id.clip_customizer_txt_const_tempo);
        levelButton = (Button) findViewById(R.id.clip_customizer_btn_level);
        levelText = (TextView) findViewById(R.id.clip_customizer_txt_level);
        constLevelText = (TextView) findViewById(R.id.clip_customizer_txt_const_level);
        okButton = (Button) findViewById(R.id.clip_customizer_btn_ok);
        cancelButton = (Button) findViewById(R.id.clip_customizer_btn_cancel);
        progressBar = (ProgressBar) findViewById(R.id.clip_customizer_progress);

        // Optional in/out change button
        if (inOutChangeMode) {
            inOutChangeButton = (Button) findViewById(R.id.clip_customizer_btn_in_out_change);
            inOutChangeButton.setVisibility(View.VISIBLE);
        }

        titleText.setText(currentMusic.getTitle());
        artistText.setText(currentMusic.getArtist());

        // A positive value gets a "+" prefix: 3 shows "+3" and -2 shows "-2".
        int tempo = this.ratioToSteps(playbackService.getCurrentRate());
        if (tempo > 0) {
            levelText.setText("+" + tempo);
        } else {
            levelText.setText(String.valueOf(tempo));
        }

        // Everything starts disabled and hidden. The listeners created below are attached only in
        // bindListeners.
        inRangeBar.setEnabled(false);
        outRangeBar.setEnabled(false);
        setControlsEnabled(false);

        resetTouchListener = new SeekTouchListener(this);
        styleChangeListener = new MixStyleCheckListener(this);
        playBarListener = new ProgressSeekListener(this);

        if (inOutChangeMode) {
            inOutSeekListener = new RangeSeekListener(this);
            inOutTouchListener = new ModeToggleTouchListener(this);
        }

        inForwardTouchListener = new NextTouchListener(this);
        inBackwardTouchListener = new PreviousTouchListener(this);
        outForwardTouchListener = new NextSegmentTouchListener(this);
        outBackwardTouchListener = new RewindTouchListener(this);
        tempoTouchListener = new ReleaseTouchListener(this);
        levelTouchListener = new StopTouchListener(this);
        okTouchListener = new ApplyTouchListener(this);
        cancelTouchListener = new CancelTouchListener(this);
    }

    /**
     * Registers a global layout listener on the display view.
     */
    private void registerLayoutListener() {
        View display = findViewById(R.id.clip_customizer_display);
        ViewTreeObserver observer = display.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ProgressLayoutListener(this));
    }

    /**
     * Redraws the play range on the play time bar.
     *
     * @param durationSec
     *            track length in seconds
     * @param startSample
     *            in point in seconds
     * @param endSample
     *            out point in seconds
     */
    final void applyRangeDisplay(int trackId, int durationSec, int startSample, int endSample) {
        if (!isCurrentMusic(trackId)) {
            return;
        }

        if (durationSec != 0) {
            // This reduces to startSample, and out reduces to endSample. The drawable is rebuilt
            // only when the in or out point changes by at least a whole second.
            int in = durationSec - (durationSec - startSample);
            int out = durationSec - (durationSec - endSample);

            if (this.inProgress != in || this.outProgress != out) {
                this.inProgress = in;
                this.outProgress = out;

                playTimeBar.setProgressDrawable(getResources().
                        getDrawable(R.drawable.other_play_range_slider));
                // Recreate the progress bar based on the total play time of
                // the music
                int change_in = (int) (((double) startSample / durationSec) * this.barWidth);
                // With durationSec 200, startSample 50, endSample 150 and barWidth 400, change_in
                // is 100 and change_out is 400 - 300 = 100. While barWidth is still 0, both insets
                // are 0.
                int change_out = (int) (this.barWidth -
                        (((double) endSample / durationSec) * this.barWidth));

                LayerDrawable bgl = (LayerDrawable) getResources()
                        .getDrawable(R.drawable.other_play_range_slider_progress);
                LayerDrawable bgl2 = (LayerDrawable) getResources()
                        .getDrawable(R.drawable.other_play_range_silder_background);

                bgl.setLayerInset(0, change_in, (int) playTimeBackground.getY(),
                        0, playTimeBackground.getHeight());
                bgl2.setLayerInset(0, change_in, (int) playTimeBackground.getY(),
                        change_out, playTimeBackground.getHeight());
                // Layer 1 starts one pixel right of the in point and layer 2 one pixel left of it.
                bgl2.setLayerInset(1, change_in + 1, 0, change_out, 0);
                bgl2.setLayerInset(2, change_in - 1, 0, 0, 0);

                ScaleDrawable sd = new ScaleDrawable(bgl, 3, 1.0f, 0);
                // The progress layer is wrapped in a horizontal ClipDrawable, so the SeekBar's
                // progress level decides how much of it is shown.
                ClipDrawable va = new ClipDrawable(sd, 3,
                        ClipDrawable.HORIZONTAL);
                LayerDrawable combined = new LayerDrawable(new Drawable[]{bgl2, va});

                // Update the SeekBar values and properties
                playTimeBar.setProgressDrawable(combined);
                // Detaching the callback stops the drawable from invalidating the bar by itself.
                // refreshRangeBar forces the redraw instead.
                playTimeBar.getProgressDrawable().setCallback(null);

                // After the setting of the XML, draw.
                refreshRangeBar();
            }
        } else {
            // A zero duration falls back to the plain slider and leaves inProgress and outProgress
            // untouched.
            playTimeBar.setProgressDrawable(getResources().getDrawable(R.drawable.other_play_range_slider));
            playTimeBar.getProgressDrawable().setCallback(null);

            refreshRangeBar();
        }
    }

    // Updates the play range display for the current track (in/out in ms).
    void applyRange(int in, int out) {
        applyRangeDisplay(getMusicId(selectedMusicList, this.playbackService.getPlayIndex()),
                msToSec(this.playbackService.getPrimaryMode()),
                msToSec(in), msToSec(out));
    }

    /**
     * Redraws the range bars by refreshing the view
     */
    private void refreshRangeBar() {
        // Refresh PlayTimeBar(for correction the alignment of the thumb).
        if (playbackService.getPlayStatus() != PlayStatus.PLAY.getValue()) {
            // Resetting to 0 and back realigns the thumb with the new drawable. This is done only
            // when not playing, because the progress timer moves the bar during playback.
            int i = playTimeBar.getProgress();
            playTimeBar.setProgress(0);
            playTimeBar.setProgress(i);
        }

        // Force a relayout of the bar.
        playTimeBar.layout(playTimeBar.getLeft() - 1, playTimeBar.getTop(),
                playTimeBar.getRight(), playTimeBar.getBottom());
        // The bar is shifted one pixel left above and restored here. The position ends up the
        // same, but the bar is laid out and redrawn.
        playTimeBar.layout(playTimeBar.getLeft() + 1, playTimeBar.getTop(),
                playTimeBar.getRight(), playTimeBar.getBottom());
    }

    private boolean isCurrentMusic(int trackId) {
        // A null currentMusic, as after releaseResources, rejects every track, so range updates
        // for other tracks are ignored.
        return (currentMusic != null) && (trackId == currentMusic.getListIndex());
    }

    private void saveOutSample(int sample) {
        outSample = sample;
        // Every out-point change is written to the service at once, in the current mix style's
        // slot.
        playbackService.setTrackStyleValue(mixStyle, outIndex);
    }

    /**
     * Moves the out point to the segment containing the given position.
     *
     * @param position in ms
     */
    final void seekOutTo(int position) {
        int prevMixIndex = playbackService.getMixParamAlt(playbackService.getPrimaryState() - 1, 0);
        // position is multiplied by 44.1, so 100 becomes 4410.
        int pos = secToSample(position);

        // Clamp to the last segment when the position is at or beyond it.
        if (prevMixIndex / 100 <= pos / 100) {
            outIndex = playbackService.getMixParam(prevMixIndex, 0);
        } else {
            outIndex = playbackService.getMixParam(pos, 0);
        }

        // Range check
        if (outIndex < 0) {
            outIndex = 0;
        } else if (outIndex > playbackService.getPrimaryState() - 1) {
            outIndex = playbackService.getPrimaryState() - 1;
        }

        int sample = playbackService.getMixParamAlt(outIndex, 0);

        if (sample >= 0) {
            // Save the sample position(MS).
            saveOutSample(sampleFromMs(sample));
        }
    }

    final void setOutIndex(int index) {
        // Moves the progress of the slider bar and text display of in,
        // out to a segment border.
        outIndex = index;

        // Range check
        if (outIndex < 0) {
            outIndex = 0;
        } else if (outIndex > playbackService.getPrimaryState() - 1) {
            outIndex = playbackService.getPrimaryState() - 1;
        }

        // A negative value leaves outSample unchanged even though outIndex has already moved.
        int sample = playbackService.getMixParamAlt(outIndex, 0);
        if (sample >= 0) {
            // Save the sample position(MS).
            saveOutSample((sample == 0) ? 0 : sampleFromMs(sample));
        }
    }

    private void saveInSample(int sample) {
        inSample = sample;
        // Every in-point change is written to the service at once, in the current mix style's
        // slot.
        playbackService.setTrackStyle(mixStyle, inIndex);
    }

    /**
     * Moves the in point to the segment containing the given position.
     *
     * @param pos in ms
     */
    final void seekInTo(int pos) {
        inIndex = playbackService.getMixParam(secToSample(pos), 0);

        // Range check
        if (inIndex < 0) {
            inIndex = 0;
        } else if (inIndex > playbackService.getPrimaryState() - 1) {
            inIndex = playbackService.getPrimaryState() - 1;
        }

        int sample = playbackService.getMixParamAlt(inIndex, 0);

        if (sample >= 0) {
            // Save the sample position(MS).
            saveInSample(sampleFromMs(sample));
        }
    }

    /**
     * Moves the progress bar of in to a segment border.
     * (Change in the sample automatically.)
     */
    final void setInIndex(int index) {
        // Moves the progress of the slider bar and text display of in,
        // out to a segment border.
        inIndex = index;

        // Range check
        if (inIndex < 0) {
            inIndex = 0;
        } else if (inIndex > playbackService.getPrimaryState() - 1) {
            inIndex = playbackService.getPrimaryState() - 1;
        }

        // A negative value leaves inSample unchanged even though inIndex has already moved.
        int sample = playbackService.getMixParamAlt(inIndex, 0);
        if (sample >= 0) {
            // Save the sample position(MS).
            saveInSample((sample == 0) ? 0 : sampleFromMs(sample));
        }
    }

    private void bindListeners() {
        iconButton.setOnClickListener(this);
        resetButton.setOnTouchListener(resetTouchListener);
        mixStyleGroup.setOnCheckedChangeListener(styleChangeListener);
        playTimeBar.setOnSeekBarChangeListener(playBarListener);
        inForwardButton.setOnTouchListener(inForwardTouchListener);
        inBackwardButton.setOnTouchListener(inBackwardTouchListener);
        outForwardButton.setOnTouchListener(outForwardTouchListener);
        outBackwardButton.setOnTouchListener(outBackwardTouchListener);
        tempoButton.setOnTouchListener(tempoTouchListener);
        levelButton.setOnTouchListener(levelTouchListener);
        okButton.setOnTouchListener(okTouchListener);
        cancelButton.setOnTouchListener(cancelTouchListener);

        if (inOutChangeMode) {
            inRangeBar.setOnSeekBarChangeListener(inOutSeekListener);
            inOutChangeButton.setOnTouchListener(inOutTouchListener);
        }
    }

    private void unbindListeners() {
        iconButton.setOnClickListener(null);
        resetButton.setOnTouchListener(null);
        mixStyleGroup.setOnCheckedChangeListener(null);
        playTimeBar.setOnSeekBarChangeListener(null);
        // inRangeBar is cleared in every mode, although it gets a listener only in in/out change
        // mode.
        inRangeBar.setOnSeekBarChangeListener(null);
        inForwardButton.setOnTouchListener(null);
        inBackwardButton.setOnTouchListener(null);
        outForwardButton.setOnTouchListener(null);
        outBackwardButton.setOnTouchListener(null);
        tempoButton.setOnTouchListener(null);
        levelButton.setOnTouchListener(null);
        okButton.setOnTouchListener(null);
        cancelButton.setOnTouchListener(null);

        // Optional unbind
        if (inOutChangeMode) {
            inOutChangeButton.setOnTouchListener(null);
        }
    }

    int getMusicId(List musicList, int playIndex) {
        int id = 0;
        // Returns 0 when the list is empty or playIndex is past its end.
        if (musicList.size() != 0 && playIndex < musicList.size()) {
            id = ((MusicAccessor) musicList.get(playIndex)).getListIndex();
        }
        return id;
    }

    private MusicAccessor getMusicAt(List musicList, int playIndex) {
        // Returns a new empty MusicAccessor instead of null when nothing matches.
        MusicAccessor music = new MusicAccessor();
        if (musicList.size() != 0 && playIndex < musicList.size()) {
            music = (MusicAccessor) musicList.get(playIndex);
        }
        return music;
    }

    final void updateTimeDisplay() {
        // Update playback time display
        playTimeText.setText(DateUtils.formatElapsedTime(timeBuilder, playPosition));

        // Update SeekBar progress and range
        playTimeBar.setMax((int) currentMusic.getDuration());
        // playPosition is in seconds, since it is formatted with formatElapsedTime above.
        playTimeBar.setProgress((int) playPosition);
        inRangeBar.setMax((int) currentMusic.getDuration());
        outRangeBar.setMax((int) currentMusic.getDuration());

        setInText(inSample);
        setOutText(outSample);
    }

    void applyPositions(int in, int out, boolean wasPlaying) {
        // The service values are set first. setInIndex and setOutIndex below clamp the indexes and
        // save them again.
        playbackService.setTrackStyle(mixStyle, in);
        inIndex = in;
        inSample = sampleFromMs(playbackService.getMixParamAlt(inIndex, 0));
        setInText(inSample);

        playbackService.setTrackStyleValue(mixStyle, out);
        outIndex = out;
        outSample = sampleFromMs(playbackService.getMixParamAlt(outIndex, 0));
        setOutText(outSample);

        // Prepare in/out position(thumb) on the segment border.
        setInIndex(inIndex);
        setOutIndex(outIndex);

        // This must follow the text updates, because it reads outRangeBar's progress to place the
        // change button.
        if (inOutChangeMode) {
            onRangeSelected(activeBarIndex);
        }

        // Update the play range display.
        applyRange(inSample, outSample);

        // Here wasPlaying is the parameter, not the field.
        if (wasPlaying) {
            this.playbackService.setSoloMode(false);
            // Seek to the in point
            requestSeek(msToSec(inSample));
        }

        // Update forward/backward enabled state for in/out points
        updateButtonStates();
    }

    /**
     * Applies a new tempo while keeping the in/out points of every mix style.
     */
    final void changeMixStyle(int tempo) {
        int[] selectedInIndexes = new int[3];
        int[] selectedOutIndexes = new int[3];

        DisplayMode targetStyle = DisplayMode.STANDARD;
        // The loop runs for values 0 to 2, which must match the three slots of startPositions and
        // endPositions: 0 standard, 1 simple, 2 active.
        for (int i = 0; i <= DisplayMode.ACTIVE.getValue(); ++i) {
            switch (i) {
                case 0:
                    targetStyle = DisplayMode.STANDARD;
                    break;
                case 1:
                    targetStyle = DisplayMode.SIMPLE;
                    break;
                case 2:
                    targetStyle = DisplayMode.ACTIVE;
                    break;
            }

            // For the style being edited, the live inIndex/outIndex are used instead of the values
            // stored in the service, so unsaved edits survive the tempo change.
            if (targetStyle == mixStyle) {
                selectedInIndexes[i] = playbackService.getMixParamAlt(inIndex, 0);
                selectedOutIndexes[i] = playbackService.getMixParamAlt(outIndex, 0);
                continue;
            }

            // Each in/out index is turned into a position before applyTrackGain and mapped back to
            // an index with getMixParam afterwards. Each style therefore keeps the same position
            // while its index is recomputed for the new tempo.
            selectedInIndexes[i] = playbackService.getMixParamAlt(
                    playbackService.getTrackStyle(targetStyle), 0);
            selectedOutIndexes[i] = playbackService.getMixParamAlt(
                    playbackService.getTrackStyleValue(targetStyle), 0);
        }

        int currentStyleIndex = mixStyle.getValue();

        // Save last index.
        int lastInIndex = playbackService.getMixParamAlt(
                startPositions[currentStyleIndex], 0);
        // The saved baseline of the current style goes through the same index-to-position-to-index
        // round trip as the live values, so it still compares with them after the tempo change.
        int lastOutIndex = playbackService.getMixParamAlt(
                endPositions[currentStyleIndex], 0);

        // Apply playback tempo
        playbackService.applyTrackGain(tempo);

        // The stored volume is the track's speed factor times the playback rate after the new tempo
        // is applied. getPitchStep reads it back for the tempo text.
        float gain = playbackService.getPlayingMusic().getPlayer().getSpeedFactor();
        currentMusic.setVolume(gain * playbackService.getPlaybackRate());

        for (int i = 0; i <= DisplayMode.ACTIVE.getValue(); ++i) {
            switch (i) {
                case 0:
                    targetStyle = DisplayMode.STANDARD;
                    break;
                case 1:
                    targetStyle = DisplayMode.SIMPLE;
                    break;
                case 2:
                    targetStyle = DisplayMode.ACTIVE;
                    break;
            }

            // The in index goes through setTrackStyle and the out index through
            // setTrackStyleValue. The same pairing is used by saveInSample, saveOutSample and
            // hasMixChanges.
            playbackService.setTrackStyle(targetStyle,
                    playbackService.getMixParam(selectedInIndexes[i], 0));
            playbackService.setTrackStyleValue(targetStyle,
                    playbackService.getMixParam(selectedOutIndexes[i], 0));
        }

        // Save new index.
        int currentInIndex = playbackService.getMixParam(
                selectedInIndexes[mixStyle.getValue()], 0);
        int currentOutIndex = playbackService.getMixParam(
                selectedOutIndexes[mixStyle.getValue()], 0);

        startPositions[currentStyleIndex] = playbackService.getMixParam(lastInIndex, 0);
        endPositions[currentStyleIndex] = playbackService.getMixParam(lastOutIndex, 0);
        // The last argument is false, so no seek happens while the new tempo is applied.
        this.applyPositions(currentInIndex, currentOutIndex, false);

        // Refresh the tempo display
        tempoText.setText(String.valueOf(getPitchStep()));
    }

    /**
     * Updates the level value using tempo steps.
     */
    final void updateLevelText() {
        if (playbackService.syncRateFromServer()) {
            int level = ratioToSteps(playbackService.getCurrentRate());
            // The same format as bindViews is used: "+3", "0", "-2". The text changes only when
            // syncRateFromServer returns true.
            if (level > 0) {
                levelText.setText("+" + level);
            } else {
                levelText.setText(String.valueOf(level));
            }
        }
    }

    /**
     * Restores the player state when the activity is destroyed.
     */
    private void saveSettings() {
        // Pause playback
        this.pausePlayback();

        int savedStyle = mixStyle.getValue();

        // savePending is set only by the back key, the app icon and the finishRequested path in
        // onResume. Without it the saved positions and tempo are not written back, but the
        // playlist below is still restored.
        if (this.savePending) {
            // Keep the saved in/out positions.
            int inSample = playbackService.getMixParamAlt(startPositions[savedStyle], 0);
            int outSample = playbackService.getMixParamAlt(endPositions[savedStyle], 0);

            // Restore the initial tempo.
            playbackService.applyTrackGain(initialTempo);

            MediaItem track = playbackService.getPlayingMusic();
            // The level ratio captured in onCreate is restored here.
            playbackService.setRate(this.pitchRatio);

            float gain = track.getPlayer().getSpeedFactor();
            if (currentMusic != null) {
                currentMusic.setVolume(gain * playbackService.getPlaybackRate());
            }

            // Convert the saved in/out back to indexes
            startPositions[savedStyle] = playbackService.getMixParam(inSample, 0);
            // Saved positions become indexes again here, after applyTrackGain(initialTempo), so
            // they match the segment layout of the restored tempo.
            endPositions[savedStyle] = playbackService.getMixParam(outSample, 0);

            playbackService.setTrackStyle(mixStyle, startPositions[savedStyle]);
            this.inSample = sampleFromMs(playbackService
                    .getMixParamAlt(startPositions[savedStyle], 0));

            playbackService.setTrackStyleValue(mixStyle, endPositions[savedStyle]);
            this.outSample = sampleFromMs(playbackService
                    .getMixParamAlt(endPositions[savedStyle], 0));

            this.savePending = false;
        }

        // Preview mode is switched off and solo mode on before the original playlist is restored.
        playbackService.setPreviewMode(false);
        playbackService.setSoloMode(true);

        // Restore the previous playlist and index
        application.setPlaylist(musicList);
        // The playlist and play index narrowed in onCreate are restored here, before the in/out
        // indexes are applied to the original track.
        playbackService.setPlayList(queue);
        playbackService.setPlayIndexDirect(selectedIndex);
        playbackService.skipToTrack(selectedIndex);
        messageHandler.sendMessage(Message.obtain(messageHandler, 3, musicList));

        this.setInIndex(startPositions[savedStyle]);
        this.setOutIndex(endPositions[savedStyle]);

        // inSample is the field, in ms, so the seek goes to the in point in whole seconds.
        playPosition = msToSec(inSample);
        requestSeek((int) playPosition);

        // Playback resumes only if it was playing when the activity started.
        if (playState == PlayStatus.PLAY.getValue()) {
            startPlayback();
        }
    }

    /**
     * Enables/Disables view controls
     *
     * @param enable If true, controls are enabled. Otherwise, controls are disabled.
     */
    void setControlsEnabled(boolean enable) {
        if (enable) {
            resetButton.setEnabled(true);
            inTimeText.setVisibility(View.VISIBLE);
            outTimeText.setVisibility(View.VISIBLE);
            inOutSpaceImage.setVisibility(View.VISIBLE);
            playTimeBar.setVisibility(View.VISIBLE);
            inRangeBar.setVisibility(View.VISIBLE);
            outRangeBar.setVisibility(View.VISIBLE);

            activeStyleButton.setEnabled(true);
            standardStyleButton.setEnabled(true);
            simpleStyleButton.setEnabled(true);

            inBackwardButton.setEnabled(true);
            inForwardButton.setEnabled(true);
            outBackwardButton.setEnabled(true);
            outForwardButton.setEnabled(true);

            tempoText.setVisibility(View.VISIBLE);
            constTempoText.setVisibility(View.VISIBLE);
            // The tempo button is disabled first and then re-enabled unless the mix type is TEMPO.
            // Neither branch enables outRangeBar.
            tempoButton.setEnabled(false);
            levelText.setVisibility(View.VISIBLE);
            constLevelText.setVisibility(View.VISIBLE);
            levelButton.setEnabled(true);

            cancelButton.setEnabled(true);
            okButton.setEnabled(true);

            // The tempo button stays disabled in tempo mix mode
            if (MixTraxApplication.getMixType().getCode() ==
                    MixType.TEMPO.getCode()) {
                tempoButton.setEnabled(false);
            } else {
                tempoButton.setEnabled(true);
            }
            // inRangeBar is enabled only in in/out change mode.
            if (inOutChangeMode) {
                inRangeBar.setEnabled(true);
            }
        } else {
            resetButton.setEnabled(false);
            inTimeText.setVisibility(View.INVISIBLE);
            outTimeText.setVisibility(View.INVISIBLE);
            inOutSpaceImage.setVisibility(View.INVISIBLE);
            playTimeBar.setVisibility(View.INVISIBLE);

            inRangeBar.setVisibility(View.INVISIBLE);
            outRangeBar.setVisibility(View.INVISIBLE);
            activeStyleButton.setEnabled(false);
            standardStyleButton.setEnabled(false);
            simpleStyleButton.setEnabled(false);

            inBackwardButton.setEnabled(false);
            inForwardButton.setEnabled(false);
            outBackwardButton.setEnabled(false);
            outForwardButton.setEnabled(false);

            tempoText.setVisibility(View.INVISIBLE);
            constTempoText.setVisibility(View.INVISIBLE);
            tempoButton.setEnabled(false);
            levelText.setVisibility(View.INVISIBLE);
            constLevelText.setVisibility(View.INVISIBLE);
            levelButton.setEnabled(false);

            cancelButton.setEnabled(false);
            okButton.setEnabled(false);
            if (inOutChangeMode) {
                inRangeBar.setEnabled(false);
            }
        }
    }

    /**
     * Displays in-point position on its seek bar and text.
     *
     * @param in in ms
     */
    final void setInText(int in) {
        if (inOutChangeMode) {
            if (activeBarIndex == 0) {
                inRangeBar.setProgress(msToSec(in));
            } else if (activeBarIndex == 1) {
                // In swapped mode (activeBarIndex 1) the in point is drawn on the out bar.
                outRangeBar.setProgress(msToSec(in));
            }
        } else {
            inRangeBar.setProgress(msToSec(in));
        }

        inTimeText.setText(formatTime(in));
    }

    /**
     * Displays out-point position on its seek bar and text.
     *
     * @param out in ms
     */
    final void setOutText(int out) {
        if (inOutChangeMode) {
            // In swapped mode the out point is drawn on the in bar.
            if (activeBarIndex == 1) {
                inRangeBar.setProgress(msToSec(out));
            } else if (activeBarIndex == 0) {
                outRangeBar.setProgress(msToSec(out));
            }
        } else {
            outRangeBar.setProgress(msToSec(out));
        }

        outTimeText.setText(formatTime(out));
    }

    /**
     * Switches which bar shows the in/out point and moves the
     * in/out change button along the out range bar.
     *
     * @param index 0 or 1, see activeBarIndex
     */
    final void onRangeSelected(final int index) {
        if (inOutChangeMode) {
            if (index == 0) {
                activeBarIndex = 0;
                setInText(inSample);
                setOutText(outSample);
                // Values
                float md = (float) (outRangeBar.getWidth() - 64) /
                        (float) outRangeBar.getMax();
                // With width 464 and max 200, md is 2.0 px per unit, so progress 50 moves the
                // button 100 px right.
                inOutChangeButton.setTranslationX(md * outRangeBar.getProgress());

            } else if (index == 1) {
                activeBarIndex = 1;
                setInText(inSample);
                setOutText(outSample);
                // Values
                float md = (float) (outRangeBar.getWidth() - 64) /
                        (float) outRangeBar.getMax();
                // With the same numbers, progress 50 moves the button -(2.0 × 150) = -300 px.
                inOutChangeButton.setTranslationX(-(md * (outRangeBar.getMax() -
                        outRangeBar.getProgress())));
            }
        }
    }

    /**
     * Updates enabled state for in/out forward/backward buttons
     */
    final void updateButtonStates() {
        // Backward is enabled above index 0, and forward below the last index (count - 1).
        if (inIndex > 0) {
            inBackwardButton.setEnabled(true);
        } else {
            inBackwardButton.setEnabled(false);
        }
        if (inIndex < playbackService.getPrimaryState() - 1) {
            inForwardButton.setEnabled(true);
        } else {
            inForwardButton.setEnabled(false);
        }
        if (outIndex > 0) {
            outBackwardButton.setEnabled(true);
        } else {
            outBackwardButton.setEnabled(false);
        }
        if (outIndex < playbackService.getPrimaryState() - 1) {
            outForwardButton.setEnabled(true);
        } else {
            outForwardButton.setEnabled(false);
        }
    }

    /** Handles mix style button selection */
    void onMixStyleChanged(DisplayMode styleID) {
        if (styleID == DisplayMode.SIMPLE ||
                styleID == DisplayMode.ACTIVE ||
                styleID == DisplayMode.STANDARD) {
            progressBar.setVisibility(View.VISIBLE);
            setControlsEnabled(false);
            // Controls stay disabled until the handler has processed the style change. Values
            // other than the three styles are ignored.
            messageHandler.sendMessage(Message.obtain(messageHandler, 21, styleID));
        }
    }

    /**
     * Returns whether there are unsaved changes (mix settings or level).
     *
     * @return true, which have modified, else false
     */
    final boolean shouldConfirmExit() {
        boolean modified = false;
        modified = hasMixChanges();
        if (!modified) {
            // A level change counts as unsaved even when the mix settings are unchanged.
            if (pitchRatio != playbackService.getCurrentRate()) {
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Track speed, in/out settings are compared and the value in media player.
     *
     * @return true, if differences exist
     */
    final boolean hasMixChanges() {
        boolean modified = false;
        // A changed tempo alone is enough; the per-style loop then does not run.
        if (initialTempo != playbackService.getPlaybackMode()) {
            modified = true;
        } else {
            for (int i = 0; i < startPositions.length; ++i) {
                // DisplayMode.fromValue(i) relies on style values 0 to 2 matching the array slots.
                DisplayMode mixstyle = DisplayMode.fromValue(i);
                int styleIn = playbackService.getTrackStyle(mixstyle);
                int styleOut = playbackService.getTrackStyleValue(mixstyle);
                // A style with both in and out at 0, either in the service or in the saved copy,
                // counts as unset and is skipped.
                if (((0 == styleIn) && (0 == styleOut))
                        || ((0 == startPositions[i]) && (0 == endPositions[i]))) {
                    continue;
                }

                // Indexes are compared only when in differs from out on both sides.
                if (styleIn != styleOut
                        && startPositions[i] != endPositions[i]) {
                    if (startPositions[i] != styleIn) {
                        modified = true;
                        break;
                    }
                    if (endPositions[i] != styleOut) {
                        modified = true;
                        break;
                    }
                }
            }
        }

        return modified;
    }

    /**
     * Returns the value shown in the tempo text, 0 without a current track.
     */
    final int getPitchStep() {
        int gain = 0;
        // The volume is truncated, so 2.9 shows 2.
        if (currentMusic != null) {
            gain = (int) currentMusic.getVolume();
        }
        return gain;
    }

    /**
     * start the act of the play in currentPlayMode.
     */
    final void startPlayback() {
        // for Start Playback.
        if (!wasPlaying) {
            int mixType = MixTraxApplication.getMixType().getCode();
            int playIndex = getMusicId(selectedMusicList, this.playbackService.getPlayIndex());
            int args[] = {
                    playIndex,
                    mixType,
                    PlaybackSource.RESTART.getValue()
            };
            serviceClient.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), args, null);
            // The play command is sent only once until pausePlayback clears wasPlaying; the timer
            // restarts either way.
            wasPlaying = true;
        }

        // A progress timer is restarted.
        startProgressTimer();
    }

    /**
     * stop the act of the play.
     */
    private void pausePlayback() {
        // Pause is sent only if this activity started playback.
        if (wasPlaying) {
            serviceClient.sendIntAndStringCommand(ServiceCommand.PAUSE.getValue(), 0, null);
            wasPlaying = false;
        }

        // A progress timer is stopped too.
        stopProgressTimer();
    }

    /**
     * Jump to the selected position.
     *
     * @param position [in seconds]
     */
    final void requestSeek(int position) {
        // This is a latch: further seeks are dropped until seekPending is cleared again.
        if (!seekPending) {
            seekPending = true;
            serviceClient.sendIntAndStringCommand(ServiceCommand.SEEK.getValue(), position, null);
        }
    }

    /**
     * This truncates: 1999 ms gives 1.
     */
    public static int msToSec(int ms) {
        return ms / 1000;
    }

    /**
     * 10 gives 441.
     */
    public static int secToSample(int sec) {
        return (int) (sec * 44.1f);
    }

    public static int sampleToMs(int sample) {
        return (int) (sample * 44.1f * 1000.0f);
    }

    /**
     * 441 gives 10.
     */
    public static int sampleFromMs(int ms) {
        return (int) (ms / 44.1f);
    }

    final String formatTime(int ms) {
        // Adding 500 ms rounds to the nearest second: 1499 shows 1 s and 1500 shows 2 s.
        return DateUtils.formatElapsedTime(timeBuilder, msToSec(ms + 500));
    }


    /**
     * Returns the ratio for a level step.
     *
     * @return
     *      pitchUpRatios[step] for 0 <= step,
     *      otherwise pitchDownRatios[-step]
     */
    public static double pitchRatioAt(int step) {
        // step must be within -10 to 10, otherwise the array index throws. Each step is 1 dB, for
        // example step 3 gives 10^(3/20), about 1.4125.
        return (0 <= step) ? pitchUpRatios[step] : pitchDownRatios[-step];
    }

    /**
     * Takes a ratio and finds the matching step for it.
     *
     * @param ratio
     * @return step
     */
    public static int ratioToSteps(double ratio) {
        // The step is truncated toward zero. 1.3 lies between 1.2589 and 1.4125 and gives 2; 0.75
        // lies between 0.7943 and 0.7079 and gives -2. Ratios at or past 3.1623 give 10, and
        // ratios at or past 0.3162 give -10.
        int ret = 0;
        if (ratio != 1.0) {
            // if increased
            if ((float) ratio >= (float) pitchUpRatios[pitchUpRatios.length - 1]) {
                ret = (pitchUpRatios.length - 1);
            } else if ((float) ratio <= (float) pitchDownRatios[pitchDownRatios.length - 1]) {
                ret = -(pitchDownRatios.length - 1);
            } else {
                for (int i = 0; i < pitchUpRatios.length - 1; i++) {
                    if ((float) ratio >= (float) pitchUpRatios[i] &&
                            (float) ratio < (float) pitchUpRatios[i + 1]) {
                        ret = i;
                        break;
                    }
                }
                // Ratios between 1.0 and 1.1220 also end with 0 and fall into this loop, but fail
                // its first test and stay 0.
                if (ret == 0) {
                    for (int i = 0; i < pitchDownRatios.length - 1; i++) {
                        if ((float) ratio <= (float) pitchDownRatios[i] &&
                                (float) ratio > (float) pitchDownRatios[i + 1]) {
                            ret = -i;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /*
     * Timer functions
     */

    /**
     * Starts periodic timer to update UI at regular intervals.
     */
    private void startProgressTimer() {
        // Any running task is cancelled first, so only one progress task is active at a time.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
        }

        progressTask = new ActivityTimerTask(this);
        progressTimer = new Timer(true);
        // The first run is after 50 ms, then every second, on the Timer's own thread rather than
        // the UI thread. true makes it a daemon thread.
        progressTimer.schedule(progressTask, 50, 1000);
    }

    /**
     * Stops the progress timer.
     */
    private void stopProgressTimer() {
        // Only the task is cancelled; the Timer object itself is left as it is.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    final void showConfirmDialog() {
        DialogManager dlgMgr = DialogManager.getInstance();

        // The guard stops a second copy of the dialog and a duplicate click listener.
        if (!dlgMgr.isDialogOpen(5)) {
            dlgMgr.addClickListener(new ConfirmDialogListener(this));
            dlgMgr.showDialog(this, 5);
        }
    }

    final void showMixStyleDialog() {
        DialogManager dlgMgr = DialogManager.getInstance();

        // The guard stops a second copy of the dialog and a duplicate click listener.
        if (!dlgMgr.isDialogOpen(6)) {
            dlgMgr.addClickListener(new MixStyleDialogListener(this));
            dlgMgr.showDialog(this, 6);
        }
    }

    final void showLevelDialog() {
        DialogManager dlgMgr = DialogManager.getInstance();

        // The guard stops a second copy of the dialog and duplicate listeners.
        if (!dlgMgr.isDialogOpen(7)) {
            dlgMgr.addClickListener(new DismissDialogListener(this));
            dlgMgr.addItemSelectListener(new VolumeDialogListener(this));
            dlgMgr.showDialog(this, 7);
        }
    }

    final void startSeekTimer() {
        if (seekTask != null) {
            seekTask.cancel();
            seekTask = null;
        }

        if (seekTimer != null) {
            seekTimer.cancel();
        }

        seekTask = new SeekTask(this);
        seekTimer = new Timer(true);
        // Starts at once and repeats every 1 ms.
        seekTimer.schedule(seekTask, 0, 1);
    }
}
