/*
 * Keeps a local SQLite catalogue of music tracks in step with the Android MediaStore, and serves
 * the lists, counts and analysis data that other code reads from it. syncWithMediaStore and
 * commitChanges both run synchronize. It reads genres, genre members, tracks and album art from
 * the external MediaStore volume, then merges them against every track_info row to find rows to
 * delete, update or insert. commitChanges applies those three lists in one transaction. runQuery
 * dispatches on a query type to loaders that build WHERE clauses with buildSelection and turn rows
 * into MediaItem objects with readTracks. Most database methods open dbHelper and close it before
 * returning, while insertTracks, updateMediaStoreFields and checkTracksExist run inside a
 * transaction their caller opened, so initialize must succeed before anything else.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.media.MIXTRAXJni;
import jp.selvedex.mle.android.mixtrax.utils.AnalyzeStatus;
import jp.selvedex.mle.android.mixtrax.utils.AppSettings;
import jp.selvedex.mle.android.mixtrax.utils.ExclusionState;
import jp.selvedex.mle.android.mixtrax.utils.ExistenceState;
import jp.selvedex.mle.android.mixtrax.utils.FeatureData;
import jp.selvedex.mle.android.mixtrax.utils.LabeledItem;
import jp.selvedex.mle.android.mixtrax.utils.ListEntry;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.MixSource;
import jp.selvedex.mle.android.mixtrax.utils.MusicAnalysisInfo;
import jp.selvedex.mle.android.mixtrax.utils.MusicListHolder;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackResult;
import jp.selvedex.mle.android.mixtrax.utils.SearchCategory;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SettingState;
import jp.selvedex.mle.android.mixtrax.utils.ToggleState;
import jp.selvedex.mle.android.mixtrax.utils.TrackCategory;
import jp.selvedex.mle.android.mixtrax.utils.UploadStatus;

/**
 * The only state is the three references set by initialize and the syncFailed flag; the column
 * arrays are constant.
 */
public class TrackDatabase {

	/**
	 * Page size for the paged loaders: loadUnanalyzed and the NON_UPLOADED_ANALYZED_MUSIC branch
	 * of loadTrackPage build their LIMIT as offset,20.
	 */
	private static final int TRACK_LIMIT_COUNT = 20;
	/**
	 * Projection for the MediaStore audio query in loadTracks, which looks up each of these names
	 * with getColumnIndex, so this list and that method must stay in step.
	 */
	private static final String[] TRACK_COLUMNS =
	{
		"album",
		"album_id",
		"album_key",
		"artist",
		"title",
		"duration",
		"mime_type",
		"_data",
		"_id",
		"track",
		"year"
	};

	/**
	 * Projection for the MediaStore albums query in loadAlbumArt, which reads _id and album_art
	 * with getColumnIndexOrThrow; if either is missing, the IllegalArgumentException is caught
	 * there and the method returns false.
	 */
	private static final String[] ALL_DB_COLUMNS =
	{
		"_id",
		"album",
		"album_key",
		"album_art",
		"artist"
	};

	/**
	 * Genre name and id, both read by loadGenres for every genre row.
	 */
	private static final String[] GENRE_COLUMNS =
	{
		"name",
		"_id"
	};

	/**
	 * Only the audio id is read from each genre's members URI in loadGenreMembers.
	 */
	private static final String[] ID_COLUMNS =
	{
		"_id"
	};

	/**
	 * Kept from the first non-null context passed to initialize; later calls do not replace it.
	 */
	private Context context = null;
	/**
	 * Created once by initialize; every database method dereferences it, so calling them before
	 * initialize has succeeded throws a NullPointerException.
	 */
	private MusicDatabaseHelper dbHelper = null;
	/**
	 * Native helper, used by loadTracks to measure tracks whose MediaStore duration is zero.
	 */
	private MIXTRAXJni mixtraxJni = null;
	/**
	 * Set by synchronize only when an SQLException ended the merge; commitChanges reads it to tell
	 * a failure apart from a sync that found nothing to change.
	 */
	private boolean syncFailed = false;

	public TrackDatabase()
	{
		// Nothing to do.
	}

