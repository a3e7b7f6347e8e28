package jp.selvedex.mle.android.mixtrax.activities;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.thumbnail.ArtworkLoadTask;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.OnOffState;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.widget.MarqueeTextView;

/**
 * Implements Runnable only so that run can be the body of arrowThread; the activity itself is the
 * Runnable passed to new Thread in startArrowThread.
 */
public class LinkGateActivity extends BaseActivity implements Runnable {

    // animation constant code
    private static final int ANIMATION_TICK = 100;
    /**
     * Length of every fade in this class, both the fade to alpha 0 in animateSection and the fade
     * to alpha 1 in showSections, so the section four fade ends at the same time as the others.
     */
    private static final int DURATION_MILLIS = 300;
    /**
     * Values of loadState: onStart sets ACTION_NONE_WAITING, loadTrackList sets ACTION_LOADING
     * after starting its task, playSection sets ACTION_PLAYING, finishWithResult sets
     * ACTION_BACK_PRESSED, and playSection refuses to run while the state is ACTION_FINISHING.
     */
    private static final int ACTION_NONE_WAITING = 0;
    private static final int ACTION_LOADING = 1;
    private static final int ACTION_PLAYING = 2;
    private static final int ACTION_FINISHING = 3;
    private static final int ACTION_BACK_PRESSED = 4;
    // view
    FrameLayout sectionOneContainer = null;
    /**
     * Each section has a container that takes the click and the fade, plus a front and a back
     * face; animateSection shows the back face of the tapped section and resetSections shows every
     * front face again.
     */
    FrameLayout sectionOneFront = null;
    FrameLayout sectionOneBack = null;
    /**
     * Overlay of section one, set INVISIBLE by animateSection when any other section, the jacket
     * or the all-mix area is tapped; nothing in this class makes it visible again.
     */
    private FrameLayout sectionOneEmpty = null;
    FrameLayout sectionTwoContainer = null;
    FrameLayout sectionTwoFront = null;
    FrameLayout sectionTwoBack = null;
    private FrameLayout sectionTwoEmpty = null;
    FrameLayout sectionThreeContainer = null;
    FrameLayout sectionThreeFront = null;
    FrameLayout sectionThreeBack = null;
    private FrameLayout sectionThreeEmpty = null;
    FrameLayout sectionFourContainer = null;
    FrameLayout sectionFourFront = null;
    FrameLayout sectionFourBack = null;
    private FrameLayout sectionFourEmpty = null;
    /**
     * Arrow A of section one gets the frame background when its section is tapped, while arrows B
     * and C are hidden by hideArrows; flipArrowImages turns B and C of sections two and four
     * upside down.
     */
    private FrameLayout arrowOneA = null;
    FrameLayout arrowOneB = null;
    FrameLayout arrowOneC = null;
    private FrameLayout arrowTwoA = null;
    FrameLayout arrowTwoB = null;
    FrameLayout arrowTwoC = null;
    private FrameLayout arrowThreeA = null;
    FrameLayout arrowThreeB = null;
    FrameLayout arrowThreeC = null;
    private FrameLayout arrowFourA = null;
    FrameLayout arrowFourB = null;
    FrameLayout arrowFourC = null;
    /**
     * Front-face labels filled by updateTrackInfo; the four fields ending in Back get the same
     * text for the back face, so both faces read alike after the flip.
     */
    private MarqueeTextView artistName = null;
    private MarqueeTextView genreName = null;
    private MarqueeTextView bpmName = null;
    private MarqueeTextView generationName = null;
    private MarqueeTextView artistNameBack = null;
    private MarqueeTextView genreNameBack = null;
    private MarqueeTextView bpmNameBack = null;
    private MarqueeTextView generationNameBack = null;
    /**
     * These track count views are only started and stopped as marquees here; their text is set in
     * updateSection through the tags "track_num_tag" and "track_num_tag_2" instead of through
     * these fields.
     */
    private MarqueeTextView artistTrackNum = null;
    private MarqueeTextView artistTrackNumBack = null;
    private MarqueeTextView genreTrackNum = null;
    private MarqueeTextView genreTrackNumBack = null;
    private MarqueeTextView bpmTrackNum = null;
    private MarqueeTextView bpmTrackNumBack = null;
    private MarqueeTextView generationTrackNum = null;
    private MarqueeTextView generationTrackNumBack = null;
    private RelativeLayout goPlayerButton = null;
    /**
     * Container of the jacket; its layout height is the artwork size passed to ArtworkLoadTask,
     * and it is a click target whose tap runs the linkgate5_1 case of animateSection.
     */
    private FrameLayout linkGate5Layout = null;
    private LinearLayout allMixArea = null;
    private ImageView jacketImage = null;
    private Button appIconButton = null;
    // data
    private List trackList = null;
    /**
     * Track at the service's play index, set in updateTrackInfo; every section label, query and
     * play command is taken from it.
     */
    private MusicAccessor currentMusic = null;

    // arrow animation thread
    private Thread arrowThread = null;

    /**
     * When no list is set, a new empty list is returned and not stored, so anything added to that
     * returned list is lost.
     */
    public List getTrackList() {
        if ( trackList == null ) {
            return new ArrayList();
        }

        return trackList;
    }

    public void setTrackList(List trackList) {
        this.trackList = trackList;
    }

    /**
     * Created on the UI thread in onCreate, so runnables the arrow thread posts to it run on the
     * UI thread; read by run and cleared by releaseViews only inside stateLock.
     */
    private Handler mainHandler = null;
    // LinkGate handler
    private LinkGateHandler uiHandler;

    /**
     * Both paths come from the starting intent and are passed unchanged to ArtworkLoadTask;
     * getStringExtra gives null when an extra is absent.
     */
    private String selectedMusicPath = null;

    private String albumImagePath = null;

    /**
     * Kept so onStop can cancel the artwork load; onStart creates a new task each time it runs.
     */
    private ArtworkLoadTask jacketLoadTask = null;
    // thread lock object
    CountDownLatch loadLatch = null;
    int unusedCounter = 0;
    /**
     * Records which section loadTrackList handled last, from 0 for artist to 3 for year.
     */
    int sectionIndex = 0;
    private MixTraxServiceClient serviceClient;

    // action order
    int loadState = -1;
    /**
     * Read from the THEME_TYPE extra with a default of true; when false, every layout, style,
     * drawable and colour choice in this class takes the variant whose name ends in _w.
     */
    private boolean darkTheme = true;
    /**
     * Maps the request code 0 to 3 (artist, genre, tempo, year) to the section background for an
     * enabled section; jacketGrayResIds holds the backgrounds for a disabled one.
     */
    private SparseIntArray jacketResIds = null;
    private SparseIntArray jacketGrayResIds = null;
    /**
     * Task started by loadTrackList; onStop cancels it and counts loadLatch down.
     */
    private AsyncTask trackLoadTask = null;
    private MixTraxService service = null;
    /**
     * Guards mainHandler between the arrow thread and the UI thread, so that the thread can never
     * post to a handler that releaseViews has just cleared.
     */
    private final Object stateLock = new Object();
    // section index to load first
    private static final int RELOAD_PLAYLIST = 0;
    /**
     * Listener attached to section four's fade by animateSection; it is replaced on every tap and
     * cleared in releaseViews.
     */
    private AnimatorListenerAdapter fadeListener = null;

