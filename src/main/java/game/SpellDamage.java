package game;

import app.body.PhysicsBody;
import app.geometry.Mathf;
import app.geometry.Vector;
import java.util.List;

/**
 * Spell area damage calculator.
 *
 * <p>Casts rays from the blast centre against every target near it to
 * decide whether the blast reaches the target: one ray aimed at the
 * target plus eight at 45-degree steps.
 *
 * <ul>
 *   <li>Smallest hit fraction compared against the 100-unit blast radius</li>
 *   <li>Targets reached are pushed away from the centre and hit</li>
 *   <li>Adds a {@link EnergyOrbEffect} at the centre</li>
 * </ul>
 */
public final class SpellDamage {

	/**
	 * Entry 0 is re-aimed at each target. The tables are static and change on every call, so calls
	 * must not overlap.
	 */
	private static final float[] ANGLES_DEG = {0f, 0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f};
	private static final float[] COS_TABLE    = new float[SpellDamage.ANGLES_DEG.length];
	private static final float[] SIN_TABLE    = new float[SpellDamage.ANGLES_DEG.length];

	static {
		for (int i = 0; i < ANGLES_DEG.length; i++) {
			float angle = ANGLES_DEG[i];
			COS_TABLE[i] = Mathf.cosDeg(angle);
			SIN_TABLE[i] = Mathf.sinDeg(angle);
		}
	}

	private static final Vector scratchA = new Vector();
	private static final Vector scratchB = new Vector();

	/**
	 * Damages targets within a radius of {@code (x, y)},
	 * checking reach via raycasts.
	 */
	public static void damageEntitiesNear(
			GameContext game, float x, float y, Trackable owner, DamageType effect) {
		// Only target-layer bodies within 100 units of the centre are candidates.
		List hits = game.getLevelView().queryRect((int) x, (int) y, 100, Layer.ENEMY);
		for (int j = 0, m = hits.size(); j < m; j++) {
			Spell hit = (Spell) hits.get(j);

			PhysicsBody body = hit.self();

			// Skip targets too far away for the blast to reach
			float distToCenter = body.getPosition().distanceSquaredTo(x, y);
			// Compared squared: a body of radius 20 counts when its squared distance is at most
			// 120 * 120 = 14400.
			float maxDist = 100 + body.getRadius();
			float dist;
			if (distToCenter > maxDist * maxDist) {
				// A distance far above 100, so this target is skipped.
				dist = 9.999999E06f;
			} else {
				// Re-aim the first ray toward this specific entity
				float rot = Mathf.directionTo(x, y, body.getPosition().x, body.getPosition().y);
				SpellDamage.ANGLES_DEG[0] = rot;
				COS_TABLE[0] = Mathf.cosDeg(rot);
				SIN_TABLE[0] = Mathf.sinDeg(rot);
				// Starts at the full ray length. Each cast is limited to the nearest hit so far,
				// and the smallest fraction wins.
				dist = 1f;

				scratchA.setXY(x, y);

				for (int i = 0; i < ANGLES_DEG.length; i++) {
					scratchB.setXY(COS_TABLE[i] * 100 + x,
							SIN_TABLE[i] * 100 + y);
					float fraction = body.raycast(scratchA, scratchB, dist);
					if (fraction < dist) {
						dist = fraction;
					}
				}

				// A fraction under 0.999 counts as a hit and becomes units, so 0.4 is 40 units.
				if (dist < 0.999f) {
					dist *= 100;
				} else {
					dist = 9.999999E06f;
				}
			}

			if (dist < 100) {
				float rot = Mathf.directionTo(x, y, hit.getPosition().x, hit.getPosition().y);
				// A fixed scale of 1, so the hit direction is a unit vector.
				float scale = 1f;
				float vx = scale * Mathf.cosDeg(rot);
				float vy = scale * Mathf.sinDeg(rot);
				hit.push(rot, 1f);

				hit.applyHit(owner, 100, vx, vy, effect);
			}
		}

		EnergyOrbEffect spark = new EnergyOrbEffect(game, x, y);
		game.getLevelView().addEntity(spark);
	}

}
