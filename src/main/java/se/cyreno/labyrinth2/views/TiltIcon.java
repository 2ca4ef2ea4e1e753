/*
 * Draws a tilt indicator: a fixed white square frame and a smaller grey inner square joined to the
 * frame's corners by lines, giving a box seen in perspective. All sizes are density-scaled from
 * fixed dp values in the constructor. When animating, onDraw moves the inner square by the
 * accelerometer's tilt and clamps it inside the frame. startAnimation sets the flag and posts
 * updateTask after 33 ms; isAnimating and getUpdateTask expose that flag and task to other
 * classes.
 */
package se.cyreno.labyrinth2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import se.cyreno.labyrinth2.managers.Accelerometer;

import unnamed.TiltIconRefreshTask;

public class TiltIcon extends View {

    private Paint paint;
    private boolean animating;
    private float density;
    private float boxSize;
    private float x;
    private float y;
    private float iconWidth;
    private float iconHeight;
    private float strokeWidth;
    private float right;
    private float bottom;
    private float top;
    private float left;
    private float tiltScale;
    private Runnable updateTask = new TiltIconRefreshTask(this);

    public TiltIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        boxSize = (25.0F * density);
        iconWidth = (54.0F * density);
        iconHeight = (54.0F * density);
        strokeWidth = (2.0F * density);
        // Frame edges are inset 7dp plus half the stroke so the stroke is not clipped; at density
        // 2, stroke is 4, top and left are 16, right and bottom are 80 + 16 + 2 = 98.
        top = (7.0F * density + strokeWidth / 2.0F);
        left = (7.0F * density + strokeWidth / 2.0F);
        right = (40.0F * density + left + strokeWidth / 2.0F);
        bottom = (40.0F * density + top + strokeWidth / 2.0F);
        // The resting position centres the inner box; at density 2 it is (108 - 50) / 2 + 2 = 31.
        x = ((iconWidth - boxSize) / 2.0F + strokeWidth / 2.0F);
        y = ((iconHeight - boxSize) / 2.0F + strokeWidth / 2.0F);
        // A tilt of 1 shifts the box by half the icon width, 27dp, before clamping.
        tiltScale = (iconWidth * 0.5F);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    public static boolean isAnimating(TiltIcon icon) {
        return icon.animating;
    }

    public static Runnable getUpdateTask(TiltIcon icon) {
        return icon.updateTask;
    }

    public final void startAnimation() {
        animating = true;
        postDelayed(updateTask, 33L);
    }

    public final void stopAnimation() {
        // Only clears the flag; an already posted updateTask is not removed here.
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = this.x;
        float y = this.y;
        if (animating) {
            // x subtracts the tilt while y adds it, so the two axes use opposite sign conventions.
            x -= Accelerometer.getInstance().getTiltX() * this.tiltScale;
            y = Accelerometer.getInstance().getTiltY() * this.tiltScale + y;
            // Clamps keep the box inside the frame; at density 2, x stays between 16 and 98 - 50 =
            // 48.
            x = x < this.left ? this.left : x;
            x = x + this.boxSize > this.right ? this.right - this.boxSize : x;
            y = y < this.top ? this.top : y;
            y = y + this.boxSize > this.bottom ? this.bottom - this.boxSize : y;
        }

        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x, y, this.left, this.top, paint);
        canvas.drawLine(x + this.boxSize, y, this.right, this.top, paint);
        canvas.drawLine(x, y + this.boxSize, this.left, this.bottom, paint);
        canvas.drawLine(x + this.boxSize, y + this.boxSize, this.right, this.bottom, paint);
        canvas.drawRect(x, y, x + this.boxSize, y + this.boxSize, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(this.left, this.top, this.right, this.bottom, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always reports a 54dp square, e.g. 108 by 108 pixels at
        // density 2.
        setMeasuredDimension((int) iconWidth, (int) iconHeight);
    }
}
