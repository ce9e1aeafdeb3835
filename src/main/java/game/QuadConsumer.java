package game;

/**
 * Receives four x/y coordinate pairs.
 */
public interface QuadConsumer {
	/**
	 * Takes four corners as consecutive x/y pairs.
	 */
	void accept(float x0, float y0, float x1, float y1,
			float x2, float y2, float x3, float y3);
}
