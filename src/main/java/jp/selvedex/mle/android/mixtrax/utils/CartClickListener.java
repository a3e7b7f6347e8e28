/*
 * Forwards a tap on a cart icon to the Handler held by the owning MixAdapter as a message with
 * what set to 1.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/********************************************************
 * CARTアイコンイベントのリスナーを扱うクラス
 ********************************************************/
class CartClickListener implements View.OnClickListener
{
    final MixAdapter owner;

    CartClickListener(MixAdapter owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        Handler handler = (Handler) owner.handlerRef.get();
        if (handler != null) {
            // With this overload the 0 is boxed to an Integer and becomes msg.obj; when the
            // handler is gone no message is sent.
            Message msg = Message.obtain(handler, 1, 0);
            handler.sendMessage(msg);
        }
    }
}
