/*
 * Creates the schema of the pack database at version 1: the levels table, keyed by the pack id in
 * _id, and imported_zips, which has a single file column.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import se.cyreno.labyrinth2.levelpack.LevelsDB;

/**
 * The pack database. LevelsDB.getLevelPack reads "SELECT *" by position, which fixes the order of
 * the levels table's columns; spare1..spare4 only keep those positions.
 */
public class LevelsDbHelper extends SQLiteOpenHelper {

	public LevelsDbHelper(final LevelsDB levelsDB, final Context context) {
		// The version is 1 and onUpgrade does nothing, so a schema change here reaches only new
		// installs, since onCreate runs only when the database file does not exist yet.
		super(context, "levels.db", null, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Columns with DEFAULT 0, such as playcount and myrating, read as 0 in rows inserted
		// without them.
		db.execSQL("CREATE TABLE levels (_id TEXT PRIMARY KEY, levelname TEXT, authorid TEXT, authorname TEXT,"
				+ " istutorial INTEGER, rating REAL, revision INTEGER, preloaded INTEGER, published INTEGER, ownlevel INTEGER,"
				+ " requiredversion INTEGER, playcount INTEGER DEFAULT 0, spare1 INTEGER, spare2 INTEGER, nbrlevels INTEGER,"
				+ " nbrlevelsfinished INTEGER, currentlevel INTEGER, spare3 INTEGER, spare4 INTEGER, myrating INTEGER DEFAULT 0,"
				+ " difficulty INTEGER, mydifficulty INTEGER DEFAULT 0, theme INTEGER)");
		db.execSQL("CREATE TABLE imported_zips (file TEXT)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}
}
