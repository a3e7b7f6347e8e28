/*
 * Click handler for the second row of the magic popup. It highlights that row by giving its label
 * enable_color and showing its check image, and it returns the remaining four rows to the
 * unselected look. With the selection stored only in the views, each click resets all rows; the
 * sibling listeners repeat this for their own rows, so adding a row means editing every one of
 * them.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.R;

class MagicTwoSelectListener implements View.OnClickListener {
    final PlayAudioActivity activity;

    MagicTwoSelectListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Views come from magicPopup's content view on each click, so magicPopup must be set up
        // first with all ten ids present.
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

        magicTextTwo.setTextColor(activity.getResources().getColor(R.color.enable_color));
        // Unselected labels follow the theme at click time: white_theme_text for light and
        // Color.WHITE for dark.
        if (!PlayAudioActivity.isDarkMode()) {
            magicTextOne.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextThree.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextFour.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextFive.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
        } else {
            magicTextOne.setTextColor(Color.WHITE);
            magicTextThree.setTextColor(Color.WHITE);
            magicTextFour.setTextColor(Color.WHITE);
            magicTextFive.setTextColor(Color.WHITE);
        }

        // Only the second check is shown afterwards; INVISIBLE keeps the hidden checks' space so
        // the layout does not shift.
        magicCheckOne.setVisibility(View.INVISIBLE);
        magicCheckTwo.setVisibility(View.VISIBLE);
        magicCheckThree.setVisibility(View.INVISIBLE);
        magicCheckFour.setVisibility(View.INVISIBLE);
        magicCheckFive.setVisibility(View.INVISIBLE);
    }
}
