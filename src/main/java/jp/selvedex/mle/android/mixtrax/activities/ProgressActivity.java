package jp.selvedex.mle.android.mixtrax.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.lang.ref.WeakReference;

import jp.selvedex.mle.android.mixtrax.R;

/**
 * Activity to show a progress view when analysing data.
 */
public class ProgressActivity extends BaseActivity {
	/**
	 * Handler to process messages posted by entities executing on secondary
	 * threads.
	 */
	private static ProgressHandler progressHandler = null;
	/**
	 * Static so the static helpers can reach the shown instance. It is a weak reference so it does
	 * not keep a destroyed activity in memory.
	 */
	private static WeakReference activityRef = null;
	/**
	 * Shared by all instances, and true between onStart and onStop.
	 */
	private static boolean visible = false;
	/**
	 * Set when the close request comes between show() and onCreate (the work was done before the
	 * screen came up): the screen then closes as soon as it is created.
	 */
	static boolean hidePending = false;

	/**
	 * Dropping the handler makes notifyProgress a no-op after this screen is finished. A screen
	 * destroyed to be created again (a rotation) keeps both for its new instance.
	 */
	private void clearReferences() {
		activityRef = null;
		progressHandler = null;
	}

	@Override
	public int getDisabledMenuItemId() {
	    return R.id.ac_none_menu;
	}

	/**
	 * Creates a new handler for UI views and starts the activity.
	 * 
	 * @param currentActivity
	 *            Current context to the activity.
	 */
	public static void show(final Activity currentActivity) {
		// No second launch happens while an instance is visible. The handler is replaced only when
		// a launch is attempted.
		if (!isVisible()) {
			// Create a new handler to listen for UI updates
			progressHandler = new ProgressHandler();
			hidePending = false;
			// Create the intent
			Intent intent = new Intent(currentActivity, ProgressActivity.class);
			try {
				currentActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// The progress view is optional, so ignore a missing activity
			}
		}
	}

	/**
	 * Notifies the progress activity to update with new info.
	 */
	public static void notifyProgress() {
		// This is a no-op before show() and once the screen has finished.
		if (progressHandler != null) {
			progressHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Returns if the activity is visible on the screen.
	 * 
	 * @return True if it's visible. False, otherwise.
	 */
	public static boolean isVisible() {
		return visible;
	}

	static Activity getActivity() {
		// Returns null when the activity was never created, has been destroyed, or was collected.
		return (activityRef == null || activityRef.get() == null) ? null
				: (Activity) activityRef.get();
	}

	/**
	 * Sets the reference to the activity to prevent memory leaks.
	 * 
	 * @param value
	 *            Activity reference.
	 */
	private static void setActivityRef(WeakReference value) {
		activityRef = value;
	}

	private static void setVisibleFlag(boolean value) {
		visible = value;
	}

	/**
	 * Framework callback to set up the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove the title bar
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		setActivityRef(new WeakReference<Activity>(this));
		if (hidePending) {
			finish();
		}
	}

	/**
	 * Framework callback to make sure any visiblity is set correctly.
	 */
	@Override
	public void onStart() {
		super.onStart();
		setVisibleFlag(true);
	}

	/**
	 * Framework callback invoked when this activity is no longer visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		setVisibleFlag(false);
	}

	/**
	 * Framework callback to cleanup resources. Calls a private release method
	 * to perform specific cleanup.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			clearReferences();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle keypress on this activity
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Ignore the back key press when this view is visible
			return false;
		}
		// super.onKeyDown is never called, so no key reaches the default handling and back does
		// not close this screen.
		return false;
	}

}
