package jp.selvedex.mle.android.mixtrax.host;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part of the app's service bind: a phone takes the implicit service intent
 * (action = the service's class name) of an app that targets an SDK below 21, as this one does,
 * while Robolectric refuses every implicit service intent whatever the target.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitBindContext extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent intent) {
        // below target 21 an implicit service intent is allowed
    }
}
