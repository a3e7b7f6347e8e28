/*
 * Drives the home-screen widget from broadcasts. Taps on the widget come back here as WIDJET_*
 * actions and are re-broadcast as INTENT_ACTION_WIDGET_* intents without redrawing. WIDJET_UPDATE
 * and WIDJET_END carry the full player state in extras: readWidgetState checks and copies them
 * into a WidgetState, and buildViews turns that into one RemoteViews applied to every placed
 * instance. A system APPWIDGET_UPDATE draws a default WidgetState and then broadcasts
 * INTENT_ACTION_WIDGET_UPDATE. Rendering also reads and clears the enabled flag of the
 * PlayerController singleton and takes cover images from the AlbumArtCacheHolder singleton.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.InitialActivity;
import jp.selvedex.mle.android.mixtrax.service.AlbumArtCacheHolder;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;
import jp.selvedex.mle.android.mixtrax.state.PlayerController;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.OnOffState;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;
import jp.selvedex.mle.android.mixtrax.utils.ThemeColor;

/**
 * ウィジットにデータを表示
 */
public class WidgetProvider extends AppWidgetProvider {
	/**
	 * データが欠損しているか判断するためのキー郡
	 */
	private static final String[] extraKeys = {
		"EXTRA_WIDGET_TITLE", "EXTRA_WIDGET_ARTIST",
		"EXTRA_WIDGET_MUSIC", "EXTRA_WIDGET_ARTWOK",
		"EXTRA_WIDGET_PLAY_STATUS", "EXTRA_WIDGET_MIX_TYPE",
		"EXTRA_WIDGET_BUTTON_ENABLE_STATE", "EXTRA_WIDGET_NON_STOP_MIX",
		"EXTRA_WIDGET_MAGIC_MIX", "EXTRA_WIDGET_MIX_NAME",
		"EXTRA_WIDGET_BPM", "EXTRA_SONG_INFOMATION_AREA_STATE",
		"EXTRA_WIDGET_STARTED", "EXTRA_WIDGET_THEME"
	};

	/**
	 * ウィジットIDを取得する
	 * @param context context
	 * @return ウィジットID
	 */
	public static int[] getWidgetIds(Context context) {
		// Identifies this provider class, so the ids returned cover every placed instance of this
		// widget; with none placed the array is empty and updateAppWidget has nothing to change.
		ComponentName widget = new ComponentName(context, WidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		return appWidgetManager.getAppWidgetIds(widget);
	}

	/**
	 * ウィジット用のデータを読み込む。<br>
	 * データ欠損があれば{@code null}を返す。
	 * 
	 * @param intent intent
	 * @return カスタムウィジットに渡すデータ
	 */
	private WidgetState readWidgetState(Intent intent) {
		
		// Every key in extraKeys must be present, or the update is dropped as null, even though
		// the reads below pass defaults; the key strings must match the sender's exactly, so
		// changing one here rejects every update.
		boolean existsData = true;
		for (String key : extraKeys) {
			existsData = existsData && intent.hasExtra(key);
		}
		if (!existsData) {
			return null;
		}

		// Starts from the constructor defaults, but every field is overwritten below; since
		// presence is already checked, the defaults given to the int and boolean reads apply only
		// if an extra holds a value of another type.
		WidgetState state = new WidgetState(this);
		state.title = intent.getStringExtra("EXTRA_WIDGET_TITLE");
		state.artist = intent.getStringExtra("EXTRA_WIDGET_ARTIST");
		state.music = intent.getStringExtra("EXTRA_WIDGET_MUSIC");
		state.artwork = intent.getStringExtra("EXTRA_WIDGET_ARTWOK");
		state.playStatus = intent.getIntExtra("EXTRA_WIDGET_PLAY_STATUS",
				PlayStatus.NONE.getValue());
		state.mixType = intent.getIntExtra("EXTRA_WIDGET_MIX_TYPE",
				MixType.NONE.getCode());
		state.buttonEnableState = intent.getIntExtra(
				"EXTRA_WIDGET_BUTTON_ENABLE_STATE", 0);
		state.nonStopMix = intent.getIntExtra(
				"EXTRA_WIDGET_NON_STOP_MIX", 0);
		state.magicMix = intent.getIntExtra(
				"EXTRA_WIDGET_MAGIC_MIX", 0);
		state.mixName = intent.getStringExtra("EXTRA_WIDGET_MIX_NAME");
		state.bpm = intent.getStringExtra("EXTRA_WIDGET_BPM");
		state.infoAreaState = intent.getIntExtra(
				"EXTRA_SONG_INFOMATION_AREA_STATE", InfoAreaState.NONE.getValue());
		state.started = intent.getBooleanExtra("EXTRA_WIDGET_STARTED", false);
		state.theme = intent.getIntExtra("EXTRA_WIDGET_THEME",ThemeColor.BLACK.getValue());

		// 必須の文字列が null なら無効とする
		if (state.title == null) {
			state = null;
		} else if (state.artist == null) {
			state = null;
		} else if (state.artwork == null) {
			state = null;
		} else if (state.mixName == null) {
			state = null;
		} else if (state.bpm == null) {
			state = null;
		}
		
		return state;
	}

	/**
	 * データを使用してウィジットを生成する。
	 * 
	 * @param context context
	 * @param manager AppWidget管理クラス
	 * @param widgetState カスタムウィジットに渡すデータ
	 * @return カスタムウィジットのビュー
	 */
	private RemoteViews buildViews(Context context,
			AppWidgetManager manager, WidgetState widgetState) {
		
		// Any theme value other than BLACK selects the white "_w" layout; the same test picks
		// between paired "_w" and plain drawables everywhere below.
		RemoteViews remoteViews;
		
		if (widgetState.theme != ThemeColor.BLACK.getValue()){
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_top_w);
		}else{
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_top);			
		}

