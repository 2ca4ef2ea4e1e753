/*
 * Supplies the lite edition's level packs to the shared level screen. getData builds one XML
 * DocumentBuilder and reads the pack preferences once, then uses both to parse the bundled Demo
 * pack and the downloaded-levels pack. Each parsed pack is added to the screen's adapter, followed
 * by an empty message 0 to its handler. The Demo files are copied into the app's files directory
 * the first time they are missing.
 */
package se.cyreno.labyrinth.lite;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import labyrinth.Labyrinth;
import labyrinth.screen.level.AbstractLevelLoader;
import labyrinth.screen.level.LevelPackInfo;
import labyrinth.screen.level.download.DownloadLevel;

public class LevelLoader extends AbstractLevelLoader{
	
	
	/**
	 * Returns true unconditionally for this loader.
	 */
	@Override
	public boolean CapLevels() {
		return true;
	}



	/**
	 * Always true here, matching StartUpActivity setting its static isLite flag.
	 */
	@Override
	public boolean isLite() {
		return true;
	}

	@Override
	public void getData() {
		
		// Pack progress is read from the private level pack preferences and handed to
		// every parseLevelPack call below.
		SharedPreferences settings = levelScreenActivity.getSharedPreferences(Labyrinth.PREF_LEVELPACK_FILE, Context.MODE_PRIVATE);
		DocumentBuilder db=null;

		try {
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (FactoryConfigurationError e1) {
			e1.printStackTrace();
		}

		// Both pack files are looked up in the app's private internal files directory.
		File path=levelScreenActivity.getFilesDir();

		LevelPackInfo lpi;
		File f=new File(path.getAbsolutePath()+"/"+"Demo.plist");
		// Only the plist's presence is checked, so the zip is copied only when the plist is also
		// missing.
		if(!f.exists()){
			copyFile("Demo.zip");
			copyFile("Demo.plist");
		}

		{

			// The same preferences and builder are reused for the downloaded pack below.
			lpi=parseLevelPack(f, settings, db);

			if(lpi!=null){
				levelScreenActivity.getLevelPackAdapter().addItem(lpi);
				// Sending message 0 after each addItem lets the handler react once per added pack.
				levelScreenActivity.getHandler().sendEmptyMessage(0);
			}

		}
		
		
		{
			//check for the custom levels
			File f1=new File(path.getAbsolutePath()+"/"+DownloadLevel.DOWNLOADEDPLISTFILE);
			if(f1.exists()){
	
				lpi=parseLevelPack(f1, settings, db);
	
			}else{
				// Without a downloaded plist, a placeholder "My levels" pack with zero counts and
				// a null last argument is listed instead.
				lpi=new LevelPackInfo("ID", "My levels", "Me", 0, 0, 0, null);
			}
	
			if(lpi!=null){
				levelScreenActivity.getLevelPackAdapter().addItem(lpi);
				levelScreenActivity.getHandler().sendEmptyMessage(0);
			}

		}
	}

}
