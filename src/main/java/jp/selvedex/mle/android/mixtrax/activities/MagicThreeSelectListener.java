/*
 * Click handler for the third row of the magic popup. It sets that row's label to enable_color and
 * makes its check visible, and it resets the other four rows to the unselected look. Since no
 * record of the previous choice is kept outside the views, each click rewrites all five rows, and
 * the sibling listeners do the same for their own option.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.R;

class MagicThreeSelectListener implements View.OnClickListener {
    final PlayAudioActivity activity;

    MagicThreeSelectListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // These views are found in magicPopup's content view each time, so the popup must already
        // exist and its layout must define all ten ids.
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

        magicTextThree.setTextColor(activity.getResources().getColor(R.color.enable_color));
        // Which colour the unselected labels get depends on the current theme: white_theme_text
        // when light, white when dark.
        if (!PlayAudioActivity.isDarkMode()) {
            magicTextOne.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextTwo.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextFour.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            magicTextFive.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
        }  else {
            magicTextOne.setTextColor(Color.WHITE);
            magicTextTwo.setTextColor(Color.WHITE);
            magicTextFour.setTextColor(Color.WHITE);
            magicTextFive.setTextColor(Color.WHITE);
        }

        // Only the third check stays visible. INVISIBLE, unlike GONE, keeps the layout space of
        // the hidden checks so rows do not jump.
        magicCheckOne.setVisibility(View.INVISIBLE);
        magicCheckTwo.setVisibility(View.INVISIBLE);
        magicCheckThree.setVisibility(View.VISIBLE);
        magicCheckFour.setVisibility(View.INVISIBLE);
        magicCheckFive.setVisibility(View.INVISIBLE);

    }
}
