package jp.selvedex.mle.android.mixtrax.activities.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.BaseActivity;
import jp.selvedex.mle.android.mixtrax.activities.ClipCustomizerActivity;
import jp.selvedex.mle.android.mixtrax.activities.MixTraxServiceClient;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

/**
 * An activity for displaying dialogs.
 */
public class DialogActivity extends BaseActivity implements
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * The labels of the number picker for the level offset, in
     * descending order with 0 in the mid-point.
     */
    private static final String[] levelOffsetLabels = { "+10", "+9 ",
            "+8 ", "+7 ", "+6 ", "+5 ", "+4 ", "+3 ", "+2 ", "+1 ",
            "0  ", "-1 ", "-2 ", "-3 ", "-4 ", "-5 ", "-6 ", "-7 ",
            "-8 ", "-9 ", "-10" };

    /**
     * The values of the number picker for the level offset, in
     * descending order with 0 in the mid-point.
     */
    private static final int[] levelOffsetValues = { +10, +9, +8, +7,
            +6, +5, +4, +3, +2, +1, 0, -1, -2, -3, -4, -5, -6, -7, -8,
            -9, -10 };

    /**
     * The last created dialog, <code>null</code> when none was created or its
     * activity was destroyed.
     */
    private static DialogInterface currentDialog = null;

    /**
     * A code representing a type of a dialog.
     */
    private int dialogCode = 0;

    /**
     * A simple alert dialog.
     */
    private AlertDialog alertDialog = null;

    /**
     * A connection to the service.
     */
    private MixTraxServiceClient serviceConnector = null;

    /**
     * The service.
     */
    private MixTraxService service = null;

    /**
     * The view holding the level offset picker.
     */
    private View pickerView = null;

    /**
     * A number picker for the level offset.
     */
    private NumberPicker levelPicker = null;

    /**
     * The checked item of the playback speed dialog.
     */
    private int selectedIndex = 0;


    /**
     * Gets the last created dialog if any.
     * 
     * @return Returns the last created dialog or
     *         <code>null</code> when none was created or its activity was destroyed.
     */
    public static DialogInterface getCurrentDialog() {
        // Static, so it holds the dialog built by the most recent DialogActivity until that
        // activity is destroyed.
        return currentDialog;
    }


    /**
     * Pauses playback when the service is playing.
     */
    private void stopPlayback() {
        if (service.getPlayStatus() == PlayStatus.PLAY.getValue()) {
            serviceConnector.sendIntAndStringCommand(ServiceCommand.PAUSE.getValue(), 0, null);
        }
    }

    /**
     * Clears the fields of this {@link DialogActivity}.
     */
    private void resetState() {
        // The dialog's window goes with this activity.
        if (currentDialog == alertDialog) {
            currentDialog = null;
        }
        alertDialog = null;
        pickerView = null;
        levelPicker = null;
        serviceConnector = null;
        service = null;
        selectedIndex = 0;
    }


    /**
     * Attaches listeners to the dialog.
     */
    private void attachListeners() {
        // The dialog listeners.
        if (alertDialog != null) {
            // Does nothing before onCreateDialog() has built a dialog, or after an unknown code.
            alertDialog.setOnShowListener(this);
            alertDialog.setOnDismissListener(this);
            alertDialog.setOnCancelListener(this);
        }
    }


    /**
     * Detaches listeners from the dialog.
     */
    private void detachListeners() {
        // The dialog listeners.
        if (alertDialog != null) {
            alertDialog.setOnShowListener(null);
            alertDialog.setOnDismissListener(null);
            alertDialog.setOnCancelListener(null);
        }
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to return the id for no menu.
     * </p>
     */
    @Override
    public int getDisabledMenuItemId() {
        return R.id.ac_none_menu;
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to initialize the dialog UI and show the dialog
     * whose code is passed in the intent.
     * </p>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView(); Android rejects a feature request once content is
        // set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);

        // The key is shared with DialogManager.showDialog(). A missing extra gives 0, which no
        // case builds, so the activity finishes.
        dialogCode = getIntent().getIntExtra("EXTRA_DIALOG_CODE", 0);

        // Connects to the service.
        serviceConnector = new MixTraxServiceClient(this, 42);
        // Read later by dialogs 6 and 7 and by the clicks of dialogs 1 and 2.
        service = serviceConnector.getService();

        // Set up the number picker for the level offset.
        pickerView = getLayoutInflater().inflate(R.layout.activity_dialog,
                null, false);
        // A separate inflation of the layout; only this copy is handed to dialog 7.
        levelPicker = (NumberPicker) pickerView
                .findViewById(R.id.number_picker_level_offset);
        levelPicker.setVisibility(View.INVISIBLE);
        // Indices run 0 to 20, one per label; getValue() returns the index, which
        // levelOffsetValues maps back to a number.
        levelPicker.setMaxValue(levelOffsetLabels.length - 1);
        levelPicker.setMinValue(0);
        levelPicker.setDisplayedValues(levelOffsetLabels);
        // Blocks focus from the picker's text field, so the value changes by scrolling rather than
        // typing.
        levelPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Activity.showDialog() calls onCreateDialog() only on the first request for an id and
        // reuses that dialog afterwards.
        showDialog(dialogCode);
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to attach listeners to the dialog.
     * </p>
     */
    @Override
    public void onStart() {
        super.onStart();
        attachListeners();
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to detach listeners from the dialog.
     * </p>
     */
    @Override
    public void onStop() {
        super.onStop();
        // While stopped, the dialog's show, dismiss and cancel events reach neither this activity
        // nor DialogManager.
        detachListeners();
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to reset the fields of this
     * {@link DialogActivity}.
     * </p>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to manage the menu items.
     * </p>
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This dialog activity doesn't have the menu items.
        return false;
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to supply the dialog for specified id.
     * </p>
     */
    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Only codes 1, 2, 5, 6 and 7 build a dialog; each wires this activity as its show,
        // dismiss and cancel listener.
        switch (id) {
        case 1:
            builder.setMessage(R.string.DJ117);
            builder.setPositiveButton(R.string.DJ012, this);
            // Back cannot close dialogs 1 and 2; only the button ends them.
            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.setOnShowListener(this);
            alertDialog.setOnDismissListener(this);
            alertDialog.setOnCancelListener(this);
            break;

        case 2:
            builder.setMessage(R.string.DJ145);
            builder.setPositiveButton(R.string.DJ012, this);
            builder.setCancelable(false);
            alertDialog = builder.create();
            alertDialog.setOnShowListener(this);
            alertDialog.setOnDismissListener(this);
            alertDialog.setOnCancelListener(this);
            break;

        case 5:
            builder.setMessage(R.string.DJ152);
            builder.setPositiveButton(R.string.DJ012, this);
            builder.setNegativeButton(R.string.DJ150, this);
            // Back cancels, which reaches onCancel() and notifyCancel().
            builder.setCancelable(true);
            alertDialog = builder.create();
            alertDialog.setOnShowListener(this);
            alertDialog.setOnDismissListener(this);
            alertDialog.setOnCancelListener(this);
            break;

        case 6:
            // Playback speed: half, normal or double tempo.
            int playIndex = service.getPlayIndex();
            float bpmValue = ((MediaItem) service.getPlayList().get(playIndex))
                    .getPlayerY();
            selectedIndex = 1;
            // Mode 1 checks half (row 0), mode 0 normal (row 1), mode 2 double (row 2); any other
            // mode keeps normal.
            switch (service.getPlaybackMode()) {
            case 0:
                selectedIndex = 1;
                break;
            case 1:
                selectedIndex = 0;
                break;
            case 2:
                selectedIndex = 2;
                break;
            default:
                break;
            }
            builder.setTitle(R.string.DJ149);
            builder.setNegativeButton(R.string.DJ150, this);
            // The casts truncate: at 128.6 BPM the rows read 64, 128 (MIXTRAX) and 257 BPM. This
            // row order must match the indices used in onShow() and onClick().
            builder.setSingleChoiceItems(new String[] {
                    (int) (bpmValue / 2.0f) + " BPM",
                    (int) (bpmValue) + " BPM (MIXTRAX)",
                    (int) (bpmValue * 2.0f) + " BPM", }, selectedIndex,
                    this);
            builder.setCancelable(true);
            alertDialog = builder.create();
            alertDialog.setOnShowListener(this);
            alertDialog.setOnDismissListener(this);
            alertDialog.setOnCancelListener(this);
            break;

        case 7:
            // Level offset picker.
            builder.setTitle(R.string.DJ151);
            builder.setPositiveButton(R.string.DJ012, this);
            builder.setNegativeButton(R.string.DJ150, this);
            int stepOffset = ClipCustomizerActivity
                    .ratioToSteps(service.getCurrentRate());
            // The index of the center value.
            int offsetIndex = (levelOffsetLabels.length - 1) / 2;
            // Labels descend from +10, so a step offset of +3 lands on index 10 - 3 = 7, which is
            // labelled +3.
            levelPicker.setValue(offsetIndex - stepOffset);
            levelPicker.setVisibility(View.VISIBLE);
            builder.setView(pickerView);
            builder.setCancelable(true);
            alertDialog = builder.create();
            alertDialog.setOnShowListener(this);
            alertDialog.setOnDismissListener(this);
            alertDialog.setOnCancelListener(this);
            break;

        default:
            // Finishes this activity for an undefined ID.
            finish();
            break;
        }

        // Set even when null, so an unknown code clears the static field.
        currentDialog = alertDialog;
        return alertDialog;
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to notify the show and update the UI state.
     * </p>
     */
    @Override
    public void onShow(DialogInterface dialog) {
        switch (dialogCode) {
        case 6:
            // Half and double tempo are offered only within 60 to 200 BPM.
            int mediaIndex = service.getPlayIndex();
            float y = ((MediaItem) service.getPlayList().get(mediaIndex))
                    .getPlayerY();
            // Half needs y of at least 120 and double at most 100, so at most one is ever enabled,
            // and both are off between 100 and 120. At 128, half (64) is on and double (256) is
            // off.
            boolean enabledHalf = y / 2.0f >= 60.0f;
            boolean enabledDouble = y * 2.0f <= 200.0f;
            // Rows 0 and 2 are the half and double entries given to setSingleChoiceItems().
            alertDialog.getListView().getChildAt(0).setEnabled(enabledHalf);
            alertDialog.getListView().getChildAt(2)
                    .setEnabled(enabledDouble);
            break;
        default:
            break;
        }

        DialogManager.getInstance().notifyShow(dialog, dialogCode);
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to handle the click and notify the listeners.
     * </p>
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whether the playback speed selection is notified.
        boolean invokeClickListener = false;

        switch (dialogCode) {
        case 1:
            service.setSettingById(SettingKey.NON_STOP_MIX.getValue(),
                    SwitchState2.INITIAL_ON.getValue());
            service.activate();
            break;

        case 2:
            // Playback stops before the sync command is sent.
            stopPlayback();

            // Sends a command to the service to synchronize database
            // and MediaStore.
            serviceConnector
                    .sendIntAndStringCommand(ServiceCommand.SYNC_DB_AND_MEDIASTORE.getValue(), 0,
                            null);
            break;

        case 6:
            switch (which) {
            case 0:
            case 2:
                // A disabled item restores the previous check.
                if (!alertDialog.getListView().getChildAt(which)
                        .isEnabled()) {
                    // Puts the check back on the last accepted row; break leaves only the inner
                    // switch, so nothing is notified.
                    alertDialog.getListView().setItemChecked(
                            selectedIndex, true);
                    break;
                }
            // Enabled rows 0 and 2 fall through to here, as do row 1 and the negative button.
            default:
                invokeClickListener = true;
            }
            // Invokes the listeners while saving the selected item.
            if (invokeClickListener) {
                // Kept so that a later click on a disabled row can restore this check.
                selectedIndex = which;
                DialogManager.getInstance().notifyClick(dialog, which,
                        dialogCode);
            }
            // Returns so that dialog 6 is not passed to the notifyClick() at the end a second
            // time.
            return;

        case 7:
            // Notifies the picked value.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The picker index stays within 0 to 20, so it always indexes levelOffsetValues;
                // index 7 sends +3. The positive click is also passed to notifyClick() below.
                DialogManager.getInstance().notifyItemSelect(dialog,
                        levelOffsetValues[levelPicker.getValue()],
                        dialogCode);
            }
            break;

        default:
            break;
        }

        // Dialog 7 reaches here for both buttons, after any item notification.
        DialogManager.getInstance().notifyClick(dialog, which,
                dialogCode);
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to notify the cancel and finish.
     * </p>
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Android follows a cancel with a dismiss, so onDismiss() runs too and dismiss listeners
        // are also notified.
        DialogManager.getInstance().notifyCancel(dialog, dialogCode);
        finish();
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to notify the dismissal and finish.
     * </p>
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal ends the activity; another dialog needs a new
        // DialogManager.showDialog().
        DialogManager.getInstance().notifyDismiss(dialog, dialogCode);
        finish();
    }
}
