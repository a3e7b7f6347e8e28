package jp.selvedex.mle.android.mixtrax.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.image.BitmapLoader;

/**
 * Loads a track's artwork (the picture embedded in the music file, else the album-art image file)
 * in the background and sets it on the ImageView, with the given spacing as padding, only if the
 * view still carries the tag it had when the task was created. On failure the view keeps the
 * placeholder it shows.
 */
public class ArtworkLoadTask extends AsyncTask<Context, Void, Bitmap> {
    private String artworkPath = null;
    private String musicPath = null;
    private String tag = null;
    private int width = 0;
    private int spacing = 0;
    /**
     * Weak reference so a pending load does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> viewRef;

    @Override
    protected Bitmap doInBackground(Context... params) {
        return loadArtwork(params);
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        showArtwork(bm);
    }

    /**
     * @param view        表示先
     * @param artworkPath アルバムアート画像ファイルのパス
     * @param musicPath   楽曲ファイルのパス (埋め込み画像)
     * @param width       読み込みサイズ (正方形の一辺)
     * @param spacing     表示時の余白
     */
    public ArtworkLoadTask(ImageView view, String artworkPath, String musicPath, int width, int spacing) {
        viewRef = new WeakReference<ImageView>(view);
        this.artworkPath = artworkPath;
        this.musicPath = musicPath;
        this.width = width;
        this.spacing = spacing;
        // A null tag is stored as "". The tag is compared again in showArtwork to tell whether the
        // view was reused meanwhile.
        this.tag = (view.getTag() == null) ? "" : view.getTag().toString();
    }

    protected Bitmap loadArtwork(Context... params) {
        Context context = params[0];
        Bitmap bitmap = null;

        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        Thread.currentThread().setName(context.getString(R.string.THUMBNAIL_LOAD));

        // 楽曲ファイルから、無ければアルバムアートファイルから
        bitmap = BitmapLoader.loadFromUri(musicPath, width, width);
        if (bitmap == null && !isCancelled()) {
            bitmap = BitmapLoader.loadFromFile(artworkPath, width, width);
        }
        return bitmap;
    }

    protected void showArtwork(Bitmap bm) {
        if ((null != viewRef) && (null != bm) && !isCancelled()) {
            final ImageView view = viewRef.get();
            if (view != null) {
                final String viewTag = (view.getTag() == null) ? "" : view.getTag().toString();
                if (viewTag.equals(tag)) {
                    view.setImageBitmap(bm);
                    view.setPadding(spacing, spacing, spacing, spacing);

                    Drawable drawable = view.getDrawable();
                    drawable.setCallback(null);
                }
            }
        }
    }
}
