/*
 * Keeps the app's SQLite songs table. onCreate builds the table and inserts every entry of a
 * bundled JSON asset, and onUpgrade drops and rebuilds it. Readers fetch one song's title, lyrics
 * and favourite flag by id, or count the rows. addToFavourites writes the favourite column, the
 * only column changed after creation.
 */
package com.dalledor.lalongeeti.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalledor.lalongeeti.models.Song;
import com.dalledor.lalongeeti.utils.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The songs table. It is filled from the songs.json asset when the database is created, with song
 * ids counted from 1.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String SONGS_ASSET = "songs.json";
	private final Context mContext;

	/**
	 * Raising DB_VERSION in Constant is what makes the framework call onUpgrade on a database that
	 * already exists.
	 */
	public DBHelper(Context context) {
		super(context, Constant.DB_NAME, null, Constant.DB_VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The inserts below leave out the favourite column, so its DEFAULT 0 starts every song as
		// not a favourite.
		db.execSQL("CREATE TABLE " + Constant.TABLE + " (" + Constant.ID + " INTEGER PRIMARY KEY, "
				+ Constant.TITLE + " TEXT, " + Constant.LYRICS + " TEXT, " + Constant.AUDIO + " TEXT, "
				+ Constant.FAVOURITE + " INTEGER NOT NULL DEFAULT 0)");

		try (InputStream in = mContext.getAssets().open(SONGS_ASSET)) {
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token for the JSON parser.
			JSONArray songs = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < songs.length(); i++) {
				JSONObject song = songs.getJSONObject(i);
				ContentValues values = new ContentValues();
				// Ids come from the asset, not from SQLite, and a repeated id breaks the primary
				// key, so insertOrThrow throws and creation stops.
				values.put(Constant.ID, song.getInt(Constant.ID));
				values.put(Constant.TITLE, song.getString(Constant.TITLE));
				values.put(Constant.LYRICS, song.getString(Constant.LYRICS));
				values.put(Constant.AUDIO, song.getString(Constant.AUDIO));
				db.insertOrThrow(Constant.TABLE, null, values);
			}
		} catch (IOException | JSONException e) {
			// onCreate cannot throw checked exceptions, so a missing or malformed asset surfaces
			// as an unchecked failure on the first database open.
			throw new IllegalStateException("Cannot load " + SONGS_ASSET, e);
		}
	}

	/**
	 * A new version ships new songs, so the table is made again from the asset.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Constant.TABLE);
		// Favourites are dropped with the old table, so after an upgrade every song is back at 0.
		onCreate(db);
	}

	public Song getSongDetails(int id) {
		try (Cursor cursor = getReadableDatabase().query(Constant.TABLE,
				new String[]{Constant.TITLE, Constant.LYRICS, Constant.FAVOURITE},
				Constant.ID + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
			cursor.moveToFirst();
			// The indexes follow the projection above: 0 is the title, 1 the lyrics and 2 the
			// favourite flag.
			return new Song(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
		}
	}

	public long getSongCount() {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), Constant.TABLE);
	}

	public void addToFavourites(int id, int favourite) {
		ContentValues values = new ContentValues();
		values.put(Constant.FAVOURITE, favourite);
		getWritableDatabase().update(Constant.TABLE, values, Constant.ID + " = ?",
				new String[]{String.valueOf(id)});
	}
}