		// All broadcasts share request code 0 and flags 0 but differ in action, so
		// Intent.filterEquals treats them as distinct and each keeps its own PendingIntent instead
		// of replacing another.
		Intent clickIntent =
				new Intent(context, WidgetProvider.class);
		clickIntent.setAction("WIDJET_PLAY");
		PendingIntent playPauseIntent = PendingIntent.getBroadcast(context, 0,
				clickIntent, 0);
		Intent nextIntent = new Intent(context, WidgetProvider.class);
		nextIntent.setAction("WIDJET_NEXT");
		PendingIntent forwardIntent =
				PendingIntent.getBroadcast(context, 0, nextIntent, 0);
		
        // Launcher-style intent for InitialActivity; FLAG_ACTIVITY_NEW_TASK is needed because it
        // is started from outside any activity.
        Intent startupIntent = new Intent(context, InitialActivity.class);
        startupIntent.setAction(Intent.ACTION_MAIN);
        startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent starupPendingIntent = PendingIntent.getActivity(context, 0, startupIntent, 0);
        
		Intent updateInformationIntent = new Intent(context, WidgetProvider.class);
		updateInformationIntent.setAction("WIDJET_UPDATE_SONG_INFORMATION_AREA");
		PendingIntent updateInformationPendingIntent =
				PendingIntent.getBroadcast(context, 0, updateInformationIntent, 0);
	
