/*
 * A button that swaps its background to a pressed image on touch down and back to the normal image
 * on touch up. On release it also passes the click to the main screen activity and to a callback,
 * when either has been set. The images come from setDrawables.
 */
package labyrinth.screen.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import labyrinth.Labyrinth;

import unnamed.ButtonCallback;

public class LabyrinthButton extends Button {
    private MainScreenActivity activity;
    private ButtonCallback callback;
    // Images set by setDrawables; 0 takes the start button's.
    private int normalId, pressedId;

    public LabyrinthButton(Context context) {
        super(context);
    }

    public LabyrinthButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LabyrinthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
	public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
        	// ACTION_DOWN and ACTION_UP are different actions, so at most one of the two branches
        	// runs for each event.
        	setBackgroundDrawable(getResources().getDrawable(pressedId != 0 ? pressedId : Labyrinth.res.drawable_start_big_nedtryckt));
        }
        if(event.getAction()==MotionEvent.ACTION_UP){
            setBackgroundDrawable(getResources().getDrawable(normalId != 0 ? normalId : Labyrinth.res.drawable_start_big));
            // The activity's onClick ignores its view argument, so null is enough there, while the
            // callback gets this button itself.
            if(activity != null) activity.onClick(null);
            if(callback != null) callback.onLButtonClicked(this);
        }
        // The superclass result is returned so that the Button still handles its normal pressed
        // state and click.
        return super.onTouchEvent(event);
    }

    public void setActivity(MainScreenActivity mainScreenActivity) {
        activity=mainScreenActivity;
    }

    public void setCallback(ButtonCallback buttonCallback) {
        callback=buttonCallback;
    }

    public void setDrawables(int normal, int pressed) {
        normalId=normal;
        pressedId=pressed;
    }
}
