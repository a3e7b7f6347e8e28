/*
 * Help screen built from a swipeable pager and a list of numbered help lines below it. The pager
 * holds seven layouts whose first and last entries repeat images 5 and 1, and it opens on index 1,
 * so the real pages are 1 to 5. showHelpTexts and updatePageIndicators take that 1-based page
 * number as the key into two SparseArrays, one of text lists and one of five indicator images. The
 * current page is stored in currentPage, saved under BUNDLE_KEY_POSITION and redrawn on restore. A
 * gesture callback turns off the vertical scroll view's scrolling once a horizontal drag passes 5%
 * of the screen width.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.widget.HelpScrollView;
import jp.selvedex.mle.android.mixtrax.widget.HelpViewPager;

/**
 * ヘルプ画面
 */

public class HelpActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    /**スクロールビュー*/
    HelpScrollView scrollView = null;


    /**
     * ビューページャーの各ページのレイアウト
     */
    private static final int[] pageLayouts = {
        R.layout.help_image5,
        R.layout.help_image1,
        R.layout.help_image2,
        R.layout.help_image3,
        R.layout.help_image4,
        R.layout.help_image5,
        R.layout.help_image1,
    };

    /**スワイプ可能なビューページャー*/
    HelpViewPager viewPager = null;
    /**ビューページャアダプタ*/
    private HelpPagerAdapter pagerAdapter = null;
    /**ヘルプ項目リスト*/
    private LinearLayout helpList = null;
    /**プレイヤーへ戻るボタン*/
    private RelativeLayout goPlayerButton = null;
    /**アイコンボタン*/
    private Button appIconButton = null;
    /**タッチイベントのリスナー*/
    GestureDetector gestureDetector = null;
    /**ページごとのヘルプ文言*/
    private SparseArray helpTexts = null;
    /**ページインジケータ*/
    private SparseArray pageIndicators = null;
    /**タッチイベントリスナー*/
    private View.OnTouchListener touchListener = null;
    /**ページ変更リスナー*/
    private android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener = null;
    /**画面の横幅**/
    private int screenWidth = 0;
    /**現在のページ位置*/
    int currentPage = 1;

    /**
     * Listeners are cleared first, while the fields are still set. The pager and adapter are then
     * unhooked and every reference is nulled. viewPager and pagerAdapter are used without null
     * checks, so this relies on onCreate having run past its isReady guard.
     */
    private void releaseViews() {
        clearListeners();

        // Removing the adapter first lets the pager tear down its pages through the adapter before
        // the adapter's inflater is released.
        viewPager.setAdapter(null);
        pagerAdapter.releaseInflater();

        scrollView =        null;
        viewPager =         null;
        pagerAdapter =      null;
        helpList =          null;
        goPlayerButton =    null;
        appIconButton =     null;
        gestureDetector =   null;
        helpTexts =         null;
        pageIndicators =    null;
        touchListener =     null;
        pageChangeListener = null;
    }

    @Override
    public int getDisabledMenuItemId() {
        // Reports ac_help as this screen's own menu entry.
        return R.id.ac_help;
    }

    /**
     * メソッド名     ： onCreate<br>
     * メソッド概要   ： アクティビティ画面を生成する<br>
     * @param icicle icicle
     * @see BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Must come before setContentView, or Android rejects the window feature request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (!isReady()) return;

        // レイアウトからViewを生成
        setContentView(R.layout.activity_help);

        // Order matters: initViews finds the views that setupPager, setupPageImages and
        // showHelpTexts dereference, and createListeners builds the objects that setListeners
        // attaches in onResume.
        initViews();
        createListeners();

        setupPager();
        setupHelpTexts();
        setupPageImages();
        initOptionMenu();
        // Fills screenWidth. Until this runs it is 0, which makes the onScroll threshold 0 pixels.
        measureScreen();

        // 初回のみ画面更新
        if(icicle == null) {
            // Only on first creation; when state is being restored, onRestoreInstanceState draws
            // the saved page instead.
            showHelpTexts(1);
            updatePageIndicators(1);
        }
    }

    /**
     * メソッド名     ： onStart<br>
     * メソッド概要   ： タイトルを表示する<br>
     * @see BaseActivity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!isReady()) return;

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.DJ024));
        MusicUtils.setSingleLineEllipsize(title, TextUtils.TruncateAt.END);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!isReady()) return;

        releaseViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!isReady()) return;

        // Key must match the one read in onRestoreInstanceState.
        outState.putInt("BUNDLE_KEY_POSITION", currentPage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (!isReady()) return;

        // Falls back to 1, the first real page, when the key is absent.
        currentPage = savedInstanceState.getInt("BUNDLE_KEY_POSITION", 1);
        showHelpTexts(currentPage);
        updatePageIndicators(currentPage);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch(v.getId()) {
        case R.id.appIconButton:
            // アクティビティを終了(戻る)
            finish();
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

    /**
     *  onScroll(GestureDetector)
     *  横方向に画面幅の5%を超えて動いたらスクロールビューのスクロールを止める
     * @param e1 点1
     * @param e2 点2
     * @param distanceX X軸距離
     * @param distanceY Y軸距離
     * @return boolean
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(e1 != null && e2 != null) {
            // Start x minus current x in raw screen pixels, positive for a leftward drag and
            // truncated toward zero. With screenWidth 1080 the threshold is 54: a drag from 500 to
            // 440 gives 60 and disables scrolling, while a drag to 460 gives 40 and changes
            // nothing.
            int line = (int)(e1.getRawX()-e2.getRawX());
            // Both directions only ever turn scrolling off; this callback never turns it back on.
            if (line < -(screenWidth*0.05f)){
                scrollView.setScrollable(false);
            }
            else if(line > (screenWidth*0.05f)) {
                scrollView.setScrollable(false);
            }
        }
        else {
            Logger.logError("onScroll Error");
        }
        // Returning false leaves the scroll event unconsumed for the other handlers.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent ev1,MotionEvent ev2,float x,float y) {
        // The remaining gesture callbacks do nothing and consume nothing; only onScroll has an
        // effect.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent ev) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
    }

    @Override
    public void onBackPressed() {
        // Back key uses the same zoom-out transition as the icon button.
        super.onBackPressed();
        overridePendingTransition(R.anim.zoom_keep, R.anim.zoom_out);
    }

    /**
     * メソッド名     ： initViews<br>
     * メソッド概要   ： View Widget初期化<br>
     */
    private void initViews() {
        // The activity itself is the gesture listener, so the detector calls onScroll on it.
        gestureDetector = new GestureDetector(getApplicationContext(),this);
        scrollView = (HelpScrollView)findViewById(R.id.helpScrollView);
        helpList = (LinearLayout) findViewById(R.id.help_list_contents);
        viewPager = (HelpViewPager) findViewById(R.id.viewpager);
        goPlayerButton = (RelativeLayout) findViewById(R.id.goplayer_button);
        appIconButton = (Button) findViewById(R.id.appIconButton);
    }

    /**
     * メソッド名     ： createListeners<br>
     * メソッド概要   ： リスナーを生成する<br>
     */
    private void createListeners() {
        // Both listeners hold this activity; releaseViews nulls the fields after clearListeners
        // has detached them.
        touchListener = new HelpTouchListener(this);
        pageChangeListener = new HelpPageChangeListener(this);
    }

    /**
     * メソッド名     ： setupPager<br>
     * メソッド概要   ： setup the pager<br>
     */
    private void setupPager() {
        // One adapter entry per pageLayouts element, seven in all, inflated with the application
        // context.
        pagerAdapter = new HelpPagerAdapter(getApplicationContext(), pageLayouts);

        // サイズ初期化
        viewPager.setScaleX( 1.0f );
        viewPager.setScaleY( 1.0f );
        // Keeps one page on each side of the current one built, so a swipe to either neighbour
        // finds it ready.
        viewPager.setOffscreenPageLimit(1);
        // The adapter must be set before the jump to index 1 below, which is done without
        // animation so the pager opens on real page 1 rather than the duplicate at index 0.
        viewPager.setAdapter(pagerAdapter);

        // 初期位置指定
        viewPager.setCurrentItem(1, false);
    }

    /**
     * メソッド名     ： setupHelpTexts<br>
     * メソッド概要   ： setupHelpTexts<br>
     */
    private void setupHelpTexts() {
        // Lists are keyed 1 to 5 and hold 3, 2, 2, 1 and 3 lines. Indices 0 and 6 have no entry.
        ArrayList<String> texts1 = new ArrayList<String>();
        texts1.add(getString(R.string.DJ090));
        texts1.add(getString(R.string.DJ091));
        texts1.add(getString(R.string.DJ139));

        ArrayList<String> texts2 = new ArrayList<String>();
        texts2.add(getString(R.string.DJ094));
        texts2.add(getString(R.string.DJ095));

        ArrayList<String> texts3 = new ArrayList<String>();
        texts3.add(getString(R.string.DJ096));
        texts3.add(getString(R.string.DJ097));

        ArrayList<String> texts4 = new ArrayList<String>();
        texts4.add(getString(R.string.DJ099));

        ArrayList<String> texts5 = new ArrayList<String>();
        texts5.add(getString(R.string.DJ140));
        texts5.add(getString(R.string.DJ101));
        texts5.add(getString(R.string.DJ102));

        helpTexts = new SparseArray();
        helpTexts.put(1, texts1);
        helpTexts.put(2, texts2);
        helpTexts.put(3, texts3);
        helpTexts.put(4, texts4);
        helpTexts.put(5, texts5);
    }

    /**
     * メソッド名     ： setupPageImages<br>
     * メソッド概要   ： setupPageImages<br>
     */
    private void setupPageImages() {
        // Indicator images are keyed 1 to 5, the same keys as helpTexts, so one page number drives
        // both.
        pageIndicators = new SparseArray();
        pageIndicators.put(1, (ImageView) findViewById(R.id.image1));
        pageIndicators.put(2, (ImageView) findViewById(R.id.image2));
        pageIndicators.put(3, (ImageView) findViewById(R.id.image3));
        pageIndicators.put(4, (ImageView) findViewById(R.id.image4));
        pageIndicators.put(5, (ImageView) findViewById(R.id.image5));
    }
    /**
     * メソッド名     ： measureScreen<br>
     * メソッド概要   ： measureScreen<br>
     */
    private void measureScreen() {
        // ディスプレイのサイズを取得
        DisplayMetrics metrics = new DisplayMetrics();
        // widthPixels is for the orientation current in onCreate; it is measured only here.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth=metrics.widthPixels;
    }

    /**
     * メソッド名     ： showHelpTexts<br>
     * メソッド概要   ： show help texts<br>
     * @param index 位置
     */
    final void showHelpTexts(int index) {
        //すべくリアを一旦消す
        helpList.removeAllViews();
        // A missing key, such as 0 or 6, returns null and leaves the list empty after the clear
        // above.
        ArrayList<String> texts = (ArrayList<String>) helpTexts.get(index);

        if (texts != null) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

            for (int i=0; i<texts.size(); i++) {
                // Inflated with no parent, so the row root's XML layout params are not applied;
                // explicit MATCH_PARENT params are passed to addView instead.
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.row_help, null);
                // Each row is tagged with the page number it belongs to.
                view.setTag(index);
                TextView number = (TextView) view.findViewById(R.id.help_number);
                TextView text = (TextView) view.findViewById(R.id.help_message);

                // Row numbers start at 1: the first text of page 1 is shown as "1".
                String n = String.valueOf(i + 1);

                number.setText(n);
                text.setText(texts.get(i));
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                helpList.addView(view, layoutparams);
            }
        }
    }

    /**
     * メソッド名     ： updatePageIndicators<br>
     * メソッド概要   ： update page indicators's images<br>
     * @param index 位置
     */
    final void updatePageIndicators(int index) {
        ((ImageView) pageIndicators.get(1)).setImageResource(R.drawable.tex_help_page_off);
        ((ImageView) pageIndicators.get(2)).setImageResource(R.drawable.tex_help_page_off);
        ((ImageView) pageIndicators.get(3)).setImageResource(R.drawable.tex_help_page_off);
        ((ImageView) pageIndicators.get(4)).setImageResource(R.drawable.tex_help_page_off);
        ((ImageView) pageIndicators.get(5)).setImageResource(R.drawable.tex_help_page_off);

        // An index outside 1 to 5 finds no image and leaves all five indicators off.
        ImageView current = (ImageView) pageIndicators.get(index);
        if (current != null) current.setImageResource(R.drawable.tex_help_page_on);

        // ドローアブルのコールバックを解除
        ((ImageView) pageIndicators.get(1)).getDrawable().setCallback(null);
        ((ImageView) pageIndicators.get(2)).getDrawable().setCallback(null);
        ((ImageView) pageIndicators.get(3)).getDrawable().setCallback(null);
        ((ImageView) pageIndicators.get(4)).getDrawable().setCallback(null);
        ((ImageView) pageIndicators.get(5)).getDrawable().setCallback(null);
    }

    /**リスナー設定*/
    private void setListeners() {
        // Attached in onResume and removed in onPause and the startActivity overrides.
        goPlayerButton.setOnClickListener(this);
        appIconButton.setOnClickListener(this);
        viewPager.setOnTouchListener(touchListener);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**クリアリスナー*/
    private void clearListeners() {
        // Null checks let this run after releaseViews has cleared the fields.
        if (goPlayerButton != null) goPlayerButton.setOnClickListener(null);
        if (appIconButton != null) appIconButton.setOnClickListener(null);
        if (viewPager != null) viewPager.setOnTouchListener(null);
        if (viewPager != null) viewPager.setOnPageChangeListener(null);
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

        // Detaching listeners as soon as another screen is launched stops further taps and swipes
        // during the switch; onResume attaches them again.
        clearListeners();
    }

    /**
     * メソッド名     ： startActivityForResult<br>
     * メソッド概要   ： 結果付きアクティビティ生成<br>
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
