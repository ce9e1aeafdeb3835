/*
 * Plays a one-shot blast at a fixed point with three layers: smoke, an expanding shockwave and a
 * central orb, all sharing one random rotation. step counts frames, and isActive stays true until
 * that count reaches the duration. render turns frame plus dt into a progress value f from 0 to
 * about 1, which sets each layer's scale and alpha.
 */
package game;

import app.geometry.Mathf;
import app.body.BaseBody;
import app.body.TileMapLoader;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class EnergyOrbEffect extends BaseBody {
	
	/**
	 * 180 / 8 = 22.5 rounds to 23 frames; FRAME_SCALE = 1/23 turns a frame count into progress.
	 */
	private static final int DURATION_FRAMES = Math.round((float)(60 * 3) / 8f);
	private static final float FRAME_SCALE = 1f / DURATION_FRAMES;
	
	private int frame;
	private float alpha = 0.7f;
	private final float rotation;
	private final float radius;
	private final float originX;
	private final float originY;
	private Image orbSprite;
	private Image smokeSprite;
	private Image shockwaveSprite;
	private int seed;
	
	public EnergyOrbEffect(GameContext context, float originX, float originY) {
		this.originX = originX;
		this.originY = originY;
		this.rotation = Mathf.nextFloat(360f);
		this.radius = 160f;
		final TileMapLoader loader = context.getResourceManager();
		this.orbSprite = loader.loadImage("spells/over/energy_orb_blast.png");
		this.smokeSprite = loader.loadImage("spells/over/energy_orb_smoke.png");
		this.shockwaveSprite = loader.loadImage("spells/over/energy_orb_shockwave.png");
		this.seed = ResourceIds.makeTileId(13, context.getSeed());	
	}
		
	@Override
	public final void step() {		
		this.frame++;
	}
	
	@Override
	public final boolean isActive() {	
		return this.frame < DURATION_FRAMES;
	}

	@Override
	public final int getDrawOrder() {		
		return this.seed;
	}
	
	@Override
	public final void render(float dt) {
		final float f = (frame + dt) * FRAME_SCALE;
		QuadBatch.pushMatrix();		
		QuadBatch.translate(this.originX, this.originY);
		// Base scale of 160/28 ≈ 5.71; each layer's own scale multiplies this.
		QuadBatch.scale(this.radius * (1f / 28f));
		QuadBatch.rotate(this.rotation);				
		final float s;
		final float a;
		// For the first 18% of the effect, normalized = f / 0.18 (5.5556 = 1/0.18), so s grows
		// quadratically from 0 to 0.7 at full alpha. After that, alpha falls linearly to 0 while s
		// grows from 0.7 to 1.0.
		if (f < 0.18f) {
			final float normalized = 5.55555555556f * f;
			s = normalized * normalized * 0.7f;
			a = 1f;
		} else {
			final float normalized = (f - 0.18f) * (1f / (1f - 0.18f));
			a = 1f - normalized;
			s = 0.7f + 0.3f * normalized;			
		}
		QuadBatch.setColorRgba(a, a, a, a);
		
		//smoke
		QuadBatch.pushMatrix();
		QuadBatch.scale(s * 1.4f);
		QuadBatch.translate(-smokeSprite.halfWidth, -smokeSprite.halfHeight);
		smokeSprite.draw();
		QuadBatch.popMatrix();
		
		//shockwave
		if (f < 0.54f) {
			QuadBatch.pushMatrix();						
			final float s2 = f * (1f / 0.54f);
			float a2;
			// Full alpha until 60% of the shockwave's span, then (2.5·(1−s2))² falls from 1 at s2
			// = 0.6 to 0 at s2 = 1, e.g. 0.25 at s2 = 0.8.
			if (s2 > 0.6f) {
				a2 = 2.5f * (1f - s2);
				a2 *= a2;
			} else {
				a2 = 1f;
			}
			QuadBatch.setColorRgba(a2, a2, a2, 0.75f * a2);
			QuadBatch.scale(0.90f * s2 * s2);
			QuadBatch.translate(-shockwaveSprite.halfWidth, -shockwaveSprite.halfHeight);
			shockwaveSprite.draw();
			QuadBatch.popMatrix();
		}
				
		//energy_orb_blast		
		if (f < 0.72f) {
			QuadBatch.setColorRgba(1f, 1f, 1f, 1f);
			// The orb grows as ss²·0.7 up to 0.7 at f = 0.18, then shrinks as (1−ss²)·0.7,
			// reaching 0 at f = 0.72, where it stops being drawn.
			if (f < 0.18f) {
				final float ss = 5.555555556f * f;				
				QuadBatch.scale(ss*ss*alpha);
			} else {
				final float ss = (f - 0.18f) * (1f / 0.54f);
				QuadBatch.scale((1f - ss*ss)*alpha);
			}			
			QuadBatch.translate(-orbSprite.halfWidth, -orbSprite.halfHeight);
			orbSprite.draw();
		}
		QuadBatch.popMatrix();
	}	

}
