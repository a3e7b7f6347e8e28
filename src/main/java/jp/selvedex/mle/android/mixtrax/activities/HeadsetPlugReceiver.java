/*
 * Closes the clip customizer when a headset is unplugged. It shows the progress bar, marks
 * savePending, sets playState to pause and finishes with a slide transition. A HEADSET_PLUG
 * broadcast that arrives while layoutDone is still false only sets that flag.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;

class HeadsetPlugReceiver extends BroadcastReceiver {
    final ClipCustomizerActivity activity;

    HeadsetPlugReceiver(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, and calling equals on the string literal handles null
        // without throwing.
        String action = intent != null ? intent.getAction() : null;
        if ("android.intent.action.HEADSET_PLUG".equals(action)) {
            // headset unplugged after the first broadcast has been received
            if (!(intent.getIntExtra("state", 0) > 0) && this.activity.layoutDone) {
                this.activity.progressBar.setVisibility(0);
                this.activity.savePending = true;
                this.activity.playState = PlayStatus.PAUSE.getValue();
                this.activity.finish();
                this.activity.overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
            }
            this.activity.layoutDone = true;
            return;
        }
        "android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action);
    }
}
