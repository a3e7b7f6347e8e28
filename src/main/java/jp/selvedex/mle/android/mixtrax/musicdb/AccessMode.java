/*
 * Picks whether MusicDatabaseHelper.openDatabase calls getWritableDatabase or getReadableDatabase.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

public enum AccessMode {
    WRITABLE,
    READABLE
}
