/*
 * Saves a beat sync debug value into the private DEBUG preferences, after handing those same
 * preferences to the MIXTRAXJni singleton.
 */
package jp.selvedex.mle.android.mixtrax.debugsettings;

import android.content.Context;
import android.content.SharedPreferences;

import jp.selvedex.mle.android.mixtrax.media.MIXTRAXJni;

public class BeatSyncDebugSetting extends DebugSetting {	
	@Override
	public boolean apply(int beatsync, Context context) {
	    SharedPreferences sharedPref = context.getSharedPreferences(
	            "DEBUG", Context.MODE_PRIVATE);	    
	    MIXTRAXJni.getInstance().setSharedPreferences(sharedPref);
	    SharedPreferences.Editor editor = sharedPref.edit();	
	    editor.putInt("debug.mixtrax.beatsync", beatsync);
	    // commit writes synchronously on the calling thread.
	    editor.commit();
	    
	    return true;
	}
}
