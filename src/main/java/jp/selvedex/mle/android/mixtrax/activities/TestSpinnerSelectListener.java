/*
 * When an entry is chosen in the category spinner, it loads that position's items from
 * TestActivity.loadItems. It installs them on itemSpinner through a new adapter, so the second
 * spinner's choices follow the first.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

class TestSpinnerSelectListener
  implements AdapterView.OnItemSelectedListener
{
  final TestActivity activity;

  TestSpinnerSelectListener(TestActivity paramTestActivity)
  {
    this.activity = paramTestActivity;
  }

  public void onItemSelected(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    new ArrayList();
    ArrayList localList = this.activity.loadItems(paramInt);

    // Both numbers are framework layout resource ids, one for the closed item view and one for the
    // drop-down rows.
    ArrayAdapter localArrayAdapter = new ArrayAdapter(this.activity.getApplicationContext(), 17367048, localList);
    localArrayAdapter.setDropDownViewResource(17367049);
    this.activity.itemSpinner.setPrompt("Category");
    this.activity.itemSpinner.setAdapter(localArrayAdapter);
  }

  public void onNothingSelected(AdapterView paramAdapterView)
  {
  }
}
