/*
 * Makes the country list behave as a single-choice radio group. A tap sets the "checked" flag on
 * the tapped row's map and clears it on every other row. It then enables the activity's start
 * button, stores that row's country code under PREVIEW_LANGUAGE, and refreshes the adapter so the
 * radio buttons redraw from the maps.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.AppSettings;
import jp.selvedex.mle.android.mixtrax.utils.CountryField;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;

class CountryItemClickListener
  implements AdapterView.OnItemClickListener
{
  final SettingCountryActivity activity;
  private final ArrayList countries;
  private final SimpleAdapter adapter;

  CountryItemClickListener(SettingCountryActivity paramSettingCountryActivity, ArrayList paramArrayList, SimpleAdapter paramSimpleAdapter)
  {
    this.activity = paramSettingCountryActivity;
    this.countries = paramArrayList;
    this.adapter = paramSimpleAdapter;
  }

  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Tapping the row that is already selected does nothing, so the setting is not written again.
    if (((RadioButton)paramView.findViewById(R.id.radioButton1)).isChecked())
      return;

    // Clearing every row before marking one keeps exactly one row checked.
    for (HashMap countryItem : (ArrayList<HashMap>)this.countries) {
      countryItem.put("checked", Boolean.valueOf(false));
    }
    HashMap selectedItem = (HashMap)this.countries.get(paramInt);
    selectedItem.put("checked", Boolean.valueOf(true));

    this.activity.startAnalysisButton.setClickable(true);

    SettingKey localSettingKey = SettingKey.PREVIEW_LANGUAGE;
    // paramInt indexes both the row list and AppSettings.COUNTRIES, so both must be in the same
    // order. The code is taken from the CountryCode column.
    Integer valueObj = Integer.valueOf(AppSettings.COUNTRIES[paramInt][CountryField.CountryCode.getValue()]);
    int countryCode = valueObj.intValue();
    this.activity.settings.setSetting(localSettingKey, countryCode);

    this.adapter.notifyDataSetChanged();
  }
}
