/*
 * Feeds LevelPackInfo entries to a list view as LevelPackRowView rows and reuses recycled rows.
 * getCount returns a cached size that changes only in notifyDataSetChanged. Items added with
 * addItem therefore stay hidden until the adapter is notified.
 */
package labyrinth.screen.level;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;

public class LevelPackAdapter extends BaseAdapter {

  private Context context;
  private LinkedList<LevelPackInfo> levelPacks;
  // The loader adds packs from its own thread; the list sees them when it is notified.
  private int count;

  public LevelPackAdapter(Context c, LinkedList<LevelPackInfo> data) {
	  context = c;
	  // With null data the adapter starts with its own empty list, so addItem still works.
	  if(data == null){
		  levelPacks = new LinkedList<LevelPackInfo>();
	  }else{
		  levelPacks=data;
	  }
  }

  public int getCount() {
    return count;
  }

  @Override
  public void notifyDataSetChanged() {
    // Taking the size here, not in getCount, keeps the count equal to what the list was last told,
    // even while addItem grows the list.
    count = levelPacks.size();
    super.notifyDataSetChanged();
  }

  public Object getItem(int position) {
    return levelPacks.get(position);
  }
  
  public void addItem(LevelPackInfo lpi) {
	  levelPacks.add(lpi);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
	LevelPackRowView lpv;
	LevelPackInfo lpr = levelPacks.get(position);
	
    if (convertView == null) {
      lpv = new LevelPackRowView(context, lpr.getName(), lpr.getAuthor(), lpr.getNumLevels(),lpr.getNumCompleted(),lpr.getCurrentLevel());
    } else {
    	// Recycled views are cast without a check, so they must be rows that this method built.
    	lpv = (LevelPackRowView) convertView;
    	lpv.updateView(lpr.getName(), lpr.getAuthor(), lpr.getNumLevels(),lpr.getNumCompleted(),lpr.getCurrentLevel());
    }
	
    return lpv;
  }
}
