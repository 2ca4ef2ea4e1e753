/*
 * Holds the description of one level pack together with the player's progress and stats for it,
 * and moves it between server JSON, an Android Parcel and the LevelsDB singleton. The JSON
 * constructor fills only server fields, while reloadProgress and loadUserStats pull local progress
 * and user ratings from LevelsDB. updateFrom merges fresh server data into a stored pack and saves
 * it. writeToParcel and the Parcel constructor must keep the same field order, with the four flags
 * packed into one boolean array.
 */
package se.cyreno.labyrinth2.levelpack;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LevelPackCreator;

/**
 *
 * Class holding information about a LevelPack
 *
 */
public class LevelPack implements Parcelable {
	
	private String fileName;
	private String levelId;
	private String levelName;		
	private String authorId;
	private String authorName;
	/**
	 * Designer times per level, kept as decimal strings and indexed by level number;
	 * getDesignerTime parses one on each call.
	 */
	private String designerTimes[];
	/**
	 * -1 marks a pack built without a difficulty, while the no-argument constructor sets 0
	 * instead.
	 */
	private int difficulty = -1;
	private int nbrLevels = 0;
	private int currentLevel = 0;
	private int numFinished = 0;
	private boolean tutorial = false;
    private boolean preloaded=false;

	private double rating;
	private boolean published=false;
	private boolean ownlevel=false;

	private int theme;
	private int revision;

	// User stats
	private int myrating;
	private int mydifficulty;
	private int playcount;

    private int requiredVersion;

	/**
	 * Builds a pack from a server JSON record. lid, lname, dif, nun, rtg, pst and rev are required
	 * and throw JSONException when absent; thm and rqv fall back to 0 and aname to null. File
	 * name, designer times and progress stay unset.
	 */
	public LevelPack(JSONObject json) throws JSONException {
		this.levelId = json.getString("lid");
		this.levelName = json.getString("lname");
		this.difficulty = json.getInt("dif");
		this.nbrLevels = json.getInt("nun");
		this.rating = json.getDouble("rtg");
        int state = json.getInt("pst");
        // Only a pst value of exactly 1 counts as published, so 0, 2 or any other value leaves the
        // pack unpublished.
        if(state!=1){
            this.published=false;
        }else{
            this.published=true;
        }
        revision = json.getInt("rev");
		theme = getJSONInt(json, "thm");
        authorName = getJSONString(json, "aname");
        requiredVersion = getJSONInt(json,"rqv");
    }

    /**
     * Returns 0 instead of throwing when the key is missing or not numeric.
     */
    private static int getJSONInt(JSONObject json, String name) {
        int value = 0;
        try {
            value = json.getInt(name);
        } catch(JSONException e) {}
        return value;
    }

