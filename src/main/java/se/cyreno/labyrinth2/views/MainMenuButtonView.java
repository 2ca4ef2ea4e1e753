/*
 * Three tilted menu buttons drawn on one view, each made of a sliding base image and an idle or
 * pressed overlay. setSize builds a per-button transform from the screen size, plus its inverse.
 * loadButtonBitmaps loads the nine drawables, and onDraw paints each button through its transform
 * with the shared translateX and alpha. A touch-down is mapped back through the inverse transforms
 * to mark which buttons are pressed. startShowAnimation resets the slide and fade and schedules
 * animationTask; the static accessors expose the animation fields to code outside the class that
 * holds an instance.
 */
package se.cyreno.labyrinth2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import unnamed.AnimationTask;
import unnamed.DisplayMetrics;
import unnamed.DrawableIds;
import unnamed.OnItemClickListener;

public class MainMenuButtonView extends View implements View.OnTouchListener
{
    private OnItemClickListener itemClickListener = null;
    private DecelerateInterpolator interpolator = new DecelerateInterpolator(1);
    private BitmapDrawable normalDrawables[] = new BitmapDrawable[3];
    private BitmapDrawable idleDrawables[] = new BitmapDrawable[3];
    private BitmapDrawable pressedDrawables[] = new BitmapDrawable[3];
    /**
     * drawMatrices place each button on screen, and inverseMatrices hold their inverses for hit
     * testing. Both are identity until setSize runs.
     */
    private Matrix drawMatrices[] = new Matrix[3];
    private Matrix inverseMatrices[] = new Matrix[3];
    float offsetX = 0.0f, offsetY = 0.0f;
    private boolean pressedStates[] = new boolean[3];
    private float touchPoint[] = new float[2];
    private boolean animating = false;
    /**
     * translateX shifts only the base images horizontally; alpha, in the drawable range 0 to 255,
     * applies to every drawable of every button.
     */
    private int translateX = 0, alpha = 0;
    private long animStartTime;
    private int slideRange;
    private final int animDuration = 250;
    private final long holdDuration = 350L;
    private Context context;
    private Runnable animationTask = new AnimationTask(MainMenuButtonView.this);
    private DisplayMetrics scaler;
    private int restingOffset;
    private int hiddenOffset;
    private boolean largeLayout = false;
    
    public MainMenuButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        this.context = context;
        
        Log.d("MENUBUTTONS", "Constructor");
        
        setOnTouchListener(this);
        
        for (int i=0; i<drawMatrices.length; i++)
        {
            drawMatrices[i] = new Matrix(); 
            inverseMatrices[i] = new Matrix(); 
        }
        
        scaler = new DisplayMetrics(context);
        
        // Offsets are in dp scaled to pixels: the resting position is 70dp left of the transform
        // origin and the hidden one 700dp left.
        restingOffset = (int)(-70 * scaler.density);
        hiddenOffset = (int)(-700 * scaler.density);
        
