/*
 * A linear spell whose cast intersects an aim segment with the edges of MeteorSpell.WIDE_RECT,
 * then sends a LightningChain from the cast point to MeteorSpell.SEGMENTS[0].
 */
package game;

import app.geometry.Mathf;
import app.geometry.Shapes;
import app.geometry.Vector;

/** A Chain Lightning spell. */
final class ChainLightningType extends LinearAimer {

	ChainLightningType(final String spellWord) {
		super(100, spellWord, 19f);
	}

	@Override
	public void castEffect(
			final GameContext game, 
			final Caster user,
			final float xx, 
			final float yy, 
			final float dd, 
			final float cd) {

		SpellTypes.scratchA.setXY(xx, yy);
		// Aim segment reaching 1280 units from the cast point along dd.
		SpellTypes.scratchB.setXY(xx + 640 * 2 * Mathf.cosDeg(dd), yy + 640 * 2 * Mathf.sinDeg(dd));
		
		// walk the rectangle's edges until the aim line crosses one
		int i, k;
		// Stops at the first edge that yields an intersection, or after every edge; the scratch
		// vectors are shared statics.
		for (i=0, k=0; ((i<MeteorSpell.WIDE_RECT.length) && (k<=0)); i++) {
			final Vector a = MeteorSpell.WIDE_RECT[i];
			// The modulo wraps the last corner back to the first, which closes the rectangle.
			final Vector b = MeteorSpell.WIDE_RECT[ (i+1) % MeteorSpell.WIDE_RECT.length];
			final Vector c = MeteorSpell.SEGMENTS[k];
			final Vector d = MeteorSpell.SEGMENTS[k];
			// k grows only by what segmentIntersection returns, and any positive total ends the
			// loop.
			k += Shapes.segmentIntersection(SpellTypes.scratchA, SpellTypes.scratchB, a, b, c, d);
		}
		
		// The chain targets whatever SEGMENTS[0] holds after the loop.
		final Vector dp = MeteorSpell.SEGMENTS[0];
		
		game.getLevelView().addEntity( new LightningChain(game, user, xx, yy, dp.x, dp.y));
	}

}
