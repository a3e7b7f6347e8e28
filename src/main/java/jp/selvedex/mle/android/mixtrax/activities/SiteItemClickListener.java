/*
 * Opens a web page for the tapped row by building a VIEW intent from a string resource. Row 0
 * opens the FAQ URL, row 1 the YouTube URL, and every other position opens the third URL resource.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import jp.selvedex.mle.android.mixtrax.R;

class SiteItemClickListener
  implements AdapterView.OnItemClickListener
{
  final SiteActivity activity;

  SiteItemClickListener(SiteActivity paramSiteActivity)
  {
    this.activity = paramSiteActivity;
  }

  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    Uri localUri1;
    if (paramInt == 0)
    {
      Uri url = Uri.parse(this.activity.getApplicationContext().getString(R.string.faq_url));
      localUri1 = url;
    }
    else if (paramInt == 1)
    {
      Uri url = Uri.parse(this.activity.getApplicationContext().getString(R.string.youtube_url));
      localUri1 = url;
    }
    else
    {
      Uri url = Uri.parse(this.activity.getApplicationContext().getString(R.string.pioneer_url));
      localUri1 = url;
    }
    // If no installed app can handle the view intent, the platform's ActivityNotFoundException
    // propagates out of this handler.
    Intent localIntent = new Intent("android.intent.action.VIEW", localUri1);
    this.activity.startActivity(localIntent);
  }
}
