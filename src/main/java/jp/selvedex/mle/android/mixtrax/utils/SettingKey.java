/*
 * Identifies the settings items by integer codes 1 to 8. fromValue scans the constants and returns
 * the matching key, or null for any other code, such as 0 or 9.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum SettingKey {
    NON_STOP_MIX(1),//ノンストップ
    MAGIC_MIX(2),//MagicMix
    PREVIEW_MUSIC_RATE (3),//プレビュー試聴比率
    NON_STOP_MIX_STYLE (4),//ノンストップミックススタイル
    PREVIEW_LANGUAGE (5),//プレビュー言語
    MIX_TYPE (6),// ミックス種類
    THEME_TYPE(7),// テーマ色
    FEATURE_EXTEND(8); // 機能の拡張

    private int value;
    private SettingKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SettingKey fromValue(int level) {
        for (SettingKey c : values()) {
            if (c.getValue() == level) {
                return c;
            }
        }
        return null;
    }
}
