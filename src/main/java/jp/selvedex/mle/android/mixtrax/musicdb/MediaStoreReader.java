/*
 * Reads the device's external MediaStore playlists through the ContentResolver of the Context
 * given to the constructor. loadPlaylists queries each playlist's _id and name. For every row it
 * calls loadPlaylistMembers with no output list, only to count that playlist's members, so each
 * playlist costs one further query. loadPlaylistMembers can also build MediaItem objects for the
 * members. Both methods take an optional SparseIntArray whose keys are the audio ids allowed
 * through.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.MediaStore.Audio.Playlists.Members;
import android.util.SparseIntArray;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.PlaylistData;

public class MediaStoreReader {
    Context context = null;

    public MediaStoreReader(Context context) {
        this.context = context;
    }

    /**
     * Appends to the caller's list without clearing it. Returns false, leaving the list untouched,
     * when the query gives a null cursor or no rows; otherwise it returns true after every row is
     * added and the cursor is closed.
     */
    public boolean loadPlaylists(ArrayList playlists, SparseIntArray filter) {
        ContentResolver resolver = this.context.getContentResolver();
        String[] colums = new String[]{"_id", "name"};
        Cursor cursor = resolver.query(Playlists.EXTERNAL_CONTENT_URI, colums, (String)null, (String[])null, (String)null);
        boolean result;
        if(cursor == null) {
            result = false;
        } else if(cursor.getCount() == 0) {
            cursor.close();
            result = false;
        } else {
            cursor.moveToFirst();

            while(true) {
                int nameColumn = cursor.getColumnIndex("name");
                int idColumn = cursor.getColumnIndex("_id");
                PlaylistData playlist = new PlaylistData();
                playlist.setName(cursor.getString(nameColumn));
                playlist.setTrackCount(cursor.getInt(idColumn));
                playlist.setPosition(this.loadPlaylistMembers(playlist.getTrackCount(), (ArrayList)null, filter));
                playlists.add(playlist);
                if(!cursor.moveToNext()) {
                    cursor.close();
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the number of distinct audio ids kept: 0 for a negative id or an empty playlist, and
     * -1 when the query returns a null cursor. Example: audio_ids 5, 7, 5 with a filter holding
     * only key 5 gives 1.
     */
    public int loadPlaylistMembers(int playlistid, ArrayList members, SparseIntArray filter) {
        int count = 0;
        if(playlistid >= 0) {
            ContentResolver resolver = this.context.getContentResolver();
            Uri uri = Members.getContentUri("external", (long)playlistid);
            String where = "playlist_id = " + playlistid;
            Cursor cursor = resolver.query(uri, (String[])null, where, (String[])null, (String)null);
            if(cursor != null) {
                if(cursor.getCount() != 0) {
                    ArrayList list = new ArrayList();
                    cursor.moveToFirst();

                    do {
                        int index = cursor.getInt(cursor.getColumnIndex("audio_id"));
                        // The local list remembers ids already kept, so a track listed twice is
                        // counted and added only once; contains is a linear scan of that list.
                        if((filter == null || filter.indexOfKey(index) >= 0) && !list.contains(Integer.valueOf(index))) {
                            list.add(Integer.valueOf(index));
                            if(members != null) {
                                MediaItem item = new MediaItem();
                                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                                item.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                                item.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                                // Each built MediaItem keeps the audio id as its details offset.
                                item.getDetails().setOffset(index);
                                members.add(item);
                            }

                            ++count;
                        }
                    } while(cursor.moveToNext());

                    list.clear();
                }

                cursor.close();
            } else {
                count = -1;
            }
        }

        return count;
    }
}
