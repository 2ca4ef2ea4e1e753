/*
 * Image view whose measured height follows its drawable's aspect ratio at whatever width the
 * parent offers.
 */
package se.cyreno.labyrinth2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectImageView extends ImageView
{
    public AspectImageView(Context context)
    {
        super(context);
    }
    
    public AspectImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public AspectImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Needs a drawable with nonzero intrinsic width. A 200x100 drawable at a width of 300px
        // gives 300*100/200 = 150, truncated by integer division.
        int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
        
        setMeasuredDimension(width, height);
    }
}
