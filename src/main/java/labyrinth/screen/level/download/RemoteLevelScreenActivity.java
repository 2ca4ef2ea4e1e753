/*
 * Lists remote level packs and downloads one or all of them on background threads. onCreate builds
 * an animated ListView with a RemoteLevelListAdapter and starts a low-priority thread whose run
 * method has LevelDownloader fill the adapter. Tapping a row shows progress dialog 2 and runs a
 * DownloadLevelTask, which is expected to finish through onLevelDownloaded. The "Download All"
 * menu entry shows dialog 1 and runs a DownloadAllTask, ending in onAllLevelsDownloaded. The
 * resumed flag keeps showMessage from opening alerts while the activity is paused.
 */
package labyrinth.screen.level.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.LevelDownloader;
import unnamed.DismissListener;
import unnamed.DownloadAllTask;
import unnamed.DownloadLevelTask;
import unnamed.RemoteSource;
import unnamed.ResourceIds;
import unnamed.RemoteLevelListAdapter;
import unnamed.RemoteLevelPack;

public class RemoteLevelScreenActivity extends Activity implements AdapterView.OnItemClickListener, Runnable
{
	private RemoteLevelListAdapter adapter;
	private ListView listView;
	private RemoteSource remoteSource;
	private LevelDownloader downloader;
	/**
	 * True between onResume and onPause, and set early in onCreate so messages can appear before
	 * the first onResume.
	 */
	private boolean resumed;
	
	public static RemoteLevelListAdapter adapterOf(RemoteLevelScreenActivity remoteLevelScreenActivity)
	{
		return remoteLevelScreenActivity.adapter;
	}

	public final RemoteLevelListAdapter getAdapter()
	{
		return adapter;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Item id 2 is the "Download All" entry added in onCreateOptionsMenu; it is separate from
		// dialog id 2.
		if( item.getItemId() == 2 ) {
			setProgressBarIndeterminateVisibility(true);
			
			DownloadAllTask dat = new DownloadAllTask(this);
			// The task shares this screen's RemoteSource, so bulk and single downloads use the
			// same source.
			dat.source = remoteSource;
			Thread downloadAllThread = new Thread(dat);
			downloadAllThread.start();
			showDialog(1);
		}
		return super.onOptionsItemSelected(item);
	}

	public final void showMessage(String message)
	{
		// While paused, the message is dropped, not queued.
		if( resumed )
			new AlertDialog.Builder(this).setTitle("Labyrinth").setCancelable(false).setMessage(message)
			.setNegativeButton("OK", new DismissListener(this)).show();
	}

	/**
	 * Dismisses the single-level progress dialog (id 2); showDialog keeps each id's dialog.
	 */
	public final void onLevelDownloaded(RemoteLevelPack levelPack)
	{
		adapter.updateItem(levelPack);
		adapter.notifyDataSetChanged();
		dismissDialog(2);
	}
	
	public final void hideProgressBar()
	{
		setProgressBarIndeterminateVisibility(false);
	}

	public final void onAllLevelsDownloaded()
	{		
		setProgressBarIndeterminateVisibility(false);
		// Dismisses dialog 1, shown when the bulk download began.
		dismissDialog(1);
		showMessage("All levels downloaded. \nCheck back later for more.");
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Called once per id, as showDialog keeps each id's dialog.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Labyrinth");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		
		// Ids other than 1 or 2 get a dialog with no message.
		if( id == 1 )
			progressDialog.setMessage("Downloading all levels...");
		else if( id == 2 ) 
			progressDialog.setMessage("Downloading level...");
		
		return progressDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		listView = new ListView( getBaseContext() );
		// The ListView replaces a layout file, so the background and selector are set in code.
		listView.setBackgroundDrawable( getResources().getDrawable( ResourceIds.getInstance( getBaseContext() ).remoteListBackground ) );
		listView.setOnItemClickListener( this );
		listView.setDrawSelectorOnTop(true);
		
		int shadedSelectorColors[] = new int[2];
		// Alpha 64 out of 255 is about a quarter-opaque black; two equal stops give a flat shade,
		// not a gradient.
		int shadeColor = Color.argb(64, 0, 0, 0);
		shadedSelectorColors[0] = shadeColor;
		shadedSelectorColors[1] = shadeColor;
		
		GradientDrawable shadedSelector = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadedSelectorColors );
		listView.setSelector(shadedSelector);
		
		// Must come before setContentView, which is why it is placed ahead of it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle("Tap level pack to download");
		
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		// Each row slides down from one row-height above its place while fading in, both over 100
		// ms.
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(100);
		set.addAnimation(animation);

		// A delay of 0.5 staggers rows by half of the 100 ms animation, so each row starts 50 ms
		// after the previous.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		listView.setLayoutAnimation(controller);

		adapter = new RemoteLevelListAdapter( this );
		listView.setAdapter(adapter);
		
		setContentView(listView);
		
		remoteSource = new RemoteSource(this);
		
		downloader = new LevelDownloader();
		downloader.source = remoteSource;
		
		setProgressBarIndeterminateVisibility(true);
		// Set before the loader thread starts, so a message from the first load is not dropped.
		resumed = true;
		Thread loadThread = new Thread(this);
		// Low priority keeps the list load from competing with UI work.
		loadThread.setPriority(Thread.MIN_PRIORITY);
		loadThread.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Context cx = listView.getContext();
		menu.add(0, 2, 0, "Download All").setIcon( cx.getResources().getDrawable( ResourceIds.getInstance(cx).downloadAllIcon ) );
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// The row's item is cast to RemoteLevelPack, so the adapter must hold only that type.
		RemoteLevelPack levelPack = (RemoteLevelPack)adapter.getItem( position );
		
		// The dialog is shown before the thread starts, so it is open before the task can dismiss
		// it.
		showDialog(2);
		DownloadLevelTask dlt = new DownloadLevelTask(this, levelPack, remoteSource);
		Thread downloadLevelThread = new Thread(dlt);
		downloadLevelThread.start();
	}	

	@Override
	protected void onPause()
	{
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;
	}

	@Override
	public void run()
	{
		// Runs on the loader thread from onCreate, not on the UI thread.
		downloader.loadLevels(adapter, this);
	}	
}
