/*
 * When the list recycles a row view, clears the drawable of its mix_image view, if the row has
 * one, so a reused row does not keep showing the previous image.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

class ScrapRecycleListener2
    implements AbsListView.RecyclerListener
{
    final MixListFragment fragment;

    ScrapRecycleListener2(MixListFragment mixListFragment)
    {
        this.fragment = mixListFragment;
    }

    @Override
    public void onMovedToScrapHeap(View view)
    {
        ImageView artView = (ImageView)view.findViewById(R.id.mix_image);
        if (artView != null) {
            artView.setImageDrawable(null);
        }
    }
}
