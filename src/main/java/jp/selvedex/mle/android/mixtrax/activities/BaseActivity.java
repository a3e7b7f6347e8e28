/*
 * Common base for the app's activities: it keeps lifecycle flags, the options menu and screen
 * orientation in step with the playback service and accessory control. onCreate decides whether
 * the activity is ready, and every later lifecycle hook skips its work while it is not. When the
 * service is missing, the activity launches InitialActivity instead. One item list feeds both the
 * system options menu and a popup anchored on OptionMenuButton. A chosen item either starts its
 * screen for result, or, from a full-screen activity, finishes with result 11 and hands the target
 * intent to the activity below. That activity receives it in onActivityResult.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.pioneerkit.PioneerKitEvent;
import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.tracking.ActivityTracker;
import jp.selvedex.mle.android.mixtrax.activities.tracking.TrackedActivity;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.control.ControlDispatcher;
import jp.selvedex.mle.android.mixtrax.control.ControlListener;
import jp.selvedex.mle.android.mixtrax.control.ControlState;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlaybackEvent;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.state.AlbumArtCache;
import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.toyota.aamkit.AamKitEvent;

public abstract class BaseActivity extends Activity implements
        View.OnClickListener,
        TrackedActivity, ActivityUpdateListener, ControlListener {

    /**
     * Read from EXTRA_CLEAR_ALL in onCreate; when true, the activity counts as ready without
     * checking for the service.
     */
    protected boolean clearAll = false;

    /**
     * Set only in onCreate. The start, resume, pause, stop and destroy hooks below do nothing
     * beyond super while it is false.
     */
    private boolean ready = false;
    /**
     * Computed in onStop from isOtherAppForeground; onStart uses it to tell the service the app
     * came back to the foreground.
     */
    private boolean leftApp = false;
    /**
     * Set before super.onDestroy, so code that checks isDestroyed during teardown already sees
     * true.
     */
    private boolean destroyed = false;
    private boolean keepOpen = false;
    private boolean stopped = false;

    /**
     * Set to true by unregisterActivity and showProgressDialog, and back to false by
     * resumeFromBackground.
     */
    boolean backgrounded = false;

    /**
     * オプションメニュー
     */
    private Button optionMenuButton = null;

    /**
     * ポップアップメニュー
     */
    private PopupMenu optionPopupMenu = null;

    /**
     * Popup Menuクリックリスナー
     */
    private PopupMenu.OnMenuItemClickListener menuItemListener = null;

    /**
     * ポップアップメニュークローズリスナー
     */
    private PopupMenu.OnDismissListener dismissListener = null;

    /**
     * Keeps the menu from being prepared or shown again while it is open. It is set when the
     * system menu is prepared or the popup is shown, and cleared in onOptionsMenuClosed.
     */
    boolean optionMenuOpen = false;

    /**
     * The listeners were already detached from the popup in onPause; this drops the last
     * references to them at destroy.
     */
    private void clearPopupListeners() {
        menuItemListener = null;
        dismissListener = null;
    }

    protected void startInitialActivity() {
        // Marks the app busy so that activities created meanwhile see getBusy in onCreate and do
        // not launch a second InitialActivity.
        getMixTraxApp().setBusy(true);

        Intent intent = new Intent(this, InitialActivity.class);
        // These flags clear the current task, so InitialActivity starts as the only activity in a
        // new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final boolean isLeftApp() {
        return leftApp;
    }

    public final boolean isReady() {
        return ready;
    }

    public MixTraxApplication getMixTraxApp() {
        return (MixTraxApplication)getApplication();
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    /* メニュー処理 */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The popup reuses this method through initOptionMenu, so the system menu and the popup
        // always list the same items.
        menu.add(0, R.id.ac_share, 0, getString(R.string.DJ118));
        menu.add(0, R.id.ac_settings, 0, getString(R.string.DJ022));
        menu.add(0, R.id.ac_site, 0, getString(R.string.DJ119));
        menu.add(0, R.id.ac_help, 0, getString(R.string.DJ024));
        menu.add(0, R.id.ac_version, 0, getString(R.string.DJ044));

        // The test item appears only when Logger.forceLog is set.
        if (Logger.forceLog) {
            menu.add(0, R.id.ac_test, 0, getString(R.string.ORG_001));
        }

        // Each subclass names one item to disable, such as its own screen. If that id is not in
        // the menu, nothing is disabled.
        int disabledMenuItemId = getDisabledMenuItemId();
        if (menu.findItem(disabledMenuItemId) != null) {
            menu.findItem(disabledMenuItemId).setEnabled(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns false, so the menu is not shown, when control is busy and not enabled, or when
        // the menu is already open. For example, with busy true and enabled false the condition
        // fails and b stays false.
        boolean b = false;

        ControlState controlState = ControlState.getInstance();
        if ((!controlState.isBusy() || controlState.isEnabled()) && !optionMenuOpen) {
            // Set before the super call, so a second prepare while the menu is open is refused.
            optionMenuOpen = true;
            setMenuEnabledState(menu);
            b = super.onPrepareOptionsMenu(menu);
        }

        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A full-screen activity does not stack another screen on top: it closes and passes the
        // target down through openMenuTarget, while other activities open the target directly.
        switch (item.getItemId()) {
        case R.id.ac_share:
            if (isFullScreenActivity()) {
                // Sharing from a full-screen screen closes it first and runs OwnerRunnable 300 ms
                // later, after the zoom-out transition has started.
                finish();
                overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
                new Handler().postDelayed(new OwnerRunnable(this), 300);
            } else {
                shareText();
            }
            break;
        // ac_cart is never added by onCreateOptionsMenu; selecting it is consumed with no action.
        case R.id.ac_cart:
            break;
        case R.id.ac_settings:
            if (isFullScreenActivity()) {
                openMenuTarget(R.id.ac_settings);
            } else {
                openSettings();
            }
            break;
        case R.id.ac_site:
            if (isFullScreenActivity()) {
                openMenuTarget(R.id.ac_site);
            } else {
                openSite();
            }
            break;
        case R.id.ac_help:
            if (isFullScreenActivity()) {
                openMenuTarget(R.id.ac_help);
            } else {
                openHelp();
            }
            break;
        case R.id.ac_version:
            if (isFullScreenActivity()) {
                openMenuTarget(R.id.ac_version);
            } else {
                openAbout();
            }
            break;
        case R.id.ac_test:
            if (isFullScreenActivity()) {
                openMenuTarget(R.id.ac_test);
            } else {
                openTest();
            }
            break;
        default:
            return false;
        }

        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Reopening depends on this reset, because onPrepareOptionsMenu and onClick both refuse
        // while the flag is true.
        optionMenuOpen = false;
    }

    /* Activityライフサイクル関連 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before super.onCreate, so the flag starts false for this instance.
        destroyed = false;
        super.onCreate(savedInstanceState);
        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Intent intent = getIntent();
        clearAll = intent.getBooleanExtra("EXTRA_CLEAR_ALL", false);

        // SplashActivity and clear-all launches skip the service check and count as ready at once.
        if (this instanceof SplashActivity || clearAll) {
            ready = true;
            return;
        }

        // No service yet: the activity stays not ready, and it starts InitialActivity unless the
        // app is already busy starting it.
        if (getMixTraxApp().getService() == null) {
            ready = false;

            if (!getMixTraxApp().getBusy()) {
                startInitialActivity();
            }

        } else {
            ready = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isReady()) {
            // Only after the user returned from another app does the activity send
            // DETECTION_FOREGROUND to the service and register with ActivityTracker.
            // LinkGateActivity and ClipCustomizerActivity are excluded from this.
            if (isLeftApp()) {

                if (!(this instanceof LinkGateActivity)
                        && !(this instanceof ClipCustomizerActivity)
                        && getMixTraxApp().getService() != null) {
                    Intent si = new Intent(this, MixTraxService.class);
                    si.putExtra("INTENT_PARAM_TYPE", 0);
                    si.putExtra("INTENT",
                            ServiceCommand.DETECTION_FOREGROUND.getValue());
                    si.putExtra("INTEGER", 0);

                    getMixTraxApp().getService().sendIntent(si);
                    registerActivity();
                }
            }

            // onStop sets these flags again, so they describe only the latest stop.
            stopped = false;
            leftApp = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isReady()) {
            // The listener is added here and removed in onPause, so only the activity in front
            // gets control callbacks.
            ControlDispatcher.getInstance().addListener(this);

            ControlState controlState = ControlState.getInstance();

            // Listeners are attached only while resumed, so the popup and the button ignore input
            // while the activity is paused.
            attachOptionMenuListeners();

            // Orientation follows the accessory: landscape while control is busy, portrait
            // otherwise. In landscape the option button is shown only while control is enabled;
            // in portrait it is always shown.
            if (controlState.isBusy()) {
                // アクセサリ接続
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                if (controlState.isEnabled()) {
                    showOptionButton();
                } else {
                    hideOptionButton();
                }
            } else {
                // アクセサリ未接続
                // 縦固定にする
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showOptionButton();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isReady()) {
            ControlDispatcher.getInstance().removeListener(this);

            detachOptionMenuListeners();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isReady()) {
            // Unregisters first, then records whether another app took the foreground; onStart
            // reads leftApp.
            unregisterActivity();

            stopped = true;
            leftApp = isOtherAppForeground();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();

        if (isReady()) {
            clearPopupListeners();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 10 cascades: each activity sets 10 and finishes, closing the stack down to a
        // PlayAudioActivity, which stays. Result 11 carries a target intent from openMenuTarget;
        // SettingActivity passes it further down, and others run AnimationDelayTask with it.
        if (resultCode == 10) {
            if (!(this instanceof PlayAudioActivity)) {
                setResult(10);
                finish();
            }
        } else if (resultCode == 11) {
            if (this instanceof SettingActivity) {
                setResult(11, data);
                finish();
            } else {
                new AnimationDelayTask(this, data).execute();
            }
        }
    }

    /* イベントリスナ */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.OptionMenuButton:
            // Mirrors onPrepareOptionsMenu for the popup but does not check control state. The
            // popup is non-null here because the click listener is attached only when
            // initOptionMenu has set both fields.
            if (!optionMenuOpen) {
                optionMenuOpen = true;

                setMenuEnabledState(optionPopupMenu.getMenu());
                optionPopupMenu.show();
            }
            break;
        }
    }

    /* ControlListener */

    @Override
    public void onControlCommand(int command) {
    }

    @Override
    public void onControlStateChanged(int state) {
    }

    @Override
    public void onControlEnabled(boolean enabled) {
        // Hides the popup button while control is disabled, as onResume does for the landscape
        // case.
        if (enabled) {
            showOptionButton();
        } else {
            hideOptionButton();
        }
    }

    @Override
    public void onPioneerKitConnected(PioneerKitEvent event) {
        // Either kit connecting forces landscape, matching what onResume picks while control is
        // busy.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onAamKitConnected(AamKitEvent event) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Restores the layout that onResume picks when no accessory is busy: portrait, with the option
     * button shown.
     */
    @Override
    public void onAccessoryDisconnected() {
        // アクセサリ切断時に元の向きに戻す
        showOptionButton();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onAccessoryDetached() {
    	// Detach and disconnect are handled the same way.
    	onAccessoryDisconnected();
    }

    /* 定義 */

    abstract public int getDisabledMenuItemId();

    /**
     * Subclasses call this after their layout is set. The listeners created here are attached only
     * in onResume, so this must run before onResume for the button to respond on the first
     * showing.
     */
    protected void initOptionMenu() {
        optionMenuButton = (Button)findViewById(R.id.OptionMenuButton);
        optionPopupMenu = new PopupMenu(getApplicationContext(), optionMenuButton);
        // Fills the popup through onCreateOptionsMenu, so the subclass's disabled item is also
        // disabled in the popup.
        onCreateOptionsMenu(optionPopupMenu.getMenu());

        menuItemListener = new PopupMenuItemClickAdapter(this);
        dismissListener = new PopupMenuDismissListener(this);
    }

    private void attachOptionMenuListeners() {
        if (optionPopupMenu != null) {
            optionPopupMenu.setOnMenuItemClickListener(menuItemListener);
            optionPopupMenu.setOnDismissListener(dismissListener);
        }
        if (optionMenuButton != null) {
            optionMenuButton.setOnClickListener(this);
        }
    }

    private void detachOptionMenuListeners() {
        if (optionPopupMenu != null) {
            optionPopupMenu.setOnMenuItemClickListener(null);
            optionPopupMenu.setOnDismissListener(null);
        }
        if (optionMenuButton != null) {
            optionMenuButton.setOnClickListener(null);
        }
    }

    private void setMenuEnabledState(Menu menu) {
        // 状態が1または2のとき、シェア, カートボタンをdisabledにする
        boolean b = true;

        // The cache size is the state that is tested: a size of 0 or 3 or more leaves share and
        // cart enabled.
        int state = AlbumArtCache.getInstance().getSize();
        if (state == 1 || state == 2) {
            b = false;
        }

        // Each item is checked for null because a menu may lack share or cart; the system menu
        // never adds cart.
        if (menu.findItem(R.id.ac_share) != null) {
            menu.findItem(R.id.ac_share).setEnabled(b);
        }
        if (menu.findItem(R.id.ac_cart) != null) {
            menu.findItem(R.id.ac_cart).setEnabled(b);
        }
    }

    protected void hideOptionButton() {
        // Does nothing until initOptionMenu has created both views. It closes any open popup
        // before hiding the button.
        if (optionPopupMenu != null && optionMenuButton != null) {
            optionPopupMenu.dismiss();
            optionMenuButton.setEnabled(false);
            optionMenuButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void showOptionButton() {
        if (optionMenuButton != null) {
            optionMenuButton.setEnabled(true);
            optionMenuButton.setVisibility(View.VISIBLE);
        }
    }

    protected String buildShareText() {
        String text = "";

        // Needs the service, since getService is dereferenced without a check; it returns an empty
        // string when there is no music accessor.
        MusicAccessor accessor = getMixTraxApp().getService().getMusicAccessor();
        String mode = MusicUtils.getCurrentMixName(getApplicationContext(), getMixTraxApp());
        if (accessor != null) {
            // DJ081 is filled with title, artist and current mix name, in that order.
            text = String.format(getString(R.string.DJ081), accessor.getTitle(),
                    accessor.getArtist(), mode);
        }

        return text;
    }

    /**
     * Maps a menu id to its screen and finishes with result 11, carrying that intent. The activity
     * below opens the screen in onActivityResult. Ids without a mapping, such as ac_share, do
     * nothing.
     */
    private void openMenuTarget(int itemId) {
        if (isFullScreenActivity()) {
            Intent i = null;
            switch (itemId) {
            case R.id.ac_settings:
                i = new Intent(this, SettingActivity.class);
                break;
            case R.id.ac_site:
                i = new Intent(this, SiteActivity.class);
                break;
            case R.id.ac_help:
                i = new Intent(this, HelpActivity.class);
                break;
            case R.id.ac_version:
                i = new Intent(this, AboutActivity.class);
                break;
            case R.id.ac_test:
                i = new Intent(this, TestActivity.class);
                break;
            }
            if (i != null) {
                setResult(11, i);
                finish();
                overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
            }
        }
    }

    void startActivityWithTransition(Intent i) {
        // Uses request code 5 with a zoom-in transition; results come back through
        // onActivityResult.
        startActivityForResult(i, 5);
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_keep);
    }

    void shareText() {
        // Opens a chooser for plain-text sharing; when no activity can take it, the exception is
        // caught and nothing happens.
        try {
            String text = buildShareText();
            Intent clipboardIntent = new Intent();
            clipboardIntent.setAction(Intent.ACTION_SEND);
            clipboardIntent.setType("text/plain");
            clipboardIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(clipboardIntent, getString(R.string.DJ118)));
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_keep);
        } catch (ActivityNotFoundException e) {

        }
    }

    private void openSettings() {
        Intent i = new Intent(this, SettingActivity.class);
        startActivityWithTransition(i);
    }

    private void openSite() {
        Intent i = new Intent(this, SiteActivity.class);
        startActivityWithTransition(i);
    }

    private void openHelp() {
        Intent i = new Intent(this, HelpActivity.class);
        startActivityWithTransition(i);
    }

    private void openAbout() {
        Intent i = new Intent(this, AboutActivity.class);
        startActivityWithTransition(i);
    }

    private void openTest() {
        Intent i = new Intent(this, TestActivity.class);
        startActivityWithTransition(i);
    }

    public void registerActivity() {
        ActivityTracker.getInstance().register(this);
    }

    public void resumeFromBackground() {
        backgrounded = false;
        // Runs ActivityDeferredRunnable 200 ms after the flag is cleared.
        new Handler().postDelayed(new ActivityDeferredRunnable(this), 200);
    }

    public void showProgress() {
        ProgressActivity.show(this);
    }

    /**
     * Called by the list fragments right after they request their list in onResume. It opens no
     * progress screen: that would pause the host, and the next onResume would request again.
     */
    public void openSearch() {
    }

    /**
     * Closes the progress screen opened by showProgress.
     */
    public void hideProgress() {
        ProgressActivity.notifyProgress();
    }

    public void unregisterActivity() {
        // Marks the activity as backgrounded and unregisters from ActivityTracker; onStop calls
        // this for ready activities.
        backgrounded = true;
        ActivityTracker.getInstance().unregister();
    }

    public void showProgressDialog() {
        // Like showProgress, but also marks the activity as backgrounded.
        backgrounded = true;
        ProgressActivity.show(this);
    }

    protected boolean isFullScreenActivity() {
        // These screens are treated as full-screen: their menu items close them and pass the
        // target down instead of stacking a new screen.
        return (this instanceof AboutActivity ||
                this instanceof HelpActivity ||
                this instanceof SettingActivity ||
                this instanceof SiteActivity ||
                this instanceof SettingCountryActivity ||
                this instanceof TestActivity);
    }

    protected boolean isOtherAppForeground() {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Looks only at the top task; when the list is empty, the answer is false.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (!topActivity.getPackageName().equals(this.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    protected void setTitleText(String text) {
        // The title is shown as the current mix name, a space, then the text.
        String mode = MusicUtils.getCurrentMixName(getApplicationContext(), getMixTraxApp());
        TextView titleView = (TextView)findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(mode + " " + text);
            // The marquee scrolls only on a focused single-line view; a repeat limit of -1 repeats
            // it without end.
            titleView.requestFocus();
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setFocusable(true);
            titleView.setFocusableInTouchMode(true);
        }
    }

    /* ActivityUpdateListener */

    @Override
    public void notifySongLists(ArrayList arg0,
            ArrayList arg1, ArrayList arg2,
            ArrayList arg3, ArrayList arg4,
            ArrayList arg5, int arg6, int arg7, int arg8) {

    }

    /**
     * These update callbacks, like notifySongLists above, do nothing here; subclasses override the
     * ones they use.
     */
    @Override
    public void notifyValueWithService(Object arg0, Object arg1, Object arg2,
            PlaybackEvent playbackEvent, int state) {

    }

    @Override
    public void notifyValuePair(Object arg0, Object arg1, int state) {

    }

    @Override
    public void notifyValue(Object arg0, int state) {

    }

    public void notifyRefresh() {

    }

    @Override
    public void notifyCode(int state) {

    }

    public void notifyReset() {

    }
}
