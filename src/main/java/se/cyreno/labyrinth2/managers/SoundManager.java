/*
 * Plays game sound effects through one SoundPool, reached through the lazily created getInstance.
 * setContext must come before loadSounds, which loads each sample once and maps every SoundId
 * ordinal to a pool sample; several ordinals share one sample. playSound rate-limits each ordinal,
 * obeys the sound setting and the pause and disable flags, and tracks looping streams in
 * playingSounds, keyed by object ID and sample. disableSounds stops tracked streams and moves
 * looping ones to suspendedSounds, and enableSounds replays them.
 */
package se.cyreno.labyrinth2.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Iterator;

import se.cyreno.common.ZRegistry;

import unnamed.SoundResources;
import unnamed.SoundStream;
import unnamed.SoundId;


public class SoundManager
{	
	private SoundPool soundPool = null;
	private Context context;
	
	// Sound data
	private int soundIds[];
	/**
	 * Like soundIds, these arrays are indexed by SoundId ordinal; soundIds holds the SoundPool
	 * sample ID loaded for each ordinal.
	 */
	private boolean looping[];
	private long lastPlayTimes[];
	private boolean playing[];
	private int activeCount;
	private boolean throttled = false;
	private boolean soundsDisabled = false;
	private boolean paused = false;
	/**
	 * playingSounds holds SoundStream entries for started looping streams; suspendedSounds holds
	 * the looping streams stopped by disableSounds until enableSounds replays them.
	 */
	private ArrayList playingSounds;
	private ArrayList suspendedSounds;
	
	
	/**
	 * Creates the sound manager and its data arrays.
	 */
	protected SoundManager() {
		
		// Create data arrays
		soundIds = new int[ SoundId.SOUND_ID_COUNT.ordinal() ];
		looping = new boolean[ SoundId.SOUND_ID_COUNT.ordinal() ];
		lastPlayTimes = new long[ SoundId.SOUND_ID_COUNT.ordinal() ];
		playing = new boolean[ SoundId.SOUND_ID_COUNT.ordinal() ];
		
		// Reset sound state
		for (int i = 0; i < SoundId.SOUND_ID_COUNT.ordinal(); i++ ) {
			playing[i] = false;
			looping[i] = false;
			lastPlayTimes[i] = 0;
		}
		activeCount = 0;
		playingSounds = new ArrayList();
		suspendedSounds = new ArrayList();

		// Disable sound effects if set
		if (ZRegistry.getInstance().getIntValue("setting-sound-effects", 1) != 1) {
			// Runs before any SoundPool exists; playingSounds is still empty here, so
			// disableSounds only sets the flag.
			disableSounds();
		}
		
		// Native field setup runs after all Java state has been created.
		initFields();
	}
	
	
	private native void initFields();
	private native void release();
	
