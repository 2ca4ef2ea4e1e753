package labyrinth.screen.level;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import labyrinth.Labyrinth;

/*
 * Handles parsing of level data, levelpack zip files and plist files
 */

public abstract class AbstractLevelLoader {

	//Indicates whether this is the lite version
	public abstract boolean isLite();
	//Indicates when capping the number of levels is necessary
	public abstract boolean CapLevels();
	/**
	 * Subclasses fill in the level pack data.
	 */
	public abstract void getData();

	protected static final boolean DEBUG = true;
	protected LevelScreenActivity levelScreenActivity;
	protected ZipFile zFile;
		
	//Copies all zip and plist files from assets to files
	protected void copyAllFiles() {
		// If listing assets fails, files stays null and the loop below throws.
		String[] files =null;
		try {
			files = levelScreenActivity.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(int i=0;i<files.length;i++){
			// Only zip and plist assets are copied; other assets stay in place.
			if(files[i].endsWith(".zip") || files[i].endsWith(".plist")){
				copyFile(files[i]);
			}
		}
	}

	//Copies a single file from assets to the app's private files
	public void copyFile(String name) {
		try {
			DataInputStream isr = new DataInputStream(levelScreenActivity.getAssets().open(name));
			// Reads and writes in 50-byte chunks until read returns -1 at end of stream.
			BufferedInputStream bis=new BufferedInputStream(isr, 50);

			FileOutputStream fos=levelScreenActivity.openFileOutput(name, Context.MODE_PRIVATE);
			BufferedOutputStream buf = new BufferedOutputStream(fos, 50);
			
			byte[] buffer= new byte[50];
			int bytesread = 0;
			while(bytesread != -1){
				bytesread = bis.read(buffer);
				if(bytesread!=-1){
					buf.write(buffer, 0, bytesread);
				}
			}
			
			// Streams are closed only on success; an exception skips the close calls.
			bis.close();
			buf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Parses a zip file and determines the number of levels included
	 * Returns 0 if invalid data
	 */
	public int getNumberOfLevels(String fName) {
		int nbrOfLevels = 0;
		File path = levelScreenActivity.getFileStreamPath(fName);
		// The zip is copied from assets only on first use, together with its matching plist so
		// both stay paired.
		if(!path.isFile()){
			copyFile(fName);
			// replaceAll takes a regex, so the dot matches any character; names are expected to
			// contain ".zip" only as the extension.
			copyFile(fName.replaceAll(".zip", ".plist"));
		}
		
		zFile=null;
		try {
			zFile=new ZipFile(path);
			
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// zFile is cleared first, so a zip that fails to open counts 0 levels.
		if(zFile!=null){
			// Each zip entry counts as one level.
			nbrOfLevels= zFile.size();
			try {
				zFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return nbrOfLevels;
	}


	//parse the individual level pack info out of plist files
	protected LevelPackInfo parseLevelPack(File level, SharedPreferences settings, DocumentBuilder db) {
		LevelPackInfo info = null;
		// Files without a plist extension yield null.
		if(level.getName().endsWith(".plist")){
			String id = null, name = null, author = null;
			try {
				Document doc;
				try {
					doc = db.parse(level);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				NodeList keys=doc.getElementsByTagName("key");
				NodeList strings=doc.getElementsByTagName("string");

				// Values are matched by position: the nth recognised key maps to the nth string
				// element. An absent key leaves its index at 0, so it takes the first string.
				int idIndex=0,authorIndex=0,nameIndex=0;
				int stringID=0;
				for(int j=0; j<keys.getLength();j++){

					if(keys.item(j).getFirstChild().getNodeValue().equalsIgnoreCase("id")){
						idIndex=stringID;
						stringID++;
					}else if(keys.item(j).getFirstChild().getNodeValue().equalsIgnoreCase("autor")){
						authorIndex=stringID;
						stringID++;
					}else if(keys.item(j).getFirstChild().getNodeValue().equalsIgnoreCase("name")){
						nameIndex=stringID;
						stringID++;
					}
				}

				id=strings.item(idIndex).getFirstChild().getNodeValue();
				author=strings.item(authorIndex).getFirstChild().getNodeValue();
				name=strings.item(nameIndex).getFirstChild().getNodeValue();

			} catch (SAXException e) {
				Log.e(Labyrinth.TAG, "Exception while parsing file "+level+". Error: "+e.getMessage());
				return null;
			}

			//get num levels from preferences
			String zipFileName = level.getName().replaceAll(".plist", ".zip");
			// The level count is cached in preferences per pack id so the zip is opened only on
			// first load; -1 means not cached yet.
			int nbrOfLevels = settings.getInt(id+"numberoflevels", -1);
			
			if(nbrOfLevels == -1){
				//get num levels from zip file
				nbrOfLevels=getNumberOfLevels(zipFileName);
				// The capped count is what gets stored, so later loads see the capped value too.
				if(CapLevels() && nbrOfLevels>10){
					nbrOfLevels=10;//cap the number of levels
				}
				//store in preferences; a zip that could not be read (0) is counted again next time
				if(nbrOfLevels > 0){
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(id+"numberoflevels", nbrOfLevels);
					editor.commit();
				}
			}

			// Completed and current levels default to 0 and are written back so the keys exist
			// from then on.
			int nbrOfCompletedLevels = settings.getInt(id+"completed", -1);
			if(nbrOfCompletedLevels == -1){
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(id+"completed", 0);
				editor.commit();
				nbrOfCompletedLevels = 0;
			}

			int currentLevels = settings.getInt(id+"current", -1);
			if(currentLevels == -1){
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(id+"current", 0);
				editor.commit();
				currentLevels = 0;
			}
			
			info = new LevelPackInfo(id, name, author, nbrOfLevels, nbrOfCompletedLevels, currentLevels, zipFileName);
		}
		return info;
	}

	public void setLevelScreenAdapter(LevelScreenActivity levelScreenActivity) {
		this.levelScreenActivity=levelScreenActivity;
	}


}
