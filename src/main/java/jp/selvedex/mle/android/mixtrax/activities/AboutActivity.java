/*
 * Shows the version screen. onCreate inflates the layout and builds the licence text, onStart sets
 * the title and version line, onResume and onPause attach and detach the click listeners, and
 * onDestroy drops the view references. Every lifecycle step, and each startActivity override, does
 * nothing beyond the super call when isReady() is false. A tap on the icon closes the screen with
 * a zoom-out animation. A tap on the player button sets result code 10 before closing.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

/**
 * バージョン情報画面<br>
 *
 */
public class AboutActivity extends BaseActivity {

    /**プレイヤーへ戻るボタン*/
    private RelativeLayout goPlayerButton = null;
    /**アイコンボタン*/
    private Button appIconButton = null;

    /**クリア*/
    private void clearViews() {
        // Listeners are detached before the fields are nulled, because clearListeners skips null
        // fields and would otherwise leave this activity attached to the views.
        clearListeners();
        goPlayerButton = null;
        appIconButton = null;
    }

    @Override
    public int getDisabledMenuItemId() {
        // Reports ac_version as this screen's own menu entry.
        return R.id.ac_version;
    }

    /**
     * メソッド名     ： onCreate<br>
     * メソッド概要   ： アクティビティ画面を生成する<br>
     * @param savedInstanceState savedInstanceState
     * @see BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must run before setContentView, otherwise Android rejects the window
        // feature request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // If not ready, no layout is inflated and the view fields stay null, so every later
        // lifecycle method repeats this guard before touching them.
        if (!isReady()) return;

        setContentView(R.layout.activity_about);

        initViews();
        initOptionMenu();
    }

    /**
     * メソッド名     ： onStart<br>
     * メソッド概要   ： タイトルとバージョンを表示する<br>
     * @see BaseActivity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!isReady()) return;

        TextView title = (TextView) findViewById(R.id.title);
        // Title text comes from DJ044 and is cut with an end ellipsis when it does not fit on one
        // line.
        title.setText(getString(R.string.DJ044));
        MusicUtils.setSingleLineEllipsize(title, TextUtils.TruncateAt.END);

        showVersion();
    }

    /**
     * メソッド名     ： onResume<br>
     * メソッド概要   ： 再開する<br>
     * @see BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!isReady()) return;

        // Listeners are attached only between onResume and onPause, so clicks reach this activity
        // only while it is in the foreground.
        setListeners();
    }

    /**
     * メソッド名     ： onPause<br>
     * メソッド概要   ： 一時停止する<br>
     * @see BaseActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!isReady()) return;

        clearListeners();
    }

    /**
     * メソッド名     ： onDestroy<br>
     * メソッド概要   ： 破壊する<br>
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!isReady()) return;

        clearViews();
    }

    /**
     * メソッド名     ： onClick<br>
     * メソッド概要   ： クリックイベント<br>
     * @param v v
     * @see BaseActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch(v.getId()) {
        case R.id.appIconButton:
            finish();
            // The transition is requested right after finish so the closing uses zoom_out while
            // the screen underneath keeps its place.
            overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
            break;
        case R.id.goplayer_button:
            // 戻り値を設定し、アクティビティを終了
            setResult(10);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back key gets the same zoom-out transition as the icon button.
        overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
    }

    /**
     * メソッド名     ： initViews<br>
     * メソッド概要   ： View Widget初期化<br>
     *
     */
    private void initViews() {
        goPlayerButton = (RelativeLayout) findViewById(R.id.goplayer_button);
        appIconButton = (Button) findViewById(R.id.appIconButton);

        String str = getString(R.string.DJ141);
        String str1 = getString(R.string.GNU_1);
        String str2 = getString(R.string.GNU_2);
        String str3 = getString(R.string.GNU_3);
        String str4 = getString(R.string.GNU_4);

        TextView textView = (TextView) findViewById(R.id.about_licencecontent);

        // The five strings are joined with no separator, so any spacing or line breaks must
        // already be inside the string resources.
        textView.setText(str + str1 + str2 + str3 + str4);
    }

    /**
     * メソッド名     ： showVersion<br>
     * メソッド概要   ： バージョン表記<br>
     */
    private void showVersion() {
        TextView ver = (TextView) findViewById(R.id.about_version);
        final PackageManager pm = getPackageManager();
        PackageInfo pi;

        try {
            // The version text is DJ103 followed by the package versionName; if the package lookup
            // throws NameNotFoundException, the text is blanked instead.
            pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            final String strVer = getString(R.string.DJ103) + pi.versionName;
            ver.setText(strVer);
        } catch (PackageManager.NameNotFoundException e) {
            ver.setText("");
        }
    }

    /**リスナー設定*/
    private void setListeners() {
        goPlayerButton.setOnClickListener(this);
        appIconButton.setOnClickListener(this);
    }

    /**
     * メソッド名     ： clearListeners<br>
     * メソッド概要   ： clear listeners<br>
     */
    private void clearListeners() {
        // Null checks let this run from onPause, the startActivity overrides and clearViews, even
        // after the fields have been cleared.
        if (goPlayerButton != null) goPlayerButton.setOnClickListener(null);
        if (appIconButton != null) appIconButton.setOnClickListener(null);
    }

    /**
     * メソッド名     ： startActivity<br>
     * メソッド概要   ： アクティビティ生成<br>
     * @param intent intent
     * @see android.app.Activity#startActivity(android.content.Intent)
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        if (!isReady()) return;

        // Detaching listeners as soon as another screen is launched stops a second tap from acting
        // during the switch; onResume attaches them again on return.
        clearListeners();
    }

    /**
     * メソッド名     ： startActivityForResult<br>
     * @param intent intent
     * @param requestCode requestCode
     * @see android.app.Activity#startActivityForResult(android.content.Intent, int)
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        if (!isReady()) return;

        clearListeners();
    }

    /**
     * メソッド名     ： startActivityForResult<br>
     * メソッド概要   ： 結果付きアクティビティ生成<br>
     * @param intent intent
     * @param requestCode requestCode
     * @param options options
     * @see android.app.Activity#startActivityForResult(android.content.Intent, int, android.os.Bundle)
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);

        if (!isReady()) return;

        clearListeners();
    }

}
