package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.AnalysisMode;
import jp.selvedex.mle.android.mixtrax.utils.AppSettings;
import jp.selvedex.mle.android.mixtrax.utils.CountryField;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

/**
 * Activity to select the country.
 */
public class SettingCountryActivity extends BaseActivity {
    /**
     * Configuration for the application.
     */
    AppSettings settings = null;

    /**
     * Button to navagate back to the player.
     */
    private RelativeLayout goPlayerLayout = null;
    /**
     * Application icon button.
     */
    private Button appIconButton = null;
    /**
     * Start analysis button.
     */
    Button startAnalysisButton = null;
    /**
     * The list of countries that can be selected.
     */
    private ListView countryList = null;
    /**
     * The current selection.
     */
    private int selectedIndex = -1;
    /**
     * The initial index.
     */
    private int checkIndex = 0;
    /**
     * Listener for when an item is selected in the contry list.
     */
    private AdapterView.OnItemClickListener itemClickListener = null;
    /**
     * Handler for processing messages received from the {@link #serviceHelper} 
     * service connection.
     */
    private SettingCountryHandler handler;
    /**
     * Helper used to interact with the service.
     */
    private MixTraxServiceClient serviceHelper;
    /**
     * Whether the activity was opened for the initial country selection.
     */
    private boolean initialFrag = false;

    /**
     * Listeners are removed first, while the views they refer to are still bound.
     */
    private void release() {
        unregisterListeners();
        // Release the service helper
        serviceHelper.clear();
        // There is no null check. countryList exists only if onCreate ran with the app ready,
        // which is also the only condition under which release() is called.
        countryList.setAdapter(null);
        initialFrag = false;
        // Set values to null
        goPlayerLayout = null;
        appIconButton = null;
        startAnalysisButton = null;
        settings = null;
        countryList = null;
        serviceHelper = null;
        handler = null;
        itemClickListener = null;
    }

