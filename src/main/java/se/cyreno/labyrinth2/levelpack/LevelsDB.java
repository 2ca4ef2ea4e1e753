/*
 * Stores level-pack metadata and player progress in a SQLite levels table behind a process-wide
 * singleton, and keeps designer times and official counters in ZRegistry. initialize must run
 * before getInstance. The constructor compiles the insert and update statements that saveLevelPack
 * reuses, then calls native init. attachActivity moves current level and finished count to shared
 * preferences, while every other column stays in the database. Static accessors expose the
 * listener, handler and refresh runnable to helper tasks, and refreshAsync runs LevelsLoaderTask
 * on a thread of its own.
 */
package se.cyreno.labyrinth2.levelpack;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.util.Log;

import se.cyreno.common.ZRegistry;

import unnamed.LevelsDbHelper;
import unnamed.LevelsListener;
import unnamed.LevelsLoaderTask;
import unnamed.LevelsRefreshTask;

public class LevelsDB {

    private static LevelsDB instance = null;
    /**
     * Set by the first initialize and replaced by later calls; the database helper keeps the
     * context it was built with.
     */
    private static Context appContext = null;

    public static Context getContext(){
        return appContext;
    }

	
	/// Flag telling whether or not to use shared preferences instead of database
	boolean usePreferences = false;
	
	
	/// Use the preferences instead
	SharedPreferences prefs;
	
	private LevelsListener listener = null;
	
	public final void setListener(LevelsListener lst) {
		listener = lst;
	}

    /**
     * These static accessors give helper tasks outside this package access to private fields; each
     * needs a non-null LevelsDB.
     */
    public static LevelsListener getListener(LevelsDB levelsDB) {
        return levelsDB.listener;
    }

    public static Handler getHandler(LevelsDB levelsDB) {
        return levelsDB.handler;
    }

    /**
     * new Handler() binds to the Looper of the constructing thread, so initialize must be called
     * from a thread that has a Looper.
     */
    private Handler handler = new Handler();
	private Runnable refreshRunnable = new LevelsRefreshTask(this);

    public static Runnable getRefreshRunnable(LevelsDB levelsDB) {
        return levelsDB.refreshRunnable;
    }

    /**
     * A file counts as imported when any row in imported_zips matches its name exactly.
     */
    public static boolean isZipImported(LevelsDB db, String filename){
        boolean isimported = false;
        Cursor cursor = db.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM imported_zips WHERE file==?", new String[]{String.valueOf(filename)});
        if(cursor.getCount()!=0){
            isimported = true;
        }
        cursor.close();
        return isimported;
    }

    public static void markZipImported(LevelsDB db, String filename){
        SQLiteDatabase d = db.dbHelper.getWritableDatabase();
        d.execSQL("INSERT INTO imported_zips (file) VALUES (?)", new Object[]{filename});
    }