	public final void setContext( Context context )
	{		
		// Must be set before loadSounds, whose SoundPool.load calls use this context.
		this.context = context;
	}
	
	
	/**
	 * Pause the sound manager.  this will result in calls to playSound() to be ignored.
	 */
	public final void pause() {
		// Streams that are already running keep playing; only later playSound calls are refused.
		paused = true;
	}
	
	
	/**
	 * Resume the sound manager.
	 */
	public final void resume() {
		paused = false;
	}
	
	
	/**
	 * Disable sound effects.
	 */
	public void disableSounds() {
		soundsDisabled = true;
		
		// Pause loopable sounds for later resume
		SoundStream stream;
		// Every tracked stream is stopped; only looping ones are kept for enableSounds, and the
		// list is then emptied.
		for (Iterator i = playingSounds.iterator(); i.hasNext(); ) {
			stream = (SoundStream) i.next();
			soundPool.stop(stream.streamId);
			if (stream.looping) {
				suspendedSounds.add(stream);
			}
		}
		playingSounds.clear();
	}
	
	
	/**
	 * Preloads all level audio.
	 */
	public final void loadSounds()
	{		
		// The null check makes loading happen once per manager; the 24-stream limit matches the
		// check in playSound.
		if ( soundPool == null )
		{
			soundPool = new SoundPool( 24, AudioManager.STREAM_MUSIC, 0 );
			
			soundIds[ SoundId.SOUND_ID_OBJECT_HOLE.ordinal() ] = soundPool.load( context, SoundResources.hole, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_BALLENLARGER_BOUNCE.ordinal() ] = soundPool.load( context, SoundResources.ballEnlargerBounce, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_BALL_BALL_COLLISION.ordinal() ] = soundPool.load( context, SoundResources.ballBallCollision, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_BALL_CANNONBALL_COLLISION.ordinal() ] = soundPool.load( context, SoundResources.ballCannonballCollision, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_BALL_CLOWNBALL_COLLISION.ordinal() ] = soundPool.load( context, SoundResources.ballClownballCollision, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_BUMPER_ROUND.ordinal() ] = soundPool.load( context, SoundResources.bumperRound, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_BUMPER_TRI.ordinal() ] = soundPool.load( context, SoundResources.bumperTri, 1 );
			soundIds[ SoundId.SOUND_ID_AWARD.ordinal() ] = soundPool.load( context, SoundResources.award, 1 );
			soundIds[ SoundId.SOUND_ID_MENU_BUTTON_CLICK.ordinal() ] = soundPool.load( context, SoundResources.menuButtonClick, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_BUTTON.ordinal() ] = soundPool.load( context, SoundResources.objectButton, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_CHECKPOINT.ordinal() ] = soundPool.load( context, SoundResources.checkpoint, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_POPUP_HIDE.ordinal() ] = soundPool.load( context, SoundResources.popup, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_POPUP_SHOW.ordinal() ] = soundPool.load( context, SoundResources.popup, 1 );

			// Alias entries copy an ID already stored earlier in this method, so each must stay
			// below the load it copies: DOOR_HIT copies BALLENLARGER_BOUNCE, which is loaded above
			// it; moved above that line, it would copy 0.
			soundIds[ SoundId.SOUND_ID_OBJECT_DOOR_HIT.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_BALLENLARGER_BOUNCE.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_DOOR_STOP.ordinal() ] = soundPool.load( context, SoundResources.doorStop, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_DOOR_MOVING.ordinal() ] = soundPool.load( context, SoundResources.doorMoving, 1 );
			// Only ordinals flagged here play with infinite loops and are tracked in
			// playingSounds.
			looping[ SoundId.SOUND_ID_OBJECT_DOOR_MOVING.ordinal() ] = true;
			
			soundIds[ SoundId.SOUND_ID_OBJECT_GOAL.ordinal() ] = soundPool.load( context, SoundResources.goal, 1 );

		
			soundIds[ SoundId.SOUND_ID_OBJECT_CANNON_FIRE.ordinal() ] = soundPool.load( context, SoundResources.cannonFire, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_CANNON_BALL_EXPLOSION.ordinal() ] = soundPool.load( context, SoundResources.cannonBallExplosion, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_CANNON_BOUNCE.ordinal() ] = soundPool.load( context, SoundResources.cannonBounce, 1 );

			soundIds[ SoundId.SOUND_ID_OBJECT_CLONING_STARTED.ordinal() ] = soundPool.load( context, SoundResources.cloningStarted, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_CLONING_ENABLED.ordinal() ] = soundPool.load( context, SoundResources.cloningEnabled, 1 );

			soundIds[ SoundId.SOUND_ID_OBJECT_LASER_BEAM_ON.ordinal() ] = soundPool.load( context, SoundResources.laserBeamOn, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_LASER_BEAM_OFF.ordinal() ] = soundPool.load( context, SoundResources.laserBeamOff, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_LASER_BEAM_BUZZ.ordinal() ] = soundPool.load( context, SoundResources.laserBeamBuzz, 1 );
			looping[ SoundId.SOUND_ID_OBJECT_LASER_BEAM_BUZZ.ordinal() ] = true;

			soundIds[ SoundId.SOUND_ID_OBJECT_LASER_TOWER_BOUNCE.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_BALLENLARGER_BOUNCE.ordinal() ];
			
			soundIds[ SoundId.SOUND_ID_OBJECT_MAGNET_BOUNCE.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_BALLENLARGER_BOUNCE.ordinal() ];
			
			soundIds[ SoundId.SOUND_ID_OBJECT_MOVINGWALL_BOUNCE.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_CANNON_BOUNCE.ordinal() ];

			soundIds[ SoundId.SOUND_ID_OBJECT_FAN_HIT_BASE.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_BALLENLARGER_BOUNCE.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_FAN_HIT_BLADE.ordinal() ] = soundPool.load( context, SoundResources.fanHitBlade, 1 );
			soundIds[ SoundId.SOUND_ID_OBJECT_FAN_SPIN.ordinal() ] = soundPool.load( context, SoundResources.fanSpin, 1 );
			looping[ SoundId.SOUND_ID_OBJECT_FAN_SPIN.ordinal() ] = true;

			soundIds[ SoundId.SOUND_ID_OBJECT_WARNINGLIGHT_ALARM.ordinal() ] = soundPool.load( context, SoundResources.warningLightAlarm, 1 );
			looping[ SoundId.SOUND_ID_OBJECT_WARNINGLIGHT_ALARM.ordinal() ] = true;
			
			soundIds[ SoundId.SOUND_ID_OBJECT_WARNINGLIGHT_BOUNCE.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_CANNON_BOUNCE.ordinal() ];

			soundIds[ SoundId.SOUND_ID_OBJECT_MERRYGOROUND_SPIN.ordinal() ] = soundPool.load( context, SoundResources.merryGoRoundSpin, 1 );
			looping[ SoundId.SOUND_ID_OBJECT_MERRYGOROUND_SPIN.ordinal() ] = true;
			soundIds[ SoundId.SOUND_ID_OBJECT_MERRYGOROUND_BOUNCE.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_BALLENLARGER_BOUNCE.ordinal() ];
			
			soundIds[ SoundId.SOUND_ID_OBJECT_BALL_ROLL.ordinal() ] = soundPool.load( context, SoundResources.ballRoll, 1 );
			looping[ SoundId.SOUND_ID_OBJECT_BALL_ROLL.ordinal() ] = true;
			
			// Cannonball collisions reuse the sound for the normal ball when they're similar
			
			soundIds[ SoundId.SOUND_ID_OBJECT_WALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_CANNON_BOUNCE.ordinal() ];
			
			soundIds[ SoundId.SOUND_ID_OBJECT_BUMPER_ROUND_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_BUMPER_ROUND.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_CANNON_BOUNCE_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_CANNON_BOUNCE.ordinal() ];
			// Chained alias: WALL_CANNONBALL copies WALL, which copies CANNON_BOUNCE, so this line
			// must follow both of those.
			soundIds[ SoundId.SOUND_ID_OBJECT_WALL_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_WALL.ordinal() ];

			soundIds[ SoundId.SOUND_ID_OBJECT_MOVINGWALL_BOUNCE_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_MOVINGWALL_BOUNCE.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_BUMPER_TRI_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_BUMPER_TRI.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_MERRYGOROUND_BOUNCE_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_MERRYGOROUND_BOUNCE.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_MAGNET_BOUNCE_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_MAGNET_BOUNCE.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_WARNINGLIGHT_BOUNCE_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_WARNINGLIGHT_BOUNCE.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_LASER_TOWER_BOUNCE_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_LASER_TOWER_BOUNCE.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_FAN_HIT_BASE_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_FAN_HIT_BASE.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_DOOR_HIT_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_DOOR_HIT.ordinal() ];
			soundIds[ SoundId.SOUND_ID_OBJECT_BALLENLARGER_BOUNCE_CANNONBALL.ordinal() ] = soundIds[ SoundId.SOUND_ID_OBJECT_BALLENLARGER_BOUNCE.ordinal() ];
		}
	}
	
	
	/**
	 * Enable sound effects.
	 */
	public void enableSounds() {
		soundsDisabled = false;
		
		// Resume loopable sounds
		if (ZRegistry.getInstance().getIntValue("setting-sound-effects", 1) == 1) {
			SoundStream stream;
			for (Iterator i = suspendedSounds.iterator(); i.hasNext(); ) {
				stream = (SoundStream) i.next();
				// Each resumed loop gets a new stream ID, loops forever (-1) and uses the saved
				// gain and pitch, which playSound may have updated while it was suspended.
				stream.streamId = soundPool.play( stream.soundId, stream.gain, stream.gain, 1, -1, stream.pitch );
				soundPool.setPriority( stream.streamId, 100 );
				playingSounds.add(stream);
			}
			suspendedSounds.clear();
		}
	}

	
	@Override
	protected void finalize() throws Throwable {
		// Native resources are released when the manager is finalized, before the superclass
		// finalizer runs.
		release();		
		super.finalize();
	}
	
	
	/**
	 * Plays a sound for an object.
	 * 
	 * @param objId	Unique object ID.  Used to ensure that the same sound is not played twice for the same object ID. 
	 * @param soundId	Sound type index.
	 * @param gain	Volume.
	 * @param pitch	Playback rate.
	 */
	public void playSound( int objId, int soundId, float gain, float pitch ) {
		// Don't play throttled sounds
		if ( throttled && ( playing[ soundId ] == true || soundId > SoundId.SOUND_ID_CANNONBALL_START.ordinal() ) ) {
			return;
		}
		// Rate limit per SoundId ordinal, not per object: 150 * 1000000 ns is 150 ms, so a request
		// 100 ms after the last play of the same ordinal is dropped. lastPlayTimes is set only
		// after SoundPool.play, so dropped or merged requests do not extend the window.
		if ( System.nanoTime() - lastPlayTimes[ soundId ] < 150 * 1000000 ) {
			return;
		}
		
		// Several ordinals can map to one sample ID, so the matching below treats them as the same
		// sound.
		int soundIdRef = soundIds[ soundId ];
		
		// Don't play sound if sounds are disabled or paused
		if ( (ZRegistry.getInstance().getIntValue("setting-sound-effects", 1) == 0 ) ||
			 (paused) ||
			 (soundsDisabled && soundId != SoundId.SOUND_ID_MENU_BUTTON_CLICK.ordinal() ) ) {
			// While gated, every suspended stream using this sample takes the new gain and pitch,
			// whatever its object ID, so enableSounds resumes it with current values.
			for (Iterator i = suspendedSounds.iterator(); i.hasNext(); ) {
				SoundStream stream = (SoundStream) i.next();
				if ( stream.soundId == soundIdRef ) {
					// Record any changes to volume and pitch while this sound is suspended
					stream.gain = gain;
					stream.pitch = pitch;
				}
			}
			return;
		}
		
		// Too many sounds playing - force the first non looping sound to stop before playing the new sound
		if ( playingSounds.size() == 24 ) {	
			SoundStream stream;
			for (int i = 0; i < playingSounds.size(); i++ ) {
				stream = (SoundStream) playingSounds.get( i );
				if ( stream.looping == false ) {
					soundPool.stop( stream.streamId );
					playingSounds.remove( i );
					break;
				}
			}
		}
		
		// Don't replay looping sounds that are already playing
		for ( Iterator i = playingSounds.iterator(); i.hasNext(); ) {
			SoundStream stream = (SoundStream) i.next();
			// A tracked stream with the same object ID and sample is updated in place instead of
			// starting a second stream; a different object ID gets its own stream.
			if ( stream.objectId == objId && stream.soundId == soundIdRef ) {
				// Just update volume
				int streamId = stream.streamId;
				soundPool.setVolume( streamId, gain, gain );
				soundPool.setRate( streamId, pitch );
				return;
				
			}
		}
		
		SoundStream soundStream = new SoundStream( this, soundIdRef, objId );
		
		// Check if we should loop the sound - if not, use 0 to just play the sound once
		boolean loop = looping[ soundId ];
		// A numLoops of 0 plays once and -1 loops until stopped; only looping streams are added to
		// playingSounds.
		int numLoops = 0;
		if ( loop == true ) {
			playingSounds.add( soundStream );
			soundStream.looping = true;
			numLoops = -1; // Loop forever until explicitly stopped
		}
		
		soundStream.gain = gain;
		soundStream.pitch = pitch;
		
		// Plays with priority 1 and the same gain for left and right; gain and pitch are passed
		// here unclamped.
		int streamId = soundPool.play( soundIdRef, gain, gain, 1, numLoops, pitch );
		lastPlayTimes[ soundId ] = System.nanoTime();
		
		soundStream.streamId = streamId;
		
		// Looping sounds get a high priority, other sounds the lowest
		if ( loop == true ) {
			soundPool.setPriority( streamId, 100 );
		} else {
			soundPool.setPriority( streamId, 0 );
		}
	}
	
	
	/**
	 * Stops all playing sounds and forgets suspended ones.
	 */
	public void stopAllSounds() {
		SoundStream stream;
		for (Iterator i=playingSounds.iterator(); i.hasNext(); ) {
			stream = (SoundStream) i.next();
			// Streams are stopped first and both lists are then emptied, so enableSounds has
			// nothing left to resume.
			soundPool.stop( stream.streamId );
		}
		
		playingSounds.clear();
		suspendedSounds.clear();
	}
	

