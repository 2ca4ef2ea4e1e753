/*
 * Simulates a ball rolling over a tilted board: it loads a level's boxes, holes, start point and
 * physics factors from a text entry in a zip pack, then moves the ball once per frame from
 * accelerometer input. updatePosition adds tilt to a damped speed, moves the ball and resets it if
 * it leaves the play area; checkCollision then pushes it out of each box and tests the holes,
 * returning the index of the hole it fell into or -1. The speed, tilt and scratch points are
 * fields shared by updatePosition, collideBox and collideCorner. Wall and corner hits trigger a
 * capped vibration and a wall sound.
 */
package labyrinth.game;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import labyrinth.Labyrinth;
import labyrinth.game.sound.SoundManager;
import labyrinth.input.Acc;

public class Level {
    private static final boolean DEBUG = false;
    
    /* Size of wall collisions that triggers wall hits. */
    private static final float VIBRATE_WALL_THRES = 0.6F;
    /* Size of wall collisions that triggers corner hits. */
    private static final float VIBRATE_CORNER_THRES_MOD = 0.6F;
    /**
     * Scales the part of a hit speed above the threshold into vibration milliseconds and the value
     * passed to playWall, e.g. a hit of 2.1 gives (2.1 - 0.6) * 4 = 6.
     */
    private static final float VIBRATE_AMOUNT_MOD = 4.F;
    
    private float offsetX;
	private float offsetY;
    
	//longest vibration in ms
	private static final int VIBRATE_CAP = (20 * 7 / 10);
	
	/**
	 * Fixed capacities: once an array is full, LoadLevel skips further box or hole keys, and their
	 * coordinate lines are then read as unknown keys and ignored.
	 */
	private static final int MAX_BOXES = 100;
	private static final int MAX_HOLES = 100;

	/**
	 * Last position where no hole caught the ball; checkCollision updates it and initBallState
	 * resets it to the start.
	 */
	public float lastPosx;
	public float lastPosy;

	protected Box[] ppBoxes = new Box[MAX_BOXES];
	protected Hole[] ppHoles = new Hole[MAX_HOLES];

	private Context context;
    
	private Acc acc;

	protected Point startPos = new Point();


	protected float factorBounce;
	protected float factorFriction;

	/**
	 * Index in ppHoles of the hole read from the h_end key, or -1 when there is none; falling into
	 * it plays no hole sound.
	 */
	protected int endHole;
	protected int nbrBoxes;
	protected int nbrHoles;
	
	protected int width;
	protected int height;
	
	
	protected Ball pBall;
	private Vibrator vb;
	private boolean vibrationEnabled;
	public SoundManager sm;

	
	
	protected int curLevel;
	protected int iMaxLevelIdx;

	protected long iStartTime;
	/**
	 * Milliseconds; it stays -1 until a timeLimit key is read.
	 */
	protected int iTimeLimit;
	protected long iTime;
	
	/**
	 * Counts the frames in a row that the ball spends within half the capture radius of a hole; at
	 * 8 the ball is made to fall.
	 */
	private int forceFall;
	

	public Level(Context c, Acc acc, SoundManager sm){
		pBall = new Ball(c, this);
		forceFall = 0;
		context = c;
		this.acc = acc;
		offsetX = 0; 
	    offsetY = 0;
	    this.sm = sm;
	}


	/**
	 * Per-level defaults set before parsing, so a file without startPos keeps 280, 430 and a file
	 * without h_end keeps endHole at -1.
	 */
	private void init()
	{
		startPos.x = 280;
		startPos.y = 430;
		factorBounce = 1;
		factorFriction = 1;
		endHole = -1;
		nbrBoxes = 0;
		nbrHoles = 0;
		iStartTime = iTime;
		iTimeLimit = -1;
	}
	
	/**
	 * Puts the ball back at the start with zero speed and tilt and radius 13, then passes the
	 * lock, hidden and disappear flags to the ball along with iTime; updatePosition also calls it
	 * when the ball leaves the play area.
	 */
	public void initBallState(boolean bLocked, boolean bHidden, boolean bSetDisappearTimeAndHole, int iHoleNumber)
	{
		speedx = 0;
		speedy = 0;
		tx = 0;
		ty = 0;
		
		pBall.position.x = startPos.x;
		pBall.position.y = startPos.y;
		lastPosx = startPos.x;
		lastPosy = startPos.y;
		
		pBall.radius = 13;
		pBall.lockAcc = false;
		pBall.setBallLockState(this, bLocked, bHidden, bSetDisappearTimeAndHole, iTime, iHoleNumber);
	}
	
