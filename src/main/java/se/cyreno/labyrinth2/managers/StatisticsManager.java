/*
 * Static native methods save statistics, turn their collection on or off, and return award count,
 * ball distance, time played and level packs played.
 */
package se.cyreno.labyrinth2.managers;

/**
 * Interface for all statistics.
 */
public class StatisticsManager
{
	public static native void saveStatistics();
	
	public static native void enableStatistics();
	
	public static native void disableStatistics();
	
	public static native int getNbrAwards();
	
	public static native float getBallDistance();
	
	public static native int getTimePlayed();
	
	public static native int getLevelpacksPlayed();
}
