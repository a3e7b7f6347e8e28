/*
 * Receives the album list for the music exclusion screen on the handler's looper.
 * UseMusicSettingFragment.notifyValue posts the service reply with what 2; this handler stores the
 * list on the fragment, records each album's starting exclusion state, refreshes the adapter, and
 * then calls openNowPlaying.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 使用楽曲Handlerクラス
 */
class UseMusicHandler extends Handler
{
	final UseMusicSettingFragment fragment;

	/**
	 * @param fragment 使用楽曲設定フラグメント
	 */
	UseMusicHandler(UseMusicSettingFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Replies arriving after the fragment is destroyed or detached are ignored.
		if (!fragment.isDestroyed() && (fragment.getActivity() != null))
		{
			switch (msg.what)
	        {
				case 2:
					// A null or non-list payload skips the list update, but openNowPlaying below
					// still runs.
					if (msg.obj != null && msg.obj instanceof List) {
						fragment.albums = (List) msg.obj;
						// The snapshot must be taken before the user changes any checkbox, since
						// saveExclusionChanges compares against it.
						fragment.captureInitialStates(fragment.albums);
						fragment.albumAdapter.setItems(fragment.albums);
						fragment.albumAdapter.notifyDataSetChanged();
					}
					fragment.openNowPlaying();
					break;

	            default:
	                break;
	        }
		}
	}

}
