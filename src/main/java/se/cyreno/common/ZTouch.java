/*
 * Queues touch events on the view's listener and later hands them to native callbacks on whichever
 * thread calls dispatchEvents. onTouch maps the coordinates through the optional CoordinateMapper,
 * stores them with the action, and consumes the event. dispatchEvents drains the queue in arrival
 * order and calls the native method that matches each action. Both queue methods synchronize on
 * the instance, so adding and draining never interleave.
 */
package se.cyreno.common;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

import unnamed.CoordinateMapper;
import unnamed.TouchEvent;

public class ZTouch implements View.OnTouchListener {

  /**
   * Raw list of TouchEvent objects, oldest first.
   */
  private LinkedList    events = null;
  private CoordinateMapper  coordinateMapper = null;

  
  /** Constructor. */
  public ZTouch(final CoordinateMapper aCoordinateMapper) {
    coordinateMapper = aCoordinateMapper;
    events = new LinkedList();
  }

  public native void Pressed(float x, float y);
  public native void Released(float x, float y);
  public native void Moved(float x, float y);
  public native void Cancelled(float x, float y);

  private synchronized void enqueue(final float x, final float y, final int action) {
    events.add(new TouchEvent(this, x, y, action));
  }

  /**
   * Only the four single-pointer actions are forwarded; getAction also carries a pointer index for
   * multi-touch, so pointer down and up actions fall into the default branch and are dropped.
   */
  public final synchronized void dispatchEvents() {
    while (!events.isEmpty()) {
      TouchEvent e = (TouchEvent) events.removeFirst();
      switch (e.action) {
      default: break;
      case MotionEvent.ACTION_DOWN:
        Pressed(e.x, e.y);
        break;
      case MotionEvent.ACTION_UP:
        Released(e.x, e.y);
        break;
      case MotionEvent.ACTION_MOVE:
        Moved(e.x, e.y);
        break;

      case MotionEvent.ACTION_CANCEL:
        Cancelled(e.x, e.y);
        break;
      }
    }
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    Log.d("ZTouch", "TouchEvent: " + event.getAction() + " - " + event.getPointerCount() + " - (" + event.getX() + "," + event.getY() + ")");

    float x, y;
    // Without a mapper the raw view coordinates are passed on.
    if (coordinateMapper != null) {
      x = coordinateMapper.mapX(event.getX());
      y = coordinateMapper.mapY(event.getY());
    }
    else {
      x = event.getX();
      y = event.getY();
    }
    
    enqueue(x, y, event.getAction());
    // Returning true claims the gesture, so the view keeps getting its move and up events.
    return true; 
 }

}
