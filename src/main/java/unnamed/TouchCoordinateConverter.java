package unnamed;

/** A view that converts its touches to the engine's 320x480 space maps them for ZTouch. */
public interface TouchCoordinateConverter extends CoordinateMapper {
	float convertX(float x);

	float convertY(float y);

	@Override
	default float mapX(final float x) {
		return convertX(x);
	}

	@Override
	default float mapY(final float y) {
		return convertY(y);
	}
}
