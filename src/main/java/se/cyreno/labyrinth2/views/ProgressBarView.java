/*
 * Horizontal progress bar with a percentage label on its right. It draws a background rectangle, a
 * foreground rectangle sized by progress, and bold grey text in a fixed 40dp label area. The
 * setters store colours and progress, and these are drawn on the next onDraw.
 */
package se.cyreno.labyrinth2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarView extends View
{
    private TextPaint textPaint = null;
    private float density;
    private float padding;
    private float labelAreaWidth;
    private float textSize;
    private float progress;
    private String label = "";
    private int bgColor;
    private int fgColor;
    
    public ProgressBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        density = context.getResources().getDisplayMetrics().density;
        
        padding = 2 * density;
        labelAreaWidth = 40 * density;
        
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textSize = 12 * density;
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xff696969);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        Paint paint = new Paint();
        
        paint.setColor(bgColor);
        canvas.drawRect(0, 0, getWidth() - labelAreaWidth, getHeight(), paint);
        
        paint.setColor(fgColor);
        // The foreground width is progress times the track width, so progress is a fraction from 0
        // to 1, not a percentage.
        canvas.drawRect(padding, padding, progress * (getWidth() - padding - labelAreaWidth), getHeight() - padding, paint);
        
        // The baseline sits roughly centred on the text size: with a 40px height, 24px text and
        // 4px padding it is 40 - 8 - 4 = 28px. label is empty until setProgress runs.
        canvas.drawText(label, getWidth() - labelAreaWidth + 3 * padding, getHeight() - (getHeight() - textSize) * 0.5f - padding, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void setBgColor(int colorValue)
    {
        bgColor = colorValue;
    }
    
    public void setFgColor(int colorValue)
    {
        fgColor = colorValue;
    }
    
    public void setProgress(float percentage)
    {
        progress = percentage;
        float percent = progress * 100;
        
        // The cast truncates toward zero: 0.425 gives 42.5 and the label "42%".
        this.label = Integer.toString((int)percent) + "%";
    }
}