    // release all views and references
    private void releaseViews() {
        // disableClicks runs first because it dereferences the views that the following lines set
        // to null; called only from onDestroy, after which the view fields cannot be used.
        disableClicks();
        serviceClient.clear();
        jacketImage.setImageDrawable( null );
        // The lock keeps the arrow thread from reading mainHandler between its null check and its
        // post while the field is being cleared.
        synchronized (stateLock) {
            mainHandler = null;
        }
        sectionOneContainer = null;
        sectionTwoContainer = null;
        sectionThreeContainer = null;
        sectionFourContainer = null;
        sectionOneFront = null;
        sectionTwoFront = null;
        sectionThreeFront = null;
        sectionFourFront = null;
        sectionOneBack = null;
        sectionTwoBack = null;
        sectionThreeBack = null;
        sectionFourBack = null;
        sectionOneEmpty = null;
        sectionTwoEmpty = null;
        sectionThreeEmpty = null;
        sectionFourEmpty = null;
        arrowOneA = null;
        arrowTwoA = null;
        arrowThreeA = null;
        arrowFourA = null;
        arrowOneB = null;
        arrowTwoB = null;
        arrowThreeB = null;
        arrowFourB = null;
        arrowOneC = null;
        arrowTwoC = null;
        arrowThreeC = null;
        arrowFourC = null;
        artistName = null;
        genreName = null;
        bpmName = null;
        generationName = null;
        artistNameBack = null;
        genreNameBack = null;
        bpmNameBack = null;
        generationNameBack = null;
        artistTrackNum = null;
        artistTrackNumBack = null;
        genreTrackNum = null;
        genreTrackNumBack = null;
        bpmTrackNum = null;
        bpmTrackNumBack = null;
        generationTrackNum = null;
        generationTrackNumBack = null;
        goPlayerButton = null;
        linkGate5Layout = null;
        allMixArea = null;
        jacketImage = null;
        appIconButton = null;
        currentMusic = null;
        arrowThread = null;
        selectedMusicPath = null;
        albumImagePath = null;
        jacketLoadTask = null;
        loadLatch = null;
        serviceClient = null;
        uiHandler = null;
        fadeListener = null;
    }

    @Override
    public int getDisabledMenuItemId() {
        // Gives the menu item id ac_none_menu to the base activity.
        return R.id.ac_none_menu;
    }

    /**
     * Returns a fresh MusicAccessor, which is not stored, when no track has been set, so code that
     * runs before updateTrackInfo reads that fresh object instead of throwing.
     */
    public MusicAccessor getCurrentMusic() {
        if ( currentMusic == null ) {
            return new MusicAccessor();
        }

        return currentMusic;
    }

    public void setCurrentMusic(MusicAccessor currentMusic) {
        this.currentMusic = currentMusic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, as Android requires features to
        // be requested before content is added; it also runs when isReady is false.
        super.onCreate(savedInstanceState);

        // activity title
        getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);


