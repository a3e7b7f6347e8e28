/*
 * Static helpers for the music app, grouped around track lists, mix naming, view sizing, genre
 * code grouping and device statistics. Track lists come in as raw ArrayLists of MediaItem and are
 * searched, rotated in place, wrapped into SongList containers or converted field by field into
 * MusicAccessor objects; isTrackAnalyzed reuses that conversion before testing the analysis
 * status. Mix names are built from string resources, with a stock title or the application's title
 * for category mixes, and toMixTypeCode maps list query codes to mix codes. The class keeps no
 * mutable state of its own, so its methods can be called in any order. getCurrentMixName is the
 * only method that reads the application's static mix type.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.content.Context;
import android.graphics.Paint;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.musicdb.AlbumData;
import jp.selvedex.mle.android.mixtrax.musicdb.TrackInfo;

public class MusicUtils {
    /**
     * The MIME types that isAudioMimeType accepts, compared by exact, case-sensitive string
     * equality.
     */
    public static final String[] audioMimeTypes = { "audio/mpeg", "audio/mp4", "audio/3gpp", "audio/x-wav", "audio/wav",
        "audio/aac", "audio/aac-adts", "audio/x-ms-wma" };

    /**
     * 曲の検索. 
     * @param list 対象リスト
     * @param index 検索する index
     */
    @SuppressWarnings("unchecked")
    public static ScanResult findSongIndex(final ArrayList list, final int index) {
        // Scans linearly for the first MediaItem whose getIndex equals index. For items with
        // indices [7, 3, 9] and index 3, found is true and count is 1. When nothing matches, found
        // is false and count stays 0, so callers must check found, because 0 is also a valid
        // position.
        final ScanResult result = new ScanResult();
        result.found = false;
        result.count = 0;
        final int max = list.size();
        for (int i = 0; i < max; i++) {
            if (index == ((MediaItem) list.get(i)).getIndex()) {
                result.found = true;
                result.count = i;
                break;
            }
        }
        return result;
    }

    /**
     * 選曲された index から楽曲リストのローテートを行います.
     * @param idx 選曲された index
     * @param list 対象リスト
     */
    @SuppressWarnings("unchecked")
    public static ArrayList rotateSongList(final int idx, final ArrayList list) {
        // Copies the tail from idx onward, then the head before idx, and writes the result back
        // into the caller's list. The method returns that same instance, not a new one. For [a, b,
        // c, d] and idx 2, the list becomes [c, d, a, b]. An idx of 0 or size() leaves the order
        // unchanged, while an idx above size() makes the second loop read past the end.
        final ArrayList tmpList = new ArrayList();

        for (int i = idx; i < list.size(); i++) {
            tmpList.add((MediaItem) list.get(i));
        }
        for (int i = 0; i < idx; i++) {
            tmpList.add((MediaItem) list.get(i));
        }
        list.clear();
        list.addAll(tmpList);

        return list;
    }

    /**
     * クエリータイプと曲リストから、呼び出し側・呼び出し先にわたす曲リストの形式に変換します。
     * @param type クエリータイプ
     * @param oldMeta 楽曲データ
     * @param meta トラックインフォ
     */
    @SuppressWarnings("unchecked")
    public static ArrayList createSongLists(final ListQueryType type, final ArrayList oldMeta, final TrackInfo meta) {
        // Each query type selects which source lists are wrapped, giving between zero and three
        // SongList entries. Every track-list type wraps oldMeta alone and never touches meta. The
        // other types read only from meta, so meta must be non-null for them. A type not named
        // here falls to default and returns an empty list.
        ArrayList newMeta = new ArrayList();
        SongList songlist0 = new SongList();
        SongList songlist1 = new SongList();
        SongList songlist2 = new SongList();

        switch (type) {
        case ALL_TRACK_LIST:
        case GENERATION_TRACK_LIST_INCLUDE:
        case GENERATION_TRACK_LIST:
        case STORING_FOLDER_NAME_TRACK_LIST:
        case ALBUM_TRACK_LIST:
        case ARTIST_TRACK_LIST:
        case GENRE_TRACK_LIST:
        case BPM_TRACK_LIST:
        case PLAYLIST_TRACK_LIST:
        case RECOMMEND_MIX_BEAT:
        case RECOMMEND_MIX_CHIL:
        case RECOMMEND_MIX_THUMP:
        case RECOMMEND_MIX_DISTORTION:
        case RECOMMEND_MIX_HIGH:
        case ALBUM_TRACK_PLAYLIST:
        case ANALYZED:
        case UN_ANALYZED:
        case NON_UPLOADED_ANALYZED_MUSIC:
        case NON_UPLOADED_MUSIC_INFO:
        case CART_ADDITION_TRACK_LIST:
        case PLAYBACK_OK_MUSIC:
        case ALL_DB_LIST: // all songs
            // トラックデータをコピー
            songlist0.setItems(oldMeta);
            newMeta.add(songlist0);
            break;

        case ALBUM_DATA_LIST:
        case ARTIST_ALBUM_LIST: 
        case ALBUM_DATA_ALL_LIST:
            // アルバムデータをコピー
            songlist0.setItems(meta.getTracks());
            newMeta.add(songlist0);
            break;

        case ARTIST_ALL_LIST: // アーティスト一覧
            songlist0.setItems(meta.getHistory());
            newMeta.add(songlist0);
            break;

        case ARTIST_LIST_TRACK_NUM: // アーティスト+曲数
        case GENRE_LIST_TRACK_NUM: // ジャンル+曲数
        case GENERATION_LIST_TRACK_NUM: // 年代+曲数       
            // Entry 0 holds the names and entry 1 their track counts. Callers read the two entries
            // as parallel lists by position.
            songlist0.setItems(meta.getGenres());
            newMeta.add(songlist0);
            // 楽曲数をコピー
            songlist1.setItems(meta.getPlaylists());
            newMeta.add(songlist1);
            break;
        case FOLDER_LIST_TRACK_NUM :
            songlist0.setItems(meta.getGenres());
            newMeta.add(songlist0);
            songlist1.setItems(meta.getPlaylists());
            newMeta.add(songlist1);
            // Folder lists add a third entry taken from the track list, so callers of this type
            // get three entries instead of two.
            songlist2.setItems(meta.getTracks());
            newMeta.add(songlist2);
            break;
        case BPM_LIST_TRACK_NUM :
            //パスをコピー
            songlist0.setItems(meta.getFolders());
            newMeta.add(songlist0);
            //楽曲数をコピー
            songlist1.setItems(meta.getPlaylists());
            newMeta.add(songlist1);
            break;
        case PLAYLIST_LIST_TRACK_NUM :
            songlist0.setItems(meta.getAlbums());
            newMeta.add(songlist0);
            break;

        default:
            break;
        }

        return newMeta;
    }

    public static void setSingleLineEllipsize(final TextView textView, final TextUtils.TruncateAt where) {
        // Only START, MIDDLE and END are applied. MARQUEE or null leaves the view untouched,
        // including its line setting.
        if (where == TextUtils.TruncateAt.START || where == TextUtils.TruncateAt.MIDDLE
                || where == TextUtils.TruncateAt.END) {
            // 必ずシングルライン
            textView.setSingleLine();
            textView.setEllipsize(where);
        }
    }

    /**
     * setLines fixes the view to exactly maxLines lines, not just a maximum, so short text still
     * takes that height. As with the single-line variant, other truncation values change nothing.
     */
    public static void setMultiLineEllipsize(final TextView textView, final int maxLines, final TextUtils.TruncateAt where) {
        if (where == TextUtils.TruncateAt.START || where == TextUtils.TruncateAt.MIDDLE
                || where == TextUtils.TruncateAt.END) {
            textView.setSingleLine(false);
            textView.setEllipsize(where);
            textView.setLines(maxLines);
        }
    }

    /**
     * Converts one item by wrapping it in a one-element list and passing it through
     * toMusicAccessors, so both paths map fields the same way. mediaItem must be non-null, because
     * the conversion loop dereferences each element.
     */
    public static MusicAccessor toMusicAccessor(final MediaItem mediaItem) {
        ArrayList<MusicAccessor> resultAccessor = new ArrayList<MusicAccessor>();
        MusicAccessor musicAccessor = new MusicAccessor();

        ArrayList<MediaItem> resultMediaItem = new ArrayList<MediaItem>();
        resultMediaItem.add(mediaItem);

        resultAccessor = toMusicAccessors(resultMediaItem);

        musicAccessor = resultAccessor.get(0);

        return musicAccessor;
    }

    /**
     * MediaItemリストからMusicAccessorリストへの変換を行う.
     */
    public static ArrayList toMusicAccessors(final ArrayList mediaItemList) {
        // A null input gives an empty list. Otherwise the output has the same size and order as
        // the input, one new MusicAccessor per MediaItem, with each field copied from the getter
        // shown. Each item's getDetails and getInfoRef must be non-null.
        ArrayList<MusicAccessor> musicAccessors = new ArrayList<MusicAccessor>();
        if (mediaItemList != null) {
            for (int i = 0; i < mediaItemList.size(); i++) {
                musicAccessors.add(new MusicAccessor());
                musicAccessors.get(i).setListIndex(((MediaItem) mediaItemList.get(i)).getIndex());
                musicAccessors.get(i).setTitle(((MediaItem) mediaItemList.get(i)).getTitle());
                musicAccessors.get(i).setAlbum(((MediaItem) mediaItemList.get(i)).getAlbum());
                musicAccessors.get(i).getDetail().setName(((MediaItem) mediaItemList.get(i)).getDetails().getName());
                musicAccessors.get(i).setPath(((MediaItem) mediaItemList.get(i)).getComment());
                musicAccessors.get(i).getDetail().setFileSize(((MediaItem) mediaItemList.get(i)).getDetails().getOffset());
                musicAccessors.get(i).getDetail().setDuration(((MediaItem) mediaItemList.get(i)).getDetails().getDuration());
                musicAccessors.get(i).getDetail().setFilePath(((MediaItem) mediaItemList.get(i)).getDetails().getNote());
                musicAccessors.get(i).setDuration(((MediaItem) mediaItemList.get(i)).getFileSize());
                musicAccessors.get(i).setArtist(((MediaItem) mediaItemList.get(i)).getArtist());
                musicAccessors.get(i).setGenre(((MediaItem) mediaItemList.get(i)).getGenre());
                musicAccessors.get(i).setVolume(((MediaItem) mediaItemList.get(i)).getPlayerX());
                musicAccessors.get(i).setTempo(((MediaItem) mediaItemList.get(i)).getTrackNumber());
                musicAccessors.get(i).setAnalyzeStatus(((MediaItem) mediaItemList.get(i)).getInfoRef().analyze);
                musicAccessors.get(i).setExclusion(((MediaItem) mediaItemList.get(i)).getInfoRef().exclusion);
                musicAccessors.get(i).setExistence(((MediaItem) mediaItemList.get(i)).getExistenceState());
            }
        }
        return musicAccessors;
    }

    /**
     * 秒に変換.
     */
    public static int toSeconds(final int milliSeconds) {
        // Integer division truncates toward zero, so 1999 ms gives 1 and -1500 ms gives -1.
        return milliSeconds / 1000;
    }

    /**
     * 楽曲カートのMIX種別の名前を取得する.
     * @param mixType 設定するMIX種別タイプ
     * @param stockTitle 設定するストック名
     */
    public static String getMixTypeName(final Context context, final MixType mixType, final String stockTitle) {
        // A null context returns an empty string before any resource lookup. A null mixType
        // returns the plain mix word.
        final StringBuilder mixNameSb = new StringBuilder();

        /*リソースからmix文字列を取得*/
        if (context == null) {
            Logger.logWarning("context is null");
            return "";
        } else if (mixType == null) {
            Logger.logWarning("mixType is null");
            mixNameSb.append(context.getString(R.string.mix_text));
            return mixNameSb.toString();
        }

        switch (mixType) {
        case RECOMMEND_BEAT_MIX:
            mixNameSb.append(context.getString(R.string.DJ029));
            mixNameSb.append(" ");
            mixNameSb.append(context.getString(R.string.mix_text));
            break;
        case RECOMMEND_CHIL_MIX:
            mixNameSb.append(context.getString(R.string.DJ030));
            mixNameSb.append(" ");
            mixNameSb.append(context.getString(R.string.mix_text));
            break;
        case RECOMMEND_THUMP_MIX:
            mixNameSb.append(context.getString(R.string.DJ031));
            mixNameSb.append(" ");
            mixNameSb.append(context.getString(R.string.mix_text));
            break;
        case RECOMMEND_DISTORTION_MIX:
            mixNameSb.append(context.getString(R.string.DJ032));
            mixNameSb.append(" ");
            mixNameSb.append(context.getString(R.string.mix_text));
            break;
        case RECOMMEND_HIGH_MIX:
            mixNameSb.append(context.getString(R.string.DJ033));
            mixNameSb.append(" ");
            mixNameSb.append(context.getString(R.string.mix_text));
            break;
        case ALL_MIX:
            mixNameSb.append(context.getString(R.string.DJ006));
            break;
        case ALBUM:
            /* FALL THROUGH */
        case ARTIST:
            /* FALL THROUGH */
        case GENRE:
            /* FALL THROUGH */
        case PLAYLIST:
            /* FALL THROUGH */
        case FOLDER_MIX:
            // Category mixes put the stock title first. When stockTitle is null, nothing is
            // appended and the method returns an empty string.
            if (null != stockTitle) {
                mixNameSb.append(stockTitle);
                mixNameSb.append(" ");
                mixNameSb.append(context.getString(R.string.mix_text));
            }
            break;
        // With a stock title of "120", this builds "120", a space, the BPM word, a space, then the
        // mix word.
        case TEMPO:
            if (null != stockTitle) {
                mixNameSb.append(stockTitle);
                mixNameSb.append(" ");
                mixNameSb.append(context.getString(R.string.bpm_text));
                mixNameSb.append(" ");
                mixNameSb.append(context.getString(R.string.mix_text));
            }
            break;
        case YEAR:
            // Unlike the other branches, the years word follows the title with no space between
            // them, and only then comes the space before the mix word.
            if (null != stockTitle) {
                mixNameSb.append(stockTitle);
                mixNameSb.append(context.getString(R.string.years_text));
                mixNameSb.append(" ");
                mixNameSb.append(context.getString(R.string.mix_text));
            }
            break;
        default:
            // MIX以外の場合
            mixNameSb.append(context.getString(R.string.mix_text));
            Logger.logWarning("Nothihng mixType =" + mixType);
            break;
        }
        return mixNameSb.toString();
    }

    /**
     * アプリケーションが保持する楽曲カートのMIX種別の名前を取得する.
     * @param context Context
     * @param application MixTraxApplication
     */
    public static String getCurrentMixName(final Context context, final MixTraxApplication application) {
        // The mix type comes from the application's static getter and is rebuilt from its code,
        // not from the application argument. context must be non-null because no branch checks it.
        // application is dereferenced only for the category types.
        final MixType mixType = MixType.fromCode(MixTraxApplication.getMixType().getCode());
        String mixName = "";
        if (null == mixType) {
            mixName = "OTHER " + context.getString(R.string.mix_text);
            return mixName;
        }
        switch (mixType) {
        case RECOMMEND_BEAT_MIX:
            mixName = context.getString(R.string.DJ029) + " " + context.getString(R.string.mix_text);
            break;
        case RECOMMEND_CHIL_MIX:
            mixName = context.getString(R.string.DJ030) + " " + context.getString(R.string.mix_text);
            break;
        case RECOMMEND_THUMP_MIX:
            mixName = context.getString(R.string.DJ031) + " " + context.getString(R.string.mix_text);
            break;
        case RECOMMEND_DISTORTION_MIX:
            mixName = context.getString(R.string.DJ032) + " " + context.getString(R.string.mix_text);
            break;
        case RECOMMEND_HIGH_MIX:
            mixName = context.getString(R.string.DJ033) + " " + context.getString(R.string.mix_text);
            break;
        case ALL_MIX:
            mixName = context.getString(R.string.DJ006);
            break;
        case ALBUM:
            /* FALL THROUGH */
        case ARTIST:
            /* FALL THROUGH */
        case GENRE:
            /* FALL THROUGH */
        case TEMPO:
            /* FALL THROUGH */
        case YEAR:
            /* FALL THROUGH */
        case PLAYLIST:
            /* FALL THROUGH */
        case FOLDER_MIX:
            // Category mixes show the title stored in the application instead of a name built from
            // resources.
            mixName = application.getTitle();
            break;
        default:
            // 上記以外の場合
            mixName = "OTHER " + context.getString(R.string.mix_text);
            break;
        }
        return mixName;
    }

    /**
     * リストタイプをMIXTypeに変換.
     * @param queryType listtypeCode
     */
    public static int toMixTypeCode(final int queryType) {
        // Query types with no case here map to ALL_MIX. Several query types share one mix type:
        // both album list types and ARTIST_ALBUM_LIST give ALBUM, and both generation list types
        // give YEAR.
        MixType mixType;
        final ListQueryType listQueryType = ListQueryType.fromValue(queryType);
        switch (listQueryType) {
        case RECOMMEND_MIX_BEAT:
            mixType = MixType.RECOMMEND_BEAT_MIX;
            break;
        case RECOMMEND_MIX_CHIL:
            mixType = MixType.RECOMMEND_CHIL_MIX;
            break;
        case RECOMMEND_MIX_THUMP:
            mixType = MixType.RECOMMEND_THUMP_MIX;
            break;
        case RECOMMEND_MIX_DISTORTION:
            mixType = MixType.RECOMMEND_DISTORTION_MIX;
            break;
        case RECOMMEND_MIX_HIGH:
            mixType = MixType.RECOMMEND_HIGH_MIX;
            break;
        case ALBUM_TRACK_LIST:
            /* FALL THROUGH */
        case ALBUM_TRACK_PLAYLIST:
            mixType = MixType.ALBUM;
            break;
        case ARTIST_TRACK_LIST:
            mixType = MixType.ARTIST;
            break;
        case GENRE_TRACK_LIST:
            mixType = MixType.GENRE;
            break;
        case BPM_TRACK_LIST:
            mixType = MixType.TEMPO;
            break;
        case GENERATION_TRACK_LIST:
            mixType = MixType.YEAR;
            break;
        case ALL_TRACK_LIST:
            mixType = MixType.ALL_MIX;
            break;
        case PLAYLIST_TRACK_LIST:
            mixType = MixType.PLAYLIST;
            break;
        case ARTIST_ALBUM_LIST:
            mixType = MixType.ALBUM;
            break;
        case GENERATION_TRACK_LIST_INCLUDE:
            mixType = MixType.YEAR;
            break;
        default:
            mixType = MixType.ALL_MIX;
            break;
        }
        return mixType.getCode();
    }

    /**
     * Adding 0.5 before truncation rounds halves up for non-negative products: 15 × 1.5 = 22.5
     * becomes 23. For negative products, truncation moves toward zero, so -22.5 becomes -22.
     */
    public static int scaleRound(final int value, final float scale) {
        return (int) (value * scale + 0.5f);
    }

    public static int scaleRoundDouble(final double value, final float scale) {
        // The double product is narrowed to float before 0.5 is added, so very large or very
        // precise values round at float precision.
        return (int) ((float) (value * scale) + 0.5f);
    }

    /**
     * mimeType must be non-null, since equals is called on it. Matching is exact, so "audio/MPEG"
     * or a type carrying parameters returns false.
     */
    public static boolean isAudioMimeType(final String mimeType) {
        boolean result = false;
        for (final String type : audioMimeTypes) {
            if (mimeType.equals(type)) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    public static boolean isTrackAnalyzed(final MediaItem mediaItem) {
        // Converts the item into a temporary accessor only to read its analysis status. A null
        // item fails inside the conversion, not here.
        return isAnalyzeSuccess(toMusicAccessor(mediaItem));
    }
    
    public static boolean isAnalyzeSuccess(final MusicAccessor musicAccessor) {
        // A null accessor, or any status other than ANALYZE_SUCCESS, gives false.
        boolean result = false;
        if (musicAccessor != null) {
            if (musicAccessor.getAnalyzeStatus() == AnalyzeStatus.ANALYZE_SUCCESS) {
                result = true;
            }
        }
        return result;
    }
    
    public static boolean containsAnalyzed(final List musicAccessorList) {
        // Stops at the first successfully analyzed element. An empty list gives false, and null
        // elements count as not analyzed. Every element must be a MusicAccessor, or the loop's
        // cast throws.
        boolean result = false;
        for (MusicAccessor musicAccessor : (List<MusicAccessor>) musicAccessorList) {
            if (isAnalyzeSuccess(musicAccessor)) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    public static boolean isExclusion(final MusicAccessor musicAccessor) {
        // True only for a non-null accessor whose exclusion state is EXCLUSION.
        boolean result = false;
        if (musicAccessor != null) {
            if (musicAccessor.getExclusion() == ExclusionState.EXCLUSION) {
                result = true;
            }
        }
        return result;
    }
    
    public static boolean isAlbumExclusion(AlbumData album) {
        // For albums, the exclusion state is read from getCategory. A null album counts as not
        // excluded.
        boolean result = false;
        if (album != null) {
            if (album.getCategory() == ExclusionState.EXCLUSION) {
                result = true;
            }
        }
        return result;
    }
    
    public static boolean isPlaylistExclusion(LabeledItem playlist) {
        // For playlists, the exclusion state is read from getItem. A null playlist counts as not
        // excluded.
        boolean result = false;
        if (playlist != null) {
            if (playlist.getItem() == ExclusionState.EXCLUSION) {
                result = true;
            }
        }
        return result;
    }
    
    // ヘルプ情報表示データを生成する
    public static String getHelpText(final Context context,boolean showMenu) {
	    // A null context returns null, not an empty string, so callers must handle null.
	    if (context == null) {
	        return null;
	    }

        StringBuilder sb = new StringBuilder();
        // Both branches join six resource strings. Blank lines appear only after the first string
        // and before the last; the middle strings are appended with no separators.
        if(showMenu == true) {
            //Menu表示
            sb.append(context.getResources().getString(R.string.DJ049_1) + "\n\n");
            sb.append(context.getResources().getString(R.string.DJ010_3));
            sb.append(context.getResources().getString(R.string.DJ011_3));
            sb.append(context.getResources().getString(R.string.DJ010_4));
            sb.append(context.getResources().getString(R.string.DJ010_5));
            sb.append(context.getResources().getString(R.string.DJ010_6) + "\n\n" + 
                                context.getResources().getString(R.string.DJ049_7));
    	}else {
            //通常表示
            sb.append(context.getResources().getString(R.string.DJ010_1) + "\n\n");
            sb.append(context.getResources().getString(R.string.DJ010_3));
            sb.append(context.getResources().getString(R.string.DJ010_2));
            sb.append(context.getResources().getString(R.string.DJ010_4));
            sb.append(context.getResources().getString(R.string.DJ010_5));
            sb.append(context.getResources().getString(R.string.DJ010_6) + "\n\n" + context.getResources().getString(R.string.DJ010_7));
    	}
        return sb.toString();
    }
    
    /** 
     * リストビューの高さを、全項目とその区切り線が収まる高さに設定する
     *  
     * @param listView リストビュー 
     */  
    
    public static void setListViewHeightToContent(final ListView listView) {  
        // リストビューデータ 
        final MixAdapter  listAdapter = (MixAdapter) listView.getAdapter();  
        // Measures the whole list view with no size limit and uses that measured height as the
        // per-item height. The adapter must be a MixAdapter, or the cast above throws.
        listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);  
        // 全項目の高さを計算する
        final int totalHeight = listView.getMeasuredHeight() * listAdapter.getCount();  

        // 区切り線の高さを加算する
        final int height = totalHeight + (listView.getDividerHeight() * listAdapter.getCount());  

        // setting new height 
        final ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // The new height is the measured height × item count plus the divider height × item count.
        // For example, a 60 px measure, 5 items and a 2 px divider give 310 px. The view's layout
        // params must already exist.
        params.height = height;  
        listView.setLayoutParams(params);  
        listView.requestLayout();  
    }  
    
    /**
     * 先頭3桁が同じジャンルコードは曲数を集計し、
     * 末尾を0にしたコードにまとめる
     */
    public static void groupByPrefix(final TrackInfo trackInfo) {
        // genres and playlists are read as parallel lists, a code at each index and its track
        // count at the same index. playlists must be at least as long as genres. A null trackInfo
        // leaves everything unchanged.
        final ArrayList<String> newG = new ArrayList<String>();
        final ArrayList<Integer> newP = new ArrayList<Integer>();
        
        if(trackInfo != null) {
            
            for(int i = 0; i < trackInfo.getGenres().size() ; i++) {
                
                final String g = (String) trackInfo.getGenres().get(i);
                final Integer p = (Integer) trackInfo.getPlaylists().get(i);

                // コードを持たないものはカウントしない
                if(!isFourDigitCode(g)) {
                    continue;
                }
                
                boolean added = false;
                for(int j = 0; j < newG.size(); j++) {
                    // Stored codes already end in "0", so comparing their first three characters
                    // with the new code's prefix finds the group. Groups keep the order in which
                    // each prefix first appears.
                    if(newG.get(j).substring(0, 3).equals(g.substring(0, 3))) {
                        // 一致するものはジャンルコードはそのままプレイリストにカウント追加
                        int pCount = newP.get(j);
                        pCount += p;
                        newP.set(j, pCount);
                        added = true;
                        break;
                    }
                }
                
                if(!added) {
                    // 一致が無かったので全く違うジャンルとみなして追加する
                    newG.add(g.substring(0, 3) + "0");
                    newP.add(p);
                }
            }
            
            // 変更を反映
            trackInfo.setGenres(newG);
            trackInfo.setPlaylists(newP);
        }
    }
    
    /*
     * 4桁のジャンルコードを持つものかどうかを返す
     */
    public static boolean isFourDigitCode(final String genreString) {

        // genreString must be non-null. The test needs length 4 and an ASCII digit as the first
        // character only, so "1abc" passes and the remaining three characters are not checked.
        if(4 != genreString.length()) {
            return false;
        }
        
        if(genreString.substring(0, 1).equals("0")
               || genreString.substring(0, 1).equals("1")
               || genreString.substring(0, 1).equals("2")
               || genreString.substring(0, 1).equals("3")
               || genreString.substring(0, 1).equals("4")
               || genreString.substring(0, 1).equals("5")
               || genreString.substring(0, 1).equals("6")
               || genreString.substring(0, 1).equals("7")
               || genreString.substring(0, 1).equals("8")
               || genreString.substring(0, 1).equals("9")) {
            
            return true;
        }
        return false;
    }
    
    /**
     * CPUの使用率を返す
     */
    public static int getCpuUsage() {
        // Returns a percentage computed from two readings of the first line of /proc/stat, taken
        // about DELAY ms apart and divided by the CPU count from the possible-CPU range. Any
        // IOException gives 0.
        final int DELAY = 500; // 500ミリ秒間の計測
        RandomAccessFile reader0 = null;
        RandomAccessFile reader = null;
        int usage = 0;

        try {
            // The possible-CPU file is read first and closed right away, so only the stat file
            // stays open during the pause.
            reader0 = new RandomAccessFile("/sys/devices/system/cpu/possible", "r");
            final String line = reader0.readLine();
            reader0.close();
            reader0 = null;
            // The line is split on "-" into the first and last CPU number ("0-3", or "0" for one
            // CPU), so the CPU count is last - first + 1.
            final String[] cols0 = line.split("-");

            reader = new RandomAccessFile("/proc/stat", "r");

            String load = reader.readLine();
            // Counter fields are picked by position after splitting on single spaces, so the first
            // line's layout decides which columns are summed.
            String[] toks = load.split(" ");

            final long idle1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]);
            final long cpu1 = System.currentTimeMillis();

            try {
                // An interrupt only ends the pause early. The elapsed time is measured separately,
                // so the result is still scaled to the real interval.
                Thread.sleep(DELAY);
            } catch (InterruptedException e) {
                // ignore
            }
            // Rewinding to the start re-reads the first line with fresh counter values, without
            // reopening the file.
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            reader = null;
            toks = load.split(" ");
            final long idle2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]);
            final long cpu2 = System.currentTimeMillis();
            // The first three counters are sampled before and after a pause of about DELAY ms, and
            // their growth is scaled against the elapsed wall time divided by 10. For example,
            // with 500 ms elapsed the divisor is 50, so a growth of 100 gives 100 / 50 * 100 = 200
            // before the per-CPU division below.
            usage = (int) ((float) (idle2 - idle1) / ((cpu2 - cpu1) / 10) * 100);
            // Dividing by the CPU count gives a per-CPU figure. For "0-3" the count is 3 - 0 + 1 =
            // 4, so 200 becomes 50.
            usage = (int) usage / (Integer.parseInt(cols0[cols0.length - 1].trim()) - Integer.parseInt(cols0[0].trim()) + 1);
        } catch (IOException ex) {
            usage = 0;
        } finally {
            // Either reader is still non-null here only if an exception skipped its close, and the
            // finally block closes it without replacing the result.
            if (reader0 != null) {
                try {
                    reader0.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
        return usage;
    }
    
    /**
     * 指定パスのストレージの空き容量を返す
     */
    public static long getAvailableBytes(File mediaStorage) {
        long retval;
        try {
            // Casting to long before the multiply keeps large volumes from overflowing int. A path
            // that StatFs rejects with IllegalArgumentException reports 0 bytes.
            final StatFs stat = new StatFs(mediaStorage.getAbsolutePath());
            retval = stat.getBlockSize() * (long) stat.getAvailableBlocks();
        } catch (IllegalArgumentException e) {
            retval = 0;
        }
        return retval;
    }
    
    /**
     * メモリの使用量を取得
     */
    public static long getMemoryUsagePercent() {
        // Used heap is total minus free, as a share of the maximum heap the runtime may grow to.
        // Integer division truncates: 48 MB used of 128 MB gives 4800 / 128 = 37.
        final Runtime runtime = Runtime.getRuntime();
        final long max = runtime.maxMemory();
        final long total = runtime.totalMemory();
        final long free = runtime.freeMemory();
        return (total - free) * 100 / max;
    }
    
    /**
     * @param aChar
     * @return 種類コード
     * 0:英字大文字(ASCII)
     * 1:英字小文字(ASCII)
     * 2:英字大文字(全角)
     * 3:英字小文字(全角)
     * 4:その他
     */
    public static int classifyCharacter(final int aChar) {
        // The input is compared as a numeric code value. Only Latin letters, in ASCII or fullwidth
        // form, get codes 0 to 3; digits, kana and every other character give 4.
        if((0x0041 <= aChar) && (aChar <= 0x005A)) {
            //①A～Z
            return 0;
            
        }else if((0x0061 <= aChar) && (aChar <= 0x007A)) {
            //②a～z
            return 1;
            
        }else if((0xFF21 <= aChar) && (aChar <= 0xFF3A)) {
            //③Ａ～Ｚ
            return 2;
            
        }else if((0xFF41 <= aChar) && (aChar <= 0xFF5A)) {
            //④ａ～ｚ
            return 3;
            
        }
        
        return 4;
    }
    
    /**
     * TextViewの表示幅に収まるように文字サイズを縮小する。
     * 10dp相当のサイズを下限とする。
     * 
     * @param textView
     */
    
    public static void shrinkTextToFit(final TextView textView) {
        // The floor is 10 dp converted to pixels and rounded, for example 20 px at density 2.0.
        // The width is the view's current width, so calling this before layout sees 0 and shrinks
        // any non-empty text to the floor.
        final Paint paint = new Paint();
        final int width = textView.getWidth();
        final float defFontSize = (float)scaleRoundDouble(10, textView.getResources().getDisplayMetrics().density);
        float fontSize = textView.getTextSize();

        paint.setTextSize(fontSize);
        float textWidth = paint.measureText(textView.getText().toString());

        // Shrinks in 2 px steps, re-measuring after each step, until the text fits or the size
        // reaches the floor. From 21 px with a 20 px floor, one step gives 19 px; if 19 px fits,
        // the loop ends there, and if not, the size is set to the 20 px floor.
        while (width < textWidth) {
            
            if (defFontSize >= fontSize) {
                fontSize = defFontSize;
                break;
            } else {
                fontSize -= 2;
                paint.setTextSize(fontSize);
                textWidth = paint.measureText(textView.getText().toString());
            }
        }
        // The size is applied in pixels, the same unit that getTextSize returned.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }
    
    /**
     * 正規化した文字列同士で一致するかどうか
     * @param aLhs 文字列A
     * @param aRhs 文字列B
     */
    public static boolean equalsNormalizedIgnoreCase(final String aLhs, final String aRhs) {
        // Either argument being null returns false, including when both are null.
        if((null == aLhs) || (null == aRhs)) {
            return false;
        }
        
        // NFKD folds compatibility forms, so fullwidth "ＡＢＣ" and "abc" both become "ABC" and
        // compare equal. toUpperCase uses the default locale, so the result can vary by device
        // locale.
        return Normalizer.normalize(aLhs, Normalizer.Form.NFKD).toUpperCase()
                .equals(Normalizer.normalize(aRhs, Normalizer.Form.NFKD).toUpperCase());
    }
    
}
