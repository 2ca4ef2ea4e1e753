/*
 * Bubble level widget: a fixed 54dp square in which a bubble bitmap is drawn offset from centre by
 * the current accelerometer tilt, clamped so it stays near the frame. The constructor measures the
 * bitmap, precomputes the centre offset and the clamp limits in pixels, and schedules frameTask
 * after 33 ms. Each onDraw reads the tilt afresh.
 */
package se.cyreno.labyrinth2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import se.cyreno.labyrinth2.managers.Accelerometer;

import unnamed.DrawableIds;
import unnamed.FrameTask;

public class CalibrateIcon extends View
{
    private Bitmap icon;
    private Runnable frameTask = new FrameTask(CalibrateIcon.this);
    private float iconWidth;
    private float iconHeight;
    private float density;
    private float baseX;
    private float baseY;
    private float minX, maxX, minY, maxY;
    
    public CalibrateIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        density = context.getResources().getDisplayMetrics().density;
        
        //load bitmap
        icon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.calibrateBubble);
        
        //calculate widths, drawing values are in dp
        float bitmapWidth = icon.getWidth() / density;
        float bitmapHeight = icon.getHeight() / density;
        iconWidth = 54 * density;
        iconHeight = 54 * density;
        
        //calculate offsets when centering the bubble
        baseX = ((54 - bitmapWidth) / 2) * density;
        baseY = ((54 - bitmapHeight) / 2) * density;
        
        //calculate min and max positions, with bubble smaller then real area
        minX = -(((bitmapWidth - 20) / 2) * density);
        minY = -(((bitmapHeight - 20) / 2) * density);
        maxX = iconWidth - (((bitmapWidth - 20) / 2 + 20) * density);
        maxY = iconHeight - (((bitmapHeight - 20) / 2 + 20) * density);

        //start animating
        postDelayed(frameTask, 33);
    }
    
    public static Runnable getFrameTask(CalibrateIcon obj)
    {
        return obj.frameTask;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // X tilt is negated while Y is used as is. Each is scaled by the full 54dp size, so a tilt
        // of 0.1 moves the bubble 5.4dp before clamping.
        float accelX = -Accelerometer.getInstance().getTiltX();
        float accelY = Accelerometer.getInstance().getTiltY();
        
        float drawX = baseX + (accelX * iconWidth);
        float drawY = baseY + (accelY * iconHeight);
        
        if (drawX < minX)
            drawX = minX;
        if (drawX > maxX)
            drawX = maxX;
        
        if (drawY < minY)
            drawY = minY;
        if (drawY > maxY)
            drawY = maxY;
        
        canvas.drawBitmap(icon, drawX, drawY, null);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The size is fixed whatever the parent's measure specs say.
        setMeasuredDimension((int)iconWidth, (int)iconHeight);
    }
}
