/*
 * Creates and opens the SQLite file music.db at schema version 1 and wraps common SQLiteDatabase
 * calls. onCreate builds three tables: track_info for per-track MediaStore fields and analysis
 * results, musical_feature_data for feature blobs, and upload_music for beat data. openDatabase
 * must run before query, update, insert, replace or delete, because each of them goes through the
 * database field, which only openDatabase assigns. The public column arrays are projections for
 * callers to pass to query.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Full track_info projection; it omits mediastore_storing_folder_name, which onCreate defines,
     * and lists the columns in a different order from the table.
     */
    public static final String[] TRACK_INFO_COLUMNS = new String[] {"_id", "mediastore_track_title", "mediastore_track_artist", "mediastore_track_album", "mediastore_art_image_path", "mediastore_track_genre", "mediastore_track_generation", "mediastore_track_length", "mediastore_track_id", "mediastore_album_track_number", "mediastore_local_track_path", "mediastore_track_mime_type", "recommend_mix_beat", "recommend_mix_chil", "recommend_mix_thump", "recommend_mix_distortion", "recommend_mix_high", "smartshuffle_category", "sound_level_coefficient", "analysis_state", "analysis_type", "play_propriety", "removes_state", "analysis_information_upload_state", "track_information_upload_state", "file_exists", "number_offset_samples", "offset_track_time", "offset_track_volume", "bpm", "first_key", "first_key_score", "speed_score"};
    /**
     * Lighter track_info projection with MediaStore identity, path and file_exists, but without
     * the analysis results.
     */
    public static final String[] TRACK_SUMMARY_COLUMNS = new String[] {"_id", "mediastore_track_title", "mediastore_track_artist", "mediastore_track_album", "mediastore_art_image_path", "mediastore_track_genre", "mediastore_track_generation", "mediastore_track_length", "mediastore_track_id", "mediastore_album_track_number", "mediastore_local_track_path", "mediastore_track_mime_type", "file_exists"};
    public static final String[] FEATURE_COLUMNS = new String[] {"_id", "feature_data_binary"};
    public static final String[] UPLOAD_COLUMNS = new String[] {"_id", "block_information", "bpm", "bar_beat_position", "speed_score", "spec_bpm"};
    protected final Context context;
    public SQLiteDatabase database;

    public MusicDatabaseHelper(Context context) {
        super(context, "music.db", (android.database.sqlite.SQLiteDatabase.CursorFactory) null, 1);
        this.context = context;
    }

    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when music.db does not exist yet. mediastore_track_genre
        // is NOT NULL but has a default, so inserting a row without a genre still succeeds.
        db.execSQL("CREATE TABLE track_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, mediastore_track_title TEXT, mediastore_track_artist TEXT, mediastore_track_album TEXT, mediastore_art_image_path TEXT, mediastore_track_genre TEXT DEFAULT \'\' NOT NULL, mediastore_track_generation INTEGER, mediastore_track_length INTEGER, mediastore_track_id INTEGER, mediastore_album_track_number INTEGER, mediastore_local_track_path TEXT, mediastore_storing_folder_name TEXT, recommend_mix_beat INTEGER, recommend_mix_chil INTEGER, recommend_mix_thump INTEGER, recommend_mix_distortion INTEGER, recommend_mix_high INTEGER, mediastore_track_mime_type TEXT, smartshuffle_category INTEGER, sound_level_coefficient REAL, analysis_state INTEGER, analysis_type INTEGER, play_propriety INTEGER, removes_state INTEGER, analysis_information_upload_state INTEGER, track_information_upload_state INTEGER, file_exists INTEGER, number_offset_samples INTEGER, offset_track_time INTEGER, offset_track_volume REAL, bpm REAL, first_key INTEGER, first_key_score INTEGER, speed_score INTEGER);");
        // Index on the file path so that looking up a track_info row by its local path avoids a
        // full table scan.
        db.execSQL("CREATE INDEX INDEX_COLUMN_MEDIASTORE_LOCAL_TRACK_PATH ON track_info(mediastore_local_track_path);");
        // Here _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's rowid: an
        // insert may supply its own _id, or SQLite assigns one.
        db.execSQL("CREATE TABLE musical_feature_data(_id INTEGER PRIMARY KEY, feature_data_binary BLOB);");
        db.execSQL("CREATE TABLE upload_music(_id INTEGER PRIMARY KEY, block_information BLOB, bpm REAL, bar_beat_position BLOB, speed_score INTEGER, spec_bpm REAL);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Assigns the shared database field and returns it. With a null mode neither branch runs, so
     * the previously opened database, or null, is returned. Each later call replaces the field
     * used by every helper method.
     */
    public SQLiteDatabase openDatabase(AccessMode mode) {
        if (mode == AccessMode.WRITABLE) {
            this.database = this.getWritableDatabase();
        } else if (mode == AccessMode.READABLE) {
            this.database = this.getReadableDatabase();
        }

        return this.database;
    }

    public synchronized void close() {
    }

    public Cursor query(String table, String[] columns, String where, String[] whereValue, String groupBy, String having, String order, String limit) {
        return this.database.query(table, columns, where, whereValue, groupBy, having, order, limit);
    }

    public int update(String where, String[] whereArg, ContentValues value, String table) {
        return this.database.update(table, value, where, whereArg);
    }

    /**
     * insertOrThrow raises SQLException on failure instead of returning -1. The replace method
     * below returns -1 on error, and it deletes any row whose key conflicts before inserting.
     */
    public long insert(ContentValues value, String table) {
        return this.database.insertOrThrow(table, (String) null, value);
    }

    public long replace(ContentValues value, String table) {
        return this.database.replace(table, (String) null, value);
    }

    public int delete(String where, String[] whereArg, String table) {
        return this.database.delete(table, where, whereArg);
    }
}
