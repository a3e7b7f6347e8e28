/*
 * Supplies an empty View as each tab's content, built on the application context rather than the
 * Context passed to the constructor.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

class TabContentFactory
  implements TabHost.TabContentFactory
{
  private final Context appContext;

  TabContentFactory(Context paramContext)
  {
    this.appContext = paramContext.getApplicationContext();
  }

  public View createTabContent(String paramString)
  {
    return new View(this.appContext);
  }
}
