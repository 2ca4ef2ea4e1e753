package se.cyreno.labyrinth2.activities;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import se.cyreno.labyrinth2.managers.SoundManager;

import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.DownloadListAdapter;
import unnamed.DownloadListener;
import unnamed.BitmapCache;
import unnamed.AppInitializer;

/**
 * This activity displays downloadable levels that the user can play.
 */
public class DownloadActivity extends Activity implements DownloadListener 
{
    /**
     * List that displays levels.
     */
    protected ListView levelListView = null;
    
    /**
     * List that displays categories.
     */
    protected ExpandableListView groupList = null;
    
    /**
     * Footer for list that either displays a "get more" button
     * or a progress indicator.
     */
    protected View footerView = null;
    
    /**
     * Level pack manager that is used to manage the levels
     * and load level images.
     */
    protected BitmapCache packManager = null;
    
    /**
     * Current adapter that is attached to the list. Is null if
     * no adapter is attached.
     */
    protected DownloadListAdapter currentAdapter = null;
    
    /**
     * This flag shows if the online cache is enabled.
     */
    protected boolean cacheEnabled = true;
    
    /**
     * Adapter for list of level packs on the internet server.
     */
    private DownloadListAdapter allAdapter = null;
    
    /**
     * Adapter for new and top level lists.
     */
    private DownloadListAdapter newAdapter = null, topAdapter = null;
    
    /**
     * Adapter for list of level packs on the internet server.
     */
    private DownloadListAdapter allEasyAdapter = null;
    
    /**
     * Adapter for list of level packs on the internet server.
     */
    private DownloadListAdapter allMediumAdapter = null;
    
    /**
     * Adapter for list of level packs on the internet server.
     */
    private DownloadListAdapter allHardAdapter = null;
    
    /**
     * Keeps track of the newcomer list.
     */
    private DownloadListAdapter newcomerAdapter = null;
    
    /**
     * Keeps track of the new hot list.
     */
    private DownloadListAdapter newHotAdapter = null;
    
    /**
     * Keeps track of the new random list.
     */
    private DownloadListAdapter newRandomAdapter = null;
    
    /**
     * Keeps track of the top rated list.
     */
    private DownloadListAdapter topRatedAdapter = null;
    
    /**
     * Keeps track of the top downloaded list.
     */
    private DownloadListAdapter topDownloadedAdapter = null;
    
    /**
     * Keeps track of the top played list.
     */
    private DownloadListAdapter topPlayedAdapter = null;
    
