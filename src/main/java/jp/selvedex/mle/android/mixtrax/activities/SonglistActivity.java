/*
 * Hosts a three-tab song list screen: a TabHost with tabs tagged tab_recomment, tab_library and
 * tab_folder, and one content slot, R.id.realtabcontent, that holds a single list fragment under
 * the tag songlist_fragment. Selecting a tab saves the list position, drops the shown fragment and
 * its back stack, recolors the tab titles and puts in a new fragment for that tab. Listeners on
 * the icon button and the TabHost are attached in onResume and removed in onPause, in onDestroy
 * and whenever another activity is started, so both react only while this screen is in front. The
 * selected tab tag is kept in currentTab and carried across recreation through the saved state
 * bundle.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.fragments.FolderListFragment;
import jp.selvedex.mle.android.mixtrax.fragments.LibraryTabFragment;
import jp.selvedex.mle.android.mixtrax.fragments.RecommendMixFragment;
import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

public class SonglistActivity extends BaseActivity implements TabHost.OnTabChangeListener {

	private Button iconButton = null;
	private RecommendMixFragment recommendFragment = null;
	private LibraryTabFragment libraryFragment = null;
	private FolderListFragment folderFragment = null;
	private TabHost tabHost = null;
	/**
	 * Tag of the tab whose fragment is shown; it stays null until the first onTabChanged, so that
	 * first call always differs from it and installs a fragment.
	 */
	private String currentTab = null;
	
	// リソースの解放をします。
	private void releaseResources() {
		// detachListeners dereferences iconButton and tabHost, so this must run before they are
		// set to null and only when they were bound.
		detachListeners();
		recommendFragment = null;
		libraryFragment = null;
		folderFragment = null;
		iconButton = null;
		tabHost = null;
		currentTab = null;
	}

	@Override
	public int getDisabledMenuItemId() {
		// オプションメニューを出さない
		return R.id.ac_none_menu;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		// アクションバーを非表示
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Views are bound only when isReady() is true, so every other lifecycle method checks
		// it again before using iconButton or tabHost. On recreation the FragmentManager restores
		// the list fragment itself, which is why the first tab switch runs only when savedState is
		// null.
		if (isReady()) {
			// コンテントビューをセット
			setContentView(R.layout.activity_tabhost);
			// コントロールをバインド
			bindViews();
			// Tab作成
			setupTabs();
			initOptionMenu();
			// 選択済みインスタンスが無い場合のみ
			if (savedState == null) {
				// Tab切替実行
				onTabChanged("tab_recomment");
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isReady()) {
			// Listeners are attached only here, so the icon button and tab taps do nothing until
			// the activity is resumed; onRestoreInstanceState runs before this, which keeps its
			// setCurrentTabByTag from reaching onTabChanged.
			attachListeners();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isReady()) {
			detachListeners();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isReady()) {
			// 選択中のリストのポジションを保存
			ListPositionStore.getInstance().savePosition();
			// The list position is saved before releaseResources, which detaches the listeners
			// once more and drops every view and fragment reference.
			releaseResources();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// currentTab may still be null here if no tab was ever selected; it is stored as is.
		if (isReady()) {
			// 選択済みのTabを保持
			outState.putString("BUNDLE_KEY_TAB", currentTab);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstantState) {
		super.onRestoreInstanceState(savedInstantState);
		// A null or missing saved tag comes back as tab_recomment, because getString returns the
		// default in both cases. Since listeners are not attached yet, no fragment is replaced:
		// the fragment restored by the FragmentManager stays and only the title colors are brought
		// in line.
		if (isReady()) {
			// 選択したTabを保持から復帰
			currentTab = savedInstantState.getString("BUNDLE_KEY_TAB", "tab_recomment");
			// Tabを復帰
			tabHost.setCurrentTabByTag(currentTab);
			updateTabColors(currentTab);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.appIconButton:
			// Pops one back stack entry synchronously; only when the stack is empty does the icon
			// act like Back. Calling super.onBackPressed here bypasses this class's onBackPressed,
			// so its fade transition is not applied.
			if (!getFragmentManager().popBackStackImmediate()) {
				// Backキー相当の処理
				super.onBackPressed();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (!getFragmentManager().popBackStackImmediate()) {
			// Backキー相当の処理
			super.onBackPressed();
			// Runs right after super.onBackPressed so the transition it starts uses the fade
			// animations.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 * 選択したTabに応じてFragmentをリプレースします
	 */
	@Override
	public void onTabChanged(String tabSpec) {
		// Reselecting the shown tab does nothing. Example: in onCreate currentTab is null, so
		// tab_recomment differs and a RecommendMixFragment is installed; a later tap on the same
		// tab returns here at once.
		if (!tabSpec.equals(currentTab)) {
			// 選択中のリストのポジションを保存
			ListPositionStore.getInstance().savePosition();
			// リスト表示のフラグメントを削除
			removeSonglistFragment();
			// Tab文字色変更
			updateTabColors(tabSpec);
			// トランザクション生成
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// 選択したTabごとに処理
			if (tabSpec.equals("tab_recomment")) {	// おすすめリスト選択時の処理
				recommendFragment = new RecommendMixFragment();
				// All three lists use the same tag, so removeSonglistFragment finds whichever list
				// is shown without knowing its tab.
				transaction.replace(R.id.realtabcontent, recommendFragment,
						"songlist_fragment");

			} else if (tabSpec.equals("tab_library")) { // ライブラリ選択時の処理
				libraryFragment = new LibraryTabFragment();		
				transaction.replace(R.id.realtabcontent, libraryFragment,
						"songlist_fragment");

			} else if (tabSpec.equals("tab_folder")) { // フォルダ　選択時の処理
				folderFragment = new FolderListFragment();
				transaction.replace(R.id.realtabcontent, folderFragment,
						"songlist_fragment");
			} else {
				// 意味不明なタブ選択は、おすすめリスト選択時の処理を実施
				recommendFragment = new RecommendMixFragment();
				// An unknown tag gets the recommend list but is still stored in currentTab, and
				// updateTabColors changes no colors for it.
				transaction.replace(R.id.realtabcontent, recommendFragment,
						"songlist_fragment");
			}
			currentTab = tabSpec;
			// This commit is queued after the remove committed in removeSonglistFragment, so the
			// old list is gone before the new one is attached.
			transaction.commit();
		}
	}
	
	// コントロールをバインドします。
    private void bindViews() {
    	// アイコン
    	iconButton = (Button) findViewById(R.id.appIconButton);
    }

    // Tabを構築します
    private void setupTabs() {
		// tabHost設定
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before addTab on a TabHost obtained with findViewById, or adding tabs
		// fails.
		tabHost.setup();

		// The order of these three calls fixes the child indices 0, 1 and 2 that this method and
		// updateTabColors use to reach each title view.
		addTab(new SonglistEntry(this, "tab_recomment",
				getString(R.string.DJ026)));

		addTab(new SonglistEntry(this, "tab_library",
				getString(R.string.DJ125)));

		addTab(new SonglistEntry(this, "tab_folder",
				getString(R.string.DJ126)));

		// 初期選択色
		final TextView recommendTextView = (TextView) tabHost.getTabWidget()
				.getChildAt(0).findViewById(android.R.id.title);
		recommendTextView.setTextColor(getResources().getColor(
				R.color.selected_tab));
		// Only the recommend title gets this layout listener; the other two titles get none.
		recommendTextView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new SonglistLayoutListener(this, recommendTextView));

		final TextView libraryTextView = (TextView) tabHost.getTabWidget()
				.getChildAt(1).findViewById(android.R.id.title);
		libraryTextView.setTextColor(getResources().getColor(
				R.color.unselected_tab));

		final TextView folderTextView = (TextView) tabHost.getTabWidget()
				.getChildAt(2).findViewById(android.R.id.title);
		folderTextView.setTextColor(getResources().getColor(
				R.color.unselected_tab));
		
		// Androidの自動大文字化を無効化
		recommendTextView.setAllCaps(false);
		libraryTextView.setAllCaps(false);
		folderTextView.setAllCaps(false);
	}
    
    // Tabを追加します。
    private void addTab(SonglistEntry entry) {
		// entry.label becomes the tab tag compared in onTabChanged and updateTabColors, and
		// entry.detail the visible indicator.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(entry.label)
				.setIndicator(entry.detail)
				.setContent(new TabContentFactory(this));
		tabHost.addTab(tabSpec);
	}
    
    // Tabの文字色選択状態を更新します。
    private void updateTabColors(String tabSpec) {
    	final TextView recommendTv = (TextView) tabHost.getTabWidget()
    			.getChildAt(0).findViewById(android.R.id.title);
    	final TextView libraryTv = (TextView) tabHost.getTabWidget()
    			.getChildAt(1).findViewById(android.R.id.title);
    	final TextView folderTv = (TextView) tabHost.getTabWidget()
    			.getChildAt(2).findViewById(android.R.id.title);
    	
		// Exactly one title gets selected_tab for a known tag; any other tag leaves all three
		// colors as they were.
		if (tabSpec.equals("tab_recomment")) {
			recommendTv.setTextColor(getResources().getColor(R.color.selected_tab));
			libraryTv.setTextColor(getResources().getColor(R.color.unselected_tab));
			folderTv.setTextColor(getResources().getColor(R.color.unselected_tab));
		} else if (tabSpec.equals("tab_library")) {
			recommendTv.setTextColor(getResources().getColor(R.color.unselected_tab));
            libraryTv.setTextColor(getResources().getColor(R.color.selected_tab));
            folderTv.setTextColor(getResources().getColor(R.color.unselected_tab));
		} else if (tabSpec.equals("tab_folder")) {
			recommendTv.setTextColor(getResources().getColor(R.color.unselected_tab));
            libraryTv.setTextColor(getResources().getColor(R.color.unselected_tab));
            folderTv.setTextColor(getResources().getColor(R.color.selected_tab));
		}
    }

    // 表示しているフラグメントを削除します
    private void removeSonglistFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		// Null on the very first selection, when no list fragment has been added yet, and then
		// nothing is removed.
		Fragment fragment = fragmentManager.findFragmentByTag("songlist_fragment");
		// フラグメントがあれば削除
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			// The remove is queued, then popBackStack with null and POP_BACK_STACK_INCLUSIVE
			// queues popping every back stack entry, so screens pushed inside the old tab are
			// cleared too.
			transaction.commit();
			// バックスタックをすべてポップさせる
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
    }

    // リスナーを設定します。
    private void attachListeners() {
    	// Both listeners point at this activity: onClick handles appIconButton and onTabChanged
    	// handles the tabs.
    	iconButton.setOnClickListener(this);
    	tabHost.setOnTabChangedListener(this);
    }

    // リスナーを解除します。
    private void detachListeners() {
    	iconButton.setOnClickListener(null);
    	tabHost.setOnTabChangedListener(null);
    }

    // 結果をセットして画面を閉じます。
    public void finishWithResult(Intent intent) {
    	// The result is set before finish so the caller receives it; overridePendingTransition
    	// after finish swaps in the fade animations.
    	setResult(RESULT_OK, intent);
    	// フェードイン・アウト
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Listeners are removed once another activity is launched, so taps during the transition
        // reach neither onClick nor onTabChanged; onResume attaches them again on return.
        if (isReady()) {
        	// リスナー解除
            detachListeners();
        }
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Same detaching as in startActivity, for launches that expect a result.
        if (isReady()) {
        	// リスナー解除
            detachListeners();
        }
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        if (isReady()) {
        	// リスナー解除
            detachListeners();
        }
    }
    
}
