package jp.selvedex.mle.android.mixtrax.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.fragments.DialogBuilder;
import jp.selvedex.mle.android.mixtrax.fragments.DialogFragmentBuilder;
import jp.selvedex.mle.android.mixtrax.fragments.DialogResultListener;
import jp.selvedex.mle.android.mixtrax.fragments.MessageDialogFragment;
import jp.selvedex.mle.android.mixtrax.fragments.MixSelectDialogFragment;
import jp.selvedex.mle.android.mixtrax.fragments.QuickOptionBuilder;
import jp.selvedex.mle.android.mixtrax.fragments.QuickOptionDialog;
import jp.selvedex.mle.android.mixtrax.fragments.ServiceCallback;
import jp.selvedex.mle.android.mixtrax.service.AnalysisEvent;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;
import jp.selvedex.mle.android.mixtrax.service.PlaybackEvent;
import jp.selvedex.mle.android.mixtrax.service.PlayerSnapshot;
import jp.selvedex.mle.android.mixtrax.service.SeekState;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.thumbnail.ArtworkLoadTask;
import jp.selvedex.mle.android.mixtrax.utils.AnalysisMode;
import jp.selvedex.mle.android.mixtrax.utils.ClientType;
import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;
import jp.selvedex.mle.android.mixtrax.utils.ExclusionState;
import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicListHolder;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.OnOffState;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SearchCategory;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;
import jp.selvedex.mle.android.mixtrax.utils.ThemeColor;
import jp.selvedex.mle.android.mixtrax.utils.TrackCategory;
import jp.selvedex.mle.android.mixtrax.widget.ArtworkPager;
import jp.selvedex.mle.android.mixtrax.widget.MarqueeTextView;

/**
 * Implements ServiceCallback through notifyValueWithService and DialogResultListener through
 * onResultCode, onResult, onFailure, onDialogButtonClicked and onDismiss. Most view fields are
 * package-private and are looked up again by initViews each time the theme changes, so any
 * reference held elsewhere goes stale after a theme switch.
 */
public class PlayAudioActivity extends BaseActivity implements ServiceCallback, DialogResultListener {

    /**
     * Static, so it is shared by every instance and read by the static isDarkMode. It starts as
     * BLACK, is set by onCreate and onStart from resolveTheme, and releaseViews sets it to null;
     * while it is null isDarkMode reports dark, because null differs from WHITE.
     */
    private static ThemeColor theme = ThemeColor.BLACK;
    /**
     * Every command to the service goes through this client. It is created in onCreate with this
     * activity as its callback owner, then cleared and set to null by releaseViews, so no command
     * may be sent after onDestroy.
     */
    MixTraxServiceClient serviceController = null;
    ImageButton playButton = null;
    private ImageButton playSubButton = null;
    private ImageButton reverseButton = null;
    private ImageButton forwardButton = null;
    private ImageButton nonStopButton = null;
    private ImageButton magicMixButton = null;
    private Button appIconButton = null;
    private LinearLayout songListArea = null;
    private ImageView songListIcon = null;
    private TextView songListText = null;
    private LinearLayout playListArea = null;
    private ImageView playListIcon = null;
    private TextView playListText = null;
    /**
     * The artwork pager; its children are RelativeLayouts holding artwork_image_view plus the
     * artist and music text layouts that setArtworkTextAlpha fades.
     */
    ArtworkPager artworkPager = null;
    private ArtworkPagerAdapter pagerAdapter = null;
    View nonStopView = null;
    private View magicView = null;
    /**
     * Both popups are built in initViews around the non-stop and magic mix buttons; their showing
     * state is saved in onSaveInstanceState and they are dismissed by onBackPressed and at the end
     * of every handleClick.
     */
    PopupWindow nonStopPopup = null;
    PopupWindow magicPopup = null;
    SeekBar playSeekBar = null;
    TextView remainTimeView = null;
    TextView playTimeView = null;
    private MarqueeTextView artistNameView = null;
    private MarqueeTextView albumNameView = null;
    private MarqueeTextView titleNameView = null;
    private ImageView magicAllMixIcon = null;
    private RelativeLayout audioInfoArea = null;
    private RelativeLayout standardArea = null;
    private RelativeLayout simpleArea = null;
    private RelativeLayout activeArea = null;
    private RelativeLayout magic1Area = null;
    private RelativeLayout magic2Area = null;
    private RelativeLayout magic3Area = null;
    private RelativeLayout magic4Area = null;
    private RelativeLayout magic5Area = null;
    private LinearLayout extraAreaFirst = null;
    private LinearLayout extraAreaSecond = null;
    MixTraxService mixTraxService = null;
    /**
     * Created in onCreate after setContentView and set to null by releaseViews while holding lock,
     * so code that synchronizes on lock sees either the live handler or null.
     */
    Handler uiHandler;
    private List musicList = null;
    private MusicAccessor musicAccessor = null;
    ElapsedTimeTask progressTask = null;
    private Timer progressTimer = null;
    private Resources resources = null;
    /**
     * isTouchLocked treats SCROLLING as a user drag and then handleSeekMessage leaves the pager
     * alone; releaseViews sets this to null, after which isTouchLocked is false.
     */
    ScrollState scrollState = ScrollState.IDLE;
    /**
     * Decides what onStart loads: INITIALIZE (set by onCreate) runs the full first load,
     * LIST_UPDATE reloads the playlist held by the application, NO_UPDATE loads nothing. onStart
     * leaves it at LIST_UPDATE, onStop resets it to NO_UPDATE, and onActivityResult sets it from
     * the result of request codes 1 and 2.
     */
    private ListUpdateMode listUpdateMode = ListUpdateMode.NO_UPDATE;
    private PlayAudioHandler activityHandler;
    private AudioLongClickListener forwardLongClickListener;
    private AudioActivityLongClickListener reverseLongClickListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private View.OnClickListener magicOneListener;
    private View.OnClickListener magicTwoListener;
    private View.OnClickListener magicThreeListener;
    private View.OnClickListener magicFourListener;
    private View.OnClickListener magicFiveListener;
    private View.OnClickListener standardMixListener;
    private View.OnClickListener simpleMixListener;
    private View.OnClickListener activeMixListener;
    private View.OnTouchListener reverseTouchListener;
    private View.OnTouchListener playTouchListener;
    private View.OnTouchListener forwardTouchListener;
    private View.OnTouchListener songListTouchListener;
    private View.OnTouchListener playListTouchListener;
    private View.OnTouchListener nonStopTouchListener;
    private View.OnTouchListener spareTouchListener;
    private View.OnLongClickListener nonStopLongClickListener;
    private View.OnLongClickListener spareLongClickListener;
    private android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener;
    private View.OnClickListener extraAreaFirstListener;
    private View.OnClickListener extraAreaSecondListener;
    /**
     * Holds a PlayStatus value as an int; notifyValueWithService code 4 and loadInitialState write
     * it, and it is compared against PlayStatus.PLAY.getValue() to start the play animation and
     * the progress timer.
     */
    int playState = 0;
    /**
     * True while the service reports a seek state other than SeekState.NONE in a position update;
     * handleTrackChanged and applyControlState(DISABLE_ALL) clear it.
     */
    boolean seeking = false;
    /**
     * Remaining and elapsed amounts in the same unit as MusicAccessor.getDuration() and the
     * snapshot position; the remaining value is clamped so it never drops below zero, and both are
     * reset to 0 when controls are disabled.
     */
    long remainMillis = 0;
    long elapsedMillis = 0;
    /**
     * When true, position updates that arrive while seeking are not drawn; in this class it is
     * only read, in handlePositionUpdate.
     */
    boolean progressLocked = false;
    /**
     * Left and right bounds last used to build the custom seek bar drawable; updateProgressBar
     * rebuilds the drawable only when the new bounds differ from these or when forced.
     */
    int lastLeftInset = 0;
    int lastRightInset = 100;
    /**
     * Pixel width that updateProgressBar scales the service's left and right bounds into; while it
     * is 0 both computed insets come out as 0.
     */
    int barWidth = 0;
    /**
     * Set true by initViews; while true, loadInitialState does not ask the service for
     * GET_PLAY_LIST_INFO. In this class only initViews writes it.
     */
    boolean initializing = false;
    /**
     * Changed only by updateExclusiveFlag; while true, handleSeekMessage moves the pager without
     * smooth scrolling.
     */
    private boolean exclusiveFlag = false;
    /**
     * Popup states restored by onRestoreInstanceState; onWindowFocusChanged reopens each popup
     * whose flag is set and clears the flag, and onCreate starts both at false.
     */
    private boolean nonStopPopupPending = false;
    private boolean magicPopupPending = false;
    /**
     * Canceled and set to null in onPause, so a load still running when the screen is left does
     * not finish against it.
     */
    ArtworkLoadTask artworkLoadTask = null;
    int pendingIndex = 0;
    /**
     * Display size in pixels and density, read by initMetrics; density converts the dp sizes used
     * for header heights and the page margin.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    int pendingCount = 0;
    float density = 0.0f;
    /**
     * Pixel heights of the portrait layout bands; applyBackgrounds sizes its top stack from header
     * + subHeader + extraHeader, its bottom stack from bottomHeader + bottomExtra, and the middle
     * band from middleHeight.
     */
    int headerHeight = 0;
    int subHeaderHeight = 0;
    int extraHeaderHeight = 0;
    int middleHeight = 0;
    /**
     * Subtracted from the pager page margin in updatePageMargin.
     */
    int pageMarginAdjust = 0;
    int bottomHeaderHeight = 0;
    int bottomExtraHeight = 0;
    /**
     * Position in musicList of the playing track; notifyValueWithService codes 3 and 9 overwrite
     * it unless the clip customizer is open, and it is handed to ClipCustomizerActivity and to the
     * pager position messages.
     */
    int currentIndex = 0;
    /**
     * The page last chosen by selectPage; updateArtworkScale acts only when asked about this page.
     */
    int selectedPage = 0;
    /**
     * Artwork sizes whose ratio enlargedSize / defaultSize is the enlargement scale: 80 / 52 ≈
     * 1.54 in portrait, 100 / 72 ≈ 1.39 in landscape, as set by initMetrics; pageOffsetDp is the
     * dp offset added to the page margin.
     */
    int defaultSize = 52;
    private int enlargedSize = 80;
    private float pageOffsetDp = 60.5f;
    /**
     * Reused by every DateUtils.formatElapsedTime call so formatting does not allocate a new
     * builder each tick; it is not synchronized, so it is meant for one thread.
     */
    final StringBuilder timeBuilder = new StringBuilder();
    /**
     * Guards the write of uiHandler in releaseViews.
     */
    final Object lock = new Object();
    private Button clipCustomizerButton = null;
    /**
     * Static copy of the configuration orientation taken in onCreate; 1 is
     * Configuration.ORIENTATION_PORTRAIT. isDarkMode, initMetrics and applyTheme all branch on it.
     */
    static int orientation = 1;
    private View.OnClickListener clipCustomizerListener = null;
    private boolean clipCustomizerOpen = false;
    /**
     * Checked by showClipCustomizer, which refuses to open while it is true; handleSeekMessage
     * resets it to false when it moves the pager.
     */
    boolean clipOpenBlocked = false;
    /**
     * Remember whether a fast-forward or rewind start was sent, so updateForwardSeek and
     * updateRewindSeek send an end command only after a matching start.
     */
    boolean forwardActive = false;
    boolean rewindActive = false;
    /**
     * Set by animateArtworkIn while the artwork shrinks back before the link gate opens; onResume
     * clears it.
     */
    private boolean animating = false;
    /** Height of tex_player_bg_top2, measured by LayoutReadyListener. */
    int topBarHeight = 0;
    /** screenHeight minus topBarHeight, handed to LinkGateActivity. */
    int notificationBarSize = 0;

    /**
     * リソースの破棄処理.
     */
    private void releaseViews() {
		// Runs first because it dereferences every view and sends seek-end commands through
		// serviceController, both of which are set to null further down.
		clearClickListeners();

		/** オブジェクトリソースの破棄 */
		// ViewPager
		artworkPager.setOnPageChangeListener(null);

		// その他
		synchronized (lock) {
			// After this, anything that checks uiHandler under lock finds null and can tell the
			// screen has been released.
			this.uiHandler = null;
		}
		// The client is cleared before its field is set to null below; onDestroy has already
		// unregistered the callback.
		serviceController.clear();
		// The adapter drops its references and is detached from the pager, so neither holds onto
		// the other after the pager field is set to null.
		pagerAdapter.clearReferences();
		artworkPager.setAdapter(null);
		// Drawable.setCallback(null) removes the drawable's link back to the button, so the play
		// animation background no longer references the view after release.
		this.playButton.getBackground().setCallback(null);
		this.playButton = null;
		this.playSubButton = null;
		this.reverseButton = null;
		this.forwardButton = null;
		this.nonStopButton = null;
		this.magicMixButton = null;
		this.appIconButton = null;
		this.songListArea = null;
		this.songListIcon = null;
		this.songListText = null;
		this.playListArea = null;
		this.playListIcon = null;
		this.playListText = null;
		this.artworkPager = null;
		this.pagerAdapter = null;
		this.nonStopView = null;
		this.magicView = null;
		this.nonStopPopup = null;
		this.magicPopup = null;
        this.playSeekBar = null;
        this.remainTimeView = null;
        this.playTimeView = null;
        this.artistNameView = null;
        this.albumNameView = null;
        this.titleNameView = null;
        this.magicAllMixIcon = null;
        this.audioInfoArea = null;
        this.standardArea = null;
        this.simpleArea = null;
        this.activeArea = null;
        this.magic1Area = null;
        this.magic2Area = null;
        this.magic3Area = null;
        this.magic4Area = null;
        this.magic5Area = null;
        this.extraAreaFirst = null;
        this.extraAreaSecond = null;
		this.musicList = null;
		this.musicAccessor = null;
		this.progressTask = null;
		this.progressTimer = null;
		this.resources = null;
		this.scrollState = null;
		this.listUpdateMode = null;
		this.artworkLoadTask = null;
		this.serviceController = null;
		this.mixTraxService = null;
		this.activityHandler = null;

		this.forwardLongClickListener = null;
		this.reverseLongClickListener = null;
		this.seekBarListener = null;
        this.magicOneListener = null;
        this.magicTwoListener = null;
        this.magicThreeListener = null;
        this.magicFourListener = null;
        this.magicFiveListener = null;
        this.standardMixListener = null;
        this.simpleMixListener = null;
        this.activeMixListener = null;
        this.reverseTouchListener = null;
        this.playTouchListener = null;
        this.forwardTouchListener = null;
        this.songListTouchListener = null;
        this.playListTouchListener = null;
        this.nonStopTouchListener = null;
        this.spareTouchListener = null;
        this.nonStopLongClickListener = null;
        this.spareLongClickListener = null;
        this.pageChangeListener = null;
        this.extraAreaFirstListener = null;
        this.extraAreaSecondListener = null;
		this.clipCustomizerButton = null;
		this.clipCustomizerListener = null;
		// Because theme is static, this affects every instance: isDarkMode reports dark until
		// onCreate or onStart assigns a theme again.
		theme = null;
	}

