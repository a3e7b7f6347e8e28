/*
 * Clears the mix_image drawable of each row the list moves to its scrap heap, so a recycled row
 * does not show its old image. Rows without that view are left as they are.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

class ScrapHeapImageListener implements AbsListView.RecyclerListener {
	final SongListFragment2 fragment;

	ScrapHeapImageListener(SongListFragment2 songListFragment2) {
		this.fragment=songListFragment2;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		ImageView mixImage = ((ImageView)view.findViewById(R.id.mix_image));
		if(mixImage != null)
			mixImage.setImageDrawable(null);
	}
}
