/*
 * Turns each matched MediaStore.Audio URI into a read of a table or view in an in-memory SQLite
 * database, putting the URI's own id condition and argument ahead of the caller's selection and
 * arguments. Test code fills the library through the public add methods, which create the artist,
 * album and genre rows from a track's tags before they write the track. Insert, update and delete
 * then change the underlying tables and notify observers of the URI. The helper is null until
 * onCreate runs, so the add methods and provider calls need the provider to be created first.
 */
package jp.selvedex.mle.android.mixtrax.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Stand-in for the device's MediaStore content provider (authority "media") on the Robolectric
 * host, where nothing serves that authority. It keeps the audio library in an in-memory SQLite
 * database and answers the MediaStore.Audio URIs the app queries: Media, Albums, Artists, Genres
 * and Genres.Members, Playlists and Playlists.Members (each also with /#), and albumart/# as a
 * file. Selections, selection arguments and sort orders are passed through to SQLite. The
 * "internal" volume is empty; every other volume name sees the library.
 *
 * Register it with {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}
 * and fill it with {@link #addAudio}, {@link #addPlaylist} and {@link #addPlaylistMember}.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";
    public static final String UNKNOWN_STRING = "<unknown>";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTIST_ID = 6;
    private static final int GENRES = 7;
    private static final int GENRE_ID = 8;
    private static final int GENRE_MEMBERS = 9;
    private static final int PLAYLISTS = 10;
    private static final int PLAYLIST_ID = 11;
    private static final int PLAYLIST_MEMBERS = 12;
    private static final int ALBUMART_ID = 13;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#", GENRE_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", ALBUMART_ID);
    }

    private DatabaseHelper helper = null;

    /**
     * In-memory database (no file name): the library lives as long as the provider.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
                    + "_display_name TEXT, _size INTEGER, title TEXT, title_key TEXT, artist TEXT, "
                    + "artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, "
                    + "genre TEXT, year INTEGER, duration INTEGER, track INTEGER, mime_type TEXT, "
                    + "is_music INTEGER DEFAULT 1, date_added INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE TABLE album_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, "
                    + "album_key TEXT UNIQUE, artist TEXT, album_art TEXT)");
            db.execSQL("CREATE TABLE artist_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT, "
                    + "artist_key TEXT UNIQUE)");
            db.execSQL("CREATE TABLE genre_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            db.execSQL("CREATE TABLE genre_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, genre_id INTEGER, "
                    + "audio_id INTEGER, UNIQUE(genre_id, audio_id))");
            db.execSQL("CREATE TABLE playlist_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                    + "_data TEXT, date_added INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, "
                    + "audio_id INTEGER, play_order INTEGER)");
            // The read side, with the columns MediaStore offers for each URI. Albums, artists and
            // genres are listed while some track has them.
            db.execSQL("CREATE VIEW albums AS SELECT _id, album, album_key, artist, album_art, "
                    + "(SELECT COUNT(*) FROM audio WHERE audio.album_id = album_list._id) AS numsongs, "
                    + "(SELECT MIN(year) FROM audio WHERE audio.album_id = album_list._id) AS minyear, "
                    + "(SELECT MAX(year) FROM audio WHERE audio.album_id = album_list._id) AS maxyear "
                    + "FROM album_list WHERE _id IN (SELECT album_id FROM audio)");
            db.execSQL("CREATE VIEW artists AS SELECT _id, artist, artist_key, "
                    + "(SELECT COUNT(DISTINCT album_id) FROM audio WHERE audio.artist_id = artist_list._id) AS number_of_albums, "
                    + "(SELECT COUNT(*) FROM audio WHERE audio.artist_id = artist_list._id) AS number_of_tracks "
                    + "FROM artist_list WHERE _id IN (SELECT artist_id FROM audio)");
            db.execSQL("CREATE VIEW genres AS SELECT _id, name FROM genre_list "
                    + "WHERE _id IN (SELECT genre_id FROM genre_map)");
            db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, "
                    + "genre_map.genre_id AS genre_id FROM genre_map JOIN audio ON audio._id = genre_map.audio_id");
            db.execSQL("CREATE VIEW playlists AS SELECT _id, name, _data, date_added, date_modified FROM playlist_list");
            db.execSQL("CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, "
                    + "playlist_map.playlist_id AS playlist_id, playlist_map.audio_id AS audio_id, "
                    + "playlist_map.play_order AS play_order, audio._data AS _data, audio.title AS title, "
                    + "audio.artist AS artist, audio.artist_id AS artist_id, audio.album AS album, "
                    + "audio.album_id AS album_id, audio.duration AS duration, audio.mime_type AS mime_type, "
                    + "audio.track AS track, audio.year AS year, audio.is_music AS is_music "
                    + "FROM playlist_map JOIN audio ON audio._id = playlist_map.audio_id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // single version
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    // ------------------------------------------------------------------ filling

    /**
     * Adds an audio file; the MIME type follows the file name extension.
     *
     * @return the audio _id
     */
    public long addAudio(String path, String title, String artist, String album, String genre,
                         int year, long durationMs, int track) {
        return addAudio(path, mimeTypeOf(path), title, artist, album, genre, year, durationMs, track, null);
    }

    /**
     * Adds an audio file with its tags. The album and artist rows are created on first use (an
     * album is one per name), the genre gets a membership, and a non-null albumArt sets the
     * album's album_art path. A path already present is updated in place.
     *
     * @param track disc * 1000 + track, as MediaStore stores it
     * @return the audio _id
     */
    public long addAudio(String path, String mimeType, String title, String artist, String album,
                         String genre, int year, long durationMs, int track, String albumArt) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("mime_type", mimeType);
            values.put("title", title);
            values.put("artist", artist);
            values.put("album", album);
            values.put("genre", genre);
            values.put("year", Integer.valueOf(year));
            values.put("duration", Long.valueOf(durationMs));
            values.put("track", Integer.valueOf(track));
            id = insertAudio(db, values);
            if (id > 0 && albumArt != null) {
                ContentValues art = new ContentValues();
                art.put("album_art", albumArt);
                db.update("album_list", art, "_id = (SELECT album_id FROM audio WHERE _id = ?)",
                        new String[] { String.valueOf(id) });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(Uri.parse("content://" + AUTHORITY + "/external/audio/media"));
        return id;
    }

    /**
     * Adds a playlist.
     *
     * @return the playlist _id
     */
    public long addPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        long now = System.currentTimeMillis() / 1000;
        values.put("date_added", Long.valueOf(now));
        values.put("date_modified", Long.valueOf(now));
        long id = helper.getWritableDatabase().insert("playlist_list", null, values);
        notifyChange(Uri.parse("content://" + AUTHORITY + "/external/audio/playlists"));
        return id;
    }

    /**
     * Appends an audio file to a playlist (play_order counts on from the last member).
     *
     * @return the member row _id
     */
    public long addPlaylistMember(long playlistId, long audioId) {
        ContentValues values = new ContentValues();
        values.put("audio_id", Long.valueOf(audioId));
        return insertPlaylistMember(helper.getWritableDatabase(), playlistId, values);
    }

    /**
     * MIME type from the file name extension, for the types the app accepts.
     */
    public static String mimeTypeOf(String path) {
        String lower = path == null ? "" : path.toLowerCase(Locale.US);
        if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (lower.endsWith(".m4a") || lower.endsWith(".mp4")) {
            return "audio/mp4";
        } else if (lower.endsWith(".aac")) {
            return "audio/aac";
        } else if (lower.endsWith(".3gp") || lower.endsWith(".3gpp")) {
            return "audio/3gpp";
        } else if (lower.endsWith(".wav")) {
            return "audio/x-wav";
        } else if (lower.endsWith(".wma")) {
            return "audio/x-ms-wma";
        }
        return "application/octet-stream";
    }

    /**
     * A key here is only the trimmed, lower-cased name, unlike a device's MediaStore, whose title,
     * artist and album keys come from MediaStore.Audio.keyFor, a collation key that also drops a
     * leading "the", "a" or "an"; sorting and grouping by key can therefore differ from a phone.
     */
    private static String keyOf(String name) {
        return name.trim().toLowerCase(Locale.US);
    }

    private static String orUnknown(String value) {
        return TextUtils.isEmpty(value) ? UNKNOWN_STRING : value;
    }

    /** Returns the _id of the row of table whose keyColumn is key, inserting values if absent. */
    private static long findOrInsert(SQLiteDatabase db, String table, String keyColumn, String key,
                                     ContentValues values) {
        Cursor c = db.query(table, new String[] { "_id" }, keyColumn + " = ?", new String[] { key },
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        return db.insert(table, null, values);
    }

    /**
     * Inserts (or replaces, by _data) one audio row from MediaStore column values; fills the
     * derived columns and the album, artist and genre rows.
     */
    private long insertAudio(SQLiteDatabase db, ContentValues in) {
        ContentValues values = new ContentValues(in);
        String path = values.getAsString("_data");
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        String artist = orUnknown(values.getAsString("artist"));
        String album = orUnknown(values.getAsString("album"));
        String title = values.getAsString("title");
        if (TextUtils.isEmpty(title)) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            title = dot > 0 ? name.substring(0, dot) : name;
        }
        String genre = values.getAsString("genre");

        ContentValues artistRow = new ContentValues();
        artistRow.put("artist", artist);
        artistRow.put("artist_key", keyOf(artist));
        long artistId = findOrInsert(db, "artist_list", "artist_key", keyOf(artist), artistRow);

        ContentValues albumRow = new ContentValues();
        albumRow.put("album", album);
        albumRow.put("album_key", keyOf(album));
        albumRow.put("artist", artist);
        long albumId = findOrInsert(db, "album_list", "album_key", keyOf(album), albumRow);

        long now = System.currentTimeMillis() / 1000;
        values.put("title", title);
        values.put("title_key", keyOf(title));
        values.put("artist", artist);
        values.put("artist_id", Long.valueOf(artistId));
        values.put("artist_key", keyOf(artist));
        values.put("album", album);
        values.put("album_id", Long.valueOf(albumId));
        values.put("album_key", keyOf(album));
        if (!values.containsKey("_display_name")) {
            values.put("_display_name", file.getName());
        }
        if (!values.containsKey("_size")) {
            values.put("_size", Long.valueOf(file.length()));
        }
        if (!values.containsKey("mime_type")) {
            values.put("mime_type", mimeTypeOf(path));
        }
        if (!values.containsKey("is_music")) {
            values.put("is_music", Integer.valueOf(1));
        }
        if (!values.containsKey("date_added")) {
            values.put("date_added", Long.valueOf(now));
        }
        if (!values.containsKey("date_modified")) {
            values.put("date_modified", Long.valueOf(file.lastModified() / 1000));
        }

        // A path already present keeps its _id and playlist places; its genre is set anew.
        long id = -1;
        Cursor c = db.query("audio", new String[] { "_id" }, "_data = ?", new String[] { path }, null, null, null);
        try {
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
        } finally {
            c.close();
        }
        if (id > 0) {
            db.update("audio", values, "_id = ?", new String[] { String.valueOf(id) });
            db.delete("genre_map", "audio_id = ?", new String[] { String.valueOf(id) });
        } else {
            id = db.insert("audio", null, values);
        }
        if (id > 0) {
            if (!TextUtils.isEmpty(genre)) {
                ContentValues genreRow = new ContentValues();
                genreRow.put("name", genre);
                long genreId = findOrInsert(db, "genre_list", "name", genre, genreRow);
                ContentValues member = new ContentValues();
                member.put("genre_id", Long.valueOf(genreId));
                member.put("audio_id", Long.valueOf(id));
                db.insertWithOnConflict("genre_map", null, member, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
        return id;
    }

    private long insertPlaylistMember(SQLiteDatabase db, long playlistId, ContentValues in) {
        ContentValues values = new ContentValues(in);
        values.put("playlist_id", Long.valueOf(playlistId));
        if (!values.containsKey("play_order")) {
            Cursor c = db.rawQuery("SELECT COALESCE(MAX(play_order), 0) + 1 FROM playlist_map WHERE playlist_id = ?",
                    new String[] { String.valueOf(playlistId) });
            try {
                c.moveToFirst();
                values.put("play_order", Long.valueOf(c.getLong(0)));
            } finally {
                c.close();
            }
        }
        long id = db.insert("playlist_map", null, values);
        notifyChange(Uri.parse("content://" + AUTHORITY + "/external/audio/playlists/" + playlistId + "/members"));
        return id;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    // ------------------------------------------------------------------ routing

    /** Table (or view) read for a route. */
    private static String readTable(int match) {
        switch (match) {
        case AUDIO:
        case AUDIO_ID:
            return "audio";
        case ALBUMS:
        case ALBUM_ID:
            return "albums";
        case ARTISTS:
        case ARTIST_ID:
            return "artists";
        case GENRES:
        case GENRE_ID:
            return "genres";
        case GENRE_MEMBERS:
            return "genre_members";
        case PLAYLISTS:
        case PLAYLIST_ID:
            return "playlists";
        case PLAYLIST_MEMBERS:
            return "playlist_members";
        default:
            return null;
        }
    }

    /** Table written for a route. */
    private static String writeTable(int match) {
        switch (match) {
        case AUDIO:
        case AUDIO_ID:
            return "audio";
        case ALBUMS:
        case ALBUM_ID:
            return "album_list";
        case ARTISTS:
        case ARTIST_ID:
            return "artist_list";
        case GENRES:
        case GENRE_ID:
            return "genre_list";
        case GENRE_MEMBERS:
            return "genre_map";
        case PLAYLISTS:
        case PLAYLIST_ID:
            return "playlist_list";
        case PLAYLIST_MEMBERS:
            return "playlist_map";
        default:
            return null;
        }
    }

    private static String defaultSort(int match) {
        switch (match) {
        case AUDIO:
        case AUDIO_ID:
        case GENRE_MEMBERS:
            return "title_key";
        case ALBUMS:
        case ALBUM_ID:
            return "album_key";
        case ARTISTS:
        case ARTIST_ID:
            return "artist_key";
        case GENRES:
        case GENRE_ID:
        case PLAYLISTS:
        case PLAYLIST_ID:
            return "name";
        case PLAYLIST_MEMBERS:
            return "play_order";
        default:
            return null;
        }
    }

    /** The URI's own condition (id, owner id) as "column = ?", or null. */
    private static String fixedColumn(int match) {
        switch (match) {
        case AUDIO_ID:
        case ALBUM_ID:
        case ARTIST_ID:
        case GENRE_ID:
        case PLAYLIST_ID:
            return "_id";
        case GENRE_MEMBERS:
            return "genre_id";
        case PLAYLIST_MEMBERS:
            return "playlist_id";
        default:
            return null;
        }
    }

    /** The id in the URI for routes with an id: the segment after the collection name. */
    private static String fixedValue(Uri uri, int match) {
        switch (match) {
        case AUDIO_ID:
        case ALBUM_ID:
        case ARTIST_ID:
        case GENRE_ID:
        case PLAYLIST_ID:
            return uri.getLastPathSegment();
        case GENRE_MEMBERS:
        case PLAYLIST_MEMBERS:
            return uri.getPathSegments().get(3);
        default:
            return null;
        }
    }

    private static boolean isInternal(Uri uri) {
        return "internal".equals(uri.getPathSegments().get(0));
    }

    /** Combines the URI's condition with the caller's selection; the URI value goes first. */
    private static String combine(String fixed, String selection) {
        String where = fixed == null ? null : fixed + " = ?";
        if (TextUtils.isEmpty(selection)) {
            return where;
        }
        return where == null ? selection : where + " AND (" + selection + ")";
    }

    private static String[] combineArgs(String fixedValue, String[] selectionArgs) {
        if (fixedValue == null) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = fixedValue;
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    // ------------------------------------------------------------ ContentProvider

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        String table = readTable(match);
        if (table == null) {
            return null;
        }
        String fixed = fixedColumn(match);
        String where = combine(fixed, selection);
        String[] args = combineArgs(fixedValue(uri, match), selectionArgs);
        if (isInternal(uri)) {
            // The internal volume holds no music here.
            where = where == null ? "0" : "0 AND (" + where + ")";
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, where, args, null, null,
                TextUtils.isEmpty(sortOrder) ? defaultSort(match) : sortOrder);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
        case AUDIO:
        case GENRE_MEMBERS:
        case PLAYLIST_MEMBERS:
            return "vnd.android.cursor.dir/audio";
        case AUDIO_ID:
            return "vnd.android.cursor.item/audio";
        case ALBUMS:
            return "vnd.android.cursor.dir/albums";
        case ALBUM_ID:
            return "vnd.android.cursor.item/album";
        case ARTISTS:
            return "vnd.android.cursor.dir/artists";
        case ARTIST_ID:
            return "vnd.android.cursor.item/artist";
        case GENRES:
            return "vnd.android.cursor.dir/genre";
        case GENRE_ID:
            return "vnd.android.cursor.item/genre";
        case PLAYLISTS:
            return "vnd.android.cursor.dir/playlist";
        case PLAYLIST_ID:
            return "vnd.android.cursor.item/playlist";
        case ALBUMART_ID:
            return "image/jpeg";
        default:
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (values == null || isInternal(uri)) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (match) {
        case AUDIO:
            db.beginTransaction();
            try {
                id = insertAudio(db, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            break;
        case PLAYLISTS:
            id = addPlaylist(values.getAsString("name"));
            break;
        case PLAYLIST_MEMBERS:
            id = insertPlaylistMember(db, Long.parseLong(fixedValue(uri, match)), values);
            break;
        case GENRES:
            id = db.insert("genre_list", null, values);
            break;
        case GENRE_MEMBERS: {
            ContentValues member = new ContentValues(values);
            member.put("genre_id", fixedValue(uri, match));
            id = db.insertWithOnConflict("genre_map", null, member, SQLiteDatabase.CONFLICT_IGNORE);
            break;
        }
        default:
            return null;
        }
        if (id <= 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = writeTable(match);
        if (table == null || isInternal(uri)) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete(table, combine(fixedColumn(match), selection),
                combineArgs(fixedValue(uri, match), selectionArgs));
        if (count > 0) {
            // Memberships of removed tracks, genres and playlists go with them.
            db.delete("genre_map", "audio_id NOT IN (SELECT _id FROM audio) OR genre_id NOT IN (SELECT _id FROM genre_list)", null);
            db.delete("playlist_map", "audio_id NOT IN (SELECT _id FROM audio) OR playlist_id NOT IN (SELECT _id FROM playlist_list)", null);
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = writeTable(match);
        if (table == null || values == null || isInternal(uri)) {
            return 0;
        }
        int count = helper.getWritableDatabase().update(table, values,
                combine(fixedColumn(match), selection), combineArgs(fixedValue(uri, match), selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * albumart/#: the album's album_art file, read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != ALBUMART_ID) {
            throw new FileNotFoundException(uri.toString());
        }
        String path = null;
        Cursor c = helper.getReadableDatabase().query("album_list", new String[] { "album_art" }, "_id = ?",
                new String[] { uri.getLastPathSegment() }, null, null, null);
        try {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        } finally {
            c.close();
        }
        // The file comes only from the stored album_art path, and an album without one throws
        // FileNotFoundException, whereas a device's provider can also serve art taken from the
        // album's audio files.
        if (TextUtils.isEmpty(path)) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
