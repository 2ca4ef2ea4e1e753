/*
 * Row of level dots: one dot per level, finished levels first and then pending ones, with the
 * selected and current levels overlaid at their index. setValues supplies the counts, setSelected
 * moves the highlight and setPadding changes the spacing. Each dot slot is one dot bitmap wide
 * plus the spacing.
 */
package se.cyreno.labyrinth2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DisplayMetrics;
import unnamed.DrawableIds;

public class LevelDotsView extends View
{
    private Bitmap selectedDot;
    private Bitmap currentDot;
    private Bitmap finishedDot;
    private Bitmap pendingDot;

    private int numLevels = 0;
    private int numFinished = 0;
    private int currentLevel = 0;
    private int selectedLevel = -1;
    
    private float spacing = 2.0f;
    
    private int dotWidth;
    private int dotHeight;
    
    private DisplayMetrics scaler;
    
    public LevelDotsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        pendingDot = BitmapFactory.decodeResource(context.getResources(), DrawableIds.levelDotPending);
        currentDot = BitmapFactory.decodeResource(context.getResources(), DrawableIds.levelDotCurrent);
        finishedDot = BitmapFactory.decodeResource(context.getResources(), DrawableIds.levelDotFinished);
        selectedDot = BitmapFactory.decodeResource(context.getResources(), DrawableIds.levelDotSelected);
        
        scaler = new DisplayMetrics(context);
        
        // dotWidth and dotHeight stay zero if the pending bitmap fails to load, which makes the
        // view measure as empty.
        if (pendingDot != null)
        {
            dotWidth = (int)(pendingDot.getWidth() + spacing);
            dotHeight = (int)(pendingDot.getHeight() + spacing * 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Starting at half the spacing centres each dot in its slot. With a 10px dot and spacing
        // 2, slots are 12px wide and dot index 3 is drawn at 3*12 + 1 = 37.
        int x = (int)(spacing / 2);
        
        //draw first the finished levels
        for (int i=0; i<numFinished; i++)
        {
            canvas.drawBitmap(finishedDot, x, spacing, null);
            x += dotWidth;
        }

        //draw then the pending levels
        for (int i=0; i<numLevels - numFinished; i++)
        {
            canvas.drawBitmap(pendingDot, x, spacing, null);
            x += dotWidth;
        }

        //draw the selected level
        if (selectedDot != null && selectedLevel != -1)
        {
            // The overlays use the same slot formula as the row, so they sit exactly over the dot
            // for that index. The current dot is drawn last and stays on top.
            canvas.drawBitmap(selectedDot, dotWidth * selectedLevel + (int)(spacing / 2), spacing, null);
        }
        
        //draw the current level
        if (currentDot != null)
        {
            canvas.drawBitmap(currentDot, dotWidth * currentLevel + (int)(spacing / 2), spacing, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(dotWidth * numLevels, dotHeight);
    }
    
    public void setPadding(int dp)
    {
        // Uses pendingDot's size, so that bitmap must have loaded.
        spacing = dp * scaler.density;
        
        dotWidth = (int)(pendingDot.getWidth() + spacing);
        dotHeight = (int)(pendingDot.getHeight() + spacing);
    }
    
    /**
     * The current marker follows the selection only for finished levels or the first unfinished
     * one (index equal to numFinished). Later selections are highlighted without moving it.
     */
    public void setSelected(int selectedIndex)
    {
        selectedLevel = selectedIndex;
        
        if (selectedIndex <= numFinished)
            currentLevel = selectedIndex;
        
        invalidate();
    }

    /**
     * Rejects more finished levels than total levels. It neither redraws nor requests a new
     * measure, even though the measured width depends on numLevels.
     */
    public void setValues(int numLevels, int numFinished, int currentLevel)
    {
        if (numFinished > numLevels)
            throw new IllegalArgumentException("numLevels must be more then numFinished");

        this.numLevels = numLevels;
        this.numFinished = numFinished;
        this.currentLevel = currentLevel;
    }
}
