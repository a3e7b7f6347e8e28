/*
 * Debug menu action that, for key 0, loads the analyzed tracks into a TrackInfo through
 * AnalysisManager and reorders them starting from the first item's index with MixType.NONE; any
 * other key does nothing and reports true.
 */
package jp.selvedex.mle.android.mixtrax.analysis2;

import android.content.Context;

import jp.selvedex.mle.android.mixtrax.debugsettings.DebugSetting;
import jp.selvedex.mle.android.mixtrax.musicdb.TrackInfo;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.MixType;

/**
 *  DEBUGメニュー：解析済楽曲
 *
 */
public class AnalyzedMusicTask extends DebugSetting{

    @Override
    public boolean apply(int key, Context context) {
        boolean result = true;

        AnalysisManager manager = AnalysisManager.getInstance();
       
        switch(key) {
            case 0:
                
                TrackInfo archive = new TrackInfo(ListQueryType.ANALYZED);
                
                manager.queryMusic(archive);
                
                // The first listed item's index is the starting point, and reorderTracks' return
                // value becomes the menu result.
                result = manager.reorderTracks(((MediaItem) archive.getArtists().get(0)).getIndex(), MixType.NONE, false, archive.getArtists());
                
                break;
            default:
                break;
          
        }

        return result;
    }
}
