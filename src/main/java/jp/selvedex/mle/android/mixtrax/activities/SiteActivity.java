package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

/**
 * Activity showing the list of sites.
 */
public class SiteActivity extends BaseActivity {
    /**
     * Button used to navigate back to the player view.
     */
    private RelativeLayout goPlayerLayout = null;
    /**
     * Application icon button.
     */
    private Button appIconButton = null;
    /**
     * List of sites.
     */
    private ListView siteList = null;
    /**
     * Listener for when an item is selected in the site list.
     */
    private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * Listeners are removed before the list and views are dropped.
     */
    private void release() {
        unregisterListeners();
        siteList.setAdapter(null);
        goPlayerLayout = null;
        appIconButton = null;
        siteList = null;
        itemClickListener = null;
    }

    @Override
    public int getDisabledMenuItemId() {
        return R.id.ac_site;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (isReady()) {
            setContentView(R.layout.activity_site);
            // populateSites looks up siteList by itself, so it does not depend on bindViews.
            // registerListeners later needs both to have run.
            bindViews();
            populateSites();
            initOptionMenu();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isReady()) {
            // Set text between title, and config_title
            TextView title = (TextView) findViewById(R.id.title);
            // The title is set on every start, not once in onCreate.
            title.setText(getString(R.string.DJ119));
            MusicUtils.setSingleLineEllipsize(title, TextUtils.TruncateAt.END);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReady()) {
            registerListeners();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isReady()) {
            unregisterListeners();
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
                // close this activity
                finish();
                // The app icon closes with a zoom animation, while the player button below closes
                // without one.
                overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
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
        overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
    }
    /**
     * Binds to the different views in the layout.
     */
    private void bindViews() {
        goPlayerLayout = (RelativeLayout) findViewById(R.id.goplayer_button);
        appIconButton = (Button) findViewById(R.id.appIconButton);
    }

    private void populateSites() {
        // setting item and used character string array.
        String[] SiteItems = { getString(R.string.DJ076), getString(R.string.DJ077), getString(R.string.DJ078) };
        // create arrayList. (key is character string array.)
        ArrayList<HashMap<String,Object>> items = new ArrayList<HashMap<String, Object>>();
        // add character string into arrayList.
        for (int i = 0; i < SiteItems.length; i++) {
            // One row is added per entry in SiteItems, in array order, so a row's position is its
            // index in that array.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("list_item", SiteItems[i]);
            items.add(map);
        }
        // create adapter of setting list. (key is arrayList. value is related value of row_setting.xml.)
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), items, R.layout.row_setting, new String[] {"list_item"}, new int[]{ R.id.list_item });
        // create main list.
        siteList = (ListView)findViewById(R.id.siteList);
        // set adapter SimpleAdapter in the list.
        siteList.setAdapter(adapter);
        // Listener for site list.
        this.itemClickListener = new SiteItemClickListener(this);
    }

    private void registerListeners() {
        // There are no null checks. This is called only from onResume, after onCreate has bound
        // the views.
        goPlayerLayout.setOnClickListener(this);
        appIconButton.setOnClickListener(this);
        siteList.setOnItemClickListener(this.itemClickListener);
    }

    private void unregisterListeners() {
        // The null checks let this run after release() has cleared the fields.
        if (goPlayerLayout != null) {
            goPlayerLayout.setOnClickListener(null);
        }
        if (appIconButton != null) {
            appIconButton.setOnClickListener(null);
        }
        if (siteList != null) {
            siteList.setOnItemClickListener(null);
        }
    }

    /**
     * Unregisters all listeners before performing a transition to a new
     * activity. This is required so that if the activity that is finishing
     * registered for events, they are unregistered so they are not called.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The listeners are set again in onResume when this screen returns to the front.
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
