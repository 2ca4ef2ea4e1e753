/*
 * Holds one int constant per sound effect, 28 in all. Each value is the raw resource id that
 * res/values/public.xml pins for that sound. The values rise by one each, from hole to ballRoll. A
 * constant that no longer matches its pinned id would play a different sound, so renumbering one
 * means changing public.xml too.
 */
package unnamed;

/**
 * Sound effects of the labyrinth2 SoundManager (res/raw), pinned in res/values/public.xml.
 */
public final class SoundResources {

	public static final int hole = 0x7f040006;
	public static final int ballEnlargerBounce = 0x7f040007;
	public static final int ballBallCollision = 0x7f040008;
	public static final int ballCannonballCollision = 0x7f040009;
	public static final int ballClownballCollision = 0x7f04000a;
	public static final int bumperRound = 0x7f04000b;
	public static final int bumperTri = 0x7f04000c;
	public static final int award = 0x7f04000d;
	public static final int menuButtonClick = 0x7f04000e;
	public static final int objectButton = 0x7f04000f;
	public static final int checkpoint = 0x7f040010;
	public static final int popup = 0x7f040011;
	public static final int doorStop = 0x7f040012;
	public static final int doorMoving = 0x7f040013;
	public static final int goal = 0x7f040014;
	public static final int cannonFire = 0x7f040015;
	public static final int cannonBallExplosion = 0x7f040016;
	public static final int cannonBounce = 0x7f040017;
	public static final int cloningStarted = 0x7f040018;
	public static final int cloningEnabled = 0x7f040019;
	public static final int laserBeamOn = 0x7f04001a;
	public static final int laserBeamOff = 0x7f04001b;
	public static final int laserBeamBuzz = 0x7f04001c;
	public static final int fanHitBlade = 0x7f04001d;
	public static final int fanSpin = 0x7f04001e;
	public static final int warningLightAlarm = 0x7f04001f;
	public static final int merryGoRoundSpin = 0x7f040020;
	public static final int ballRoll = 0x7f040021;
}
