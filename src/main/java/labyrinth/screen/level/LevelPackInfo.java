/*
 * Holds one level pack's id, display name, author, level count, completed count, current level and
 * zip file name, as the loader builds them from the plist and preferences. After construction,
 * only the completed count and the current level can change.
 */
package labyrinth.screen.level;

public class LevelPackInfo {
	/*
	 * Stores all the information we should need to display a level pack with all 
	 * it's completion data
	 */
	
	private String id;
	private String name;
	private String author;
	private int numCompleted;
	private int numLevels;
	private int currentLevel;
	private String zipFileName;
	
	public LevelPackInfo(String id, String title, String author, int numLevels,int numCompleted, int currentLevel, String zipFileName) {
		this.id=id;
		// The constructor's title parameter is stored as name and returned by getName.
		name = title;
		this.author=author;
		this.numLevels=numLevels;
		this.numCompleted=numCompleted;
		this.currentLevel=currentLevel;
		this.zipFileName=zipFileName;
	}
	
	public void setNumCompleted(int numCompleted){
		this.numCompleted=numCompleted;
	}
	
	public void setCurrentLevel(int currentLevel){
		this.currentLevel=currentLevel;
	}

	public String getId(){return id;}
	public String getName(){return name;}
	public String getAuthor(){return author;}
	public int getNumCompleted(){return numCompleted;}
	public int getNumLevels(){return numLevels;}
	public int getCurrentLevel(){return currentLevel;}
	/**
	 * Returns the zip file name. LevelPackComparator sorts packs on this value.
	 */
	public String getDir(){return zipFileName;}
	
	/**
	 * Values above numLevels are ignored, so 11 on a 10-level pack leaves the count unchanged.
	 * setNumCompleted applies no such check.
	 */
	public void setLevelCompleted(int i){
		if(i<=numLevels){
			numCompleted=i;
		}
	}
}
