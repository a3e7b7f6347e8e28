/*
 * Click handler for the fifth row of the magic popup. It marks that row as chosen by colouring its
 * label with enable_color and showing its check image, and it returns the other four rows to the
 * unselected look. The choice lives only in these views, so each click resets every row instead of
 * tracking the previous selection; the sibling listeners do the same for their own rows.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.R;

class MagicFiveSelectListener implements View.OnClickListener{
    final PlayAudioActivity activity;

    MagicFiveSelectListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Views are looked up from magicPopup's content view on every click, so magicPopup must
        // already exist and its layout must hold all ten ids.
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

        magicTextFive.setTextColor(activity.getResources().getColor(R.color.enable_color));
        // Unselected labels get white_theme_text in the light theme and plain white in the dark
        // theme, checked at click time.
        if (!PlayAudioActivity.isDarkMode()) {
            magicTextOne.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextTwo.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextThree.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextFour.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
        }  else {
            magicTextOne.setTextColor(Color.WHITE);
            magicTextTwo.setTextColor(Color.WHITE);
            magicTextThree.setTextColor(Color.WHITE);
            magicTextFour.setTextColor(Color.WHITE);
        }

        // INVISIBLE rather than GONE keeps each hidden check's space, so the rows do not shift
        // when the selection moves.
        magicCheckOne.setVisibility(View.INVISIBLE);
        magicCheckTwo.setVisibility(View.INVISIBLE);
        magicCheckThree.setVisibility(View.INVISIBLE);
        magicCheckFour.setVisibility(View.INVISIBLE);
        magicCheckFive.setVisibility(View.VISIBLE);
    }
}
