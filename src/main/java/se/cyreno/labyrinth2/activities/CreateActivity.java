package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import se.cyreno.labyrinth2.managers.SoundManager;

import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.LevelListAdapter;
import unnamed.LevelListListener;
import unnamed.BitmapCache;
import unnamed.AppInitializer;

/**
 * This activity displays created levels that the user can play.
 */
public class CreateActivity extends Activity implements LevelListListener 
{
    /**
     * Adapter for list of local levels.
     */
    protected LevelListAdapter levelAdapter;
    
    /**
     * Level pack manager that manages the level pack images.
     */
    protected BitmapCache packManager;
    
    /*
     * @see unnamed.LevelListListener#onDataLoaded()
     */
    @Override
    public final void onDataLoaded()
    {
        // Called by the adapter when loading finishes. It puts back the refresh button image that
        // onRefresh changed to its pressed state.
        final ImageView refreshButton = (ImageView) findViewById(ViewIds.refreshButton);
        refreshButton.setImageResource(DrawableIds.refreshButtonUp);
        
        // Hide progress indicator.
        findViewById(ViewIds.progressIndicator).setVisibility(View.INVISIBLE);

        // The footer starts out GONE from onCreate and is only made visible here.
        if(levelAdapter.hasMore())
        {
            footerView.setVisibility(View.VISIBLE);
        }
        
        // Expands the first two groups, so the adapter must provide at least two groups at this
        // point.
        levelList.expandGroup(0);
        levelList.expandGroup(1);
        
        // Display last loaded time.
        final Date current = new Date();
        // The date and time use the user's locale formats.
        final String timeString = DateFormat.getDateFormat(this).format(current) + " " + DateFormat.getTimeFormat(this).format(current);
        final TextView statusBox = (TextView) findViewById(ViewIds.statusText);
        statusBox.setText(getString(StringIds.lastUpdated) + " " + timeString);
    }
    
    /*
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        if(!Build.MODEL.contains("Kindle"))
        {
            // Make full-screen.
            getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        }
        
        // Set layout.
        setContentView(LayoutIds.create);
        
        // Make sure that app is initialized.
        AppInitializer.initialize(getApplicationContext());
        
        // Get an instance of the pack manager.
        packManager = BitmapCache.getInstance(getApplicationContext());
        
        // Add list footer view.
        footerView = View.inflate(this, LayoutIds.listFooter, null);
        // The footer stays hidden until onDataLoaded reports that more data exists.
        footerView.setVisibility(View.GONE);
        
        // Create list adapter and attach it to the list.
        levelAdapter = new LevelListAdapter(this, packManager, this);
        levelList = (ExpandableListView) findViewById(ViewIds.levelList);
        levelList.setAdapter(levelAdapter);
        levelList.addFooterView(footerView);
        
        // On first start onResume runs right after this and calls reloadLevels as well.
        levelAdapter.load();
        
        // Show progress indicator.
        findViewById(ViewIds.footerProgress).setVisibility(View.VISIBLE);
        
        final TextView statusBox = (TextView) findViewById(ViewIds.statusText);
        statusBox.setText(getString(StringIds.loadingLevels));
    }
    
    /**
     * Called when user clicks on the info button of an item in the list.
     * 
     * @param v The view.
     */
    public void onInfoClicked(View v)
    {
    	SoundManager.playMenuClick();
        
        // The clicked view's parent must carry a Bundle tag with a "lvlId" entry.
        View listItem = (View) v.getParent();
        Bundle levelTag = (Bundle) listItem.getTag();
        
        String levelPackId = levelTag.getString("lvlId");

        Bundle extras = new Bundle();
        extras.putParcelable("levelPack", levelAdapter.getLevelPack(levelPackId));
    }
    
    /**
     * Called when user clicks on an item in the list.
     * 
     * @param v The view.
     */
    public void onItemClicked(View v)
    {
    	SoundManager.playMenuClick();
        
        // Here the Bundle tag sits on the item's image child, not on the parent.
        View listItemBitmap = v.findViewById(ViewIds.itemImage);
        Bundle levelTag = (Bundle) listItemBitmap.getTag();
        
        String levelPackId = levelTag.getString("lvlId");

        Bundle extras = new Bundle();
        extras.putParcelable("levelPack", levelAdapter.getLevelPack(levelPackId));
    }
    
    /**
     * Called by system when activity resumes.
     */
    @Override
    protected void onResume()
    {
    	// Resets the new button image that onNew left in its pressed state, and refreshes the list
    	// when returning from another screen.
    	super.onResume();
    	final ImageView newButton = (ImageView) findViewById(ViewIds.newButton);
        newButton.setImageResource(DrawableIds.newButtonUp);
        
        reloadLevels();
    }

    /**
     * Called when user clicks the new button to create a new level.
     * 
     * @param v The button.
     */
    public void onNew(View v)
    {
    	SoundManager.playMenuClick();
    	final ImageView newButton = (ImageView) findViewById(ViewIds.newButton);
        // The pressed image stays until onResume resets it.
        newButton.setImageResource(DrawableIds.newButtonDown);
        
        Intent editIntent = new Intent(this, CreateInstructionsActivity.class);
        startActivity(editIntent);
    }
    
    /**
     * Called when user clicks on the refresh button.
     * 
     * @param v The button.
     */
    public void onRefresh(View v)
    {
    	SoundManager.playMenuClick();
    	final ImageView refreshButton = (ImageView) findViewById(ViewIds.refreshButton);
        refreshButton.setImageResource(DrawableIds.refreshButtonDown);
        
        reloadLevels();
    }
    
    private View footerView;
    private ExpandableListView levelList;
    
    /**
     * Reload level pack list.
     */
    private void reloadLevels()
    {
        // Shows progress until the adapter calls onDataLoaded.
        findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);
        levelAdapter.reload();
        final TextView statusBox = (TextView) findViewById(ViewIds.statusText);
        statusBox.setText(getString(StringIds.loadingLevels));
    }
}
