/*
 * Static native methods report award data by int index: ID, name, description, achieved state,
 * progress and ball unlock, plus an int array of awards.
 */
package se.cyreno.labyrinth2.managers;

public class AwardManager
{
	public static native int[] getAwardArray();

	public static native String getAwardId(int i);
	
	public static native String getAwardName(int i);
	
	public static native String getAwardDesc(int i);
	
	public static native boolean isBallUnlocked(int i);

	public static native boolean getAwardAchieved(int i);
	
	public static native float getAwardProgress(int i);
}