    /**
     * This method is used to select a new tab.
     * 
     * @param tabViewId ID of the tab view to select.
     */
    private void selectTab(int tabViewId)
    {
        // Set background of current tab to nothing.
        // Clears every tab highlight and icon first, so that exactly one tab is highlighted
        // afterwards.
        findViewById(ViewIds.allTab).setBackgroundDrawable(null);
        findViewById(ViewIds.newTab).setBackgroundDrawable(null);
        findViewById(ViewIds.topTab).setBackgroundDrawable(null);
        findViewById(ViewIds.categoriesTab).setBackgroundDrawable(null);
        
        // Reset tab icons.
        ImageView allTabButton = (ImageView) findViewById(ViewIds.allTabButton);
        allTabButton.setImageResource(DrawableIds.allTabIcon);
        ImageView newTabButton = (ImageView) findViewById(ViewIds.newButton);
        newTabButton.setImageResource(DrawableIds.newTabIcon);
        ImageView topTabButton = (ImageView) findViewById(ViewIds.topTabButton);
        topTabButton.setImageResource(DrawableIds.topTabIcon);
        ImageView categoriesTabButton = (ImageView) findViewById(ViewIds.categoriesTabButton);
        categoriesTabButton.setImageResource(DrawableIds.categoriesTabIcon);
        
        // Hide other views.
        findViewById(ViewIds.allSubTabs).setVisibility(View.GONE);
        findViewById(ViewIds.topSubTabs).setVisibility(View.GONE);
        findViewById(ViewIds.newSubTabs).setVisibility(View.GONE);
        findViewById(ViewIds.categoriesSubTabs).setVisibility(View.GONE);
        if(groupList != null) groupList.setVisibility(View.GONE);
        // The plain list is the default view. Only the categories tab swaps it for the grouped
        // list.
        findViewById(ViewIds.downloadList).setVisibility(View.VISIBLE);
        
        if(tabViewId == ViewIds.allTabButton)
        {
            // Show sub tabs.
            findViewById(ViewIds.allSubTabs).setVisibility(View.VISIBLE);
            
            ImageView tabButton = (ImageView) this.findViewById(ViewIds.allTabButton);
            tabButton.setImageResource(DrawableIds.allTabIconSelected);
            
            // Highlight all tab.
            findViewById(ViewIds.allTab).setBackgroundResource(DrawableIds.tabHighlight);
            
            ImageView listTitle = (ImageView) findViewById(ViewIds.listTitle);
            listTitle.setImageResource(DrawableIds.allTitle);
        }
        else if(tabViewId == ViewIds.newButton)
        {
            // Show sub tabs.
            findViewById(ViewIds.newSubTabs).setVisibility(View.VISIBLE);
           
            ImageView tabButton = (ImageView) this.findViewById(ViewIds.newButton);
            tabButton.setImageResource(DrawableIds.newTabIconSelected);
            
            // Highlight new tab.
            findViewById(ViewIds.newTab).setBackgroundResource(DrawableIds.tabHighlight);
            
            ImageView listTitle = (ImageView) findViewById(ViewIds.listTitle);
            listTitle.setImageResource(DrawableIds.newTitle);
        }
        else if(tabViewId == ViewIds.topTabButton)
        {
            findViewById(ViewIds.topSubTabs).setVisibility(View.VISIBLE);
            
            ImageView tabButton = (ImageView) this.findViewById(ViewIds.topTabButton);
            tabButton.setImageResource(DrawableIds.topTabIconSelected);
            
            // Highlight top tab.
            findViewById(ViewIds.topTab).setBackgroundResource(DrawableIds.tabHighlight);
            
            ImageView listTitle = (ImageView) findViewById(ViewIds.listTitle);
            listTitle.setImageResource(DrawableIds.topTitle);
        }
        else if(groupList != null && tabViewId == ViewIds.categoriesTabButton)
        {
            // Show sub tabs.
            findViewById(ViewIds.categoriesSubTabs).setVisibility(View.VISIBLE);
            
            ImageView tabButton = (ImageView) this.findViewById(ViewIds.categoriesTabButton);
            tabButton.setImageResource(DrawableIds.categoriesTabIconSelected);
            
            // Highlight categories tab.
            findViewById(ViewIds.categoriesTab).setBackgroundResource(DrawableIds.tabHighlight);
            
            if(groupList != null) groupList.setVisibility(View.VISIBLE);
            findViewById(ViewIds.downloadList).setVisibility(View.GONE);
            
            ImageView listTitle = (ImageView) findViewById(ViewIds.listTitle);
            listTitle.setImageResource(DrawableIds.categoriesTitle);
        }
    }
    
