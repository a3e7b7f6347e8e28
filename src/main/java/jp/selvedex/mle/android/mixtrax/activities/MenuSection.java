/*
 * Menu sections, each carrying a fixed integer code from 0 to 6 that getCode returns.
 */
package jp.selvedex.mle.android.mixtrax.activities;

public enum MenuSection {
    NONE(0),
    MUSICMANAGER(1),
    SERVER(2),
    EFFECT(3),
    TEMPO(4),
    PLAYHISTORY(5),
    UPLOAD(6);
    
    private int code;

    MenuSection(int i) {
        this.code = i;
    }

    public int getCode() {
        return this.code;
    }
}
