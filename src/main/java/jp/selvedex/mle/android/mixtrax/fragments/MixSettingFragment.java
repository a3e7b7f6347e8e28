/*
 * Shows a settings screen with two single-choice groups: a non-stop mix style with three options
 * and a preview music rate with five levels. Views are looked up once in onActivityCreated and
 * kept in fields. onStart redraws both groups from the values stored in the service. onClick
 * writes a new choice back through the same service. Click listeners for the three style rows are
 * attached in onResume and removed in onPause and onDestroyView, and onDestroy drops the view
 * references. Every lifecycle step first checks isPlayerReady(), so nothing is bound or registered
 * when the player is unavailable.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.RateLevel;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;

/**
 * Passes itself to setOnClickListener, so through ListFragmentBase it must be a
 * View.OnClickListener. It also relies on the inherited service and isPlayerReady() members for
 * all reads and writes of settings.
 */
public class MixSettingFragment extends ListFragmentBase {

    /**
     * Clickable rows for the three style choices. Their ids (stylesetting_strandrd,
     * stylesetting_simple, stylesetting_active) are the first three cases handled in onClick.
     */
    private RelativeLayout styleStandardLayout = null;
    private RelativeLayout styleSimpleLayout = null;
    private RelativeLayout styleActiveLayout = null;
    /**
     * Rows bound to magicsetting1 through magicsetting5. In onClick the rate falls by 25 per row:
     * row 1 writes RATE_100, row 2 RATE_75, and so on down to row 5, which writes RATE_0.
     */
    private RelativeLayout magicLayout1 = null;
    private RelativeLayout magicLayout2 = null;
    private RelativeLayout magicLayout3 = null;
    private RelativeLayout magicLayout4 = null;
    private RelativeLayout magicLayout5 = null;

    /**
     * The style radios are radioButton1 to radioButton3. The rate radios are radioButton4 to
     * radioButton8, so magicRadio1 (radioButton4) stands for RATE_100 and magicRadio5
     * (radioButton8) for RATE_0, matching the order onStart uses.
     */
    private RadioButton styleStandardRadio = null;
    private RadioButton styleSimpleRadio = null;
    private RadioButton styleActiveRadio = null;
    private RadioButton magicRadio1 = null;
    private RadioButton magicRadio2 = null;
    private RadioButton magicRadio3 = null;
    private RadioButton magicRadio4 = null;
    private RadioButton magicRadio5 = null;