    private native void init();
    private native void release();

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }


    /**
	 * Attach an activity to this database. This makes the database use preferences
	 * to save the level progress instead of the database. The SharedPreferences are
	 * manipulated when db.getCurrentLevel() and stuff is called.
	 *
	 * @param activity
	 */
	public final void attachActivity(Activity activity) {
		usePreferences = true;
		// The preference keys are shared by all packs, so in this mode progress ignores the
		// levelId argument.
		prefs = activity.getSharedPreferences("levels.settings", Context.MODE_PRIVATE);
	}
	
    private SQLiteStatement insertStatement;		
    private SQLiteStatement updateStatement;	
    
    //Open a database for reading and writing
    private LevelsDbHelper dbHelper;

    private LevelsDB(Context context) {
        appContext = context;
    	
	    this.dbHelper = new LevelsDbHelper(this,appContext);
	    
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    
	    // nbrlevelsfinished and currentlevel are written as literal 0, so a new pack starts
	    // unplayed and the statement has 14 parameters.
	    insertStatement = db.compileStatement("INSERT INTO levels (_id, levelname, authorid, authorname, difficulty, nbrlevels, istutorial, preloaded, nbrlevelsfinished,currentlevel,rating,published,ownlevel,revision,theme,requiredversion) VALUES (?,?,?,?,?,?,?,?,0,0,?,?,?,?,?,?)");
	    // The update leaves progress alone, so re-saving an existing pack keeps the user's
	    // progress in the database.
	    updateStatement = db.compileStatement("UPDATE levels SET levelname=?,authorid=?,authorname=?,difficulty=?,nbrlevels=?,istutorial=?,rating=?,published=?,ownlevel=?,revision=?,theme=?,requiredversion=? WHERE _id==?");

        // Init the native stuff
        init();
    }

    /**
     * Inserts the pack when no row has its id; otherwise it updates the descriptive columns and
     * leaves progress, myrating, mydifficulty and playcount as stored. Null author fields are
     * stored as empty strings. The pack's designer times must be non-null, since each one is
     * written to ZRegistry after the row.
     */
    public final void saveLevelPack(LevelPack level) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        cursor = db.rawQuery("SELECT _id FROM levels WHERE _id==?", new String[]{String.valueOf(level.getLevelId())});

        String authorId = "";
        if(level.getAuthorId()!=null)
            authorId = level.getAuthorId();

        String authorName = "";
        if(level.getAuthorName()!=null)
            authorName = level.getAuthorName();

        if (cursor.getCount() == 0) {
            insertStatement.bindString(1, level.getLevelId());
            insertStatement.bindString(2, level.getLevelName());
            insertStatement.bindString(3,authorId);
            insertStatement.bindString(4,authorName);
            insertStatement.bindLong(5,level.getDifficulty());
            insertStatement.bindLong(6,level.getNbrLevels());
            insertStatement.bindLong(7,level.isTutorial()?1:0);
            insertStatement.bindLong(8,level.isPreloaded()?1:0);
            insertStatement.bindDouble(9,level.getRating());
            insertStatement.bindLong(10,level.isPublished()?1:0);
            insertStatement.bindLong(11,level.isOwnLevel()?1:0);
            insertStatement.bindLong(12,level.getRevision());
            insertStatement.bindLong(13,level.getTheme());
            insertStatement.bindLong(14,level.getRequiredVersion());

            insertStatement.executeInsert();

            // The counters grow only on insert, so saving an existing preloaded or tutorial pack
            // again does not count it twice.
            if(level.isPreloaded()) {
                int nbr = ZRegistry.getInstance().getIntValue("official-levels-count", 0);
                nbr++;
                ZRegistry.getInstance().setIntValue("official-levels-count", nbr);
            }
            if(level.isTutorial()) {
                int nbr = ZRegistry.getInstance().getIntValue("official-tutorial-count", 0);
                nbr++;
                ZRegistry.getInstance().setIntValue("official-tutorial-count", nbr);
            }
        } else {
            // update
            updateStatement.bindString(1, level.getLevelName());
            updateStatement.bindString(2, authorId);
            updateStatement.bindString(3, authorName);
            updateStatement.bindLong(4, level.getDifficulty());
            updateStatement.bindLong(5, level.getNbrLevels());
            updateStatement.bindLong(6, level.isTutorial() ? 1 : 0);
            updateStatement.bindDouble(7,level.getRating());
            updateStatement.bindLong(8,level.isPublished()?1:0);
            updateStatement.bindLong(9,level.isOwnLevel()?1:0);
            updateStatement.bindLong(10, level.getRevision());
            updateStatement.bindLong(11, level.getTheme());
            updateStatement.bindLong(12, level.getRequiredVersion());
            // The id is bound last because it fills the WHERE clause after the twelve SET values.
            updateStatement.bindString(13,level.getLevelId());
            updateStatement.execute();


        }
        cursor.close();

        // Each time is parsed and stored under DTIME_<id>_<index>. For pack A with times
        // {"30","45"}, this writes DTIME_A_0=30 and DTIME_A_1=45. A non-numeric time throws
        // NumberFormatException after the row has already been saved.
        String[] times = level.getDesignerTimes();
        int i=0;
        for(String s:times) {
            ZRegistry.getInstance().setIntValue("DTIME_" + level.getLevelId() + "_" + i, Integer.parseInt(s));
            i++;
        }
    }


    /**
     * Gets the designer time for a level
     *
     * @param levelId
     * @param levelNbr
     * @return
     */
    public static int getDesignerTime(String levelId, int levelNbr){
        // Returns 0 when no time was stored for that pack and level.
        return ZRegistry.getInstance().getIntValue("DTIME_"+levelId + "_" + levelNbr, 0);
    }

    public static int getBestTime(String levelId, int levelNbr){
        // Reads TIME_<id>_<level> from ZRegistry and returns 0 when it is absent.
        return ZRegistry.getInstance().getIntValue("TIME_"+levelId + "_" + levelNbr, 0);
    }

    public static LevelsDB getInstance() {
        // Throws rather than creating an instance, because construction needs a Context; call
        // initialize first.
        if(instance==null)
            throw new IllegalArgumentException("Must set context first");

        return instance;
    }

    public static void initialize(Context c) {
        // Only the first call builds the database and native state; later calls just replace the
        // static context.
        if(instance==null)
            instance = new LevelsDB(c);
        else
            appContext = c;
    }
    
    /**
     * Queries the DB for all levelgroups and returns them in a cursor
     * 
     * @return
     */
    public final Cursor queryLevelGroups() {
    	// The caller owns the returned cursor and must close it, as with the other query methods.
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	return db.rawQuery("SELECT * FROM lvl_groups", null);
    }

	/**
	 * Queries the database for "unfinished" levelpacks 
	 * 
	 * @param preinstalled If true, this query will only return preinstalled levelpacks.
	 * @return
	 */
	public final Cursor queryUnfinished(boolean preinstalled) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The flag is inlined as 1 or 0, and tutorials sort first, then by name. A pack with
		// nbrlevels 0 also matches queryCompleted, so it appears in both lists.
		return db.rawQuery("SELECT _id,levelname,difficulty,authorname,istutorial FROM levels WHERE nbrlevelsfinished == 0 AND ownlevel == 0 AND preloaded == "+(preinstalled?1:0)+" ORDER BY istutorial DESC,levelname ASC", null);
	}
	
	public final Cursor queryOwnUnpublished() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.rawQuery("SELECT _id,levelname,difficulty FROM levels WHERE ownlevel == 1 AND published == 0 ORDER BY levelname ASC", null);
	}

	public final Cursor queryOwnPublished() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.rawQuery("SELECT _id,levelname,difficulty FROM levels WHERE ownlevel == 1 AND published == 1 ORDER BY levelname ASC", null);
	}

	/**
	 * Queries the database for "completed" levelpacks 
	 * 
	 * @param preinstalled If true, this query will only return preinstalled levelpacks.
	 * @return
	 */
	public final Cursor queryCompleted(boolean preinstalled) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Completed means the finished count equals the level count, for example 10 of 10.
		return db.rawQuery("SELECT _id,levelname,difficulty,authorname,nbrlevels,nbrlevelsfinished,currentlevel,istutorial FROM levels WHERE nbrlevelsfinished == nbrlevels AND ownlevel == 0 AND preloaded == "+(preinstalled?1:0)+" ORDER BY istutorial DESC,levelname ASC", null);
	}	

    /**
     * Queries the database for "in progress" levelpacks
     *
     * @param preinstalled If true, this query will only return preinstalled levelpacks.
     * @return
     */
    public final Cursor queryInProgress(boolean preinstalled) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // In progress means at least one level finished but not all, for example 3 of 10.
        return db.rawQuery("SELECT _id,levelname,difficulty,authorname,nbrlevels,nbrlevelsfinished,currentlevel,istutorial FROM levels WHERE nbrlevelsfinished != 0 AND nbrlevelsfinished < nbrlevels AND ownlevel == 0 AND preloaded == "+(preinstalled?1:0)+" ORDER BY istutorial DESC,levelname ASC", null);
    }

	
	/**
     *
     * Returns the name of the level
     *
     * @param levelId
     * @return
     */
    public final String getLevelName(String levelId) {
        // Returns null when the id has no row or the query throws; a failure is logged and not
        // rethrown.
        Cursor cursor = null;
        String result = null;
        try{
        	SQLiteDatabase db = dbHelper.getWritableDatabase();
        	cursor = db.rawQuery("SELECT levelname FROM levels WHERE _id==?", new String[]{String.valueOf(levelId)});
        	if(cursor.moveToFirst()){
        		result = cursor.getString(0);
        	}
        } catch(Exception e){
            Log.e("LevelsDB","getNbrLevels FAILED - ", e);
        } finally {
            if(cursor!=null)cursor.close();
        }

        return result;
    }


	/**
	 * Returns the number of levels in the levelpack
	 * 
	 * @param levelId
	 * @return
	 */
	public final int getNbrLevels(String levelId) {
        return getIntColumn(levelId,"nbrlevels");
	}
	
	/**
	 * The column name is concatenated into the SQL, so it must be a real levels column supplied by
	 * code; only the id is bound. It returns 0 both for a missing row and for a failed query, so
	 * callers cannot tell these apart from a stored 0.
	 */
	public final synchronized int getIntColumn(String levelId, String column) {
		Cursor cursor = null;
		int result = 0;
        try{
        	SQLiteDatabase db = dbHelper.getWritableDatabase();
        	cursor = db.rawQuery("SELECT "+column+" FROM levels WHERE _id==?", new String[]{String.valueOf(levelId)});
        	if(cursor.moveToFirst()){
        		result = cursor.getInt(0);
        	} else {
        		Log.e("LevelsDB","HEj hophasd;obfsf;odbh ;asdzjv  a");
        	}
        } catch(Exception e){
            Log.e("LevelsDB","getLevelsInt FAILED - ", e);
        } finally {
            if(cursor!=null)cursor.close();
        }

        return result;
	}
	

    /**
     * Returns the difficulty of the level
     * 
     * @param levelId
     * @return
     */
    public final int getDifficulty(String levelId) {
        return getIntColumn(levelId,"difficulty");
    }
    
 

    /**
     * Returns the current level in the levelpack
     * 
     * @param levelId
     * @return
     */
    public int getCurrentLevel(String levelId) {
    	// In preferences mode, one shared value is returned for any levelId, with a default of 0.
    	if(usePreferences) {
            return prefs.getInt("currentlevel", 0);
        } else {
            int result = getIntColumn(levelId, "currentlevel");
            Log.d("LevelsDB","getCurrentLevel - "+result+"////"+Thread.currentThread().getId()+"///"+this.toString());
            return result;
        }
    }

    /**
     * Returns the number of levels the user has finished in this levelpack
     * 
     * @param levelId
     * @return
     */
    public int getNbrLevelsFinished(String levelId) {
    	// Same split as getCurrentLevel: in preferences mode there is one shared value, with a
    	// default of 0.
    	if(usePreferences) {
    		return prefs.getInt("nbrLevelsFinished", 0);
    	} else {

            int result = getIntColumn(levelId,"nbrlevelsfinished");
            Log.d("LevelsDB","getNbrLevelsFinished - "+result+"////"+Thread.currentThread().getId()+"///"+this.toString());
            return result;
    	}
    }


    /**
     * Loads a levelpack saved in the database
     *
     * @param levelId
     * @return the levelpack, or null if it isn't saved
     */
    public final LevelPack getLevelPack(String levelId) {
        // Builds the pack from the column positions of SELECT *, so reordering or adding columns
        // in the levels table changes which values land where.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM levels WHERE _id==?", new String[]{String.valueOf(levelId)});
        LevelPack pack;
        if(cursor.moveToFirst()) {
            // File name and designer times are null, and tutorial is recomputed from the id
            // prefix. Rating, published, ownlevel, requiredVersion and playcount keep their
            // defaults, so isPublished reports true.
            pack = new LevelPack(null, cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(20), cursor.getInt(14), null, cursor.getInt(7)==1);
            pack.setTheme(cursor.getInt(22));
            pack.setRevision(cursor.getInt(6));
            pack.setCurrentLevel(cursor.getInt(16));
            pack.setNumFinished(cursor.getInt(15));
            pack.setMyrating(cursor.getInt(19));
            pack.setMydifficulty(cursor.getInt(21));
        } else {
            pack = null;
        }
        cursor.close();
        return pack;
    }

    
    /**
     * Checks if a levelpack is saved in the database
     * 
     * @param levelId
     * @return
     */
    public final boolean levelExists(String levelId) {
    	boolean result = false;
    	Cursor cursor = null;
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = db.rawQuery("SELECT * FROM levels WHERE _id==?", new String[]{String.valueOf(levelId)});

        // The pack exists when at least one row has the id.
        if(cursor.getCount()!=0) {
        	result = true;
        }
        cursor.close();
        
        return result;
    }
    

    /**
     * Sets the current level
     * 
     * @param levelId
     */
    public synchronized void setCurrentLevel(String levelId, int level) {
    	// Preferences are written with commit, which blocks until stored, so a read right after
    	// sees the new value.
    	if(usePreferences) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt("currentlevel", level);
    		editor.commit();
    	} else {
    		Log.d("LevelsDB","Setting CurrentLevel to "+level);
        	// The level is inlined as an integer while the id is bound.
        	dbHelper.getWritableDatabase().execSQL("UPDATE levels SET currentlevel="+level+" WHERE _id==?", new Object[]{levelId});
    	}
    }
    
    /**
     * Unlike current level and finished count, user rating and difficulty always go to the
     * database, even after attachActivity.
     */
    public synchronized void setMyrating(String levelId, int value) {
    	Log.d("LevelsDB","Setting myrating to "+value);
    	dbHelper.getWritableDatabase().execSQL("UPDATE levels SET myrating="+value+" WHERE _id==?", new Object[]{levelId});
    }

    public synchronized void setMydifficulty(String levelId, int value) {
    	Log.d("LevelsDB","Setting Mydifficulty to "+value);
    	dbHelper.getWritableDatabase().execSQL("UPDATE levels SET mydifficulty="+value+" WHERE _id==?", new Object[]{levelId});
    }
    
    /**
     * Sets the number of finished levels
     * 
     * @param levelId
     * @param nbr
     */
    public synchronized void setNbrLevelsFinished(String levelId, int nbr) {
    	if(usePreferences) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt("nbrLevelsFinished", nbr);
    		editor.commit();
    	} else {
    		Log.d("LevelsDB","Setting NbrLevelsFinished to "+nbr+"////"+Thread.currentThread().getId());
        	dbHelper.getWritableDatabase().execSQL("UPDATE levels SET nbrlevelsfinished="+nbr+" WHERE _id==?", new Object[]{levelId});
    	}
    }

    public final synchronized void resetPlaycount(String levelId) {
    	Log.d("LevelsDB","RESETTING PLAYCOUNT _____________)))))))))))))))R$4q3fqlhrsfklgalrgfalsgflkjagsdlifgark farg lhlkafg klgfdkdg flkgadsf kgadsj gfdakg fkdg jdasfg kafdsgk fdsagkjadsfg kdasfgl dfsagjlk dfsagkdfsag kfdsg dksfgdsafk gadfslkg fadskgda skdfk jagdsfk gfdkag adsk ");
    	// Zeroes only the stored value; LevelPack.resetPlaycount also clears its cached copy.
    	dbHelper.getWritableDatabase().execSQL("UPDATE levels SET playcount=0 WHERE _id==?", new Object[]{levelId});
    }
    
    /** Loads the levels on a background thread
     */
    public final void refreshAsync() {
    	// Each call starts a new thread, so overlapping calls run the loader concurrently.
    	Thread thread = new Thread(new LevelsLoaderTask(this));
    	thread.start();
    }


}
