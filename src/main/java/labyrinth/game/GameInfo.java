/*
 * A static facade over the currently selected level pack. setCurrentLevelPack must be called
 * before any getter, because each getter dereferences the stored LevelPackInfo.
 */
package labyrinth.game;

import labyrinth.screen.level.LevelPackInfo;

public class GameInfo {
		
		private static LevelPackInfo levelPackInfo;
	
	    /**
	     * 
	     * @return Returns the number of levels found, 0 means there were none available. 
	     */
	    public static int GetNbrLevelsOnDisk()
	    {
	        return levelPackInfo.getNumLevels();
	    }
	    
	    public static void setCurrentLevelPack(LevelPackInfo lpi) {
	    	levelPackInfo = lpi;
	    }
	    
	    public static String getCurrentDir() {
	    	return levelPackInfo.getDir();
	    }

		public static int getNbrLevelsCompleted() {
			return levelPackInfo.getNumCompleted();
		}

		public static int getCurrentLevel() {
			return levelPackInfo.getCurrentLevel();
		}
		
		public static int getStartingLevel() {			
			return getCurrentLevel();					
		}

		public static void levelCompleted(int level) {
			// The level is recorded only when it is above the completed count, so replaying an
			// earlier level never lowers progress. With 5 completed, finishing level 3 is ignored.
			if (level > getNbrLevelsCompleted()) {
				levelPackInfo.setLevelCompleted(level);
			}
			
		}

		public static String getId() {
			return levelPackInfo.getId();
		}	
	
}
