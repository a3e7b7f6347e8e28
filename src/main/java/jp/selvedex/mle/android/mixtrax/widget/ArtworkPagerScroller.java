/*
 * Scroller with a decelerating curve that, while the pager's mAutoScroll flag is set, stretches a
 * scroll shorter than 300 ms to 300 ms and then clears the flag, so only the next scroll after the
 * flag is set is affected.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class ArtworkPagerScroller extends Scroller {
	
	final ArtworkPager pager;
	
	public ArtworkPagerScroller(ArtworkPager theArtworkPager, Context theContext){
		super(theContext,new DecelerateInterpolator());
		pager = theArtworkPager;
	}
	
	@Override
	public void startScroll(int startX,int startY,int dx,int dy,int duration){
		if (pager.mAutoScroll && duration < 300){
			duration = 300;
		}
		
		pager.mAutoScroll = false;
		
		super.startScroll(startX, startY, dx, dy, duration);
	}
}
