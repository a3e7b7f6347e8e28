/*
 * Routes popup menu item clicks to the activity's onOptionsItemSelected, so popup entries are
 * handled like options-menu items, and its boolean result is passed straight back.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MenuItem;
import android.widget.PopupMenu;

class PopupMenuItemClickAdapter implements PopupMenu.OnMenuItemClickListener {
    final BaseActivity activity;

    PopupMenuItemClickAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public boolean onMenuItemClick(MenuItem menuItem) {
        return this.activity.onOptionsItemSelected(menuItem);
    }
}