        translateX = restingOffset;
    }

    public static long getAnimStartTime(MainMenuButtonView view)
    {
        return view.animStartTime;
    }

    public static void setTranslateX(MainMenuButtonView view, int translateX)
    {
        view.translateX = translateX;
    }

    public static DecelerateInterpolator getInterpolator(MainMenuButtonView view)
    {
        return view.interpolator;
    }

    public static void setButtonAlpha(MainMenuButtonView view, int alpha)
    {
        view.alpha = alpha;
    }

    public static int getTranslateX(MainMenuButtonView view)
    {
        return view.translateX;
    }

    public static int getHiddenOffset(MainMenuButtonView view)
    {
        return view.hiddenOffset;
    }

    public static int getSlideRange(MainMenuButtonView view)
    {
        return view.slideRange;
    }

    public static Runnable getAnimationTask(MainMenuButtonView view)
    {
        return view.animationTask;
    }

    public static void stopAnimation(MainMenuButtonView view)
    {
        view.animating = false;
    }

    public final void startShowAnimation()
    {
        Log.d("MENUBUTTONS", "startOnShowAnimation");
        
        // A show request is ignored while an animation is running; animating is cleared only
        // through stopAnimation.
        if (animating)
            return;
        
        for (int i=0; i<pressedStates.length; i++)
            pressedStates[i] = false;
        
        // animStartTime is set one animDuration ahead, matching the 250 ms delay before
        // animationTask is first posted to run.
        animStartTime = SystemClock.uptimeMillis() + animDuration;
        // slideRange is the distance from hidden to resting, -70 - (-700) = 630dp in pixels.
        // translateX starts at the hidden end and alpha at 25 of 255.
        slideRange = restingOffset - hiddenOffset;
        translateX = hiddenOffset;
        alpha = 25;
        animating = true;
        
        Log.d("MENUBUTTONS", "startOnShowAnimation - animation started - " + animStartTime);
        
        invalidate();
        postDelayed(animationTask, animDuration);
    }

    public final void clearPressedStates()
    {
        for (int i=0; i<pressedStates.length; i++)
            pressedStates[i] = false;
        
        invalidate();
    }
    
    /**
     * Must run before the first draw or touch, since onDraw and onTouch use these drawables
     * without checks. The overlays are shifted 20dp down, in their own coordinates, relative to
     * the base image.
     */
    public final void loadButtonBitmaps()
    {
        Resources res = context.getResources();
        int offsetY = (int)(20 * scaler.density);
        
        normalDrawables[0] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton0));
        normalDrawables[0].setBounds(0, 0, normalDrawables[0].getMinimumWidth(), normalDrawables[0].getMinimumHeight()); 
        
        idleDrawables[0] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton0Idle));
        idleDrawables[0].setBounds(0, offsetY, idleDrawables[0].getMinimumWidth(), idleDrawables[0].getMinimumHeight() + offsetY); 
        
        pressedDrawables[0] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton0Pressed));
        pressedDrawables[0].setBounds(0, offsetY, pressedDrawables[0].getMinimumWidth(), pressedDrawables[0].getMinimumHeight() + offsetY); 
        
        normalDrawables[1] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton1));
        normalDrawables[1].setBounds(0, 0, normalDrawables[1].getMinimumWidth(), normalDrawables[1].getMinimumHeight()); 
        
        idleDrawables[1] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton1Idle));
        idleDrawables[1].setBounds(0, offsetY, idleDrawables[1].getMinimumWidth(), idleDrawables[1].getMinimumHeight() + offsetY); 
        
        pressedDrawables[1] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton1Pressed));
        pressedDrawables[1].setBounds(0, offsetY, pressedDrawables[1].getMinimumWidth(), pressedDrawables[1].getMinimumHeight() + offsetY); 

        // The view's tag must be a String; the value "isLite" picks the alternative idle and
        // pressed art for the third button.
        String buyButtonTag = (String)getTag();
        
        normalDrawables[2] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton2));
        normalDrawables[2].setBounds(0, 0, normalDrawables[2].getMinimumWidth(), normalDrawables[2].getMinimumHeight()); 
        
        if (buyButtonTag.equals("isLite"))
        {
            idleDrawables[2] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton2LiteIdle));
            pressedDrawables[2] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton2LitePressed));
        }
        else
        {
            idleDrawables[2] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton2Idle));
            pressedDrawables[2] = new BitmapDrawable(res, BitmapFactory.decodeResource(res, DrawableIds.menuButton2Pressed));
        }
        
        idleDrawables[2].setBounds(0, offsetY, idleDrawables[2].getMinimumWidth(), idleDrawables[2].getMinimumHeight() + offsetY); 
        pressedDrawables[2].setBounds(0, offsetY, pressedDrawables[2].getMinimumWidth(), pressedDrawables[2].getMinimumHeight() + offsetY); 
    }
    
    /**
     * Recycles all nine bitmaps and nulls their slots, so loadButtonBitmaps must run again before
     * the view is drawn or touched.
     */
    public final void recycleBitmaps()
    {
        normalDrawables[0].getBitmap().recycle();
        normalDrawables[0] = null;
        normalDrawables[1].getBitmap().recycle();
        normalDrawables[1] = null;
        normalDrawables[2].getBitmap().recycle();
        normalDrawables[2] = null;
        
        idleDrawables[0].getBitmap().recycle();
        idleDrawables[0] = null;
        idleDrawables[1].getBitmap().recycle();
        idleDrawables[1] = null;
        idleDrawables[2].getBitmap().recycle();
        idleDrawables[2] = null;
        
        pressedDrawables[0].getBitmap().recycle();
        pressedDrawables[0] = null;
        pressedDrawables[1].getBitmap().recycle();
        pressedDrawables[1] = null;
        pressedDrawables[2].getBitmap().recycle();
        pressedDrawables[2] = null;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        Log.d("MENUBUTTON", "onDraw");
        
        super.onDraw(canvas);
        
        for (int i=0; i<3; i++)
        {
            // setMatrix replaces rather than concatenates, so each button starts from its own
            // transform. The base image is then slid by translateX within the button's rotated and
            // scaled space.
            canvas.setMatrix(drawMatrices[i]);
            canvas.translate(translateX, 0);
            normalDrawables[i].setAlpha(alpha);
            normalDrawables[i].draw(canvas);

            // Resetting the matrix drops the slide, so the idle or pressed overlay stays in place
            // while the base image moves.
            canvas.setMatrix(drawMatrices[i]);
            
            if (pressedStates[i])
            {
                pressedDrawables[i].setAlpha(alpha);
                pressedDrawables[i].draw(canvas);
            }
            else
            {
                idleDrawables[i].setAlpha(alpha);
                idleDrawables[i].draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean doInvalidate = false;
        
        // Only touch-down changes pressed states; moves and releases leave them as they are.
        // Returning false leaves the event unconsumed by this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            for (int i=0; i<pressedStates.length; i++)
            {
                // The point is reloaded for each button because mapPoints overwrites the array in
                // place with the mapped coordinates.
                touchPoint[0] = event.getX();
                touchPoint[1] = event.getY();
                
                // doInvalidate becomes true when any button loses or gains its pressed state, so a
                // tap on empty space after a press still redraws.
                doInvalidate = doInvalidate || pressedStates[i];
                pressedStates[i] = false;
                
                inverseMatrices[i].mapPoints(touchPoint);
                // Hit testing uses the idle overlay's bounds in the button's untransformed space,
                // so overlapping buttons can all become pressed from one touch.
                if (idleDrawables[i].getBounds().contains((int)touchPoint[0], (int)touchPoint[1]))
                {
                    pressedStates[i] = true;

                    if (itemClickListener != null)
                    {
                        //clicks are not reported to the listener here
                    }

                    doInvalidate = true;
                }
            }
        }

        if (doInvalidate)
        {
            invalidate();
        }
        
        return false;
    }
    
    public void setOnItemClickedListener(OnItemClickListener clickListener)
    {
        itemClickListener = clickListener;
    }
    
    public void setSize(float screenWidth, float screenHeight)
    {
        // scale is the screen width in dp divided by 320; a 720px-wide screen at density 2 is
        // 360dp, giving scale 1.125.
        float scale = screenWidth / scaler.density / 320;
        int centerY = (int)(screenHeight / 2);
        int baseY;
        
        float absHeight = screenHeight / scaler.density;
        
        Log.d("MENUBUTTON", "onMeasure - " + absHeight + " - " + scale + " - " + centerY);
        
        // Screens shorter than 480dp times scale get 100-unit spacing around a baseY 60 units
        // below centre; taller ones get 110 units and 80 below. At 720x1280 and density 2 the
        // height is 640dp against 540, so the second branch runs with baseY = 640 + 80*1.125*2 =
        // 820px.
        if (absHeight < 480 * scale)
        {
            largeLayout  = true;

            baseY = (int)(centerY + 60 * scale * scaler.density); 
            
            drawMatrices[0].reset();
            // The pre-calls apply in reverse order: points are scaled by 0.66*scale first, then
            // rotated by -35 degrees, then moved down to their row.
            drawMatrices[0].preTranslate(0, baseY - 100 * scale * scaler.density);
            drawMatrices[0].preRotate(-35);
            drawMatrices[0].preScale(0.66f * scale, 0.66f * scale);
            // Each inverse is refreshed together with its matrix, so touches map back into the
            // same space the button is drawn in.
            drawMatrices[0].invert(inverseMatrices[0]);

            drawMatrices[1].reset();
            drawMatrices[1].preTranslate(0, baseY);
            drawMatrices[1].preRotate(-35);
            drawMatrices[1].preScale(0.66f * scale, 0.66f * scale);
            drawMatrices[1].invert(inverseMatrices[1]);

            drawMatrices[2].reset();
            drawMatrices[2].preTranslate(0, baseY + 100 * scale * scaler.density);
            drawMatrices[2].preRotate(-35);
            drawMatrices[2].preScale(0.66f * scale, 0.66f * scale);
            drawMatrices[2].invert(inverseMatrices[2]);
        }
        else
        {
            largeLayout  = false;

            baseY = (int)(centerY + 80 * scale * scaler.density); 

            drawMatrices[0].reset();
            drawMatrices[0].preTranslate(0, baseY - 110 * scale * scaler.density);
            drawMatrices[0].preRotate(-35);
            drawMatrices[0].preScale(0.66f * scale, 0.66f * scale);
            drawMatrices[0].invert(inverseMatrices[0]);

            drawMatrices[1].reset();
            drawMatrices[1].preTranslate(0, baseY);
            drawMatrices[1].preRotate(-35);
            drawMatrices[1].preScale(0.66f * scale, 0.66f * scale);
            drawMatrices[1].invert(inverseMatrices[1]);

            drawMatrices[2].reset();
            drawMatrices[2].preTranslate(0, baseY + 110 * scale * scaler.density);
            drawMatrices[2].preRotate(-35);
            drawMatrices[2].preScale(0.66f * scale, 0.66f * scale);
            drawMatrices[2].invert(inverseMatrices[2]);
        }
    }
}
