/*
 * Stand-in for the offscreen EGL buffer and the engine's read-back (see Engine): the buffer is a
 * picture of the read-back's size, current on the thread that made it as an EGL context is, and
 * the read-back hands over its pixels.
 */
package engine;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import se.cyreno.common.ZPBuffer;

import unnamed.PBufferDrawer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(ZPBuffer.class)
public class ShadowZPBuffer {

	@RealObject private ZPBuffer buffer;
	private Bitmap picture;

	@Implementation
	protected void __constructor__(int width, int height, PBufferDrawer drawer) {
		ReflectionHelpers.setField(buffer, "width", width);
		ReflectionHelpers.setField(buffer, "height", height);
		ReflectionHelpers.setField(buffer, "drawer", drawer);
		// The read-back turns the buffer a quarter, so the picture is kept the way it comes out.
		picture = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
		Engine.makePBufferCurrent(picture);
	}

	@Implementation
	protected Buffer readBitmapBufferRot90(int width, int height) {
		ByteBuffer pixels = ByteBuffer.allocate(picture.getByteCount());
		picture.copyPixelsToBuffer(pixels);
		pixels.rewind();
		return pixels;
	}

	@Implementation
	protected void destroy() {
		Engine.makePBufferCurrent(null);
	}
}
