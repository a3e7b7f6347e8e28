/*
 * When the list recycles a row, clears the image in its mix_image view so the scrapped row holds
 * no drawable. Rows without that view are left alone.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;

class MixImageRecycler implements AbsListView.RecyclerListener {
   final FolderMixFragment owner;

   MixImageRecycler(FolderMixFragment folderMixFragment) {
      owner = folderMixFragment;
   }

   @Override
   public void onMovedToScrapHeap(View view) {
      ImageView imageView = (ImageView) view.findViewById(R.id.mix_image);
      if (imageView != null) {
         imageView.setImageDrawable(null);
      }
   }
}