	void SetStartTime(long iTime)
	{
		iStartTime = iTime;
	}
	
	/**
	 * The file is a list of keys, each followed by value lines, read until "end" or end of input.
	 * It returns false when the pack file can't be opened, and true even when reading it fails.
	 */
	boolean LoadLevel(int levelNbr)
	{
		BufferedReader s = null;
		String str = null;
		ZipFile zf = null;
	
		try {	    
			/* The level pack is a zip file in the app's files directory. */
			zf = new ZipFile(context.getFileStreamPath(GameInfo.getCurrentDir()));
		    ZipEntry ze = zf.getEntry("level" + levelNbr + ".txt");
		    InputStreamReader isr = new InputStreamReader(zf.getInputStream(ze));
			
			s = new BufferedReader(isr);
		} catch (FileNotFoundException e1) {
			Log.e(Labyrinth.TAG, "File not found: " + e1.getMessage());
			return false;
		} catch (IOException e) {
			Log.e(Labyrinth.TAG, "Error reading file: " + e.getMessage());
			return false;
		}
		
		// Runs only once the pack entry has opened, so a failed open leaves the previous level's
		// data in place.
		this.init();
		
		try {
		    // Each branch consumes its own value lines, and the line at the bottom reads the next
		    // key, so unknown lines are skipped one at a time.
		    str = s.readLine();
			while(str != null) {
				if( str.compareTo("factorBounce") == 0)
				{
					factorBounce = Float.parseFloat(s.readLine());
				}else
				if( str.compareTo("factorFriction") == 0)
				{
					factorFriction = Float.parseFloat(s.readLine());
				}else
				if(str.startsWith("bx") && nbrBoxes < MAX_BOXES)
				{
					// Corners are read top-left, top-right, bottom-right, bottom-left, while the
					// Box constructor takes them as tl, tr, bl, br.
					String name = str;
					
					str = s.readLine();
					Point tl = createPointFromString(str);
					
				    str = s.readLine();
					Point tr = createPointFromString(str);
					
					str = s.readLine();
					Point br = createPointFromString(str);
					
					str = s.readLine();
					Point bl = createPointFromString(str);
					
					ppBoxes[nbrBoxes] = new Box (context, tl, tr, bl, br, name);
					nbrBoxes++;
				}else
				if( str.compareTo("startPos") == 0)
				{
					str = s.readLine();
					int index = str.indexOf(' ');
					startPos.x = Float.parseFloat(str.substring(0,index));
					// The substring after the first space keeps its leading space, which
					// Float.parseFloat trims, so "280 430" gives 280 and 430.
					startPos.y = Float.parseFloat(str.substring(index,str.length()));
				}else
				if( str.compareTo("h_end") == 0 && nbrHoles < MAX_HOLES)
				{
					String name = str;
					
					str = s.readLine();
					Point center = createPointFromString(str);
					
					ppHoles[nbrHoles] = new Hole (context, center, name);
					endHole = nbrHoles;
					nbrHoles++;
				}else
				if(str.startsWith("h_") && nbrHoles < MAX_HOLES)
				{
					String name = str;
					str = s.readLine();
					Point center = createPointFromString(str);
					
					ppHoles[nbrHoles] = new Hole (context, center, name);
					nbrHoles++;
				}else
				if( str.compareTo("timeLimit") == 0)
				{
					// Seconds are truncated before the conversion to milliseconds, so "2.5" gives
					// 2, then 2000.
					iTimeLimit = (int)Float.parseFloat(s.readLine());
					iTimeLimit *= 1000;
				}else
				if( str.compareTo("end") == 0)
				{
					break;	
				}
			    
			    str = s.readLine();
			}
			s.close();
		}catch(IOException e) {
            Log.e(Labyrinth.TAG, e.getMessage());
			return true;
		} finally {
			// Closing the zip also closes the reader's entry stream.
			try {
				zf.close();
			} catch (IOException e) {}
		}
		return true;
	}

	/**
	 * Trims the line, splits it at the first inner space and parses both halves, e.g. "  12 34 "
	 * gives x 12 and y 34; the line must hold a space between the two numbers.
	 */
	private Point createPointFromString(String str) {
		
		String temp = str.trim();
		int index = temp.indexOf(' ');
		Point pt = new Point();
		pt.x = Float.parseFloat(temp.substring(0,index));
		pt.y = Float.parseFloat(temp.substring(index,temp.length()));
		return pt;
	}

