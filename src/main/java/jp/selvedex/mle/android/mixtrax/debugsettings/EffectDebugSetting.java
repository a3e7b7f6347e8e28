/*
 * Saves an effect debug value under its own key in the private DEBUG preferences, first handing
 * those preferences to the MIXTRAXJni singleton.
 */
package jp.selvedex.mle.android.mixtrax.debugsettings;

import android.content.Context;
import android.content.SharedPreferences;

import jp.selvedex.mle.android.mixtrax.media.MIXTRAXJni;

public class EffectDebugSetting extends DebugSetting {	

	@Override
	public boolean apply(int effect, Context context) {
	    SharedPreferences sharedPref = context.getSharedPreferences(
	            "DEBUG", Context.MODE_PRIVATE);
	    MIXTRAXJni.getInstance().setSharedPreferences(sharedPref);
	    SharedPreferences.Editor editor = sharedPref.edit();	    	    
	    editor.putInt("debug.mixtrax.effect", effect);
		// Synchronous commit, so the value is stored before apply returns.
		editor.commit();

		return true;
	}
}
