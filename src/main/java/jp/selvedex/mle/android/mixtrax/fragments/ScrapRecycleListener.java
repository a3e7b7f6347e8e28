/*
 * Clears the mix_image drawable of each row the BPM track list moves to its scrap heap. Rows
 * without that view are left untouched.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

/**
 * ScrapRecycleListener
 */
class ScrapRecycleListener implements AbsListView.RecyclerListener  {

	final BpmTrackListFragment fragment; // フラグメント

	ScrapRecycleListener(BpmTrackListFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onMovedToScrapHeap(View v) {
		ImageView image   = (ImageView)v.findViewById(R.id.mix_image);

		if (image   != null) {image.setImageDrawable(null);}
	}
}