        // check valid
        if ( isReady() ) {

            // load intent
            Intent intent = getIntent();
            // The three extras decide the jacket source and the theme; darkTheme must be known
            // before setContentView and initJacketResources.
            albumImagePath = intent.getStringExtra("ALBUM_IMAGE");
            selectedMusicPath = intent.getStringExtra("SELECT_MUSIC_PATH");
            darkTheme = intent.getBooleanExtra("THEME_TYPE", true);


            // load theme
            if ( !darkTheme ) {
                // setTheme comes before setContentView so that the layout is inflated with the
                // chosen theme.
                setTheme(R.style.Theme_Transparent_w);
                setContentView(R.layout.activity_linkgate_w);
            } else {
                setTheme(R.style.Theme_Transparent);
                setContentView(R.layout.activity_linkgate);
            }


            // create handler
            mainHandler = new Handler();
            // Messages from notifyValue go to uiHandler, which is built on the UI thread, so their
            // handling runs there even if the service client calls notifyValue on another thread.
            uiHandler = new LinkGateHandler(this);

            // connect service
            serviceClient = new MixTraxServiceClient(this, 3);
            // The service reference is used directly by buildTrackCountText and updateTrackInfo
            // for the play index and the magic mix setting.
            service = serviceClient.getService();

            // initialize process
            bindViews();
            // bindViews must run before onStart and onResume, which dereference the view fields;
            // initJacketResources depends on darkTheme, read above.
            initJacketResources();
            initOptionMenu();

        }
    }

    @Override
    protected void onStart() {
        // loadState is ACTION_PLAYING here only after playSection has sent its play command; the
        // activity then returns RESULT_OK and finishes instead of rebuilding its views.
        super.onStart();

        // check valid
        if ( isReady() ) {
            // playback was requested, so finishing process should be executed
            if ( loadState == ACTION_PLAYING ) {

                // finished process
                finishWithResult();

            }

            // backed from other activity, recreate activity data
            else {

                // action order initialize
                loadState = ACTION_NONE_WAITING;

                // load track count text
                List queue = getMixTraxApp().getPlaylist();
                // The playlist sets the title suffix, for example " [ 3 / 10 ]", and an empty or
                // null playlist gives an empty suffix.
                String trackCountText = buildTrackCountText( queue );
                setTitleText( trackCountText );


                // connected with mixTraxService.
                serviceClient.registerCallback();

                // load jacket image
                loadJacketImage();

                // flip arrow images
                flipArrowImages();

                // marquee effect start
                startMarquees();
            }
        }
    }

    @Override
    protected void onResume() {
        // enableClicks sets listeners only on the jacket, the all-mix area and the two buttons;
        // the section containers get theirs later from updateSection, and only when a section has
        // tracks.
        super.onResume();

        // check valid
        if ( isReady() ) {

            // event initialize
            enableClicks();

            // display track information
            updateTrackInfo();
        }
    }

    @Override
    protected void onPause() {
        // Clearing all listeners here means a tap or a fade ending while the activity is paused
        // triggers nothing until onResume enables clicks again.
        super.onPause();

        // check valid
        if ( isReady() ) {

            // event initialize
            disableClicks();
        }
    }

    @Override
    protected void onStop() {
        // Undoes the work of onStart: the artwork and track tasks are cancelled, the service
        // callback registered in onStart is unregistered and the marquees stop.
        super.onStop();

        // check valid
        if ( isReady() ) {

            // cancel current image load task
            if ( jacketLoadTask != null ) {
                jacketLoadTask.cancel( true );
                jacketLoadTask = null;
            }

            // cancel track info task
            if ( trackLoadTask != null ) {
                // The latch is counted down as updateSection would do, so it does not stay at one
                // after its task has been dropped; a further countDown on an open latch does
                // nothing.
                trackLoadTask.cancel( true );

                if ( loadLatch != null ) {
                    loadLatch.countDown();
                }

                trackLoadTask = null;
            }

            // disconnected from mixTraxService
            serviceClient.unregisterCallback();

            // stop marquee animation
            stopMarquees();

        }
    }

    @Override
    protected void onDestroy() {
        // releaseViews runs after super.onDestroy and only when isReady holds, matching onCreate,
        // which sets the fields only in that case.
        super.onDestroy();

        // check valid
        if ( isReady() ) {

            // release views
            releaseViews();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Gaining focus fades every section back in, while losing focus interrupts the arrow
        // thread and clears the field; run also stops when arrowThread no longer points at its own
        // thread, even if the interrupt arrives during a post.
        super.onWindowFocusChanged( hasFocus );

        // check valid
        if ( isReady() ) {

            if ( hasFocus ) {

                // show all section
                showSections();
            } else {

                // stop arrow thread
                if ( arrowThread != null ) {
                    arrowThread.interrupt();
                    arrowThread = null;
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; finish is called directly so the overridden finish resets loadState
        // and applies the fade transition, and the result is RESULT_CANCELED.
        setResult( RESULT_CANCELED, new Intent( this, PlayAudioActivity.class ));
        finish();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // For appIconButton and goplayer_button the activity finishes with RESULT_CANCELED, after
        // which hideArrows still runs but animateSection does nothing, because its switch has no
        // case for those ids.
        super.onClick( v );

        switch ( v.getId() ) {

            case R.id.appIconButton:

                // finish activity without result
                setResult( RESULT_CANCELED, new Intent( this, PlayAudioActivity.class ));
                finish();
                break;

            case R.id.goplayer_button:

                // back to parent activity
                setResult( RESULT_CANCELED, new Intent( this, PlayAudioActivity.class ));
                finish();
                break;

            default:
                break;
        }

        // hide arrows
        hideArrows();

        // run the section animation
        animateSection( v.getId() );
    }

    /**
     * For a tap on section one to four, the tapped section shows its back face, the other three
     * empty overlays are hidden, arrow A of the tapped section gets the frame, and the all-mix
     * area and all four containers fade to alpha 0 over DURATION_MILLIS. Only section four's
     * animator gets a listener, chosen by the tapped id, and because all fades start together with
     * the same duration its end marks the end of the whole fade. The listener stays on that
     * animator until showSections or disableClicks replaces it.
     */
    public void animateSection(int viewId) {

        switch ( viewId ) {

            case R.id.linkgate1_1:
                sectionOneFront.setVisibility( View.INVISIBLE );
                sectionOneBack.setVisibility( View.VISIBLE );
                sectionTwoEmpty.setVisibility( View.INVISIBLE );
                sectionThreeEmpty.setVisibility( View.INVISIBLE );
                sectionFourEmpty.setVisibility( View.INVISIBLE );

                if ( !darkTheme ) {
                    arrowOneA.setBackgroundResource( R.drawable.tex_linkgate_frame_w );
                } else {
                    arrowOneA.setBackgroundResource( R.drawable.tex_linkgate_frame );
                }
                // Clears the callback of the new background drawable, so it no longer reports
                // invalidation to arrowOneA; the same is done for each section's arrow A below.
                arrowOneA.getBackground().setCallback( null );

                allMixArea.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionOneContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionTwoContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionThreeContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);

                fadeListener = new ArtistAnimationListener( this );
                sectionFourContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS)
                        .setListener(fadeListener);
                break;

            case R.id.linkgate2_1:
                sectionTwoFront.setVisibility( View.INVISIBLE );
                sectionTwoBack.setVisibility( View.VISIBLE );
                sectionOneEmpty.setVisibility( View.INVISIBLE );
                sectionThreeEmpty.setVisibility( View.INVISIBLE );
                sectionFourEmpty.setVisibility( View.INVISIBLE );

                if ( !darkTheme ) {
                    arrowTwoA.setBackgroundResource( R.drawable.tex_linkgate_frame_w );
                } else {
                    arrowTwoA.setBackgroundResource( R.drawable.tex_linkgate_frame );
                }
                arrowTwoA.getBackground().setCallback( null );

                allMixArea.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionOneContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionTwoContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionThreeContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);

                fadeListener = new GenreAnimationListener( this );
                sectionFourContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS)
                        .setListener(fadeListener);
                break;

            case R.id.linkgate3_1:
                sectionThreeFront.setVisibility( View.INVISIBLE );
                sectionThreeBack.setVisibility( View.VISIBLE );
                sectionOneEmpty.setVisibility( View.INVISIBLE );
                sectionTwoEmpty.setVisibility( View.INVISIBLE );
                sectionFourEmpty.setVisibility( View.INVISIBLE );

                if ( !darkTheme ) {
                    arrowThreeA.setBackgroundResource( R.drawable.tex_linkgate_frame_w );
                } else {
                    arrowThreeA.setBackgroundResource( R.drawable.tex_linkgate_frame );
                }
                arrowThreeA.getBackground().setCallback( null );

                allMixArea.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionOneContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionTwoContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionThreeContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);

                fadeListener = new TempoAnimationListener( this );
                sectionFourContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS)
                        .setListener(fadeListener);
                break;

            case R.id.linkgate4_1:
                sectionFourFront.setVisibility( View.INVISIBLE );
                sectionFourBack.setVisibility( View.VISIBLE );
                sectionOneEmpty.setVisibility( View.INVISIBLE );
                sectionTwoEmpty.setVisibility( View.INVISIBLE );
                sectionThreeEmpty.setVisibility( View.INVISIBLE );

                if ( !darkTheme ) {
                    arrowFourA.setBackgroundResource( R.drawable.tex_linkgate_frame_w );
                } else {
                    arrowFourA.setBackgroundResource( R.drawable.tex_linkgate_frame );
                }
                arrowFourA.getBackground().setCallback( null );

                allMixArea.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionOneContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionTwoContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionThreeContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);

                fadeListener = new YearAnimationListener( this );
                sectionFourContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS)
                        .setListener(fadeListener);
                break;

            // A tap on the jacket flips no section and frames no arrow; it only hides the four
            // empty overlays and fades everything out, with a NoneAnimationListener on section
            // four.
            case R.id.linkgate5_1:
                sectionOneEmpty.setVisibility( View.INVISIBLE );
                sectionTwoEmpty.setVisibility( View.INVISIBLE );
                sectionThreeEmpty.setVisibility( View.INVISIBLE );
                sectionFourEmpty.setVisibility( View.INVISIBLE );

                allMixArea.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionOneContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionTwoContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionThreeContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);

                fadeListener = new NoneAnimationListener( this );
                sectionFourContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS)
                        .setListener(fadeListener);
                break;

            // Unlike the other cases, the all-mix area is not faded here, only the four sections.
            case R.id.allmix_area:
                sectionOneEmpty.setVisibility( View.INVISIBLE );
                sectionTwoEmpty.setVisibility( View.INVISIBLE );
                sectionThreeEmpty.setVisibility( View.INVISIBLE );
                sectionFourEmpty.setVisibility( View.INVISIBLE );

                sectionOneContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionTwoContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);
                sectionThreeContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS);

                fadeListener = new AllMixAnimationListener( this );
                sectionFourContainer.animate()
                        .alpha(0.0f)
                        .setDuration(DURATION_MILLIS)
                        .setListener(fadeListener);
                break;

            default:
                break;
        }
    }

    /**
     * Only codes 2, 3, 9 and 10 are forwarded and any other code is dropped; Message.obtain takes
     * a message from the pool with uiHandler as its target, what as its code and param as its
     * object.
     */
    @Override
    public void notifyValue(Object param, int what) {

        // forward the known message codes to the UI handler
        if ( what == 2 ) {
            uiHandler.sendMessage(Message.obtain(uiHandler, what, param));
        }

        else if ( what == 3 ) {
            uiHandler.sendMessage(Message.obtain(uiHandler, what, param));
        }

        else if ( what == 10 ) {
            uiHandler.sendMessage(Message.obtain(uiHandler, what, param));
        }

        else if ( what == 9 ) {
            uiHandler.sendMessage(Message.obtain(uiHandler, what, param));
        }
    }

    /**
     * Both layouts, activity_linkgate and activity_linkgate_w, must contain each of these ids with
     * a matching view type; a missing id gives null here and a NullPointerException at first use,
     * and a wrong type gives a ClassCastException at once.
     */
    private void bindViews() {
        sectionOneContainer = (FrameLayout) findViewById( R.id.linkgate1_1 );
        sectionOneFront = (FrameLayout) findViewById( R.id.linkgate1_2_1 );
        sectionOneBack = (FrameLayout) findViewById( R.id.linkgate1_2_2 );
        sectionOneEmpty = (FrameLayout) findViewById( R.id.linkgate1_1_nodata );
        sectionTwoContainer = (FrameLayout) findViewById( R.id.linkgate2_1 );
        sectionTwoFront = (FrameLayout) findViewById( R.id.linkgate2_2_1 );
        sectionTwoBack = (FrameLayout) findViewById( R.id.linkgate2_2_2 );
        sectionTwoEmpty = (FrameLayout) findViewById( R.id.linkgate2_1_nodata );
        sectionThreeContainer = (FrameLayout) findViewById( R.id.linkgate3_1 );
        sectionThreeFront = (FrameLayout) findViewById( R.id.linkgate3_2_1 );
        sectionThreeBack = (FrameLayout) findViewById( R.id.linkgate3_2_2 );
        sectionThreeEmpty = (FrameLayout) findViewById( R.id.linkgate3_1_nodata );
        sectionFourContainer = (FrameLayout) findViewById( R.id.linkgate4_1 );
        sectionFourFront = (FrameLayout) findViewById( R.id.linkgate4_2_1 );
        sectionFourBack = (FrameLayout) findViewById( R.id.linkgate4_2_2 );
        sectionFourEmpty = (FrameLayout) findViewById( R.id.linkgate4_1_nodata );
        arrowOneA = (FrameLayout) findViewById( R.id.linkgate_arrow_1_1 );
        arrowOneB = (FrameLayout) findViewById( R.id.linkgate_arrow_1_2 );
        arrowOneC = (FrameLayout) findViewById( R.id.linkgate_arrow_1_3 );
        arrowTwoA = (FrameLayout) findViewById( R.id.linkgate_arrow_2_1 );
        arrowTwoB = (FrameLayout) findViewById( R.id.linkgate_arrow_2_2 );
        arrowTwoC = (FrameLayout) findViewById( R.id.linkgate_arrow_2_3 );
        arrowThreeA = (FrameLayout) findViewById( R.id.linkgate_arrow_3_1 );
        arrowThreeB = (FrameLayout) findViewById( R.id.linkgate_arrow_3_2 );
        arrowThreeC = (FrameLayout) findViewById( R.id.linkgate_arrow_3_3 );
        arrowFourA = (FrameLayout) findViewById( R.id.linkgate_arrow_4_1 );
        arrowFourB = (FrameLayout) findViewById( R.id.linkgate_arrow_4_2 );
        arrowFourC = (FrameLayout) findViewById( R.id.linkgate_arrow_4_3 );
        artistName = (MarqueeTextView) findViewById( R.id.artist_name );
        genreName = (MarqueeTextView) findViewById( R.id.genre_name );
        bpmName = (MarqueeTextView) findViewById( R.id.bpm_name );
        generationName = (MarqueeTextView) findViewById( R.id.generation_name );
        artistNameBack = (MarqueeTextView) findViewById( R.id.artist_name_2 );
        genreNameBack = (MarqueeTextView) findViewById( R.id.genre_name_2 );
        bpmNameBack = (MarqueeTextView) findViewById( R.id.bpm_name_2 );
        generationNameBack = (MarqueeTextView) findViewById( R.id.generation_name_2 );
        artistTrackNum = (MarqueeTextView) findViewById( R.id.artist_track_num );
        artistTrackNumBack = (MarqueeTextView) findViewById( R.id.artist_track_num_2 );
        genreTrackNum = (MarqueeTextView) findViewById( R.id.genre_track_num );
        genreTrackNumBack = (MarqueeTextView) findViewById( R.id.genre_track_num_2 );
        bpmTrackNum = (MarqueeTextView) findViewById( R.id.bpm_track_num );
        bpmTrackNumBack = (MarqueeTextView) findViewById( R.id.bpm_track_num_2 );
        generationTrackNum = (MarqueeTextView) findViewById( R.id.generation_track_num );
        generationTrackNumBack = (MarqueeTextView) findViewById( R.id.generation_track_num_2 );
        goPlayerButton = (RelativeLayout) findViewById( R.id.goplayer_button );
        linkGate5Layout = (FrameLayout) findViewById( R.id.linkgate5_1 );
        allMixArea = (LinearLayout) findViewById( R.id.allmix_area );
        jacketImage = (ImageView) findViewById( R.id.linkgate5_2 );
        appIconButton = (Button) findViewById( R.id.appIconButton );
    }

    private void loadJacketImage() {
        // The size asked of ArtworkLoadTask is the container's layout height taken from the layout
        // parameters, which are set at inflation, so no measure pass is needed before this call.
        int linkGateJacketWidth = linkGate5Layout.getLayoutParams().height;
        if ( !darkTheme ) {
            // A dummy jacket and frame are shown first, so the view has an image until the task
            // replaces it or is cancelled in onStop.
            jacketImage.setImageResource( R.drawable.other_player_jacket_dummy_w );
            jacketImage.setBackgroundResource( R.drawable.tex_player_jacket_center_w );
        } else {
            jacketImage.setImageResource( R.drawable.other_player_jacket_dummy );
            jacketImage.setBackgroundResource( R.drawable.tex_player_jacket_center );
        }
        jacketImage.getDrawable().setCallback( null );
        jacketImage.setTag( getString( R.string.link_gate_text ) );
        jacketLoadTask = new ArtworkLoadTask(jacketImage, albumImagePath, selectedMusicPath, linkGateJacketWidth, 0);
        // Runs on THREAD_POOL_EXECUTOR rather than execute's serial executor, so the artwork load
        // is not queued behind trackLoadTask, which loadTrackList starts with execute.
        jacketLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{ this });
    }

    /**
     * A scale of -1 on both axes turns arrows B and C of sections two and four by 180 degrees; the
     * scale is set, not multiplied, so calling this again on every onStart leaves them turned, not
     * turned back.
     */
    private void flipArrowImages() {
        arrowTwoB.setScaleX( -1 );
        arrowTwoB.setScaleY( -1 );
        arrowTwoC.setScaleX( -1 );
        arrowTwoC.setScaleY( -1 );
        arrowFourB.setScaleX( -1 );
        arrowFourB.setScaleY( -1 );
        arrowFourC.setScaleX( -1 );
        arrowFourC.setScaleY( -1 );
    }

    private void initJacketResources() {
        // Keys 0 to 3 match the requestCode that loadTrackList passes to updateSection;
        // SparseIntArray.get returns 0 for a key that is not present.
        jacketResIds = new SparseIntArray();

        if ( !darkTheme ) {
            jacketResIds.put( 0, R.drawable.tex_linkgate_jacket_artist_w );
            jacketResIds.put( 1, R.drawable.tex_linkgate_jacket_genre_w );
            jacketResIds.put( 2, R.drawable.tex_linkgate_jacket_tempo_w );
            jacketResIds.put( 3, R.drawable.tex_linkgate_jacket_generation_w );
        } else {
            jacketResIds.put( 0, R.drawable.tex_linkgate_jacket_artist );
            jacketResIds.put( 1, R.drawable.tex_linkgate_jacket_genre );
            jacketResIds.put( 2, R.drawable.tex_linkgate_jacket_tempo );
            jacketResIds.put( 3, R.drawable.tex_linkgate_jacket_generation );
        }

        jacketGrayResIds = new SparseIntArray();
        if ( !darkTheme ) {
            jacketGrayResIds.put( 0, R.drawable.tex_linkgate_jacket_artist_g_w );
            jacketGrayResIds.put( 1, R.drawable.tex_linkgate_jacket_genre_g_w );
            jacketGrayResIds.put( 2, R.drawable.tex_linkgate_jacket_tempo_g_w );
            jacketGrayResIds.put( 3, R.drawable.tex_linkgate_jacket_generation_g_w );
        } else {
            jacketGrayResIds.put( 0, R.drawable.tex_linkgate_jacket_artist_g );
            jacketGrayResIds.put( 1, R.drawable.tex_linkgate_jacket_genre_g );
            jacketGrayResIds.put( 2, R.drawable.tex_linkgate_jacket_tempo_g );
            jacketGrayResIds.put( 3, R.drawable.tex_linkgate_jacket_generation_g );
        }
    }

    /**
     * Builds the track count text, e.g. " [ 3 / 10 ]".
     * 
     * @param q the playlist
     * @return the track count text, empty if the playlist is empty
     */
    private String buildTrackCountText(List q) {
        // With a null or empty playlist the result is an empty string and the service is not asked
        // anything. Otherwise the right side of each += is evaluated first, so the play index and
        // 1 are added as numbers before " / " is appended: play index 2 with 10 tracks gives " [ 3
        // / 10 ]", and with MAGIC_MIX set to ON it gives " [ 3 / ∞ ]", the infinity sign in place
        // of the count.
        String trackCountText = "";
        if ( q == null || q.size() == 0 ) {
            trackCountText = "";
        } else {
            int magicMixValue = service.getSettingById( SettingKey.MAGIC_MIX.getValue() );
            trackCountText = " [ ";
            if ( OnOffState.ON.getValue() == magicMixValue ) {
                trackCountText += service.getPlayIndex() + 1 + " / ";

                trackCountText += "\u221e";
            } else {
                trackCountText += service.getPlayIndex() + 1 + " / ";

                trackCountText += String.valueOf( q.size() );
            }

            trackCountText += " ]";
        }

        return trackCountText;
    }

    private void showSections() {
        // Each container is made VISIBLE before its fade to alpha 1, since a fade alone does not
        // show a view that is INVISIBLE or GONE; section four's fade replaces whatever listener
        // animateSection left with a ReloadAnimationListener.
        sectionOneContainer.setVisibility( View.VISIBLE );
        sectionOneContainer.animate()
                .alpha(1.0f)
                .setDuration(DURATION_MILLIS);
        sectionTwoContainer.setVisibility( View.VISIBLE );
        sectionTwoContainer.animate()
                .alpha(1.0f)
                .setDuration(DURATION_MILLIS);
        sectionThreeContainer.setVisibility( View.VISIBLE );
        sectionThreeContainer.animate()
                .alpha(1.0f)
                .setDuration(DURATION_MILLIS);
        sectionFourContainer.setVisibility( View.VISIBLE );
        sectionFourContainer.animate()
                .alpha(1.0f)
                .setDuration(DURATION_MILLIS)
                .setListener(new ReloadAnimationListener( this ));
    }

    /**
     * Fills one section from its track count: code is the mix type that section would start, and
     * requestCode (0 to 3) picks its backgrounds. The section is made clickable in colour only
     * when it has tracks and its mix type is not the one playing now; for example, 12 artist
     * tracks while the genre mix plays gives an enabled artist section, but the same 12 while the
     * artist mix plays gives a grey one with no click listener. It always counts loadLatch down at
     * the end.
     */
    void updateSection(int trackCount, int code, FrameLayout front, FrameLayout back,
            FrameLayout mainContainer, int requestCode) {
        // The two faces are searched by tag, so each face layout must carry these six tags or the
        // setText calls below throw NullPointerException.
        TextView titleView = (TextView) front.findViewWithTag( "title_tag" );
        TextView nameView = (TextView) front.findViewWithTag( "name_tag" );
        TextView contentView = (TextView) front.findViewWithTag( "track_num_tag" );
        TextView titleView_2 = (TextView) back.findViewWithTag( "title_tag_2" );
        TextView nameView_2 = (TextView) back.findViewWithTag( "name_tag_2" );
        TextView contentView_2 = (TextView) back.findViewWithTag( "track_num_tag_2" );

        // The count text is written on both faces even for a disabled section, so a section with
        // no tracks reads "0" followed by the songs text.
        contentView.setText(trackCount + " " + getString(R.string.link_gate_songs_text));
        contentView_2.setText(trackCount + " " + getString(R.string.link_gate_songs_text));
        if ( trackCount > 0 && code != MixTraxApplication.getMixType().getCode() ) {
            int resId = jacketResIds.get( requestCode );
            mainContainer.setOnClickListener(this);
            front.setBackgroundResource( resId );
            back.setBackgroundResource( resId );

            int white = getResources().getColor( R.color.basic_white1 );
            titleView.setTextColor( white );
            nameView.setTextColor( white );
            contentView.setTextColor( white );
            titleView_2.setTextColor( white );
            nameView_2.setTextColor( white );
            contentView_2.setTextColor( white );
        } else {
            int grayId = jacketGrayResIds.get( requestCode );
            mainContainer.setOnClickListener( null );
            front.setBackgroundResource( grayId );
            back.setBackgroundResource( grayId );

            if ( !darkTheme ) {
                int gray = getResources().getColor( R.color.linkgate_unclickable_w );
                titleView.setTextColor( gray );
                nameView.setTextColor( gray );
                contentView.setTextColor( gray );
                titleView_2.setTextColor( gray );
                nameView_2.setTextColor( gray );
                contentView_2.setTextColor( gray );
            } else {
                int gray = getResources().getColor( R.color.linkgate_unclickable );
                titleView.setTextColor( gray );
                nameView.setTextColor( gray );
                contentView.setTextColor( gray );
                titleView_2.setTextColor( gray );
                nameView_2.setTextColor( gray );
                contentView_2.setTextColor( gray );
            }

        }

        // Only the genre (1) and year (3) sections get layout listeners, and each call registers
        // new listeners on the view tree observer.
        if ( requestCode == 1 || requestCode == 3 ) {
            // animation layout listener
            TextView[] textViews = {titleView, nameView, contentView_2};
            addLayoutListeners( textViews );
        }

        // release the waiting load task
        if ( loadLatch != null ) {
            loadLatch.countDown();
        }

    }

    /**
     * Adds one TitleLayoutListener for each given view, created with this activity and that view.
     */
    private void addLayoutListeners(TextView... tv) {
        for ( TextView t : tv ) {
            t.getViewTreeObserver().addOnGlobalLayoutListener( new TitleLayoutListener( this, t ) );
        }
    }

    /**
     * q.get(index) requires the service's play index to lie within the application playlist when
     * the playlist is not empty; with an empty playlist no label changes, but loadTrackList still
     * runs with whatever currentMusic holds.
     */
    private void updateTrackInfo() {
        // get play index
        int index = service.getPlayIndex();
        List q = getMixTraxApp().getPlaylist();

        if ( q.size() > 0 ) {
            // get music information
            setCurrentMusic( (MusicAccessor) q.get( index ) );

            // convert to bpm
            String bpmLabel = String.valueOf( ((int) getCurrentMusic().getVolume() / 10) * 10 );

            // convert to generation
            String generationLabel = String.valueOf( getCurrentMusic().getTempo() );
            // When MusicUtils.isFourDigitCode accepts the value, its fourth character becomes 0,
            // so 1987 is shown as 1980; any other value is shown as it is.
            if ( MusicUtils.isFourDigitCode( generationLabel ) ) {
                generationLabel = generationLabel.substring( 0, 3 ) + "0";
            }

            // set the view
            artistName.setText( getCurrentMusic().getArtist() );
            genreName.setText( getCurrentMusic().getGenre() );
            bpmName.setText( bpmLabel + getString( R.string.bpm_text ) );
            generationName.setText( generationLabel + getString( R.string.years_text ) );

            // set the view_2
            artistNameBack.setText( getCurrentMusic().getArtist() );
            genreNameBack.setText( getCurrentMusic().getGenre() );
            bpmNameBack.setText( bpmLabel + getString( R.string.bpm_text ) );
            generationNameBack.setText( generationLabel + getString( R.string.years_text ) );

            // This runs after onResume's enableClicks, so when the all-mix is playing, the area
            // that enableClicks just made clickable is hidden again and its listener removed.
            if ( MixTraxApplication.getMixType() == MixType.ALL_MIX ) {
                allMixArea.setVisibility( View.INVISIBLE );
                allMixArea.setOnClickListener( null );
            }

        }
        // load the track list information
        loadTrackList( RELOAD_PLAYLIST );
    }

    /**
     * Does nothing once isStopped is true. Each call replaces loadLatch with a new latch at one,
     * then handles the section given by index. A section with an empty value is drawn at once
     * through updateSection with a count of 0, which opens the latch. Otherwise nothing is drawn
     * here: the service is asked for the count with GET_LIST_PLAY_NUM, and the latch stays at one
     * until updateSection runs or onStop counts it down.
     */
    final void loadTrackList(int index) {
        // check load state
        if ( !isStopped() ) {
            // thread lock created
            loadLatch = new CountDownLatch( 1 );
            switch ( index ) {
                /**
                 * SECTION ARTIST
                 */
                case 0:
                    sectionIndex = 0;
                    // no artist: show the section as empty
                    if ( TextUtils.isEmpty( getCurrentMusic().getArtist() ) ) {
                        updateSection( 0, MixType.ARTIST.getCode(), sectionOneFront, sectionOneBack,
                                sectionOneContainer, 0 );
                    } else {
                        // fetch artist track list information
                        serviceClient.sendIntAndStringCommand( ServiceCommand.GET_LIST_PLAY_NUM
                                .getValue(), ListQueryType.ARTIST_TRACK_LIST.getValue(),
                                getCurrentMusic().getArtist() );
                    }
                    break;

                /**
                 * SECTION GENRE
                 */
                case 1:
                    sectionIndex = 1;
                    // no genre: show the section as empty
                    if ( TextUtils.isEmpty( getCurrentMusic().getGenre() ) ) {
                        updateSection( 0, MixType.GENRE.getCode(), sectionTwoFront, sectionTwoBack,
                                sectionTwoContainer, 1 );
                    } else {
                        // fetch genre track list information
                        serviceClient.sendIntAndStringCommand( ServiceCommand.GET_LIST_PLAY_NUM
                                .getValue(), ListQueryType.GENRE_TRACK_LIST.getValue(),
                                getCurrentMusic().getGenre() );
                    }
                    break;

                /**
                 * SECTION TEMPO
                 */
                case 2:
                    sectionIndex = 2;
                    // no bpm: show the section as empty
                    if ( (int) getCurrentMusic().getVolume() == 0 ) {
                        updateSection( 0, MixType.TEMPO.getCode(), sectionThreeFront, sectionThreeBack,
                                sectionThreeContainer, 2 );
                    } else {
                        // fetch tempo track list information
                        serviceClient.sendIntAndStringCommand( ServiceCommand.GET_LIST_PLAY_NUM
                                .getValue(), ListQueryType.BPM_TRACK_LIST.getValue(),
                                String.valueOf( (int) getCurrentMusic().getVolume() ) );
                    }
                    break;

                /**
                 * SECTION YEAR
                 */
                case 3:
                    sectionIndex = 3;
                    // no generation: show the section as empty
                    if ( getCurrentMusic().getTempo() == 0 ) {
                        updateSection( 0, MixType.YEAR.getCode(), sectionFourFront, sectionFourBack,
                                sectionFourContainer, 3 );
                    } else {
                        // The same isFourDigitCode test chooses between the two generation query
                        // types here and in playSection, so the count and the list that is played
                        // come from the same query.
                        if ( MusicUtils.isFourDigitCode( String.valueOf( getCurrentMusic().getTempo() ) ) ) {
                            // fetch generation track list information
                            serviceClient
                                    .sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY_NUM.getValue(),
                                            ListQueryType.GENERATION_TRACK_LIST_INCLUDE.getValue(),
                                            String.valueOf(getCurrentMusic().getTempo()));
                        } else {
                            // fetch generation track list information
                            serviceClient
                                    .sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY_NUM.getValue(),
                                            ListQueryType.GENERATION_TRACK_LIST.getValue(),
                                            String.valueOf(getCurrentMusic().getTempo()));
                        }
                    }
                    break;

                default:
                    // Any index outside 0 to 3 returns without a task and without changing
                    // loadState, but the latch made above is left at one.
                    return;
            }
            // The task gets this activity and the next section index; loadState becomes
            // ACTION_LOADING only after a section has been handled.
            trackLoadTask = new LatchWaitTask( this, index + 1 ).execute();
            loadState = ACTION_LOADING;
        }

    }

    /**
     * marquee effect start
     */
    private void startMarquees() {
        // Selecting a TextView is what lets its marquee scroll without focus; stopMarquees
        // unselects the same sixteen views in onStop.
        artistName.setSelected( true );
        genreName.setSelected( true );
        bpmName.setSelected( true );
        generationName.setSelected( true );
        artistNameBack.setSelected( true );
        genreNameBack.setSelected( true );
        bpmNameBack.setSelected( true );
        generationNameBack.setSelected( true );
        artistTrackNum.setSelected( true );
        artistTrackNumBack.setSelected( true );
        genreTrackNum.setSelected( true );
        genreTrackNumBack.setSelected( true );
        bpmTrackNum.setSelected( true );
        bpmTrackNumBack.setSelected( true );
        generationTrackNum.setSelected( true );
        generationTrackNumBack.setSelected( true );
    }

    /**
     * The null check means a second call while a thread is running starts nothing; interrupting
     * the thread and setting the field to null in hideArrows or onWindowFocusChanged lets the next
     * call start a new one.
     */
    final void startArrowThread() {
        if ( arrowThread == null ) {
            arrowThread = new Thread( this );
            arrowThread.start();
        }
    }

    private void stopMarquees() {
        artistName.setSelected( false );
        genreName.setSelected( false );
        bpmName.setSelected( false );
        generationName.setSelected( false );
        artistNameBack.setSelected( false );
        genreNameBack.setSelected( false );
        bpmNameBack.setSelected( false );
        generationNameBack.setSelected( false );
        artistTrackNum.setSelected( false );
        artistTrackNumBack.setSelected( false );
        genreTrackNum.setSelected( false );
        genreTrackNumBack.setSelected( false );
        bpmTrackNum.setSelected( false );
        bpmTrackNumBack.setSelected( false );
        generationTrackNum.setSelected( false );
        generationTrackNumBack.setSelected( false );
    }

    /**
     * Puts every section back on its front face, undoing the flip made by animateSection, once the
     * fade has ended and before the chosen mix plays.
     */
    final void resetSections() {
        sectionOneFront.setVisibility( View.VISIBLE );
        sectionOneBack.setVisibility( View.INVISIBLE );
        sectionTwoFront.setVisibility( View.VISIBLE );
        sectionTwoBack.setVisibility( View.INVISIBLE );
        sectionThreeFront.setVisibility( View.VISIBLE );
        sectionThreeBack.setVisibility( View.INVISIBLE );
        sectionFourFront.setVisibility( View.VISIBLE );
        sectionFourBack.setVisibility( View.INVISIBLE );
    }

    /**
     * The tracks of the list already carry their music ids (getListIndex), which is what code 9
     * compares against the playing track, so the list is kept as it came.
     */
    final List insertDeckIdToTrackList(List list) {
        return list;
    }

    private void hideArrows() {
        // Interrupting and setting the field to null both end run's loop, so the arrows stop
        // moving before B and C of every section are hidden.
        if ( arrowThread != null ) {
            arrowThread.interrupt();
            arrowThread = null;
        }

        arrowOneB.setVisibility( View.INVISIBLE );
        arrowOneC.setVisibility( View.INVISIBLE );
        arrowTwoB.setVisibility( View.INVISIBLE );
        arrowTwoC.setVisibility( View.INVISIBLE );
        arrowThreeB.setVisibility( View.INVISIBLE );
        arrowThreeC.setVisibility( View.INVISIBLE );
        arrowFourB.setVisibility( View.INVISIBLE );
        arrowFourC.setVisibility( View.INVISIBLE );
    }

    /**
     * Play section.
     * 
     * @param programCode
     */
    final void playSection(int programCode) {
        // Sets loadState to ACTION_PLAYING before sending anything, so the next onStart finishes
        // with RESULT_OK. For each mix type the list command GET_LIST_PLAY is sent first with the
        // query type, LINK_GATE_MIX and the track's list index, plus the query string; then the
        // title is set and PLAY is sent with the list index, the mix code and LINK_GATE_MIX. For
        // example, TEMPO with a getVolume of 128 queries "128" but uses the title built from 120.
        // A code matching no mix type finishes with RESULT_CANCELED.
        if ( loadState != ACTION_FINISHING ) {

            // action order update
            loadState = ACTION_PLAYING;

            // MagicMix program
            int[] queryIntArgs = new int[3];
            int[] dataIntArgs = new int[3];
            // A single entry that each branch overwrites with its query value; the all-mix branch
            // sends an empty string.
            String[] queryStrArgs = {""};

            // requested ARTIST mode
            if ( programCode == MixType.ARTIST.getCode() ) {

                queryIntArgs[0] = getCurrentMusic().getListIndex();
                queryIntArgs[1] = MixType.ARTIST.getCode();
                queryIntArgs[2] = PlaybackSource.LINK_GATE_MIX.getValue();
                dataIntArgs[0] = ListQueryType.ARTIST_TRACK_LIST
                        .getValue();
                dataIntArgs[1] = PlaybackSource.LINK_GATE_MIX
                        .getValue();
                dataIntArgs[2] = getCurrentMusic().getListIndex();
                queryStrArgs[0] = getCurrentMusic().getArtist();

                // fetch artist track list
                serviceClient.sendIntArrayCommand(ServiceCommand.GET_LIST_PLAY.getValue(), dataIntArgs,
                        queryStrArgs);

                // MagicMix start
                getMixTraxApp().setTitle(buildMixTypeName(MixType.fromCode(programCode)));
                serviceClient.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), queryIntArgs, null);
            }
            // requested GENRE mode
            else if ( programCode == MixType.GENRE.getCode() ) {

                queryIntArgs[0] = getCurrentMusic().getListIndex();
                queryIntArgs[1] = MixType.GENRE.getCode();
                queryIntArgs[2] = PlaybackSource.LINK_GATE_MIX.getValue();
                dataIntArgs[0] = ListQueryType.GENRE_TRACK_LIST
                        .getValue();
                dataIntArgs[1] = PlaybackSource.LINK_GATE_MIX
                        .getValue();
                dataIntArgs[2] = getCurrentMusic().getListIndex();
                queryStrArgs[0] = getCurrentMusic().getGenre();

                // fetch genre track list
                serviceClient.sendIntArrayCommand(ServiceCommand.GET_LIST_PLAY.getValue(), dataIntArgs,
                        queryStrArgs);

                // MagicMix start
                getMixTraxApp().setTitle(buildMixTypeName(MixType.fromCode(programCode)));
                serviceClient.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), queryIntArgs, null);
            }
            // requested TEMPO mode
            else if ( programCode == MixType.TEMPO.getCode() ) {

                queryIntArgs[0] = getCurrentMusic().getListIndex();
                queryIntArgs[1] = MixType.TEMPO.getCode();
                queryIntArgs[2] = PlaybackSource.LINK_GATE_MIX.getValue();
                dataIntArgs[0] = ListQueryType.BPM_TRACK_LIST
                        .getValue();
                dataIntArgs[1] = PlaybackSource.LINK_GATE_MIX
                        .getValue();
                dataIntArgs[2] = getCurrentMusic().getListIndex();
                queryStrArgs[0] = String
                        .valueOf((int) getCurrentMusic().getVolume());

                // fetch tempo track list
                serviceClient.sendIntArrayCommand(ServiceCommand.GET_LIST_PLAY.getValue(), dataIntArgs,
                        queryStrArgs);

                // MagicMix start
                getMixTraxApp().setTitle(buildMixTypeName(MixType.fromCode(programCode)));
                serviceClient.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), queryIntArgs, null);
            }
            // requested YEAR mode
            else if ( programCode == MixType.YEAR.getCode() ) {

                queryIntArgs[0] = getCurrentMusic().getListIndex();
                queryIntArgs[1] = MixType.YEAR.getCode();
                queryIntArgs[2] = PlaybackSource.LINK_GATE_MIX.getValue();
                // Year queries use the INCLUDE type when MusicUtils.isFourDigitCode accepts the
                // getTempo value, the same choice loadTrackList made when it asked for the count.
                if ( MusicUtils.isFourDigitCode( String.valueOf( getCurrentMusic().getTempo() ) ) ) {
                    dataIntArgs[0] = ListQueryType.GENERATION_TRACK_LIST_INCLUDE
                            .getValue();
                } else {
                    dataIntArgs[0] = ListQueryType.GENERATION_TRACK_LIST
                            .getValue();
                }
                dataIntArgs[1] = PlaybackSource.LINK_GATE_MIX
                        .getValue();
                dataIntArgs[2] = getCurrentMusic().getListIndex();
                queryStrArgs[0] = String.valueOf(getCurrentMusic()
                        .getTempo());

                // fetch generate track list
                serviceClient.sendIntArrayCommand(ServiceCommand.GET_LIST_PLAY.getValue(), dataIntArgs,
                        queryStrArgs);

                // MagicMix start
                getMixTraxApp().setTitle(buildMixTypeName(MixType.fromCode(programCode)));
                serviceClient.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), queryIntArgs, null);
            }
            // requested ALLMIX mode
            else if ( programCode == MixType.ALL_MIX.getCode() ) {

                queryIntArgs[0] = getCurrentMusic().getListIndex();
                queryIntArgs[1] = MixType.ALL_MIX.getCode();
                queryIntArgs[2] = PlaybackSource.LINK_GATE_MIX.getValue();
                dataIntArgs[0] = ListQueryType.PLAYBACK_OK_MUSIC
                        .getValue();
                dataIntArgs[1] = PlaybackSource.LINK_GATE_MIX
                        .getValue();
                dataIntArgs[2] = getCurrentMusic().getListIndex();
                queryStrArgs[0] = "";

                // fetch all-mix
                serviceClient.sendIntArrayCommand(ServiceCommand.GET_LIST_PLAY.getValue(), dataIntArgs,
                        queryStrArgs);

                // MagicMix start
                getMixTraxApp().setTitle(buildMixTypeName(MixType.fromCode(programCode)));
                serviceClient.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), queryIntArgs, null);
            }
            // invalid mode.
            else {
                // invalid programCode
                setResult( RESULT_CANCELED, new Intent( this, PlayAudioActivity.class ));
                finish();
            }
        }
    }

    /**
     * Checks for current music.
     * 
     * @return the boolean
     */
    boolean containsCurrentMusic(List q) {
        // Matches by list index alone, not by object identity; a null or empty list gives false,
        // and a list entry that is not a MusicAccessor throws ClassCastException.
        if ( q != null ) {
            for ( Iterator iter = q.iterator(); iter.hasNext(); ) {
                MusicAccessor musicData = (MusicAccessor) iter.next();
                if ( getCurrentMusic().getListIndex() == musicData.getListIndex() ) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Build mix type name.
     * 
     * @param mixType
     * @return the string
     */
    private String buildMixTypeName(MixType mixType) {

        // The text passed to MusicUtils.getMixTypeName depends on the mix type: the artist or
        // genre, the getVolume value rounded down to tens (128 to 120), or the getTempo value
        // rounded down to tens (1987 to 1980); any other type, such as ALL_MIX, reuses the
        // application's current title, which playSection then overwrites with the result.
        Context context = getApplicationContext();
        StringBuilder builder = new StringBuilder();

        switch ( mixType ) {

            case ARTIST:
                builder.append( getCurrentMusic().getArtist() );
                break;

            case GENRE:
                builder.append( getCurrentMusic().getGenre() );
                break;

            case TEMPO:
                builder.append(String.valueOf(((int) getCurrentMusic().getVolume() / 10) * 10));
                break;

            case YEAR:
                builder.append(String.valueOf((getCurrentMusic().getTempo() / 10) * 10));
                break;

            default:
                builder.append( getMixTraxApp().getTitle() );
                break;
        }

        String name = MusicUtils.getMixTypeName( context, mixType, builder.toString() );

        return name;
    }

    /**
     * Finish with result.
     */
    final void finishWithResult() {

        // action order update
        loadState = ACTION_BACK_PRESSED;

        // The result is set before finish, since Android sends the result that is set when the
        // activity finishes; the overridden finish then resets loadState and applies the fade
        // transition.
        setResult( RESULT_OK, new Intent( this, PlayAudioActivity.class ));

        finish();
    }


    // disable clicks
    private void disableClicks() {
        // Removes the click listeners from every control and section, and clears the listeners on
        // all four section animators, so a fade that ends after this call does not start its
        // follow-up.
        appIconButton.setOnClickListener( null );
        goPlayerButton.setOnClickListener( null );
        linkGate5Layout.setOnClickListener( null );
        allMixArea.setOnClickListener( null );
        sectionOneContainer.setOnClickListener( null );
        sectionTwoContainer.setOnClickListener( null );
        sectionThreeContainer.setOnClickListener( null );
        sectionFourContainer.setOnClickListener( null );
        sectionOneContainer.animate().setListener( null );
        sectionTwoContainer.animate().setListener( null );
        sectionThreeContainer.animate().setListener( null );
        sectionFourContainer.animate().setListener( null );
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Runs on its own thread at minimum priority. getString is read here only to name the
        // thread.
        Thread.currentThread().setPriority( Thread.MIN_PRIORITY );
        Thread.currentThread().setName( getString( R.string.ARROWS_DRAW ) );

        // check stop flag for thread
        if ( !isStopped() ) {

            Thread current = Thread.currentThread();
            // The loop ends when the thread is interrupted, whether during sleep or between ticks,
            // or when arrowThread no longer points at this thread; isStopped is checked only once,
            // before the loop.
            while ( (arrowThread == current) && !current.isInterrupted() ) {
                try {
                    Thread.sleep( ANIMATION_TICK );
                } catch ( InterruptedException e ) {
                    break;
                }

                // Holding stateLock keeps releaseViews from clearing mainHandler between the null
                // check and the post; after releaseViews the loop keeps sleeping but posts
                // nothing.
                synchronized (stateLock) {

                    // post an arrow animation step to the UI thread
                    if ( mainHandler != null ) {
                        mainHandler.post(new LinkGateAnimationTicker( this ));
                    }
                }
            }

            // The field is cleared only if it still points at this thread, so a newer thread
            // started by startArrowThread is not forgotten.
            if ( arrowThread == current ) {
                arrowThread = null;
            }
        }
    }

    /**
     * Cancel and finish.
     */
    final void cancelAndFinish() {

        // finish activity without result
        setResult( RESULT_CANCELED, new Intent( this, PlayAudioActivity.class ));
        // Same result and finish path as onBackPressed and the appIconButton case of onClick.
        finish();
    }

    @Override
    public void finish() {
        // Every finish path in this class passes through here, so loadState is set to -1 and the
        // fade transition is applied however the activity ends.
        super.finish();

        loadState = -1;

        overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
    }

    private void enableClicks() {
        // Only these four controls are enabled here; section containers are enabled one by one in
        // updateSection, according to their track count and the current mix type.
        goPlayerButton.setOnClickListener( this );
        linkGate5Layout.setOnClickListener( this );
        appIconButton.setOnClickListener( this );
        allMixArea.setOnClickListener( this );
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#startActivity(android.content.Intent)
     */
    @Override
    public void startActivity(Intent intent) {
        // Clicks are disabled once another activity has been started, and they stay off until
        // onResume calls enableClicks again; the two startActivityForResult overrides below do the
        // same.
        super.startActivity( intent );

        // check valid
        if ( isReady() ) {

            // click disable.
            disableClicks();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#startActivityForResult(android.content.Intent, int)
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult( intent, requestCode );

        // check valid
        if ( isReady() ) {

            // click disable
            disableClicks();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#startActivityForResult(android.content.Intent, int, android.os.Bundle)
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult( intent, requestCode, options );

        // check valid
        if ( isReady() ) {

            // click disable
            disableClicks();
        }
    }
}
