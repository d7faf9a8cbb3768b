// Stand-in for Android's media provider (authority "media"), which Robolectric does not have.
// A small SQLite library that answers the MediaStore uris the app asks for; albums, artists,
// genres and playlist members are computed from its own rows. Registered from the host side.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
  private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ARTISTS = 4, GENRES = 5,
      GENRE_MEMBERS = 6, PLAYLISTS = 7, PLAYLIST_ID = 8, PLAYLIST_MEMBERS = 9, ALBUM_ART = 10;
  private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    MATCHER.addURI("media", "*/audio/media", AUDIO);
    MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
    MATCHER.addURI("media", "*/audio/albums", ALBUMS);
    MATCHER.addURI("media", "*/audio/artists", ARTISTS);
    MATCHER.addURI("media", "*/audio/genres", GENRES);
    MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
    MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
    MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
    MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
    MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART);
  }

  private static final String MEDIA_COLUMNS = "_data, title, artist, album, album_id, duration,"
      + " year, date_added, mime_type, is_ringtone, is_notification, is_alarm, is_music";
  private static final String[] SCHEMA = {
    "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE, album_art TEXT)",
    "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
    "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
        + " artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, year INTEGER,"
        + " date_added INTEGER, mime_type TEXT, is_ringtone INTEGER DEFAULT 0,"
        + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
        + " is_music INTEGER DEFAULT 1, genre_id INTEGER)",
    "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
        + " date_added INTEGER, date_modified INTEGER)",
    "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
        + " audio_id INTEGER, play_order INTEGER)",
    "CREATE VIEW media AS SELECT _id, genre_id, " + MEDIA_COLUMNS + " FROM audio",
    "CREATE VIEW album_info AS SELECT albums._id AS _id, albums.album AS album, album_art,"
        + " COUNT(audio._id) AS numsongs FROM albums JOIN audio ON audio.album_id = albums._id"
        + " GROUP BY albums._id",
    "CREATE VIEW artist_info AS SELECT MIN(_id) AS _id, artist, COUNT(*) AS number_of_tracks"
        + " FROM audio GROUP BY artist",
    "CREATE VIEW genre_info AS SELECT DISTINCT genres._id AS _id, name FROM genres"
        + " JOIN audio ON audio.genre_id = genres._id",
    "CREATE VIEW playlist_audio AS SELECT m._id AS _id, playlist_id, audio_id, play_order, "
        + MEDIA_COLUMNS + " FROM playlist_members m JOIN audio ON audio._id = m.audio_id"
  };

  private SQLiteDatabase db;

  @Override
  public boolean onCreate() {
    // A null name makes SQLiteOpenHelper open an in-memory database, so this library lasts only as
    // long as this provider instance, unlike the device's media store, which keeps its data on
    // disk.
    db = new SQLiteOpenHelper(getContext(), null, null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
          db.execSQL(sql);
        }
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }.getWritableDatabase();
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    String order = sortOrder == null || sortOrder.trim().isEmpty() ? null : sortOrder;
    switch (MATCHER.match(uri)) {
      case AUDIO:
        return db.query("media", projection, selection, selectionArgs, null, null, order);
      case AUDIO_ID:
        return db.query("media", projection, and("_id=?", selection),
            args(uri.getLastPathSegment(), selectionArgs), null, null, order);
      case ALBUMS:
        return db.query("album_info", projection, selection, selectionArgs, null, null, order);
      case ARTISTS:
        return db.query("artist_info", projection, selection, selectionArgs, null, null, order);
      case GENRES:
        return db.query("genre_info", projection, selection, selectionArgs, null, null, order);
      case GENRE_MEMBERS:
        return db.query("media", projection, and("genre_id=?", selection),
            args(uri.getPathSegments().get(3), selectionArgs), null, null, order);
      case PLAYLISTS:
        return db.query("playlists", projection, selection, selectionArgs, null, null, order);
      case PLAYLIST_ID:
        return db.query("playlists", projection, and("_id=?", selection),
            args(uri.getLastPathSegment(), selectionArgs), null, null, order);
      case PLAYLIST_MEMBERS:
        return db.query("playlist_audio", projection, and("playlist_id=?", selection),
            args(uri.getPathSegments().get(3), selectionArgs), null, null, order);
      default:
        throw new IllegalArgumentException("Unknown uri " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Insert, update and delete never call notifyChange here, so content observers on MediaStore
    // uris hear nothing, unlike the platform's media provider, which notifies them of changes.
    ContentValues row = new ContentValues(values);
    switch (MATCHER.match(uri)) {
      case AUDIO:
        // As the media scanner would: the album and genre tags become their own rows.
        String art = row.getAsString("album_art");
        row.remove("album_art");
        if (row.containsKey("album") && !row.containsKey("album_id")) {
          row.put("album_id", idOf("albums", "album", row.getAsString("album")));
        }
        if (art != null) {
          ContentValues albumArt = new ContentValues();
          albumArt.put("album_art", art);
          db.update("albums", albumArt, "_id=?", new String[] {row.getAsString("album_id")});
        }
        String genre = row.getAsString("genre");
        row.remove("genre");
        if (genre != null) {
          row.put("genre_id", idOf("genres", "name", genre));
        }
        if (!row.containsKey("date_added")) {
          row.put("date_added", System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow("audio", null, row));
      case PLAYLISTS:
        return ContentUris.withAppendedId(uri, db.insertOrThrow("playlists", null, row));
      case PLAYLIST_MEMBERS:
        row.put("playlist_id", uri.getPathSegments().get(3));
        return ContentUris.withAppendedId(uri, db.insertOrThrow("playlist_members", null, row));
      default:
        throw new IllegalArgumentException("Unknown uri " + uri);
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    switch (MATCHER.match(uri)) {
      case AUDIO:
        return db.update("audio", values, selection, selectionArgs);
      case PLAYLISTS:
        return db.update("playlists", values, selection, selectionArgs);
      case PLAYLIST_ID:
        return db.update("playlists", values, and("_id=?", selection),
            args(uri.getLastPathSegment(), selectionArgs));
      default:
        throw new IllegalArgumentException("Unknown uri " + uri);
    }
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count;
    switch (MATCHER.match(uri)) {
      case AUDIO:
        count = db.delete("audio", selection, selectionArgs);
        break;
      case AUDIO_ID:
        count = db.delete("audio", and("_id=?", selection),
            args(uri.getLastPathSegment(), selectionArgs));
        break;
      case PLAYLISTS:
        count = db.delete("playlists", selection, selectionArgs);
        break;
      case PLAYLIST_ID:
        count = db.delete("playlists", and("_id=?", selection),
            args(uri.getLastPathSegment(), selectionArgs));
        break;
      case PLAYLIST_MEMBERS:
        return db.delete("playlist_members", and("playlist_id=?", selection),
            args(uri.getPathSegments().get(3), selectionArgs));
      default:
        throw new IllegalArgumentException("Unknown uri " + uri);
    }
    // Members of deleted songs and playlists go with them.
    db.delete("playlist_members", "audio_id NOT IN (SELECT _id FROM audio)"
        + " OR playlist_id NOT IN (SELECT _id FROM playlists)", null);
    return count;
  }

  @Override
  public String getType(Uri uri) {
    // Only a single-song uri gets a type in this stub; collection uris such as the audio media
    // list give null, where the platform's provider returns a directory type.
    if (MATCHER.match(uri) != AUDIO_ID) {
      return null;
    }
    try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    if (MATCHER.match(uri) == ALBUM_ART) {
      try (Cursor c = db.query("albums", new String[] {"album_art"}, "_id=?",
          new String[] {uri.getLastPathSegment()}, null, null, null)) {
        if (c.moveToFirst() && c.getString(0) != null) {
          return ParcelFileDescriptor.open(new File(c.getString(0)),
              ParcelFileDescriptor.MODE_READ_ONLY);
        }
      }
    }
    throw new FileNotFoundException(uri.toString());
  }

  /** The id of the row whose column holds value, inserted first when there is none. */
  private long idOf(String table, String column, String value) {
    try (Cursor c = db.query(table, new String[] {"_id"}, column + "=?", new String[] {value},
        null, null, null)) {
      if (c.moveToFirst()) {
        return c.getLong(0);
      }
    }
    ContentValues row = new ContentValues();
    row.put(column, value);
    return db.insertOrThrow(table, null, row);
  }

  private static String and(String where, String selection) {
    return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
  }

  private static String[] args(String first, String[] rest) {
    String[] all = new String[1 + (rest == null ? 0 : rest.length)];
    all[0] = first;
    if (rest != null) {
      System.arraycopy(rest, 0, all, 1, rest.length);
    }
    return all;
  }
}
