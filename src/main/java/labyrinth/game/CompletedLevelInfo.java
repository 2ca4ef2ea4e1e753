package labyrinth.game;

/**
 * Data structure used to transfer information about the completed level to the
 * class that will display it.
 */
public class CompletedLevelInfo {
	
	/** The level number (starting from zero) of the level just completed */
	public int iLevelNbr;

	/** The maximum time for the level in seconds. 0 if no limit */
	public float maxTime;
	
	/** the time it took to complete */
	public float completedTime;

}
