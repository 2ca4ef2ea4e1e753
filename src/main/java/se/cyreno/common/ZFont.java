/*
 * Draws a string into a shared bitmap and uploads it as an alpha-only OpenGL ES texture, returning
 * the texture name the caller keeps for later calls. renderTextToTexture erases the bitmap, lays
 * the text out with StaticLayout at a width capped by the text box, draws it, then binds or
 * creates the texture and uploads either the whole bitmap or a top-left crop of the requested
 * size. The sizes of the last layout and the last uploaded texture are left in the public fields
 * for the caller to read. A native init in the constructor is paired with a native release in
 * finalize.
 */
package se.cyreno.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.TextView;

import java.nio.IntBuffer;

import unnamed.TextAlignment;
import unnamed.AppInitializer;

/** Font handling utility class.
 */
public class ZFont {

  /**
   * Taken from AppInitializer.fontBitmap, so every instance draws into the same bitmap; each
   * render erases it first, and anything laid out beyond its edges is clipped.
   */
  private Bitmap bitmap     = null;
  private Canvas canvas     = null;
  private TextView textView = null;
  private TextPaint textPaint = null;
  
  
  /**
   * Size of the texture uploaded by the last successful call, as passed in or as the bitmap's
   * size, depending on the branch taken below.
   */
  public int textureWidth;
  public int textureHeight;
  /**
   * Size of the last StaticLayout in pixels, which can be smaller than the texture; the caller can
   * use it to find the text's part of the texture.
   */
  public int textWidth;
  public int textHeight;
  
  /** Default constructor. */
  public ZFont() {
    textPaint = new TextPaint();
    textPaint.setAntiAlias(true);
    bitmap = AppInitializer.fontBitmap;
    init();
  }
  
  /**
   * Runs the native release that pairs with the init called in the constructor.
   */
  @Override protected void finalize() throws Throwable {
    release();
    super.finalize();
  }

  private native void init();
  private native void release();
  
  public int renderTextToTexture(final String text, final String fontName, final int fontSizePixels, final int textAlignment,
                                 final int textBoxWidth, final int textBoxHeight, int textureId, final int textureWidth, final int textureHeight) {
    try {
      // Bitmap for rendering
      // get canvas for drawing into bitmap
      canvas = new Canvas(bitmap);

      // Erase bitmap
      bitmap.eraseColor(0x000000);

      // Create font
      Typeface font = Typeface.create(fontName, Typeface.NORMAL);

      // Apply font & paint settings
      textPaint.setTypeface(font);
      // setTextSize takes pixels, so fontSizePixels is used unscaled.
      textPaint.setTextSize(fontSizePixels);

      // set text alignment: the layout places each line, and the paint draws it from its left edge
      Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
      // The int is compared with enum ordinals, so any other value keeps ALIGN_NORMAL; centre and
      // right alignment come from the layout, not from the paint.
      if (textAlignment == TextAlignment.TEXT_ALIGNMENT_LEFT.ordinal()) {
        textPaint.setTextAlign(Paint.Align.LEFT);
      }
      else if (textAlignment == TextAlignment.TEXT_ALIGNMENT_CENTER.ordinal()) {
        alignment = Layout.Alignment.ALIGN_CENTER;
      }
      else if (textAlignment == TextAlignment.TEXT_ALIGNMENT_RIGHT.ordinal()) {
        alignment = Layout.Alignment.ALIGN_OPPOSITE;
      }

      // Use text size and string data to get texture dimensions
      float desiredWidth = StaticLayout.getDesiredWidth(text, textPaint);

      // Caps the layout width at the box so long text wraps; e.g. a desired width of 300 in a
      // 200-wide box gives a 200-wide layout with wrapped lines, while 120 in the same box stays
      // 120.
      if (textBoxWidth < desiredWidth) {
        desiredWidth = textBoxWidth;
      }

      // 1.3 is the line spacing multiplier, 0 the extra spacing, and false leaves out the font's
      // extra top and bottom padding.
      StaticLayout tempLayout = new StaticLayout(text, textPaint, (int) desiredWidth, alignment, 1.3f, 0, false);

      // Update text size variables with the values from the new StaticLayout
      textWidth = tempLayout.getWidth();
      textHeight = tempLayout.getHeight();

      // Render text to bitmap
      canvas.save();
      tempLayout.draw(canvas);
      canvas.restore();

      
      // Bind textureid.
      if (textureId == 0) {
        IntBuffer texture = IntBuffer.allocate(1);
        GLES11.glGenTextures(1, texture);
        textureId = texture.get(0);
      }
      GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureId);

      // Filters
      GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
      GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);

      // Wrapping
      GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
      GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);

      // Load bitmap to texture
      if(textureWidth < bitmap.getWidth() || textureHeight < bitmap.getHeight()) {
        Bitmap texBmp = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ALPHA_8);
        Canvas texCanvas = new Canvas(texBmp);
        Paint paint = new Paint();
        texCanvas.drawBitmap(bitmap, 0, 0, paint);
        Log.d("ZFont", "texbmp Bitmap format: " + texBmp.getConfig().toString());
        // GL_ALPHA keeps only the glyph coverage, so the colour comes from how the texture is
        // drawn.
        GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_ALPHA, texBmp, 0);
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        // texImage2D has already copied the pixels into GL, so the temporary bitmap can be freed
        // here.
        texBmp.recycle();
      }
      else {
        GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_ALPHA, bitmap, 0);
        this.textureWidth = bitmap.getWidth();
        this.textureHeight = bitmap.getHeight();
      }
    } catch (Exception e) {
      Log.e("com.cyreno.common.ZFont", " - FAILED", e);
      // 0 tells the caller the call failed; the public size fields may already hold values set
      // earlier in this call.
      return 0;
    }
    finally {
      // Drops the canvas so it does not keep a reference to the shared bitmap between calls.
      if (canvas != null) {
        canvas = null;
      }
    }
    
    return textureId;
  }
}
