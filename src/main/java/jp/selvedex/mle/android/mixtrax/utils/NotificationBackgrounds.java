/*
 * Looks up the notification background drawables by mix-type code, in a slim and a wide variant. A
 * static initializer fills two SparseIntArrays once, when the class is first used. Both tables are
 * keyed by the getCode values of the same thirteen MixType constants.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.util.SparseIntArray;

import jp.selvedex.mle.android.mixtrax.R;

public class NotificationBackgrounds {
    private final static SparseIntArray slimBackgrounds;
    private final static SparseIntArray wideBackgrounds;
    static {
        // SparseIntArray.append is fastest when keys arrive in ascending order and falls back to a
        // normal put otherwise, so the order of these lines does not change the lookups; if two
        // MixTypes shared a code, the later line would win.
        slimBackgrounds = new SparseIntArray();
        slimBackgrounds.append(MixType.ALL_MIX.getCode(), R.drawable.tex_notifi_slim_bg_all);
        slimBackgrounds.append(MixType.RECOMMEND_BEAT_MIX.getCode(), R.drawable.tex_notifi_slim_bg_beat);
        slimBackgrounds.append(MixType.RECOMMEND_CHIL_MIX.getCode(), R.drawable.tex_notifi_slim_bg_chill);
        slimBackgrounds.append(MixType.RECOMMEND_THUMP_MIX.getCode(), R.drawable.tex_notifi_slim_bg_thumb);
        slimBackgrounds.append(MixType.RECOMMEND_DISTORTION_MIX.getCode(), R.drawable.tex_notifi_slim_bg_distortion);
        slimBackgrounds.append(MixType.RECOMMEND_HIGH_MIX.getCode(), R.drawable.tex_notifi_slim_bg_high);
        slimBackgrounds.append(MixType.ALBUM.getCode(), R.drawable.tex_notifi_slim_bg_album);
        slimBackgrounds.append(MixType.ARTIST.getCode(), R.drawable.tex_notifi_slim_bg_artist);
        slimBackgrounds.append(MixType.GENRE.getCode(), R.drawable.tex_notifi_slim_bg_genre);
        slimBackgrounds.append(MixType.TEMPO.getCode(), R.drawable.tex_notifi_slim_bg_tempo);
        slimBackgrounds.append(MixType.YEAR.getCode(), R.drawable.tex_notifi_slim_bg_generation);
        slimBackgrounds.append(MixType.PLAYLIST.getCode(), R.drawable.tex_notifi_slim_bg_playlist);
        slimBackgrounds.append(MixType.FOLDER_MIX.getCode(), R.drawable.tex_notifi_slim_bg_folder);

        wideBackgrounds = new SparseIntArray();
        wideBackgrounds.append(MixType.ALL_MIX.getCode(), R.drawable.tex_notifi_wide_bg_all);
        wideBackgrounds.append(MixType.RECOMMEND_BEAT_MIX.getCode(), R.drawable.tex_notifi_wide_bg_beat);
        wideBackgrounds.append(MixType.RECOMMEND_CHIL_MIX.getCode(), R.drawable.tex_notifi_wide_bg_chill);
        wideBackgrounds.append(MixType.RECOMMEND_THUMP_MIX.getCode(), R.drawable.tex_notifi_wide_bg_thumb);
        wideBackgrounds.append(MixType.RECOMMEND_DISTORTION_MIX.getCode(), R.drawable.tex_notifi_wide_bg_distortion);
        wideBackgrounds.append(MixType.RECOMMEND_HIGH_MIX.getCode(), R.drawable.tex_notifi_wide_bg_high);
        wideBackgrounds.append(MixType.ALBUM.getCode(), R.drawable.tex_notifi_wide_bg_album);
        wideBackgrounds.append(MixType.ARTIST.getCode(), R.drawable.tex_notifi_wide_bg_artist);
        wideBackgrounds.append(MixType.GENRE.getCode(), R.drawable.tex_notifi_wide_bg_genre);
        wideBackgrounds.append(MixType.TEMPO.getCode(), R.drawable.tex_notifi_wide_bg_tempo);
        wideBackgrounds.append(MixType.YEAR.getCode(), R.drawable.tex_notifi_wide_bg_generation);
        wideBackgrounds.append(MixType.PLAYLIST.getCode(), R.drawable.tex_notifi_wide_bg_playlist);
        wideBackgrounds.append(MixType.FOLDER_MIX.getCode(), R.drawable.tex_notifi_wide_bg_folder);
     }

    /**
     * SparseIntArray.get returns 0 for a code with no entry instead of throwing, so callers must
     * treat 0 as no background.
     */
    public static int getSlimBackground(int mixType) {
        return slimBackgrounds.get(mixType);
    }
    /**
     * Same lookup against the wide table, with the same result of 0 for unknown codes.
     */
    public static int getWideBackground(int mixType) {
        return wideBackgrounds.get(mixType);
    }
}