	void vibrate_capped(long uncapped_ms) {
		if (!vibrationEnabled) return;
		// VIBRATE_CAP is 20 * 7 / 10 = 14 in integer math, so a request of 20 ms vibrates 14 ms.
		long limited_time = ( uncapped_ms > VIBRATE_CAP )? VIBRATE_CAP : uncapped_ms;
		vb.vibrate(limited_time);
	}
	
	void vibrate(long uncapped_ms) {
		if (!vibrationEnabled) return;
		vb.vibrate(uncapped_ms);
	}
	
	/**
	 * Results of collideCorner: CLEARED means no contact, COLLIDE means the corner response was
	 * applied, UNKNOWN leaves it to the wall response in collideBox.
	 */
	private final static int COLL_CLEARED = 0;
	private final static int COLL_COLLIDE = 1;
	private final static int COLL_UNKNOWN = 2;
	
	/**
	 * The depths are how far the ball's extent reaches past the corner along each axis, and cc
	 * runs from the corner to the ball centre, mirrored by xDir and yDir. When both depths lie
	 * within the radius, the distance to the corner decides: cc (6, 8) has distance 10 < 13, so
	 * the ball is pushed out by cc * 13 / 10 - cc = (1.8, 2.4) to sit exactly one radius away.
	 */
	private int collideCorner(float xDepth, float yDepth, Point cc, float xDir, float yDir){

		int result = COLL_UNKNOWN;
		
		if (xDepth <= 0 || yDepth <= 0)
			result = COLL_CLEARED;
		else
			if (!(xDepth <= pBall.radius && yDepth <= pBall.radius)){
				//Deeper than the radius: left to the caller as a wall hit.
				result = COLL_UNKNOWN;
			}else{
			
				float dl = (float)Math.sqrt(cc.x * cc.x + cc.y * cc.y);
				if( dl >= pBall.radius ) {
					result = COLL_CLEARED;
				} else {
					result = COLL_COLLIDE;
					
					float rDivDl = pBall.radius / dl;
					// Corner impact is 0.6 times the mean absolute speed, e.g. speeds 3 and 1 give
					// 1.2, which exceeds 0.6 and vibrates (1.2 - 0.6) * 4 = 2 ms.
					float collisionAmount = VIBRATE_CORNER_THRES_MOD * (Math.abs(speedx) + Math.abs(speedy)) / 2;
					if (collisionAmount > VIBRATE_WALL_THRES) {
						vibrate_capped((long)((collisionAmount - VIBRATE_WALL_THRES) * VIBRATE_AMOUNT_MOD));
						sm.playWall((collisionAmount - VIBRATE_WALL_THRES) * VIBRATE_AMOUNT_MOD);
					}
					
					depth.x = cc.x * rDivDl - cc.x;
					depth.y = cc.y * rDivDl - cc.y;
					pBall.position.x += depth.x * xDir;
					pBall.position.y += depth.y * yDir;
					// Projects the mirrored speed onto cc to get the part along the normal from
					// the corner.
					float dp = (speedx * xDir) * cc.x + (speedy * yDir) * cc.y;
					sReflect.x = dp / ( cc.x * cc.x + cc.y * cc.y ) * cc.x;
					sReflect.y = dp / ( cc.x * cc.x + cc.y * cc.y ) * cc.y;
					// (px, py) is cc turned by 90 degrees, so sConst is the tangential part of the
					// speed.
					float px = -cc.y;
					float py = cc.x;
					dp = (speedx * xDir) * px + (speedy * yDir) * py;
					sConst.x = dp / ( px * px + py * py ) * px;
					sConst.y = dp / ( px * px + py * py ) * py;
					// The normal part is reversed and scaled by bounce, the tangent part is scaled
					// by friction, and the result is mirrored back into board directions.
					speedx = (sConst.x * factorFriction - sReflect.x * factorBounce) * xDir;
					speedy = (sConst.y * factorFriction - sReflect.y * factorBounce) * yDir;
				}
			}
		
		return result;
	}
	
	/**
	 * On the first updatePosition the current tilt is copied into lastTx and lastTy.
	 */
	private boolean bFirstRun = true;
	
