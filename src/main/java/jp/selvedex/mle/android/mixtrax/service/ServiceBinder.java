/*
 * Binder handed to clients that bind to MixTraxService; it keeps the service passed to its
 * constructor and getService returns that same instance, so a client in the same process calls the
 * service directly.
 */
package jp.selvedex.mle.android.mixtrax.service;

import android.os.Binder;

public class ServiceBinder extends Binder {
    // ////////////////////////////////////////////////////
    //
    // 変数定義
    //
    // ////////////////////////////////////////////////////
    final MixTraxService service;


    // ////////////////////////////////////////////////////
    //
    // コンストラクタ
    //
    // ////////////////////////////////////////////////////
    public ServiceBinder(final MixTraxService service) {
        super();
        this.service = service;
    }


    // ////////////////////////////////////////////////////
    //
    // publicメソッド
    //
    // ////////////////////////////////////////////////////
    public MixTraxService getService() {
        return this.service;
    }
}
