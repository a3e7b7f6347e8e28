/*
 * Detaches the checkbox listener from each row of the music exclusion list as the row moves to the
 * scrap heap. When the row is reused, setting its checked state for the new album then cannot
 * trigger a listener left from the album it showed before.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import jp.selvedex.mle.android.mixtrax.R;

/**
 * リサイクルリスナークラス
 */
class UseMusicRecyclerListener implements AbsListView.RecyclerListener
{
    final UseMusicSettingFragment fragment;

    /**
     * @param fragment 使用楽曲設定フラグメント
     */
    UseMusicRecyclerListener(final UseMusicSettingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onMovedToScrapHeap(View view)
    {
        // Rows without this checkbox are left as they are.
        CheckBox c = (CheckBox) view.findViewById(R.id.checkBox1);
        if(c != null)
            c.setOnCheckedChangeListener(null);
    }
}
