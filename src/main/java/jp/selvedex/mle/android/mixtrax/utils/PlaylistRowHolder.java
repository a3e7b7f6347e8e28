/*
 * Caches the views of one playlist row together with the adapter that made it; every view field
 * starts null, and PlaylistAdapter.getView fills them when it inflates row_playlist and finds the
 * holder again through the row's tag.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.widget.ListMarqueeTextView;

/********************************************************
 * Playlistの行項目を表すViewHolder
 ********************************************************/
class PlaylistRowHolder
{
    final PlaylistAdapter adapter;

    RelativeLayout rowArea;
    ListMarqueeTextView titleText;
    ListMarqueeTextView songInfoText;
    TextView bpmText;
    ImageButton cartButton;
    RelativeLayout dividerLine;

    PlaylistRowHolder(PlaylistAdapter adapter)
    {
        this.adapter = adapter;

        rowArea = null;
        titleText = null;
        songInfoText = null;
        bpmText = null;
        cartButton = null;
        dividerLine = null;
    }
}