    /**
     * {@inheritDoc}.
     */
    @Override
    public int getDisabledMenuItemId() {
        return R.id.ac_none_menu;
    }

    /**
     * Get music list. <br>
     * Depending on the status of activity the music list will be null.
     * @return a list of music accessors, empty array will be returned if music list is null
     */
    final List getMusicList() {
        // Returns a fresh empty ArrayList when no list has arrived yet, so callers can call size()
        // without a null check; anything added to that returned list is lost.
        return musicList == null ? new ArrayList() : musicList;
    }

    /**
     * Set music list. <br>
     * @param list {@link java.util.List}
     */
    private void setMusicList(final List list) {
        this.musicList = list;
    }

    /**
     * Get music accessor of current music.<br>
     * Depends on the status of activity the accessor may be null.
     * @return a music accessor of current music, an empty accessor will be returned if accessor is null
     */
    private MusicAccessor getMusicAccessor() {
        // Each call made while no accessor is set builds a new default MusicAccessor, so its
        // values are whatever the default constructor gives and writes to it do not persist.
        return musicAccessor == null ? new MusicAccessor() : musicAccessor;
    }

    /**
     * Set music accessor of current music.
     * @param accessor {@link jp.selvedex.mle.android.mixtrax.utils.MusicAccessor MusicAccessor}
     */
    void setMusicAccessor(final MusicAccessor accessor) {
        this.musicAccessor = accessor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any setContentView, which is why this comes
        // before the layout is chosen.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // clearAll comes from BaseActivity; when it is set this instance closes at once and every
        // later lifecycle method skips its work through the same check.
        if (clearAll) {
            this.finish();
        } else if (isReady()) {
            // The client is built first so that the callback can be registered and the service
            // obtained before any view code reads mixTraxService.
            this.serviceController = new MixTraxServiceClient(this, 4);
            // The handler exists before the callback is registered: service events (the analysis
            // thread's among them) may arrive while the layout is still being inflated.
            this.activityHandler = new PlayAudioHandler(this);
            this.serviceController.registerCallback();
            this.mixTraxService = this.serviceController.getService();
            this.resources = getResources();
            // The orientation is stored before resolveTheme and setContentView because isDarkMode
            // reads it to choose between the white and the dark layout.
            orientation = this.resources.getConfiguration().orientation;
			// resolveTheme needs mixTraxService, which was obtained on the line before the layout
			// choice.
			theme = resolveTheme();
            if (!isDarkMode()) {
                setContentView(R.layout.activity_playaudio_w);
			} else {
                setContentView(R.layout.activity_playaudio);
			}
            this.uiHandler = new Handler();

			// Order matters: initViews finds the views and builds the adapter and popups,
			// initPager attaches that adapter to the pager, and initMetrics sets the sizes and
			// registers the layout listener on the inflated background view.
			initViews();
            initPager();
            initMetrics();
			initOptionMenu();

            // Controls start disabled and time labels read zero until a non-empty list is loaded
            // in onStart.
            applyControlState(AutoMixMode.DISABLE_ALL);
            // Makes the first onStart take the full INITIALIZE path; the popup flags start false,
            // and onRestoreInstanceState may set them afterwards.
            this.listUpdateMode = ListUpdateMode.INITIALIZE;
            this.nonStopPopupPending = false;
            this.magicPopupPending = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isReady() && !clearAll) {
            // The theme setting may have changed in another screen while this one was stopped; it
            // is compared with the static theme to decide whether the whole layout must be
            // inflated again.
            final ThemeColor newTheme = resolveTheme();

			if (newTheme != theme) {
				theme = newTheme;

                if (!isDarkMode()) {
                    setContentView(R.layout.activity_playaudio_w);
				} else {
                    setContentView(R.layout.activity_playaudio);
				}
				// A new content view means new view objects, so the views, pager and option menu
				// are set up again; initMetrics is not rerun, so the size fields keep their
				// values.
				initViews();
				initPager();
				initOptionMenu();

                // The new play button has a static background, so the running animation is
                // restarted on it when the service is playing.
                if (this.playState == PlayStatus.PLAY.getValue()) {
                    startPlayAnimation();
                }

                // With tracks present, the seek bar is rebuilt from the service snapshot, with
                // force true so the custom drawable is built even if the bounds did not change,
                // and the track texts are redrawn.
                if (getMusicList().size() > 0) {
                    applyControlState(AutoMixMode.ENABLE_ALL);
                    PlayerSnapshot lastStatus = this.mixTraxService.getStatusSnapshot();
                    updateProgressBar(this.musicAccessor.getListIndex(),
                            lastStatus.length, lastStatus.offset, lastStatus.count, true);
                    this.playSeekBar.setMax(lastStatus.length);
                    refreshProgressBar();
                    updateSongInfo();
                } else {
                    applyControlState(AutoMixMode.DISABLE_ALL);
                }

                // ViewPager更新
                this.activityHandler.sendMessage(Message.obtain(activityHandler, R.id.notify_pager_update, null));
            }

            // INITIALIZE runs the full first load: the playlist and play state, the service play
            // index, an immediate list redraw through handleListUpdated, then a database and media
            // store check and an initial analysis request. LIST_UPDATE only reloads the playlist
            // and play state, and NO_UPDATE loads nothing.
            switch (this.listUpdateMode) {
            case INITIALIZE:
                prepareInitialState();
                loadInitialState();
                this.currentIndex = this.serviceController.getService().getPlayIndex();
                // Passes handleListUpdated the same shape notifyValueWithService posts for code 3,
                // a PlaybackEvent in obj, so the first draw does not wait for a service event.
                handleListUpdated(Message.obtain(activityHandler, 3, PlaybackEvent.UPDATED));
                this.serviceController.sendIntAndStringCommand(ServiceCommand.CHECK_DB_AND_MEDIASTORE.getValue(), 0, null);
                this.serviceController.sendIntAndStringCommand(ServiceCommand.START_ANALYSIS.getValue(),
                        AnalysisMode.INITIAL.getCode(), null);
                break;
            case LIST_UPDATE:
                loadInitialState();
                break;
            default:
                break;
            }
            // Set after the switch so the next onStart reloads unless onStop resets it to
            // NO_UPDATE first.
            this.listUpdateMode = ListUpdateMode.LIST_UPDATE;
            // The three track texts are selected while the screen is started and deselected in
            // onStop.
            this.titleNameView.setSelected(true);
            this.artistNameView.setSelected(true);
            this.albumNameView.setSelected(true);

            // Puts every artwork on the pager back to scale 1 at once, without animation, and
            // restores the text alpha of any view that was enlarged.
            setArtworkAnimated(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReady() && !clearAll) {
            // Listeners are attached here because onPause and every startActivity call detach
            // them.
            setClickListeners();
            setAnimating(false);
            // Reopens the gate that showClipCustomizer closed, so notifyValueWithService applies list
            // and index updates again.
            this.clipCustomizerOpen = false;
            // Settings may have changed while the screen was paused, so the toggle buttons and
            // style checks are read from the service again.
            updateToggleStates();

            // Jumps to the current track's page without animation, which also updates
            // selectedPage, the artwork scale and the exclusive flag.
            selectPage(currentIndex, false);
            refreshProgressBar();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isReady() && !clearAll) {
            // Stops a pending artwork load so it does not finish against a screen that is leaving.
            if (this.artworkLoadTask != null) {
                this.artworkLoadTask.cancel(true);
                this.artworkLoadTask = null;
            }
            // Also ends any running fast-forward or rewind, because clearClickListeners sends the
            // seek-end commands.
            clearClickListeners();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isReady() && !clearAll) {
            // NO_UPDATE makes the next onStart skip reloading unless something sets LIST_UPDATE in
            // between, as onActivityResult does for RESULT_OK.
            this.listUpdateMode = ListUpdateMode.NO_UPDATE;
            this.titleNameView.setSelected(false);
            this.artistNameView.setSelected(false);
            this.albumNameView.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isReady() && !clearAll) {
            // The callback is unregistered first so no service event reaches the views released
            // below; the timer is stopped while its fields are still set.
            this.serviceController.unregisterCallback();
            stopProgressTimer();
            releaseViews();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.isReady() && !this.clearAll) {
            // Only whether each popup was showing is saved; onRestoreInstanceState turns these
            // into the pending flags that onWindowFocusChanged acts on.
            outState.putBoolean("non_stop_pop_show", this.nonStopPopup.isShowing());
            outState.putBoolean("magic_pop_show", this.magicPopup.isShowing());
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.isReady() && !this.clearAll) {
            this.nonStopPopupPending = savedInstanceState
                    .getBoolean("non_stop_pop_show");
            this.magicPopupPending = savedInstanceState
                    .getBoolean("magic_pop_show");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data leaves listUpdateMode unchanged and, for request code 1, leaves
        // the listeners detached until onResume.
        if (data == null) {
            return;
        }
        // Request code 1 also reattaches listeners here; for codes 1 and 2, RESULT_OK requests a
        // playlist reload at the next onStart, RESULT_CANCELED requests none, and other result
        // codes keep the current mode.
        if (requestCode == 1) {
            setClickListeners();
            final int result = resultCode;
            switch (result) {
            case Activity.RESULT_OK:
                this.listUpdateMode = ListUpdateMode.LIST_UPDATE;
                break;
            case Activity.RESULT_CANCELED:
                this.listUpdateMode = ListUpdateMode.NO_UPDATE;
                break;
            default:
                break;
            }
        } else if (requestCode == 2) {
            final int result = resultCode;
            switch (result) {
            case Activity.RESULT_OK:
                this.listUpdateMode = ListUpdateMode.LIST_UPDATE;
                break;
            case Activity.RESULT_CANCELED:
                this.listUpdateMode = ListUpdateMode.NO_UPDATE;
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.isReady() && !this.clearAll && hasFocus) {
			// Backgrounds are rebuilt on every focus gain, which is safe to repeat because
			// applyBackgrounds first removes the views it added before.
			applyTheme();

            // The title shows the track counter, such as " [ 5 / 20 ]", or is empty when the list
            // is empty.
            setTitleText(buildTrackCounter());
            updateArtworkScale(this.currentIndex);

            // The popups are reopened only once the window has focus, because showing a PopupWindow
            // before its anchor's window is attached fails.
            if (this.nonStopPopupPending) {
                this.nonStopPopupPending = false;
                this.nonStopPopup.showAsDropDown(this.nonStopView,
                        0, 0);
            }
            if (this.magicPopupPending) {
                this.magicPopupPending = false;
                this.magicPopup.showAsDropDown(this.magicView,
                        0, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both popups are null after releaseViews, and the back key is then ignored.
        if (this.nonStopPopup == null || this.magicPopup == null) {
            return;
        } else if (!this.nonStopPopup.isShowing() && !this.magicPopup.isShowing()) {
            // With no popup open the task is moved to the back instead of finishing, so playback
            // and this screen stay alive.
            moveTaskToBack(true);
        } else {
            if (this.nonStopPopup.isShowing()) {
                this.nonStopPopup.dismiss();
            }
            if (this.magicPopup.isShowing()) {
                this.magicPopup.dismiss();
            }
        }
    }

    @Override
    public void onClick(final View view) {
        super.onClick(view);
        handleClick(view.getId());
    }

    /**
     * Public so other listeners can route a view id through the same switch; whatever the id, both
     * popups are dismissed at the end.
     */
    public void handleClick(final int viewId) {
        switch (viewId) {
        case R.id.appIconButton:
            onBackPressed();
            break;
        // The artist view's tag, the string "true" or "false", records which line shows next. With
        // no tag yet, the first tap shows the album and sets "true"; the next tap shows the artist
        // again and sets "false".
        case R.id.audioInfoArea: {
            if (this.artistNameView.getTag() != null && this.artistNameView.getTag().equals("true")) {
                this.albumNameView.setVisibility(View.GONE);
                this.artistNameView.setVisibility(View.VISIBLE);
                this.artistNameView.requestFocus();
                this.artistNameView.setTag("false");
            } else {
                this.artistNameView.setVisibility(View.GONE);
                this.albumNameView.setVisibility(View.VISIBLE);
                this.albumNameView.requestFocus();
                this.artistNameView.setTag("true");
            }
            break;
        }
        // This toggle only changes the local selected state, the tag and the all-mix icon; no
        // command is sent to the service here.
        case R.id.magicmix_button: {
            if (this.magicPopup.isShowing()) {
                this.magicPopup.dismiss();
            } else {
                if (this.magicMixButton.getTag() != null && this.magicMixButton.getTag().equals("true")) {
                    this.magicMixButton.setSelected(false);
                    this.magicMixButton.setTag("false");
                    this.magicAllMixIcon.setVisibility(View.GONE);
                } else {
                    this.magicMixButton.setSelected(true);
                    this.magicMixButton.setTag("true");
                    this.magicAllMixIcon.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
        // Requests the opposite of the button's current selection as the NON_STOP_MIX setting. The
        // button is held pressed and a progress indicator shown; handleNonStopMessage releases
        // both when the service answers.
        case R.id.nonstopmix_button: {
            if (this.nonStopPopup.isShowing()) {
                this.nonStopPopup.dismiss();
            } else {
                if (this.nonStopButton.isSelected()) {
                    this.nonStopButton.setPressed(true);
                    final int[] args = {
                            ((SettingKey.NON_STOP_MIX)).getValue(),
                            ((SwitchState2.OFF)).getValue()
                    };
                    this.serviceController.sendIntArrayCommand(ServiceCommand.SET_SETTING_VALLE.getValue(),
                            args, null);
                    showProgress();
                } else {
                    this.nonStopButton.setPressed(true);
                    final int[] args = {
                            ((SettingKey.NON_STOP_MIX)).getValue(),
                            ((SwitchState2.ON)).getValue()
                    };
                    this.serviceController.sendIntArrayCommand(ServiceCommand.SET_SETTING_VALLE.getValue(),
                            args, null);
                    showProgress();
                }
            }
            break;
        }
        // A tag of "true" means the play animation is running: the tap restores the static play
        // background, shows the sub button and sends PAUSE. Any other tag resumes the service's
        // current play index with restart true.
        case R.id.btn_player_play:
            if (this.playButton.getTag() != null && this.playButton.getTag().equals("true")) {
                this.playButton.setTag("false");
                if (!isDarkMode()) {
                    this.playButton.setBackgroundResource(R.drawable.btn_player_play_w);
				} else {
                    this.playButton
                            .setBackgroundResource(R.drawable.btn_player_play);
				}
                this.playButton.setSelected(false);
                this.playSubButton.setVisibility(View.VISIBLE);
                this.serviceController.sendIntAndStringCommand(ServiceCommand.PAUSE.getValue(), 0, null);
            } else {
                playIndex(this.mixTraxService.getPlayIndex(), true);
            }
            break;
        // The service's current playback position is passed as the PREVIOUS_MUSIC argument; both
        // skip commands are sent only when the list is non-empty.
        case R.id.btn_player_reverse:
            if (this.getMusicList().size() != 0) {
                final int index = this.mixTraxService.getCurrentPosition();
                this.serviceController.sendIntAndStringCommand(ServiceCommand.PREVIOUS_MUSIC
                        .getValue(), index, null);
            }
            break;
        case R.id.btn_player_forward:
            if (this.getMusicList().size() != 0) {
                this.serviceController.sendIntAndStringCommand(ServiceCommand.NEXT_MUSIC.getValue(), 0, null);
            }
            break;
        case R.id.songListArea:
            // 全ソング
            openSonglist();
            break;
        case R.id.PlayListArea:
            // プレイリスト
            openPlaylist();
            break;
        default:
            break;
        }
        if (this.nonStopPopup.isShowing()) {
            this.nonStopPopup.dismiss();
        }
        if (this.magicPopup.isShowing()) {
            this.magicPopup.dismiss();
        }
    }

    @Override
    public void onResultCode(String tag, Bundle params, int resultCode) {
        // Any result code from the quick option dialog only closes it.
        if (tag.equals("DIALOG_TAG_QUICK_OPTION")) {
            dismissQuickDialog(tag);
        }
    }

    /**
     * Shares the text placed under "share_text" by showQuickOptions through a chooser; if no
     * activity can take it, the exception is swallowed so the dialog still closes.
     */
    @Override
    public void onResult(String tag, Bundle bundle) {
        final String action = Intent.ACTION_SEND;
        final String type = "text/plain";
        if (tag.equals("DIALOG_TAG_QUICK_OPTION")) {
            try {
                final String subject = bundle.getString("share_text");
                final Intent intent = new Intent();
                intent.setAction(action);
                intent.setType(type);
                intent
                        .putExtra(Intent.EXTRA_TEXT, subject);
                startActivity(Intent.createChooser(intent, getResources()
                        .getString(R.string.DJ118)));
            } catch (ActivityNotFoundException e) {
            }
            dismissQuickDialog(tag);
        }
    }

    @Override
    public void onFailure(String tag, Bundle bundle) {
        // The quick option bundle already holds music_id, title, artist and album, so it is passed
        // unchanged to the exclusion dialog, which is opened before the quick dialog is dismissed.
        if (tag.equals("DIALOG_TAG_QUICK_OPTION")) {
            showExcludeDialog(bundle);
            dismissQuickDialog(tag);
        }
    }

    /**
     * Result 0 excludes the song by its id, 1 the artist by name, 2 the album by album and artist
     * name; each holder carries ExclusionState.EXCLUSION as its first primary id.
     */
    @Override
    public void onDialogButtonClicked(String tag, Bundle bundle, int resultCode) {
        if (tag.equals("DIALOG_TAG_EXCLUDE_LIST")) {
            final int musicId = bundle.getInt("music_id");
            final String album = bundle.getString("album_name");
            final String artist = bundle.getString("artist_name");
            switch (resultCode) {
            case 0: {
                final MusicListHolder holder = new MusicListHolder(SearchCategory.MUSIC);
                holder.
                        addPrimaryId(Integer
                        .valueOf(ExclusionState.EXCLUSION
                        .getCode()));
                holder.addSecondaryId(Integer
                        .valueOf(musicId));
                this.serviceController.sendExclusionCommand(ServiceCommand.SET_EXCLUSION_MUSIC
                        .getValue(), holder);
            }
                break;
            case 1: {
                final MusicListHolder holder = new MusicListHolder(SearchCategory.ARTIST);
                holder.addPrimaryId(Integer
                        .valueOf(ExclusionState.EXCLUSION
                        .getCode()));
                holder.addPrimaryName(artist);
                this.serviceController.sendExclusionCommand(ServiceCommand.SET_EXCLUSION_MUSIC
                        .getValue(), holder);
            }
                break;
            case 2: {
                final MusicListHolder holder = new MusicListHolder(SearchCategory.ALBUM);
                holder.addPrimaryId(Integer
                        .valueOf(ExclusionState.EXCLUSION
                        .getCode()));
                holder.addSecondaryName(album);
                holder.addPrimaryName(artist);
                this.serviceController.sendExclusionCommand(ServiceCommand.SET_EXCLUSION_MUSIC
                        .getValue(), holder);
            }
                break;
            default:
                break;
            }
            // The end command and the progress indicator follow whatever the result code was,
            // including codes that sent no exclusion.
            this.serviceController.sendIntAndStringCommand(
                    ServiceCommand.SET_EXCLUSION_MUSIC_END.getValue(), 0, null);
            showProgress();
            dismissExcludeDialog(tag);
        }
    }

    @Override
    public void onDismiss(String tag, Bundle bundle) {
        if (tag.equals("DIALOG_TAG_QUICK_OPTION")) {
             dismissQuickDialog(tag);
        } else if (tag.equals("DIALOG_TAG_EXCLUDE_LIST")) {
            dismissExcludeDialog(tag);
        }
    }

    @Override
    public void notifyValueWithService(final Object arg0, final Object arg1, final Object arg2, PlaybackEvent eventType, int eventCode) {
        // Events that arrive after the activity is destroyed are dropped before any field is
        // touched.
        if (isDestroyed()) {
            return;
        }
        switch (eventCode) {
        // Only the progress value equal to AnalysisEvent.INITAL_END is passed on; every other
        // analysis progress value is ignored.
        case 7: {
            final Integer progress = ((Integer)arg0);
            if (progress != null
                    && AnalysisEvent.INITAL_END.getValue() == progress.intValue()) {
                this.activityHandler.sendMessage(Message.obtain(activityHandler, eventCode, null));
            }
        }
            break;
        // arg0 is the new list and arg1 the new index; while the clip customizer is open both are
        // kept as they were, yet the application playlist is still set from getMusicList and the
        // message is still posted.
        case 3:
            if (!this.clipCustomizerOpen) {
                this.setMusicList(((List)arg0));
                this.currentIndex = ((Integer)arg1);
            }
            getMixTraxApp().setPlaylist(getMusicList());
            this.activityHandler.sendMessage(Message.obtain(activityHandler, eventCode, eventType));
            break;
        // Only the index comes from arg1; the exclusive flag is updated for a play event, and the
        // current accessor and the message follow only when the list is non-empty, with arg2 as
        // the message object.
        case 9:
            if (!this.clipCustomizerOpen) {
                this.currentIndex = ((Integer)arg1);
            }
            updateExclusiveFlag(this.currentIndex, 1);
            if (getMusicList().size() != 0) {
                updateCurrentMusic(getMusicList(),
                        this.currentIndex);
                this.activityHandler.sendMessage(Message.obtain(activityHandler, eventCode, arg2));
            }
            break;
        // The play state is stored before posting so a handler reading playState sees the new
        // value.
        case 4:
            this.playState = (Integer)arg0;
            this.activityHandler.sendMessage(Message
                    .obtain(activityHandler, eventCode, Integer.valueOf(this.playState)));
            break;
        case 8:
            activityHandler.sendMessage(Message.obtain(activityHandler, eventCode, arg0));
            break;
        case 11:
            this.activityHandler.sendEmptyMessage(eventCode);
            break;
        case 14: {
            activityHandler.sendMessage(Message.obtain(activityHandler, eventCode, null));
            break;
        }
        case 15:
        	activityHandler.sendMessage(Message.obtain(activityHandler, eventCode, arg0));
            break;
        default:
            break;
        }
    }

    /**
     * Called by onStart just before loadInitialState on the INITIALIZE path.
     */
    private void prepareInitialState() {
    }

    /**
     * ダイアログを表示
     */
    final void showNonStopDialog() {
        // DialogManager is a shared instance keyed by dialog number; a new click listener is added
        // only when dialog 2 is not already open, so repeated calls do not stack dialogs.
        final DialogManager manager = DialogManager
                .getInstance();
        if (!manager.isDialogOpen(2)) {
            manager
                    .addClickListener(new PlayAudioDialogListener(this));
            manager.showDialog(this,
                    2);
        }
    }

    /**
     * プレイリスト更新時の画面反映
     *
     * @param msg {@link android.os.Message Message}
     */
    void handleListUpdated(final Message msg) {
        // The progress indicator is removed for any list message, even one whose event is not
        // UPDATED.
        this.activityHandler.sendMessage(Message.obtain(activityHandler, R.id.notify_remove_progress, null));
        if ((PlaybackEvent) msg.obj == PlaybackEvent.UPDATED) {
            // Texts, duration and seek bar maximum are redrawn only when updateCurrentMusic
            // reports a different track id; theme, title and control state are refreshed on every
            // UPDATED event.
            if (updateCurrentMusic(getMusicList(), this.currentIndex)) {
                this.artistNameView.setText(getMusicAccessor().getArtist());
                this.albumNameView.setText(getMusicAccessor().getAlbum());
                this.titleNameView.setText(getMusicAccessor().getTitle());
                this.remainMillis = getMusicAccessor().getDuration();
                this.remainTimeView.setText("-" + DateUtils.formatElapsedTime(this.timeBuilder, this.remainMillis));
                this.playSeekBar.setMax((int)this.remainMillis);
            }
            applyTheme();
            setTitleText(buildTrackCounter());
            if (getMusicList().size() > 0) {
                // applyControlState handles this mode in the same branch as ENABLE_ALL, so the mix
                // buttons still follow the service settings.
                applyControlState(AutoMixMode.ENABLE_ALL_WITHOUT_MAGICMIX_NONSTOPMIX);
            } else {
                applyControlState(AutoMixMode.DISABLE_ALL);
            }
            this.activityHandler.sendMessage(Message.obtain(activityHandler, R.id.notify_pager_update, null));
        }
    }

    /**
     * 楽曲切り替え時の画面反映
     *
     * @param msg {@link android.os.Message Message}
     */
    void handleTrackChanged(final Message msg) {
        // obj must be an Integer; 0 redraws the track texts and the counter, any other value only
        // resets seeking and moves the pager.
        if (((Integer)msg.obj).intValue() == 0) {
            updateSongInfo();
            setTitleText(buildTrackCounter());
        }
        this.seeking = false;
        // arg1 1 asks for a smooth scroll, in the same shape handleSeekMessage reads: arg1 as the
        // flag and obj as the page.
        this.activityHandler.sendMessage(Message.obtain(activityHandler, R.id.notify_pager_position,
                1, 0, Integer.valueOf(this.currentIndex)));
    }

    /**
     * 再生状態変更時の画面反映
     *
     * @param msg {@link android.os.Message Message}
     */
    void handlePlayStateChanged(final Message msg) {
        final long zero = 0L;
        // The animation is started only when the button shows the static background (tag "false")
        // and the state is PLAY.
        if (this.playButton.getTag() != null && this.playButton.getTag().equals("false")
                && this.playState == PlayStatus.PLAY.getValue()) {
            startPlayAnimation();
        }
        if (this.playState == PlayStatus.PLAY.getValue()) {
            startProgressTimer();
        } else {
            // When not playing, the labels and seek bar are set once from the service snapshot and
            // the timer is stopped. For example, a duration of 200 and a position of 250 give a
            // remaining value clamped to 0.
            final int position = this.mixTraxService.getStatusSnapshot().position;
            this.elapsedMillis = position;
            this.playTimeView.setText(DateUtils.formatElapsedTime(this.timeBuilder, position));
            final long remain = getMusicAccessor().getDuration() - position;
            this.remainMillis = remain >= 0L ? remain : zero;
            this.remainTimeView.setText("-" + DateUtils.formatElapsedTime(this.timeBuilder, this.remainMillis));
            this.playSeekBar.setProgress(position);
            stopProgressTimer();
            this.playButton.setTag("false");
            if (!isDarkMode()) {
                this.playButton.setBackgroundResource(R.drawable.btn_player_play_w);
            } else {
                this.playButton.setBackgroundResource(R.drawable.btn_player_play);
            }
            this.playButton.setSelected(false);
            this.playSubButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 再生位置の更新
     *
     * @param msg {@link android.os.Message Message}
     */
    void handlePositionUpdate(final Message msg) {
        // obj is an int array of at least seven values: list index, total width, left bound, right
        // bound, position, seek state and update flag, in that order.
        final int[] values = (int[]) msg.obj;
        final int listIndex = values[0];
        final int totalWidth = values[1];
        final int left = values[2];
        final int right = values[3];
        final int position = values[4];
        final int seekState = values[5];
        final int updateFlag = values[6];
        // A position below the last elapsed value is drawn even when the update flag is not 0; for
        // example, elapsed 120 and position 30 count as rewound.
        final boolean rewound = position < this.elapsedMillis;
        if (updateFlag == 0 || rewound) {
            if (SeekState.NONE.getValue() != seekState) {
                this.seeking = true;
            } else {
                this.seeking = false;
            }
            // An update is drawn unless the progress is locked while seeking, and only when it
            // concerns the track the accessor holds.
            if ((!this.progressLocked || !this.seeking) && isCurrentIndex(listIndex)) {
                updateProgressBar(listIndex, totalWidth, left, right, false);
                this.elapsedMillis = position;
                this.playTimeView.setText(DateUtils.formatElapsedTime(this.timeBuilder, position));
                final long remain = getMusicAccessor().getDuration() - position;
                this.remainMillis = remain < 0L ? 0L : remain;
                this.remainTimeView.setText("-" + DateUtils.formatElapsedTime(this.timeBuilder, this.remainMillis));
                this.playSeekBar.setProgress(position);
                // A seek that lands on 0 with non-stop mix off is treated as finished.
                if (this.seeking && position == 0) {
                    final int nonStopState = this.mixTraxService
                            .getSettingById(SettingKey.NON_STOP_MIX.getValue());
                    if (SwitchState2.OFF.getValue() == nonStopState) {
                        this.seeking = false;
                    }
                }
            }
        }
    }

    /**
     * ノンストップミックス設定結果の反映
     *
     * @param msg {@link android.os.Message Message}
     */
    void handleNonStopMessage(final Message msg) {
        // obj is an Object array of [Boolean enabled, Integer setting key, Integer setting value];
        // anything but the NON_STOP_MIX key is ignored.
        final Object[] obj = (Object[]) msg.obj;
        final boolean enabled = (Boolean)obj[0];
        final int settingKey = (Integer)obj[1];
        final int keyValue = (Integer)obj[2];
        if (SettingKey.NON_STOP_MIX.getValue() == settingKey) {
            hideProgress();
            this.nonStopButton.setPressed(false);
            // OFF deselects non-stop, disables magic mix and hides the clip button. ON with
            // enabled true selects everything; ON with enabled false shows an explanation dialog
            // and leaves the UI in the off state.
            if (((SwitchState2.OFF)).getValue() == keyValue) {
                this.nonStopButton.setEnabled(true);
                this.nonStopButton.setSelected(false);
                this.magicMixButton.setEnabled(false);
                if (this.clipCustomizerButton != null) {
                    this.clipCustomizerButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (enabled) {
                    this.nonStopButton.setEnabled(true);
                    this.nonStopButton.setSelected(true);
                    this.magicMixButton.setEnabled(true);
                    if (this.clipCustomizerButton != null) {
                        this.clipCustomizerButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    final StringBuilder messageBuilder = new StringBuilder()
                            .append(getString(R.string.DJ011_1))
                            .append("\n\n").append(getString(R.string.DJ010_3))
                            .append(getString(R.string.DJ011_3))
                            .append(getString(R.string.DJ010_4))
                            .append(getString(R.string.DJ010_5))
                            .append("\n").append(getString(R.string.DJ010_6));
                    // The fragment tag lookup keeps a second copy of the dialog from opening while
                    // one is showing.
                    MessageDialogFragment fragment = (MessageDialogFragment)this.getFragmentManager()
                            .findFragmentByTag("DIALOG_TAG_NON_STOP_MIX");
                    if (fragment == null) {
                        final DialogBuilder builder = new DialogBuilder();
                        builder.setMessage(messageBuilder.toString());
                        builder.setPositiveButtonId(R.string.DJ012);
                        builder.build().show(
                                this.getFragmentManager(),
                                "DIALOG_TAG_NON_STOP_MIX");
                    }
                    this.nonStopButton.setSelected(false);
                    this.magicMixButton.setEnabled(false);
                    if (this.clipCustomizerButton != null) {
                        this.clipCustomizerButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * ダイアログを表示
     * @param msg {@link android.os.Message Message}
     */
    void showMagicDialog(final Message msg) {
        // Same pattern as showNonStopDialog, for dialog number 1; msg is not read.
        final DialogManager manager = DialogManager
                .getInstance();
        if (!manager.isDialogOpen(1)) {
            manager.addClickListener(new DialogPositiveListener(this));
            manager.showDialog(this,
                    1);
        }
    }

    /**
     * ページ位置の更新
     * @param msg {@link android.os.Message Message}
     */
    void handleSeekMessage(final Message msg) {
        // While the user drags the pager, position messages are ignored entirely, and
        // clipOpenBlocked stays set as well.
        if (!isTouchLocked()) {
            boolean flag = !isExclusive() && msg.arg1 == 1;
            selectPage((Integer)msg.obj, flag);
            if (this.clipOpenBlocked) {
                this.clipOpenBlocked = false;
            }
        }
    }

    /** 早送りの開始/終了をサービスへ通知する。 */
    public void updateForwardSeek(final boolean state,
            final ClientType clientType) {
        // A true state always sends START; a false state sends END only if a start was sent
        // before. For example, the call from clearClickListeners on every pause sends nothing
        // unless a fast-forward was running.
        if (this.forwardActive || state) {
            this.forwardActive = state;
            if (state) {
                this.serviceController.sendIntAndStringCommand(
                        ServiceCommand.FORWARD_MUSIC_START.getValue(),
                        clientType.getValue(), null);
            } else {
                this.serviceController.sendIntAndStringCommand(
                        ServiceCommand.FORWARD_MUSIC_END.getValue(),
                        clientType.getValue(), null);
            }
        }
    }

    /** 巻き戻しの開始/終了をサービスへ通知する。 */
    public void updateRewindSeek(final boolean state,
            final ClientType clientType) {
        // Same rule as updateForwardSeek, tracked by rewindActive.
        if (this.rewindActive || state) {
            this.rewindActive = state;
            if (state) {
                this.serviceController.sendIntAndStringCommand(
                        ServiceCommand.REWIND_MUSIC_START.getValue(),
                        clientType.getValue(), null);
            } else {
                this.serviceController.sendIntAndStringCommand(
                        ServiceCommand.REWIND_MUSIC_END.getValue(),
                        clientType.getValue(), null);
            }
        }
    }

    /**
     * 現在のインデックスのアートワークViewを取得.
     * @return {@link android.view.View View}
     */
    private View getCurrentArtworkView() {
        // Finds the page whose tag equals currentIndex as an Integer; it returns null when that
        // page is not currently attached to the pager, so callers must check for null.
        final RelativeLayout artworkArea = (RelativeLayout)this.artworkPager
                .findViewWithTag(Integer.valueOf(this.currentIndex));
        if (artworkArea == null) {
            return null;
        }
        View currentArtwork = artworkArea
                .findViewById(R.id.artwork_image_view);
        if (currentArtwork == null) {
            return null;
        }
        return currentArtwork;
    }

    /**
     * ViewPagerの子Viewのインデックスを元にアートワークViewを取得.
     * @param index int type
     * @return {@link android.view.View View}
     */
    private View getArtworkViewAt(final int index) {
        // index is the pager's child order, not an adapter position, so it does not match a track
        // index.
        final RelativeLayout artworkArea = (RelativeLayout)this.artworkPager
                .getChildAt(index);
        if (artworkArea == null) {
            return null;
        }
        View currentArtwork = artworkArea
                .findViewById(R.id.artwork_image_view);
        if (currentArtwork == null) {
            return null;
        }
        return currentArtwork;
    }

    /**
     * 「現在の曲目/楽曲すべての曲数」を構築して返す。
     * @return {@link java.lang.String String}
     */
    private String buildTrackCounter() {
        // Example: play index 4 with 20 tracks gives " [ 5 / 20 ]"; with magic mix on the total is
        // shown as " [ 5 / ∞ ]". An empty list gives "".
        String displayText = "";
        if (this.getMusicList().size() != 0) {
            final int magicState = this.mixTraxService
                    .getSettingById(SettingKey.MAGIC_MIX.getValue());
            displayText = " [ "
                    + (OnOffState.ON.getValue() == magicState ? String.valueOf(
                    this.mixTraxService.getPlayIndex() + 1)
                    + " / \u221e" : String.valueOf(this.mixTraxService
                    .getPlayIndex() + 1)
                    + " / "
                    + String.valueOf(this.getMusicList().size()));
            displayText += " ]";
        }
        return displayText;
    }

    /**
     * ノンストップミックスのスタイル表示を変更.
     * @param displayMode int type
     */
    void updateModeChecks(final int displayMode) {
        // Reads views from the non-stop popup content, so it needs initViews to have run; the
        // chosen style gets enable_color, the other two get white in dark mode or white_theme_text
        // otherwise.
        final TextView standardText = (TextView)this.nonStopPopup.getContentView()
                .findViewById(R.id.standard_text);
        final TextView simpleText = (TextView)this.nonStopPopup.getContentView()
                .findViewById(R.id.simple_text);
        final TextView activeText = (TextView)this.nonStopPopup.getContentView()
                .findViewById(R.id.active_text);
        final ImageView standardCheck = (ImageView)this.nonStopPopup
                .getContentView().findViewById(R.id.standard_checkimage);
        final ImageView simpleCheck = (ImageView)this.nonStopPopup.getContentView()
                .findViewById(R.id.simple_checkimage);
        final ImageView activeCheck = (ImageView)this.nonStopPopup.getContentView()
                .findViewById(R.id.active_checkimage);
        final DisplayMode mode = DisplayMode.fromValue(displayMode);
        final int color = this.getResources().getColor(R.color.enable_color);
        switch (mode) {
        case STANDARD:
            standardText.setTextColor(color);
            if (!isDarkMode()) {
                int textColor = this.getResources().getColor(R.color.white_theme_text);
                simpleText.setTextColor(textColor);
                activeText.setTextColor(textColor);
            } else {
                simpleText.setTextColor(0xFFFFFFFF);
                activeText.setTextColor(0xFFFFFFFF);
            }
            standardCheck.setVisibility(View.VISIBLE);
            standardCheck.setSelected(true);
            simpleCheck.setVisibility(View.INVISIBLE);
            simpleCheck.setSelected(false);
            activeCheck.setVisibility(View.INVISIBLE);
            activeCheck.setSelected(false);
            break;
        case SIMPLE:
            simpleText.setTextColor(color);
            if (!isDarkMode()) {
                int textColor = this.getResources().getColor(R.color.white_theme_text);
                standardText.setTextColor(textColor);
                activeText.setTextColor(textColor);
            } else {
                standardText.setTextColor(0xFFFFFFFF);
                activeText.setTextColor(0xFFFFFFFF);
            }
            standardCheck.setVisibility(View.INVISIBLE);
            standardCheck.setSelected(false);
            simpleCheck.setVisibility(View.VISIBLE);
            simpleCheck.setSelected(true);
            activeCheck.setVisibility(View.INVISIBLE);
            activeCheck.setSelected(false);
            break;
        case ACTIVE:
            activeText.setTextColor(color);
            if (!isDarkMode()) {
                int textColor = this.getResources().getColor(R.color.white_theme_text);
                standardText.setTextColor(textColor);
                simpleText.setTextColor(textColor);
            } else {
                standardText.setTextColor(0xFFFFFFFF);
                simpleText.setTextColor(0xFFFFFFFF);
            }
            standardCheck.setVisibility(View.INVISIBLE);
            standardCheck.setSelected(false);
            simpleCheck.setVisibility(View.INVISIBLE);
            simpleCheck.setSelected(false);
            activeCheck.setVisibility(View.VISIBLE);
            activeCheck.setSelected(true);
            break;
        default:
            break;
        }
    }

    /** 楽曲情報を更新 */
    private void updateSongInfo() {
        // 1. 楽曲情報
        this.artistNameView.setText(getMusicAccessor().getArtist());
        // The remaining time is reset to the whole duration while the elapsed value is kept, and
        // the seek bar maximum is set to the duration.
        this.albumNameView.setText(getMusicAccessor().getAlbum());
        this.titleNameView.setText(getMusicAccessor().getTitle());

        // 2. 残り時間
        this.remainMillis = getMusicAccessor().getDuration();
        this.remainTimeView.setText("-" + DateUtils.formatElapsedTime(this.timeBuilder, this.remainMillis));

        // 3. 経過時間
        this.playTimeView.setText(DateUtils.formatElapsedTime(this.timeBuilder, this.elapsedMillis));

        // 4. シークバー
        this.playSeekBar.setProgress((int)this.elapsedMillis);
        this.playSeekBar.setMax((int)this.remainMillis);
    }

    /**
     * 横画面時に背景を設定.
     * @param mixType int type
     */
    private void applyOptionBackground(final int mixType) {
        // Landscape backgrounds, one top and bottom pair per mix type; a mix type not listed
        // leaves both resource ids at 0.
        int bottomLayout;
        int topLayout;
        if (mixType == MixType.ALBUM.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_album;
            topLayout = R.drawable.tex_player_bg_top_ver_album;
        } else if (mixType == MixType.ALL_MIX.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_all;
            topLayout = R.drawable.tex_player_bg_top_ver_all;
        } else if (mixType == MixType.ARTIST.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_artist;
            topLayout = R.drawable.tex_player_bg_top_ver_artist;
        } else if (mixType == MixType.RECOMMEND_BEAT_MIX.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_beat;
            topLayout = R.drawable.tex_player_bg_top_ver_beat;
        } else if (mixType == MixType.RECOMMEND_CHIL_MIX.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_chill;
            topLayout = R.drawable.tex_player_bg_top_ver_chill;
        } else if (mixType == MixType.RECOMMEND_DISTORTION_MIX
                .getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_distortion;
            topLayout = R.drawable.tex_player_bg_top_ver_distortion;
        } else if (mixType == MixType.FOLDER_MIX.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_folder;
            topLayout = R.drawable.tex_player_bg_top_ver_folder;
        } else if (mixType == MixType.YEAR.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_generation;
            topLayout = R.drawable.tex_player_bg_top_ver_generation;
        } else if (mixType == MixType.GENRE.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_genre;
            topLayout = R.drawable.tex_player_bg_top_ver_genre;
        } else if (mixType == MixType.RECOMMEND_HIGH_MIX.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_high;
            topLayout = R.drawable.tex_player_bg_top_ver_high;
        } else if (mixType == MixType.PLAYLIST.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_playlist;
            topLayout = R.drawable.tex_player_bg_top_ver_playlist;
        } else if (mixType == MixType.TEMPO.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_tempo;
            topLayout = R.drawable.tex_player_bg_top_ver_tempo;
        } else if (mixType == MixType.RECOMMEND_THUMP_MIX.getCode()) {
            bottomLayout = R.drawable.tex_player_bg_bottom_ver_thumb;
            topLayout = R.drawable.tex_player_bg_top_ver_thumb;
        } else {
            topLayout = 0;
            bottomLayout = 0;
        }
        // A missing drawable ends the block quietly, leaving whatever was already applied.
        try {
            final RelativeLayout optionArea = (RelativeLayout)this
                    .findViewById(R.id.optionMenuArea);
            final RelativeLayout backArea = (RelativeLayout)this
                    .findViewById(R.id.activity_playaudio_right);
            final ImageView backImage = (ImageView)backArea
                    .findViewById(R.id.backImageView);
            optionArea.setBackgroundResource(topLayout);
            // Each drawable's callback is cleared after it is set, cutting its link back to the
            // view as releaseViews does for the play button.
            optionArea.getBackground().setCallback(null);
            backArea.setBackgroundResource(bottomLayout);
            backArea.getBackground().setCallback(null);
            backImage.setScaleType(ImageView.ScaleType.FIT_END);
            backImage.setBackgroundResource(R.drawable.tex_player_glass_ver_tile);
            backImage.getBackground().setCallback(null);
            // The scale type is set twice; only FIT_XY is in effect when the flare image is set on
            // the next line.
            backImage.setScaleType(ImageView.ScaleType.FIT_XY);
            backImage.setImageResource(R.drawable.tex_player_flare_side_ver);
            backImage.getDrawable().setCallback(null);
        } catch (Resources.NotFoundException e) {
            // Ignored
        }
    }

    /**
     * 縦画面時に背景を設定.
     * @param mixType int type
     */
    private void applyBackgrounds(final int mixType) {
        // Builds the portrait background as stacked views. For example, at density 2 the top bands
        // are 48 and 30 dp, giving roughly 96 + 60 + extraHeaderHeight pixels, and the bottom is
        // bottomHeaderHeight plus about 96 pixels.
        final Context context = this.getApplicationContext();
        final int aboveAreaHeight = this.headerHeight + this.subHeaderHeight
                + this.extraHeaderHeight;
        final int bottomAreaHeight = this.bottomHeaderHeight
                + this.bottomExtraHeight;
        final boolean darkMode = isDarkMode();
        int bottomLayout = 0;
        int topLayout = 0;
        if (!darkMode) {
            if (mixType == MixType.ALBUM.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_album_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_album_w;
            } else if (mixType == MixType.ALL_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_all_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_all_w;
            } else if (mixType == MixType.ARTIST.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_artist_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_artist_w;
            } else if (mixType == MixType.RECOMMEND_BEAT_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_beat_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_beat_w;
            } else if (mixType == MixType.RECOMMEND_CHIL_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_chill_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_chill_w;
            } else if (mixType == MixType.RECOMMEND_DISTORTION_MIX
                    .getCode()) {
                topLayout = R.drawable.tex_player_bg_top_distortion_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_distortion_w;
            } else if (mixType == MixType.FOLDER_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_folder_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_folder_w;
            } else if (mixType == MixType.YEAR.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_generation_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_generation_w;
            } else if (mixType == MixType.GENRE.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_genre_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_genre_w;
            } else if (mixType == MixType.RECOMMEND_HIGH_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_high_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_high_w;
            } else if (mixType == MixType.PLAYLIST.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_playlist_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_playlist_w;
            } else if (mixType == MixType.TEMPO.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_tempo_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_tempo_w;
            } else if (mixType == MixType.RECOMMEND_THUMP_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_thumb_w;
                bottomLayout = R.drawable.tex_player_bg_bottom_thumb_w;
            }
        } else {
            if (mixType == MixType.ALBUM.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_album;
                bottomLayout = R.drawable.tex_player_bg_bottom_album;
            } else if (mixType == MixType.ALL_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_all;
                bottomLayout = R.drawable.tex_player_bg_bottom_all;
            } else if (mixType == MixType.ARTIST.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_artist;
                bottomLayout = R.drawable.tex_player_bg_bottom_artist;
            } else if (mixType == MixType.RECOMMEND_BEAT_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_beat;
                bottomLayout = R.drawable.tex_player_bg_bottom_beat;
            } else if (mixType == MixType.RECOMMEND_CHIL_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_chill;
                bottomLayout = R.drawable.tex_player_bg_bottom_chill;
            } else if (mixType == MixType.RECOMMEND_DISTORTION_MIX
                    .getCode()) {
                topLayout = R.drawable.tex_player_bg_top_distortion;
                bottomLayout = R.drawable.tex_player_bg_bottom_distortion;
            } else if (mixType == MixType.FOLDER_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_folder;
                bottomLayout = R.drawable.tex_player_bg_bottom_folder;
            } else if (mixType == MixType.YEAR.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_generation;
                bottomLayout = R.drawable.tex_player_bg_bottom_generation;
            } else if (mixType == MixType.GENRE.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_genre;
                bottomLayout = R.drawable.tex_player_bg_bottom_genre;
            } else if (mixType == MixType.RECOMMEND_HIGH_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_high;
                bottomLayout = R.drawable.tex_player_bg_bottom_high;
            } else if (mixType == MixType.PLAYLIST.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_playlist;
                bottomLayout = R.drawable.tex_player_bg_bottom_playlist;
            } else if (mixType == MixType.TEMPO.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_tempo;
                bottomLayout = R.drawable.tex_player_bg_bottom_tempo;
            } else if (mixType == MixType.RECOMMEND_THUMP_MIX.getCode()) {
                topLayout = R.drawable.tex_player_bg_top_thumb;
                bottomLayout = R.drawable.tex_player_bg_bottom_thumb;
            }
        }
        try {
            final RelativeLayout aboveArea = (RelativeLayout)this
                    .findViewById(R.id.tex_player_bg_top2);
            // The old stack is removed first, with its image drawables released, so calling this
            // on every focus gain does not pile up views.
            clearViews(aboveArea, R.id.play_audio_top_image,
                    R.id.play_audio_bottom_image,
                    R.id.play_audio_top_layout,
                    R.id.play_audio_middle_layout,
                    R.id.play_audio_bottom_layout);

            // Five views are added: the top image and its glass overlay share aboveTopParam and
            // overlap at the top, the middle band sits below the top layout, and the bottom image
            // and its glass share bottomParam below the middle band.
            final RelativeLayout aboveTopNewArea = new RelativeLayout(context);
            final RelativeLayout.LayoutParams aboveTopParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, aboveAreaHeight);

            final RelativeLayout aboveBottomNewArea = new RelativeLayout(context);
            final RelativeLayout.LayoutParams aboveBottomParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, this.middleHeight);

            final RelativeLayout bottomNewArea = new RelativeLayout(context);
            final RelativeLayout.LayoutParams bottomParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, bottomAreaHeight);

            final ImageView newAboveImage = new ImageView(context);
            final ImageView newBottomImage = new ImageView(context);
			newAboveImage.setId(R.id.play_audio_top_image);
			newAboveImage.setBackgroundResource(topLayout);
			newAboveImage.getBackground().setCallback(null);

            if (!darkMode) {
                aboveTopNewArea
                        .setBackgroundResource(R.drawable.tex_player_glass_top_w);
			} else {
                aboveTopNewArea.setBackgroundResource(R.drawable.tex_player_glass_top);
			}
            aboveTopNewArea.getBackground().setCallback(null);
			aboveTopNewArea.setId(R.id.play_audio_top_layout);

			aboveBottomNewArea.setId(R.id.play_audio_middle_layout);
			aboveBottomParam
                    .addRule(RelativeLayout.BELOW,
                            R.id.play_audio_top_layout);
            // The middle band is plain white in the white theme and black in the dark theme.
            if (!darkMode) {
                aboveBottomNewArea.setBackgroundColor(0xFFFFFFFF);
			} else {
                aboveBottomNewArea.setBackgroundColor(0xFF000000);
			}
            aboveBottomNewArea.getBackground().setCallback(null);

			newBottomImage.setId(R.id.play_audio_bottom_image);
			newBottomImage.setBackgroundResource(bottomLayout);
			newBottomImage.getBackground().setCallback(null);

			bottomNewArea.setId(R.id.play_audio_bottom_layout);
            if (!darkMode) {
                bottomNewArea.setBackgroundResource(R.drawable.tex_player_glass_bottom_w);
			} else {
                bottomNewArea.setBackgroundResource(R.drawable.tex_player_glass_bottom);
			}

			bottomParam.addRule(RelativeLayout.BELOW,
                    R.id.play_audio_middle_layout);
            bottomNewArea.getBackground().setCallback(null);

            aboveArea.addView(newAboveImage, aboveTopParam);
            aboveArea.addView(aboveTopNewArea, aboveTopParam);

            aboveArea.addView(aboveBottomNewArea, aboveBottomParam);

            aboveArea.addView(newBottomImage, bottomParam);
            aboveArea.addView(bottomNewArea, bottomParam);
        } catch (Resources.NotFoundException e) {
            // Ignored
        }
    }

    /**
     * 指定IDのImageViewから画像を外し、ViewGroupの子Viewをすべて削除する
     * @param viewGroup ViewGroupを渡す
     * @param resIds 任意複数のViewのID
     */
    private void clearViews(final ViewGroup viewGroup, final int... resIds) {
        // Drops the drawables of the listed ImageViews, then removes every child of the group,
        // including views that are not listed.
        View view = null;
        for (int i = 0; i < resIds.length; i += 1) {
            view = viewGroup.findViewById(resIds[i]);
            if (view != null) {
                if (view instanceof ImageView) {
                    ((ImageView)view).setImageDrawable(null);
                }
            }
        }
        viewGroup.removeAllViews();
    }

    /**
     * 楽曲を再生、または復帰する<br>
     * @param startIndex 楽曲インデックス
     * @param restart 復帰の場合 {@code true}
     */
    void playIndex(final int startIndex, final boolean restart) {
        // Does nothing with an empty list. The current page's artwork is enlarged only when it is
        // the requested index and not the last of a list of two or more.
        if (this.getMusicList().size() != 0) {
            updateExclusiveFlag(this.currentIndex, 1);
            final View view = getCurrentArtworkView();
            if (view != null) {
                if (this.currentIndex == startIndex) {
                    if (!isLastIndex(startIndex)) {
                        enlargeArtwork(view);
                    }
                }

            }
            startPlayAnimation();
            // Command arguments are the track id from getIdAt (0 if startIndex is out of range),
            // the current mix type code, and RESTART or PLAYLIST_MUSIC as the source.
            final int mixType = MixTraxApplication.getMixType().getCode();
            final int[] args = {
                    getIdAt(this.getMusicList(), startIndex),
                    mixType,
                    restart ? PlaybackSource.RESTART
                            .getValue() : PlaybackSource.PLAYLIST_MUSIC.getValue()
            };
            this.serviceController.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), args, null);
        }
    }

    /** プレイリスト画面に遷移する */
    private void openPlaylist() {
        // Launched without a request code, so no result comes back; the startActivity override
        // detaches the listeners.
        startActivity(new Intent(this, PlaylistActivity.class));
        overridePendingTransition(R.anim.left_translate_in,
                R.anim.left_translate_out);
    }

    /** 全ソング画面に遷移する */
     private void openSonglist() {
        // Request code 2 returns through onActivityResult, which sets listUpdateMode from the
        // result.
        startActivityForResult(
                new Intent(this, SonglistActivity.class), 2);
        overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
    }

    /**
     * アートワークの拡大を戻す.
     * @param scaleView ImageView
     */
    void animateArtworkIn(final View scaleView) {
        // The animating flag stops a second shrink from starting while one runs;
        // AlbumTransitionListener receives the animation events for this view.
        if (!isAnimating()) {
            setAnimating(true);
            scaleView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).
                    setListener(new AlbumTransitionListener(this, scaleView));
        }
    }

    /** クリップカスタマイザを開く */
    void showClipCustomizer(final View view) {
        // Opens only when not blocked, when the service reports the track end clear, and when
        // non-stop mix is on. It sets the flag that makes notifyValueWithService keep the current
        // list.
        if (!this.clipOpenBlocked && mixTraxService.isTrackEndClear()) {
            final int nonStopState = mixTraxService
                    .getSettingById(SettingKey.NON_STOP_MIX
                            .getValue());
            if (SwitchState2.ON.getValue() == nonStopState) {
                this.clipCustomizerOpen = true;
                // Request code 6 is not one of the codes onActivityResult handles, so returning
                // from the customizer does not change listUpdateMode.
                final Intent intent = new Intent(this,
                        ClipCustomizerActivity.class);
                intent.putExtra("SELECT_MUSIC_INDEX",
                        this.currentIndex);
                startActivityForResult(intent, 6);
                overridePendingTransition(
                        R.anim.left_translate_in,
                        R.anim.left_translate_out);
            }
        }
    }

    /**
     * 全Activityを終了させるため、自身をCLEAR_TOPで起動し直す
     */
    final void restartApplication() {
        // The application's enabled flag makes this run once; a second call only logs.
        if (this.getMixTraxApp().getEnabled()) {
            Logger.logError("finishAllActivity again!!");
        } else {
            // Restarts this activity with CLEAR_TOP and EXTRA_CLEAR_ALL so the activities above it
            // close, then finishes, unregisters the callback before sending FINISH to the service,
            // and marks the application.
            final Intent intent = new Intent(this, PlayAudioActivity.class);
            intent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_CLEAR_ALL", true);
            startActivity(intent);
            this.finish();
            this.serviceController.unregisterCallback();
            this.serviceController.sendIntAndStringCommand(ServiceCommand.FINISH.getValue(), 0, null);
            this.getMixTraxApp().setEnabled(true);
        }
    }

    /**
     * クイックオプションの表示.
     */
    final void showQuickOptions() {
        // Does nothing with an empty list or when the dialog is already showing; currentIndex must
        // be inside the list, as List.get throws IndexOutOfBoundsException otherwise.
        if (this.getMusicList().size() != 0) {
            QuickOptionDialog fragment = (QuickOptionDialog)this.getFragmentManager()
                    .findFragmentByTag("DIALOG_TAG_QUICK_OPTION");
            if (fragment == null) {
                final int id = ((MusicAccessor)this.getMusicList().get(
                        this.currentIndex)).getListIndex();
                final String name = ((MusicAccessor)this
                        .getMusicList().get(this.currentIndex)).getTitle();
                final String artist = ((MusicAccessor)this
                        .getMusicList().get(this.currentIndex)).getArtist();
                final String album = ((MusicAccessor)this
                        .getMusicList().get(this.currentIndex)).getAlbum();
                final String messageBody = buildShareText();
                final Bundle params = new Bundle();
                // These bundle keys travel on to onResult, onFailure and showExcludeDialog, and
                // onDialogButtonClicked reads music_id, album_name and artist_name from them.
                params.putInt("music_id", id);
                params.putString("title_name", name);
                params.putString("artist_name", artist);
                params.putString("album_name", album);
                params.putString("share_text", messageBody);
                final QuickOptionBuilder builder = new QuickOptionBuilder();
                builder.setTitle(name);
                builder.setNegativeButtonId(R.string.DJ003);
                builder.setParams(params);
                builder.build().
                        show(this.getFragmentManager(), "DIALOG_TAG_QUICK_OPTION");
            }
        }
    }

    /**
     * 除外リストのダイアログを表示
     *
     * @param params ダイアログ用のデータ
     */
    private void showExcludeDialog(final Bundle params) {
        // Opens only if no fragment with this tag exists, with the title, artist and album taken
        // from the quick option bundle.
        MixSelectDialogFragment fragment = (MixSelectDialogFragment)this.getFragmentManager()
                .findFragmentByTag("DIALOG_TAG_EXCLUDE_LIST");
        if (fragment == null) {
            final DialogFragmentBuilder builder = new DialogFragmentBuilder();
            builder.setTitle(params.getString("title_name"));
            builder.setArtist(params.getString("artist_name"));
            builder.setAlbum(params.getString("album_name"));
            builder.setParams(params);
            builder.build().
                    show(this.getFragmentManager(), "DIALOG_TAG_EXCLUDE_LIST");
        }
    }

    private void dismissQuickDialog(final String tag) {
        QuickOptionDialog fragment = (QuickOptionDialog)this.getFragmentManager()
                .findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void dismissExcludeDialog(final String tag) {
        MixSelectDialogFragment fragment = (MixSelectDialogFragment)this.getFragmentManager()
                .findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /** 画面上のViewとポップアップ、各種リスナーを初期化 */
    private void initViews() {
        // Rebuilds every view field for the current content view, so it must follow each
        // setContentView; the listeners created here are attached only later, by
        // setClickListeners.
        this.initializing = true;
        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View nonStopContent;
        View magicContent;
        if (!isDarkMode()) {
            // Popup contents are inflated without a parent, so their layout params are set by hand
            // to wrap content.
            nonStopContent = inflater.inflate(R.layout.popup_nonstopmix_w, null);
            magicContent = inflater.inflate(R.layout.popup_magicmix_w, null);
        } else {
            nonStopContent = inflater.inflate(R.layout.popup_nonstopmix, null);
            magicContent = inflater.inflate(R.layout.popup_magicmix, null);
        }
        nonStopContent.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        magicContent.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.nonStopView = findViewById(R.id.nonstopmix_button);
        this.magicView = findViewById(R.id.magicmix_button);
        this.artworkPager = (ArtworkPager)findViewById(R.id.gallery);
        this.songListArea = (LinearLayout)findViewById(R.id.songListArea);
        this.songListIcon = (ImageView)findViewById(R.id.icn_bbar_songlist);
        this.songListText = (TextView)findViewById(R.id.songlist);
        this.playListArea = (LinearLayout)findViewById(R.id.PlayListArea);
        this.playListIcon = (ImageView)findViewById(R.id.icn_bbar_playlist);
        this.playListText = (TextView)findViewById(R.id.playlist);
        this.appIconButton = (Button)findViewById(R.id.appIconButton);
        this.playButton = (ImageButton)findViewById(R.id.btn_player_play);
        this.playSubButton = (ImageButton)findViewById(R.id.btn_player_play_sub);
        this.reverseButton = (ImageButton)findViewById(R.id.btn_player_reverse);
        this.forwardButton = (ImageButton)findViewById(R.id.btn_player_forward);
        this.nonStopButton = (ImageButton)this.nonStopView;
        this.magicMixButton = (ImageButton)this.magicView;
        this.playSeekBar = (SeekBar)findViewById(R.id.playAudioSeekBar);
        this.remainTimeView = (TextView)findViewById(R.id.remain_time);
        this.playTimeView = (TextView)findViewById(R.id.play_time);
        this.artistNameView = (MarqueeTextView)findViewById(R.id.artist_name);
        this.albumNameView = (MarqueeTextView)findViewById(R.id.album_name);
        this.titleNameView = (MarqueeTextView)findViewById(R.id.title_name);
        this.magicAllMixIcon = (ImageView)findViewById(R.id.tex_player_actbar_allmix);
        this.audioInfoArea = (RelativeLayout)findViewById(R.id.audioInfoArea);
        this.standardArea = (RelativeLayout)nonStopContent.findViewById(R.id.standard_area);
        this.simpleArea = (RelativeLayout)nonStopContent.findViewById(R.id.simple_area);
        this.activeArea = (RelativeLayout)nonStopContent.findViewById(R.id.active_area);
        this.magic1Area = (RelativeLayout)magicContent.findViewById(R.id.magic1_area);
        this.magic2Area = (RelativeLayout)magicContent.findViewById(R.id.magic2_area);
        this.magic3Area = (RelativeLayout)magicContent.findViewById(R.id.magic3_area);
        this.magic4Area = (RelativeLayout)magicContent.findViewById(R.id.magic4_area);
        this.magic5Area = (RelativeLayout)magicContent.findViewById(R.id.magic5_area);
        this.clipCustomizerButton = (Button)findViewById(R.id.clip_customizer_open);
        this.pagerAdapter = new ArtworkPagerAdapter(this);
        // Each popup is built around its button and then given the inflated content by
        // setContentView.
        this.nonStopPopup = new PopupWindow(this.nonStopView);
        this.magicPopup = new PopupWindow(this.magicView);
        this.forwardLongClickListener = new AudioLongClickListener(this);
        this.reverseLongClickListener = new AudioActivityLongClickListener(this);
        // Tags start at "false": the play button shows the static background and magic mix starts
        // deselected.
        this.playButton.setTag("false");
        this.magicMixButton.setTag("false");
        this.nonStopPopup.setContentView(nonStopContent);
        this.magicPopup.setContentView(magicContent);
        this.nonStopPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.magicPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.nonStopPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.magicPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isDarkMode()) {
            this.playSeekBar.setProgressDrawable(getResources()
                    .getDrawable(R.drawable.other_player_slider_w));
        } else {
            this.playSeekBar.setProgressDrawable(getResources()
                    .getDrawable(R.drawable.other_player_slider));
        }
        this.playSeekBar.getProgressDrawable().setCallback(null);
        // 再描画させるためにレイアウトを一度ずらして戻す
        this.playSeekBar.layout(this.playSeekBar.getLeft() - 1,
                this.playSeekBar.getTop(), this.playSeekBar.getRight(),
                this.playSeekBar.getBottom());
        this.playSeekBar.layout(this.playSeekBar.getLeft() + 1,
                this.playSeekBar.getTop(), this.playSeekBar.getRight(),
                this.playSeekBar.getBottom());
        this.seekBarListener = new SeekBarListener(this);
        this.magicOneListener = new MagicOneSelectListener(this);
        this.magicTwoListener = new MagicTwoSelectListener(this);
        this.magicThreeListener = new MagicThreeSelectListener(this);
        this.magicFourListener = new MagicFourSelectListener(this);
        this.magicFiveListener = new MagicFiveSelectListener(this);
        this.standardMixListener = new StandardMixClickListener(this);
        this.simpleMixListener = new SimpleMixClickListener(this);
        this.activeMixListener = new ActiveMixClickListener(this);
        this.reverseTouchListener = new AudioActivityTouchListener(this);
        this.playTouchListener = new PlayButtonTouchListener(this);
        this.forwardTouchListener = new AudioTouchListener(this);
        this.songListTouchListener = new PassThroughTouchListener(this);
        this.playListTouchListener = new PassThroughTouchListenerB(this);
        this.nonStopTouchListener = new PassThroughTouchListenerC(this);
        this.spareTouchListener = new PassThroughTouchListenerD(this);
        this.nonStopLongClickListener = new StyleLongClickListener(this);
        // The magic mix button starts invisible.
        this.magicView.setVisibility(View.INVISIBLE);
        this.clipCustomizerListener = new PlayAudioClickListener(this);
    }

    /** ViewPagerを初期化 */
    private void initPager() {
        this.artworkPager.setScaleX(1.0f);
        this.artworkPager.setScaleY(1.0f);
        this.artworkPager.setAdapter(pagerAdapter);
        // Keeps three pages on each side alive, so up to seven artwork pages exist at once for the
        // child loops to reach.
        this.artworkPager.setOffscreenPageLimit(3);
        this.pageChangeListener = new PagerChangeListener(this);
    }

    /** 表示サイズを元に各種サイズ情報を初期化 */
    private void initMetrics() {
        // Reads the real display size; landscape uses a 40 dp header with no sub header or bottom
        // extra, portrait uses 48, 30 and 48 dp, converted with MusicUtils.scaleRound and the
        // density.
        final DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.density = metrics.density;
        switch (orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            this.headerHeight = MusicUtils.scaleRound(40, this.density);
            this.defaultSize = 72;
            this.enlargedSize = 100;
            this.pageOffsetDp = 35;
            break;
        default:
            this.headerHeight = MusicUtils.scaleRound(48, this.density);
            this.subHeaderHeight = MusicUtils.scaleRound(30, this.density);
            this.bottomExtraHeight = MusicUtils.scaleRound(48, this.density);
            this.defaultSize = 52;
            this.enlargedSize = 80;
            this.pageOffsetDp = 60.5f;
            break;
        }
        // The listener on the background view measures the laid-out sizes once layout has
        // happened.
        final LayoutReadyListener listener = new LayoutReadyListener(this);
        this.findViewById(R.id.tex_player_bg_top2).getViewTreeObserver()
                .addOnGlobalLayoutListener(listener);
    }

    /**
     * 画面用の初期データロード.<br>
     * 1. 楽曲情報の設定<br>
     * 2. 再生状態の反映
     */
    private void loadInitialState() {
        // The list comes from the application, not from the service, and the index comes from the
        // service.
        this.setMusicList(getMixTraxApp().getPlaylist());
        final int startIndex = this.mixTraxService.getPlayIndex();
        updateCurrentMusic(this.getMusicList(), startIndex);
        updateSongInfo();
        if (!this.initializing) {
            this.serviceController.sendIntAndStringCommand(ServiceCommand.GET_PLAY_LIST_INFO
                    .getValue(), 0, null);
        }

        // Only a PLAY state is posted, as message 4 with the same Integer object
        // notifyValueWithService uses, so the animation and timer start.
        this.playState = this.mixTraxService.getPlayStatus();
        if (playState == PlayStatus.PLAY.getValue()) {
            this.activityHandler.sendMessage(Message
                    .obtain(activityHandler, 4, Integer.valueOf(this.playState)));
        }

    }

    /**
     * 現在の楽曲アクセサを変更、楽曲が変わった場合はtrueを返す
     * @param list 楽曲リスト
     * @param index 楽曲インデックス
     * @return 変更フラグ
     */
    private boolean updateCurrentMusic(final List list, final int index) {
        // Example: with three tracks and index 5, index 2 is used. It returns false for a null
        // list or the same track id, and true for an empty list, which resets the accessor.
        boolean changed = true;
        if (list != null) {
            int newIndex;
            // An index past the end is clamped to the last track.
            if (list.size() <= index) {
                newIndex = list.size() - 1;
            } else {
                newIndex = index;
            }
            if (list.size() == 0) {
                this.setMusicAccessor(new MusicAccessor());
            } else {
                final int id = getIdAt(list, newIndex);
                if (getMusicAccessor().getListIndex() == id) {
                    changed = false;
                }
                this.setMusicAccessor(getAccessorAt(list, newIndex));
            }
        } else {
            changed = false;
        }
        return changed;
    }

    /**
     * 選択中ページが再生中の楽曲ならアートワークを拡大
     *
     * @param position page position
     */
    final void updateArtworkScale(final int position) {
        // Acts only for the selected page and only when that page's track id is the playing one;
        // the view enlarged is the currentIndex page found by tag.
        if (this.getMusicList().size() > 0) {
            if (position != this.selectedPage) {
                return;
            }
            if (isCurrentIndex(getIdAt(
                    this.getMusicList(), position))) {
                if (!isLastIndex(position)) {
                    final View currentArtwork = getCurrentArtworkView();
                    if (currentArtwork != null) {
                        enlargeArtwork(currentArtwork);
                    }
                }
            }
        }
    }

    /**
     * Walks the pager children in child order and resets each artwork's scale, with or without
     * animation.
     */
    void setArtworkAnimated(final boolean animated) {
        final int roopCount = this.artworkPager.getChildCount();
        for (int i = 0; i < roopCount; i += 1) {
            final View view = getArtworkViewAt(i);
            if (view != null) {
                resetArtworkScale(view, animated);
            }
        }
    }

    /**
     * ミドルエリアの高さをベースにPageMarginを変更する.<br>
     * アートワークの拡大を考慮し、アダプタを再設定.
     */
    final void updatePageMargin() {
        // Example: middleHeight 600 with defaultSize 52 gives 600 * 52 / 100 = 312 by integer
        // division, plus the converted pageOffsetDp, minus pageMarginAdjust.
        final int pageMarginPx = (0 - this.pageMarginAdjust)
                + (this.middleHeight * this.defaultSize / 100)
                + MusicUtils.scaleRoundDouble(this.pageOffsetDp, this.density);
        this.artworkPager.setPageMargin(pageMarginPx);
        ArtworkPagerAdapter adapter = (ArtworkPagerAdapter)this.artworkPager
                .getAdapter();
        // The adapter is told its data changed so pages are laid out again with the new margin.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives the adapter the current list, then asks for a jump to currentIndex with arg1 0,
     * meaning no smooth scroll.
     */
    final void refreshPager() {
        ((ArtworkPagerAdapter) this.artworkPager.getAdapter()).setItems(this
                .getMusicList());
        this.activityHandler.sendMessage(Message.obtain(activityHandler, R.id.notify_pager_position,
                0, 0, Integer.valueOf(this.currentIndex)));
    }

    /**
     * ページを特定の値にする.
     * @param position the index
     * @param smoothScroll if set, animate scroll
     */
    void selectPage(final int position, final boolean smoothScroll) {
        // selectedPage is stored before updateArtworkScale, which acts only when the position
        // equals selectedPage.
        this.artworkPager.setCurrentItem(position, smoothScroll);
        this.selectedPage = position;
        updateArtworkScale(position);
        updateExclusiveFlag(position, 0);
    }

    /** プログレスバーの表示を更新する */
    private void refreshProgressBar() {
        // When not playing, the progress is set to 0 and back, because setting the same value
        // again would not redraw; the one-pixel layout shift follows in every case.
        if (this.mixTraxService.getPlayStatus() != PlayStatus.PLAY.getValue()) {
            final int pos = this.playSeekBar.getProgress();
            this.playSeekBar.setProgress(0);
            this.playSeekBar.setProgress(pos);
        }
        this.playSeekBar.layout(this.playSeekBar.getLeft() - 1,
                this.playSeekBar.getTop(), this.playSeekBar.getRight(),
                this.playSeekBar.getBottom());
        this.playSeekBar.layout(this.playSeekBar.getLeft() + 1,
                this.playSeekBar.getTop(), this.playSeekBar.getRight(),
                this.playSeekBar.getBottom());
    }

    /**
     * drawLeft and drawRight reduce to left and right. Example: total 1000, left 100, right 900,
     * barWidth 500 gives a ratio of 0.9, barLeft 50 and barRight 500 - 450 = 50, so the background
     * is inset 50 on each side and the progress starts 50 in.
     */
    private void updateProgressBar(final int updateIndex, final int totalWidth,
            final int left, final int right, final boolean force) {
        if (isCurrentIndex(updateIndex)) {
            if (totalWidth != 0) {
                final int drawLeft = totalWidth - (totalWidth - left);
                final int drawRight = totalWidth - (totalWidth - right);
                if (this.lastLeftInset != drawLeft || this.lastRightInset != drawRight
                        || force) {
                    this.lastLeftInset = drawLeft;
                    this.lastRightInset = drawRight;
                    if (!isDarkMode()) {
                        this.playSeekBar
                                .setProgressDrawable(getResources().
                                        getDrawable(R.drawable.other_player_slider_w));
                    } else {
                        this.playSeekBar
                                .setProgressDrawable(getResources().
                                        getDrawable(R.drawable.other_player_slider));
                    }
                    final double ratio = (double)right / totalWidth;
                    final int barLeft = (int)((double)left / totalWidth * this.barWidth);
                    final int barRight = (int)(this.barWidth - ratio * this.barWidth);
                    LayerDrawable progressLayer;
                    LayerDrawable backgroundLayer;
                    if (!isDarkMode()) {
                        progressLayer = (LayerDrawable)this.getResources()
                                .getDrawable(R.drawable.other_player_slider_progress_w);
                        backgroundLayer = (LayerDrawable)this.getResources()
                                .getDrawable(R.drawable.other_player_silder_background_w);
                    } else {
                        progressLayer = (LayerDrawable)this.getResources()
                                .getDrawable(R.drawable.other_player_slider_progress);
                        backgroundLayer = (LayerDrawable)this.getResources()
                                .getDrawable(R.drawable.other_player_silder_background);
                    }
                    progressLayer.setLayerInset(0, barLeft, 0, 0, 0);
                    progressLayer.setLayerInset(1, barLeft, 0, 0, 0);
                    progressLayer.setLayerInset(2, barLeft, 0, 0, 0);
                    backgroundLayer.setLayerInset(0, barLeft, 0, barRight, 0);
                    backgroundLayer.setLayerInset(1, barLeft, 0, barRight, 0);
                    // The progress layer is wrapped in a horizontal ClipDrawable and stacked over
                    // the background; the drawable is rebuilt only when the bounds change or force
                    // is set.
                    final ScaleDrawable scaleDrawable = new ScaleDrawable(
                            progressLayer, Gravity.LEFT, 1.0f, 0.0f);
                    final ClipDrawable clipDrawable = new ClipDrawable(scaleDrawable,
                            Gravity.LEFT, ClipDrawable.HORIZONTAL);
                    final LayerDrawable drawable = new LayerDrawable(new Drawable[] {backgroundLayer, clipDrawable});
                    this.playSeekBar.setProgressDrawable(drawable);
					this.playSeekBar.getProgressDrawable().setCallback(null);
                    refreshProgressBar();
                }
            } else {
                // A total width of 0 falls back to the plain slider drawable with no insets.
                if (!isDarkMode()) {
                    this.playSeekBar
                            .setProgressDrawable(getResources().
                                    getDrawable(R.drawable.other_player_slider_w));
                } else {
                    this.playSeekBar
                            .setProgressDrawable(getResources().
                                    getDrawable(R.drawable.other_player_slider));
                }
				this.playSeekBar.getProgressDrawable().setCallback(null);
                refreshProgressBar();
            }
        }
    }

    /** 背景画像を設定 */
	final void applyTheme() {
        // Portrait draws the stacked backgrounds, landscape the option area backgrounds; any other
        // orientation value draws nothing.
        final int mixType = MixTraxApplication.getMixType().getCode();
        switch (orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            applyBackgrounds(mixType);
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
            applyOptionBackground(mixType);
            break;
        default:
            break;
        }
    }

    /** オプション画面のボタン状態を更新. */
    private void updateToggleStates() {
        // Reads non-stop, magic mix and style settings from the service and reflects them on the
        // buttons, the all-mix icon and the popup checks.
        final int nonStopState = this.mixTraxService
                .getSettingById(SettingKey.NON_STOP_MIX.getValue());
        final int magicState = this.mixTraxService
                .getSettingById(SettingKey.MAGIC_MIX.getValue());
        final boolean nonStopValue = SwitchState2.ON.getValue() == nonStopState;
        final boolean magicMixValue = OnOffState.ON.getValue() == magicState;
        final int magicAll = magicMixValue == true ? View.VISIBLE : View.GONE;
        this.nonStopView.setSelected(nonStopValue);
        this.magicView.setSelected(magicMixValue);
        this.magicAllMixIcon.setVisibility(magicAll);
        final int state = this.mixTraxService
                .getSettingById(SettingKey.NON_STOP_MIX_STYLE.getValue());
        updateModeChecks(state);
    }

    /**
     * ボタンなどの操作状態を切り替える
     * @param state AutoMixMode type
     */
    private void applyControlState(final AutoMixMode state) {

        if ((state == AutoMixMode.ENABLE_ALL)
                || (state == AutoMixMode.ENABLE_ALL_WITHOUT_MAGICMIX_NONSTOPMIX)) {
            this.songListText.setTextColor(0xFFFFFFFF);
            this.songListArea.setEnabled(true);
            this.songListIcon.setEnabled(true);
            this.playListText.setTextColor(0xFFFFFFFF);
            this.playListArea.setEnabled(true);// 項目
            this.playListIcon.setEnabled(true);
            this.playButton.setEnabled(true);
            this.reverseButton.setEnabled(true);
            this.forwardButton.setEnabled(true);
            // If the service is not activated yet, non-stop mix is enabled and the service
            // activated once at least one track has analysed successfully; with none, the setting
            // is forced OFF in the service and the button disabled.
            if (this.mixTraxService
                    .isActivated()) {
                this.nonStopButton.setEnabled(true);
            } else {
                final int readyCount = this.mixTraxService
                        .getLibraryCount(TrackCategory.ANALYZE_SUCCESS
                                .getValue());
                if (1 <= readyCount) {
                    this.nonStopButton.setEnabled(true);
                    this.mixTraxService.activate();
                } else {
                    this.nonStopButton.setEnabled(false);
                    this.mixTraxService.setSettingById(
                            SettingKey.NON_STOP_MIX.getValue(),
                            SwitchState2.OFF.getValue());
                    if (this.clipCustomizerButton != null) {
                        this.clipCustomizerButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
            updateToggleStates();
            // Magic mix and the clip button are available only while non-stop mix is both enabled
            // and selected.
            if (this.nonStopButton.isEnabled()
                    && this.nonStopButton.isSelected()) {
                this.magicMixButton.setEnabled(true);
                if (this.clipCustomizerButton != null) {
                    this.clipCustomizerButton.setVisibility(View.VISIBLE);
                }
            } else {
                this.magicMixButton.setEnabled(false);
                if (this.clipCustomizerButton != null) {
                    this.clipCustomizerButton.setVisibility(View.INVISIBLE);
                }
            }
            this.playSeekBar.setEnabled(true);
        } else if (state == AutoMixMode.DISABLE_ALL) {
            this.songListText.setTextColor(0xFF888888);
            this.songListArea.setEnabled(false);
            this.songListIcon.setEnabled(false);
            this.playListText.setTextColor(0xFF888888);
            this.playListArea.setEnabled(false);// 項目
            this.playListIcon.setEnabled(false);

            this.playButton.setEnabled(false);
            this.reverseButton.setEnabled(false);
             this.forwardButton.setEnabled(false);
            this.nonStopButton.setEnabled(false);
            this.magicMixButton.setEnabled(false);
            if (this.clipCustomizerButton != null) {
                this.clipCustomizerButton.setVisibility(View.INVISIBLE);
            }
            this.playSeekBar.setEnabled(false);

            // Disabling also zeroes both time labels and the seek bar and clears seeking.
            this.remainMillis = 0;
            this.elapsedMillis = 0;
            this.playTimeView.setText(DateUtils.formatElapsedTime(this.timeBuilder, 0));
            this.remainTimeView.setText("-" + DateUtils.formatElapsedTime(this.timeBuilder, 0));
            this.playSeekBar.setProgress(0);
            this.seeking = false;
        }
    }

    /**
     * 排他フラグの更新.
     * @param index 現在のPagerのIndex
     * @param type 0: ページ選択時、1: 再生時
     */
    private void updateExclusiveFlag(final int index, final int type) {
        // Type 0 (page select) clears the flag when a page other than the last is chosen; type 1
        // (play) sets it to whether the index is last, only while it is clear. Example with five
        // tracks: playing index 4 sets it, then selecting page 2 clears it.
        switch (type) {
        case 0:
            if (isExclusive() && !isLastIndex(index)) {
                this.exclusiveFlag = false;
            }
            break;
        case 1:
            if (!isExclusive()) {
                this.exclusiveFlag = isLastIndex(index);
            }
            break;
        default:
            break;
        }
    }

    /** プログレスバーのタイマを開始 */
    private void startProgressTimer() {
        // Any earlier task and timer are canceled first, so only one runs; the daemon timer fires
        // the task after 50 ms and then every 1000 ms on the timer's own thread.
        if (this.progressTask != null) {
            this.progressTask.cancel();
            this.progressTask = null;
        }
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
        this.progressTask = new ElapsedTimeTask(this);
        this.progressTimer = new Timer(true);
        this.progressTimer.schedule(
                progressTask,
                50L,
                1000L);
    }

    /** プログレスバーのタイマを停止 */
    private void stopProgressTimer() {
        if (this.progressTask != null) {
            this.progressTask.cancel();
            this.progressTask = null;
        }
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
    }

    /**
     * アートワークの拡大を行う.<br>
     *
     * アニメーションにより拡大する.
      * @param scaleView ImageView
     */
    private void enlargeArtwork(final View scaleView) {
        // Example: portrait gives 80 / 52 ≈ 1.54. The title and artist texts of every pager child
        // fade out as the artwork grows over 300 ms.
        final float scale = ((float)this.enlargedSize) / this.defaultSize;
        if (scaleView != null) {
            setArtworkTextAlpha(false);
            scaleView.animate().scaleX(scale).scaleY(scale)
                    .setDuration(300);
        }
    }

    /**
     * アートワークの拡大率を元に戻し、楽曲情報を再表示する.
     * @param scaleView {@link android.widget.ImageView ImageView}
     * @param animation {@code true}ならアニメーションを有効化
     */
    private void resetArtworkScale(final View scaleView, final boolean animation) {
        // Only a view whose scale is not 1 is reset, and only then are the texts faded back in.
        if (scaleView != null) {
            if (scaleView.getScaleX() != 1) {
                setArtworkTextAlpha(true);
                if (animation) {
                    scaleView.animate().scaleX(1f).scaleY(1f)
                            .setDuration(300);
                } else {
                    scaleView.setScaleX(1f);
                    scaleView.setScaleY(1f);
                }
            }
        }
    }
    /**
     * アートワークの拡大時に楽曲タイトル/アーティストのアルファ値を変更.
     * @param isOpen {@code true} for setting alpha 1f
     */
    private void setArtworkTextAlpha(final boolean isOpen) {
        // The alpha is 0 or 1, applied over 300 ms to the two text layouts of each attached page.
        final int alpha = (isOpen ? 1 : 0);
        final int roopCount = this.artworkPager.getChildCount();
        for (int i = 0; i < roopCount; i += 1) {
            final RelativeLayout rl = (RelativeLayout)this.artworkPager.getChildAt(i);
            if (rl != null) {
                rl.findViewById(R.id.artwork_airtist_layout).
                        animate().alpha(alpha).setDuration(300);
                rl.findViewById(R.id.artwork_music_layout).
                        animate().alpha(alpha).setDuration(300);
            }
        }
    }

    /**
     * アートワークが実数として拡大率と等しいのか調べる.
     *
     * @param view 対象となるViewを渡す
     * @return 拡大状態は trueとする
     */
    boolean isArtworkDefaultScale(final View view) {
        // Compares the decimal strings of the two floats through BigDecimal, so it is true only
        // when the view's scaleX is exactly the same float as enlargedSize / defaultSize; null
        // gives false.
        if (view == null) {
            return false;
        } else {
            BigDecimal bigDefault = new BigDecimal(
                    Float.toString(((float)this.enlargedSize) / this.defaultSize));
            BigDecimal bigCurrent = new BigDecimal(Float.toString(view.getScaleX()));
            return bigCurrent.equals(bigDefault);
        }
    }

    /**
     * 現在の楽曲のIDか調べる.
     * @param index 楽曲ID
     * @return 現在の楽曲ならtrue
     */
    final boolean isCurrentIndex(final int index) {
        // Compares a track id, as returned by getListIndex, not a position in the list.
        return index == this.getMusicAccessor().getListIndex();
    }

    /**
     * 与えられたインデックスが現在のリストの最後か否か。
     *
     * @param index 楽曲インデックス
     * @return isLast {@code true} if リストが2曲以上でそのインデックスが最後なら
     */
    private boolean isLastIndex(final int index) {
        // Example: with five tracks only index 4 is last; a list of one or no tracks never has a
        // last index.
        boolean isLast = true;
        if (this.getMusicList().size() > 1) {
            if (index != this.getMusicList().size() - 1) {
                isLast = false;
            }
        } else {
            isLast = false;
        }

        return isLast;
    }

    /**
     * 排他処理が有効か否か.
     *
     * @return フラグ (真なら有効)
     */
    private boolean isExclusive() {
        return this.exclusiveFlag;
    }

    final boolean isAnimating() {
        return this.animating;
    }

    private void setAnimating(final boolean animating) {
        this.animating = animating;
    }

    /**
     * While the user drags the pager, page-position messages do not move it.
     */
    private boolean isTouchLocked() {
        // Note the scroll state is null after releaseViews, which also makes this false.
        return this.scrollState == ScrollState.SCROLLING;
    }

    /**
     * 各種Viewに対してリスナーを設定。
     */
    private void setClickListeners() {

        // 1. 全ソング
        songListArea.setOnClickListener(this);

        // 2. プレイリスト
        playListArea.setOnClickListener(this);

        // Applicationアイコン
        appIconButton.setOnClickListener(this);

        // 3. 再生系ボタン
        // 3-1　再生/一時停止
        playButton.setOnClickListener(this);

        // 3-2　前のトラック
        reverseButton.setOnClickListener(this);

        // 3-3 次のトラック
        forwardButton.setOnClickListener(this);

        // 4. ノンストップミックス
        nonStopButton.setOnClickListener(this);

        // 5. 楽曲情報
        audioInfoArea.setOnClickListener(this);

        // Long clicks, seek bar changes, popup rows and touch listeners are all attached here and
        // detached by clearClickListeners in the same set.
        forwardButton.setOnLongClickListener(forwardLongClickListener);
        reverseButton.setOnLongClickListener(reverseLongClickListener);
        playSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // 6. マジックミックス
        magic1Area.setOnClickListener(magicOneListener);
        magic2Area.setOnClickListener(magicTwoListener);
        magic3Area.setOnClickListener(magicThreeListener);
        magic4Area.setOnClickListener(magicFourListener);
        magic5Area.setOnClickListener(magicFiveListener);

        // 7. スタンダード/シンプル/アクティブ
        standardArea.setOnClickListener(standardMixListener);
        simpleArea.setOnClickListener(simpleMixListener);
        activeArea.setOnClickListener(activeMixListener);

        // タッチリスナー
        reverseButton.setOnTouchListener(reverseTouchListener);
        playButton.setOnTouchListener(playTouchListener);
        forwardButton.setOnTouchListener(forwardTouchListener);
        songListArea.setOnTouchListener(songListTouchListener);
        playListArea.setOnTouchListener(playListTouchListener);
        nonStopButton.setOnTouchListener(nonStopTouchListener);

        nonStopButton.setOnLongClickListener(nonStopLongClickListener);
        this.artworkPager.setOnPageChangeListener(pageChangeListener);

        // Both extra areas and their listeners may be null, so each is attached only when both are
        // set.
        if (this.extraAreaFirst != null && this.extraAreaFirstListener != null) {
            this.extraAreaFirst.setOnClickListener(this.extraAreaFirstListener);
        }

        if (this.extraAreaSecond != null && this.extraAreaSecondListener != null) {
            this.extraAreaSecond.setOnClickListener(this.extraAreaSecondListener);
        }

        if (this.clipCustomizerButton != null) {
            this.clipCustomizerButton.setOnClickListener(this.clipCustomizerListener);
        }
    }

    /** 各種リスナーを解除 */
    private void clearClickListeners() {

        // Detaches every listener that setClickListeners attached, so taps do nothing while
        // another screen is opening or this one is paused.
        this.songListArea.setOnClickListener(null);
        this.playListArea.setOnClickListener(null);

        // Applicationアイコン
        this.appIconButton.setOnClickListener(null);
        this.playButton.setOnClickListener(null);
        this.reverseButton.setOnClickListener(null);
        this.forwardButton.setOnClickListener(null);
        this.nonStopButton.setOnClickListener(null);
        this.audioInfoArea.setOnClickListener(null);

        this.forwardButton.setOnLongClickListener(null);
        this.reverseButton.setOnLongClickListener(null);
        this.playSeekBar.setOnSeekBarChangeListener(null);
        this.magic1Area.setOnClickListener(null);
        this.magic2Area.setOnClickListener(null);
        this.magic3Area.setOnClickListener(null);
        this.magic4Area.setOnClickListener(null);
        this.magic5Area.setOnClickListener(null);
        this.standardArea.setOnClickListener(null);
        this.simpleArea.setOnClickListener(null);
        this.activeArea.setOnClickListener(null);

        // 再生系ボタン
        this.reverseButton.setOnTouchListener(null);
        this.playButton.setOnTouchListener(null);
        this.forwardButton.setOnTouchListener(null);

        this.songListArea.setOnTouchListener(null);
        this.playListArea.setOnTouchListener(null);
        // ノンストップミックス
        this.nonStopButton.setOnTouchListener(null);
        this.nonStopButton.setOnLongClickListener(null);

        if (this.extraAreaFirst != null) {
            this.extraAreaFirst.setOnClickListener(null);
        }

        if (this.extraAreaSecond != null) {
            this.extraAreaSecond.setOnClickListener(null);
        }
        // Sends end commands only for a fast-forward or rewind that is still running.
        updateForwardSeek(false, ClientType.AUDIO_ACTIVITY);
        updateRewindSeek(false, ClientType.AUDIO_ACTIVITY);

        if (this.clipCustomizerButton != null) {
            this.clipCustomizerButton.setOnClickListener(null);
        }
    }

    /** 指定インデックスの楽曲IDを取得 */
    int getIdAt(final List list, final int index) {
        // Returns 0 for an empty list or an index at or past the end.
        int id = 0;
        if (list.size() != 0 && index < list.size()) {
            id = ((MusicAccessor)list.get(index))
                    .getListIndex();
        }
        return id;
    }

    /**
     * Returns the list's own accessor when the index is in range, otherwise a new default
     * accessor.
     */
    MusicAccessor getAccessorAt(final List list, final int index) {
        final MusicAccessor accessor = new MusicAccessor();
        if (list.size() != 0 && index < list.size()) {
            return ((MusicAccessor)list.get(index));
        }
        return accessor;
    }

    // ------------------------- 画面テーマ系 ----------------------
    private ThemeColor resolveTheme() {
        // Falls back to BLACK when the service is not yet bound or the stored setting maps to no
        // ThemeColor.
        ThemeColor theme = ThemeColor.BLACK;
        if (this.mixTraxService != null) {
            theme = ThemeColor.fromValue(this.mixTraxService
                    .getSetting(SettingKey.THEME_TYPE));
            if (theme == null) {
                theme = ThemeColor.BLACK;
            }
        }
        return theme;
    }

     /**
      * Only the WHITE theme in portrait is light; landscape always uses the dark resources, for
      * example WHITE in landscape returns true.
      */
     static boolean isDarkMode() {
        if ((theme != ThemeColor.WHITE)
                || (orientation != Configuration.ORIENTATION_PORTRAIT)) {
            return true;
        }
        return false;
    }

    private void startPlayAnimation() {
        // Marks the button tag "true", which handleClick and handlePlayStateChanged read as
        // playing, hides the sub button and raises the play button above it; the play_animation
        // drawables must be AnimationDrawables for the cast to work.
        if (this.playButton != null && this.playSubButton != null) {
            this.playButton.setTag("true");
            // The sub button is hidden while playing.
            this.playSubButton.setVisibility(View.INVISIBLE);
            this.playButton.bringToFront();
            if (!isDarkMode()) {
                this.playButton.setBackgroundResource(R.drawable.play_animation_w);
			} else {
                this.playButton.setBackgroundResource(R.drawable.play_animation);
			}
            ((AnimationDrawable)this.playButton.getBackground()).start();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this screen detaches the listeners once isReady is true; onResume or
        // onActivityResult for request code 1 attach them again.
        super.startActivity(intent);
        if (isReady()) {
            clearClickListeners();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same as startActivity, for launches that return a result.
        super.startActivityForResult(intent, requestCode);
        if (isReady()) {
            clearClickListeners();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Same again, for the overload that takes launch options.
        super.startActivityForResult(intent, requestCode, options);
        if (isReady()) {
            clearClickListeners();
        }
    }
}
