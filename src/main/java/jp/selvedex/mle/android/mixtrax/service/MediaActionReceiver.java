/*
 * Turns relayed hardware key events, notification and widget buttons, and audio-becoming-noisy
 * broadcasts into command Intents for MixTraxService, each handed to service.sendIntent with the
 * command code in "INTENT" and a payload type in "INTENT_PARAM_TYPE". Play and pause choices read
 * the service's current play status. Headset hook presses are grouped through pendingContext and
 * doubleClick and settled by DelayedPlayPauseTask 400 ms later. Fast-forward and rewind keys send
 * a start command once and count accepted presses in clickCount; ForwardEndTask or RewindEndTask,
 * posted 500 ms after each accepted press, count down and send the end command when the count
 * reaches zero.
 */
package jp.selvedex.mle.android.mixtrax.service;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.state.PlayerController;
import jp.selvedex.mle.android.mixtrax.utils.ClientType;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.ThemeColor;
import jp.selvedex.mle.android.mixtrax.widget.InfoAreaState;
import jp.selvedex.mle.android.mixtrax.widget.WidgetProvider;

/**
 * リモートコントロールレシーバ
 *
 */
public class MediaActionReceiver extends BroadcastReceiver {
    // ////////////////////////////////////////////////////
    //
    // 変数定義
    //
    // ////////////////////////////////////////////////////
    final MixTraxService service;

    /**
     * Context of a headset hook release still waiting for DelayedPlayPauseTask; while non-null,
     * further releases only mark doubleClick instead of posting another task.
     */
    Context pendingContext = null;
    /**
     * Set by a second hook release inside the pending window; DelayedPlayPauseTask then sends next
     * track and clears it.
     */
    boolean doubleClick = false;
    /**
     * Context of the seek in progress; non-null means a start command was sent and an end command
     * is still owed. Fast-forward and rewind share it, along with clickCount and lastClickTime.
     */
    Context seekContext = null;
    /**
     * Accepted seek presses whose end task has not yet run; the end command goes out when it drops
     * to zero.
     */
    int clickCount = 0;
    /**
     * Time of the last accepted seek press in milliseconds; 0 means none since the last reset and
     * lets the next press through unconditionally.
     */
    long lastClickTime = 0;

    // ////////////////////////////////////////////////////
    //
    // コンストラクタ
    //
    // ////////////////////////////////////////////////////
    public MediaActionReceiver(final MixTraxService service) {
        super();
        this.service = service;
    }

