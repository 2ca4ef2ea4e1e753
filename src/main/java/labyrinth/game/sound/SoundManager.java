/*
 * Plays the game's sound effects through MediaPlayer instances that are all created and set to
 * volume 0.2 once, in the constructor. Wall hits are sorted by force into light, medium and hard
 * sets, and each set cycles through three players, so a new hit can start while an earlier one is
 * still playing. The soundOn flag gates every play call.
 */
package labyrinth.game.sound;

import android.content.Context;
import android.media.MediaPlayer;

import labyrinth.Labyrinth;

public class SoundManager {
	
	boolean soundOn=true;
	
	MediaPlayer mpBall;
	MediaPlayer mpHole;
	MediaPlayer mpPing;
	
	MediaPlayer[] mpWallLight;
	MediaPlayer[] mpWallMedium;
	MediaPlayer[] mpWallHard;
	/**
	 * Round-robin cursors into the three wall arrays. Each is advanced before use, so the first
	 * hit in a set plays index 1, then 2, then 0.
	 */
	int light,medium,hard;
	
	public SoundManager(Context context){

		mpBall = MediaPlayer.create(context,Labyrinth.res.raw_ball_sounds);
		mpHole = MediaPlayer.create(context,Labyrinth.res.raw_hole_sounds);
		mpPing = MediaPlayer.create(context,Labyrinth.res.raw_ping_sounds);

		mpWallLight = new MediaPlayer[3];
		mpWallLight[0]= MediaPlayer.create(context,Labyrinth.res.raw_wall_sound_light);
		mpWallLight[1]= MediaPlayer.create(context,Labyrinth.res.raw_wall_sound_light);
		mpWallLight[2]= MediaPlayer.create(context,Labyrinth.res.raw_wall_sound_light);

		mpWallMedium = new MediaPlayer[3];
		mpWallMedium[0]= MediaPlayer.create(context,Labyrinth.res.raw_wall_sound_medium);
		mpWallMedium[1]= MediaPlayer.create(context,Labyrinth.res.raw_wall_sound_medium);
		mpWallMedium[2]= MediaPlayer.create(context,Labyrinth.res.raw_wall_sound_medium);

		mpWallHard = new MediaPlayer[3];
		mpWallHard[0]= MediaPlayer.create(context,Labyrinth.res.raw_wall_sound_hard);
		mpWallHard[1]= MediaPlayer.create(context,Labyrinth.res.raw_wall_sound_hard);
		mpWallHard[2]= MediaPlayer.create(context,Labyrinth.res.raw_wall_sound_hard);

		mpBall.setVolume(0.2f, 0.2f);
		mpHole.setVolume(0.2f, 0.2f);
		mpPing.setVolume(0.2f, 0.2f);

		mpWallLight[0].setVolume(0.2f, 0.2f);
		mpWallLight[1].setVolume(0.2f, 0.2f);
		mpWallLight[2].setVolume(0.2f, 0.2f);

		mpWallMedium[0].setVolume(0.2f, 0.2f);
		mpWallMedium[1].setVolume(0.2f, 0.2f);
		mpWallMedium[2].setVolume(0.2f, 0.2f);

		mpWallHard[0].setVolume(0.2f, 0.2f);
		mpWallHard[1].setVolume(0.2f, 0.2f);
		mpWallHard[2].setVolume(0.2f, 0.2f);

		light=0;
		medium=0;	
		hard=0;	

	}

	public void playHole(){
		
		if(soundOn){

			// Rewinding first makes a repeat call restart the clip from the beginning.
			mpHole.seekTo(0);
			mpHole.start();

		}

	}

	public void playPing(){

		if(soundOn){
		
			mpPing.seekTo(0);
			mpPing.start();
		
		}
	}

	public void playWall(float force){

		if(soundOn){
			// Volume grows linearly with force: 15 gives 15/40*0.2 = 0.075, and 40 gives the
			// starting level 0.2.
			float vol = (force/40.0f)*0.2f;
			// Light covers forces between 5 and 10, medium between 10 and 20, and hard above 20. A
			// force of 5 or less plays nothing.
			if(force>5 && force <10){
				light++;
				if(light>2){light=0;};
				mpWallLight[light].setVolume(vol, vol);
				mpWallLight[light].seekTo(0);
				mpWallLight[light].start();
			}else if(force>10 && force <20){
				medium++;
				if(medium>2){medium=0;};
				mpWallMedium[medium].setVolume(vol, vol);
				mpWallMedium[medium].seekTo(0);
				mpWallMedium[medium].start();
			}else if(force>20){
				hard++;
				if(hard>2){hard=0;};
				mpWallHard[hard].setVolume(vol, vol);
				mpWallHard[hard].seekTo(0);
				mpWallHard[hard].start();
			}
		}
	}
	
	/**
	 * Only later play calls check this flag, so a clip that is already playing is not stopped.
	 */
	public void setSoundEnabled(boolean soundEnabled){
		soundOn=soundEnabled;
	}

}
