package app.body;

import app.geometry.Bounds;

/**
 * Placeholder for removed slots. getLayer 0 never matches a layer mask, and isActive true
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
	public final boolean isActive() {
		return true;
	}

	@Override
	public final Bounds getBounds() {
		return bounds;
	}

	@Override
	public final int getLayer() {
		return 0;
	}

	@Override
	public final int getDrawOrder() {
		return 0;
	}

	@Override
	public final int getCollisionMask() {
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