	/**
	 * The ball's quadrant relative to the box centre picks the corner tested: right and up uses
	 * tr, right and down br, left and up tl, left and down bl, and xDir, yDir point away from the
	 * box on that side.
	 */
	private int collideBox(Box pBx, Point pPos) {
		float xDepth, yDepth;
		//direction the ball is pushed out per axis, and the threshold taken off a y wall hit
		float xDir, yDir, yVibrateOffset;
		
		int coll_result = COLL_UNKNOWN;
		
		if (pPos.x >= pBx.centre.x) {
			if (pPos.y >= pBx.centre.y) {

				xDepth = pBx.tr.x - ( pPos.x - pBall.radius );
				yDepth = pBx.tr.y - ( pPos.y - pBall.radius );
				xDir = 1;
				yDir = 1;
				yVibrateOffset = VIBRATE_WALL_THRES;

				{
					// cc is mirrored so that a ball lying outward of the corner on both axes has
					// both components positive.
					cc.x = pPos.x - pBx.tr.x;
					cc.y = pPos.y - pBx.tr.y;
					coll_result = collideCorner(xDepth, yDepth, cc, 1, 1);
				}
			}
			else {

				xDepth = pBx.br.x - ( pPos.x - pBall.radius );
				yDepth = -pBx.br.y + ( pPos.y + pBall.radius );
				xDir = 1;
				yDir = -1;
				yVibrateOffset = VIBRATE_WALL_THRES;
				{
					cc.x = pPos.x - pBx.br.x;
					cc.y = -pPos.y + pBx.br.y;
					coll_result = collideCorner(xDepth, yDepth, cc, 1, -1);
				}
			}
		}
		else {
			if (pPos.y >= pBx.centre.y) {
								
				xDepth = -pBx.tl.x + ( pPos.x + pBall.radius );
				yDepth = pBx.tl.y - ( pPos.y - pBall.radius );
				xDir = -1;
				yDir = 1;
				yVibrateOffset = VIBRATE_WALL_THRES;
				{
					cc.x = -pPos.x + pBx.tl.x;
					cc.y = pPos.y - pBx.tl.y;
					coll_result = collideCorner(xDepth, yDepth, cc, -1, 1);
				}
			}
			else {

				xDepth = -pBx.bl.x + ( pPos.x + pBall.radius );
				yDepth = -pBx.bl.y + ( pPos.y + pBall.radius );
				xDir = -1;
				yDir = -1;
				yVibrateOffset = VIBRATE_WALL_THRES;
				{
					cc.x = -pPos.x + pBx.bl.x;
					cc.y = -pPos.y + pBx.bl.y;
					coll_result = collideCorner(xDepth, yDepth, cc, -1, -1);
				}
			}
		}
		
		if (coll_result == COLL_UNKNOWN){
				//Not a corner hit: bounce off the nearer wall.
			if (xDepth < yDepth) {
				// Impact is the speed relative to this frame's tilt on that axis.
				if (Math.abs(speedx - tx) > VIBRATE_WALL_THRES) {
					vibrate_capped((long)((Math.abs(speedx - tx) - VIBRATE_WALL_THRES)*  VIBRATE_AMOUNT_MOD));
					sm.playWall((Math.abs(speedx - tx) - VIBRATE_WALL_THRES) * VIBRATE_AMOUNT_MOD);
					
				}
				pPos.x += xDepth * xDir;
				speedx = -speedx * factorBounce;
				speedy *= factorFriction;
			} else {
				if (Math.abs(speedy - ty) > VIBRATE_WALL_THRES) {
					vibrate_capped((long)((Math.abs(speedy - ty) - yVibrateOffset) * VIBRATE_AMOUNT_MOD));
					sm.playWall(((Math.abs(speedy - ty) - yVibrateOffset) * VIBRATE_AMOUNT_MOD));
				}
				pPos.y += yDepth * yDir;
				speedy = -speedy * factorBounce;
				speedx *= factorFriction;
			}
			// UNKNOWN arises only when both depths are positive, so the ball really overlaps the
			// box here.
			coll_result = COLL_COLLIDE;
		}
		
		return coll_result;
	}

	/**
	 * This frame's tilt acceleration; collideBox also reads it to measure impact.
	 */
	float tx;
	float ty;
	