    /**
     * Returns null when the key is missing.
     */
    private static String getJSONString(JSONObject json, String name) {
        String value = null;
        try {
            value = json.getString(name);
        } catch(JSONException e) {}
        return value;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    public LevelPack(Parcel in) {
		fileName = in.readString();
		levelId = in.readString();
		levelName = in.readString();
		authorId = in.readString();
		authorName = in.readString();
        designerTimes = in.createStringArray();
		difficulty = in.readInt();
		nbrLevels = in.readInt();
        rating = in.readDouble();
        myrating = in.readInt();
        mydifficulty = in.readInt();
        revision = in.readInt();
        theme = in.readInt();
        currentLevel = in.readInt();
        numFinished = in.readInt();
        requiredVersion = in.readInt();
        // Flag order is tutorial, preloaded, published, ownlevel, matching the array built in
        // writeToParcel.
        boolean[] boolArray = in.createBooleanArray();
		tutorial = boolArray[0];
        preloaded = boolArray[1];
        published = boolArray[2];
        ownlevel = boolArray[3];
	}

    /**
     * Progress, rating and user stats start at 0 until they are set or reloaded.
     */
    public LevelPack(String fileName,String levelId,String levelName,String authorId,String authorName,int difficulty,int nbrLevels,String times[],boolean preloaded) {
		this.fileName = fileName;
		this.levelId = levelId;
		this.levelName = levelName;
		this.authorId = authorId;
		this.authorName = authorName;
		this.difficulty = difficulty;
        this.nbrLevels = nbrLevels;
		this.designerTimes = times;
        this.preloaded = preloaded;

		// Tutorial status comes only from the id, so an id such as ZTUT01 marks a tutorial;
		// levelId must not be null here.
		this.tutorial = levelId.startsWith("ZTUT");
	}
	
	public LevelPack() {
		difficulty = 0;
	}

	public int describeContents() {
		return 0;
	}
	
	/**
	 * Parses the stored string on each call, so a stored "95" returns 95. It throws unless
	 * designerTimes is set, level is within its bounds and the entry is numeric.
	 */
	public final int getDesignerTime(int level){
        return Integer.parseInt(this.designerTimes[level]);
	}
	
	/**
	 * Goes through LevelsDB, so after attachActivity these values come from shared preferences
	 * instead of this pack's row.
	 */
	public final void reloadProgress() {
		currentLevel = LevelsDB.getInstance().getCurrentLevel(levelId);
		numFinished = LevelsDB.getInstance().getNbrLevelsFinished(levelId);
	}

    public final void setRating(double r) {
        this.rating = r;
    }

    /**
     * Copies only the server-side descriptive fields and keeps local progress and user stats, then
     * writes the pack back to the database, where the update statement keeps the finished count
     * and current level.
     */
    public final void updateFrom(LevelPack other) {
        levelName = other.levelName;
        authorName = other.authorName;
        revision = other.revision;
        nbrLevels = other.nbrLevels;
        rating = other.rating;
        difficulty = other.difficulty;
        theme = other.theme;
        requiredVersion = other.requiredVersion;
        LevelsDB.getInstance().saveLevelPack(this);
    }
	/**
	 * Sets the array of designer times
	 * @param times
	 */
	public final void setDesignerTimes(String[] times){
        designerTimes = times;
	}
	
	/**
	 * A missing row yields 0 for all three values, because getIntColumn returns 0 in that case.
	 */
	public final void loadUserStats() {
		myrating = LevelsDB.getInstance().getIntColumn(levelId,"myrating");
		mydifficulty = LevelsDB.getInstance().getIntColumn(levelId,"mydifficulty");
		playcount = LevelsDB.getInstance().getIntColumn(levelId,"playcount");
	}
	
	public final int getRequiredVersion() {
		return requiredVersion;
	}
	public final int getPlaycount() {
		return playcount;
	}
	public final int getMyrating() {
		return myrating;
	}
	public final int getMydifficulty() {
		return mydifficulty;
	}
    public final int getRevision() {
        return revision;
    }
    public final void setRevision(int rev) {
        this.revision = rev;
    }

	public final int getTheme() {
		return theme;
	}
	
	public final void setTheme(int t) {
		this.theme = t;
	}

	public final String getLevelId() {
		return levelId;
	}
	public final String getLevelName() {
		return levelName;
	}

	public final String getAuthorId() {
		return authorId;
	}
    public final String getAuthorName() {
        return authorName;
    }
	
	public final void setMydifficulty(int d) {
		this.mydifficulty = d;
	}
	
	public final void resetPlaycount() {
		LevelsDB.getInstance().resetPlaycount(levelId);
        playcount = 0;
	}
	
	public final int getDifficulty() {
		return difficulty;
	}
	
	public final int getNbrLevels() {
		return nbrLevels;
	}


	public final void setNumFinished(int nbr) {
		this.numFinished = nbr;
	}

	public final void setCurrentLevel(int level) {
		this.currentLevel = level;
	}


	public final void setMyrating(int r) {
		this.myrating = r;
	}

	public final String[] getDesignerTimes() {
		return designerTimes;
	}
	
	public final boolean isTutorial() {
		return tutorial;
	}
	
	public final boolean isPreloaded() {
		return preloaded;
	}

	public final double getRating() {
		return rating;
	}

	/**
	 * Packs not marked as own level always report published, and only own levels report the stored
	 * flag. For example, a downloaded pack whose flag is false still returns true, and
	 * saveLevelPack stores it as published.
	 */
	public final boolean isPublished() {
		if(ownlevel)
			return published;
		
		return true;
	}
	
	public final boolean isOwnLevel() {
		return ownlevel;
	}
	public final void markAsOwnLevel() {
		ownlevel = true;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(levelId);
		dest.writeString(levelName);
		dest.writeString(authorId);
		dest.writeString(authorName);
        dest.writeStringArray(designerTimes);
        dest.writeInt(difficulty);
        dest.writeInt(nbrLevels);
        dest.writeDouble(rating);
        dest.writeInt(myrating);
        dest.writeInt(mydifficulty);
        dest.writeInt(revision);
        dest.writeInt(theme);
        dest.writeInt(currentLevel);
        dest.writeInt(numFinished);
        dest.writeInt(requiredVersion);
        boolean[] boolArray = new boolean[4];
		boolArray[0] = tutorial;
        boolArray[1] = preloaded;
        boolArray[2] = published;
        boolArray[3] = ownlevel;
		dest.writeBooleanArray(boolArray);
	}
	
	public static final Parcelable.Creator CREATOR = new LevelPackCreator();
}
