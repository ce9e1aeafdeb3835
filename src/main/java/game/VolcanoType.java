/*
 * Volcano spell type. castEffect builds a Volcano at the aim point, with the aim angle and length
 * as launch angle and speed, and adds it to the level. updateEffect draws a grey preview of the
 * volcano sprite at the place point, then lets the base aimer do its own drawing.
 */
package game;

import app.graphics.QuadBatch;
import app.texture.Image;

final class VolcanoType extends ProjectileAimer {

	VolcanoType(final String spellWord) {
		super(151, spellWord);
		resetOffset();
	}

	@Override
	public void castEffect(
			final GameContext game,
			final Caster user,
			final float aimXX, 
			final float aimYY, 
			final float aimDeg, 
			final float aimLen) {

		// aimLen becomes the spurt speed, so a longer aim launches faster spurts.
		final Volcano vs = new Volcano(game, user, aimXX, aimYY, aimDeg, aimLen);
		game.getLevelView().addEntity(vs);
	}
	
	@Override
	public final void updateEffect(
			final GameContext game,
			final float placeXX, 
			final float placeYY, 
			final float aimDeg, 
			final float aimLen2, 
			final float scale) {
		
		// Translucent grey tint for the placement preview.
		QuadBatch.setColorRgba(0.65f, 0.65f, 0.65f, 0.65f);
		QuadBatch.pushMatrix();

		// Drawn 43 units below the place point, snapped to whole units.
		QuadBatch.translate((int)placeXX, (int)(placeYY - 43));
		
		Image is;
		is = game.getResourceManager().loadImage("spells/over/volcano.png");
		QuadBatch.scaleX(0.75f);
		// Shifts left by half the width to center the scaled image.
		QuadBatch.translateX(-is.halfWidth);
		is.draw();

		// Popped before the base update, so the scale and offset do not affect its drawing.
		QuadBatch.popMatrix();

		super.updateEffect(game, placeXX, placeYY, aimDeg, aimLen2, scale);
	}

}