	public int updatePosition(float timefactor)
	{
		tx = 0;
        ty = 0;
        float scale = 0.34f;
        // Raw reading plus offset, times 0.34, divided by 3, e.g. a reading of 3 with no offset
        // adds 0.34 to the speed.
        tx = tx + ((acc.GetX() +offsetX)* scale) / 3;
        ty = ty + ((acc.GetY() +offsetY)* scale) / 3;
			
		if(bFirstRun)
		{
			bFirstRun = false;
			lastTx = tx;
			lastTy = ty;
		}
	    
	    //friction modification
	    speedx *= 0.98f;
	    speedy *= 0.98f;

	    //new speed from acc+gravitation
	    speedx += tx; 
	    speedy += ty;
	    
	    //position change if not falling
	    if(false == pBall.lockAcc)
	    {
	    	// While a hole holds the ball, speed still builds up, but the ball moves only by the
	    	// pull fallHoles applies.
	    	pBall.position.x += speedx;
	    	pBall.position.y += speedy;
	    }
	    
    	// Outside x -300..620 or y -300..780 the ball is reset to the start, unlocked and visible.
    	if( pBall.position.x < -300 || pBall.position.x > 620 || pBall.position.y < -300|| pBall.position.y > 780)
    		initBallState(false, false, false, 0);

	    int holeIdx = checkCollision(pBall.position);

	    lastTx = tx;
	    lastTy = ty;
	    
	    return holeIdx;
	
	}

	private static final float PHYSICS_HOLE_RADIUS = 14;
	private static final float PHYSICS_HOLE_FORCE = 0.15f;
	/**
	 * Within 14 units of a hole centre the speed is pulled toward it by (14 - dist) * 0.15, e.g.
	 * dist 10 with offset (6, 8) pulls (0.36, 0.48). Within 7 the ball is locked and moved
	 * directly; it falls within 2, or after 8 locked frames in a row, and the first hole that
	 * catches it is returned.
	 */
	private int fallHoles(Hole[] pHoles, Point pPos) {
		
	    //check all holes
	    for(int i = 0; i < nbrHoles; i++)
	    {
	    	//check if ball will fall
	    	float distx = (pPos.x - pHoles[i].centre.x);
	    	float disty = (pPos.y - pHoles[i].centre.y);
	    	float dist = (float)Math.sqrt(distx*distx+disty*disty);
	    	
	    	if(dist <= PHYSICS_HOLE_RADIUS)
	    	{
	    		float normx = 0;
	    		float normy = 0;
	    		//force to hole origin
	    		if(dist > 0.0f)
	    		{
	    			normx = ((PHYSICS_HOLE_RADIUS-dist)*PHYSICS_HOLE_FORCE*distx)/dist;
	    			normy = ((PHYSICS_HOLE_RADIUS-dist)*PHYSICS_HOLE_FORCE*disty)/dist;
	    		}
	    		speedx -= normx;
	    		speedy -= normy;

	    		//is the drag strong enough to move the ball?
	    		if(dist <= PHYSICS_HOLE_RADIUS/2) {
	    			pBall.lockAcc = true;
	    			pPos.x -= normx;
	    			pPos.y -= normy;
	    			forceFall ++;
	    		} else { 
	    			forceFall = 0;
	    			pBall.lockAcc = false;
	    		}
	    		//start falling?
	    		if(dist <= PHYSICS_HOLE_RADIUS/7 || forceFall >= 8)
	    		{
	    	    	pBall.lockAcc = false;
	    	    	return i;
	    		}
	    	}
	    }
	    return -1;
	}
	
	/**
	 * Scratch points that collideCorner and collideBox reuse on each call rather than allocate.
	 */
	private Point depth = new Point();
	private Point sConst = new Point();
	private Point sReflect = new Point();
	private Point cc = new Point();
	/**
	 * Boxes are resolved in array order, each one adjusting the position and speed left by the one
	 * before; holes are tested afterwards on the corrected position.
	 */
	private int checkCollision(Point pPos){
	    //check collision with all boxes
	    for(int i = 0; i < nbrBoxes; i++)
	    { 
	    	collideBox(ppBoxes[i], pPos);
	    }
	    
	    int holeNbr = fallHoles(ppHoles, pPos);
	    if (holeNbr != -1){
	    	//Fell into a hole. Play sound
		    if (holeNbr != endHole) sm.playHole();
	    } else {
	    	/* Save the current position as a "valid" position. */
	    	lastPosx = pBall.position.x;
	    	lastPosy = pBall.position.y;
	    	holeNbr = -1;
	    }
	    return holeNbr;
	}

	//ball current speed size x and y
	private float speedx;
	private float speedy;

	protected float lastTx;
	protected float lastTy;
	
	/**
	 * These offsets are added to each raw accelerometer reading before it is scaled in
	 * updatePosition.
	 */
	public void setAccOffsets(float offsetx, float offsety) {
		offsetX = offsetx;
		offsetY = offsety;
	}
	
	public void setVibrator(Vibrator vb) {
		this.vb = vb;
	}
	
	public void setVibrationEnabled(boolean enabled) {
		vibrationEnabled = enabled;
	}
}
