/*
 * Base for debug settings: applySafely calls the subclass's apply and returns false when it throws
 * any Exception, else apply's result.
 */
package jp.selvedex.mle.android.mixtrax.debugsettings;

import android.content.Context;

public abstract class DebugSetting {
    public boolean applySafely(int setting, Context context) {
        boolean applied = false;
        try {
            applied = apply(setting, context);	
        } catch (Exception ex) {
        }
        return applied;
    }
    
    public abstract boolean apply(int setting, Context context);
}
