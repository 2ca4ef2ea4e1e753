/*
 * Main-screen entry point of the lite app that puts this package's LevelLoader and Res into the
 * shared static slots on Labyrinth, creating each only once.
 */
package se.cyreno.labyrinth.lite;

import labyrinth.AbstractResources;
import labyrinth.Labyrinth;
import labyrinth.screen.level.AbstractLevelLoader;
import labyrinth.screen.main.MainScreenActivity;

public class StartUpActivity extends MainScreenActivity{

	public static boolean isLite=false;


	@Override
	public AbstractLevelLoader getLevelLoader() {
		
		// Both getters set isLite, so the flag becomes true after either one runs.
		isLite=true;
		// The lazy check keeps one loader for the process.
		if(Labyrinth.levelLoader==null){
			Labyrinth.levelLoader=new LevelLoader();
		}
		
		return Labyrinth.levelLoader;
	}

	/**
	 * Inits a new instance of AbstractResources if Labyrinth.res is null
	 */
	@Override
	public AbstractResources getRes() {
			isLite=true;
			if(Labyrinth.res==null){
				Labyrinth.res=new Res();
			}
			return Labyrinth.res;
	}
	
	

}
