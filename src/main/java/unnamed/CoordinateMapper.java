package unnamed;

/** Maps a touch from view coordinates to the engine's. */
public interface CoordinateMapper {
	float mapX(float x);

	float mapY(float y);
}
