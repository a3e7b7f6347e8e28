/*
 * Turns remote-key action IDs into playback commands sent as intents to MixTraxService, and runs
 * press-and-hold fast-forward and rewind. A seek key sends the start once and schedules a SeekTask
 * every 250 ms. Further seek key events only set handled and each tick clears it, so the seek ends
 * on the first tick that finds no key event since the previous tick. The service is held weakly,
 * and onKeyEvent and SeekTask stop acting once it is gone.
 */
package jp.selvedex.mle.android.mixtrax.control;

import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Timer;

import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ClientType;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;

public class SeekController {

    /**
     * Weak so the controller does not keep the service alive; reset sets it to null, and nothing
     * sets it again.
     */
    private WeakReference serviceRef = null;
    private SeekTask pollTask = null;
    private Timer pollTimer = null;
    private boolean forwardActive = false;
    private boolean rewindActive = false;
    /**
     * Set by each seek key event and cleared by each SeekTask tick; a tick that finds it already
     * clear ends the seek.
     */
    private boolean handled = false;
    /**
     * Prevents a second FORWARD_MUSIC_START while a forward seek is already started; sending the
     * end command resets it, and rewindSent does the same for rewind.
     */
    private boolean forwardSent = false;
    private boolean rewindSent = false;

    public SeekController(MixTraxService serviceContext) {
        serviceRef = new WeakReference(serviceContext);
    }

    /**
     * After reset, getService returns null, so onKeyEvent ignores every key from then on.
     */
    public void reset() {
        stopPolling();
        pollTask = null;
        pollTimer = null;
        forwardActive = false;
        rewindActive = false;
        handled = false;
        forwardSent = false;
        rewindSent = false;
        serviceRef = null;
    }

    final MixTraxService getService() {
        if (null != serviceRef) {
            MixTraxService ctx = (MixTraxService) serviceRef.get();
            if (ctx != null)
                return ctx;
        }
        return null;
    }

    public synchronized boolean isForwardActive() {
        return forwardActive;
    }

    public synchronized void setForwardActive(boolean active) {
        forwardActive = active;
    }

    public synchronized boolean isRewindActive() {
        return rewindActive;
    }

    public synchronized void setRewindActive(boolean active) {
        rewindActive = active;
    }

    public synchronized boolean isHandled() {
        return handled;
    }

    public synchronized void setHandled(boolean handled) {
        this.handled = handled;
    }

    /**
     * Action IDs: 0 toggles play and pause, 1 plays and 2 pauses only when needed, 3 and 4 skip to
     * next and previous, and 5 and 6 start forward and rewind seeks; other IDs are ignored.
     */
    public synchronized void onKeyEvent(int actionID){
        MixTraxService ctx = getService();
        if (ctx != null){
            int playState = ctx.getPlayStatus();
            switch(actionID) {
                case 0:
                    if(playState != PlayStatus.PLAY.getValue()) sendPlay(ctx);
                    else sendPause(ctx);
                    break;
                case 1:
                    if(playState != PlayStatus.PLAY.getValue()) sendPlay(ctx);
                    break;
                case 2:
                    if(playState == PlayStatus.PLAY.getValue()) sendPause(ctx);
                    break;
                case 3:
                    sendNext(ctx);
                    break;
                case 4:
                    sendPrevious(ctx);
                    break;
                case 5:
                    // Only the first event since the last tick starts a seek; later ones, even
                    // from the other seek key, just refresh handled and keep the current seek
                    // alive.
                    if (!isHandled()) {
                        sendForward(ctx, true, ClientType.LINK_WITH);
                        setForwardActive(true);
                        setRewindActive(false);
                        setHandled(true);
                        startPolling();
                    } else
                        setHandled(true);
                    break;
                case 6:
                    if (!isHandled()) {
                        sendRewind(ctx, true, ClientType.LINK_WITH);
                        setRewindActive(true);
                        setForwardActive(false);
                        setHandled(true);
                        startPolling();
                    } else
                        setHandled(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void sendPlay(MixTraxService ctx){
        // Play always goes as an array command whose first two entries are zero and whose last is
        // PlaybackSource.RESTART.
        int[] params = new int[]{0, 0, PlaybackSource.RESTART.getValue()};
        sendArrayCommand(ctx,ServiceCommand.PLAY.getValue(),params,null);
    }

    private void sendPause(MixTraxService ctx){
        sendCommand(ctx, ServiceCommand.PAUSE.getValue(), 0, null);
    }

    private void sendNext(MixTraxService ctx){
        sendCommand(ctx, ServiceCommand.NEXT_MUSIC.getValue(), 0, null);
    }

    private void sendPrevious(MixTraxService ctx){
        // The service's current position travels as the command's integer parameter.
        int position = ctx.getCurrentPosition();
        sendCommand(ctx, ServiceCommand.PREVIOUS_MUSIC.getValue(), position, null);
    }

    /**
     * A start is sent once until an end resets forwardSent, while an end is always sent, even with
     * no start before it; for example start, start, end sends START once and then END.
     */
    final void sendForward(MixTraxService ctx, boolean start, ClientType client) {
        if (start && !forwardSent) {
            forwardSent = true;
            sendCommand(ctx, ServiceCommand.FORWARD_MUSIC_START.getValue(), client.getValue(),null);
        }
        else if (!start) {
            forwardSent = false;
            sendCommand(ctx, ServiceCommand.FORWARD_MUSIC_END.getValue(), client.getValue(),null);
        }
    }

    /**
     * Same once-only start rule for rewind, tracked by rewindSent.
     */
    final void sendRewind(MixTraxService ctx, boolean start, ClientType client) {
        if (start && !rewindSent) {
            rewindSent = true;
            sendCommand(ctx, ServiceCommand.REWIND_MUSIC_START.getValue(), client.getValue(),null);
        }
        else if (!start) {
            rewindSent = false;
            sendCommand(ctx, ServiceCommand.REWIND_MUSIC_END.getValue(), client.getValue(),null);
        }
    }

    /**
     * Array commands are marked with INTENT_PARAM_TYPE 1 and the scalar ones in sendCommand with
     * 0; both reach the service through its sendIntent.
     */
    private void sendArrayCommand(MixTraxService ctx,int intent_code,int[] param1, String[] param2){
        Intent intent = new Intent(ctx.getApplicationContext(),MixTraxService.class);
        intent.putExtra("INTENT_PARAM_TYPE", 1);
        intent.putExtra("INTENT", intent_code);
        intent.putExtra("INTEGER_ARRAY", param1);
        intent.putExtra("STRING_ARRAY", param2);
        ctx.sendIntent(intent);
    }

    private void sendCommand(MixTraxService ctx, int code, int iParam, String sParam) {
        Intent intent = new Intent(ctx.getApplicationContext(),MixTraxService.class);
        intent.putExtra("INTENT_PARAM_TYPE", 0);
        intent.putExtra("INTENT", code);
        intent.putExtra("INTEGER", iParam);
        intent.putExtra("STRING", sParam);
        ctx.sendIntent(intent);
    }

    /**
     * Does nothing while a task is scheduled, so repeated starts keep a single timer; the first
     * tick runs at once, then every 250 ms.
     */
    public void startPolling() {
        if (pollTask == null) {
            pollTask = new SeekTask(this);
            pollTimer = new Timer();
            pollTimer.schedule(pollTask, 0L, 250L);
        }
    }

    /**
     * Cancels both the task and the Timer so no later tick runs; it is also called from inside
     * SeekTask.run, and a Timer may be cancelled from its own task.
     */
    public void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
            pollTimer.cancel();
            pollTimer = null;
        }
    }
}