	/**
	 * Find sound with matching objId and soundType values and stop it
	 */
	public void stopSound( int objId, int soundId ) {
		int soundIdRef = soundIds[ soundId ];
		
		SoundStream stream;
		SoundStream foundStream = null;
		// Stops at the first tracked match; the removal happens after the loop so the list is not
		// changed while it is being iterated.
		for ( Iterator i = playingSounds.iterator(); i.hasNext(); ) {
			stream = (SoundStream) i.next();
			if ( stream.objectId == objId && stream.soundId == soundIdRef ) {
				foundStream = stream;
				soundPool.stop( stream.streamId );
				break;
			}
		}
		
		if ( foundStream != null ) {
			playingSounds.remove( foundStream );
		}
		
		// A loop stopped while sounds are disabled must not be resumed by enableSounds()
		for ( Iterator i = suspendedSounds.iterator(); i.hasNext(); ) {
			stream = (SoundStream) i.next();
			if ( stream.objectId == objId && stream.soundId == soundIdRef ) {
				i.remove();
				break;
			}
		}
	}
	
	
	/**
	 * Find looping sound with matching objId and soundType values and update gain and pitch values 
	 */
	public void updateGainAndPitch( int objId, int soundId, float gain, float pitch )
	{
		int soundIdRef = soundIds[ soundId ];
		
		SoundStream stream;
		// Only playingSounds is searched, so a suspended stream or an unknown object and sound
		// pair changes nothing.
		for ( Iterator i = playingSounds.iterator(); i.hasNext(); ) {
			stream = (SoundStream) i.next();
			if ( stream.objectId == objId && stream.soundId == soundIdRef ) {
				int streamId = stream.streamId;
				
				// Clamped to SoundPool ranges: a gain of 1.3 becomes 1.0 and a pitch of 0.2
				// becomes 0.5.
				gain = Math.max( 0, Math.min( 1.0f, gain ) );
				pitch = Math.max( 0.5f, Math.min( 2.0f, pitch ) );
				stream.pitch = pitch;
				stream.gain = gain;
				
				// Simply update values if sound is playing, otherwise play a new sound
				if ( streamId == 0 ) {
					streamId = soundPool.play( soundIdRef, gain, gain, 1, -1, pitch );
					stream.streamId = streamId;
					soundPool.setPriority( streamId, 100 );
				} else {				
					soundPool.setVolume( streamId, gain, gain );
					soundPool.setRate( streamId, pitch );
				}
				break;
			}
		}
	}

	
	public static void playMenuClick() {
		// Plays with object ID 0, gain 1 and pitch 1; getInstance creates the manager if needed.
		SoundManager.getInstance().playSound( 0, SoundId.SOUND_ID_MENU_BUTTON_CLICK.ordinal(), 1.0f, 1.0f );
	}
	
	
	/**
	 * Return the sole instance of this class
	 * 
	 * @return	Initialized SoundManager instance
	 */
	public static SoundManager getInstance() {
		// Created lazily; the constructor reads ZRegistry, so ZRegistry must be usable by the
		// first call.
		if ( instance == null ) {
			instance = new SoundManager();
		}
		
		return instance;
	}
	
	private static SoundManager instance = null;
}
