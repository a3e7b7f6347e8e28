package jp.selvedex.mle.android.mixtrax.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.fragments.SettingTopFragment;

/**
 * Activity representing the main menu view of the setting feature.
 */
public class SettingActivity extends BaseActivity {

    /**
     * The MixTrax applicaton button.
     */
    private Button appIconButton = null;
    /**
     * Base setting menu.
     */
    private SettingTopFragment settingFragment = null;

    /**
     * This clears only the field. The fragment manager keeps the fragment it added.
     */
    private void release() {
        unregisterListener();
        settingFragment = null;
        appIconButton = null;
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
            setContentView(R.layout.setting_top);
            bindViews();
            initOptionMenu();
            FragmentTransaction transaction;
            // On recreation the fragment manager restores the fragment added earlier, and adding
            // it again would stack a second copy. In that case settingFragment stays null.
            if (savedInstanceState == null) {
                settingFragment = new SettingTopFragment();
                // Create new transaction
                transaction = getFragmentManager().beginTransaction();
                // Add the fragment to the parent view
                transaction.add(R.id.parent, settingFragment, "setting_fragment");
                // Commit the transaction
                transaction.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReady()) {
            registerListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isReady()) {
            unregisterListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isReady()) {
            release();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The event happened on one of the buttons.
        switch (v.getId()) {
        case R.id.appIconButton:
            // Pop the back stack first; leave the activity only if it was empty
            if (!getFragmentManager().popBackStackImmediate()) {
                super.onBackPressed();
                overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pop the back stack first; leave the activity only if it was empty
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
        }
    }

    /**
     * Binds to the views in the layout.
     */
    private void bindViews() {
        appIconButton = (Button) findViewById(R.id.appIconButton);
        // The listener is set again in onResume. Setting the same listener twice has no extra
        // effect.
        appIconButton.setOnClickListener(this);
    }

    /**
     * Gives the setting fragments the analysis status (an AnalysisEvent value) that the
     * application keeps for the service.
     */
    public AnalysisHolder getAnalysisHolder() {
        return new AnalysisHolder(getMixTraxApp());
    }

    /**
     * Reads and writes the application's analysis status.
     */
    public static class AnalysisHolder {
        private final MixTraxApplication application;

        AnalysisHolder(MixTraxApplication application) {
            this.application = application;
        }

        public int getState() {
            return application.getAnalysisStatus();
        }

        public void setState(int state) {
            application.setAnalysisStatus(state);
        }
    }

    private void registerListener() {
        appIconButton.setOnClickListener(this);
    }

    private void unregisterListener() {
        if (appIconButton != null) {
            appIconButton.setOnClickListener(null);
        }
    }
}
