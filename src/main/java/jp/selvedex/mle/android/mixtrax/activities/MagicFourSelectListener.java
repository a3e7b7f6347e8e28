/*
 * Click handler for the fourth row of the magic popup. It gives that row's label enable_color and
 * shows its check, and it puts the other four rows back to the unselected look. No previous choice
 * is stored, so every row is rewritten on each click, just as the sibling listeners rewrite all
 * five rows for their own option.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.R;

class MagicFourSelectListener implements View.OnClickListener {
    final PlayAudioActivity activity;

    MagicFourSelectListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // All ten views are fetched again from magicPopup's content view on each click, so the
        // popup must have been built with every one of these ids.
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

        magicTextFour.setTextColor(activity.getResources().getColor(R.color.enable_color));
        // The colour for unselected labels depends on the theme at click time: white_theme_text
        // when light, Color.WHITE when dark.
        if (!PlayAudioActivity.isDarkMode()) {
            magicTextOne.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextTwo.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextThree.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextFive.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
        }  else {
            magicTextOne.setTextColor(Color.WHITE);
            magicTextTwo.setTextColor(Color.WHITE);
            magicTextThree.setTextColor(Color.WHITE);
            magicTextFive.setTextColor(Color.WHITE);
        }

        // Exactly one check ends up visible. INVISIBLE keeps the hidden ones' layout space, so the
        // rows stay aligned.
        magicCheckOne.setVisibility(View.INVISIBLE);
        magicCheckTwo.setVisibility(View.INVISIBLE);
        magicCheckThree.setVisibility(View.INVISIBLE);
        magicCheckFour.setVisibility(View.VISIBLE);
        magicCheckFive.setVisibility(View.INVISIBLE);
    }
}
