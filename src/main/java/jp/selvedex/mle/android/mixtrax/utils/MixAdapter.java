/*
 * Binds the rows of one of several list screens, where the screen is chosen by an integer type
 * that indexes rowConfig for its data kind, row kind, row layout and section-header switch.
 * getView sends position 0 of Information screens to getInformationView, which builds a summary
 * header. Every other row goes to getItemView, which inflates and fills a layout picked by
 * TrackType; when sections are On, getSectionView then shows a letter header whenever a row's
 * first character differs from the previous row's. The constructor and setItems copy the list and
 * put a null placeholder at index 0 for Information screens, so item positions line up with list
 * positions. checkedStates holds the checkbox states by position and is shared with callers;
 * release() drops all held references.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.musicdb.AlbumData;
import jp.selvedex.mle.android.mixtrax.state.AlbumArtCache;
import jp.selvedex.mle.android.mixtrax.thumbnail.ThumbnailTask;

/**
 * リストの表示アダプター
 *
 */
@SuppressLint("UseSparseArrays")
public class MixAdapter extends BaseAdapter {

	/**
	 * Every single-line text and the two-line subtitle are cut with an ellipsis at the end.
	 */
	private static final TextUtils.TruncateAt ellipsizeMode = TextUtils.TruncateAt.END;
	/**
	 * Held weakly; getView returns null once the context is gone, so no row can be built after
	 * that.
	 */
	private WeakReference contextRef;
	/**
	 * Package-visible and held weakly; in this file it is set in the constructor and cleared in
	 * release().
	 */
	WeakReference handlerRef;
	/**
	 * Row index into rowConfig, so it must lie in 0..44; any other value throws in the
	 * constructor's lookup of mainType.
	 */
	private int type;
	/**
	 * Data-kind column for this screen; getSectionView uses it to decide how to read the previous
	 * row's label when no type-specific rule applies.
	 */
	private int mainType;
	/**
	 * Cast to ArrayList wherever it is read; on Information screens it is a copy whose index 0 is
	 * a null header placeholder.
	 */
	private Object items;
	/**
	 * Shape depends on type: AlbumData for 16 and 18, a name String for 17, 21, 23, 26 and 28, a
	 * path for 11, a ListQueryType for 30, an ArrayList of counts for TypeB (other than 25) and
	 * TypeF, and a subline String for TypeJ.
	 */
	private Object extra;
	/**
	 * Also typed by screen: the track count text for type 17, the thumbnail source String for type
	 * 11, and for type 12 an ArrayList of AlbumData aligned with items by position.
	 */
	private Object secondaryExtra;

	/** ミックス名の一覧 */
	private String[] sectionTitles;

	private CheckBox checkBox;
	private RelativeLayout clickArea;

	/** 演奏　項目除外 */
	HashMap checkedStates = new HashMap();

	/**
	 * Replaced by a new CartClickListener each time the header row is bound with a non-empty list.
	 */
	private View.OnClickListener clickListener = null;

