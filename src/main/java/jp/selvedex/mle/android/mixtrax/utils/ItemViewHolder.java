/*
 * Keeps references to one list row's image, title, subtitle, container and detail views; all start
 * null and must be assigned before they are read.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/********************************************************
 * リスト項目のViewHolder
 ********************************************************/
public class ItemViewHolder
{
    ImageView imageView;
    TextView titleText;
    TextView subtitleText;
    RelativeLayout container;
    TextView detailText;

    public ItemViewHolder()
    {
        imageView = null;
        titleText = null;
        subtitleText = null;
        container= null;
        detailText = null;
    }
}
