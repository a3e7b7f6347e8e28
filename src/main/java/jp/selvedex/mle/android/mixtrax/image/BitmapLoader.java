/*
 * Reads album artwork either from the picture embedded in a music file or from an image file, and
 * returns null when the path is empty, there is no picture, or decoding runs out of memory. Each
 * public loader first gets its source (embedded bytes from MediaMetadataRetriever, or a file
 * path). It then decodes only the bounds, picks a power-of-two sample size in setDecodeOptions,
 * and decodes for real with the same options object. The thumbnail variants also decode as RGB_565
 * and shrink the result with fitToBox so it fits inside width x height. The plain variants may
 * return a bitmap larger than the box.
 */
package jp.selvedex.mle.android.mixtrax.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * <p>
 * アルバムアート画像の読み込み
 * </p>
 * "Uri" の付く読み込みは楽曲ファイルに埋め込まれた画像を、"File" の付く読み込みは画像ファイル
 * (アルバムアートのパス) を読む。どれも width x height に収まるように縮小してデコードし、
 * パスが空のときや読み込めないときは null を返す。
 */
public class BitmapLoader {

    /**
     * 楽曲ファイルの埋め込み画像を読み込み
     *
     * @param uri    楽曲ファイルのパス
     * @param width  幅
     * @param height 高さ
     * @return Bitmap (無い場合 null)
     */
    public static Bitmap loadFromUri(final String uri, final int width, final int height) {
        return decodeBytes(readEmbeddedPicture(uri), width, height, false);
    }

    /**
     * 楽曲ファイルの埋め込み画像をサムネイルとして読み込み
     */
    public static Bitmap loadThumbnailFromUri(final String uri, final int width, final int height) {
        return decodeBytes(readEmbeddedPicture(uri), width, height, true);
    }

    /**
     * 画像ファイルを読み込み
     *
     * @param path   画像ファイルのパス
     * @param width  幅
     * @param height 高さ
     * @return Bitmap (無い場合 null)
     */
    public static Bitmap loadFromFile(final String path, final int width, final int height) {
        return decodeFile(path, width, height, false);
    }

    /**
     * 画像ファイルをサムネイルとして読み込み
     */
    public static Bitmap loadThumbnailFromFile(final String path, final int width, final int height) {
        return decodeFile(path, width, height, true);
    }

    // 埋め込み画像のバイト列 (無い場合 null)
    private static byte[] readEmbeddedPicture(final String uri) {
        // An empty or null path returns before a retriever is created, so there is nothing to
        // release.
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        byte[] picture = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws a RuntimeException (IllegalArgumentException) for a path it
            // cannot open, and that failure is treated the same as having no picture.
            retriever.setDataSource(uri);
            picture = retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            picture = null;
        } finally {
            // release runs in finally so the retriever's native resources are freed on both paths,
            // and any exception it throws is swallowed so it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
        return picture;
    }

    private static Bitmap decodeBytes(final byte[] data, final int width, final int height, final boolean thumbnail) {
        // Covers both a file with no embedded picture (null) and a zero-length one.
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight and allocates no pixels;
            // setDecodeOptions then turns the same options into a real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            setDecodeOptions(options, width, height, thumbnail);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            return thumbnail ? fitToBox(bitmap, width, height) : bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static Bitmap decodeFile(final String path, final int width, final int height, final boolean thumbnail) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // When the path is not a decodable image, the bounds stay non-positive, so the method
            // stops before attempting a second decode.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            setDecodeOptions(options, width, height, thumbnail);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            return thumbnail ? fitToBox(bitmap, width, height) : bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    // 画像サイズから間引き率を決め、本デコード用の設定にする
    private static void setDecodeOptions(final BitmapFactory.Options options, final int width, final int height,
            final boolean thumbnail) {
        int sampleSize = 1;
        // With a non-positive width or height, sampleSize stays 1 and the image is decoded at full
        // size. Example: a 1200x900 image in a 300x300 box becomes 2 after the first test (600 and
        // 450 are both at least 300); the next test fails because 900/4 = 225, so the image
        // decodes at 600x450.
        if (width > 0 && height > 0) {
            // 縮小後も width x height を下回らない最大の2のべき乗
            while ((options.outWidth / (sampleSize * 2)) >= width
                    && (options.outHeight / (sampleSize * 2)) >= height) {
                sampleSize *= 2;
            }
        }
        // This must be switched back to false, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        if (thumbnail) {
            options.inPurgeable = true;
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which lowers the
            // memory used by thumbnails.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
    }

    // 縦横比を保ったまま width x height に収める (収まっている場合はそのまま)
    private static Bitmap fitToBox(final Bitmap bitmap, final int width, final int height) {
        // A failed decode (null) or a non-positive box passes through unchanged.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();
        if (srcWidth <= width && srcHeight <= height) {
            return bitmap;
        }
        // Using the smaller ratio keeps the aspect ratio. Example: 600x450 into 300x300 gives
        // scale = min(0.5, 0.667) = 0.5, so the result is 300x225.
        final float scale = Math.min((float) width / srcWidth, (float) height / srcHeight);
        // Math.max keeps a very thin image at least one pixel wide and tall.
        final int dstWidth = Math.max(1, Math.round(srcWidth * scale));
        final int dstHeight = Math.max(1, Math.round(srcHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        // createScaledBitmap can return its source; the source is recycled only when a new bitmap
        // was made, so the returned bitmap stays usable.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