    /**
     * This method is used to set up the list and update the search button
     * appearance.
     * 
     * @param adapter The adapter to attach to list.
     */
    private void showAdapter(final DownloadListAdapter adapter)
    {
    	// Shared by every tab switch, so each switch plays the click sound.
    	SoundManager.playMenuClick();
        // Show the adapter.
        currentAdapter = adapter;
        levelListView.setAdapter(currentAdapter);
        
        // Do we need to show a "get more" button in the footer?
        if(currentAdapter != null)
        {
            // Hides the "get more" footer for an empty list, including a list still waiting for
            // its first load.
            if(currentAdapter.getCount() > 0 && currentAdapter.hasMore())
            {
                footerView.setVisibility(View.VISIBLE);
            }
            else
            {
                footerView.setVisibility(View.GONE);
            }
            
            if(currentAdapter == topAdapter)
            {
                // Top lists are capped at 100 entries, so the footer is hidden at that count.
                if(currentAdapter.getCount() >= 100)
                {
                    footerView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /* 
     * @see unnamed.DownloadListener#onListLoaded()
     */
    @Override
    public final void onListLoaded()
    {
        // Called by whichever adapter finished loading. It hides both the full-screen and the
        // footer progress, and brings the "get more" button back.
        findViewById(ViewIds.progressIndicator).setVisibility(View.GONE);
        footerView.findViewById(ViewIds.footerProgress).setVisibility(View.GONE);
        footerView.findViewById(ViewIds.getMoreButton).setVisibility(View.VISIBLE);

        if(currentAdapter != null)
        {
            // Unlike showAdapter, this does not check for an empty list: hasMore alone decides.
            if(currentAdapter.hasMore())
            {
                footerView.setVisibility(View.VISIBLE);
            }
            else
            {
                footerView.setVisibility(View.GONE);
            }
            
            if(currentAdapter == topAdapter)
            {
                if(currentAdapter.getCount() >= 100)
                {
                    footerView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /*
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        if(!Build.MODEL.contains("Kindle"))
        {
            // Make full-screen.
            getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        }
        
        // Set layout.
        setContentView(LayoutIds.download);
        
        // Make sure that app is initialized.
        AppInitializer.initialize(getApplicationContext());
        
        // Make sure that I/O volume can be controlled.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Create pack and image manager.
        packManager = BitmapCache.getInstance(getApplicationContext());
        
        // Add search list footer view.
        footerView = View.inflate(this, LayoutIds.listFooter, null);
        
        // Add progress indicator at end of list.
        levelListView = (ListView) findViewById(ViewIds.downloadList);
        // The footer is added before an adapter is set. Older ListView versions reject
        // addFooterView after setAdapter.
        levelListView.addFooterView(footerView);
        levelListView.setDrawSelectorOnTop(true);
        levelListView.setSelector(DrawableIds.listSelector);
        footerView.setVisibility(View.GONE);
        
        // Fetch list of level packs.
        SoundManager.getInstance().pause(); 
        // Passing null is allowed because the handlers never read their view argument.
        onSwitchToAll(null);
        SoundManager.getInstance().resume();
    }

    /**
     * Called when user clicks on the more button to get more levels.
     * 
     * @param view Either a button (first time) or progress bar.
     */
    public void onGetMoreClicked(final View view)
    {
        // Swaps the button for progress until onListLoaded reverses it.
        footerView.findViewById(ViewIds.footerProgress).setVisibility(View.VISIBLE);
        footerView.findViewById(ViewIds.getMoreButton).setVisibility(View.GONE);
        
        if(currentAdapter != null)
        {
            currentAdapter.load();
        }
    }
    
    /**
     * Called when user wants to show all levels.
     * 
     * @param view The view.
     */
    public void onSwitchToAll(View view)
    {
        // Each adapter is created and loaded once, then reused on later tab switches.
        if(allAdapter == null)
        {
            findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            // The All tab starts on easy, so allAdapter and allEasyAdapter share one instance.
            allAdapter = allEasyAdapter = new DownloadListAdapter(this, packManager, "/list?lt=all_esy", this, cacheEnabled);
            allEasyAdapter.load();
        }
        
        selectTab(ViewIds.allTabButton);
        showAdapter(allAdapter);
    }
    
    /**
     * This method is called when user clicks on the "all easy"
     * tab to switch.
     * 
     * @param view The caller view.
     */
    public void onSwitchToAllEasy(View view)
    {
        ImageView image0 = (ImageView) findViewById(ViewIds.allEasyButton);
        image0.setImageResource(DrawableIds.allEasySelected);
        
        ImageView image1 = (ImageView) findViewById(ViewIds.allMediumButton);
        image1.setImageResource(DrawableIds.allMedium);
        
        ImageView image2 = (ImageView) findViewById(ViewIds.allHardButton);
        image2.setImageResource(DrawableIds.allHard);
        
        selectTab(ViewIds.allTabButton);
        // allEasyAdapter is created by onSwitchToAll, which onCreate calls, so it is set before
        // this can run.
        allAdapter = allEasyAdapter;
        showAdapter(allAdapter);
    }
    
    /**
     * This method is called when user clicks on the "all hard"
     * tab to switch.
     * 
     * @param view The caller view.
     */
    public void onSwitchToAllHard(View view)
    {
        if(allHardAdapter == null)
        {
            findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            allHardAdapter = new DownloadListAdapter(this, packManager, "/list?lt=all_hrd", this, cacheEnabled);
            allHardAdapter.load();
        }
        
        ImageView image0 = (ImageView) findViewById(ViewIds.allEasyButton);
        image0.setImageResource(DrawableIds.allEasy);
        
        ImageView image1 = (ImageView) findViewById(ViewIds.allMediumButton);
        image1.setImageResource(DrawableIds.allMedium);
        
        ImageView image2 = (ImageView) findViewById(ViewIds.allHardButton);
        image2.setImageResource(DrawableIds.allHardSelected);
        
        // No selectTab call here: the All sub tabs are only visible while the All tab is already
        // selected.
        allAdapter = allHardAdapter;
        showAdapter(allAdapter);
    }
    
    /**
     * This method is called when user clicks on the "all medium"
     * tab to switch.
     * 
     * @param view The caller view.
     */
    public void onSwitchToAllMedium(View view)
    {
        if(allMediumAdapter == null)
        {
            findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            allMediumAdapter = new DownloadListAdapter(this, packManager, "/list?lt=all_med", this, cacheEnabled);
            allMediumAdapter.load();
        }
        
        ImageView image0 = (ImageView) findViewById(ViewIds.allEasyButton);
        image0.setImageResource(DrawableIds.allEasy);
        
        ImageView image1 = (ImageView) findViewById(ViewIds.allMediumButton);
        image1.setImageResource(DrawableIds.allMediumSelected);
        
        ImageView image2 = (ImageView) findViewById(ViewIds.allHardButton);
        image2.setImageResource(DrawableIds.allHard);
        
        allAdapter = allMediumAdapter;
        showAdapter(allAdapter);
    }
    
    /**
     * Called when user wants to show new levels.
     * 
     * @param view The view.
     */
    public void onSwitchToNew(View view)
    {
        if(newAdapter == null)
        {
            findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            // The New tab starts on newcomer, so both fields share one instance.
            newAdapter = newcomerAdapter = new DownloadListAdapter(this, packManager, "/list?lt=new", this, cacheEnabled);
            newcomerAdapter.load();
        }
        
        selectTab(ViewIds.newButton);
        showAdapter(newAdapter);
    }
    
    /**
     * This method is called when user clicks on the "new hot"
     * tab to switch.
     * 
     * @param view The caller view.
     */
    public void onSwitchToNewHot(View view)
    {
        if(newHotAdapter == null)
        {
            findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            newHotAdapter = new DownloadListAdapter(this, packManager, "/list?lt=hot", this, cacheEnabled);
            newHotAdapter.load();
        }
        
        ImageView image0 = (ImageView) findViewById(ViewIds.newcomerButton);
        image0.setImageResource(DrawableIds.newcomer);
        
        ImageView image1 = (ImageView) findViewById(ViewIds.newHotButton);
        image1.setImageResource(DrawableIds.newHotSelected);
        
        ImageView image2 = (ImageView) findViewById(ViewIds.newRandomButton);
        image2.setImageResource(DrawableIds.newRandom);
        
        newAdapter = newHotAdapter;
        showAdapter(newAdapter);
    }
    
    /**
     * This method is called when user clicks on the "new random"
     * tab to switch.
     * 
     * @param view The caller view.
     */
    public void onSwitchToNewRnd(View view)
    {
        if(newRandomAdapter == null)
        {
            findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            newRandomAdapter = new DownloadListAdapter(this, packManager, "/list?lt=rnd", this, cacheEnabled);
            newRandomAdapter.load();
        }
        
        ImageView image0 = (ImageView) findViewById(ViewIds.newcomerButton);
        image0.setImageResource(DrawableIds.newcomer);
        
        ImageView image1 = (ImageView) findViewById(ViewIds.newHotButton);
        image1.setImageResource(DrawableIds.newHot);
        
        ImageView image2 = (ImageView) findViewById(ViewIds.newRandomButton);
        image2.setImageResource(DrawableIds.newRandomSelected);
        
        newAdapter = newRandomAdapter;
        showAdapter(newAdapter);
    }
    
    /**
     * This method is called when user clicks on the "newcomer"
     * tab to switch.
     * 
     * @param view The caller view.
     */
    public void onSwitchToNewcomer(View view)
    {
        ImageView image0 = (ImageView) findViewById(ViewIds.newcomerButton);
        image0.setImageResource(DrawableIds.newcomerSelected);
        
        ImageView image1 = (ImageView) findViewById(ViewIds.newHotButton);
        image1.setImageResource(DrawableIds.newHot);
        
        ImageView image2 = (ImageView) findViewById(ViewIds.newRandomButton);
        image2.setImageResource(DrawableIds.newRandom);
        
        // newcomerAdapter is set the first time onSwitchToNew runs, since its sub tab is visible
        // only after that.
        newAdapter = newcomerAdapter;
        showAdapter(newAdapter);
    }
    
    /**
     * Called when user wants to show top levels.
     * 
     * @param view The view.
     */
    public void onSwitchToTop(View view)
    {
        if(topAdapter == null)
        {
            findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            // The Top tab starts on rated. showAdapter and onListLoaded apply the 100-entry cap to
            // whatever topAdapter currently refers to.
            topAdapter = topRatedAdapter = new DownloadListAdapter(this, packManager, "/list?lt=rtg", this, cacheEnabled);
            topRatedAdapter.load();
        }
        
        selectTab(ViewIds.topTabButton);
        showAdapter(topAdapter);
    }
    
    /**
     * This method is called when user clicks on the "top downloaded"
     * tab to switch.
     * 
     * @param view The caller view.
     */
    public void onSwitchToTopDownloaded(View view)
    {
        if(topDownloadedAdapter == null)
        {
            findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            topDownloadedAdapter = new DownloadListAdapter(this, packManager, "/list?lt=dls", this, cacheEnabled);
            topDownloadedAdapter.load();
        }
        
        ImageView image0 = (ImageView) findViewById(ViewIds.topRatedButton);
        image0.setImageResource(DrawableIds.topRated);
        
        ImageView image1 = (ImageView) findViewById(ViewIds.topDownloadedButton);
        image1.setImageResource(DrawableIds.topDownloadedSelected);
        
        ImageView image2 = (ImageView) findViewById(ViewIds.topPlayedButton);
        image2.setImageResource(DrawableIds.topPlayed);
        
        topAdapter = topDownloadedAdapter;
        showAdapter(topAdapter);
    }
    
    /**
     * This method is called when user clicks on the "top played"
     * tab to switch.
     * 
     * @param view The caller view.
     */
    public void onSwitchToTopPlayed(View view)
    {
        if(topPlayedAdapter == null)
        {
            findViewById(ViewIds.progressIndicator).setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            topPlayedAdapter = new DownloadListAdapter(this, packManager, "/list?lt=mpl", this, cacheEnabled);
            topPlayedAdapter.load();
        }
        
        ImageView image0 = (ImageView) findViewById(ViewIds.topRatedButton);
        image0.setImageResource(DrawableIds.topRated);
        
        ImageView image1 = (ImageView) findViewById(ViewIds.topDownloadedButton);
        image1.setImageResource(DrawableIds.topDownloaded);
        
        ImageView image2 = (ImageView) findViewById(ViewIds.topPlayedButton);
        image2.setImageResource(DrawableIds.topPlayedSelected);
        
        topAdapter = topPlayedAdapter;
        showAdapter(topAdapter);
    }
    
    /**
     * This method is called when user clicks on the "top rated"
     * tab to switch.
     * 
     * @param view The caller view.
     */
    public void onSwitchToTopRated(View view)
    {
        ImageView image0 = (ImageView) findViewById(ViewIds.topRatedButton);
        image0.setImageResource(DrawableIds.topRatedSelected);
        
        ImageView image1 = (ImageView) findViewById(ViewIds.topDownloadedButton);
        image1.setImageResource(DrawableIds.topDownloaded);
        
        ImageView image2 = (ImageView) findViewById(ViewIds.topPlayedButton);
        image2.setImageResource(DrawableIds.topPlayed);
        
        // topRatedAdapter is set the first time onSwitchToTop runs.
        topAdapter = topRatedAdapter;
        showAdapter(topAdapter);
    }
}