    /**
     * Labels beside each radio. The selected option's label is coloured #0093FF and the others
     * #FFFFFF, both in onStart and in onClick.
     */
    private TextView styleText1 = null;
    private TextView styleText2 = null;
    private TextView styleText3 = null;
    private TextView magicText1 = null;
    private TextView magicText2 = null;
    private TextView magicText3 = null;
    private TextView magicText4 = null;
    private TextView magicText5 = null;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null root, the inflated layout's own root layout_* attributes are not resolved
        // against any parent; the caller decides how the returned view is attached.
        return inflater.inflate(R.layout.fragment_setting_mix, null);
    }

    @Override
    public int getListType() {

        // List type id of the mix setting screen
        return 35;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Binding is done here rather than in onCreateView because every lookup goes through
        // getActivity().findViewById. Those lookups can only reach this fragment's views once they
        // are part of the activity's view hierarchy.
        super.onActivityCreated(savedInstanceState);
        // When the player is not ready, every view field keeps its null initial value. The later
        // lifecycle methods repeat this check before using the fields.
        if (isPlayerReady()) {
            bindViews();
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        if (isPlayerReady()) {
            // Set title
            TextView title = (TextView) getActivity().findViewById(R.id.title);
            // The title view belongs to the activity, not to this fragment's layout, which is why
            // it is looked up through getActivity().
            title.setText(getString(R.string.DJ039));

            // Set single-line ellipsizer
            MusicUtils.setSingleLineEllipsize(title, TextUtils.TruncateAt.END);

            // Rebuilds the style selection from the stored NON_STOP_MIX_STYLE on every start,
            // using fresh lookups rather than the bound fields. For example, a stored SIMPLE
            // checks radioButton2, turns nonstop_style_text2 blue and turns the other two labels
            // white.
            DisplayMode displayMode = DisplayMode.fromValue(service.getSetting(SettingKey.NON_STOP_MIX_STYLE));
            switch (displayMode) {
                case STANDARD:
                    ((RadioButton) getActivity().findViewById(R.id.radioButton1)).setChecked(true);
                    ((TextView) getActivity().findViewById(R.id.nonstop_style_text1)).setTextColor(Color
                            .parseColor("#0093FF"));
                    ((TextView) getActivity().findViewById(R.id.nonstop_style_text2)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.nonstop_style_text3)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    break;
                case SIMPLE:
                    ((RadioButton) getActivity().findViewById(R.id.radioButton2)).setChecked(true);
                    ((TextView) getActivity().findViewById(R.id.nonstop_style_text1)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.nonstop_style_text2)).setTextColor(Color
                            .parseColor("#0093FF"));
                    ((TextView) getActivity().findViewById(R.id.nonstop_style_text3)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    break;
                case ACTIVE:
                    ((RadioButton) getActivity().findViewById(R.id.radioButton3)).setChecked(true);
                    ((TextView) getActivity().findViewById(R.id.nonstop_style_text1)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.nonstop_style_text2)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.nonstop_style_text3)).setTextColor(Color
                            .parseColor("#0093FF"));
                    break;
                // A mode with no case here leaves the radios and label colours as they were
                // inflated or last set.
                default:
                    break;
            }
            // The rate radios run in reverse order to the levels. RATE_0 selects radioButton8 with
            // magic_setting_text5, and RATE_100 selects radioButton4 with magic_setting_text1.
            // These are the same pairings onClick writes, so a saved choice reappears on the same
            // row.
            RateLevel rateLevel = RateLevel.fromValue(service.getSetting(SettingKey.PREVIEW_MUSIC_RATE));
            switch (rateLevel) {
                case RATE_0:
                    ((RadioButton) getActivity().findViewById(R.id.radioButton8)).setChecked(true);
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text1)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text2)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text3)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text4)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text5)).setTextColor(Color
                            .parseColor("#0093FF"));
                    break;
                // Worked case: a stored RATE_25 checks radioButton7 (magicRadio4), turns
                // magic_setting_text4 blue and turns the other four labels white.
                case RATE_25:
                    ((RadioButton) getActivity().findViewById(R.id.radioButton7)).setChecked(true);
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text1)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text2)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text3)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text4)).setTextColor(Color
                            .parseColor("#0093FF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text5)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    break;
                case RATE_50:
                    ((RadioButton) getActivity().findViewById(R.id.radioButton6)).setChecked(true);
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text1)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text2)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text3)).setTextColor(Color
                            .parseColor("#0093FF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text4)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text5)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    break;
                case RATE_75:
                    ((RadioButton) getActivity().findViewById(R.id.radioButton5)).setChecked(true);
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text1)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text2)).setTextColor(Color
                            .parseColor("#0093FF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text3)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text4)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text5)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    break;
                case RATE_100:
                    ((RadioButton) getActivity().findViewById(R.id.radioButton4)).setChecked(true);
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text1)).setTextColor(Color
                            .parseColor("#0093FF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text2)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text3)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text4)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    ((TextView) getActivity().findViewById(R.id.magic_setting_text5)).setTextColor(Color
                            .parseColor("#FFFFFF"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Register listeners
        if (isPlayerReady()) {
            // Listeners are attached on every resume and detached in onPause, so clicks reach this
            // fragment only while it is in the resumed state.
            registerListeners();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Unregister listeners
        if (isPlayerReady()) {
            // Passing null to setOnClickListener simply clears the listener, so calling this again
            // later from onDestroyView has no further effect.
            unregisterListeners();
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Unregister listeners
        if (isPlayerReady()) {
            // This runs after onPause has already detached the listeners. It repeats the
            // detachment for the case where the view is torn down while the fields are still
            // bound.
            unregisterListeners();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Release view references
        if (isPlayerReady()) {
            // Despite its name, this call detaches nothing. It sets every view field to null so
            // the fragment no longer holds the destroyed views.
            unregisterClickListeners();
        }
    }

    @Override
    public void onClick(View view) {

        // Base-class click handling runs first. This switch then acts on the row ids, and any
        // other id falls through to default without doing anything here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.stylesetting_strandrd:
                // Tapping the row that is already selected does nothing, so the service is not
                // rewritten with an unchanged value.
                if (!styleStandardRadio.isChecked()) {
                    ((RadioGroup) getActivity().findViewById(R.id.radiogroup1)).clearCheck();
                    styleStandardRadio.setChecked(true);
                    styleSimpleRadio.setChecked(false);
                    styleActiveRadio.setChecked(false);
                    styleText1.setTextColor(Color.parseColor("#0093FF"));
                    styleText2.setTextColor(Color.parseColor("#FFFFFF"));
                    styleText3.setTextColor(Color.parseColor("#FFFFFF"));
                    // Persists the choice under the key's numeric id. onStart reads it back
                    // through getSetting and DisplayMode.fromValue on the next start.
                    service.setSettingById(SettingKey.NON_STOP_MIX_STYLE.getValue(), DisplayMode.STANDARD.getValue());
                }
                break;
            case R.id.stylesetting_simple:
                if (!styleSimpleRadio.isChecked()) {
                    ((RadioGroup) getActivity().findViewById(R.id.radiogroup2)).clearCheck();
                    styleStandardRadio.setChecked(false);
                    styleSimpleRadio.setChecked(true);
                    styleActiveRadio.setChecked(false);
                    styleText1.setTextColor(Color.parseColor("#FFFFFF"));
                    styleText2.setTextColor(Color.parseColor("#0093FF"));
                    styleText3.setTextColor(Color.parseColor("#FFFFFF"));
                    service.setSettingById(SettingKey.NON_STOP_MIX_STYLE.getValue(), DisplayMode.SIMPLE.getValue());
                }
                break;
            case R.id.stylesetting_active:
                if (!styleActiveRadio.isChecked()) {
                    ((RadioGroup) getActivity().findViewById(R.id.radiogroup3)).clearCheck();
                    styleStandardRadio.setChecked(false);
                    styleSimpleRadio.setChecked(false);
                    styleActiveRadio.setChecked(true);
                    styleText1.setTextColor(Color.parseColor("#FFFFFF"));
                    styleText2.setTextColor(Color.parseColor("#FFFFFF"));
                    styleText3.setTextColor(Color.parseColor("#0093FF"));
                    service.setSettingById(SettingKey.NON_STOP_MIX_STYLE.getValue(), DisplayMode.ACTIVE.getValue());
                }
                break;
            // First rate row: selects magicRadio1 and text 1 and stores the highest level,
            // RATE_100.
            case R.id.magicsetting1:
                if (!magicRadio1.isChecked()) {
                    ((RadioGroup) getActivity().findViewById(R.id.radiogroup4)).clearCheck();
                    magicRadio1.setChecked(true);
                    magicRadio2.setChecked(false);
                    magicRadio3.setChecked(false);
                    magicRadio4.setChecked(false);
                    magicRadio5.setChecked(false);
                    magicText1.setTextColor(Color.parseColor("#0093FF"));
                    magicText2.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText3.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText4.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText5.setTextColor(Color.parseColor("#FFFFFF"));
                    // onStart maps RATE_100 back to radioButton4, which is bound to magicRadio1,
                    // so this choice reappears on the same row.
                    service.setSettingById(SettingKey.PREVIEW_MUSIC_RATE.getValue(), RateLevel.RATE_100.getValue());
                }
                break;
            case R.id.magicsetting2:
                if (!magicRadio2.isChecked()) {
                    ((RadioGroup) getActivity().findViewById(R.id.radiogroup5)).clearCheck();
                    magicRadio1.setChecked(false);
                    magicRadio2.setChecked(true);
                    magicRadio3.setChecked(false);
                    magicRadio4.setChecked(false);
                    magicRadio5.setChecked(false);
                    magicText1.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText2.setTextColor(Color.parseColor("#0093FF"));
                    magicText3.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText4.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText5.setTextColor(Color.parseColor("#FFFFFF"));
                    // Row 2 stores RATE_75, which onStart shows again on radioButton5
                    // (magicRadio2) and magic_setting_text2.
                    service.setSettingById(SettingKey.PREVIEW_MUSIC_RATE.getValue(), RateLevel.RATE_75.getValue());
                }
                break;

            case R.id.magicsetting3:
                if (!magicRadio3.isChecked()) {
                    ((RadioGroup) getActivity().findViewById(R.id.radiogroup6)).clearCheck();
                    magicRadio1.setChecked(false);
                    magicRadio2.setChecked(false);
                    magicRadio3.setChecked(true);
                    magicRadio4.setChecked(false);
                    magicRadio5.setChecked(false);
                    magicText1.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText2.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText3.setTextColor(Color.parseColor("#0093FF"));
                    magicText4.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText5.setTextColor(Color.parseColor("#FFFFFF"));
                    // Row 3 stores the middle level, RATE_50, shown again by onStart on
                    // radioButton6 and magic_setting_text3.
                    service.setSettingById(SettingKey.PREVIEW_MUSIC_RATE.getValue(), RateLevel.RATE_50.getValue());
                }
                break;

            case R.id.magicsetting4:
                if (!magicRadio4.isChecked()) {
                    ((RadioGroup) getActivity().findViewById(R.id.radiogroup7)).clearCheck();
                    magicRadio1.setChecked(false);
                    magicRadio2.setChecked(false);
                    magicRadio3.setChecked(false);
                    magicRadio4.setChecked(true);
                    magicRadio5.setChecked(false);
                    magicText1.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText2.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText3.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText4.setTextColor(Color.parseColor("#0093FF"));
                    magicText5.setTextColor(Color.parseColor("#FFFFFF"));
                    // Row 4 stores RATE_25, shown again by onStart on radioButton7 and
                    // magic_setting_text4.
                    service.setSettingById(SettingKey.PREVIEW_MUSIC_RATE.getValue(), RateLevel.RATE_25.getValue());
                }
                break;
            // Last rate row: selects magicRadio5 and stores the lowest level, RATE_0.
            case R.id.magicsetting5:
                if (!magicRadio5.isChecked()) {
                    ((RadioGroup) getActivity().findViewById(R.id.radiogroup8)).clearCheck();
                    magicRadio1.setChecked(false);
                    magicRadio2.setChecked(false);
                    magicRadio3.setChecked(false);
                    magicRadio4.setChecked(false);
                    magicRadio5.setChecked(true);
                    magicText1.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText2.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText3.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText4.setTextColor(Color.parseColor("#FFFFFF"));
                    magicText5.setTextColor(Color.parseColor("#0093FF"));
                    // onStart maps RATE_0 back to radioButton8 and magic_setting_text5, closing
                    // the round trip for this row.
                    service.setSettingById(SettingKey.PREVIEW_MUSIC_RATE.getValue(), RateLevel.RATE_0.getValue());
                }
                break;
            default:
                break;
        }
    }

    private void unregisterClickListeners() {

        // Resets every field filled by bindViews to null, in the same groups: layouts, radios,
        // then labels.
        styleStandardLayout = null;
        styleSimpleLayout = null;
        styleActiveLayout = null;
        magicLayout1 = null;
        magicLayout2 = null;
        magicLayout3 = null;
        magicLayout4 = null;
        magicLayout5 = null;
        styleStandardRadio = null;
        styleSimpleRadio = null;
        styleActiveRadio = null;
        magicRadio1 = null;
        magicRadio2 = null;
        magicRadio3 = null;
        magicRadio4 = null;
        magicRadio5 = null;
        styleText1 = null;
        styleText2 = null;
        styleText3 = null;
        magicText1 = null;
        magicText2 = null;
        magicText3 = null;
        magicText4 = null;
        magicText5 = null;

    }

    /**
     * Fills all 24 view fields from the activity's hierarchy and sets up the labels' ellipsizing.
     * It is only called from onActivityCreated, when the player is ready.
     */
    private void bindViews() {

        // Bind views
        styleStandardLayout = (RelativeLayout) getActivity().findViewById(R.id.stylesetting_strandrd);
        styleSimpleLayout = (RelativeLayout) getActivity().findViewById(R.id.stylesetting_simple);
        styleActiveLayout = (RelativeLayout) getActivity().findViewById(R.id.stylesetting_active);
        magicLayout1 = (RelativeLayout) getActivity().findViewById(R.id.magicsetting1);
        magicLayout2 = (RelativeLayout) getActivity().findViewById(R.id.magicsetting2);
        magicLayout3 = (RelativeLayout) getActivity().findViewById(R.id.magicsetting3);
        magicLayout4 = (RelativeLayout) getActivity().findViewById(R.id.magicsetting4);
        magicLayout5 = (RelativeLayout) getActivity().findViewById(R.id.magicsetting5);
        styleStandardRadio = (RadioButton) getActivity().findViewById(R.id.radioButton1);
        styleSimpleRadio = (RadioButton) getActivity().findViewById(R.id.radioButton2);
        styleActiveRadio = (RadioButton) getActivity().findViewById(R.id.radioButton3);
        magicRadio1 = (RadioButton) getActivity().findViewById(R.id.radioButton4);
        magicRadio2 = (RadioButton) getActivity().findViewById(R.id.radioButton5);
        magicRadio3 = (RadioButton) getActivity().findViewById(R.id.radioButton6);
        magicRadio4 = (RadioButton) getActivity().findViewById(R.id.radioButton7);
        magicRadio5 = (RadioButton) getActivity().findViewById(R.id.radioButton8);
        styleText1 = (TextView) getActivity().findViewById(R.id.nonstop_style_text1);
        styleText2 = (TextView) getActivity().findViewById(R.id.nonstop_style_text2);
        styleText3 = (TextView) getActivity().findViewById(R.id.nonstop_style_text3);
        magicText1 = (TextView) getActivity().findViewById(R.id.magic_setting_text1);
        magicText2 = (TextView) getActivity().findViewById(R.id.magic_setting_text2);
        magicText3 = (TextView) getActivity().findViewById(R.id.magic_setting_text3);
        magicText4 = (TextView) getActivity().findViewById(R.id.magic_setting_text4);
        magicText5 = (TextView) getActivity().findViewById(R.id.magic_setting_text5);

        // Set two-line ellipsizer for style texts, single-line for the others
        MusicUtils.setMultiLineEllipsize(styleText1, 2, TextUtils.TruncateAt.END);
        MusicUtils.setMultiLineEllipsize(styleText2, 2, TextUtils.TruncateAt.END);
        MusicUtils.setMultiLineEllipsize(styleText3, 2, TextUtils.TruncateAt.END);
        MusicUtils.setSingleLineEllipsize(magicText1, TextUtils.TruncateAt.END);
        MusicUtils.setSingleLineEllipsize(magicText2, TextUtils.TruncateAt.END);
        MusicUtils.setSingleLineEllipsize(magicText3, TextUtils.TruncateAt.END);
        MusicUtils.setSingleLineEllipsize(magicText4, TextUtils.TruncateAt.END);
        MusicUtils.setSingleLineEllipsize(magicText5, TextUtils.TruncateAt.END);

        // Hides the magicmix_content view each time the views are bound. Nothing in this class
        // makes it visible again.
        getActivity().findViewById(R.id.magicmix_content).setVisibility(View.GONE);
    }

    /**
     * Attaches this fragment to the three style rows. It depends on bindViews having filled those
     * fields first.
     */
    private void registerListeners() {

        styleStandardLayout.setOnClickListener(this);
        styleSimpleLayout.setOnClickListener(this);
        styleActiveLayout.setOnClickListener(this);

    }

    private void unregisterListeners() {

        // Mirrors registerListeners by clearing the same three rows' listeners.
        styleStandardLayout.setOnClickListener(null);
        styleSimpleLayout.setOnClickListener(null);
        styleActiveLayout.setOnClickListener(null);

    }
}
