package game;

import app.geometry.Mathf;
import app.graphics.Color;

/**
 * A green shot.
 *
 * <ul>
 *   <li><b>Base color:</b> {@code 0.2f, 0.8f, 0.2f} (green) when the
 *       default color would be white</li>
 *   <li><b>Death effect:</b> spawns a {@link StinkCloud}
 *       at the projectile's position</li>
 * </ul>
 */
public final class GreenProjectile extends Defaults {

	public GreenProjectile(GameContext game, float x, float y) {
		super(game, x, y);
		this.setHealth(100);
	}

	@Override
	public Color getTint() {
		Color result = super.getTint();
		// An identity check: only the shared WHITE instance is replaced by green.
		if (result == Color.WHITE) {
			result = COLOR;
		}
		return result;
	}

	private static final Color COLOR = new Color(0.2f, 0.8f, 0.2f);

	@Override
	public void explode(Trackable body, float nx, float ny, DamageType effect) {
		super.explode(body, nx, ny, effect);

		// The cloud starts at the projectile and moves 5 units per tick along the hit
		// direction.
		float angle = Mathf.angle(nx, ny);
		StinkCloud ring = new StinkCloud(this.game, body,
			this.getPosition().x, this.getPosition().y,
			angle,
			5*Mathf.cosDeg(angle), 5*Mathf.sinDeg(angle));
		this.game.getLevelView().addEntity(ring);
	}

}
