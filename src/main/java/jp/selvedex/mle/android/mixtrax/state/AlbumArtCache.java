/*
 * Single shared instance holding one mutable integer size, which starts at 2 and is read and
 * changed through getInstance().
 */
package jp.selvedex.mle.android.mixtrax.state;

public class AlbumArtCache {
    private int size = 2;

    private static AlbumArtCache instance = new AlbumArtCache();
    public static AlbumArtCache getInstance() {
        return instance;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
