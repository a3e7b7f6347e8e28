/*
 * Feeds an Android list widget from a list of HashMap rows, drawing each with the row_playlist
 * layout and a PlaylistRowHolder cached in the row's tag. setSelectedPosition stores one selected
 * index and triggers a redraw. getView then gives that row the focus background, a hidden divider
 * and scrolling text, and resets every other row to the plain colour, a visible divider and an end
 * ellipsis. The Context is only weakly held, and no row is built once it is gone.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.widget.ListMarqueeTextView;

public class PlaylistAdapter extends BaseAdapter
{
    private ArrayList items = null;
    /**
     * Held weakly so the adapter alone does not keep the Context reachable; once it is cleared
     * getView returns null.
     */
    private final WeakReference contextRef;
    /**
     * -1 means no row is selected; any other value picks the row drawn with the focus background
     * and marquee text.
     */
    private int selectedPosition = -1;
    /**
     * Background colour for every row other than the selected one.
     */
    private int highlightColor = Color.BLACK;

    public PlaylistAdapter(Context c, ArrayList items)
    {
        contextRef = new WeakReference(c);
        this.items = items;
    }

    /**
     * Drops the list without notifying the view; getCount and getItem dereference items, so the
     * adapter must not be asked for rows afterwards.
     */
    public void clearItems()
    {
        items = null;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Context c = (Context) contextRef.get();
        PlaylistRowHolder holder;

        if ( c != null ) {
            // A recycled row already carries its holder in its tag, so the view lookups run once
            // per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(c).inflate(R.layout.row_playlist, null);

                holder = new PlaylistRowHolder(this);

                holder.rowArea = (RelativeLayout) convertView.findViewById(R.id.row_area);
                holder.titleText = (ListMarqueeTextView) convertView.findViewById(R.id.title_text);
                holder.songInfoText = (ListMarqueeTextView)convertView.findViewById(R.id.songInformation_text);
                holder.bpmText = (TextView)convertView.findViewById(R.id.bpmnum_text);
                holder.cartButton = (ImageButton) convertView.findViewById(R.id.btn_cart);
                holder.dividerLine = (RelativeLayout) convertView.findViewById(R.id.devideLine);

                convertView.setTag(holder);
            } else {
                holder = (PlaylistRowHolder) convertView.getTag();
            }

            // リスト行選択状態で図の切替
            if ((getSelectedPosition() != -1) && (position == getSelectedPosition())) {

                // Both branches set the background and divider, because a recycled row keeps
                // whatever look the previous row gave it.
                holder.rowArea.setBackgroundResource(R.drawable.tex_cart_focus);
                holder.dividerLine.setVisibility(View.INVISIBLE);

            } else {

                holder.rowArea.setBackgroundColor(highlightColor);
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            // Each row's title_text, artist_text, album_text and bpmnum_text entries must be
            // non-null Strings, since each is trimmed; artist ' A ' and album 'B' show as 'A/B'.
            HashMap map = (HashMap) items.get(position);
            holder.titleText.setText(((String) map.get("title_text")).trim());
            holder.songInfoText.setText( new StringBuilder()
                .append(((String)(map.get("artist_text"))).trim())
                .append("/")
                .append(((String)(map.get("album_text"))).trim()).toString());

            // bpm表記
            holder.bpmText.setText(((String)(map.get("bpmnum_text"))).trim());

            // 選択されたListPositionに対してのみ、MARQUEEを適用する
            if ((getSelectedPosition() != -1) && (position == getSelectedPosition())) {
                // Only the selected row scrolls its text; every other row is cut off with an
                // ellipsis at the end.
                holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.titleText.enableFocus();

                holder.songInfoText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.songInfoText.enableFocus();

            } else {
                holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
                holder.titleText.disableFocus();

                holder.songInfoText.setEllipsize(TextUtils.TruncateAt.END);
                holder.songInfoText.disableFocus();

            }
        } else {
            convertView = null;
        }
        return convertView;
    }

    public void setSelectedPosition(int pos)
    {
        selectedPosition = pos;
        // The redraw lets the previously selected row and the new one swap their looks.
        notifyDataSetChanged();
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }
}
