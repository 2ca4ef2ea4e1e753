/*
 * Global constants and two static hooks shared across the game: the resource table res and the
 * active level loader, both null until something assigns them. SCREEN_HEIGHT is the fixed
 * playfield height that Ball and Box use to flip y when drawing.
 */
package labyrinth;

import labyrinth.screen.level.AbstractLevelLoader;

public class Labyrinth {
	
	public static final String TAG = "Labyrinth"; 	
	
	public static final boolean TIME_LIMIT_ENABLED = false;
	
	public static final int INPUT_MODE_HWACC = 2;
	public static final int INPUT_MODE_DEFAULT = INPUT_MODE_HWACC;
	
	//Some keys used for finding/storing preferences
	public static final String PREF_SETTINGS_FILE = "LabyrinthSettings";
	public static final String PREF_LEVELPACK_FILE = "LabyrinthLevelpacks";
	public static final int REQUESTCODE_SETTINGS = 0;
	
	public static final int SCREEN_WIDTH = 320;
	public static final int SCREEN_HEIGHT = 480;
	
	public static final boolean DEBUG = false;
	
	public static AbstractResources res;
	
	public static AbstractLevelLoader levelLoader;

}
