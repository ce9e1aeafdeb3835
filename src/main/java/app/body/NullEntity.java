package app.body;

import app.geometry.Bounds;

/**
 * Placeholder for removed slots. getShapeType 0 never matches a layer mask, and isStatic true
 * keeps step from counting it again.
 */
final class NullEntity extends BaseBody {

	private Bounds bounds;

	NullEntity() {
		this.bounds = new Bounds(0, 0);
	}

	@Override
	public final void step() {
	}

	@Override
	public final void collideWith(Body other) {
	}

	@Override
	public final boolean isStatic() {
		return true;
	}

	@Override
	public final Bounds getBounds() {
		return bounds;
	}

	@Override
	public final int getShapeType() {
		return 0;
	}

	@Override
	public final int getShapeType2() {
		return 0;
	}

	@Override
	public final int getShapeCount() {
		return 0;
	}

	@Override
	public final void integrate() {
	}

	@Override
	public final void collectOverlaps(Bounds bounds, ContactListener listener) {
	}

	@Override
	public final String toString() {
		return "nullEntity";
	}
}