    @Override
    public int getDisabledMenuItemId() {
        return R.id.ac_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (isReady()) {
            // Check to see if there was an initial fragment request
            initialFrag = getIntent().getBooleanExtra("INITIAL_FRAG", false);
            // initialFrag must be set before bindViews, and settings before populateCountries,
            // because each of them reads it.
            setContentView(R.layout.activity_setting_country);
            settings = new AppSettings(getApplicationContext());
            // Process messages from the service.
            handler = new SettingCountryHandler(this);
            serviceHelper = new MixTraxServiceClient(this, 7);
            // Bind to views in the layout
            bindViews();
            // Fill the country list and create its listener.
            populateCountries();
            initOptionMenu();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isReady()) {
            // Only the initial flow binds the service. onStop unbinds under the same condition, so
            // the two checks must stay in step.
            if (initialFrag) {
                // Bind to the service
                serviceHelper.registerCallback();
                // Set text between title, and config_title
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(getString(R.string.DJ115));
                MusicUtils.setSingleLineEllipsize(title, TextUtils.TruncateAt.END);
                // Push an empty message so that the handler can setup the views
                handler.sendMessage(Message.obtain(handler, 3, null));
            } else {
                // Set text between title, and config_title
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(getString(R.string.DJ116));
                MusicUtils.setSingleLineEllipsize(title, TextUtils.TruncateAt.END);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReady()) {
            // Registers listeners to views
            registerListeners();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isReady() && initialFrag) {
            // Unbind from the service
            serviceHelper.unregisterCallback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isReady()) {
            // Unregisters listeners to views
            unregisterListeners();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isReady()) {
            // Perform necessary cleanup
            release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu on the initial country selection.
        return initialFrag ? false : super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The event happened on one of the buttons.
        switch (v.getId()) {
        case R.id.appIconButton:
            // In the initial flow the app icon sends the user to the home screen without finishing
            // this activity.
            if (initialFrag) {
                // Do not close the activity which does not close by the application icon.
                Intent returnIntent = new Intent(Intent.ACTION_MAIN);
                returnIntent.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK is needed because the home screen runs in another task.
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(returnIntent);
            } else {
                // close this activity
                finish();
                overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
            }
            break;
        // Processes the start analysis button
        case R.id.button1:
            // Start analysing right away with SR/Initial
            serviceHelper.sendIntAndStringCommand(ServiceCommand.START_ANALYSIS.getValue(), AnalysisMode.INITIAL.getCode(), null);
            // This goes through the startActivity override below, which removes this screen's
            // listeners so further taps are ignored.
            startActivity(new Intent(this, PlayAudioActivity.class));
            finish();
            showProgress();
            break;
        // Result code 10 asks the calling activity to finish as well.
        case R.id.goplayer_button:
            // This will let the calling activity know that it has to finish from onActivityResult
            // stage.
            setResult(10);
            // close this activity
            finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The initial flow closes without the slide animation.
        if (!initialFrag) {
            overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Overrides the key code processing hard key back
        case KeyEvent.KEYCODE_BACK:
            // Returning true consumes the back key so the initial selection is not closed. In the
            // other flow the key falls through to the default handling.
            if (initialFrag) {
                // When that press the back hard button, Country selection screen is not closed.
                Intent returnIntent = new Intent(Intent.ACTION_MAIN);
                returnIntent.addCategory(Intent.CATEGORY_HOME);
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(returnIntent);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyValue(Object value, int notifyId) {
        // Only list payloads with code 3 trigger a refresh. The list itself is not forwarded, only
        // the code.
        if (notifyId == 3) {
            if (value != null && value instanceof List) {
                // Let the handler update the views on the UI thread.
                handler.sendMessage(Message.obtain(handler, notifyId, null));
            }
        }
    }

    /**
     * Binds to the different views in the layout and sets the listeners
     * depending on whether this is the initial country selection.
     */
    private void bindViews() {
        goPlayerLayout = (RelativeLayout) findViewById(R.id.goplayer_button);
        appIconButton = (Button) findViewById(R.id.appIconButton);
        startAnalysisButton = (Button) findViewById(R.id.button1);
        // In the initial flow the player button is hidden and gets no listener, and the
        // start-analysis button is shown instead.
        if (initialFrag) {
            goPlayerLayout.setVisibility(View.INVISIBLE);
            startAnalysisButton.setVisibility(View.VISIBLE);
            appIconButton.setOnClickListener(this);
        } else {
            goPlayerLayout.setOnClickListener(this);
            appIconButton.setOnClickListener(this);
        }
    }

    private void populateCountries() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        int id = 0;
        String maintext = null;
        HashMap<String, Object> map = null;

        for (int i = 0; i < AppSettings.COUNTRIES.length; i++) {
            // The code column is parsed as an int, so a non-numeric entry throws
            // NumberFormatException.
            id = Integer.valueOf(AppSettings.COUNTRIES[i][CountryField.CountryCode.getValue()]);
            maintext = AppSettings.COUNTRIES[i][CountryField.CountryName.getValue()];

            map = new HashMap<String, Object>();
            map.put("maintext", maintext);
            // check preference country.
            if (settings.getSetting(SettingKey.PREVIEW_LANGUAGE) == id) {
                // If several rows match, the last one wins. With no match selectedIndex stays -1
                // and no row is checked.
                selectedIndex = i;
            }
            items.add(map);
        }
        // checkIndex counts rows from 0, so with selectedIndex 2 only the third row is checked.
        for (HashMap<String, Object> hashMap : items) {
            // initialize RadioButton state by arrayList.
            if (checkIndex == selectedIndex) {
                hashMap.put("checked", true);
            } else {
                hashMap.put("checked", false);
            }
            // add every time by 1.
            checkIndex++;
        }
        // create  list of country.
        countryList = (ListView) findViewById(R.id.lv1);
        // display to fast scroll bar on side of list.
        countryList.setFastScrollAlwaysVisible(true);
        // Single choice mode keeps at most one country checked in the list.
        countryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // set information into. (key is decided value of arrayList. value is related value of row_country.xml.)
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), items, R.layout.row_country,
                new String[] { "maintext", "checked" }, new int[] { R.id.country_text, R.id.radioButton1 });
        // set adapter in the list.
        countryList.setAdapter(adapter);
        // Listener for country list.
        this.itemClickListener = new CountryItemClickListener(this, items, adapter);
    }

    /**
     * Runs for the handler's code 3: the empty message posted when the initial flow starts, and
     * each play list the service sends. The start button takes clicks only once a country is set.
     */
    void onPlayListReceived() {
        startAnalysisButton.setClickable(settings.getSetting(SettingKey.PREVIEW_LANGUAGE) != 0);
    }

    private void registerListeners() {
        if (initialFrag) {
            // Set up click event of the start analysis button
            startAnalysisButton.setOnClickListener(this);
            // Start analysis button only when the country is selected (0 means none)
            if (settings.getSetting(SettingKey.PREVIEW_LANGUAGE) == 0) {
                // This must come after setOnClickListener, which makes the view clickable again. A
                // stored value of 0 means no country has been chosen yet.
                startAnalysisButton.setClickable(false);
            }
            appIconButton.setOnClickListener(this);
        } else {
            goPlayerLayout.setOnClickListener(this);
            appIconButton.setOnClickListener(this);
        }
        countryList.setOnItemClickListener(itemClickListener);
    }

    private void unregisterListeners() {
        // There are no null checks here. release() calls this before it nulls the views.
        goPlayerLayout.setOnClickListener(null);
        appIconButton.setOnClickListener(null);
        startAnalysisButton.setOnClickListener(null);
        countryList.setOnItemClickListener(null);
    }

    /**
     * Unregisters all listeners before performing a transition to a new
     * activity. This is required so that if the activity that is finishing
     * registered for events, they are unregistered so they are not called.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The listeners come back through registerListeners in onResume.
        if (isReady()) {
            // Unregister listeners
            unregisterListeners();
        }
    }

    /**
     * Unregisters all listeners before performing a transition to a new
     * activity. This is required so that if the activity that is finishing
     * registered for events, they are unregistered so they are not called.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (isReady()) {
            // Unregister listeners
            unregisterListeners();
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
            unregisterListeners();
        }
    }

}
