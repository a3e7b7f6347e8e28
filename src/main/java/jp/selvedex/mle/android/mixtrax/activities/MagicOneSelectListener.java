/*
 * Click handler for the first row of the magic popup. It highlights that row's label with
 * enable_color and shows its check image, and it restores the other four rows to the unselected
 * look. Because the selection is held only in view state, every row is reset on each click rather
 * than only the one chosen before; the other four listeners follow the same pattern for their
 * rows.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.R;

class MagicOneSelectListener implements View.OnClickListener {
    final PlayAudioActivity activity;

    MagicOneSelectListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Lookups go through magicPopup's content view on each click, so magicPopup must be
        // created beforehand and contain all ten ids.
        TextView magicTextOne = (TextView) activity.magicPopup.getContentView().findViewById(R.id.magic1_text);
        TextView magicTextTwo = (TextView) activity.magicPopup.getContentView().findViewById(R.id.magic2_text);
        TextView magicTextThree = (TextView) activity.magicPopup.getContentView().findViewById(R.id.magic3_text);
        TextView magicTextFour = (TextView) activity.magicPopup.getContentView().findViewById(R.id.magic4_text);
        TextView magicTextFive = (TextView) activity.magicPopup.getContentView().findViewById(R.id.magic5_text);

        ImageView magicCheckOne = (ImageView) activity.magicPopup.getContentView().findViewById(R.id.magic1_checkimage);
        ImageView magicCheckTwo = (ImageView) activity.magicPopup.getContentView().findViewById(R.id.magic2_checkimage);
        ImageView magicCheckThree = (ImageView) activity.magicPopup.getContentView().findViewById(R.id.magic3_checkimage);
        ImageView magicCheckFour = (ImageView) activity.magicPopup.getContentView().findViewById(R.id.magic4_checkimage);
        ImageView magicCheckFive = (ImageView) activity.magicPopup.getContentView().findViewById(R.id.magic5_checkimage);

        magicTextOne.setTextColor(activity.getResources().getColor(R.color.enable_color));
        // In the light theme the other labels take white_theme_text; in the dark theme they take
        // plain white, read when the click happens.
        if (!PlayAudioActivity.isDarkMode()) {
            magicTextTwo.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextThree.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextFour.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextFive.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
        } else {
            magicTextTwo.setTextColor(Color.WHITE);
            magicTextThree.setTextColor(Color.WHITE);
            magicTextFour.setTextColor(Color.WHITE);
            magicTextFive.setTextColor(Color.WHITE);
        }

        // After this, only the first check is shown. INVISIBLE keeps the others' space so the rows
        // do not move.
        magicCheckOne.setVisibility(View.VISIBLE);
        magicCheckTwo.setVisibility(View.INVISIBLE);
        magicCheckThree.setVisibility(View.INVISIBLE);
        magicCheckFour.setVisibility(View.INVISIBLE);
        magicCheckFive.setVisibility(View.INVISIBLE);
    }
}
