/*
 * Holds one process-wide dummy album-art Bitmap and loads per-track jacket images at the dummy's
 * size. The single instance is built in the static initializer, so getInstance never returns null.
 * loadDummyJacket must run before the dummy is read, and its decoded width and height replace the
 * 600 by 600 default that getJacket passes to its loaders. release recycles the dummy, and
 * getJacketBitmap then returns null until the next load.
 */
package jp.selvedex.mle.android.mixtrax.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.image.BitmapLoader;

/**
 * <p>
 * アルバムジャケット画像を保持するクラス
 * </p>
 */
public class AlbumArtCacheHolder {
    // ////////////////////////////////////////////////////
    //
    // 変数定義
    //
    // ////////////////////////////////////////////////////

    // シングルトン
    private static AlbumArtCacheHolder instance = null;
    // 保持しているダミージャケット画像
    private Bitmap jacketBitmap = null;
    // ジャケット画像のサイズ
    private int jacketWidth = 600;
    /**
     * Target size handed to every BitmapLoader call; it stays 600 by 600 until loadDummyJacket
     * runs and keeps the last decoded size after release.
     */
    private int jacketHeight = 600;

    // ////////////////////////////////////////////////////
    //
    // publicメソッド
    //
    // ////////////////////////////////////////////////////

    /**
     * シングルトン呼出
     *
     * @return シングルトンインスタンス
     */
    public static AlbumArtCacheHolder getInstance() {
        return AlbumArtCacheHolder.instance;
    }
    
    /**
     * ジャケット画像リソースを解放
     */
    public void release() {
        // Recycling first frees the pixel memory at once, and clearing the field afterward keeps
        // getJacketBitmap from handing out a recycled Bitmap.
        this.recycle(this.jacketBitmap);
        this.jacketBitmap = null;
    }
    
    /**
     * ステータスを確認してBitmapをrecycle
     * 
     * @param bitmap recycleするBitmap
     */
    private void recycle(final Bitmap bitmap) {
        // The isRecycled check makes a repeated release call harmless.
        if (bitmap != null && ! bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * アルバムアート無しダミージャケット画像を読み込み
     * 
     * @param context Context
     */
    public void loadDummyJacket(final Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // inScaled false keeps resource pixels at their native size whatever the screen density,
        // and RGB_565 stores 2 bytes per pixel with no alpha, so a 600 by 600 image takes 720,000
        // bytes.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        this.jacketBitmap = BitmapFactory.decodeResource(
                context.getResources(), 
                R.drawable.other_player_jacket_dummy, 
                options);
        // The decoded size becomes the request size for every later getJacket call.
        this.jacketWidth = this.jacketBitmap.getWidth();
        this.jacketHeight = this.jacketBitmap.getHeight();
    }

    /**
     * ジャケット画像を取得（URIから読み込み、無ければファイルから読み込むが画像が無い場合nullを返す)
     * 
     * @param uri            URI
     * @param path            URIパス
     * @param isUseThumbnail サムネイルを使用？
     * @return アルバムアート
     */
    public synchronized Bitmap getJacket(final String uri, final String path, final boolean isUseThumbnail) {
        Bitmap result = null;
        
        // A null or empty uri returns null at once, even when path is set, so the file path is
        // only tried after a URI attempt.
        if (!TextUtils.isEmpty(uri)) {
            if (isUseThumbnail) {
                result = BitmapLoader.loadThumbnailFromUri(uri, this.jacketWidth, this.jacketHeight);
                // The file path is a fallback used only when the URI load returns null; the same
                // rule holds for the full-size branch below.
                if (result == null) {
                    // ファイルから
                    result = BitmapLoader.loadThumbnailFromFile(path, this.jacketWidth, this.jacketHeight);
                }
            } else {
                result = BitmapLoader.loadFromUri(uri, this.jacketWidth, this.jacketHeight);
                if (result == null) {
                    // ファイルから
                    result = BitmapLoader.loadFromFile(path, this.jacketWidth, this.jacketHeight);
                }
            }
        }
        
        return result;
    }

    /**
     * ダミージャケット画像を取得
     * 
     * @return Bitmap
     */
    public Bitmap getJacketBitmap() {
        return this.jacketBitmap;
    }

    /**
     * コンストラクタ
     */
    private AlbumArtCacheHolder() {
    }

    // クラス初期化
    static {
        AlbumArtCacheHolder.instance = new AlbumArtCacheHolder();
    }
}
