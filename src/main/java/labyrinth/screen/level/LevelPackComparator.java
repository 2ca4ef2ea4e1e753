/*
 * Orders level packs by their zip file names, using String's case-sensitive lexicographic order.
 */
package labyrinth.screen.level;

import java.util.Comparator;

public class LevelPackComparator implements Comparator<LevelPackInfo> 
{
 public int compare(LevelPackInfo a, LevelPackInfo b)
 {   
   return a.getDir().compareTo(b.getDir());
  }
 }
