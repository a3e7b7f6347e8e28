/*
 * Caches a song row's checkbox, image, progress bar, root layout and the text views for its track
 * details, plus a plain label string kept alongside them. Every field starts null and must be
 * assigned by the code that builds the row before it is read.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/********************************************************
 * 楽曲リスト行のViewHolder
 ********************************************************/
public class SongRowHolder
{
    CheckBox checkBox;
    ImageView imageView;
    ProgressBar progressBar;
    TextView titleText;
    TextView artistText;
    TextView albumText;
    TextView bpmText;
    TextView timeText;
    TextView genreText;
    TextView countText;
    LinearLayout rootLayout;
    String label;

    public SongRowHolder()
    {
        checkBox = null;
        imageView = null;
        progressBar = null;
        titleText = null;
        artistText = null;
        albumText = null;
        bpmText = null;
        timeText = null;
        genreText = null;
        countText = null;
        rootLayout = null;
        label = null;
    }
}
