/*
 * A two-axis tilt source: Init starts it, GetX and GetY read its latest values, and Release stops
 * it.
 */
package labyrinth.input;

import android.content.Context;

public interface Acc {

	public void update(long deltaTime);

	public void Init(Context theContext);

	public void Release();

	public float GetX();

	public float GetY();

}