	/**
	 * Returns true whenever a helper exists after the call, including on repeated calls. It
	 * returns false only for a null context or an SQLException while creating the helper. Because
	 * the context is stored only once, a second call with a different context keeps the first one.
	 */
	public boolean initialize(Context context)
	{
		boolean ret = false;

		if (context == null)
		{
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			try
			{
				if (this.context == null)
				{
					this.context = context;
				}
				if (dbHelper == null)
				{
					// The native instance is fetched in the same step, so the helper and the
					// native library become ready together.
					dbHelper = new MusicDatabaseHelper(this.context);
					mixtraxJni = MIXTRAXJni.getInstance();
				}
				ret = true;
			}
			catch	(SQLException e)
			{
				Logger.logException("SQLException!!", e);
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Reads every music row of the given MediaStore volume whose MIME type is in
	 * MusicUtils.audioMimeTypes and appends one MediaItem per row to tracks. The genre is taken
	 * from the map that loadGenreMembers built. Returns true when the query ran, even with no
	 * rows; an unknown volume name returns false without logging.
	 */
	private boolean loadTracks(String volumeName, ArrayList<MediaItem> tracks, SparseArray<String> genres)
	{
		boolean ret = false;
		Cursor cursor = null;

		if	( volumeName != null && tracks != null && genres != null )
		{
			if	( volumeName.equals("internal") || volumeName.equals("external") )
			{
				ContentResolver resolver = context.getContentResolver();

				Uri uri = null;

				if	( volumeName.equals("internal") )
				{
					uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
				}
				else if	( volumeName.equals("external") )
				{
					uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				StringBuilder where = new StringBuilder();

				where.append("is_music");
				where.append(" = 1");

				where.append(" AND (");
				where.append("mime_type");
				// Builds one equality test per MIME type, joined by OR. With types a and b the
				// clause reads is_music = 1 AND (mime_type = 'a' OR mime_type = 'b'). The last
				// type is appended after the loop, so audioMimeTypes must hold at least one entry.
				int typeCount = MusicUtils.audioMimeTypes.length;
				for (int i = 0; i < typeCount - 1; i++) {
					where.append(" = '");
					where.append(MusicUtils.audioMimeTypes[i]);
					where.append("' OR ");
					where.append("mime_type");
				}
				where.append(" = '");
				where.append(MusicUtils.audioMimeTypes[typeCount - 1]);
				where.append("')");

				try
				{
					// Sorted by album, then artist; synchronize re-sorts the list with
					// TrackKeyComparator in any case.
					cursor = resolver.query(uri,
			                                    TRACK_COLUMNS,
			                                    where.toString(),
			                                    null,
			                                    "ALBUM ASC, ARTIST ASC");

					if (cursor == null)
					{
						Logger.logError("Query Return(null)");
						ret = false;
					}
					else
					{
						if (cursor.moveToFirst())
						{
							do
							{
								MediaItem mi = new MediaItem();

								String track_album = cursor.getString(cursor.getColumnIndex("album"));
								String track_albumid = cursor.getString(cursor.getColumnIndex("album_id"));
								String track_title = cursor.getString(cursor.getColumnIndex("title"));
								String track_artist = cursor.getString(cursor.getColumnIndex("artist"));
								String track_data = cursor.getString(cursor.getColumnIndex("_data"));

								String track_mime_type = cursor.getString(cursor.getColumnIndex("mime_type"));

								long track_id = cursor.getLong(cursor.getColumnIndex("_id"));

								int track_number = cursor.getInt(cursor.getColumnIndex("track"));
								// For example, a stored value of 2005 leaves 5.
								track_number = track_number % 1000; 	// remove disc number 

								int year = cursor.getInt(cursor.getColumnIndex("year"));

								long length = 0;

								long duration = cursor.getLong(cursor.getColumnIndex("duration"));
								length = duration;

								// The MediaItem fields act as carriers. The album id goes into
								// path, where loadAlbumArt matches it. _data, MIME type and _id go
								// into the details name, note and offset. The track number goes
								// into details duration, the year into track number, and the
								// duration into file size. toTrackValues writes each of these back
								// to its matching mediastore_ column.
								mi.setAlbum(track_album);
								mi.setPath(track_albumid);
								mi.setTitle(track_title);
								mi.setArtist(track_artist);

								mi.getDetails().setName(track_data);
								mi.getDetails().setNote(track_mime_type);
								mi.getDetails().setOffset(track_id);
								mi.getDetails().setDuration(track_number);

								mi.setTrackNumber(year);
								mi.setFileSize(length);

								String mime_type = mi.getDetails().getNote();

								// For these five MIME types, a zero MediaStore duration is
								// replaced by the value the native library measures from the file.
								if (mime_type.equals("audio/aac")
										|| mime_type.equals("audio/aac-adts")
										|| mime_type.equals("audio/wav")
										|| mime_type.equals("audio/x-wav")
										|| mime_type.equals("audio/x-ms-wma")) {
									if (0 == mi.getFileSize()) {
										duration = mixtraxJni.mediaGetDuration( mi.getDetails().getName(), mi.getDetails().getNote() );
										mi.setFileSize(duration);
									}
								}
								// Divides by 1000 after any native lookup; a MediaStore duration
								// of 215432 ms is stored as 215.
								mi.setFileSize(mi.getFileSize()/1000);

								// A second MIME check; rows that fail it never reach tracks.
								if ( MusicUtils.isAudioMimeType(mi.getDetails().getNote()) )
								{
									// Genres are keyed by the MediaStore audio id narrowed to int;
									// a track with no entry keeps its default genre.
									if	( genres.indexOfKey((int) track_id) >= 0 )
									{
										String genre = genres.get((int) track_id);
										mi.setGenre(genre);
									}
									tracks.add(mi);
									// Set after the add; the list holds the same object, so the
									// stored item sees the change.
									mi.getInfoRef().playback = PlaybackResult.PLAYBACK_OK;
								}
							} while (cursor.moveToNext());
						}

						// True even when the cursor held no rows.
						ret = true;
					}
				}
				finally
				{
					if	( cursor != null )
					{
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		else
		{
			ret = false;
			Logger.logError("Parameter Error(null)");
		}

		return	ret;
	}

	/**
	 * Fills genreList with id to name and uriList with id to members content URI, for every genre
	 * on the volume that has a non-null name. Both maps share keys, which loadGenreMembers relies
	 * on to name each genre's members. Returns false for a null cursor or a NumberFormatException.
	 */
	private boolean loadGenres(String volumeName, HashMap<Long, Uri> uriList, HashMap<Long, String> genreList)
	{
		boolean ret = false;
		Cursor cursor = null;

		if	( volumeName != null && uriList != null && genreList != null )
		{
			if	( volumeName.equals("internal") || volumeName.equals("external") )
			{
				ContentResolver resolver = context.getContentResolver();

				Uri uri = null;

				if	( volumeName.equals("internal") )
				{
					uri = MediaStore.Audio.Genres.INTERNAL_CONTENT_URI;
				}
				else if	( volumeName.equals("external") )
				{
					uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
				}

				try
				{
					cursor = resolver.query(
					    uri,
					    GENRE_COLUMNS,
					    null,
					    null,
					    null);

					if (cursor == null)
					{
						Logger.logError("Query Return(null)");
						ret = false;
					}
					else
					{
						if (cursor.moveToFirst())
						{
							do
							{
								String genre_name = cursor.getString(cursor.getColumnIndex("name"));

								// A genre without a name is skipped entirely, so its members never
								// receive a genre.
								if	( genre_name != null )
								{
									long genreId = cursor.getLong(cursor.getColumnIndex("_id"));

									Uri members = null;

									if	( volumeName.equals("internal") )
									{
										members = MediaStore.Audio.Genres.Members.getContentUri("internal", genreId);
									}
									else if	( volumeName.equals("external") )
									{
										members = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
									}

									uriList.put(genreId, members);

									genreList.put(genreId, genre_name);
								}
							} while (cursor.moveToNext());
						}

						ret = true;
					}
				}
				catch ( NumberFormatException e )
				{
					e.printStackTrace();
					ret = false;
				}
				finally
				{
					if	( cursor != null )
					{
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		else
		{
			Logger.logError("Parameter Error(null)");
		}

		return	ret;
	}

	/**
	 * Queries each genre's members URI and records audio id to genre name in genres. When a track
	 * belongs to several genres, the genre reached last in HashMap iteration order wins. A null
	 * cursor for one genre makes the result false, but the remaining genres are still read.
	 */
	private boolean loadGenreMembers(String volumeName, HashMap<Long, Uri> uriList, HashMap<Long, String> genreList, SparseArray<String> genres)
	{
		boolean ret = false;
		Cursor cursor = null;

		if	( volumeName != null && uriList != null && genreList != null && genres != null )
		{
			if	( volumeName.equals("internal") || volumeName.equals("external") )
			{
				ContentResolver resolver = context.getContentResolver();

				try
				{
					Set<Entry<Long, Uri>> genre_set = uriList.entrySet();

					Iterator<Entry<Long, Uri>> it = genre_set.iterator();

					ret = true;

					while	( it.hasNext() )
					{
						Entry<Long, Uri> me = it.next();

						cursor = resolver.query(
						    me.getValue(),
						    ID_COLUMNS,
						    null,
						    null,
						    null);

						if (cursor == null)
						{
							Logger.logError("Query Return(null)");
							ret = false;
						}
						else
						{
							if (cursor.moveToFirst())
							{
								do
								{
									// The audio id is read as an int, matching the (int) cast
									// loadTracks uses when looking it up.
									genres.put(cursor.getInt(cursor.getColumnIndex("_id")), genreList.get(me.getKey()));
								} while (cursor.moveToNext());
							}

							// Each cursor is closed before the next query; the finally block only
							// closes a cursor left open by an exception.
							cursor.close();
							cursor = null;
						}
					}
				}
				finally
				{
					if	( cursor != null )
					{
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		else
		{
			ret = false;
			Logger.logError("Parameter Error(null)");
		}

		return	ret;
	}

	/**
	 * Attaches album art paths to tracks. For each MediaStore album with a non-empty album_art,
	 * every track whose path equals that album's _id as text gets the art path as its comment. The
	 * work grows with albums times tracks. An IllegalArgumentException from a missing column is
	 * caught and returns false.
	 */
	private boolean loadAlbumArt(String volumeName, ArrayList<MediaItem> tracks)
	{
		boolean ret = false;
		Cursor cursor = null;

		if	( volumeName != null && tracks != null )
		{
			if	( volumeName.equals("internal") || volumeName.equals("external") )
			{
				ContentResolver resolver = context.getContentResolver();

				Uri uri = null;

				if	( volumeName.equals("internal") )
				{
					uri = MediaStore.Audio.Albums.INTERNAL_CONTENT_URI;
				}
				else if	( volumeName.equals("external") )
				{
					uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
				}

				try
				{
					cursor = resolver.query(uri,
			                                    ALL_DB_COLUMNS,
			                                    null,
			                                    null,
			                                    "ALBUM ASC, ARTIST ASC");

					if (cursor == null)
					{
						Logger.logError("Query Return(null)");
						ret = false;
					}
					else
					{
						if (cursor.moveToFirst())
						{
							do
							{
								String albumID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
								String albumArt = cursor.getString(cursor.getColumnIndexOrThrow("album_art"));

								if	( !TextUtils.isEmpty(albumArt) )
								{
									Iterator<MediaItem> it = tracks.iterator();

									while	(it.hasNext())
									{
										MediaItem tp = it.next();

										String path = tp.getPath();
										// path holds the album id set by loadTracks, so this
										// compares two decimal id strings, such as 42 against 42.
										if ( !TextUtils.isEmpty(path) && path.equals(albumID) )
										{
											tp.setComment(albumArt);
										}
									}
								}
							} while (cursor.moveToNext());
						}

						ret = true;
					}
				}
				catch ( IllegalArgumentException e )
				{
					e.printStackTrace();
					ret = false;
				}
				finally
				{
					if	( cursor != null )
					{
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		else
		{
			Logger.logError("Parameter Error(null)");
		}

		return	ret;
	}

	/**
	 * Runs synchronize in check mode with throwaway lists and returns whether any difference was
	 * found; nothing is written. In check mode synchronize stops at the first difference, so the
	 * lists it fills are incomplete and are discarded.
	 */
	public boolean syncWithMediaStore()
	{
		TrackInfo lt = new TrackInfo(ListQueryType.ALL_DB_LIST);
		ArrayList<MediaItem> upt = new ArrayList<MediaItem>();
		ArrayList<MediaItem> umdt = new ArrayList<MediaItem>();
		ArrayList<MediaItem> ukut = new ArrayList<MediaItem>();

		return	synchronize(true, lt, upt, umdt, ukut);
	}

	/**
	 * Compares MediaStore against track_info and sorts the differences into three caller-supplied
	 * lists. upt ends with MediaStore tracks to insert, umdt with tracks whose mediastore fields
	 * or file_exists need updating, and ukut with tracks whose stored row must be deleted. Returns
	 * true when a change was found or upt is not empty, and false when nothing differs, a
	 * parameter is null, runQuery fails or an SQLException occurs. The method is synchronized, so
	 * two merges on one instance cannot interleave.
	 */
	private synchronized boolean synchronize(boolean isSync, TrackInfo lt, ArrayList<MediaItem> upt, ArrayList<MediaItem> umdt, ArrayList<MediaItem> ukut)
	{
		boolean ret = false;

		// Cleared first, so commitChanges sees only this run's outcome.
		syncFailed = false;
		if	( lt != null && upt != null && umdt != null && ukut != null )
		{
			ret = false;
			try
			{
				SparseArray<String> genres = new SparseArray<String>();
				HashMap<Long, Uri> uriList = new HashMap<Long, Uri>();
				HashMap<Long, String> genreList = new HashMap<Long, String>();

				// The order matters. Genre names and member URIs come first; the member ids then
				// give each track its genre; loadTracks uses those genres; and loadAlbumArt fills
				// art on the tracks just loaded. The return values are ignored, so a failed step
				// leaves its data empty.
				loadGenres("external", uriList, genreList);

				loadGenreMembers("external", uriList, genreList, genres);

				loadTracks("external", upt, genres);

				loadAlbumArt("external", upt);

				// Both lists are sorted with the same comparator, so the scan below can walk them
				// forward together.
				Collections.sort(upt, new TrackKeyComparator(this));

				// Loads every track_info row through ALL_DB_LIST, which has no WHERE clause, so
				// rows marked missing or excluded are compared too.
				if	( runQuery(lt) )
				{
					ArrayList<MediaItem> db_tracks = lt.getArtists();

					Collections.sort(db_tracks, new TrackKeyComparator(this));

					Iterator<MediaItem> it_db = db_tracks.iterator();
					ret = false;
					// Search start within upt. It only moves forward, because both lists share one
					// sort order.
					int mp_index = 0;
					while	(it_db.hasNext())
					{
						MediaItem tp_db = it_db.next();
						String db_path = tp_db.getDetails().getName();
						boolean match = false;
						for	( int index = mp_index; index < upt.size(); index++ )
						{
							MediaItem tp_media = upt.get(index);

							// Tracks are matched by file path: _data from MediaStore against
							// mediastore_local_track_path from the database.
							if	( tp_media.getDetails().getName().equals(db_path) )
							{
								// Carries the database _id onto the MediaStore item, so later
								// updates and deletes target that row.
								tp_media.setIndex(tp_db.getIndex());
								if	( tp_db.isSameSongLoose(tp_media) )
								{
									// Exact match: only a row marked missing that has reappeared
									// needs an update. Either way the item leaves upt, so it is
									// not inserted again. After the remove, mp_index points at the
									// next item, which becomes the start of the next search.
									if	( tp_db.isSameSong(tp_media) && tp_db.isSameContent(tp_media) )
									{
										if	( tp_db.getExistenceState() != ExistenceState.EXISTENCE.getCode() )
										{
											tp_media.setExistenceState(ExistenceState.EXISTENCE.getCode());
											ret = true;
											umdt.add(tp_media);
										}
										mp_index = index;
										match = true;
										upt.remove(mp_index);
									}
									else if	( tp_db.getExistenceState() == ExistenceState.EXISTENCE.getCode() )
									{
										// Loosely the same but changed, and the row is marked
										// present: the new MediaStore values go to umdt for an
										// in-place update, and the item leaves upt.
										tp_media.setExistenceState(ExistenceState.EXISTENCE.getCode());
										mp_index = index;
										match = true;
										ret = true;
										upt.remove(mp_index);
										umdt.add(tp_media);
									}
									else
									{
										// Loosely the same but changed while the row is marked
										// missing: the item stays in upt, so commitChanges inserts
										// it as a new row.
										mp_index = index;
										match = true;
									}
								}
								else
								{
									// Not even loosely the same song: the old row's id goes to
									// ukut for deletion. The item stays in upt, so commitChanges
									// deletes the old row and inserts the MediaStore track afresh.
									mp_index = index;
									match = true;
									ret = true;
									ukut.add(tp_media);
								}
								break;
							}
							else if	( isSync && ret )
							{
								break;
							}
						}
						// A database row with no file at its path that was marked present is
						// flipped to NON_EXISTENCE and queued for update.
						if	( !match && tp_db.getExistenceState() == ExistenceState.EXISTENCE.getCode() )
						{
							tp_db.setExistenceState(ExistenceState.NON_EXISTENCE.getCode());
							ret = true;
							umdt.add(tp_db);
						}
						// In check mode one difference is enough to answer, so the scan stops
						// here.
						if	( isSync && ret )
						{
							break;
						}
					}
					// Anything left in upt has no row yet; for example, three new files leave
					// three items and make the result true.
					if	( upt.size() != 0 )
					{
						ret = true;
					}
				}
			}
			catch	(SQLException e)
			{
				// An SQLException is the only failure that sets syncFailed; a false result from
				// runQuery does not set it.
				Logger.logException("SQLException!!", e);
				syncFailed = true;
				ret = false;
			}
		}
		else
		{
			Logger.logError("Parameter Error(null)");
			ret = false;
		}

		return	ret;
	}

	/**
	 * Runs synchronize in apply mode and writes the result in one transaction: deletions from ukut
	 * first, then updates from umdt, then inserts from upt. Returns true when the changes were
	 * written or nothing needed writing. When synchronize returns false, the result counts as
	 * success unless syncFailed shows an SQLException.
	 */
	public boolean commitChanges()
	{
		boolean ret = false;

		TrackInfo lt = new TrackInfo(ListQueryType.ALL_DB_LIST);
		ArrayList<MediaItem> upt = new ArrayList<MediaItem>();
		ArrayList<MediaItem> umdt = new ArrayList<MediaItem>();
		ArrayList<MediaItem> ukut = new ArrayList<MediaItem>();

		if	( synchronize(false, lt, upt, umdt, ukut) )
		{
			try
			{
				if	( umdt.size() > 0 || ukut.size() > 0 || upt.size() > 0 )
				{
					// The helper methods below use dbHelper.database directly and do not open it
					// themselves, so it must be opened here first.
					dbHelper.openDatabase(AccessMode.WRITABLE);
					try
					{
						dbHelper.database.beginTransaction();
						// Deleting first removes the rows of tracks that changed beyond a loose
						// match; those same tracks are still in upt and are inserted again below.
						if	( ukut.size() > 0 )
						{
							checkTracksExist(ukut);
						}
						if	( umdt.size() > 0 )
						{
							updateMediaStoreFields(umdt);
						}
						if	( upt.size() > 0 )
						{
							insertTracks(upt);
						}
						// Without this mark, endTransaction rolls back every write above.
						dbHelper.database.setTransactionSuccessful();
						ret = true;
					}
					catch (SQLException e) 
					{
						ret = false;
					}
					finally 
					{
						// Runs on both success and failure, so an SQLException from any helper
						// discards all three kinds of change together.
						dbHelper.database.endTransaction();
						dbHelper.close();
					}	// try	
				}
				else
				{
					ret = true;
				}
			}
			catch (SQLException e)
			{
				ret = false;
			}
		}
		else
		{
			ret = !syncFailed;
		}

		return	ret;
	}

	/**
	 * Inserts one track_info row per item using toTrackValues; it runs inside the transaction
	 * commitChanges opened and does not open the database itself.
	 */
	private void insertTracks(ArrayList<MediaItem> tracks)
	{
		if	( tracks == null )
		{
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			Iterator<MediaItem> it = tracks.iterator();

			while	( it.hasNext() )
			{
				MediaItem tp = it.next();

				ContentValues values = toTrackValues(tp);

				dbHelper.insert(values, "track_info");
			}
		}
	}

	/**
	 * Adds FeatureData rows to upload_music in one transaction, capped so that the table holds at
	 * most 10000 rows. Items are taken from the front, and any beyond the cap are dropped; with
	 * 9990 rows present and 25 new items, only the first 10 are inserted. Nothing happens for a
	 * null or empty list, or when countTracks fails and returns -1.
	 */
	public void insertUploadMusic(ArrayList<FeatureData> uploadMusics)
	{
		if	( uploadMusics != null &&
			uploadMusics.size() > 0 )
		{
			int rowExist = countTracks(TrackCategory.UPLOAD_DB);
			if	( rowExist >= 0 )
			{
				int uploadCount = uploadMusics.size();
				// upload_music holds at most 10000 rows.
				int allowCount = 10000 - rowExist;

				try
				{
					// When the table is full, allowCount is 0 and the loop inserts nothing, but
					// the transaction is still opened and committed.
					int count = allowCount < uploadCount ? allowCount : uploadCount;

					dbHelper.openDatabase(AccessMode.WRITABLE);
					try
					{
						dbHelper.database.beginTransaction();
						for	( int i = 0; i < count; i++ )
						{
							FeatureData mix = uploadMusics.get(i);

							ContentValues mixValues = toUploadValues(mix);
							dbHelper.insert(mixValues, "upload_music");
						}
						dbHelper.database.setTransactionSuccessful();
					}
					catch	( SQLException e  )
					{
						e.printStackTrace();
					}
					finally
					{
						dbHelper.database.endTransaction();
						dbHelper.close();
					}	// try
				}
				catch	( SQLException e  )
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the analysis results of each track to its track_info row, matched by _id, and
	 * replaces its blob in musical_feature_data when the track carries one. All tracks share one
	 * transaction and one compiled statement, so an SQLException rolls back every track and
	 * returns false. An empty list commits an empty transaction and returns true.
	 */
	public boolean updateTrackFeatures(ArrayList<MediaItem> tracks)
	{
		boolean ret = true;
		if	( tracks == null )
		{
			ret = false;
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			try
			{
				dbHelper.openDatabase(AccessMode.WRITABLE);
				try
				{
					dbHelper.database.beginTransaction();

					int size;

					size = tracks.size();
					if	( size > 0 )
					{
						SQLiteStatement update = dbHelper.database.compileStatement("update track_info set " +
								"recommend_mix_beat=?," +
								"recommend_mix_chil=?," +
								"recommend_mix_thump=?," +
								"recommend_mix_distortion=?," +
								"recommend_mix_high=?," +
								"analysis_state=?," +
								"analysis_type=?," +
								"smartshuffle_category=?," +
								"sound_level_coefficient=?," +
								"number_offset_samples=?," +
								"offset_track_time=?," +
								"offset_track_volume=?," +
								"bpm=?," +
								"first_key=?," +
								"first_key_score=?," +
								"speed_score=? " +
								"where _id=?");

						try
						{
						Iterator<MediaItem> it = tracks.iterator();
						while	(it.hasNext())
						{
							// Defaults written for a track with no analysis info; they match the
							// defaults in toTrackValues.
							byte key = 0;
							float speedAdjustedFactor = 0;
							short beatCount = 0;
							short barCount = 0;
							short loudnessLevel = 0;
							int numOffsetSamples = 0;
							int offsetTrackTime = 0;
							float offsetTrackVolume = 1.0f;
							float tempo = 1.0f;

							MediaItem tp = it.next();

							// The tag flags map to the five recommend_mix columns in order:
							// selected to beat, playing to chil, checked to thump, locked to
							// distortion and hidden to high. readTracks reads them back the same
							// way.
							update.bindLong(1, booleanToInt(tp.getTags().getSelected()));
							update.bindLong(2, booleanToInt(tp.getTags().getPlaying()));
							update.bindLong(3, booleanToInt(tp.getTags().getChecked()));
							update.bindLong(4, booleanToInt(tp.getTags().getLocked()));
							update.bindLong(5, booleanToInt(tp.getTags().getHidden()));
							update.bindLong(6, tp.getInfoRef().analyze.getCode());
							update.bindLong(7, tp.getInfoRef().source.getCode());
							if	( tp.hasPlayer() )
							{
								MusicAnalysisInfo mai = tp.getPlayer();

								tempo = mai.getTempo();
								key = mai.getKeyValue();
								speedAdjustedFactor = mai.getSpeedAdjustedFactor();
								beatCount = mai.getBeatCount();
								barCount = mai.getBarCount();
								loudnessLevel = mai.getLoudnessLevel();

								if (mai.hasParams())
								{
									numOffsetSamples = mai.getParams().startIndex;
									offsetTrackTime = mai.getParams().endIndex;
									offsetTrackVolume = mai.getParams().weight;
								}
							}

							// Binding follows the statement's column order: key to
							// smartshuffle_category, tempo to sound_level_coefficient, the three
							// params to the offset columns, speed adjusted factor to bpm, beat
							// count to first_key, bar count to first_key_score and loudness to
							// speed_score. readTracks and toTrackValues use the same mapping.
							update.bindLong(8, key);
							update.bindDouble(9, tempo);
							update.bindLong(10, numOffsetSamples);
							update.bindLong(11, offsetTrackTime);
							update.bindDouble(12, offsetTrackVolume);
							update.bindDouble(13, speedAdjustedFactor);
							update.bindLong(14, beatCount);
							update.bindLong(15, barCount);
							update.bindLong(16, loudnessLevel);
							// Index 17 binds the WHERE _id; a track whose index matches no row
							// updates nothing.
							update.bindLong(17, tp.getIndex());
							update.execute();
							ContentValues seValues = toFeatureValues(tp);

							// toFeatureValues returns null when there is no analysis blob, and the
							// feature table is then left unchanged.
							if	( seValues != null )
							{
								dbHelper.replace(seValues, "musical_feature_data");
							}
						}
						}
						finally
						{
							// Closed in finally, so the compiled statement is released even when a
							// bind or execute throws.
							update.close();
						}
					}
					dbHelper.database.setTransactionSuccessful();
				}
				catch	( SQLException e  )
				{
					ret = false;
				}
				finally
				{
					dbHelper.database.endTransaction();
					dbHelper.close();
				}	// try	
			}
			catch	( SQLException e  )
			{
				ret= false;
			}
		}

		return ret;
	}

	/**
	 * Rewrites the MediaStore-derived columns and file_exists of existing rows, matched by _id,
	 * from the items synchronize placed in umdt. It runs inside the transaction commitChanges
	 * opened and neither opens the database nor catches SQLException, so any failure propagates
	 * and rolls back the whole commit.
	 */
	private void updateMediaStoreFields(ArrayList<MediaItem> tracks)
	{
		if	( tracks != null )
		{
			Iterator<MediaItem> it = tracks.iterator();

			SQLiteStatement update = dbHelper.database.compileStatement("update track_info set " +
					"mediastore_track_title=?," +
					"mediastore_track_artist=?," +
					"mediastore_track_album=?," +
					"mediastore_art_image_path=?," +
					"mediastore_track_genre=?," +
					"mediastore_track_generation=?," +
					"mediastore_track_length=?," +
					"mediastore_album_track_number=?," +
					"mediastore_track_mime_type=?," +
					"file_exists=? " +
					"where _id=?");

			while	(it.hasNext())
			{
				MediaItem tp = it.next();

				// bindString rejects null, so title, artist, album and MIME type must be set.
				// Art path and genre may be null.
				update.bindString(1, tp.getTitle());
				update.bindString(2, tp.getArtist());
				update.bindString(3, tp.getAlbum());
				bindStringOrNull(update, 4, tp.getComment());
				bindStringOrNull(update, 5, tp.getGenre());
				// The carrier fields hold the year, the length and the album track number, as
				// filled by loadTracks or by readTracks.
				update.bindLong(6, tp.getTrackNumber());
				update.bindLong(7, tp.getFileSize());
				update.bindLong(8, tp.getDetails().getDuration());
				update.bindString(9, tp.getDetails().getNote());
				update.bindLong(10, tp.getExistenceState());
				update.bindLong(11, tp.getIndex());
				update.execute();
			}
			update.close();
		}
		else
		{
			Logger.logError("Parameter Error(null)");
		}	// if tracks
	}

	/**
	 * Saves each track through saveTrack inside one transaction. A track that fails to update
	 * makes the result false but does not stop the others, and the transaction is still committed.
	 * Returns false for a null list or an SQLException.
	 */
	public boolean saveTracks(ArrayList<MediaItem> tracks)
	{
		boolean ret = true;
		if	( tracks == null )
		{
			ret = false;
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			try
			{
				dbHelper.openDatabase(AccessMode.WRITABLE);
				try
				{
					dbHelper.database.beginTransaction();

					for	( int i = 0; i < tracks.size(); i++ )
					{
						if	( !saveTrack(tracks.get(i)) )
						{
							ret = false;
						}
					}
					dbHelper.database.setTransactionSuccessful();
					dbHelper.database.endTransaction();
				}
				catch	( SQLException e  )
				{
					ret = false;
				}
				finally
				{
					dbHelper.close();
				}	// try	
			}
			catch	( SQLException e  )
			{
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Overwrites every track_info column of the row whose _id equals the track index, using
	 * toTrackValues, then replaces its feature blob when it has one. Returns true only when
	 * exactly one row was updated; when no row matches, the blob is not written. It does not open
	 * the database itself.
	 */
	public boolean saveTrack(MediaItem track)
	{
		boolean ret = true;
		if	( track == null )
		{
			ret = false;
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			try
			{
				ContentValues values = toTrackValues(track);

				String whereClause = "_id" + " = ?";
				String whereArgs[] = { String.valueOf(track.getIndex()) };

				int rows = dbHelper.update(whereClause, whereArgs, values, "track_info");

				if	( rows == 1 )
				{
					ContentValues seValues = toFeatureValues(track);

					if	( seValues != null )
					{
						dbHelper.replace(seValues, "musical_feature_data");
					}
				}	// if
				else
				{
					ret = false;
				}
			}
			catch	( SQLException e  )
			{
				ret = false;
			}
		}

		return	ret;
	}

	/**
	 * Deletes the track_info row of each item by _id; it removes rows and does not test for them.
	 * Returns false if any delete removed no row, but it still deletes the rest.
	 */
	private boolean checkTracksExist(ArrayList<MediaItem> tracks)
	{
		boolean ret = false;
		if	( tracks == null )
		{
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			ret = true;
			try
			{
				Iterator<MediaItem> it = tracks.iterator();

				while	(it.hasNext())
				{
					MediaItem tp = it.next();

					String whereClause = "_id" + " = ?";
					String whereArgs[] = { String.valueOf(tp.getIndex()) };

					int rows = dbHelper.delete(whereClause, whereArgs, "track_info");

					if	( ret && rows <= 0 )
					{
						ret = false;
					}
				}	// while
			}
			catch	( SQLException e  )
			{
				ret = false;
			}
		}

		return	ret;
	}

	/**
	 * Deletes the upload_music rows whose _id matches each item's index, in one transaction.
	 * Errors are printed and swallowed, so callers get no result, and a missing row is simply
	 * skipped.
	 */
	public void deleteUploadMusic(ArrayList<MediaItem> uploadMusics)
	{
		if	( uploadMusics != null )
		{
			try
			{
				dbHelper.openDatabase(AccessMode.WRITABLE);
				try
				{
					dbHelper.database.beginTransaction();

					Iterator<MediaItem> it = uploadMusics.iterator();

					while	(it.hasNext())
					{
						MediaItem tp = it.next();

						String whereClause = "_id" + " = ?";
						String whereArgs[] = { String.valueOf(tp.getIndex()) };

						dbHelper.delete(whereClause, whereArgs, "upload_music");
					}
					dbHelper.database.setTransactionSuccessful();
				}
				catch	( SQLException e  )
				{
					e.printStackTrace();
				}
				finally
				{
					dbHelper.database.endTransaction();
					dbHelper.close();
				}
			}
			catch	( SQLException e  )
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the WHERE clause for a list query, or null for a null type or for ALL_DB_LIST. Every
	 * type except ALL_TRACK_LIST and ALL_DB_LIST also gets the no-exclusion test on removes_state,
	 * and every type except ALL_DB_LIST gets the existence test on file_exists. With hasFeatures
	 * set, most types also require a successful analysis_state. For example, RECOMMEND_MIX_BEAT
	 * with hasFeatures yields recommend_mix_beat = S and analysis_state = A and removes_state = N
	 * and file_exists = E, where the letters stand for the enum codes.
	 */
	private String buildSelection(ListQueryType queryType, boolean hasFeatures)
	{
		String WhereStr = null;
		if (queryType == null) {
			Logger.logError("Parameter Error(null)");
		} else {
			boolean skip = false;
			if( queryType == ListQueryType.ANALYZED) {
				WhereStr = "analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
			} else if( queryType == ListQueryType.UN_ANALYZED) {
				WhereStr = "analysis_state = " + AnalyzeStatus.UNPARSED.getCode();
			} else if( queryType == ListQueryType.NON_UPLOADED_MUSIC_INFO) {
				// For these three upload types, analysis_state is a ? argument; loadTrackPage
				// supplies it as the single selection argument.
				WhereStr = "track_information_upload_state = " + UploadStatus.NON_UPLOAD.getCode() + " and analysis_state = ?";
			} else if( queryType == ListQueryType.NON_UPLOADED_ANALYZED_MUSIC) {
				WhereStr = "analysis_information_upload_state = " + UploadStatus.NON_UPLOAD.getCode() + " and analysis_type = " +
				MixSource.LOCAL.getCode() + " and " + "analysis_state = ?";
			} else if( queryType == ListQueryType.UPDATE_MUSIC_INFO) {
				WhereStr = "analysis_information_upload_state = " + UploadStatus.NEED_UPDATE.getCode() + " and analysis_state = ?";
			} else if( queryType == ListQueryType.PLAYBACK_OK_MUSIC) {
				if (hasFeatures) {
					WhereStr = "play_propriety = " + PlaybackResult.PLAYBACK_OK.getCode() + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "play_propriety = " + PlaybackResult.PLAYBACK_OK.getCode();
				}
			} else if( queryType == ListQueryType.RECOMMEND_MIX_BEAT) {
				if (hasFeatures) {
					WhereStr = "recommend_mix_beat = " + SettingState.SETTING.getCode() + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "recommend_mix_beat = " + SettingState.SETTING.getCode();
				}
			} else if( queryType == ListQueryType.RECOMMEND_MIX_CHIL) {
				if (hasFeatures) {
					WhereStr = "recommend_mix_chil = " + SettingState.SETTING.getCode() + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "recommend_mix_chil = " + SettingState.SETTING.getCode();
				}
			} else if( queryType == ListQueryType.RECOMMEND_MIX_THUMP) {
				if (hasFeatures) {
					WhereStr = "recommend_mix_thump = " + SettingState.SETTING.getCode() + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "recommend_mix_thump = " + SettingState.SETTING.getCode();
				}
			} else if( queryType == ListQueryType.RECOMMEND_MIX_DISTORTION) {
				if (hasFeatures) {
					WhereStr = "recommend_mix_distortion = " + SettingState.SETTING.getCode() + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "recommend_mix_distortion = " + SettingState.SETTING.getCode();
				}
			} else if( queryType == ListQueryType.RECOMMEND_MIX_HIGH) {
				if (hasFeatures) {
					WhereStr = "recommend_mix_high = " + SettingState.SETTING.getCode() + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "recommend_mix_high = " + SettingState.SETTING.getCode();
				}
			} else if( queryType == ListQueryType.ALBUM_TRACK_LIST ||
				queryType == ListQueryType.ALBUM_TRACK_PLAYLIST) {
				if (hasFeatures) {
					// Two ? arguments, artist then album, which loadAlbumTracks passes in that
					// order.
					WhereStr = "mediastore_track_artist = ? and mediastore_track_album = ?" + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "mediastore_track_artist = ? and mediastore_track_album = ?";
				}
			} else if( queryType == ListQueryType.ARTIST_TRACK_LIST) {
				if (hasFeatures) {
					WhereStr = "mediastore_track_artist = ?" + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "mediastore_track_artist = ?";
				}
			} else if( queryType == ListQueryType.GENRE_TRACK_LIST) {
				if (hasFeatures) {
					WhereStr = "mediastore_track_genre = ?" + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "mediastore_track_genre = ?";
				}
			} else if( queryType == ListQueryType.GENERATION_TRACK_LIST) {
				if (hasFeatures) {
					WhereStr = "mediastore_track_generation = ?" + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "mediastore_track_generation = ?";
				}
			} else if( queryType == ListQueryType.STORING_FOLDER_NAME_TRACK_LIST) {
				if (hasFeatures) {
					WhereStr = "mediastore_storing_folder_name = ?" + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "mediastore_storing_folder_name = ?";
				}
			} else if( queryType == ListQueryType.BPM_TRACK_LIST) {
				if (hasFeatures) {
					// Half-open range: a track at exactly the upper bound belongs to the next
					// bucket.
					WhereStr = "bpm >= ? and bpm < ?" + " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				} else {
					WhereStr = "bpm >= ? and bpm < ?";
				}
			} else if( queryType == ListQueryType.PLAYLIST_TRACK_LIST) {
				// Without features no condition is set here, so only the exclusion and existence
				// tests below apply.
				if (hasFeatures) {
					WhereStr = "analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode();
				}
			} else if( queryType == ListQueryType.ALL_TRACK_LIST) {
				// ALL_TRACK_LIST skips the exclusion test but still gets the existence test below.
				skip = true;
			} else if( queryType == ListQueryType.ALL_DB_LIST) {
				// ALL_DB_LIST skips both tests and returns null, so synchronize sees every row.
				skip = true;
			} else if( queryType == ListQueryType.CART_ADDITION_TRACK_LIST) {
				// No extra condition.
			}

			if (!skip) {
				if(WhereStr == null) {
					WhereStr = "removes_state = " + ExclusionState.NO_EXCLUSION.getCode();
				} else {
					WhereStr += " and " + "removes_state = " + ExclusionState.NO_EXCLUSION.getCode();
				}
			}

			if (queryType != ListQueryType.ALL_DB_LIST) {
				if (WhereStr == null) {
					WhereStr = "file_exists = " + ExistenceState.EXISTENCE.getCode();
				} else {
					WhereStr += " and " + "file_exists = " + ExistenceState.EXISTENCE.getCode();
				}
			}
		}
		return	WhereStr;
	}

	// Both ends of the generation range are passed as selection arguments.
	private String buildGenerationSelection(ListQueryType queryType, String name, boolean hasFeatures)
	{
		// Only GENERATION_TRACK_LIST_INCLUDE gets a clause. Any other type, or a null name,
		// returns null, and loadTracksByString then runs no query. The inclusive between test
		// keeps both ends, so the range 1990 to 1999 includes both years.
		String WhereStr = null;
		if (queryType == null || name == null) {
			Logger.logError("Parameter Error(null)");
		}
		else if (queryType == ListQueryType.GENERATION_TRACK_LIST_INCLUDE) {
			if (hasFeatures) {
				WhereStr = "mediastore_track_generation between ? and ?"
					+ " and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode()
					+ " and removes_state = " + ExclusionState.NO_EXCLUSION.getCode()
					+ " and file_exists = " + ExistenceState.EXISTENCE.getCode()
					+ ";";
			} else {
				WhereStr = "mediastore_track_generation between ? and ?"
					+ " and removes_state = " + ExclusionState.NO_EXCLUSION.getCode()
					+ " and file_exists = " + ExistenceState.EXISTENCE.getCode()
					+ ";";
			}
		}

		return WhereStr;
	}

	private String buildOrderBy(ListQueryType queryType)
	{
		// Maps a query type to its ORDER BY: album track number for album and folder lists,
		// ascending title for the other listed types, and null for unlisted types such as
		// ALL_DB_LIST.
		String order = null;

		if( queryType == null) {
			Logger.logError("Parameter Error(null)");
		} else if( queryType == ListQueryType.PLAYBACK_OK_MUSIC) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.RECOMMEND_MIX_BEAT) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.RECOMMEND_MIX_CHIL) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.RECOMMEND_MIX_THUMP) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.RECOMMEND_MIX_DISTORTION) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.RECOMMEND_MIX_HIGH) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.ALBUM_TRACK_LIST ||
			queryType == ListQueryType.ALBUM_TRACK_PLAYLIST) {
			order = "mediastore_album_track_number asc";
		} else if( queryType == ListQueryType.ARTIST_TRACK_LIST) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.GENRE_TRACK_LIST) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.GENERATION_TRACK_LIST) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.GENERATION_TRACK_LIST_INCLUDE) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.STORING_FOLDER_NAME_TRACK_LIST) {
			order = "mediastore_album_track_number asc";
		} else if( queryType == ListQueryType.BPM_TRACK_LIST) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.PLAYLIST_TRACK_LIST) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.ALL_TRACK_LIST) {
			order = "mediastore_track_title asc";
		} else if( queryType == ListQueryType.CART_ADDITION_TRACK_LIST) {
			order = "mediastore_track_title asc";
		}

		return	order;
	}

	/**
	 * Counts rows for a category with a single count(*) query, and returns -1 for a null category
	 * or an SQLException. FILE_EXIST tests existence only, UPLOAD_DB counts upload_music instead,
	 * and ALL_TRACK tests exclusion and existence. Playback and the five recommend flags also
	 * require a successful analysis. The two analysis categories test their own state plus
	 * exclusion and existence.
	 */
	public int countTracks(TrackCategory category)
	{
		int ret = -1;
		int bit = 0;
		String column_name = null;
		Cursor cursor = null;

		if	( category == null )
		{
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			try {
				dbHelper.openDatabase(AccessMode.READABLE);

				// Picks the column and value to test; ALL_TRACK, FILE_EXIST and UPLOAD_DB leave
				// column_name null.
				if (category != TrackCategory.ALL_TRACK) {
					if (category == TrackCategory.ANALYZE_SUCCESS) {
						column_name = "analysis_state";
						bit = AnalyzeStatus.ANALYZE_SUCCESS.getCode();
					} else if (category == TrackCategory.UN_ANALYZED) {
						column_name = "analysis_state";
						bit = AnalyzeStatus.UNPARSED.getCode();
					} else if (category == TrackCategory.PLAYBACK_OK) {
						column_name = "play_propriety";
						bit = PlaybackResult.PLAYBACK_OK.getCode();
					} else if (category == TrackCategory.RECOMMEND_MIX_BEAT) {
						column_name = "recommend_mix_beat";
						bit = SettingState.SETTING.getCode();
					} else if (category == TrackCategory.RECOMMEND_MIX_CHIL) {
						column_name = "recommend_mix_chil";
						bit = SettingState.SETTING.getCode();
					} else if (category == TrackCategory.RECOMMEND_MIX_THUMP) {
						column_name = "recommend_mix_thump";
						bit = SettingState.SETTING.getCode();
					} else if (category == TrackCategory.RECOMMEND_MIX_DISTORTION) {
						column_name = "recommend_mix_distortion";
						bit = SettingState.SETTING.getCode();
					} else if (category == TrackCategory.RECOMMEND_MIX_HIGH) {
						column_name = "recommend_mix_high";
						bit = SettingState.SETTING.getCode();
					} else if (category == TrackCategory.FILE_EXIST) {
						// Nothing to do.
					}
				}

				String query = "select count(*)" + " from track_info";

				if (category == TrackCategory.FILE_EXIST) {
					query += " where file_exists = " + ExistenceState.EXISTENCE.getCode() + ";";
				} else if (category == TrackCategory.UPLOAD_DB) {
					query = "select count(*)" + " from upload_music;";
				} else if (column_name == null) {
					query += " where removes_state = " + ExclusionState.NO_EXCLUSION.getCode()
						+ " and file_exists = " + ExistenceState.EXISTENCE.getCode() + ";";
				} else if (category != TrackCategory.ANALYZE_SUCCESS && category != TrackCategory.UN_ANALYZED) {
					query += " where " + column_name + " = " + bit
						+ " and removes_state = " + ExclusionState.NO_EXCLUSION.getCode()
						+ " and " + "analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode()
						+ " and file_exists = " + ExistenceState.EXISTENCE.getCode() + ";";
				} else {
					query += " where " + column_name + " = " + bit
						+ " and removes_state = " + ExclusionState.NO_EXCLUSION.getCode()
						+ " and file_exists = " + ExistenceState.EXISTENCE.getCode() + ";";
				}

				cursor = dbHelper.database.rawQuery(query, null);
				// count(*) yields exactly one row, so moving to the last row lands on it.
				cursor.moveToLast();

				ret = cursor.getInt(0);

				dbHelper.close();

				cursor.close();
				cursor = null;
			} catch (SQLException e) {
				ret = -1;
			}
		}

		return ret;
	}

	/**
	 * Runs one track_info query for the list types named below and appends the rows to tracks
	 * through readTracks; any other type returns false without a query. mIndex is the
	 * analysis_state argument for the three upload types. tracks_count is the page offset for
	 * NON_UPLOADED_ANALYZED_MUSIC.
	 */
	private boolean loadTrackPage(ListQueryType queryType, ArrayList<MediaItem> tracks, int mIndex, int tracks_count, boolean hasFeatures)
	{
		boolean ret = false;
		if	( queryType == null || tracks == null )
		{
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			if( queryType == ListQueryType.ANALYZED ||
				queryType == ListQueryType.NON_UPLOADED_MUSIC_INFO ||
				queryType == ListQueryType.NON_UPLOADED_ANALYZED_MUSIC ||
				queryType == ListQueryType.PLAYBACK_OK_MUSIC ||
				queryType == ListQueryType.RECOMMEND_MIX_BEAT ||
				queryType == ListQueryType.RECOMMEND_MIX_CHIL ||
				queryType == ListQueryType.RECOMMEND_MIX_THUMP ||
				queryType == ListQueryType.RECOMMEND_MIX_DISTORTION ||
				queryType == ListQueryType.RECOMMEND_MIX_HIGH ||
				queryType == ListQueryType.ALL_TRACK_LIST ||
				queryType == ListQueryType.ALL_DB_LIST ||
				queryType == ListQueryType.CART_ADDITION_TRACK_LIST ||
				queryType == ListQueryType.UPDATE_MUSIC_INFO)
			{
				String[] columns_temp;
				// ALL_DB_LIST reads the summary column set used by synchronize; every other type
				// reads the full column set.
				if (queryType == ListQueryType.ALL_DB_LIST) {
					columns_temp = MusicDatabaseHelper.TRACK_SUMMARY_COLUMNS;
				} else {
					columns_temp = MusicDatabaseHelper.TRACK_INFO_COLUMNS;
				}

				dbHelper.openDatabase(AccessMode.READABLE);

				String viewName = "track_info";
				String[] columns = columns_temp;
				String selection = buildSelection(queryType, hasFeatures);
				String groupby = null;
				String having = null;
				String orderby = null;
				String[] selectionArgs = null;

				String limit = null;

				if( queryType == ListQueryType.NON_UPLOADED_MUSIC_INFO ||
					queryType == ListQueryType.NON_UPLOADED_ANALYZED_MUSIC||
					queryType == ListQueryType.UPDATE_MUSIC_INFO)
				{
					selectionArgs = new String[]{String.valueOf(mIndex)};
					if (queryType == ListQueryType.NON_UPLOADED_ANALYZED_MUSIC)
					{
						// LIMIT in offset,count form: a tracks_count of 40 gives 40,20, which
						// skips 40 rows and returns up to 20.
						limit = new StringBuffer().append(String.valueOf(tracks_count)).append(",").append(String.valueOf(TRACK_LIMIT_COUNT)).toString(); // Limit
					}
				}
				Cursor cursor = dbHelper.query(viewName, columns, selection, selectionArgs, groupby, having, orderby, limit);

				if (cursor == null)
				{
					Logger.logError("Query Return(null)");
					ret = false;
				}
				else
				{
					ret = readTracks(cursor, tracks);
					cursor.close();
				}

				dbHelper.close();
			}
		}	// if

		return	ret;
	}

	/**
	 * Returns one page of up to 20 unanalyzed, non-excluded, present tracks ordered by title,
	 * starting at row mIndex. An mIndex of 20 builds LIMIT 20,20, the second page. A negative
	 * mIndex or a type other than UN_ANALYZED returns false.
	 */
	private boolean loadUnanalyzed(ListQueryType queryType, ArrayList<MediaItem> tracks, int mIndex)
	{
		boolean ret = false;
		if	( queryType == null || tracks == null || mIndex < 0 )
		{
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			if( queryType == ListQueryType.UN_ANALYZED)
			{
				String[] columns = MusicDatabaseHelper.TRACK_INFO_COLUMNS;

				dbHelper.openDatabase(AccessMode.READABLE);

				String viewName = "track_info";
				String selection = buildSelection(queryType, false);

				String groupby = null;
				String having = null;
				String orderby = "mediastore_track_title asc";
				String limit = new StringBuffer().append(String.valueOf(mIndex)).append(",").append(String.valueOf(TRACK_LIMIT_COUNT)).toString(); // Limit
				Cursor cursor = dbHelper.query(viewName, columns, selection, null, groupby, having, orderby, limit);

				if (cursor == null)
				{
					Logger.logError("Query Return(null)");
					ret = false;
				}
				else
				{
					ret = readTracks(cursor, tracks);
					cursor.close();
				}

				dbHelper.close();
			}
		}	// if

		return	ret;
	}

	/**
	 * Loads the tracks of one album, matched on both artist and album title and ordered by album
	 * track number. ALBUM_TRACK_LIST and ALBUM_TRACK_PLAYLIST both come here and share the same
	 * selection.
	 */
	private boolean loadAlbumTracks(AlbumData albumData, ArrayList<MediaItem> tracks, boolean hasFeatures)
	{
		boolean ret = false;

		if	( albumData == null || tracks == null )
		{
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			ListQueryType queryType = ListQueryType.ALBUM_TRACK_LIST;

			String selectionArgs[] = { albumData.getArtist(), albumData.getTitle() };

			dbHelper.openDatabase(AccessMode.READABLE);

			String viewName = "track_info";
			String[] columns = MusicDatabaseHelper.TRACK_INFO_COLUMNS;
			String selection = buildSelection(queryType, hasFeatures);
			String groupby = null;
			String having = null;
			String orderby = buildOrderBy(queryType);
			String limit = null;
			Cursor cursor = dbHelper.query(viewName, columns, selection, selectionArgs, groupby, having, orderby, limit);

			if (cursor == null)
			{
				Logger.logError("Query Return(null)");
				ret = false;
			}
			else
			{
				ret = readTracks(cursor, tracks);
				cursor.close();
			}

			dbHelper.close();
		}	// if

		return	ret;
	}

	/**
	 * Loads tracks whose artist, genre, generation or folder column equals name, or, for
	 * GENERATION_TRACK_LIST_INCLUDE, whose generation lies in a decade range. An empty name
	 * returns false without opening the database. Sort affects only the folder list: when it is
	 * false, rows come ordered by album track number; otherwise no ORDER BY is set.
	 */
	private boolean loadTracksByString(ListQueryType queryType, String name, ArrayList<MediaItem> tracks,
		boolean hasFeatures, boolean Sort)
	{
		boolean ret = false;
		if	( queryType == null || name == null || tracks == null )
		{
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			if( name.length() > 0 ) {
				dbHelper.openDatabase(AccessMode.READABLE);

				String viewName = "track_info";
				String[] columns = MusicDatabaseHelper.TRACK_INFO_COLUMNS;

				String selection;
				String[] selectionArgs = { name };

				if (queryType == ListQueryType.GENERATION_TRACK_LIST_INCLUDE) {
					selection = buildGenerationSelection(queryType, name, hasFeatures);
					String num = name;
					// Builds the decade range by dropping the last character, so 1990 gives 1990
					// and 1999. A name containing a hyphen is replaced by 0, which leaves an empty
					// prefix and the range 0 to 9.
					if (-1 != name.indexOf("-")) {
						num = "0";
					}
					int length = num.length() - 1;
					num = num.substring(0, length);
					selectionArgs = new String[]{ num + "0", num + "9" };
				} else {
					selection = buildSelection(queryType, hasFeatures);
				}

				String groupby = null;
				String having = null;

				String orderby = null;
				if ( queryType == ListQueryType.STORING_FOLDER_NAME_TRACK_LIST )
				{
					if (!Sort)
					{
						orderby = buildOrderBy(queryType);
					}
				}
				String limit = null;

				// selection is null only when buildGenerationSelection returned no clause; then no
				// query runs and the result stays false.
				if (selection != null)
				{
					Cursor cursor = dbHelper.query(viewName, columns, selection, selectionArgs, groupby, having, orderby, limit);

					if (cursor == null)
					{
						Logger.logError("Query Return(null)");
						ret = false;
					}
					else
					{
						ret = readTracks(cursor, tracks);
						cursor.close();
					}
				}

				dbHelper.close();
			}
		}	// if

		return	ret;
	}

	/**
	 * Loads present, non-excluded tracks whose bpm column lies in [startBpm, endBpm), optionally
	 * limited to analyzed tracks. The bounds are passed as float text, such as 120.0 and 130.0.
	 */
	private boolean loadTracksByBpm(float startBpm, float endBpm, ArrayList<MediaItem> tracks, boolean hasFeatures)
	{
		boolean ret = false;
		if	( tracks == null )
		{
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			String minimumBpm = String.valueOf(startBpm);
			String maximumBpm = String.valueOf(endBpm);

			if ((minimumBpm != null && minimumBpm.length() > 0)&&
				(maximumBpm != null && maximumBpm.length() > 0))
			{
				dbHelper.openDatabase(AccessMode.READABLE);

				String viewName = "track_info";
				String[] columns = MusicDatabaseHelper.TRACK_INFO_COLUMNS;

				String selection;
				String[] selectionArgs = { minimumBpm, maximumBpm };

				selection = buildSelection(ListQueryType.BPM_TRACK_LIST, hasFeatures);

				String groupby = null;

				String having = null;
				String orderby = null;
				String limit = null;
				Cursor cursor = dbHelper.query(viewName, columns, selection, selectionArgs, groupby, having, orderby, limit);

				if (cursor == null)
				{
					Logger.logError("Query Return(null)");
					ret = false;
				}
				else
				{
					ret = readTracks(cursor, tracks);
					cursor.close();
				}

				dbHelper.close();

			}
		}	// if

		return	ret;
	}

	/**
	 * Fills items and counts with one entry per distinct artist, genre or generation, counting
	 * non-excluded present tracks, sorted by SortKeyComparator. BPM_LIST_TRACK_NUM instead totals
	 * analyzed tracks into buckets of 10 and returns them in ascending order without that sort.
	 * Any other type returns false and leaves both lists untouched.
	 */
	private boolean loadCountsGrouped(ListQueryType queryType, ArrayList<String> items, ArrayList<Integer> counts)
	{
		boolean ret = true;
		if	( queryType == null || items == null || counts == null )
		{
			ret = false;
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			String groupby;
			ArrayList<ListEntry> sortData = new ArrayList<ListEntry>();
			Cursor cursor = null;

			dbHelper.openDatabase(AccessMode.READABLE);
			if	( queryType == ListQueryType.ARTIST_LIST_TRACK_NUM )
			{
				groupby = "mediastore_track_artist";
			}
			else if	( queryType == ListQueryType.GENRE_LIST_TRACK_NUM )
			{
				groupby = "mediastore_track_genre";
			}
			else if	( queryType == ListQueryType.BPM_LIST_TRACK_NUM )
			{
				groupby = "bpm";
			}
			else if	( queryType == ListQueryType.GENERATION_LIST_TRACK_NUM )
			{
				groupby = "mediastore_track_generation";
			}
			else
			{
				groupby = null;
			}

			if	( groupby != null )
			{
				String query = "select " + groupby + ", count(*)" + " from track_info" +
					" where removes_state = " + ExclusionState.NO_EXCLUSION.getCode() +
					" and file_exists = " + ExistenceState.EXISTENCE.getCode() +
					" group by " + groupby + ";";

				if (queryType == ListQueryType.BPM_LIST_TRACK_NUM)
				{
					query = "select " + groupby + ", count(*)" + " from track_info" +
						" where removes_state = " + ExclusionState.NO_EXCLUSION.getCode() +
						" and analysis_state = " + AnalyzeStatus.ANALYZE_SUCCESS.getCode() +
						" and file_exists = " + ExistenceState.EXISTENCE.getCode() +
						" group by " + groupby + ";";
					cursor = dbHelper.database.rawQuery(query, null);
					// 25 buckets of width 10 cover 0 to 250; bucket i counts bpm values in [i*10,
					// i*10+10).
					int[] tempBpmArray = new int[25];
					int end = tempBpmArray.length;
					boolean bExist = cursor.moveToFirst();
					while (bExist)
					{
						// Example: rows at bpm 121.5 with 3 tracks and 127.0 with 2 tracks both
						// land in bucket 12, giving the item 120.0 with a count of 5. A bpm of
						// exactly 200 passes the range test and lands in bucket 20.
						float bpmFindValue = cursor.getFloat(0);
						for (int i = 0; i < end; i++)
						{
							int lower = i * 10;
							int upper = (i + 1) * 10;

							// Only BPM values from 60 to 200 are counted.
							if (bpmFindValue > 200 || bpmFindValue < 60)
							{
								break;
							}
							if (lower <= bpmFindValue && bpmFindValue < upper)
							{
								tempBpmArray[i] += cursor.getInt(1);
								break;
							}
						}
						bExist = cursor.moveToNext();
					}
					cursor.close();
					dbHelper.close();
					for (int i = 0; i < end; i++)
					{
						if (tempBpmArray[i] >= 1)
						{
							// The label is the bucket's lower bound as float text, which
							// loadFloatValues parses back.
							items.add(Float.toString(i * 10));
							counts.add(Integer.valueOf(tempBpmArray[i]));
						}
					}
					// Returns here, so the BPM buckets keep their numeric order and skip the sort
					// below.
					return ret;
				}

				cursor = dbHelper.database.rawQuery(query, null);
				boolean bExist = cursor.moveToFirst();
				while (bExist)
				{
					ListEntry tc = new ListEntry();
					tc.setTitle(cursor.getString(0));
					tc.setPosition(cursor.getInt(1));
					sortData.add(tc);
					bExist = cursor.moveToNext();
				}
				cursor.close();
				dbHelper.close();
				ret = true;
			} else {
				ret = false;
			}

			// Also runs on the unknown-type path, where sortData is empty.
			Collections.sort(sortData, new SortKeyComparator());
			for (int i = 0; i < sortData.size(); i++)
			{
				ListEntry tc = sortData.get(i);
				items.add(tc.getTitle());
				counts.add(Integer.valueOf(tc.getPosition()));
			}
		}	// if

		return	ret;
	}

	/**
	 * Lists storage folders that hold present, non-excluded tracks, with a track count and one art
	 * path per folder. For each folder, a second one-row query fetches the art path of a matching
	 * track. After sorting with CompositeRecordComparator, folders receives the full path, images
	 * an AlbumData whose album is the art path, and counts the track count.
	 */
	private boolean loadFolders(ListQueryType queryType, ArrayList<String> folders, ArrayList<Integer> counts, ArrayList<AlbumData> images)
	{
		boolean ret = true;
		if	( queryType == null || folders == null || counts == null || images == null )
		{
			ret = false;
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			String groupby = "mediastore_storing_folder_name";
			Cursor basicCursor = null;
			Cursor imageCursor = null;
			ArrayList<jp.selvedex.mle.android.mixtrax.utils.TrackInfo> sortData = new ArrayList<jp.selvedex.mle.android.mixtrax.utils.TrackInfo>();

			try {
				dbHelper.openDatabase(AccessMode.READABLE);
				{
					String query = "select " + groupby + ", count(*)" + " from track_info" +
						" where removes_state = " + ExclusionState.NO_EXCLUSION.getCode() +
						" and file_exists = " + ExistenceState.EXISTENCE.getCode() +
						" group by " + groupby + " ;";
					basicCursor = dbHelper.database.rawQuery(query, null);

					boolean bExist = basicCursor.moveToFirst();
					jp.selvedex.mle.android.mixtrax.utils.TrackInfo trackInfo;

					String[] columns = {"mediastore_art_image_path"};
					String whereClause = "mediastore_storing_folder_name" + " = ? and " +
						"removes_state" + " = ? and " + "file_exists" + " = ?";
					String[] args = new String[]{  null,
							Integer.toString(ExclusionState.NO_EXCLUSION.getCode()),
							Integer.toString(ExistenceState.EXISTENCE.getCode()) };
					while (bExist) {
						trackInfo = new jp.selvedex.mle.android.mixtrax.utils.TrackInfo();
						trackInfo.setArtist(basicCursor.getString(0));
						// In the folder row, the artist field holds the full folder path and the title
						// holds its last segment. For example, "/music/a" gives "a".
						int index = trackInfo.getArtist().lastIndexOf("/");
						trackInfo.setTitle(trackInfo.getArtist().substring(index + 1));

						args[0] = trackInfo.getArtist();
						// The last argument is the LIMIT, so only the first matching row's art
						// path is read.
						imageCursor = dbHelper.database.query("track_info", columns, whereClause, args, null, null, null, "1");
						if (null == imageCursor) {
							Logger.logError("Query Return(null)");
							break;
						}
						if (imageCursor.moveToFirst())
						{
							trackInfo.setAlbum(imageCursor.getString(0));
						} else {
							break;
						}
						if (null != imageCursor)
						{
							imageCursor.close();
							imageCursor = null;
						}

						trackInfo.setPosition(basicCursor.getInt(1));
						sortData.add(trackInfo);
						bExist = basicCursor.moveToNext();
					}
				}
			} finally {
				// The finally block closes both cursors and the helper even when a query throws.
				if (null != imageCursor)
				{
					imageCursor.close();
					imageCursor = null;
				}
				if (null != basicCursor)
				{
					basicCursor.close();
					basicCursor = null;
				}
				if (null != dbHelper)
				{
					dbHelper.close();
				}
			}
			Collections.sort(sortData, new CompositeRecordComparator(this));
			for (int i = 0; i < sortData.size(); i++)
			{
				jp.selvedex.mle.android.mixtrax.utils.TrackInfo tc = sortData.get(i);
				folders.add(tc.getArtist());

				AlbumData ai = new AlbumData();
				ai.setAlbum(tc.getAlbum());
				images.add(ai);
				counts.add(Integer.valueOf(tc.getPosition()));
			}
		}	// if

		return	ret;
	}

	/**
	 * Builds a LabeledItem for every artist that has a present track. The item is marked
	 * NO_EXCLUSION when at least one of that artist's present tracks is not excluded, and
	 * EXCLUSION otherwise. The first query counts non-excluded tracks per artist, the second lists
	 * all present artists, and each artist is found by a linear scan of the first cursor. The
	 * result is sorted with ItemComparator.
	 */
	private boolean loadArtists(ArrayList<LabeledItem> artists)
	{
		boolean ret = false;
		if	( artists == null )
		{
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			dbHelper.openDatabase(AccessMode.READABLE);
			String query = "select mediastore_track_artist, count(*)" + " from track_info" +
				" where " + "file_exists" + " = " + ExistenceState.EXISTENCE.getCode() + " and " + "removes_state" + " = " + ExclusionState.NO_EXCLUSION.getCode() +
				" group by mediastore_track_artist;";

			Cursor cursor_eli = dbHelper.database.rawQuery(query, null);
			query = "select mediastore_track_artist" + " from track_info" +
				" where " + "file_exists" + " = " + ExistenceState.EXISTENCE.getCode() +
				" group by " + "mediastore_track_artist" + ";";

			Cursor cursor = dbHelper.database.rawQuery(query, null);
			boolean bEnable = cursor.moveToFirst();
			while (bEnable) {
				String name = cursor.getString(0);
				// Default for an artist absent from the first query, which means every one of its
				// tracks is excluded.
				ExclusionState enable = ExclusionState.EXCLUSION;

				if (cursor_eli != null) {
					bEnable = cursor_eli.moveToFirst();
					while (bEnable) {
						if (cursor_eli.getString(0).equals(name)) {
							// A grouped count is at least 1, so finding the artist here makes it
							// NO_EXCLUSION.
							enable = cursor_eli.getInt(1) == 0 ? ExclusionState.EXCLUSION : ExclusionState.NO_EXCLUSION;
							break;
						}	// if
						bEnable = cursor_eli.moveToNext();
					}	// while
				}	// if
				LabeledItem li = new LabeledItem(name, enable);
				artists.add(li);
				{
					// bEnable is shared with the inner scan; this assignment resets it to the
					// outer cursor's state.
					bEnable = cursor.moveToNext();
				}
			}

			if	( cursor_eli != null )
			{
				cursor_eli.close();
			}
			cursor.close();
			dbHelper.close();

			Collections.sort(artists, new ItemComparator());

			ret = true;
		}	// if

		return	ret;
	}

	/**
	 * Runs loadCountsGrouped and parses each label as a float, so 120.0 becomes 120.0f. runQuery
	 * calls it only for BPM_LIST_TRACK_NUM, whose labels are numeric.
	 */
	private boolean loadFloatValues(ArrayList<Float> items, ArrayList<Integer> counts, ListQueryType queryType)
	{
		boolean ret = false;
		if	( items == null || counts == null || queryType == null )
		{
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			ArrayList<String> temp_items = new ArrayList<String>();
			ret = loadCountsGrouped(queryType, temp_items, counts);

			if	( ret )
			{
				int end = temp_items.size();

				for (int i = 0; i < end; i++)
				{
					items.add(Float.parseFloat(temp_items.get(i)));
				}
			}
		}	// if

		return	ret;
	}

	/**
	 * Lists one artist's albums with an art path and an exclusion state for each, sorted by
	 * AlbumDataComparator. The first query counts non-excluded present tracks per album. The
	 * second starts with count(*), so column 0 is the count, and also returns the other columns of
	 * one row per album, from which the art path is read.
	 */
	private boolean loadArtistAlbums(String name, ArrayList<AlbumData> albumList)
	{
		boolean ret = false;
		if	( name == null || albumList == null )
		{
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			if( name.length() > 0 ) {
				dbHelper.openDatabase(AccessMode.READABLE);
				String query = "select " + "mediastore_track_artist" + "," + "mediastore_track_album" + ", count(*)" + " from track_info" +
					" where " + "mediastore_track_artist" + " = ? and " + "file_exists" + " = " + ExistenceState.EXISTENCE.getCode() + " and " + "removes_state" + " = " + ExclusionState.NO_EXCLUSION.getCode() +
					" group by " + "mediastore_track_album" + ";";

				Cursor cursor_eli = dbHelper.database.rawQuery(query, new String[]{ name });

				query = "select count(*)" + ", * from track_info" +
					" where " + "mediastore_track_artist" + " = ? "+ " and " + "file_exists" + " = " + ExistenceState.EXISTENCE.getCode() + " and " + "removes_state" + " = " + ExclusionState.NO_EXCLUSION.getCode() +
					" group by " + "mediastore_track_album" + ";";

				Cursor cursor = dbHelper.database.rawQuery(query, new String[]{ name });
				boolean bExist = cursor.moveToFirst();
				while (bExist) {
					int count;

					ExclusionState enable = ExclusionState.NO_EXCLUSION;
					// Column positions are looked up by name because * expands in the table's
					// column order after the leading count.
					int indexArtist = cursor.getColumnIndex("mediastore_track_artist" );
					int indexAlbum = cursor.getColumnIndex("mediastore_track_album" );
					int indexCoverArt = cursor.getColumnIndex("mediastore_art_image_path" );

					count = cursor.getInt(0);
					String artist = cursor.getString(indexArtist);
					String album = cursor.getString(indexAlbum);
					String coverArt = cursor.getString(indexCoverArt);

					if (cursor_eli != null) {
						bExist = cursor_eli.moveToFirst();
						while (bExist) {
							if (cursor_eli.getString(0).equals(artist) && cursor_eli.getString(1).equals(album)) {
								// An album is NO_EXCLUSION only when the non-excluded count for
								// this artist and album equals the count read from the row.
								enable = cursor_eli.getInt(2) == count ? ExclusionState.NO_EXCLUSION : ExclusionState.EXCLUSION;
								break;
							}
							bExist = cursor_eli.moveToNext();
						}	// while
					}	// if
					AlbumData ai = new AlbumData(album, name, coverArt, enable);
					albumList.add(ai);
					{
						bExist = cursor.moveToNext();
					}
				}

				if	( cursor_eli != null )
				{
					cursor_eli.close();
				}
				cursor.close();
				dbHelper.close();
				ret = true;
			} else {
				ret = false;
			}

			Collections.sort(albumList, new AlbumDataComparator());
		}	// if

		return	ret;
	}

	/**
	 * Lists albums grouped by album and artist, with an art path and an exclusion state for each,
	 * sorted by AlbumDataComparator. For ALBUM_DATA_LIST both queries select only non-excluded
	 * present tracks. For ALBUM_DATA_ALL_LIST the outer query also includes excluded tracks, and
	 * an album not found in the non-excluded grouping stays EXCLUSION. Other types return false.
	 */
	private boolean loadAlbums(ArrayList<AlbumData> albumList, ListQueryType queryType)
	{
		boolean ret = false;
		if	( albumList == null || queryType == null)
		{
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			Cursor cursor_eli = null;
			Cursor cursor = null;
			if	( queryType == ListQueryType.ALBUM_DATA_LIST
				|| queryType == ListQueryType.ALBUM_DATA_ALL_LIST )
			{
				dbHelper.openDatabase(AccessMode.READABLE);
				String query = "select " + "mediastore_track_album" + "," + "mediastore_track_artist" + "," + "mediastore_art_image_path" + ", count(*)" + " from track_info" +
					" where " + "file_exists" + " = " + ExistenceState.EXISTENCE.getCode() + " and " + "removes_state" + " = " + ExclusionState.NO_EXCLUSION.getCode() +
					" group by " + "mediastore_track_album" + ", " + "mediastore_track_artist" + ";";

				String query_all = "select " + "mediastore_track_album" + "," + "mediastore_track_artist" + "," + "mediastore_art_image_path" + ", count(*)" + " from track_info" +
					" where " + "file_exists" + " = " + ExistenceState.EXISTENCE.getCode() + " and " + "removes_state" + " = " + ExclusionState.NO_EXCLUSION.getCode() +
					" group by " + "mediastore_track_album" + ", " + "mediastore_track_artist" + ";";

				if (queryType == ListQueryType.ALBUM_DATA_ALL_LIST) {
					query = "select " + "mediastore_track_album" + "," + "mediastore_track_artist" + "," + "mediastore_art_image_path" + ", count(*)" + " from track_info" +
						" where " + "file_exists" + " = " + ExistenceState.EXISTENCE.getCode() + " and " + "removes_state" + " = " + ExclusionState.NO_EXCLUSION.getCode() +
						" group by " + "mediastore_track_album" + ", " + "mediastore_track_artist" + ";";

					query_all = "select " + "mediastore_track_album" + "," + "mediastore_track_artist" + "," + "mediastore_art_image_path" + ", count(*)" + " from track_info" +
						" where " + "file_exists" + " = " + ExistenceState.EXISTENCE.getCode() +
						" group by " + "mediastore_track_album" + ", " + "mediastore_track_artist" + ";";
				}

				cursor_eli = dbHelper.database.rawQuery(query, null);
				if	(cursor_eli == null)
				{
					return	ret;
				}
				cursor = dbHelper.database.rawQuery(query_all, null);
				if	(cursor == null)
				{
					cursor_eli.close();
					return	ret;
				}
				boolean bExist = cursor.moveToFirst();
				while (bExist) {
					String name = cursor.getString(0);
					String artist = cursor.getString(1);
					String coverArt = cursor.getString(2);
					ExclusionState enable = ExclusionState.EXCLUSION;

					if (cursor_eli != null) {
						bExist = cursor_eli.moveToFirst();
						while (bExist) {
							if (cursor_eli.getString(1).equals(artist) && cursor_eli.getString(0).equals(name)) {
								enable = cursor_eli.getInt(3) == 0 ? ExclusionState.EXCLUSION : ExclusionState.NO_EXCLUSION;
								break;
							}
							bExist = cursor_eli.moveToNext();
						}	// while
					}	// if
					AlbumData ai = new AlbumData(name, artist, coverArt, enable);
					albumList.add(ai);
					bExist = cursor.moveToNext();
				}

				cursor_eli.close();
				cursor.close();

				dbHelper.close();
				ret = true;
			}
			Collections.sort(albumList, new AlbumDataComparator());
		}	// if

		return	ret;
	}

	/**
	 * Turns every row of the cursor into a MediaItem appended to tracks, reading columns by name.
	 * _id and the mediastore_ columns must be in the projection; the flag and state columns are
	 * optional and are read only when present. Analysis values are attached only to rows whose
	 * analysis_state is success. Returns true for any non-null cursor, including an empty one.
	 */
	private boolean readTracks(Cursor cursor, ArrayList<MediaItem> tracks)
	{
		boolean ret = false;

		if	( cursor == null || tracks == null )
		{
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			int columnIndex;
			boolean bExist = cursor.moveToFirst();
			while (bExist) {
				MediaItem mi = new MediaItem();

				columnIndex = cursor.getColumnIndex("_id");
				mi.setIndex(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_track_title");
				mi.setTitle(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_track_artist");
				mi.setArtist(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_track_album");
				mi.setAlbum(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_art_image_path");
				mi.setComment(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_track_genre");
				mi.setGenre(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_track_generation");
				// The same carrier fields as loadTracks: generation into track number, length into
				// file size, MediaStore id into details offset, and album track number into
				// details duration.
				mi.setTrackNumber(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_track_length");
				mi.setFileSize(cursor.getLong(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_track_id");
				mi.getDetails().setOffset(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_album_track_number");
				mi.getDetails().setDuration(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_local_track_path");
				mi.getDetails().setName(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("mediastore_track_mime_type");
				mi.getDetails().setNote(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("recommend_mix_beat");
				if	( columnIndex >= 0 )
				{
					mi.getTags().setSelected(intToBoolean(cursor.getInt(columnIndex)));
				}
				columnIndex = cursor.getColumnIndex("recommend_mix_chil");
				if	( columnIndex >= 0 )
				{
					mi.getTags().setPlaying(intToBoolean(cursor.getInt(columnIndex)));
				}
				columnIndex = cursor.getColumnIndex("recommend_mix_thump");
				if	( columnIndex >= 0 )
				{
					mi.getTags().setChecked(intToBoolean(cursor.getInt(columnIndex)));
				}
				columnIndex = cursor.getColumnIndex("recommend_mix_distortion");
				if	( columnIndex >= 0 )
				{
					mi.getTags().setLocked(intToBoolean(cursor.getInt(columnIndex)));
				}
				columnIndex = cursor.getColumnIndex("recommend_mix_high");
				if	( columnIndex >= 0 )
				{
					mi.getTags().setHidden(intToBoolean(cursor.getInt(columnIndex)));
				}
				columnIndex = cursor.getColumnIndex("analysis_state");
				if	( columnIndex >= 0 )
				{
					mi.getInfoRef().analyze = AnalyzeStatus.fromCode(cursor.getInt(columnIndex));
				}
				columnIndex = cursor.getColumnIndex("analysis_type");
				if	( columnIndex >= 0 )
				{
					mi.getInfoRef().source = MixSource.fromCode(cursor.getInt(columnIndex));
				}
				columnIndex = cursor.getColumnIndex("play_propriety");
				if	( columnIndex >= 0 )
				{
					mi.getInfoRef().playback = PlaybackResult.fromCode(cursor.getInt(columnIndex));
				}
				columnIndex = cursor.getColumnIndex("removes_state");
				if	( columnIndex >= 0 )
				{
					mi.getInfoRef().exclusion = ExclusionState.fromCode(cursor.getInt(columnIndex));
				}
				columnIndex = cursor.getColumnIndex("analysis_information_upload_state");
				if	( columnIndex >= 0 )
				{
					mi.getInfoRef().uploadState = UploadStatus.fromCode(cursor.getInt(columnIndex));
				}
				columnIndex = cursor.getColumnIndex("track_information_upload_state");
				if	( columnIndex >= 0 )
				{
					mi.getInfoRef().lastUploadState = UploadStatus.fromCode(cursor.getInt(columnIndex));
				}
				columnIndex = cursor.getColumnIndex("file_exists");
				if	( columnIndex >= 0 )
				{
					mi.setExistenceState(cursor.getInt(columnIndex));
				}

				// Only analyzed tracks get a MusicAnalysisInfo, so hasPlayer is false for the
				// rest, and toTrackValues writes defaults for them.
				if	( mi.getInfoRef().analyze == AnalyzeStatus.ANALYZE_SUCCESS )
				{
					MusicAnalysisInfo mai = new MusicAnalysisInfo(mi.getIndex());
					columnIndex = cursor.getColumnIndex("smartshuffle_category");
					if	( columnIndex >= 0 )
					{
						mai.setKeyValue((byte) cursor.getInt(columnIndex));
					}	// if
					columnIndex = cursor.getColumnIndex("sound_level_coefficient");
					if	( columnIndex >= 0 )
					{
						mai.setTempo(cursor.getFloat(columnIndex));
					}	// if

					ByteBuffer byteBuffer = mai.getFeatureBuffer();

					if	( byteBuffer != null )
					{
						// Skip the first 2620 bytes; the float after them is the speed adjusted factor.
						for (int i = 0; i < 2620; i++)
						{
							byteBuffer.get();
						}	//for

						mai.setSpeedFactor(byteBuffer.getFloat());
					}	// if

					columnIndex = cursor.getColumnIndex("first_key");
					if	( columnIndex >= 0 )
					{
						mai.setBeatCount(cursor.getShort(columnIndex));
					}	// if
					columnIndex = cursor.getColumnIndex("first_key_score");
					if	( columnIndex >= 0 )
					{
						mai.setBarCount(cursor.getShort(columnIndex));
					}	// if
					columnIndex = cursor.getColumnIndex("speed_score");
					if	( columnIndex >= 0 )
					{
						mai.setLoudnessLevel(cursor.getShort(columnIndex));
					}	// if

					int numberOffsetSamples = 0;
					int offsetTrackTime = 0;
					float offsetTrackVolume = 1.0f;

					columnIndex = cursor.getColumnIndex("number_offset_samples");
					if	( columnIndex >= 0 )
					{
						numberOffsetSamples = cursor.getInt(columnIndex);
					}	// if
					columnIndex = cursor.getColumnIndex("offset_track_time");
					if	( columnIndex >= 0 )
					{
						offsetTrackTime = cursor.getInt(columnIndex);
					}	// if
					columnIndex = cursor.getColumnIndex("offset_track_volume");
					if	( columnIndex >= 0 )
					{
						offsetTrackVolume = cursor.getFloat(columnIndex);
					}	// if

					// Offsets default to 0 and volume to 1.0 when their columns are absent,
					// matching the defaults updateTrackFeatures writes.
					mai.setParams(numberOffsetSamples, offsetTrackTime, offsetTrackVolume);

					mi.setPlayer(mai);
				}

				mi.resetToShort();

				tracks.add(mi);

				{
					bExist = cursor.moveToNext();
				}
			}	// while

			ret = true;
		}	// if

		return	ret;
	}

	/**
	 * Sets removes_state for the entries of a MusicListHolder in one transaction, using the
	 * primary ids as the new state values. ARTIST matches by artist name, ALBUM by artist and
	 * album name, and MUSIC by _id taken from the secondary ids. Every list is read at indexes 0
	 * to getPrimaryIdCount minus 1, so all of them must line up and be at least that long. Other
	 * categories write nothing and still return true.
	 */
	public boolean updateRemovesState(MusicListHolder artists)
	{
		boolean ret = false;

		if	( artists == null )
		{
			ret = false;
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			try
			{
				SearchCategory searchType = artists.getSource();

				dbHelper.openDatabase(AccessMode.WRITABLE);

				try
				{
					dbHelper.database.beginTransaction();

					// The inner try ends the transaction before the outer finally closes the
					// helper, keeping that order on every path.
					try
					{
						ArrayList<Integer> enables = artists.getPrimaryIds();

						if (searchType == SearchCategory.ARTIST)
						{
							ArrayList<String> updateItems = artists.getPrimaryNames();

							SQLiteStatement update = dbHelper.database.compileStatement("update track_info set " +
									"removes_state=?" +
									" where " + "mediastore_track_artist" + "=?" );

							for	( int i = 0 ; i < artists.getPrimaryIdCount() ; i++ )
							{
								update.bindLong(1, enables.get(i));
								update.bindString(2, updateItems.get(i));
								update.execute();
							}	//for
							update.close();
						}
						else if	(searchType == SearchCategory.ALBUM)
						{
							ArrayList<String> updateItemsArtist = artists.getPrimaryNames();
							ArrayList<String> updateItemsAlbum = artists.getSecondaryNames();

							SQLiteStatement update = dbHelper.database.compileStatement("update track_info set " +
									"removes_state=?" +
									" where " + "mediastore_track_artist" + "=?" +
									" and " + "mediastore_track_album" + " = ?" );

							for	( int i = 0 ; i < artists.getPrimaryIdCount() ; i++ )
							{
								update.bindLong(1, enables.get(i));
								update.bindString(2, updateItemsArtist.get(i));
								update.bindString(3, updateItemsAlbum.get(i));
								update.execute();
							}	//for
							update.close();
						}
						else if	( searchType == SearchCategory.MUSIC )
						{
							ArrayList<Integer> updateItemsID = artists.getSecondaryIds();

							SQLiteStatement update = dbHelper.database.compileStatement("update track_info set " +
									"removes_state=? where _id=?");

							for	( int i = 0 ; i < artists.getPrimaryIdCount() ; i++ )
							{
								update.bindLong(1, enables.get(i));
								update.bindLong(2, updateItemsID.get(i));
								update.execute();
							}	//for
							update.close();
						}

						dbHelper.database.setTransactionSuccessful();
						ret = true;
					}
					catch	( SQLException e  )
					{
						ret = false;
					}
					finally
					{
						dbHelper.database.endTransaction();
					}	// try
				}
				finally
				{
					dbHelper.close();
				}
			}
			catch	( SQLException e  )
			{
				ret = false;
			}
		}	// if

		return	ret;
	}

	private boolean intToBoolean(int value)
	{
		// SQLite has no boolean type; any nonzero value reads as true.
		return	(value != 0);
	}

	private int booleanToInt(boolean value)
	{
		return	(value ? 1 : 0);
	}

	/**
	 * Needed because SQLiteStatement.bindString rejects null; a null value is stored as SQL NULL
	 * instead.
	 */
	private void bindStringOrNull(SQLiteStatement statement, int index, String value)
	{
		if	( value == null )
		{
			statement.bindNull(index);
		}
		else
		{
			statement.bindString(index, value);
		}
	}

	/**
	 * Builds a full track_info row from an item, used both for inserts and for saveTrack
	 * overwrites. When the item has no analysis info, sound_level_coefficient and
	 * offset_track_volume default to 1.0 and the other analysis columns to zero. The item's
	 * details name and its info states must be non-null.
	 */
	private ContentValues toTrackValues(MediaItem tp)
	{
		ContentValues values;

		values = new ContentValues();
		values.put("mediastore_track_title", tp.getTitle());
		values.put("mediastore_track_artist", tp.getArtist());
		values.put("mediastore_track_album", tp.getAlbum());
		values.put("mediastore_art_image_path", tp.getComment());
		values.put("mediastore_track_genre", tp.getGenre());
		values.put("mediastore_local_track_path", tp.getDetails().getName());
		int length;
		// The folder name is the path up to the last slash: /music/a/b.mp3 gives /music/a, and a
		// path without a slash gives an empty string.
		int path_index = tp.getDetails().getName().lastIndexOf("/");
		length = (0 > path_index ? 0 : path_index);
		values.put("mediastore_storing_folder_name", tp.getDetails().getName().substring(0, length));
		values.put("mediastore_track_mime_type", tp.getDetails().getNote());
		values.put("mediastore_track_generation", tp.getTrackNumber());

		values.put("mediastore_track_length", tp.getFileSize());
		values.put("mediastore_track_id", tp.getDetails().getOffset());
		values.put("mediastore_album_track_number", tp.getDetails().getDuration());

		values.put("recommend_mix_beat", booleanToInt(tp.getTags().getSelected()));
		values.put("recommend_mix_chil", booleanToInt(tp.getTags().getPlaying()));
		values.put("recommend_mix_thump", booleanToInt(tp.getTags().getChecked()));
		values.put("recommend_mix_distortion", booleanToInt(tp.getTags().getLocked()));
		values.put("recommend_mix_high", booleanToInt(tp.getTags().getHidden()));
		values.put("file_exists", tp.getExistenceState());
		values.put("analysis_state", tp.getInfoRef().analyze.getCode());
		values.put("analysis_type", tp.getInfoRef().source.getCode());
		values.put("play_propriety", tp.getInfoRef().playback.getCode());
		values.put("removes_state", tp.getInfoRef().exclusion.getCode());
		values.put("analysis_information_upload_state", tp.getInfoRef().uploadState.getCode());
		values.put("track_information_upload_state", tp.getInfoRef().lastUploadState.getCode());

		float sound_level_coefficient = 1.0f;
		byte key = 0;
		float bpm = 0.0f;
		int number_offset_samples = 0;
		int offset_track_time = 0;
		float offset_track_volume = 1.0f;
		short first_key = 0;
		short first_key_score = 0;
		short speed_score = 0;

		if	( tp.hasPlayer() )
		{
			MusicAnalysisInfo mai = tp.getPlayer();
			sound_level_coefficient = mai.getTempo();
			key = mai.getKeyValue();
			bpm = mai.getSpeedAdjustedFactor();
			first_key = mai.getBeatCount();
			first_key_score = mai.getBarCount();
			speed_score = mai.getLoudnessLevel();

			if	( mai.hasParams() )
			{
				number_offset_samples = mai.getParams().startIndex;
				offset_track_time = mai.getParams().endIndex;
				offset_track_volume = mai.getParams().weight;
			}
		}

		values.put("bpm", bpm);
		values.put("sound_level_coefficient", sound_level_coefficient);
		values.put("number_offset_samples", number_offset_samples);
		values.put("offset_track_time", offset_track_time);
		values.put("offset_track_volume", offset_track_volume);
		// Byte and short values are widened to int for ContentValues.
		values.put("smartshuffle_category", (int) key);
		values.put("first_key", (int) first_key);
		values.put("first_key_score", (int) first_key_score);
		values.put("speed_score", (int) speed_score);
		return values;
	}

	private ContentValues toFeatureValues(MediaItem tp)
	{
		// Returns null unless the item has analysis info holding feature data; callers skip the
		// replace when it is null.
		ContentValues sevalues = null;
		if	( tp.hasPlayer() )
		{
			MusicAnalysisInfo mai = tp.getPlayer();
			if	( mai.hasAnalysis() )
			{
				sevalues = new ContentValues();
				sevalues.put("_id", tp.getIndex());
				sevalues.put("feature_data_binary", mai.getAnalysis().getData());
			}
		}

		return sevalues;
	}

	private ContentValues toUploadValues(FeatureData mix)
	{
		// Maps one FeatureData to an upload_music row keyed by its id; a null input gives null.
		ContentValues values = null;
		if( mix != null ) {
			values = new ContentValues();
			values.put("_id", mix.id);
			values.put("block_information", mix.blockInformation);
			values.put("bpm", mix.bpm);
			values.put("bar_beat_position", mix.barBeatPosition);
			values.put("speed_score", mix.speedScore);
			values.put("spec_bpm", mix.specBpm);
		}

		return values;
	}

	/**
	 * Dispatches on the query type and loads the result into one of the TrackInfo's lists. Track
	 * lists go into getArtists, album data into getTracks, names into getGenres with counts in
	 * getPlaylists, BPM values into getFolders, artists into getHistory and playlists into
	 * getAlbums. isHidden is passed on as the analyzed-only flag. Returns false for a null
	 * argument, an unhandled type or an SQLException.
	 */
	public boolean runQuery(TrackInfo trackInfo)
	{
		boolean ret = false;

		if	( trackInfo == null )
		{
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			try
			{
				switch (trackInfo.getOwner())
				{
					case UN_ANALYZED:
						{
							ret = loadUnanalyzed(trackInfo.getOwner(),
								trackInfo.getArtists(),
								trackInfo.getRank());
							break;
						}
					case ANALYZED:
					case PLAYBACK_OK_MUSIC:
					case RECOMMEND_MIX_BEAT:
					case RECOMMEND_MIX_CHIL:
					case RECOMMEND_MIX_THUMP:
					case RECOMMEND_MIX_DISTORTION:
					case RECOMMEND_MIX_HIGH:
					case ALL_TRACK_LIST:
					case CART_ADDITION_TRACK_LIST:
						{
							ret = loadTrackPage(trackInfo.getOwner(),
								trackInfo.getArtists(),
								0,
								0,
								trackInfo.isHidden());
							// Track lists loaded here are re-sorted with AlbumComparator,
							// replacing any SQL order.
							Collections.sort(trackInfo.getArtists(), new AlbumComparator());
							break;
						}
					case NON_UPLOADED_MUSIC_INFO:
					case NON_UPLOADED_ANALYZED_MUSIC:
					case UPDATE_MUSIC_INFO:
						{
							// getCount supplies the analysis_state argument and getRank the page
							// offset.
							ret = loadTrackPage(trackInfo.getOwner(),
								trackInfo.getArtists(),
								trackInfo.getCount(),
								trackInfo.getRank(),
								false);
							Collections.sort(trackInfo.getArtists(), new AlbumComparator());
							break;
						}
					case ALBUM_DATA_LIST:
					case ALBUM_DATA_ALL_LIST:
						{
							ret = loadAlbums(trackInfo.getTracks(), trackInfo.getOwner());
							break;
						}
					case ALBUM_TRACK_LIST:
						{
							ret = loadAlbumTracks(trackInfo.getAlbumData(),
								trackInfo.getArtists(),
								trackInfo.isHidden());
							break;
						}
					case ARTIST_LIST_TRACK_NUM:
					case GENRE_LIST_TRACK_NUM:
						{
							ret = loadCountsGrouped(trackInfo.getOwner(),
								trackInfo.getGenres(),
								trackInfo.getPlaylists());
							break;
						}
					case ARTIST_ALBUM_LIST:
						{
							ret = loadArtistAlbums(trackInfo.getName(),
								trackInfo.getTracks());
							break;
						}
					case ARTIST_TRACK_LIST:
					case GENRE_TRACK_LIST:
					case GENERATION_TRACK_LIST:
					case STORING_FOLDER_NAME_TRACK_LIST:
					case GENERATION_TRACK_LIST_INCLUDE:
						{
							ret = loadTracksByString(trackInfo.getOwner(),
								trackInfo.getName(),
								trackInfo.getArtists(),
								trackInfo.isHidden(),
								trackInfo.isVisible());
							// AnalysisStateComparator is used only when the load succeeded,
							// analysis was not required and isVisible is set. A folder list with
							// isVisible cleared keeps the album-track-number order from SQL. Every
							// other case uses AlbumComparator.
							if (ret && !trackInfo.isHidden() && trackInfo.isVisible())
							{
								Collections.sort(trackInfo.getArtists(), new AnalysisStateComparator(this));
							} else if ((trackInfo.getOwner() == ListQueryType.STORING_FOLDER_NAME_TRACK_LIST) && (!trackInfo.isVisible())) {
								;
							} else {
								Collections.sort(trackInfo.getArtists(), new AlbumComparator());
							}
							break;
						}
					case BPM_LIST_TRACK_NUM:
						{
							ret = loadFloatValues(trackInfo.getFolders(),
								trackInfo.getPlaylists(),
								trackInfo.getOwner());
							break;
						}
					case BPM_TRACK_LIST:
						{
							// Rounds the level down to its bucket of 10: 128.7 gives 120, so the
							// range is 120 to 130.
							float lowBpm = (((int)trackInfo.getLevel()) / 10 ) * 10;
							ret = loadTracksByBpm(lowBpm,
								lowBpm + 10,
								trackInfo.getArtists(),
								trackInfo.isHidden());
							if (ret && !trackInfo.isHidden() && trackInfo.isVisible())
							{
								Collections.sort(trackInfo.getArtists(), new AnalysisStateComparator(this));
							} else {
								Collections.sort(trackInfo.getArtists(), new AlbumComparator());
							}
							break;
						}
					case GENERATION_LIST_TRACK_NUM:
						{
							ret = loadCountsGrouped(trackInfo.getOwner(), trackInfo.getGenres(), trackInfo.getPlaylists());
							MusicUtils.groupByPrefix(trackInfo);
							break;
						}
					case FOLDER_LIST_TRACK_NUM:
						{
							ret = loadFolders(trackInfo.getOwner(), trackInfo.getGenres(), trackInfo.getPlaylists(), trackInfo.getTracks());
							break;
						}
					case ARTIST_ALL_LIST:
						{
							ret = loadArtists(trackInfo.getHistory());
							break;
						}
					case PLAYLIST_LIST_TRACK_NUM:
						{
							ret = loadPlaylists(trackInfo.getAlbums());
							break;
						}
					case PLAYLIST_TRACK_LIST:
						{
							ret = loadPlaylistTracks(trackInfo.getPlaylistId(),
								trackInfo.getArtists(),
								trackInfo.isHidden());
							if (ret && !trackInfo.isHidden() && trackInfo.isVisible())
							{
								Collections.sort(trackInfo.getArtists(), new AnalysisStateComparator(this));
							} else {
								Collections.sort(trackInfo.getArtists(), new AlbumComparator());
							}
							break;
						}
					case ALL_DB_LIST:
						{
							// Not sorted here, because synchronize sorts this list itself.
							ret = loadTrackPage(trackInfo.getOwner(), trackInfo.getArtists(), 0, 0, trackInfo.isHidden());
							break;
						}
					case ALBUM_TRACK_PLAYLIST:
						{
							ret = loadAlbumTracks(trackInfo.getAlbumData(),
								trackInfo.getArtists(),
								trackInfo.isHidden());
							if (ret && !trackInfo.isHidden() && trackInfo.isVisible())
							{
								Collections.sort(trackInfo.getArtists(), new AnalysisStateComparator(this));
							} else {
								Collections.sort(trackInfo.getArtists(), new AlbumComparator());
							}
							break;
						}
					default:
						{
							ret = false;
							break;
						}
				}
			}
			catch	( SQLException e  )
			{
				ret = false;
			}
		}	// if

		return	ret;
	}

	/**
	 * Returns the tracks of a MediaStore playlist that also exist in track_info, in playlist
	 * order. It loads every eligible database row, asks MediaStoreReader for the playlist members,
	 * and for each member appends the first row with the same MediaStore id. Members without a row
	 * are skipped, and a member listed twice appends the same MediaItem twice. A negative reader
	 * result makes the return false, but any members already read are still matched.
	 */
	private boolean loadPlaylistTracks(int playlistId, ArrayList<MediaItem> tracks, boolean hasFeatures)
	{
		boolean ret = false;
		if	( tracks == null )
		{
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			boolean bReadTracks = false;

			ArrayList<MediaItem> entries = new ArrayList<MediaItem>();
			ArrayList<MediaItem> members = new ArrayList<MediaItem>();

			ListQueryType queryType = ListQueryType.PLAYLIST_TRACK_LIST;

			{
				dbHelper.openDatabase(AccessMode.READABLE);

				String viewName = "track_info";
				String[] columns = MusicDatabaseHelper.TRACK_INFO_COLUMNS;
				String selection = buildSelection(queryType, hasFeatures);
				String groupby = null;
				String having = null;
				String orderby = null;
				String[] selectionArgs = null;

				Cursor cursor = dbHelper.database.query(viewName, columns, selection, selectionArgs, groupby, having, orderby);

				if (cursor == null)
				{
					Logger.logError("Query Return(null)");
					bReadTracks = false;
				}
				else
				{
					bReadTracks = readTracks(cursor, entries);
					cursor.close();
				}

				dbHelper.close();
			}

			ret = bReadTracks;
			MediaStoreReader reader = new MediaStoreReader(context);

			if (reader.loadPlaylistMembers(playlistId, members, null) < 0)
			{
				ret = false;
			}

			int e_count = entries.size();
			int m_count = members.size();

			// The nested scan costs members times rows.
			for (int i = 0; i < m_count; i++)
			{
				for (int j = 0; j < e_count; j++)
				{
					if	(members.get(i).getDetails().getOffset() == entries.get(j).getDetails().getOffset())
					{
						tracks.add(entries.get(j));
						break;	// for j
					}
				}	// for j
			}	// for i
		}	// if

		return	ret;
	}

	/**
	 * Collects the MediaStore ids of eligible tracks, lets MediaStoreReader build the playlist
	 * list from them, and sorts it with PlaylistDataComparator.
	 */
	private boolean loadPlaylists(ArrayList playlists)
	{
		boolean ret = false;
		if	( playlists == null )
		{
			Logger.logError("Parameter Error(null)");
		}	// if
		else
		{
			SparseIntArray trackIds = loadPlaylistIds(false);
			MediaStoreReader reader = new MediaStoreReader(context);
			ret = reader.loadPlaylists(playlists, trackIds);
			Collections.sort(playlists, new PlaylistDataComparator());
		}	// if

		return	ret;
	}

	/**
	 * Returns the mediastore_track_id of every non-excluded present track as a key of a
	 * SparseIntArray. Every value is 0 and only the keys matter, so duplicate ids collapse into
	 * one entry. A null cursor gives an empty result.
	 */
	private SparseIntArray loadPlaylistIds(boolean hasFeatures)
	{
		SparseIntArray trackIds = new SparseIntArray();
		{
			dbHelper.openDatabase(AccessMode.READABLE);

			ListQueryType queryType = ListQueryType.PLAYLIST_TRACK_LIST;

			String[] columns = {"mediastore_track_id"};

			String viewName = "track_info";
			String selection = buildSelection(queryType, hasFeatures);
			String groupby = null;
			String having = null;
			String orderby = null;
			String limit = null;
			Cursor cursor = dbHelper.query(viewName, columns, selection, null, groupby, having, orderby, limit);

			if (cursor == null)
			{
				Logger.logError("Query Return(null)");
			}
			else
			{
				boolean bExist = cursor.moveToFirst();
				while (bExist) {
					int trackID = cursor.getInt(cursor.getColumnIndex("mediastore_track_id"));

					trackIds.put( trackID, 0 );
					{
						bExist = cursor.moveToNext();
					}
				}

				cursor.close();
			}

			dbHelper.close();
		}

		return	trackIds;
	}

	/**
	 * Returns the feature_data_binary blob stored for the given track _id, or null when no row
	 * exists. When the FEATURE_EXTEND setting is OFF and a blob is found, it also runs
	 * migrateFeatureData; the blob returned is the one read before migration. The cursor and the
	 * helper are closed in finally on every path.
	 */
	public byte[] loadFeatureData(int index)
	{
		byte[] feature_data = null;

		String whereClause = "_id" + " = ?";
		String whereArgs[] = { String.valueOf(index) };

		int feature_data_index;
		Cursor cursor = null;

		try
		{
			dbHelper.openDatabase(AccessMode.READABLE);

			String tableName = "musical_feature_data";
			String[] columns = MusicDatabaseHelper.FEATURE_COLUMNS;
			String selection = whereClause;
			String[] selectionArgs = whereArgs;
			String groupby = null;
			String having = null;
			String orderby = null;
			String limit = null;

			cursor = dbHelper.query(tableName, columns, selection, selectionArgs, groupby, having, orderby, limit);

			if	( cursor == null )
			{
				Logger.logError("Query Return(null)");
			}
			else
			{
				if	( cursor.moveToFirst() )
				{
					feature_data_index = cursor.getColumnIndex("feature_data_binary");
					if	( feature_data_index >= 0 )
					{
						feature_data = cursor.getBlob(feature_data_index);

						boolean isExtend = false;
						AppSettings appstg = new AppSettings(context);
						// OFF means the blobs have not been extended yet; migrateFeatureData
						// switches the setting to ON when it finishes.
						isExtend = appstg.getSetting(SettingKey.FEATURE_EXTEND) == ToggleState.OFF.getValue();
						if	( isExtend )
						{
							migrateFeatureData();
						}
					}
				}	// if
			}
		}
		finally
		{
			if	( cursor != null )
			{
				cursor.close();
			}

			if	( dbHelper != null )
			{
				dbHelper.close();
			}
		}	// try

		return	feature_data;
	}

	/**
	 * Reads one upload_music row into a new FeatureData, or returns null when there is no row.
	 * Optional columns are copied only when present, and the id comes from the argument rather
	 * than the row. SQLExceptions are printed and give null.
	 */
	public FeatureData loadUploadMusic(int fd_index)
	{
		FeatureData upload_data = null;
		String whereClause = "_id" + " = ?";
		String whereArgs[] = { String.valueOf(fd_index) };

		int columnIndex;
		Cursor cursor = null;

		try {
			dbHelper.openDatabase(AccessMode.READABLE);
			try {
				String tableName = "upload_music";
				String[] columns = MusicDatabaseHelper.UPLOAD_COLUMNS;

				String selection = whereClause;
				String[] selectionArgs = whereArgs;

				String groupby = null;
				String having = null;
				String orderby = null;
				String limit = null;

				cursor = dbHelper.query(tableName, columns, selection, selectionArgs, groupby, having, orderby, limit);

				if	( cursor == null )
				{
					Logger.logError("Query Return(null)");
				}
				else
				{
					if	( cursor.moveToFirst() )
					{
						upload_data = new FeatureData();
						upload_data.id = fd_index;
						columnIndex = cursor.getColumnIndex("block_information");
						if	( columnIndex >= 0 )
						{
							upload_data.blockInformation = cursor.getBlob(columnIndex);
						}

						columnIndex = cursor.getColumnIndex("bpm");
						if	( columnIndex >= 0 )
						{
							upload_data.bpm = cursor.getFloat(columnIndex);
						}

						columnIndex = cursor.getColumnIndex("bar_beat_position");
						if	( columnIndex >= 0 )
						{
							upload_data.barBeatPosition = cursor.getBlob(columnIndex);
						}

						columnIndex = cursor.getColumnIndex("speed_score");
						if	( columnIndex >= 0 )
						{
							upload_data.speedScore = cursor.getShort(columnIndex);
						}

						columnIndex = cursor.getColumnIndex("spec_bpm");
						if	( columnIndex >= 0 )
						{
							upload_data.specBpm = cursor.getFloat(columnIndex);
						}
					}
				}
			}
			catch	( SQLException e  )
			{
				e.printStackTrace();
			}
			finally
			{
				if	( cursor != null )
				{
					cursor.close();
				}

				if	( dbHelper != null )
				{
					dbHelper.close();
				}
			}	// try
		}
		catch	( SQLException e  )
		{
			e.printStackTrace();
		}

		return	upload_data;
	}

	/**
	 * Compares two strings character by character after shifting each character by its
	 * MusicUtils.classifyCharacter class: class 1 moves down by 0x20, class 2 by 0xFEE0 and class
	 * 3 by 0xFF00. A class 4 character sorts after any other class, two class 4 characters compare
	 * by their code difference, and other pairs compare by their shifted codes. When the shared
	 * prefix is equal, the shorter string sorts first. Both strings must be non-null.
	 */
	static int compareKana(String left, String right)
	{
		int ret = 0;
		int length;
		// Only the shorter string's length is scanned.
		if (left.length() <= right.length() )
		{
			length = left.length();
		}
		else
		{
			length = right.length();
		}

		int index = 0;
		boolean flag = false;
		while (!flag && index < length)
		{
			int lc = left.charAt(index);
			int l_ret = MusicUtils.classifyCharacter(lc);
			switch (l_ret)
			{
				case 1:
					lc -= 0x0020;
					break;
				case 2:
					lc -= 0xFEE0;
					break;
				case 3:
					lc -= 0xFF00;
					break;
				default:
					break;
			}

			int rc = right.charAt(index);

			int r_ret = MusicUtils.classifyCharacter(rc);

			switch (r_ret)
			{
				case 1:
					rc -= 0x0020;
					break;
				case 2:
					rc -= 0xFEE0;
					break;
				case 3:
					rc -= 0xFF00;
					break;
				default:
					break;
			}

			// Example: class 1 on the left and class 4 on the right returns -1 at once.
			if	( l_ret != 4 && r_ret == 4 )
			{
				ret = -1;
				flag = true;
			}
			else if	( l_ret == 4 && r_ret != 4 )
			{
				ret = 1;
				flag = true;
			}
			else if	( l_ret == 4 && r_ret == 4 )
			{
				if	( lc != rc )
				{
					// Returns the raw difference, so its magnitude may exceed 1; callers can rely
					// only on its sign.
					ret = lc - rc;
					flag = true;
				}
			}
			else
			{
				if	( lc < rc )
				{
					ret = -1;
					flag = true;
				}
				else if	( lc > rc)
				{
					ret = 1;
					flag = true;
				}
			}

			if	( flag )
			{
				break;
			}

			index++;
		}	// while

		// index reaches length only when no position differed, because a decision breaks out
		// before index++.
		if	( index == length )
		{
			if	( left.length() < right.length() )
			{
				ret = -1;
			}
			else if	( left.length() > right.length() )
			{
				ret = 1;
			}
			else
			{
				ret = 0;
			}
		}

		return	ret;
	}

	/**
	 * Queries the external MediaStore audio table for rows whose _data equals file_path. Returns
	 * true only when the query ran and found no such row. A null path, a null cursor or an
	 * SQLException all give false, the same result as when the file is found.
	 */
	public boolean existsInMediaStore(String file_path)
	{
		boolean ret = false;
		boolean exist = true;
		int count = 0;

		if	( file_path == null )
		{
			exist = false;
			Logger.logError("Parameter Error(null)");
		}
		else
		{
			String[] cursor_cols =
			{
				"_data"
			};

			String file_path_sql = "_data" + " = ?";

			StringBuilder where = new StringBuilder();

			where.append("(");
			where.append(file_path_sql);
			where.append(")");

			String[] selectionArgs = { file_path };

			Cursor cursor = null;
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			ContentResolver resolver = context.getContentResolver();
			try
			{
				cursor = resolver.query(uri,
		                                    cursor_cols,
		                                    where.toString(),
		                                    selectionArgs,
		                                    null);

				if	( cursor == null )
				{
					exist = false;
					Logger.logError("Query Return(null)");
				}
				else
				{
					count = cursor.getCount();
				}
			}
			catch	( SQLException e  )
			{
				exist = false;
				Logger.logException("SQLException!!", e);
			}
			finally
			{
				if	( cursor != null )
				{
					cursor.close();
					cursor = null;
				}
			}	// try

			ret = (exist && count == 0);
		}	// if

		return	ret;
	}

	// Extends every stored feature data blob to 29500 bytes; returns 0 on success and 128 on failure.
	private int migrateFeatureData()
	{
		// Loads every track_info row, warns with a toast when free space on the data partition
		// looks too small, then pads each stored blob that is not 29500 bytes long with trailing
		// zeros and replaces it. FEATURE_EXTEND is switched ON only after the loop finishes, so
		// any early return leaves it OFF, and loadFeatureData starts the migration again on its
		// next call.
		int ret = 128;
		boolean isReadTracks;
		TrackInfo trackInfo = new TrackInfo(ListQueryType.ALL_DB_LIST);
		isReadTracks = runQuery(trackInfo);
		if	( !isReadTracks )
		{
			return ret;
		}
		else
		{
			ArrayList<MediaItem> mediaItems = trackInfo.getArtists();
			if	( mediaItems == null )
			{
				return ret;
			}
			boolean isMinimizedStorage = false;

			File dataDir = Environment.getDataDirectory();
			long availSize = MusicUtils.getAvailableBytes(dataDir);

			// Estimates the space needed as items times 2806 bytes; 1000 tracks need 2806000. A
			// zero or negative free-space reading never triggers the warning. The warning is
			// informational only, and migration continues either way.
			isMinimizedStorage = availSize < mediaItems.size() * 2806 && availSize > 0;
			if (mediaItems != null && isMinimizedStorage)
			{
				TextView textView = new TextView(context);
				textView.setText("Not Enough Storage Space");
				textView.setTextSize(25.0f);
				int color = context.getResources().getColor( R.color.black );
				textView.setBackgroundColor(color);

				Toast toast = new Toast(context);
				toast.setView(textView);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}

			Iterator<MediaItem> iter_mItems = mediaItems.iterator();
			MediaItem mItem;
			if	(iter_mItems != null)
			{
				Cursor cursor = null;
				int columnIndex;
				try
				{
					dbHelper.openDatabase(AccessMode.READABLE);
				}
				catch ( SQLException e )
				{
					return ret;
				}
				finally
				{
					// The rows are processed here, so this also runs when opening the database failed.
					while(iter_mItems.hasNext())
					{
						mItem = iter_mItems.next();
						if	(mItem == null)
						{
							dbHelper.close();
							return ret;
						}
						String index = String.valueOf(mItem.getIndex());
						String whereClause = "_id" + " = ?";
						String whereArgs[] = { index };
						try
						{
							String tableName = "musical_feature_data";
							String[] columns = MusicDatabaseHelper.FEATURE_COLUMNS;
							String[] selectionArgs = whereArgs;
							String groupby = null;
							String having = null;
							String orderby = null;
							String limit = null;

							cursor = dbHelper.query(tableName, columns, whereClause, selectionArgs, groupby, having, orderby, limit);
						}
						catch ( SQLException e )
						{
							return ret;
						}
						if	( cursor != null )
						{
							if	(cursor.moveToFirst())
							{
								columnIndex = cursor.getColumnIndex("feature_data_binary");
								if	( columnIndex >= 0 )
								{
									byte[] reductionFeatureData = cursor.getBlob(columnIndex);
									if	(reductionFeatureData == null)
									{
										cursor.close();
										dbHelper.close();
										return ret;
									}

									// A 1000-byte blob, for example, is copied into the start of a
									// new 29500-byte array whose remaining bytes stay zero.
									if (reductionFeatureData.length != 29500) {
										byte[] extendFeatureData = new byte[29500];
										Arrays.fill(extendFeatureData, (byte)0);
										reductionFeatureData = cursor.getBlob(columnIndex);
										System.arraycopy(reductionFeatureData, 0, extendFeatureData, 0, reductionFeatureData.length);
										ContentValues fdValues = new ContentValues();
										fdValues.put("_id", mItem.getIndex());
										fdValues.put("feature_data_binary", extendFeatureData);
										if (fdValues != null)
										{
											dbHelper.replace(fdValues, "musical_feature_data");
										}
									}
								}
							}
							cursor.close();
						}
					}
					dbHelper.close();
				}

				AppSettings appstg = new AppSettings(context);
				// Recorded only after all rows have been processed, so an interrupted run is
				// retried on the next loadFeatureData call.
				appstg.setSetting(SettingKey.FEATURE_EXTEND, ToggleState.ON.getValue());
				ret = 0;
			}
		}
		return ret;
	}
}
