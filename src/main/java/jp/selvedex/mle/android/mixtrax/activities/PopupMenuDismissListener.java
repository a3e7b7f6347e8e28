package jp.selvedex.mle.android.mixtrax.activities;

import android.widget.PopupMenu;

/**
 * Clears optionMenuOpen on every dismissal, whether by item click, outside touch or back.
 */
class PopupMenuDismissListener implements PopupMenu.OnDismissListener {
    final BaseActivity activity;

    PopupMenuDismissListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override // android.widget.PopupMenu.OnDismissListener
    public void onDismiss(PopupMenu popupMenu) {
        this.activity.optionMenuOpen = false;
    }
}