	/**
	 * Indexed by row position on TypeD screens, in the same order as sectionTitles, so a TypeD
	 * list can have at most five rows before either array throws.
	 */
	private final int[] jacketResIds = {
			R.drawable.tex_songlist_jacket_beat, R.drawable.tex_songlist_jacket_chill, R.drawable.tex_songlist_jacket_thumb,
			R.drawable.tex_songlist_jacket_distortion, R.drawable.tex_songlist_jacket_high
	};
	/**
	 * 画面タイプごとの設定
	 * 各行: データタイプ, 行タイプ, リスト表示タイプ, セクション表示設定
	 */
	private static final int[][] rowConfig = {
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.MusicAccessor.getCode(), DetailType.Information.getCode(), TrackType.TypeC.getCode(), SwitchState.Off.getCode() },
		{ ItemType.String.getCode(), DetailType.ListItem.getCode(), TrackType.TypeI.getCode(), SwitchState.On.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.MusicAlbum.getCode(), DetailType.ListItem.getCode(), TrackType.TypeI.getCode(), SwitchState.On.getCode() },
		{ ItemType.MusicAccessor.getCode(), DetailType.Information.getCode(), TrackType.TypeC.getCode(), SwitchState.Off.getCode() },
		{ ItemType.MusicAlbum.getCode(), DetailType.Information.getCode(), TrackType.TypeI.getCode(), SwitchState.Off.getCode() },
		{ ItemType.MusicAccessor.getCode(), DetailType.Information.getCode(), TrackType.TypeC.getCode(), SwitchState.Off.getCode() },
		{ ItemType.String.getCode(), DetailType.ListItem.getCode(), TrackType.TypeB.getCode(), SwitchState.On.getCode() },
		{ ItemType.String.getCode(), DetailType.ListItem.getCode(), TrackType.TypeB.getCode(), SwitchState.Off.getCode() },
		{ ItemType.MusicAccessor.getCode(), DetailType.Information.getCode(), TrackType.TypeA.getCode(), SwitchState.On.getCode() },
		{ ItemType.String.getCode(), DetailType.ListItem.getCode(), TrackType.TypeB.getCode(), SwitchState.Off.getCode() },
		{ ItemType.MusicAccessor.getCode(), DetailType.Information.getCode(), TrackType.TypeA.getCode(), SwitchState.On.getCode() },
		{ ItemType.MusicAccessor.getCode(), DetailType.Information.getCode(), TrackType.TypeA.getCode(), SwitchState.On.getCode() },
		{ ItemType.PlayList.getCode(), DetailType.ListItem.getCode(), TrackType.TypeB.getCode(), SwitchState.Off.getCode() },
		{ ItemType.MusicAccessor.getCode(), DetailType.Information.getCode(), TrackType.TypeA.getCode(), SwitchState.On.getCode() },
		{ ItemType.String.getCode(), DetailType.ListItem.getCode(), TrackType.TypeB.getCode(), SwitchState.Off.getCode() },
		{ ItemType.MusicAccessor.getCode(), DetailType.Information.getCode(), TrackType.TypeA.getCode(), SwitchState.On.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.MusicAccessor.getCode(), DetailType.Information.getCode(), TrackType.TypeA.getCode(), SwitchState.On.getCode() },
		{ ItemType.Int.getCode(), DetailType.ListItem.getCode(), TrackType.TypeD.getCode(), SwitchState.Off.getCode() },
		{ ItemType.String.getCode(), DetailType.ListItem.getCode(), TrackType.TypeF.getCode(), SwitchState.Off.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.String.getCode(), DetailType.ListItem.getCode(), TrackType.TypeE.getCode(), SwitchState.Off.getCode() },
		{ ItemType.MusicAlbum.getCode(), DetailType.ListItem.getCode(), TrackType.TypeH.getCode(), SwitchState.On.getCode() },
		{ ItemType.MusicArtist.getCode(), DetailType.ListItem.getCode(), TrackType.TypeH.getCode(), SwitchState.On.getCode() },
		{ ItemType.MusicAccessor.getCode(), DetailType.ListItem.getCode(), TrackType.TypeG.getCode(), SwitchState.On.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() },
		{ ItemType.NotAvailable.getCode(), DetailType.NotAvailable.getCode(), TrackType.NotAvailable.getCode(), SwitchState.NotAvailable.getCode() }
	};

	/**
	 * コンストラクタ
	 */
	public MixAdapter(Context context, int type, Object items, Object extra, Object secondaryExtra, Handler handler) {

		// Only rowConfig's column order, read through RowViewType, ties these fields to the screen
		// layout.
		super();

		// Weak references keep the adapter from holding the context and handler alive.
		this.contextRef = new WeakReference(context);
		this.handlerRef = new WeakReference(handler);
		this.type = type;
		this.items = items;
		this.extra = extra;
		this.secondaryExtra = secondaryExtra;
		// The type is looked up here first, so an out-of-range type fails at construction rather
		// than while drawing.
		this.mainType = rowConfig[this.type][RowViewType.MainValue.getValue()];

		// ミックス名の一覧を生成する
		if (null == sectionTitles) {
				// sectionTitles has no initializer, so a new adapter always builds these five
				// titles, and the order matches jacketResIds and the DJ029..DJ033 titles used for
				// the recommend-mix header.
				final String[] tags = {
						context.getString(R.string.DJ029) + " " + context.getString(R.string.mix_text),
						context.getString(R.string.DJ030) + " " + context.getString(R.string.mix_text),
						context.getString(R.string.DJ031) + " " + context.getString(R.string.mix_text),
						context.getString(R.string.DJ032) + " " + context.getString(R.string.mix_text),
						context.getString(R.string.DJ033) + " " + context.getString(R.string.mix_text),
				};

				// TypeD rows show these titles by position.
				sectionTitles = tags;
		}

		// 最初の行に情報表示する為にListに先頭行を追加する
		if (rowConfig[this.type][RowViewType.RowType.getValue()] == DetailType.Information.getCode()
				&& items instanceof List) {
			// A shallow clone, so inserting the placeholder leaves the caller's list unchanged;
			// the argument must be an ArrayList for the cast to succeed.
			ArrayList items_ = (ArrayList) ((ArrayList) items).clone();
			// The null entry is what getView, isEnabled and getInformationView treat as the header
			// row, and getCount includes it.
			items_.add(0, null);

			this.items = items_;
		}
	}

	/**
	 * アダプタの解放
	 */
	public void release() {

		// Runs before the fields are nulled, because clearListeners reads clickArea and checkBox.
		clearListeners();

		// After this, getCount returns 0 because items is null, but getView must not be called
		// again since it dereferences contextRef.
		contextRef	= null;
		items 		= null;
		extra 		= null;
		secondaryExtra 		= null;
		handlerRef = null;
		checkBox  = null;
		clickArea = null;
		// Any later TypeG or TypeH bind would write into this map, so the adapter is unusable from
		// here on.
		checkedStates = null;
		sectionTitles = null;
	}

	/**
	 * リスナーのクリア
	 */
	private void clearListeners() {
		// クリックリスナーの削除
		if (clickArea != null) {
			clickArea.setOnClickListener(null);
		}
		// チェックボックス
		if (this.checkBox != null) {
			this.checkBox.setOnCheckedChangeListener(null);
		}
	}

	/**
	 * リストの要素数を取得
	 */
	@Override
	public int getCount() {
		// A null list, including after release(), counts as empty; otherwise items must be an
		// ArrayList.
		int count = items == null
				? 0
				: ((ArrayList) this.items).size();
		return count;
	}

	/**
	 * リストのインデックスのオブジェクトを取得
	 */
	@Override
	public Object getItem(int position) {
		// No bounds check; on Information screens position 0 returns the null placeholder.
		return ((ArrayList) this.items).get(position);
	}

	/**
	 * リストのインデックスのアイテムIDを取得
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever setItems changes the list.
		return position;
	}

	/**
	 * Returns the live map, not a copy; keys are Integer positions and values are Boolean
	 * exclusion flags written during binding.
	 */
	public HashMap getCheckedStates() {
		return checkedStates;
	}

	/**
	 * リストの構成
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Without a context nothing can be inflated, so the method gives up and returns null.
		Context context = (Context) contextRef.get();
		if (context == null) {
			return null;
		}

		View itemView = null;

		// Information screens reserve position 0 for the summary row, and every later row is an
		// ordinary item.
		if (position == 0 && rowConfig[type][RowViewType.RowType.getValue()] == DetailType.Information.getCode()) {
			itemView = getInformationView(position, view, parent, context);
		} else {
			View rsView = null;
			View sectionView = null;
			// getSectionView changes the item view in place and returns it, so the section header
			// and the item share one view.
			rsView = getItemView(position, view, parent, context);
			// Screens with the section column Off get the bare item view, and their titles must
			// then be set by getItemView.
			if (rowConfig[type][RowViewType.SectionType.getValue()] == SwitchState.On.getCode()) {
				sectionView = getSectionView(position, rsView, parent, context);
				itemView = sectionView;
			} else {
				itemView = rsView;
			}
		}

		return itemView;
	}

	/**
	 * 先頭の情報行の構成
	 */
	public View getInformationView(int position, View view, ViewGroup parent, Context context) {

		ItemViewHolder holder = null;

		// Id 0 marks a header view and id 1 an item view, so a recycled view of the other kind is
		// never reused for the header and is inflated anew.
		if (view != null
				&& view.getId() == 0) {
			holder = (ItemViewHolder)view.getTag();

		} else {

			// Inflated without a parent, so layout params come from the list when the view is
			// added.
			view = LayoutInflater.from(context).inflate(R.layout.row_information, null);

			holder = new ItemViewHolder();
			holder.imageView        = (ImageView)view.findViewById(R.id.mix_image);
			holder.titleText        = (TextView) view.findViewById(R.id.mix_name);
			holder.subtitleText     = (TextView) view.findViewById(R.id.information);
			holder.container			= (RelativeLayout) view.findViewById(R.id.btn_area);
			holder.detailText     		= (TextView)view.findViewById(R.id.musicnum);

			// Marks this view as a header for the recycling check above.
			view.setId(0);
			view.setTag(holder);
		}

		// The image's layout size is passed to ThumbnailTask as the target size.
		int w = holder.imageView.getLayoutParams().width;
		int h = holder.imageView.getLayoutParams().height;
		// 先頭の情報行を除いた件数
		int count = ((ArrayList) this.items).size()-1;

		// Type 17 takes its count text from secondaryExtra; when that is null nothing is written,
		// so a recycled header keeps its old count text.
		if (type == 17) {

			if (secondaryExtra != null) {
				// Count text for the type 17 header, taken from secondaryExtra followed by the
				// DJ020 string.
				holder.detailText.setText(secondaryExtra + " " + context.getString(R.string.DJ020));
			}

		} else {

			// Example: a caller list of 12 tracks becomes 13 entries, so count is 12 and the text
			// reads "12 " plus the DJ020 string.
			holder.detailText.setText(count + " " + context.getString(R.string.DJ020));
		}

		// 項目結果があるかどうか
		if (count > 0) {
			// カートボタン設定
			clickListener = new CartClickListener(this);
			// The cart area is enabled only when the list has at least one real entry.
			holder.container.setOnClickListener(clickListener);
			// 以前の表示で無効にしたボタンを元に戻す
			if (holder.container.getTag() instanceof Drawable) {
				// Restores the background saved in the tag when the button was last disabled.
				holder.container.setBackgroundDrawable((Drawable) holder.container.getTag());
			}
			holder.container.setClickable(true);
			holder.container.setEnabled(true);

		} else {
			// ボタンを無効にする
			if (!(holder.container.getTag() instanceof Drawable)) {
				// The original background is saved only once, so disabling again does not
				// overwrite it with the grey one.
				holder.container.setTag(holder.container.getBackground());
			}
			// Swaps in the grey drawable for the disabled look.
			holder.container.setBackgroundResource(R.drawable.btn_album_play_g);
			Drawable imgBg = holder.container.getBackground();
			// Detaches the drawable callback from the new grey background.
			imgBg.setCallback(null);
			// With both clickable and enabled off, the cart area ignores taps while the list is
			// empty.
			holder.container.setClickable(false);
			holder.container.setEnabled(false);
		}

		// 17 scaled by screen density and rounded; at density 2.0 this gives a 34-pixel right
		// padding, applied for types 11, 16, 17 and 18.
		int iconWidth = MusicUtils.scaleRound(17, context.getResources().getDisplayMetrics().density);

		// Tags the image with its row position, which is 0 for the header.
		holder.imageView.setTag(position);

		// ＤＪリスト情報の表示
		switch (type) {
		// 全項目
		case 24:
			// The all-items screen uses a fixed jacket and the DJ006 title.
			holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_all);
			holder.titleText.setText(context.getString(R.string.DJ006));
			break;

		// アルバム
		case 16:
			// The right padding is set only on the screens that take it, so header layouts differ
			// by screen type.
			view.setPadding(0, 0, iconWidth, 0);

			// The placeholder shows until the thumbnail task finishes.
			holder.imageView.setImageResource(R.drawable.other_player_jacket_dummy);
			ThumbnailTask task = new ThumbnailTask(holder.imageView,
					w, h, ((AlbumData)extra).getAlbum());
			// Runs on the shared thread pool so several thumbnail loads can proceed in parallel
			// instead of queueing on the serial default executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);

			// extra must be an AlbumData here; its title and artist fill the two text lines.
			holder.titleText.setText(((AlbumData)extra).getTitle() + " " + context.getString(R.string.mix_text));
			holder.subtitleText.setText(((AlbumData)extra).getArtist());
			break;

		// プレイリスト
		case 26:
			holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_playlist);
			// extra must be a String here, or the cast throws.
			holder.titleText.setText((String) extra + " " + context.getString(R.string.mix_text));
			break;

		// ジャンル
		case 23:
			holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_genre);
			holder.titleText.setText((String) extra + " " + context.getString(R.string.mix_text));
			break;

		// 年代
		case 21:
			holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_generation);
			// years_text is appended with no space before it, so "1990" becomes "1990" plus
			// years_text, then a space and mix_text.
			holder.titleText.setText((String) extra + context.getString(R.string.years_text) + " " + context.getString(R.string.mix_text));
			break;

		// テンポ
		case 28:
			holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_tempo);
			holder.titleText.setText((String) extra + " " + context.getString(R.string.mix_text));
			break;

		// フォルダ
		case 11:
			// Folder header: secondaryExtra is the thumbnail source and extra is the folder path.
			view.setPadding(0, 0, iconWidth, 0);

			holder.imageView.setImageResource(R.drawable.other_player_jacket_dummy);
			ThumbnailTask task_ = new ThumbnailTask(holder.imageView,
					w, h, (String)secondaryExtra);
			task_.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);

			// The title uses the last path segment, so "/music/rock" shows as "rock" followed by
			// mix_text, with the full path as the subtitle.
			holder.titleText.setText(new File((String)extra).getName()+ " " + context.getString(R.string.mix_text));
			holder.subtitleText.setText((String)extra);
			break;
		// アーティスト
		case 17:
			view.setPadding(0, 0, iconWidth, 0);

			holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_artist);

			holder.titleText.setText((String) extra + " " + context.getString(R.string.mix_text));
			break;

		// おすすめミックス
		case 30:
			// extra must be a ListQueryType; any value without its own case falls to the default,
			// which shows the high jacket and DJ033 title.
			ListQueryType queryType = (ListQueryType) extra;
			switch(queryType) {
			case RECOMMEND_MIX_BEAT:
				holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_beat);
				holder.titleText.setText(context.getString(R.string.DJ029) + " " + context.getString(R.string.mix_text));
				break;
			case RECOMMEND_MIX_CHIL:
				holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_chill);
				holder.titleText.setText(context.getString(R.string.DJ030) + " " + context.getString(R.string.mix_text));
				break;
			case RECOMMEND_MIX_THUMP:
				holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_thumb);
				holder.titleText.setText(context.getString(R.string.DJ031) + " " + context.getString(R.string.mix_text));
				break;
			case RECOMMEND_MIX_DISTORTION:
				holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_distortion);
				holder.titleText.setText(context.getString(R.string.DJ032) + " " + context.getString(R.string.mix_text));
				break;
			default:
				holder.imageView.setImageResource(R.drawable.tex_songlist_jacket_high);
				holder.titleText.setText(context.getString(R.string.DJ033) + " " + context.getString(R.string.mix_text));
				break;
			}
			break;

		// Built the same way as the album header of type 16.
		case 18:
			view.setPadding(0, 0, iconWidth, 0);

			holder.imageView.setImageResource(R.drawable.other_player_jacket_dummy);
			ThumbnailTask task__ = new ThumbnailTask(holder.imageView,
					w, h, ((AlbumData)extra).getAlbum());
			task__.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);

			holder.titleText.setText(((AlbumData)extra).getTitle() + " " + context.getString(R.string.mix_text));
			holder.subtitleText.setText(((AlbumData)extra).getArtist());
			break;

		// Any other type leaves the image and title as inflated or recycled.
		default:
			break;
		}

		applyEllipsize(holder.detailText);
		applyEllipsize(holder.titleText);
		// Only the subtitle may wrap, and it is cut after two lines.
		MusicUtils.setMultiLineEllipsize(holder.subtitleText, 2, ellipsizeMode);

		{
			// Detaches callbacks from both image drawables once the image has been set.
			Drawable imgBg = holder.imageView.getBackground();
			if (imgBg != null) {
				imgBg.setCallback(null);
			}
		}
		{
			Drawable imgF = holder.imageView.getDrawable();
			if (imgF != null) {
				imgF.setCallback(null);
			}
		}

		return view;
	}

	/**
	 * Builds or reuses an item row (id 1) whose child views are cached in a SongRowHolder, then
	 * fills it from getItem(position) using the layout's TrackType. Several layouts (A, G, H)
	 * write the title only into holder.label and leave the title view to getSectionView; this
	 * works because every screen using them has sections On. Value kinds not matched by an
	 * instanceof guard, and the null placeholder, leave the row's old text.
	 */
	public View getItemView(int position, View view, ViewGroup parent, Context context) {

		SongRowHolder holder = null;

		// 画面のタイプ
		if (view != null
				&& view.getId() == 1) {
			holder = (SongRowHolder)view.getTag();

		} else {

			// リスト生成
			holder = new SongRowHolder();

			// The layout comes from the screen's ListType column, so all rows of one screen share
			// a single layout.
			TrackType trackType = TrackType.fromCode(rowConfig[type][RowViewType.ListType.getValue()]);

			switch (trackType) {
			case NotAvailable:
				break;

			case TypeA:
			{
				view = LayoutInflater.from(context).inflate(R.layout.row_type_a, null);
				holder.rootLayout		= (LinearLayout) view.findViewById(R.id.section);
				holder.titleText 		= (TextView) view.findViewById(R.id.TypeA_Text1);
				holder.albumText        = (TextView) view.findViewById(R.id.TypeA_Text2);
				holder.bpmText 			= (TextView) view.findViewById(R.id.TypeA_Text3);
				holder.countText        = (TextView)view.findViewById(R.id.slash_text);
			}
			break;

			case TypeB:
			{

				view = LayoutInflater.from(context).inflate(R.layout.row_type_b, null);

				holder.rootLayout		= (LinearLayout) view.findViewById(R.id.section);
				holder.artistText 		= (TextView) view.findViewById(R.id.typeB_Text1);
				holder.albumText        = (TextView) view.findViewById(R.id.TypeB_Text2);
			}
			break;

			case TypeC:
			{
				view = LayoutInflater.from(context).inflate(R.layout.row_type_c, null);
				holder.rootLayout		= (LinearLayout) view.findViewById(R.id.section);
				holder.artistText 		= (TextView) view.findViewById(R.id.TypeC_Text1);
				holder.titleText        = (TextView) view.findViewById(R.id.TypeC_Text2);
				holder.bpmText 			= (TextView) view.findViewById(R.id.TypeC_Text3);
				holder.countText        = (TextView)view.findViewById(R.id.slash_text);
			}
			break;

			case TypeD:
			{

				view = LayoutInflater.from(context).inflate(R.layout.row_type_d, null);
				holder.rootLayout		= (LinearLayout) view.findViewById(R.id.section);
				holder.artistText 		= (TextView) view.findViewById(R.id.TypeD_Text1);
				holder.albumText         = (TextView) view.findViewById(R.id.TypeD_Text2);
				holder.imageView			= (ImageView) view.findViewById(R.id.TypeD_Image);
			}
			break;

			case TypeE:
			{

				view = LayoutInflater.from(context).inflate(R.layout.row_type_e, null);

				holder.artistText 		= (TextView) view.findViewById(R.id.TypeE_Text1);
				holder.imageView			= (ImageView) view.findViewById(R.id.TypeE_Image);
			}
			break;

			case TypeF:
			{

				view = LayoutInflater.from(context).inflate(R.layout.row_type_f, null);

				holder.timeText 			= (TextView) view.findViewById(R.id.mainInformation);
				holder.genreText			= (TextView) view.findViewById(R.id.subInformation);
				holder.progressBar		= (ProgressBar) view.findViewById(R.id.progressBar1);
			}
			break;

			case TypeG:
			{

				view = LayoutInflater.from(context).inflate(R.layout.row_type_g, null);

				holder.rootLayout		= (LinearLayout) view.findViewById(R.id.section);
				holder.titleText 		= (TextView) view.findViewById(R.id.TypeG_Text1);
				holder.albumText        = (TextView) view.findViewById(R.id.TypeG_Text2);
				holder.bpmText 			= (TextView) view.findViewById(R.id.TypeG_Text3);
				holder.checkBox 		= (CheckBox) view.findViewById(R.id.checkBox1);
			}
			break;

			case TypeH:
			{

				view = LayoutInflater.from(context).inflate(R.layout.row_type_h, null);

				holder.rootLayout		= (LinearLayout) view.findViewById(R.id.section);
				holder.titleText 		= (TextView) view.findViewById(R.id.typeH_Text1);
				holder.checkBox 		= (CheckBox) view.findViewById(R.id.checkBox1);
			}
			break;

			case TypeI:
			{

				view = LayoutInflater.from(context).inflate(R.layout.row_type_i, null);

				holder.rootLayout		= (LinearLayout) view.findViewById(R.id.section);
				holder.artistText 		= (TextView) view.findViewById(R.id.TypeI_Text1);
				holder.albumText 		= (TextView) view.findViewById(R.id.TypeI_Text2);
				holder.imageView			= (ImageView) view.findViewById(R.id.TypeI_Image);
			}
			break;

			case TypeJ:
			{

				view = LayoutInflater.from(context).inflate(R.layout.row_type_j, null);

				holder.rootLayout		= (LinearLayout) view.findViewById(R.id.section);
				holder.titleText 		= (TextView) view.findViewById(R.id.TypeJ_Text1);
				holder.artistText 		= (TextView) view.findViewById(R.id.TypeJ_Text2);
			}
			break;

			default:
				return view;
			}

			// ID・タグの設定
			view.setId(1);
			// The holder rides on the view so a recycled row skips the findViewById lookups.
			view.setTag(holder);
		}

		// On Information screens this never sees position 0, which getView sends elsewhere.
		Object value = getItem(position);

		// 各要素の表示をする
		if (value != null) {

			// A 30-unit, density-scaled right padding used only for type 17 rows.
			int padding = MusicUtils.scaleRound(30, context.getResources().getDisplayMetrics().density);

			// テキストの格納先の設定とデータの格納
			TrackType type1 = TrackType.fromCode(rowConfig[type][RowViewType.ListType.getValue()]);

			switch (type1) {
			case TypeA:
			{

				if (value instanceof MusicAccessor) {
					MusicAccessor data = (MusicAccessor)value;

					// In this layout albumText holds the artist and bpmText holds the album; the
					// title is written later from label.
					holder.albumText.setText(data.getArtist());
					applyEllipsize(holder.albumText);

					holder.bpmText.setText(data.getAlbum());
					applyEllipsize(holder.bpmText);

					applyEllipsize(holder.titleText);
					holder.label = data.getTitle();

					// 解析状態による色変更の対応
					if (!MusicUtils.isAnalyzeSuccess(data)) {
						// Tracks whose analysis did not succeed are drawn in the unanalyzed colour
						// on every text view the holder has.
						applyTextColors(context, holder, 0);
					} else {
						applyTextColors(context, holder, 1);
					}
				}
			}
			break;

			case TypeB:
			{

				// The playlist screen reads a PlaylistData and shows its getPosition value as the
				// song count.
				if (type == 25) {
					if (value instanceof PlaylistData) {
						PlaylistData data = (PlaylistData)value;

						holder.artistText.setText(data.getName());
						applyEllipsize(holder.artistText);

						// 楽曲数の表示
						String contentNumber = String.valueOf(data.getPosition()) + " " + context.getString(R.string.DJ020);
						holder.albumText.setText(contentNumber);

						holder.label = data.getName();
					}
				} else {
					if (value instanceof String) {
						String data = (String)value;

						holder.artistText.setText(data);
						applyEllipsize(holder.artistText);

						// 楽曲数の表示
						String contentNumber = String.valueOf((((ArrayList) this.extra).get(position))) + " " + context.getString(R.string.DJ020);
						holder.albumText.setText(contentNumber);

						applyEllipsize(holder.albumText);
						holder.label = data;
					}
				}
				// Aliases the title to artistText, so getSectionView writes label into the same
				// view.
				holder.titleText = holder.artistText;
			}
			break;


			case TypeC:
			{

				if (value instanceof MusicAccessor) {
					MusicAccessor data = (MusicAccessor)value;

					holder.artistText.setText(String.valueOf(data.getDetail().getName()));
					applyEllipsize(holder.artistText);

					// 再生時間の表示
					holder.bpmText.setText(formatDuration(data.getDuration()));

					holder.label = data.getTitle();
					holder.titleText.setText(holder.label);
					applyEllipsize(holder.titleText);

					// 解析状態による色変更の対応
					if (!MusicUtils.isAnalyzeSuccess(data)) {
						applyTextColors(context, holder, 0);
					} else {
						applyTextColors(context, holder, 1);
					}
				}
			}
			break;

			case TypeD:
			{

				// Position picks both the title and the jacket, so at most five rows fit.
				if (value instanceof Integer) {
					int data = (Integer)value;
					// 	楽曲数の表示
					String contentNumber = String.valueOf(data) + " " + context.getString(R.string.DJ020);
					holder.albumText.setText(contentNumber);

					holder.artistText.setText(sectionTitles[position]);
					applyEllipsize(holder.artistText);

					holder.imageView.setImageResource(jacketResIds[position]);

					Drawable imgF = holder.imageView.getDrawable();
					// getDrawable is non-null here because a resource was just set.
					imgF.setCallback(null);
				}
			}
			break;

			case TypeE:
			{
				// Only type 36 fills this layout; rows 1 and 2 are dimmed by the same cache-size
				// rule that isEnabled uses to disable them.
				if (type == 36) {
					if (value instanceof String) {
						String data = (String)value;

						holder.artistText.setText(data);
						applyEllipsize(holder.artistText);

						if (position == 1) {
							int bitmapSize = AlbumArtCache.getInstance().getSize();

							if (bitmapSize != 2 ) {
								applyTextColors(context, holder, 1);
							} else {
								applyTextColors(context, holder, 0);
							}
						}
						if (position == 2) {
							int bitmapSize = AlbumArtCache.getInstance().getSize();

							if (bitmapSize == 1 || bitmapSize == 2) {
								applyTextColors(context, holder, 0);
							} else {
								applyTextColors(context, holder, 1);
							}
						}
					}
				}
			}
			break;

			case TypeF:
			{

				if (value instanceof String) {
					String data = (String)value;
					// extra is a list of Integers: index 0 is the total, 1 is the count subtracted
					// from it for the percentage, and 2 and 3 are hours and minutes.
					ArrayList data_ = (ArrayList)this.extra;

					{
						holder.timeText.setText(data);
						applyEllipsize(holder.timeText);
						applyEllipsize(holder.genreText);

						switch (position) {
						case 0:
						{
							// トラック数０の際に、0と表示させる
							if (((Integer)data_.get(0)) == 0) {
								holder.genreText.setText("0");
							} else {
								holder.genreText.setText(String.valueOf(data_.get(position)) );
							}
						}
						break;

						case 1:
						{
							// トラック数０の際に、0と表示させる
							if (((Integer)data_.get(0)) == 0) {
								holder.genreText.setText("0");
							} else {
								holder.genreText.setText(String.valueOf(data_.get(position)) );
							}
						}
						break;

						case 2:
						{
							int temp1 = (Integer)data_.get(0);

							// トラック数０の際は、0%と表示させる
							if (temp1 == 0) {
								holder.genreText.setText("0%");
							} else {

							int temp2 = (Integer)data_.get(1);
							// Integer division truncates: total 8 with 3 remaining gives 500 / 8 =
							// 62, shown as "62%".
							int doneValue = (((temp1 - temp2)*100) / temp1);
							holder.genreText.setText(String.valueOf(doneValue) + "%");

							// プログレスバーの表示・非表示の設定をする
							int barState = doneValue == 100 ? View.INVISIBLE : View.VISIBLE;

							// The bar hides only at exactly 100, which happens only when the
							// remaining count is 0; when the total is 0 its visibility is left as
							// it was.
							holder.progressBar.setVisibility(barState);
							}
						}
						break;

						case 3:
						{
							// データが１つもない場合は「00h00m」と表示させる
							if (((Integer)data_.get(0)) == 0) {
								holder.genreText.setText("00h00m");
							} else {

							// %02d pads to two digits, so 1 hour and 5 minutes shows "01h05m".
							String minStr = String.format("%02d", data_.get(3));
							String hourStr = String.format("%02d", data_.get(2));

							holder.genreText.setText(String.valueOf(hourStr) + "h" + String.valueOf(minStr) + "m");
							}
						}
						break;
						}
					}
				}
			}
			break;

			case TypeG:
			{

				if (value instanceof MusicAccessor) {
					MusicAccessor data = (MusicAccessor)value;
					applyEllipsize(holder.titleText);

					holder.albumText.setText(data.getArtist());
					applyEllipsize(holder.albumText);

					holder.bpmText.setText(data.getAlbum());
					applyEllipsize(holder.bpmText);

					// チェックボックスの状態保持は、チェックステートハッシュマップで一元管理する
					checkedStates.put(Integer.valueOf(position), MusicUtils.isExclusion((MusicAccessor)data));

					// チェックボックス設定
					holder.checkBox.setOnCheckedChangeListener(null);
					holder.checkBox.setClickable(true);
					// setChecked runs with no listener attached, because it was removed just
					// above, so restoring a recycled row fires no change.
					if (checkedStates.get(Integer.valueOf(position)) != null) {
						holder.checkBox.setChecked((Boolean) checkedStates.get(Integer.valueOf(position)));
					} else {
						holder.checkBox.setChecked(false);
					}

					// A fresh listener is attached only after the state has been set.
					holder.checkBox.setOnCheckedChangeListener(new MusicExclusionListener(this));
					// The box carries its row position, the same key used in checkedStates.
					holder.checkBox.setTag(position);

					holder.label = data.getTitle();
				}
			}
			break;

			case TypeH:
			{

				if (value instanceof AlbumData) {
					AlbumData data = (AlbumData)value;
					// Album rows take their flag from isAlbumExclusion and other labeled rows from
					// isPlaylistExclusion.
					checkedStates.put(Integer.valueOf(position), MusicUtils.isAlbumExclusion((AlbumData)data));
					holder.label = data.getTitle();

				} else if (value instanceof LabeledItem) {
					LabeledItem data = (LabeledItem)value;
					checkedStates.put(Integer.valueOf(position), MusicUtils.isPlaylistExclusion((LabeledItem)data));
					holder.label = data.getName();
				}
				applyEllipsize(holder.artistText);

				// チェックボックス設定
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setClickable(true);
				if (checkedStates.get(Integer.valueOf(position)) != null) {
					holder.checkBox.setChecked((Boolean) checkedStates.get(Integer.valueOf(position)));
				} else {
					holder.checkBox.setChecked(false);
				}

				holder.checkBox.setOnCheckedChangeListener(new ItemExclusionListener(this));
				holder.checkBox.setTag(position);
			}
			break;

			case TypeI:
			{

				// TypeI serves three screens: album lists (15), an artist's albums (17) and
				// folders (12).
				if (type == 15) {
					if (value instanceof AlbumData) {
						AlbumData data = (AlbumData)value;

						holder.albumText.setText(String.valueOf(data.getArtist()));
						applyEllipsize(holder.albumText);

						holder.artistText.setText(String.valueOf(data.getTitle()));
						applyEllipsize(holder.artistText);

						holder.imageView.setImageResource(R.drawable.other_player_jacket_dummy);

						Drawable imgF = holder.imageView.getDrawable();
						imgF.setCallback(null);

						holder.imageView.setTag(position);

						int w = holder.imageView.getLayoutParams().width;
						int h = holder.imageView.getLayoutParams().height;

						ThumbnailTask task = new ThumbnailTask(holder.imageView,
								w, h, ((AlbumData) ((ArrayList) this.items).get(position)).getAlbum());
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);

						holder.titleText = holder.artistText;
						holder.label = data.getTitle();
					}

				} else if (type == 17) {
					if (value instanceof AlbumData) {
						AlbumData data = (AlbumData)value;

						holder.artistText.setText(String.valueOf(data.getTitle()));
						applyEllipsize(holder.artistText);

						holder.albumText.setText(String.valueOf(data.getArtist()));
						applyEllipsize(holder.albumText);

						holder.imageView.setImageResource(R.drawable.other_player_jacket_dummy);

						Drawable imgF = holder.imageView.getDrawable();
						imgF.setCallback(null);

						holder.imageView.setTag(position);

						int w = holder.imageView.getLayoutParams().width;
						int h = holder.imageView.getLayoutParams().height;

						ThumbnailTask task = new ThumbnailTask(holder.imageView,
								w, h, ((AlbumData) ((ArrayList) this.items).get(position)).getAlbum());
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);

						holder.titleText = holder.artistText;
						holder.label = data.getTitle();

						// Only type 17 rows get this right padding.
						view.setPadding(0, 0, padding, 0);
					}

				} else if (type == 12) {
					if (value instanceof String) {
						String data = (String)value;
						// Shows the folder's last path segment as the name and the full path below
						// it.
						String name = new File(data).getName();

						holder.artistText.setText(name);
						applyEllipsize(holder.artistText);

						holder.albumText.setText(data);
						applyEllipsize(holder.albumText);

						holder.imageView.setImageResource(R.drawable.other_player_jacket_dummy);

						Drawable imgF = holder.imageView.getDrawable();
						imgF.setCallback(null);

						holder.imageView.setTag(position);

						int w = holder.imageView.getLayoutParams().width;
						int h = holder.imageView.getLayoutParams().height;

						ThumbnailTask task = new ThumbnailTask(holder.imageView,
								w, h, ((AlbumData) ((ArrayList) secondaryExtra).get(position)).getAlbum());
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);

						holder.titleText = holder.artistText;
						holder.label = name;
					}
				}
			}
			break;

			case TypeJ:
			{

				if (value instanceof String) {
					String data = (String)value;

					applyEllipsize(holder.titleText);

					// extra must be a String here, and every TypeJ row shows the same subline.
					holder.albumText.setText((String)extra);
					applyEllipsize(holder.albumText);

					holder.label = data;
				}
			}
			break;

			default:
				// 適合するリストなし
				break;
			}
		}

		return view;
	}

	/**
	 * Decides whether the row shows its section letter. If label is empty the view is returned
	 * untouched, so a recycled row keeps its old header state. Otherwise a header appears at
	 * position 0, when the previous row yields no comparison string, or when the normalized first
	 * characters differ. Examples: "apple" then "Banana" gives header 'B', while "apple" then
	 * "Avocado" hides it. On sectioned Information screens, position 1's predecessor is the null
	 * placeholder, so its header always shows.
	 */
	public View getSectionView(int position, View view, ViewGroup parent,
			Context context) {

		if (view != null) {
			SongRowHolder holder = (SongRowHolder) view.getTag();

			if (TextUtils.isEmpty(holder.label)) {
				return view;
			}
			// Made visible first, then hidden again below when the letter matches the previous
			// row.
			holder.rootLayout.setVisibility(View.VISIBLE);

			char sectionChar = holder.label.charAt(0);
			sectionChar = normalizeSectionChar(sectionChar);
			if (position == 0) {
				showSectionHeader(context, holder.rootLayout, sectionChar);
			} else {
				Object obj = getItem(position - 1);

				String compareString = "";

				if (obj != null) {
					// The previous row's label is derived the same way getItemView built it for
					// this screen, so the comparison is like for like.
					if (type == 12) {
						if (obj instanceof String) {
							String data = (String)obj;
							String name = new File(data).getName();

							compareString = name;
						}
					} else if (type == 15) {
						if (obj instanceof AlbumData) {
							AlbumData data = (AlbumData)obj;
							compareString = data.getTitle();
						}

					} else if (TrackType.TypeH == TrackType.fromCode(rowConfig[type][RowViewType.ListType.getValue()])) {
						if (obj instanceof AlbumData) {
							AlbumData data = (AlbumData)obj;
							compareString = data.getTitle();
						} else {
							// Non-album entries on TypeH screens are cast to LabeledItem without a
							// check.
							LabeledItem data = (LabeledItem)obj;
							compareString = data.getName();
						}
					} else {
						if (this.mainType == ItemType.MusicAccessor.getCode()) {
							if (obj instanceof MusicAccessor) {
								MusicAccessor track = (MusicAccessor)obj;
								compareString = track.getTitle();
							}

						} else if (this.mainType == ItemType.String.getCode()) {
							if (obj instanceof String) {
								compareString = (String)obj;
							}

						} else {
							// For any other data kind only a Float predecessor gives a comparison
							// string; otherwise the header is shown.
							if (obj instanceof Float) {
								compareString = String.valueOf((Float)obj);
							}
						}
					}
				}

				if (TextUtils.isEmpty(compareString)) {
					// セクション区切り表示
					showSectionHeader(context, holder.rootLayout, sectionChar);

				} else {
					// Both characters pass through the same normalization, so 'a' and 'A' fall
					// under one header.
					if (sectionChar != normalizeSectionChar(compareString.charAt(0))) {
						// セクション区切り表示
						showSectionHeader(context, holder.rootLayout, sectionChar);
					} else {
						// セクション区切り不要
						holder.rootLayout.setVisibility(View.GONE);
					}
				}
			}

			// set title

			holder.titleText.setText(holder.label);
			// The title is written from label for every sectioned row, which is how layouts A, G
			// and H get their titles.
			applyEllipsize(holder.titleText);
		}
		return view;
	}

	/**
	 * セクションのキーレターを正規化します.
	 *
	 * @param label
	 *            正規化前のアイテムのキーレター
	 * @return 正規化後のキーレター
	 */
	private char normalizeSectionChar(char label) {

		// The category comes from MusicUtils.classifyCharacter, and only categories 0 to 3 keep a
		// letter.
		char sectionChar = label;

		// 文字種別のインデックスを求める
		final int categoryIndex = MusicUtils.classifyCharacter(sectionChar);

		// 文字種別に応じて文字を正規化する
		switch (categoryIndex) {
		case 1:
			// 小文字 --> 大文字
			sectionChar -= ('a' - 'A');
			break;
		case 0:
			break;
		case 2:
			// Full-width upper case to half-width upper case, so 'Ｃ' becomes 'C'.
			sectionChar -= ('Ａ' - 'A');
			break;
		case 3:
			// 全角小文字 --> 半角大文字
			sectionChar -= ('ａ' - 'A');
			break;
		default:
			// Any other category is grouped under '#'.
			sectionChar = '#';
			break;
		}

		// 正規化した文字を返す
		return sectionChar;
	}

	/**
	 * Formats whole seconds as MM:SS, with an HH: prefix only when there is at least one hour.
	 * 3725 gives min 62, then hour 1 and min 2, and sec = 3725 - 120 - 3600 = 5, so "01:02:05";
	 * 125 gives "02:05". Negative input is printed as the bare number, and an hour count of 100 or
	 * more keeps only its last two digits because padLeft trims longer text.
	 */
	public String formatDuration(long seconds) {

		StringBuilder duration = new StringBuilder();
		if (seconds > -1) {
			int min = (int) Math.floor(seconds / 60);
			int hour = (int) Math.floor(min / 60);
			min -= hour * 60;
			int sec = (int) (seconds - min * 60 - hour * 3600);

			StringBuilder mixTime = new StringBuilder();

			if (hour > 0) {
			mixTime.append(padLeft(hour + "", '0', 2)).append(":");
			}
			mixTime.append(padLeft(min + "", '0', 2)).append(":")
					     .append(padLeft(sec + "", '0', 2));
			duration.append(mixTime);
		} else {
			duration.append(seconds);
		}

		return duration.toString();
	}

	/**
	 * Disables the header placeholder on Information screens and, on type 36, rows 1 and 2
	 * according to the album-art cache size, matching the dimmed colours set in getItemView.
	 */
	@Override
	public boolean isEnabled(int position) {

		// Rows are enabled unless one of the rules below turns them off.
		boolean isEnabled = true;

		// 行タイプの取得
		int detailSetting = rowConfig[type][RowViewType.RowType.getValue()];

		if (position == 0 && detailSetting == DetailType.Information.getCode()) {
			// タッチは出来ない、無効項目にする
			isEnabled = false;
		}

		// 状態によってposition=1,2を無効項目にする
		if (this.type == 36) {
			if (position == 1) {
				int bitmapSize = AlbumArtCache.getInstance().getSize();
				if (bitmapSize == 2) {
					isEnabled = false;
				}
			}
			if (position == 2) {
				int bitmapSize = AlbumArtCache.getInstance().getSize();

				if (bitmapSize == 1 || bitmapSize == 2) {
					isEnabled = false;
				}
			}
		}

		return isEnabled;
	}

	/**
	 * セクション区切り項目を表示します.
	 *
	 * @param context
	 *            コンテキスト
	 * @param sectionArea
	 *            セクション表示エリア
	 * @param sectionChar
	 *            セクション文字
	 */
	private void showSectionHeader(final Context context, final LinearLayout sectionArea, final char sectionChar) {
		// Clears old children so a recycled section area never stacks two letters.
		sectionArea.removeAllViewsInLayout();

		// 背景色の設定
		int color = context.getResources().getColor(R.color.section_background);
		sectionArea.setBackgroundColor(color);

		// テキストビューの生成とパラメータの設定
		TextView text = new TextView(context.getApplicationContext());
		text.setTextColor(Color.WHITE);
		text.setText(String.valueOf(sectionChar));
		text.setTextSize(20.0f);
		text.setPadding(15, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		applyEllipsize(text);

		// テキストビューの追加
		sectionArea.addView(text);
	}

	/**
	 * Any analyzeState other than 1 selects the unanalyzed colour. Title and artist get list_main,
	 * and album, bpm and count get list_sub; views the layout does not have are null and skipped.
	 */
	private void applyTextColors(Context context, SongRowHolder holder,
			int analyzeState) {

		if (holder.titleText != null) {
			int color = analyzeState == 1 ? context.getResources().getColor(R.color.list_main) : context.getResources().getColor(R.color.unanalyzed_song);
			applyTextColor(holder.titleText, color);
		}
		if (holder.artistText != null) {
			int color = analyzeState == 1 ? context.getResources().getColor(R.color.list_main) : context.getResources().getColor(R.color.unanalyzed_song);
			applyTextColor(holder.artistText, color);
		}
		if (holder.albumText != null) {
			int color = analyzeState == 1 ? context.getResources().getColor(R.color.list_sub) : context.getResources().getColor(R.color.unanalyzed_song);
			applyTextColor(holder.albumText, color);
		}
		if (holder.bpmText != null) {
			int color = analyzeState == 1 ? context.getResources().getColor(R.color.list_sub) : context.getResources().getColor(R.color.unanalyzed_song);
			applyTextColor(holder.bpmText, color);
		}
		if (holder.countText != null) {
			int color = analyzeState == 1 ? context.getResources().getColor(R.color.list_sub) : context.getResources().getColor(R.color.unanalyzed_song);
			applyTextColor(holder.countText, color);
		}
	}

	/**
	 * Null-safe, so holders with views the layout did not provide can be passed.
	 */
	private void applyTextColor(TextView item, int color) {

		if (null != item) {
			item.setTextColor(color);
		}
	}

	/**
	 * TextViewにellipsizeを設定します.
	 *
	 * @param item
	 *            設定対象TextView
	 */
	private void applyEllipsize(TextView item) {
		// Null views are skipped, so layouts that lack a field can share the same calls.
		if (item != null) {
			MusicUtils.setSingleLineEllipsize(item, ellipsizeMode);
		}
	}


	/**
	 * Uses the same placeholder rule as the constructor; on Information screens a non-List
	 * argument is ignored and the old items stay. The method does not call notifyDataSetChanged
	 * itself.
	 */
	public void setItems(Object items) {

		if (rowConfig[this.type][RowViewType.RowType.getValue()] == DetailType.Information.getCode()) {
			 // 最初の行に情報表示する為にListに先頭行を追加する
			if (items instanceof List) {
				ArrayList items_ = (ArrayList) ((ArrayList) items).clone();
				items_.add(0, null);

				this.items = items_;
			}

		} else {
			this.items = items;
		}
	}

	/**
	 * The new value must have the shape this screen's type expects, as described on the field.
	 */
	public void setExtra(Object extra) {
		this.extra = extra;
	}


	/**
	 * For type 12 this list must stay aligned with items, since rows read it by position.
	 */
	public void setSecondaryExtra(Object secondaryExtra) {
		this.secondaryExtra = secondaryExtra;
	}

	/**
	 * Replaces the shared map; TypeG and TypeH binds still overwrite the entries for the positions
	 * they draw.
	 */
	public void setCheckedStates(HashMap map) {

		checkedStates = map;
	}

	/**
	 * Left-pads text with the given character up to length. For example, ("5", '0', 2) gives "05".
	 * Longer text keeps its last length characters. Null gives length copies of the pad character.
	 */
	public static String padLeft(String text, char to, int length) {
		int delta = 0;
		if (text == null) {
			// nullの場合は埋め文字のみを返す
			text = "";
			delta = length;
		} else if (text.length() > length) {
			// Example: ("123", '0', 2) keeps "23".
			text = text.substring(text.length() - length);
		} else if (text.length() < length) {
			delta = length - text.length();
		}

		// When the text already has the requested length, delta stays 0 and it is returned
		// unchanged.
		if (delta != 0) {
			char[] spaces = new char[delta];
			Arrays.fill(spaces, to);
			text = new String(spaces) + text;
		}
		return text;
	}
}
