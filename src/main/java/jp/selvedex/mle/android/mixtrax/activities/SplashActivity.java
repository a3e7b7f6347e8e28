/*
 * Runs the launch screen: onCreate binds to the playback service through MixTraxServiceClient and
 * waits for its connection state. Once connected it registers for callbacks and sends START, or
 * DETECTION_FOREGROUND when the service was already connected, showing the start layout unless the
 * app is already ready. Service replies arrive in notifyValueWithService and notifyCode, which
 * store the play list and forward codes 3 and 5 to SplashHandler. launchNext opens either the
 * country settings screen or the main player, depending on the saved preview language.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.PlaybackEvent;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.AppSettings;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;

/**
 * アプリ起動時に最初に表示されるクラスです。
 *
 */
public class SplashActivity extends BaseActivity implements ConnectionStateListener {

	private SplashHandler handler;
	// サービス通信情報
	MixTraxServiceClient serviceClient;
	/**
	 * Last state reported by the service client, UNKNOWN until the first report;
	 * onConfigurationChanged reads it to decide whether to set the layout again.
	 */
	private ConnectionState connectionState;
	long startTime;
	long splashDelay;
	// 画面遷移したか
	boolean navigated;
	
	
	/**
	 * リソースの解放をします。
	 */
	private void releaseResources() {
		// サービスとの通信を解除します。
		serviceClient.clear();
		// clear() runs while serviceClient is still set; afterwards handler and serviceClient are
		// null, which is why every callback checks isDestroyed first.
		serviceClient = null;
		connectionState = null;
		handler = null;
	}

	@Override
	public int getDisabledMenuItemId() {
		// オプションメニューを出さない
		return R.id.ac_none_menu;
	}
	
	/* (non-Javadoc)
	 * 接続状態が変化した時に呼び出されます。
	 * @see jp.selvedex.mle.android.mixtrax.activities.ConnectionStateListener#onConnectionStateChanged(jp.selvedex.mle.android.mixtrax.activities.ConnectionState)
	 */
	@Override
	public void onConnectionStateChanged(ConnectionState state) {
		// A state change arriving after destruction returns here instead of using the nulled
		// serviceClient.
		if(isDestroyed()) {
			return;
		}
		connectionState = state;
		if (state == ConnectionState.CONECTED) {
			// Callbacks are registered before START is sent, so replies from the service can reach
			// notifyValueWithService and notifyCode.
			serviceClient.registerCallback();
			// コンテントビューをセット
			setContentView(R.layout.activity_start);
			serviceClient.sendIntAndStringCommand(ServiceCommand.START.getValue(), 0, null);
		} else if (state == ConnectionState.ALREADY_CONECTED) {
			serviceClient.registerCallback();
			if (!getMixTraxApp().getReady()) {
				// コンテントビューをセット
				setContentView(R.layout.activity_start);
			}
			// An already connected service gets DETECTION_FOREGROUND instead of START, and the
			// start layout is shown only while the app is not yet ready.
			serviceClient.sendIntAndStringCommand(ServiceCommand.DETECTION_FOREGROUND.getValue(), 0, null);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// スプラッシュイメージ表示時間取得
		startTime = System.currentTimeMillis();
		// navigated is reset on every creation, and the handler and listener are set up below
		// before connect, so both exist when the first state report or reply arrives.
		navigated = false;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 接続状態を「不明」で初期化
		connectionState = ConnectionState.UNKNOWN;
		// ハンドラを設定
		handler = new SplashHandler(this);
		// サービスクライアントを生成
		serviceClient = new MixTraxServiceClient(this, 0);
		// リスナーを登録
		serviceClient.addListener(this);
		// サービスにバインド
		serviceClient.connect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// サービスとの接続を解除
		serviceClient.unregisterCallback();
		// The callback and listener are removed before releaseResources, which clears the client
		// and sets it to null.
		serviceClient.removeListener(this);
		// リソースの解放
		releaseResources();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the layout for the stored state; while the state is still UNKNOWN no layout is
		// set.
		if (connectionState == ConnectionState.CONECTED) {
			// コンテントビューをセット
			setContentView(R.layout.activity_start);
		} else if (connectionState == ConnectionState.ALREADY_CONECTED) {
			if (!getMixTraxApp().getReady()) {
				// コンテントビューをセット
				setContentView(R.layout.activity_start);
			}
		}
	}

	/* (non-Javadoc)
	 * サービスからの結果を処理します。
	 * @see jp.selvedex.mle.android.mixtrax.activities.ActivityUpdateListener#notifyValueWithService(java.lang.Object, java.lang.Object, java.lang.Object, jp.selvedex.mle.android.mixtrax.service.PlaybackEvent, int)
	 */
	@Override
	public void notifyValueWithService(Object returnObject1, Object returnObject2,
			Object returnObject3, PlaybackEvent event, int resultCode) {
		if (isDestroyed()) {
			return;
		}
		// Only code 3 with a non-null list is handled; the list is stored on the application
		// object before code 3 is posted, so it is in place when the handler processes the
		// message.
		if (resultCode == 3) {
			List urlList = (List) returnObject1;
			if (urlList != null) {
				getMixTraxApp().setPlaylist(urlList);
				handler.sendMessage(Message.obtain(
						handler, resultCode, 0));
			}
		}
	}
	

	/* (non-Javadoc)
	 * @see jp.selvedex.mle.android.mixtrax.activities.ActivityUpdateListener#notifyCode(int)
	 */
	@Override
	public void notifyCode(int resultCode) {
		if (isDestroyed()) {
			return;
		}
		// Code 5 carries no data and is forwarded to the handler as is; any other code is ignored.
		if ( resultCode == 5 ) {
			handler.sendMessage(Message.obtain(
					handler, resultCode, 0));
		}

	}

	/** 
	 * 次の処理を起動します。
	 * 言語設定が0の場合→国設定画面、
	 * その他→メイン画面
	 * へ移行
	 */
	final void launchNext() {
		// A fresh AppSettings is read on each call, so the current PREVIEW_LANGUAGE value decides
		// the screen.
		if (new AppSettings(getApplicationContext())
				.getSetting(SettingKey.PREVIEW_LANGUAGE) == 0) {
			openCountrySettings();
		} else {
			openPlayAudio();
		}
	}
	
	/**
	 * 次の画面を開くためのスケジューリングをします。
	 */
	void scheduleNavigation(long splashDelay) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread; SplashRunnable runs after splashDelay
		// milliseconds.
		Handler navHandler = new Handler();
		navHandler.postDelayed(new SplashRunnable(this), splashDelay);
	}

	/**
	 * Called by SplashHandler right after GET_LIST_PLAY is sent. Nothing more is needed here:
	 * the list comes back as code 3 and the handler navigates then.
	 */
	void onPlayListRequested() {
	}

	/**
	 * 国設定画面を起動します。
	 */
	private void openCountrySettings() {
		Intent intent = new Intent(SplashActivity.this,
				SettingCountryActivity.class);
		// The country settings screen is opened with INITIAL_FRAG set to true; this activity is
		// not finished here.
		intent.putExtra("INITIAL_FRAG", true);
		startActivity(intent);
	}

	/**
	 * メイン画面を起動します。
	 */
	private void openPlayAudio() {
		Intent intent = new Intent(SplashActivity.this,
				PlayAudioActivity.class);
		startActivity(intent);
	}
}