    // ////////////////////////////////////////////////////
    //
    // overrideメソッド
    //
    // ////////////////////////////////////////////////////
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        if ("INTENT_ACTION_REMOTE_CONTROL".equals(action)) {
            if (intent != null) {
                // The extra is cast to KeyEvent directly; RemoteControlReceiver relays this action
                // only when the extra is a KeyEvent.
                final KeyEvent keyevent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

                // Transport keys act on key down, while the headset hook acts on key up below.
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyevent.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // Only PLAY counts as playing; NONE, PAUSE and STOP all lead to a play
                        // request.
                        if (PlayStatus.PLAY.getValue() == service.getPlayStatus()) {
                            // 再生中
                            this.sendPause(context, false);
                        } else {
                            this.sendPlay(context);
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        this.sendPause(context, false);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        this.sendNextMusic(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        this.sendPreviousMusic(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        this.sendPause(context, false);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        this.sendPlay(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        // Key seeking only runs when the service's seek client type is unknown or
                        // the remote controller, so a seek started by another client is left
                        // alone.
                        if (this.service.getSeekSpeed().equals(ClientType.UNKWNON)
                        || this.service.getSeekSpeed().equals(ClientType.REMOTE_CONTROLER)) {
                            // The first press sends the start command and zeroes clickCount;
                            // repeats while seekContext is set only extend the seek.
                            if (this.seekContext == null) {
                                this.sendFastForwardStart(context);
                                this.clickCount = 0;
                                this.seekContext = context;
                            }

                            // 250ms以内の連続入力は無視する
                            long timeNow = System.currentTimeMillis();
                            // Example: accepted presses at 0 and 300 ms give clickCount 1 then 2;
                            // end tasks at 500 and 800 ms bring it to 1 then 0, and the second
                            // sends the end command.
                            if (timeNow - this.lastClickTime > 250 || 0 == this.lastClickTime) {
                                this.clickCount++;
                                this.lastClickTime = timeNow;

                                // Each accepted press posts its own end task on a Handler bound to
                                // the receiving thread's Looper.
                                new Handler().postDelayed(new ForwardEndTask(this), 500);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        // Mirrors fast-forward, using the rewind start command and RewindEndTask.
                        if (this.service.getSeekSpeed().equals(ClientType.UNKWNON)
                        || this.service.getSeekSpeed().equals(ClientType.REMOTE_CONTROLER)) {
                            if (this.seekContext == null) {
                                this.sendRewindStart(context);
                                this.clickCount = 0;
                                this.seekContext = context;
                            }

                            // 250ms以内の連続入力は無視する
                            long timeNow = System.currentTimeMillis();
                            if (timeNow - this.lastClickTime > 250 || 0 == this.lastClickTime) {
                                this.clickCount++;
                                this.lastClickTime = timeNow;

                                new Handler().postDelayed(new RewindEndTask(this), 500);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                } else if (keyevent.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyevent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        // A second release while a press is pending marks a double click; the
                        // first one records the context and starts the 400 ms window.
                        if (this.pendingContext != null) {
                            this.doubleClick = true;
                        } else {
                            this.pendingContext = context;
                            new Handler().postDelayed(new DelayedPlayPauseTask(this), 400);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        } else if ("INTENT_ACTION_NOTIFICATION_PLAY_PAUSE".equals(action)) {
            if (PlayStatus.PLAY.getValue() == service.getPlayStatus()) {
                // 再生中
                this.sendPause(context, true);
            } else {
                // The notification is refreshed before play is requested, unlike the pause path,
                // which marks its request as coming from the notification instead.
                this.service.updateNotification(true);
                this.sendPlay(context);
            }
        } else if ("INTENT_ACTION_NOTIFICATION_NEXT".equals(action)) {
            // アイコン設定しなおすようにフラグオン
            this.service.notificationRequested = true;
            this.sendNextMusic(context);
        } else if ("INTENT_ACTION_NOTIFICATION_PREVIOUS".equals(action)) {
            // アイコン設定しなおすようにフラグオン
            this.service.notificationRequested = true;
            this.sendPreviousMusic(context);
        } else if ("INTENT_ACTION_NOTIFICATION_CLOSE".equals(action)) {
            // The notification close button maps to STOP with no payload.
            final Intent terminateIntent = new Intent(context, MixTraxService.class);
            terminateIntent.putExtra("INTENT", ServiceCommand.STOP.getValue());
            terminateIntent.putExtra("INTENT_PARAM_TYPE", 0);
            this.service.sendIntent(terminateIntent);
        } else if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // ヘッドフォン(Bluetooth接続含む)外れた時の処理

            // 再生中の場合は一時停止(PAUSE)します。
            if (PlayStatus.PLAY.getValue() == this.service.getPlayStatus()) {
                final Intent pauseIntent = new Intent(context, MixTraxService.class);
                pauseIntent.putExtra("INTENT", ServiceCommand.PAUSE.getValue());
                pauseIntent.putExtra("INTENT_PARAM_TYPE", 0);
                this.service.sendIntent(pauseIntent);
            }

            // 単曲再生を停止します。
            final Intent singleStopIntent = new Intent(context, MixTraxService.class);
            singleStopIntent.putExtra("INTENT", ServiceCommand.STOP_SINGLE_PLAYER.getValue());
            singleStopIntent.putExtra("INTENT_PARAM_TYPE", 0);
            this.service.sendIntent(singleStopIntent);
        } else if ("INTENT_ACTION_WIDGET_PLAY_PAUSE".equals(action)) {
            if (PlayStatus.PLAY.getValue() == service.getPlayStatus()) {
                // 再生中
                this.sendPause(context, false);
            } else {
                // The widget's play button image is switched before the play command, so the
                // widget shows playing without waiting for the service.
                PlayerController.getInstance().setEnabled(true);
                RemoteViews remoteViews;
                // Any theme other than BLACK picks the layout and button image from the first
                // branch.
                if (this.service.getSetting(SettingKey.THEME_TYPE) != ThemeColor.BLACK.getValue()) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_top_w);
                    remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_play_on_w);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_top);
                    remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_widget_play_on);
                }

                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                // A partial update changes only the play button image on every widget id
                // WidgetProvider reports.
                manager.partiallyUpdateAppWidget(WidgetProvider.getWidgetIds(context), remoteViews);

                this.sendPlay(context);
            }
        } else if ("INTENT_ACTION_WIDGET_NEXT".equals(action)) {
            this.sendNextMusic(context);
        } else if ("INTENT_ACTION_WIDGET_UPDATE".equals(action)) {
            this.service.updateWidget();
        } else if ("INTENT_ACTION_WIDGET_END".equals(action)) {
            final Intent terminateIntent = new Intent(context, MixTraxService.class);
            // The widget end button sends FINISH rather than STOP.
            terminateIntent.putExtra("INTENT", ServiceCommand.FINISH.getValue());
            terminateIntent.putExtra("INTENT_PARAM_TYPE", 0);
            this.service.sendIntent(terminateIntent);
        } else if ("INTENT_ACTION_WIDGET_UPDATE_INFORMATION_AREA".equals(action)) {
            // Toggles between the two views; any other state becomes SONG_INFORMATION.
            if (service.infoAreaState == InfoAreaState.SONG_INFORMATION) {
                this.service.infoAreaState = InfoAreaState.MIX_INFORMATION;
            } else {
                this.service.infoAreaState = InfoAreaState.SONG_INFORMATION;
            }
            this.service.updateWidget();
        }
    }

    // ////////////////////////////////////////////////////
    //
    // privateメソッド
    //
    // ////////////////////////////////////////////////////
    private void sendPreviousMusic(final Context context) {
        // The current player position travels in the "INTEGER" extra with payload type 0.
        final Intent nextIntent = new Intent(context, MixTraxService.class);
        nextIntent.putExtra("INTENT", ServiceCommand.PREVIOUS_MUSIC.getValue());
        nextIntent.putExtra("INTENT_PARAM_TYPE", 0);
        nextIntent.putExtra("INTEGER", this.service.getPlayerPosition());
        this.service.sendIntent(nextIntent);
    }

    /**
     * From the notification it sends payload type 1 with an int array holding the NOTIFICATION
     * code; otherwise type 0 with no array.
     */
    final void sendPause(final Context context, final boolean fromNotification) {
        final Intent pauseIntent = new Intent(context, MixTraxService.class);
        if (fromNotification) {
            int[] intents = {IntentSource.NOTIFICATION.getValue()};

            pauseIntent.putExtra("INTENT", ServiceCommand.PAUSE.getValue());
            pauseIntent.putExtra("INTENT_PARAM_TYPE", 1);
            pauseIntent.putExtra("INTEGER_ARRAY", intents);
        } else {
            pauseIntent.putExtra("INTENT", ServiceCommand.PAUSE.getValue());
            pauseIntent.putExtra("INTENT_PARAM_TYPE", 0);
        }
        this.service.sendIntent(pauseIntent);
    }

    final void sendNextMusic(final Context context) {
        final Intent nextIntent = new Intent(context, MixTraxService.class);
        nextIntent.putExtra("INTENT", ServiceCommand.NEXT_MUSIC.getValue());
        nextIntent.putExtra("INTENT_PARAM_TYPE", 0);
        this.service.sendIntent(nextIntent);
    }

    /**
     * Always payload type 1 with a three-element array whose last element is the RESTART playback
     * source code.
     */
    final void sendPlay(final Context context) {
        final Intent playIntent = new Intent(context, MixTraxService.class);
        int[] intents = {0, 0, PlaybackSource.RESTART.getValue()};
        playIntent.putExtra("INTENT", ServiceCommand.PLAY.getValue());
        playIntent.putExtra("INTEGER_ARRAY", intents);
        playIntent.putExtra("INTENT_PARAM_TYPE", 1);
        this.service.sendIntent(playIntent);
    }

    /**
     * The "INTEGER" extra carries the REMOTE_CONTROLER client code, the same type the key handler
     * checks before seeking.
     */
    private void sendFastForwardStart(final Context context) {
        final Intent fastForwardIntent = new Intent(context, MixTraxService.class);
        fastForwardIntent.putExtra("INTENT", ServiceCommand.FORWARD_MUSIC_START.getValue());
        fastForwardIntent.putExtra("INTENT_PARAM_TYPE", 0);
        fastForwardIntent.putExtra("INTEGER", ClientType.REMOTE_CONTROLER.getValue());
        this.service.sendIntent(fastForwardIntent);
    }

    /**
     * Called by ForwardEndTask with the context saved when the seek started.
     */
    final void sendFastForwardEnd(final Context context) {
        final Intent fastForwardIntent = new Intent(context, MixTraxService.class);
        fastForwardIntent.putExtra("INTENT", ServiceCommand.FORWARD_MUSIC_END.getValue());
        fastForwardIntent.putExtra("INTENT_PARAM_TYPE", 0);
        fastForwardIntent.putExtra("INTEGER", ClientType.REMOTE_CONTROLER.getValue());
        this.service.sendIntent(fastForwardIntent);
    }

    /**
     * Rewind counterpart of the fast-forward start, with the same client code payload.
     */
    private void sendRewindStart(final Context context) {
        final Intent rewindIntent = new Intent(context, MixTraxService.class);
        rewindIntent.putExtra("INTENT", ServiceCommand.REWIND_MUSIC_START.getValue());
        rewindIntent.putExtra("INTENT_PARAM_TYPE", 0);
        rewindIntent.putExtra("INTEGER", ClientType.REMOTE_CONTROLER.getValue());
        service.sendIntent(rewindIntent);
    }

    /**
     * Called by RewindEndTask with the context saved when the rewind started.
     */
    final void sendRewindEnd(final Context context) {
        final Intent rewindIntent = new Intent(context, MixTraxService.class);
        rewindIntent.putExtra("INTENT", ServiceCommand.REWIND_MUSIC_END.getValue());
        rewindIntent.putExtra("INTENT_PARAM_TYPE", 0);
        rewindIntent.putExtra("INTEGER", ClientType.REMOTE_CONTROLER.getValue());
        service.sendIntent(rewindIntent);
    }
}
