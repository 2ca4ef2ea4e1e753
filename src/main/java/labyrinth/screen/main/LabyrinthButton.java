package labyrinth.screen.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import labyrinth.Labyrinth;

public class LabyrinthButton extends Button {
    private MainScreenActivity activity;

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
        	setBackgroundDrawable(getResources().getDrawable(Labyrinth.res.drawable_start_big_nedtryckt));
        }
        if(event.getAction()==MotionEvent.ACTION_UP){
            setBackgroundDrawable(getResources().getDrawable(Labyrinth.res.drawable_start_big));
            if(activity != null) activity.onClick(null);
        }
        return super.onTouchEvent(event);
    }

    public void setActivity(MainScreenActivity mainScreenActivity) {
        activity=mainScreenActivity;
    }
}
