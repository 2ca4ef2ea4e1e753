/*
 * Keeps key/value settings in an SQLite database with one table per value type: string, binary,
 * integer and float. initialize must run once with a Context before getInstance, which otherwise
 * throws. Each getter opens a readable database, reads the first row for the key, and closes the
 * cursor and the database again, returning the default or null on a miss or an error. Setters turn
 * the value into text and pass it to setValue, which updates an existing row or inserts a new one.
 * removeValue picks its table by index into tableNames, and the public data methods synchronize on
 * the one shared instance.
 */
package se.cyreno.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import unnamed.RegistryDbHelper;

public class ZRegistry {

  private RegistryDbHelper dbHelper;

  /**
   * The order sets the dataTypeID used by removeValue: 0 string, 1 binary, 2 integer, 3 float.
   */
  private String[] tableNames = { "stringdata", "binarydata", "integerdata", "floatdata" };

  private static ZRegistry instance = null;

  private ZRegistry(final Context aContext) {
    dbHelper = new RegistryDbHelper(this, aContext);
    init();
  }

  /**
   * Native hook called once when the singleton is built.
   */
  private native void init();

  public static ZRegistry getInstance() {
    if (instance == null)
      throw new IllegalArgumentException("Must set context first");

    return instance;
  }

  /**
   * Only the first Context is kept; later calls leave the existing instance in place.
   */
  public static void initialize(final Context aContext) {
    if (instance == null) {
      instance = new ZRegistry(aContext);
    }
  }
  
  /**
   * Returns aDefault when the key has no row or the query throws; the error is logged, not
   * rethrown.
   */
  public synchronized float getFloatValue(final String key, final float aDefault) {
    SQLiteDatabase db = null;
    Cursor resultsCursor = null;
    float value = aDefault;
    
    try {
      db = dbHelper.getReadableDatabase();
      // The key is bound as a parameter; String.valueOf turns a null key into the text "null",
      // which is then looked up like any other key.
      resultsCursor = db.rawQuery("SELECT value FROM " + "floatdata" + " WHERE key=?", new String[] { String.valueOf(key) });

      // If several rows share the key, only the first one the cursor returns is used.
      if (resultsCursor.moveToFirst()) {
        value = resultsCursor.getFloat(0);
      }
    } catch (Exception e) {
      Log.e("se.cyreno.common.Registry", "getFloatValue FAILED", e);
    } finally {
      if(resultsCursor != null && !resultsCursor.isClosed()) {
        resultsCursor.close();
      }
      if(db != null && db.isOpen()) {
        db.close();
      }
    }
    
    return value;
  }
  
  public synchronized int getIntValue(final String key, final int aDefault) {
    SQLiteDatabase db = null;
    Cursor resultsCursor = null;
    int value = aDefault;
    
    try {
      db = dbHelper.getReadableDatabase();
      resultsCursor = db.rawQuery("SELECT value FROM " + "integerdata" + " WHERE key=?", new String[] { String.valueOf(key) });

      if (resultsCursor.moveToFirst()) {
        value = resultsCursor.getInt(0);
      }
    } catch (Exception e) {
      Log.e("se.cyreno.common.Registry", "getIntValue FAILED", e);
    } finally {
      if(resultsCursor != null && !resultsCursor.isClosed()) {
        resultsCursor.close();
      }
      if(db != null && db.isOpen()) {
        db.close();
      }
    }
    
    return value;
  }
  
  /**
   * Unlike the numeric getters, a miss or an error yields null rather than a default.
   */
  public synchronized String getStringValue(final String key) {
    String value = null;
    SQLiteDatabase db = null;
    Cursor resultsCursor = null;
    try {
      db = dbHelper.getReadableDatabase();
      resultsCursor = db.rawQuery("SELECT value FROM " + "stringdata" + " WHERE key=?", new String[] { String.valueOf(key) });
      if (resultsCursor.moveToFirst()) {
        value = resultsCursor.getString(0);
      }
    } catch (Exception e) {
      Log.e("se.cyreno.common.Registry", "getStringValue FAILED", e);
    } finally {
      if(resultsCursor != null && !resultsCursor.isClosed()) {
        resultsCursor.close();
      }
      if(db != null && db.isOpen()) {
        db.close();
      }
    }
    
    return value;
  }
  
  public void setFloatValue(final String key, final float aValue) {
    // The float is stored in its Float.toString text form, e.g. 1.5f becomes "1.5", and read back
    // with getFloat.
    setValue(key, "floatdata", Float.toString(aValue));
  }
  
  public void setIntValue(final String key, final int aValue) {
    setValue(key, "integerdata", Integer.toString(aValue));
  }
  
  public void setStringValue(final String key, final String aValue) {
    // A null value is stored as the text "null" by String.valueOf in setValue.
    setValue(key, "stringdata", aValue);
  }
  
  /**
   * Select then update or insert; being synchronized keeps two setters on this instance from both
   * inserting the same key.
   */
  private synchronized void setValue(final String key, final String table, final String aValue) {
    SQLiteDatabase db = null;
    Cursor c = null;
    try {
      db = dbHelper.getWritableDatabase();
      c = db.rawQuery("SELECT value FROM " + table + " WHERE key=?", new String[] { String.valueOf(key) });
      if (c.moveToFirst()) {
        db.execSQL("UPDATE " + table + " SET value=? WHERE key=?", new Object[] { String.valueOf(aValue), String.valueOf(key) });
      }
      else {
        db.execSQL("INSERT INTO " + table + " (key,value) VALUES (?,?)", new Object[] { String.valueOf(key), String.valueOf(aValue) });
      }
    } catch (Exception e) {
      Log.e("se.cyreno.common.Registry", "Setvalue FAILED", e);
    } finally {
      // Closed on every path, a failed write too.
      if (c != null) {
        c.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
  }
  
  /**
   * The database is opened outside the try, so a failure to open it propagates to the caller; an
   * out-of-range dataTypeID throws inside the try and is only logged.
   */
  public synchronized void removeValue(final String key, final int dataTypeID) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    
    try {
      db.execSQL("DELETE FROM " + tableNames[dataTypeID] + " WHERE key=?", new Object[] { String.valueOf(key) });
    } catch(Exception e) {
      Log.e("se.cyreno.common.Registry", "removeValue FAILED", e);
    } finally {
      if(db != null && db.isOpen()) {
        db.close();
      }
    }
  }
  
}
