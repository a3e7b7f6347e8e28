/*
 * Builds one ViewPager page per track: a centred artwork image with artist and title lines below
 * it, sized from the activity's pager height and density. Each page starts with a theme-dependent
 * placeholder while ArtworkLoadTask loads the real artwork on the thread pool. Each image carries
 * its index as a tag, which the shared click and long-click listeners compare against the
 * activity's selected page. Setting items rebuilds every page because positions are always
 * reported as changed. The activity is held weakly, and instantiateItem and the listeners skip
 * their work once it is gone.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.thumbnail.ArtworkLoadTask;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

class ArtworkPagerAdapter extends PagerAdapter {

    /**
     * Weak so that pages and listeners do not keep a finished activity alive.
     */
    final WeakReference<PlayAudioActivity> activityRef;
    private List<MusicAccessor> items = null;
    private OnClickListener clickListener = new ArtworkClickListener(this);
    private OnLongClickListener longClickListener = new ArtworkLongClickListener(this);

    public ArtworkPagerAdapter(final PlayAudioActivity activity) {
        super();
        activityRef = new WeakReference<PlayAudioActivity>(activity);
    }

    // リソースを解放する。
    public void clearReferences() {
        // After this the adapter reports zero pages, and pages built later get no click listeners.
        items = null;
        clickListener = null;
        longClickListener = null;
    }

    public List<MusicAccessor> getItems() {
        // Returns a fresh empty list when unset, so callers need no null check; adding to that
        // empty list does not reach the adapter.
        return items == null ? new ArrayList<MusicAccessor>() : items;
    }

    public void setItems(List<MusicAccessor> items) {
        this.items = items;
        // Together with getItemPosition, this discards and rebuilds every live page.
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(final View arg0, final Object arg1) {
        // The key returned by instantiateItem is the root view itself, so equality with the view
        // identifies the page.
        return arg0.equals(arg1);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void destroyItem(final ViewGroup vg, final int index, final Object arg2) {
        View view = (View) arg2;
        ImageView artworkView = (ImageView) view.findViewById(R.id.artwork_image_view);
        // The drawable and listeners are dropped before removal, so the discarded page keeps no
        // bitmap or listener references.
        artworkView.setImageDrawable(null);
        artworkView.setOnClickListener(null);
        artworkView.setOnLongClickListener(null);
        vg.removeView(view);
    }

    @Override
    public int getItemPosition(final Object arg0) {
        // -2 is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged every page is treated as
        // gone and rebuilt.
        return -2;
    }

    @Override
    public Object instantiateItem(final ViewGroup vg, final int index) {
        PlayAudioActivity activity = activityRef.get();
        RelativeLayout root = null;
        // With no activity, nothing is added and null is returned as the page key.
        if (activity != null) {
            Context context = activity.getApplicationContext();
            // The artwork edge is defaultSize percent of the pager height. For example, 400 px at 75
            // gives 300.
            int w = (int) ((activity.middleHeight * activity.defaultSize )/ 100.0f);
            int spacing = MusicUtils.scaleRound(5, activity.density);
            String artworkPath = "";
            String format = "";
            String title = "";
            String singer = "";
            // With no items, the path and texts stay empty; otherwise index must lie within the
            // list.
            if (getItems().size() != 0) {
                artworkPath = getItems().get(index).getPath().trim();
                format = getItems().get(index).getDetail().getName().trim();
                singer = getItems().get(index).getArtist().trim();
                title = getItems().get(index).getTitle().trim();
            }
            ImageView artworkView = new ImageView(context);
            artworkView.setId(R.id.artwork_image_view);

            if (!PlayAudioActivity.isDarkMode()) {
                artworkView.setImageResource(R.drawable.other_player_jacket_dummy_w);
                artworkView.setBackgroundResource(R.drawable.tex_player_jacket_side_w);
            } else {
                artworkView.setImageResource(R.drawable.other_player_jacket_dummy);
                artworkView.setBackgroundResource(R.drawable.tex_player_jacket_side);
            }

            // Clearing the placeholder's callback stops that drawable from asking the view to
            // redraw.
            artworkView.getDrawable().setCallback(null);
            // The click listeners read this index and compare it with selectedPage.
            artworkView.setTag(Integer.valueOf(index));
            artworkView.setOnClickListener(clickListener);
            artworkView.setOnLongClickListener(longClickListener);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the placeholder's pixel size is read into outWidth and outHeight; no bitmap is
            // allocated.
            options.inJustDecodeBounds = true;

            if (!PlayAudioActivity.isDarkMode()) {
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.other_player_jacket_dummy_w, options);
            } else {
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.other_player_jacket_dummy, options);
            }

            int width = options.outWidth;
            int height = options.outHeight;
            // The activity field holds only the task for the most recently built page, and the
            // thread pool lets several pages load at once.
            activity.artworkLoadTask = new ArtworkLoadTask(artworkView, artworkPath, format, w, spacing);
            activity.artworkLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[] {activity});

            float aspectRatio;
            // Scales the placeholder so that its longer side equals w. Example: a 200x100
            // placeholder with w 300 gives 1.5, so 300x150, plus spacing on each side.
            if (width > height) {
                aspectRatio = (float) w / width;
            } else {
                aspectRatio = (float) w / height;
            }
            LayoutParams artworkParams =
                    new LayoutParams((int) (width * aspectRatio) + spacing * 2, (int) (height * aspectRatio) + spacing * 2);
            // -1 is RelativeLayout.TRUE, used for rules that have no anchor view.
            artworkParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            TextView singerView = new TextView(context);
            singerView.setId(R.id.artwork_airtist_layout);

            if (!PlayAudioActivity.isDarkMode()) {
                singerView.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            } else {
                singerView.setTextColor(Color.WHITE);
            }

            singerView.setText(singer);
            singerView.setWidth(w);
            singerView.setGravity(Gravity.CENTER);
            MusicUtils.setSingleLineEllipsize(singerView, TruncateAt.END);
            LayoutParams singerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            singerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            // The artist sits below the artwork and the title below the artist, all centred
            // horizontally.
            singerParams.addRule(RelativeLayout.BELOW, R.id.artwork_image_view);

            TextView titleView = new TextView(context);
            titleView.setId(R.id.artwork_music_layout);

            if (!PlayAudioActivity.isDarkMode()) {
                titleView.setTextColor(activity.getResources().getColor(R.color.white_theme_text));
            } else {
                titleView.setTextColor(Color.WHITE);
            }

            titleView.setText(title);
            titleView.setWidth(w);
            titleView.setGravity(Gravity.CENTER);
            MusicUtils.setSingleLineEllipsize(titleView, TruncateAt.END);
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            titleParams.addRule(RelativeLayout.BELOW, R.id.artwork_airtist_layout);

            root = new RelativeLayout(context);
            root.setId(R.id.artwork_root_layout);
            // The root also carries the page index.
            root.setTag(Integer.valueOf(index));
            root.addView(singerView, singerParams);
            root.addView(titleView, titleParams);
            root.addView(artworkView, artworkParams);
            LayoutParams rootParams =
                    new LayoutParams(activity.screenWidth, activity.middleHeight);

            rootParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            vg.addView(root, rootParams);
        }
        return root;
    }

    @Override
    public Parcelable saveState() {
        // No page state is saved, and restoreState ignores whatever it receives.
        return null;
    }

    @Override
    public void restoreState(final Parcelable parcelable, final ClassLoader classLoader) {
    }

    /**
     * A click counts only for a tagged view while the pager is not scrolling; a null view or a
     * missing tag is never valid.
     */
    boolean isValidClick(final View v, final PlayAudioActivity activity) {
        boolean valid = false;
        if (v != null && v.getTag() != null) {
            valid = (activity.scrollState != ScrollState.SCROLLING);
        }
        return valid;
    }
}
