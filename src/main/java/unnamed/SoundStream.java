package unnamed;

import se.cyreno.labyrinth2.managers.SoundManager;

/** One stream that the SoundManager plays: its pool sound, the object it plays for, and how. */
public class SoundStream {

	public int streamId;
	public int soundId;
	public int objectId;
	public boolean looping;
	public float gain;
	public float pitch;

	public SoundStream(final SoundManager owner, final int soundId, final int objectId) {
		this.soundId = soundId;
		this.objectId = objectId;
	}
}
