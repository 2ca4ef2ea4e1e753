/*
 * Creates registry.db at version 1 with four tables, one per value type. In each table the text
 * key is the primary key, so a key holds at most one value per table.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import se.cyreno.common.ZRegistry;

/** The registry's database: one key/value table per value type, as ZRegistry names them. */
public class RegistryDbHelper extends SQLiteOpenHelper {

	public RegistryDbHelper(final ZRegistry registry, final Context context) {
		// With a null cursor factory, SQLite's default cursors are used, and onCreate runs only
		// when the file does not exist yet.
		super(context, "registry.db", null, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE stringdata (key TEXT PRIMARY KEY, value TEXT)");
		db.execSQL("CREATE TABLE binarydata (key TEXT PRIMARY KEY, value BLOB)");
		db.execSQL("CREATE TABLE integerdata (key TEXT PRIMARY KEY, value INTEGER)");
		db.execSQL("CREATE TABLE floatdata (key TEXT PRIMARY KEY, value REAL)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}
}
