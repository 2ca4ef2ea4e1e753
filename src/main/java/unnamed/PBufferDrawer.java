package unnamed;

/** Draws into a ZPBuffer before it is read back. */
public interface PBufferDrawer {
	void draw();
}
