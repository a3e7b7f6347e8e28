/*
 * Lets the user choose between two themes, each shown as a tappable area with a radio button and a
 * label. onActivityCreated looks up the views through unregisterClickListeners, onStart reads
 * THEME_TYPE from the service and checks the matching button, and onResume and onPause attach and
 * detach this fragment as the areas' click listener. onClick writes the newly chosen theme back to
 * the service, and onDestroy clears the view references through registerClickListeners. Each
 * lifecycle step does its work only when isPlayerReady() is true.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Activity;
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
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.ThemeColor;

/**
 * テーマ設定フラグメントクラス
 *
 */
public class ThemeSettingFragment extends ListFragmentBase {

	/**
     * [テーマ1]エリア
     */
    private RelativeLayout theme1Area = null;

    /**
     * [テーマ2]エリア
     */
    private RelativeLayout theme2Area = null;

	/**
	 * [テーマ1]ラジオボタン
	 */
    private RadioButton radioButton1 = null;

	/**
	 * [テーマ2]ラジオボタン
	 */
    private RadioButton radioButton2 = null;

    /**
     * [テーマ1]テキスト
     */
    private TextView theme1Text = null;

    /**
     * [テーマ2]テキスト
     */
    private TextView theme2Text = null;

	/**
	 * ビュー参照を解放
	 */
	private void registerClickListeners()
	{
		// Called from onDestroy; it only clears the view references and registers nothing.
		theme1Area = null;
		theme2Area = null;
		radioButton1 = null;
		radioButton2 = null;
		theme1Text = null;
		theme2Text = null;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#createContentView
	 * (android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View createContentView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_setting_theme, null);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#getListType
	 * ()
	 */
	@Override
	public int getListType()
	{
		// Returned to the base class as this screen's list type; nothing else here reads it.
		return 43;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onCreate(android
	 * .os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onCreateView(
	 * android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View view = super.onCreateView(inflater, container,
				savedInstanceState);
						return view;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onActivityCreated
	 * (android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if(isPlayerReady())
		{
			// Looks up the views; this must run before onResume, whose setClickListeners uses
			// theme1Area and theme2Area.
			unregisterClickListeners();
		}

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onStart()
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		if (isPlayerReady()) {

			final Activity activity = getActivity();
			final TextView tv = (TextView) activity.findViewById(R.id.title);
			tv.setText(getString(R.string.DJ153));
			MusicUtils.setSingleLineEllipsize(tv, TextUtils.TruncateAt.END);

			// enable_color marks the label of the active theme and white marks the other one, the
			// same pair onClick uses.
			final int enableColor = getResources().getColor(R.color.enable_color);
			final int unselectedColor = getResources().getColor(R.color.white);
			// The stored theme chooses the highlight: BLACK checks the first button and colors the
			// first label, WHITE does the same for the second, and any other value leaves both as
			// laid out.
			int curTheme = service.getSetting(SettingKey.THEME_TYPE);
			ThemeColor theme = ThemeColor.fromValue(curTheme);
			switch (theme) {
				case BLACK:
					((RadioButton) activity.findViewById(R.id.radioButton1)).setChecked(true);
					((TextView)activity.findViewById(R.id.theme1_text)).setTextColor(enableColor);
					((TextView)activity.findViewById(R.id.theme2_text)).setTextColor(unselectedColor);
					break;
				case WHITE:
					((RadioButton) activity.findViewById(R.id.radioButton2)).setChecked(true);
					((TextView)activity.findViewById(R.id.theme1_text)).setTextColor(unselectedColor);
					((TextView)activity.findViewById(R.id.theme2_text)).setTextColor(enableColor);
					break;
				default:
					break;
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if(isPlayerReady())
		{
			// Clicks are handled only between onResume and onPause.
			setClickListeners();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if(isPlayerReady())
		{
			removeClickListeners();
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if(isPlayerReady())
		{
			// Detaches again on view teardown, in case the view goes away without a prior pause.
			removeClickListeners();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(isPlayerReady())
		{
			// ビュー参照を解放
			registerClickListeners();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onClick(android
	 * .view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// The base class handling runs first, then this switch acts on the two theme areas by view
		// id.
		super.onClick(v);

		final Activity activity = getActivity();
		final int enableColor = getResources().getColor(R.color.enable_color);
		final int unselectedColor = getResources().getColor(R.color.white);
		switch (v.getId())
		{
			case R.id.theme1_area:
			{
				// Tapping the theme that is already checked does nothing, so the setting is not
				// written again.
				if(radioButton1.isChecked() == false){
					final RadioGroup rg = (RadioGroup) activity.findViewById(R.id.radiogroup1);
					// The group's check is cleared and then both buttons are set explicitly,
					// leaving exactly one of them checked.
					rg.clearCheck();
					radioButton1.setChecked(true);
					radioButton2.setChecked(false);
					theme1Text.setTextColor(enableColor);
					theme2Text.setTextColor(unselectedColor);
					// Persists the choice through the service under the THEME_TYPE key, the same
					// key onStart reads.
					service.setSettingById(SettingKey.THEME_TYPE.getValue(), ThemeColor.BLACK.getValue());
				}
				break;
			}
			case R.id.theme2_area:
			{
				// Mirrors the first area: it acts only when the second button is unchecked and
				// then stores WHITE.
				if(radioButton2.isChecked() == false){
					final RadioGroup rg = (RadioGroup) activity.findViewById(R.id.radiogroup2);
					rg.clearCheck();
					radioButton1.setChecked(false);
					radioButton2.setChecked(true);
					theme1Text.setTextColor(unselectedColor);
					theme2Text.setTextColor(enableColor);
					service.setSettingById(SettingKey.THEME_TYPE.getValue(), ThemeColor.WHITE.getValue());
				}
				break;
			}
			default:
				break;
		}
	}


	/**
	 * ビューを取得
	 */
	private void unregisterClickListeners(){
		final Activity activity = getActivity();
		// All views are found through the activity, not this fragment's view.
		theme1Area = (RelativeLayout) activity.findViewById(R.id.theme1_area);
		theme2Area = (RelativeLayout) activity.findViewById(R.id.theme2_area);
		radioButton1 = (RadioButton) activity.findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) activity.findViewById(R.id.radioButton2);
		theme1Text = (TextView) activity.findViewById(R.id.theme1_text);
		theme2Text = (TextView) activity.findViewById(R.id.theme2_text);
		MusicUtils.setSingleLineEllipsize(theme1Text, TextUtils.TruncateAt.END);
		MusicUtils.setSingleLineEllipsize(theme2Text, TextUtils.TruncateAt.END);
	}
	/**
	 * クリックリスナを設定
	 */
	private void setClickListeners(){
		// This fragment is the listener for both areas; onClick tells them apart by view id.
		theme1Area.setOnClickListener(this);
		theme2Area.setOnClickListener(this);
	}
	/**
	 * クリックリスナを解除
	 */
	private void removeClickListeners(){
		theme1Area.setOnClickListener(null);
		theme2Area.setOnClickListener(null);
	}

}
