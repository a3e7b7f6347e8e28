/*
 * Mutable holder for one widget render, filled field by field by readWidgetState or left at the
 * constructor defaults for a system update. Its int fields hold the codes of PlayStatus, MixType,
 * InfoAreaState, ThemeColor and the on/off switches.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import jp.selvedex.mle.android.mixtrax.service.PlayStatus;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.ThemeColor;

/**
 * カスタムウィジットを生成するのに使用するデータ
 */
class WidgetState {
	/**
	 * ウィジットプロバイダ
	 */
	final WidgetProvider provider;

	/**
	 * タイトル
	 */
	String title;

	/**
	 * アーティスト
	 */
	String artist;

	/**
	 * 楽曲情報
	 */
	String music;
	
	/**
	 * アートワーク
	 */
	String artwork;

	/**
	 * 再生状態
	 */
	int playStatus;

	/**
	 * ミックスタイプ
	 */
	int mixType;
	
	/**
	 * ノンストップ
	 */
	int nonStopMix;
	
	/**
	 * マジックミックス
	 */
	int magicMix;
	
	/**
	 * ボタン有効状態
	 */
	int buttonEnableState;
	
	/**
	 * ミックス名
	 */
	String mixName;
	
	/**
	 * BPM
	 */
	String bpm;
	
	/**
	 * 情報欄表示状態
	 */
	int infoAreaState;
	
	/**
	 * 開始済みかどうか
	 */
	boolean started;
	
	/**
	 * テーマ
	 */
	int theme;

	/**
	 * コンストラクタ
	 * 
	 * @param provider ウィジットプロバイダ
	 */
	WidgetState(WidgetProvider provider) {
		this.provider = provider;

		// Every string starts non-null, which buildViews relies on, for example when it calls
		// bpm.equals. Together the defaults describe a widget in the black theme that has not
		// started, with disabled buttons, showing song information.
		title = "";
		artist = "";
		music = "";
		artwork = "";
		playStatus = PlayStatus.NONE.getValue();
		mixType = MixType.NONE.getCode();
		nonStopMix = 0;
		magicMix = 0;
		buttonEnableState = 0;
		mixName = "";
		bpm = "";
		infoAreaState = InfoAreaState.SONG_INFORMATION.getValue();
		started = false;
		theme = ThemeColor.BLACK.getValue();
	}
}
