/*
 * Entry activity that starts SplashActivity with a zoom-in transition as soon as it is created. It
 * does not finish itself, so it stays below the splash screen. Each of its three handlers is built
 * with this activity when the instance is constructed.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import jp.selvedex.mle.android.mixtrax.R;

public class InitialActivity extends Activity{

	private static final byte[] keyBytes = {
			 0x00, 0x00, 0x00, 0x00,
			 0x00, 0x00, 0x00, 0x00,
			 0x00, 0x00, 0x00, 0x00,
			 0x00, 0x00, 0x00, 0x00,
			 0x00, 0x00, 0x00, 0x00
	};

	InitialActivity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    Intent intent = new Intent(this, SplashActivity.class);
	    startActivity(intent);

	    // Requested right after startActivity, so the zoom applies to this launch.
	    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_keep);
	}

	Handler initHandler = new RetryToastHandler(this);
	Handler loadHandler = new LicenseToastHandler(this);
	Handler errorHandler = new ExitHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
