/*
 * Loads a scaled bitmap from a file path on an AsyncTask background thread, then on the UI thread
 * puts it into an ImageView. The view is held through a weak reference so a pending task does not
 * keep it alive. The image is shown only if the view still carries the tag it had when the task
 * was made, which keeps a reused view from showing another item's thumbnail.
 */
package jp.selvedex.mle.android.mixtrax.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.image.BitmapLoader;

public class ThumbnailTask extends AsyncTask<Context, Void, Bitmap> {
    private String url = null;
    private String tag = null;
    private int width = 0;
    private int height = 0;
    private final WeakReference<ImageView> viewRef;

    @Override
    protected Bitmap doInBackground(Context... params) {
        return loadThumbnail(params);
    }

    @Override
    protected void onPostExecute(Bitmap bmstr) {
        showThumbnail(bmstr);
    }

    public ThumbnailTask(ImageView view, int width, int height, String url) {
        viewRef = new WeakReference<ImageView>(view);
        this.width = width;
        this.height = height;
        this.url = url;
        // The tag is captured at construction; a null tag becomes "" and such views never receive
        // the bitmap.
        this.tag = (view.getTag() == null) ? "" : view.getTag().toString();
    }

    protected Bitmap loadThumbnail(Context... params) {
        // The caller must pass a Context as the first execute argument; it is used only to name
        // the thread.
        Context context = params[0];
        Bitmap method = null;

        // Runs at minimum priority so thumbnail decoding yields to other work on the device.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        Thread.currentThread().setName(context.getString(R.string.THUMBNAIL_LOAD));

        method = BitmapLoader.loadThumbnailFromFile(url, width, height);

        // After decoding, width and height hold the bitmap's real size instead of the requested
        // size.
        if(null != method) {
            this.width = method.getWidth();
            this.height = method.getHeight();
        }

        return method;
    }

    protected void showThumbnail(Bitmap bm) {
        // Nothing happens when loading failed or the view has been garbage collected.
        if( (null != viewRef) && (null != bm)){
            final ImageView view = viewRef.get();
            if (view != null) {
                final String viewTag = (view.getTag() == null) ? "" : view.getTag().toString();
                if (viewTag.equals(tag)){
                    // An empty tag on both sides would match, so this check keeps views that never
                    // had a tag from being filled.
                    if(viewTag.equals("") == false) {
                        view.setImageBitmap(bm);

                        Drawable drawable = view.getDrawable();
                        // Detaches the drawable's callback from the view.
                        drawable.setCallback(null);
                    }
                }
            }
        }
    }
}
