/*
 * Timer tick that ends a held fast-forward or rewind once key events stop arriving. Each tick
 * either clears the controller's handled flag or, if it was already clear, sends the matching end
 * command and stops polling.
 */
package jp.selvedex.mle.android.mixtrax.control;

import java.util.TimerTask;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.utils.ClientType;

class SeekTask extends TimerTask {

    final SeekController owner;

    SeekTask(SeekController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MixTraxService ctx = owner.getService();
        if (ctx != null) {
            // Names the timer thread from a string resource on each tick.
            String thread_name = ctx.getApplicationContext().getString(R.string.LONGPRESS_WATCH);
            Thread.currentThread().setName(thread_name);

            // The seek ends once no key event has re-marked it as handled since the last tick
            if (owner.isForwardActive() && owner.isHandled())
                owner.setHandled(false);
            else if (owner.isForwardActive() && !owner.isHandled()) {
                owner.sendForward(ctx, false, ClientType.LINK_WITH);
                owner.stopPolling();
            } else if (owner.isRewindActive() && owner.isHandled())
                owner.setHandled(false);
            else if (owner.isRewindActive() && !owner.isHandled()) {
                owner.sendRewind(ctx, false, ClientType.LINK_WITH);
                owner.stopPolling();
            }
        }else{
            // With the service gone, polling stops and no end command is sent.
            owner.stopPolling(); //stop
        }
    }
}