		// The artwork tap launches the app whether or not the player buttons are enabled.
		remoteViews.setOnClickPendingIntent(R.id.btn_widget_artwork,starupPendingIntent);
		// A buttonEnableState of 0 shows the greyed "_g" play and forward images in place of the
		// live buttons and attaches no click intent to play, forward or the song information
		// button.
		if (widgetState.buttonEnableState == 0){

			if (widgetState.theme != ThemeColor.BLACK.getValue()){
				remoteViews.setImageViewResource(R.id.btn_widget_play_g, R.drawable.btn_widget_play_g_w);
				remoteViews.setViewVisibility(R.id.btn_widget_play_g, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.btn_widget_play, View.GONE);
				remoteViews.setImageViewResource(R.id.btn_widget_forward_g, R.drawable.btn_widget_forward_g_w);
				remoteViews.setViewVisibility(R.id.btn_widget_forward_g, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.btn_widget_forward, View.GONE);
			}else{
				remoteViews.setImageViewResource(R.id.btn_widget_play_g, R.drawable.btn_widget_play_g);
				remoteViews.setViewVisibility(R.id.btn_widget_play_g, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.btn_widget_play, View.GONE);
				remoteViews.setImageViewResource(R.id.btn_widget_forward_g, R.drawable.btn_widget_forward_g);
				remoteViews.setViewVisibility(R.id.btn_widget_forward_g, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.btn_widget_forward, View.GONE);
			}
		}else{
			// Enabled state: all three relay actions are wired and the live buttons replace the
			// greyed ones.
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_play, playPauseIntent);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_forward,forwardIntent);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_song_information,updateInformationPendingIntent);
			remoteViews.setViewVisibility(R.id.btn_widget_play_g, View.GONE);
			remoteViews.setViewVisibility(R.id.btn_widget_play, View.VISIBLE);
			
			// While playing, the "on" play image is set only if PlayerController is not enabled;
			// if it is enabled, the flag is cleared and the play image stays as the layout defines
			// it. Example: a PLAY update with the flag set clears it, and the next PLAY update
			// sets the "on" image.
			if(PlayStatus.PLAY.getValue() == widgetState.playStatus)
			{
				if (!PlayerController.getInstance().isEnabled()){
					if (widgetState.theme != ThemeColor.BLACK.getValue()){
						remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_play_on_w);
					}else{
						remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_play_on);						
					}
				}else{
					PlayerController.getInstance().setEnabled(false);
				}
			}
			else
			{
				// In the non-playing case the enabled flag is only read, never cleared, so the
				// play image stays as the layout defines it until some other path clears the flag.
				if (!PlayerController.getInstance().isEnabled()){
					if (widgetState.theme != ThemeColor.BLACK.getValue()){
						remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_play_w);
					}else{
						remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_play);							
					}
				}
				
			}
			remoteViews.setViewVisibility(R.id.btn_widget_forward_g, View.GONE);
			remoteViews.setViewVisibility(R.id.btn_widget_forward, View.VISIBLE);
			if (widgetState.theme != ThemeColor.BLACK.getValue()){
				remoteViews.setImageViewResource(R.id.btn_widget_forward, R.drawable.btn_widget_forward_w);
			}else{
				remoteViews.setImageViewResource(R.id.btn_widget_forward, R.drawable.btn_widget_forward);								
			}
		}

		// resId stays 0 for any MixType not listed in the switches, such as NONE, and that 0 is
		// passed to setImageViewResource as is.
		int resId = 0;
		
		// mixType is an int code from the intent; MixType.fromCode maps it back to the enum that
		// the switches below branch on.
		MixType mixType = MixType.fromCode(widgetState.mixType);

		if (widgetState.theme != ThemeColor.BLACK.getValue()){
			// The white-theme table pairs each mix type with the same background as the black
			// table below, with a "_w" suffix; YEAR uses the generation image and
			// RECOMMEND_THUMP_MIX the thumb image.
			switch (mixType) {
				case ALL_MIX:
					resId = R.drawable.tex_widget_bg_all_w;
					break;
				case FOLDER_MIX:
					resId = R.drawable.tex_widget_bg_folder_w;
					break;
				case PLAYLIST:
					resId = R.drawable.tex_widget_bg_playlist_w;
					break;
				case ALBUM:
					resId = R.drawable.tex_widget_bg_album_w;
					break;
				case ARTIST:
					resId = R.drawable.tex_widget_bg_artist_w;
					break;
				case GENRE:
					resId = R.drawable.tex_widget_bg_genre_w;
					break;
				case YEAR:
					resId = R.drawable.tex_widget_bg_generation_w;
					break;
				case TEMPO:
					resId = R.drawable.tex_widget_bg_tempo_w;
					break;
				case RECOMMEND_HIGH_MIX:
					resId = R.drawable.tex_widget_bg_high_w;
					break;
				case RECOMMEND_DISTORTION_MIX:
					resId = R.drawable.tex_widget_bg_distortion_w;
					break;
				case RECOMMEND_THUMP_MIX:
					resId = R.drawable.tex_widget_bg_thumb_w;
					break;
				case RECOMMEND_CHIL_MIX:
					resId = R.drawable.tex_widget_bg_chill_w;
					break;
				case RECOMMEND_BEAT_MIX:
					resId = R.drawable.tex_widget_bg_beat_w;
					break;
			}
		}else{
			switch (mixType) {
				case ALL_MIX:
					resId = R.drawable.tex_widget_bg_all;
					break;
				case FOLDER_MIX:
					resId = R.drawable.tex_widget_bg_folder;
					break;
				case PLAYLIST:
					resId = R.drawable.tex_widget_bg_playlist;
					break;
				case ALBUM:
					resId = R.drawable.tex_widget_bg_album;
					break;
				case ARTIST:
					resId = R.drawable.tex_widget_bg_artist;
					break;
				case GENRE:
					resId = R.drawable.tex_widget_bg_genre;
					break;
				case YEAR:
					resId = R.drawable.tex_widget_bg_generation;
					break;
				case TEMPO:
					resId = R.drawable.tex_widget_bg_tempo;
					break;
				case RECOMMEND_HIGH_MIX:
					resId = R.drawable.tex_widget_bg_high;
					break;
				case RECOMMEND_DISTORTION_MIX:
					resId = R.drawable.tex_widget_bg_distortion;
					break;
				case RECOMMEND_THUMP_MIX:
					resId = R.drawable.tex_widget_bg_thumb;
					break;
				case RECOMMEND_CHIL_MIX:
					resId = R.drawable.tex_widget_bg_chill;
					break;
				case RECOMMEND_BEAT_MIX:
					resId = R.drawable.tex_widget_bg_beat;
					break;
			}			
		}
		
		remoteViews.setImageViewResource(R.id.tex_widget_bg_all, resId);

		// SONG_INFORMATION shows title and artist, MIX_INFORMATION shows mix name and tempo, and
		// any other code, including NONE, blanks both lines.
		if (widgetState.infoAreaState == InfoAreaState.SONG_INFORMATION.getValue()){
			remoteViews.setTextViewText(R.id.widget_song_information_first,widgetState.title);
			remoteViews.setTextViewText(R.id.widget_song_information_second, widgetState.artist);
		}else if (widgetState.infoAreaState == InfoAreaState.MIX_INFORMATION.getValue()){
			remoteViews.setTextViewText(R.id.widget_song_information_first, widgetState.mixName);
			String bpm = new String();
			
			// bpm is never null here, because readWidgetState rejects null and the constructor
			// defaults it to an empty string. For example, "128" becomes "128bpm", while an empty
			// value leaves the second line blank.
			if (!widgetState.bpm.equals("")){
				bpm = "" + widgetState.bpm + "bpm";
			}
			remoteViews.setTextViewText(R.id.widget_song_information_second, bpm);
		}else{
			remoteViews.setTextViewText(R.id.widget_song_information_first, "");
			remoteViews.setTextViewText(R.id.widget_song_information_second, "");			
		}
			
		// Before playback has started the widget shows the app image; afterwards it shows the
		// cover that AlbumArtCacheHolder returns for the track and artwork paths, falling back to
		// a dummy jacket when that is null.
		if (!widgetState.started){
			if (widgetState.theme != ThemeColor.BLACK.getValue()){
				remoteViews.setImageViewResource(R.id.btn_widget_artwork, R.drawable.other_widget_mixtrax_w);
			}else{
				remoteViews.setImageViewResource(R.id.btn_widget_artwork, R.drawable.other_widget_mixtrax);
			}			
		}else{
			
			String filePath = widgetState.music;
			String albumPath = widgetState.artwork;
					
			AlbumArtCacheHolder instance = AlbumArtCacheHolder.getInstance();
			Bitmap bitmap = instance.getJacket(filePath, albumPath, true);
			
			if (bitmap != null){
				remoteViews.setImageViewBitmap(R.id.btn_widget_artwork, bitmap);
			}else{
				if (widgetState.theme != ThemeColor.BLACK.getValue()){
					remoteViews.setImageViewResource(R.id.btn_widget_artwork, R.drawable.other_player_jacket_dummy_w);
				}else{
					remoteViews.setImageViewResource(R.id.btn_widget_artwork, R.drawable.other_player_jacket_dummy);
				}			
			}
		}

		if (widgetState.theme != ThemeColor.BLACK.getValue()){
			// nonStopMix is compared with SwitchState2.ON, but magicMix below is compared with
			// OnOffState.ON, so the two flags use codes from different enums.
			if (SwitchState2.ON.getValue() == widgetState.nonStopMix){
				remoteViews.setImageViewResource(R.id.icn_widget_nonstop, R.drawable.icn_widget_nonstop_on_w);
			}else{
				remoteViews.setImageViewResource(R.id.icn_widget_nonstop, R.drawable.icn_widget_nonstop_off_w);				
			}
			remoteViews.setViewVisibility(R.id.icn_widget_magic, View.VISIBLE);
			if (OnOffState.ON.getValue() == widgetState.magicMix){
				remoteViews.setImageViewResource(R.id.icn_widget_magic, R.drawable.icn_widget_magic_on_w);
			}else{
				remoteViews.setImageViewResource(R.id.icn_widget_magic, R.drawable.icn_widget_magic_off_w);
			}
		}else{
			if (SwitchState2.ON.getValue() == widgetState.nonStopMix){
				remoteViews.setImageViewResource(R.id.icn_widget_nonstop, R.drawable.icn_widget_nonstop_on);
			}else{
				remoteViews.setImageViewResource(R.id.icn_widget_nonstop, R.drawable.icn_widget_nonstop_off);				
			}
			remoteViews.setViewVisibility(R.id.icn_widget_magic, View.VISIBLE);
			if (OnOffState.ON.getValue() == widgetState.magicMix){
				remoteViews.setImageViewResource(R.id.icn_widget_magic, R.drawable.icn_widget_magic_on);
			}else{
				remoteViews.setImageViewResource(R.id.icn_widget_magic, R.drawable.icn_widget_magic_off);
			}			
		}

		// マジックミックスのアイコンは最終的に非表示にする
		remoteViews.setViewVisibility(R.id.icn_widget_magic, View.GONE);
		return remoteViews;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive runs the standard AppWidgetProvider dispatch for system widget actions
		// before the custom actions are handled below.
		super.onReceive(context, intent);

		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Ids are looked up on every broadcast, including the relay actions that do not use them.
		int[] widgetIds = getWidgetIds(context);

		// The first three actions only relay the tap as an implicit broadcast; the widget is not
		// redrawn here.
		if (action.equals("WIDJET_PLAY")){
			Intent playPauseIntent = new Intent();
			playPauseIntent.setAction("INTENT_ACTION_WIDGET_PLAY_PAUSE");
			context.sendBroadcast(playPauseIntent);
		} else if (action.equals("WIDJET_NEXT")){
			Intent forwardIntent = new Intent();
			forwardIntent.setAction("INTENT_ACTION_WIDGET_NEXT");
			context.sendBroadcast(forwardIntent);
		} else if (action.equals("WIDJET_UPDATE_SONG_INFORMATION_AREA")){
			Intent updateIntent = new Intent();
			updateIntent.setAction("INTENT_ACTION_WIDGET_UPDATE_INFORMATION_AREA");
			context.sendBroadcast(updateIntent);
		} else if ("WIDJET_UPDATE".equals(action)
				|| "WIDJET_END".equals(action)) {
			// When the extras are incomplete or a required string is null, nothing is redrawn, and
			// for WIDJET_END the INTENT_ACTION_WIDGET_END broadcast is skipped as well.
			WidgetState widgetState = readWidgetState(intent);
			if (widgetState != null) {
				manager.updateAppWidget(widgetIds,
						buildViews(context, manager, widgetState));
				// The final state is drawn before INTENT_ACTION_WIDGET_END goes out.
				if ("WIDJET_END".equals(action)){
					Intent endIntent = new Intent();
					endIntent.setAction("INTENT_ACTION_WIDGET_END");
					context.sendBroadcast(endIntent);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE
				.equals(action)) {
			// The constructor defaults render a widget that has not started, with disabled
			// buttons, an empty song information area and background resource 0, because mixType
			// is NONE.
			WidgetState widgetState = new WidgetState(this);
			manager.updateAppWidget(widgetIds,
				buildViews(context, manager, widgetState));
			
			// Sent after the default views have been drawn.
			Intent updateIntent = new Intent();
			updateIntent.setAction("INTENT_ACTION_WIDGET_UPDATE");
			context.sendBroadcast(updateIntent);
		}
	}
}
