/*
 * Sets up an off-screen EGL pbuffer surface of the given size and makes it current on the
 * constructing thread, so a drawer can render into it without a window. getBitmap runs the
 * drawer's draw and then reads the pixels through the native readBitmapBufferRot90, which fills a
 * bitmap whose width and height are swapped. The order of use is construct, then getBitmap on the
 * same thread while the context is current, then destroy, which unbinds the context and frees the
 * surface, the context, the native buffer and any held bitmap.
 */
package se.cyreno.common;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.Buffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import unnamed.PBufferDrawer;

public class ZPBuffer {

  EGL10           egl;
  EGLDisplay      display;
  EGLSurface      surface;
  EGLContext      context;
  
  GL10            gl;
  
  int             width;
  int             height;
  PBufferDrawer   drawer;
  
  Bitmap          bitmap = null;
  
  EGLConfig       config;
  EGLConfig[]     configs;
  
  public ZPBuffer(final int width, final int height, final PBufferDrawer aDrawer) {
    this.width = width;
    this.height = height;
    drawer = aDrawer;
    
    // Filled by eglInitialize with the EGL major and minor version.
    int version[] = new int[2];
    
    // Size of the pbuffer surface, as EGL_NONE-terminated key/value pairs.
    int[] attribs = { EGL10.EGL_WIDTH,      width, 
                      EGL10.EGL_HEIGHT,     height, 
                      EGL10.EGL_NONE };
    
    egl = (EGL10) EGLContext.getEGL();
    // When a step returns null, this thread stays in the loop, logging every 500 ms, and the
    // constructor never returns; the same pattern follows for the display, context and surface.
    if(egl == null) {
      while(true) {
        Log.e("ZPBuffer", "no context");
        try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
      }
    }
    
    display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    if(display == null) {
      while(true) {
        Log.e("ZPBuffer", "no display");
        try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
      }
    }
    
    egl.eglInitialize(display, version);
    
    // The smallest allowed surface config we want, 8bit RGBA.
    int[] attribList = new int[13];
    attribList[0] = EGL10.EGL_DEPTH_SIZE;   //check if needed
    attribList[1] = 8;
    attribList[2] = EGL10.EGL_STENCIL_SIZE;  //check if needed
    attribList[3] = 0;
    attribList[4] = EGL10.EGL_RED_SIZE;
    attribList[5] = 8;
    attribList[6] = EGL10.EGL_GREEN_SIZE;
    attribList[7] = 8;
    attribList[8] = EGL10.EGL_BLUE_SIZE;
    attribList[9] = 8;
    attribList[10] = EGL10.EGL_ALPHA_SIZE;
    attribList[11] = 8;
    attribList[12] = EGL10.EGL_NONE;
    
    // Get number of possible EGL configs
    int[] num_config = new int[1];
    // A first call with a null array only counts the matching configs; the second call fills an
    // array of that size.
    egl.eglChooseConfig(display, attribList, null, 0, num_config);
    final int numConfigs = num_config[0];
    
    // Get EGL configs
    configs = new EGLConfig[numConfigs];
    egl.eglChooseConfig(display, attribList, configs, numConfigs, num_config);
    // The first match is used; if nothing matched, the array is empty and this index throws.
    config = configs[0];
    
    // Set context
    context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
    if(context == null) {
      while(true) {
        Log.e("ZPBuffer", "no context");
        try {
          Thread.sleep(500);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  
    surface = egl.eglCreatePbufferSurface(display, config, attribs);
    if(surface == null) {
      while(true) {
        Log.e("ZPBuffer", "no surface");
        try {
          Thread.sleep(500);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  
    // Bind the context to the current thread
    egl.eglMakeCurrent(display, surface, surface, context);
    gl = (GL10) context.getGL();
    
  
    // Logs whatever GL error the setup has left, at verbose level.
    Log.v("ZPBuffer", "Error: " + gl.glGetError());
  }

  public final void destroy() {
    // Unbinds first so the surface and context are no longer current when they are destroyed.
    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    egl.eglDestroySurface(display, surface);
    egl.eglDestroyContext(display, context);

    freeBuffer();
    
    if(bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
  }
  
  private native Buffer readBitmapBufferRot90(int width, int height);
  private native void freeBuffer();

  public final Bitmap getBitmap() {
    // With no drawer nothing is drawn and null is returned.
    if(drawer == null) {
      Log.e("ZPBuffer", "getBitmap: drawer was not set.");
      return null;
    }
    
    // Call app drawing code.
    drawer.draw();
    
    // Try re-use bitmap
    if (bitmap != null) {
      bitmap.copyPixelsFromBuffer(readBitmapBufferRot90(width, height));
      return bitmap;
    }
    else {
      // Width and height are swapped because the readback is turned 90 degrees; e.g. a 320x480
      // pbuffer gives a 480x320 bitmap. The caller owns the returned bitmap.
      Bitmap newBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
      newBitmap.copyPixelsFromBuffer(readBitmapBufferRot90(width, height));
      return newBitmap;
    }
  }
}
