/*
 * Runs a timed volcano body that fires magma spurts and then fades out. Each step counts frames.
 * When the count reaches the current interval, the step either adds a MagmaBlob to the level view
 * and resets the count, or, once the fifth spurt's interval has passed, clears alive so isActive
 * reports false. step and render share frameCounter, burstCount and progressStep. render turns
 * them into a 0-to-1 progress that picks a grow-in, pulse or shrink-and-fade pose and moves a
 * smoke puff after each spurt. The rumble loop voice is requested on every step.
 */
package game;

import app.body.PhysicsBody;
import app.body.RegularPolyBody;
import app.geometry.Mathf;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * Spawns five MagmaBlob spurts at fixed intervals, then plays a fade and reports itself dead.
 */
public final class Volcano extends PhysicsBody implements Trackable {
    private GameContext world;
    private Image volcanoSprite;
    private Image smokeSprite;
    private Caster caster;
    private int layerIndex;
    /**
     * Math.round(7.5f) is 8, so the first spurt comes after 8 frames and later ones every 15.
     */
    private static final int initialDelay = Math.round(7.5f);
    private static final int intervalFrames = Math.round(15f);
    private static final int finalIntervalFrames = Math.round(15f);
    /**
     * frameCounter counts steps since the last spurt or since construction, currentInterval is the
     * count that triggers the next event, and burstCount is the number of spurts fired so far,
     * from 0 to 5.
     */
    private int frameCounter;
    private int currentInterval;
    private int burstCount;

    private float progressStep;
    /**
     * Each step is the reciprocal of its interval, so progress runs from 0 to 1 across the current
     * interval, e.g. 1/8 = 0.125 per frame.
     */
    private static final float initialProgressStep = 1f / initialDelay;
    private static final float intervalProgressStep = 1f / intervalFrames;
    private static final float finalProgressStep = 1f / finalIntervalFrames;
    private float velocityX;
    private float velocityY;
    private boolean alive = true;

    /**
     * A random angle picked at each spurt and held until the next, so each smoke puff turns a
     * different way.
     */
    private float smokeRotation;

    /**
     * A square outline built by regularPolygon with 4 sides, shared by every instance and passed
     * to the body constructor.
     */
    private static final Vector[] frames = RegularPolyBody.regularPolygon(4, 100f, 100f);
    private static int maxFrames = 30;

    public Volcano(GameContext world, Caster caster, float x, float y, float angle, float speed) {
        super(frames, true);
        this.world = world;
        this.caster = caster;
        this.layerIndex = ResourceIds.makeTileId(8, world.getSeed());

        // The body sits 43 units below the given point, the same offset VolcanoType uses for its
        // placement preview.
        setPosition(x, y - 43f);
        // The launch angle in degrees and the speed become x and y components that are kept for
        // the spurts: every MagmaBlob receives these same two values.
        this.velocityX = Mathf.cosDeg(angle) * speed;
        this.velocityY = Mathf.sinDeg(angle) * speed;

        frameCounter = 0;
        // The interval and the progress step are always set as a pair, so progress reaches 1
        // exactly when frameCounter reaches currentInterval.
        currentInterval = initialDelay;
        progressStep = initialProgressStep;
        volcanoSprite = world.getResourceManager().loadImage("spells/over/volcano.png");
        smokeSprite = world.getResourceManager().loadImage("spells/over/smoke_white_puff_1.png");

        world.getEffects().playSoundAlias("volcano_release.wav");
    }

    @Override
    public final Caster getTrackingId() {
        return caster;
    }

    @Override
    public final int getDrawOrder() {
        return layerIndex;
    }

    @Override
    public final boolean isActive() {
        return alive;
    }

    @Override
    public final void step() {
        // The count is raised before the check, so with an interval of 8 the check first passes on
        // the eighth step.
        frameCounter++;
        if (frameCounter >= currentInterval) {
            // The fifth spurt fires at frame 68 (8 + 4 × 15). One more 15-frame interval plays the
            // fade, so alive turns false at frame 83.
            if (burstCount == 5) {
                alive = false;
            }
            else {
                // Spurts start 100 units along y from this body and inherit its launch velocity.
                MagmaBlob spurt = new MagmaBlob(world, this, getPosition().x, getPosition().y + 100f, velocityX, velocityY);
                world.getLevelView().addEntity(spurt);
                // Resetting here restarts render's progress at 0 for the next pose.
                frameCounter = 0;
                burstCount++;
                smokeRotation = Mathf.nextFloat(360f);

                // After the fifth spurt the final interval times the fade, and when it runs out
                // the burstCount == 5 branch above ends the body.
                if (burstCount == 5) {
                    currentInterval = finalIntervalFrames;
                    progressStep = finalProgressStep;
                }
                else {
                    currentInterval = intervalFrames;
                    progressStep = intervalProgressStep;
                }
            }
        }

        // The base body step runs on every frame, including the one where alive turns false.
        super.step();

        world.getEffects().addVoice("volcano_rumble_loop.wav", 100);
    }

    @Override
    public final void render(float alpha) {
        // alpha is the fraction of the coming step, so the animation stays smooth between steps.
        float progress = (frameCounter + alpha) * progressStep;

        Vector position = getPosition(), velocity = getVelocity();

        QuadBatch.pushMatrix();
        // Position and angle are extrapolated by alpha times their velocities, in step with the
        // progress extrapolation.
        QuadBatch.translate(position.x + velocity.x * alpha, position.y + velocity.y * alpha);
        QuadBatch.rotate(getAngle() + getAngularVelocity() * alpha);

        float scale, opacity;
        // burstCount 0 grows in, 1 to 4 pulse, and 5 shrinks while opacity falls as (1 -
        // progress)².
        if (burstCount == 0) {
            // At progress 0, sin(-90°) = -1 gives a bounce of 0. At progress 1, sin(45°) ≈ 0.707
            // gives a bounce of about 0.854, the value the pulse branch starts from.
            float bounce = 0.5f + 0.5f * Mathf.sinDeg(-90f + 135f * progress);
            scale = Mathf.lerp(progress, 0.2f + bounce * 0.8f, 0.6f + bounce * 0.39999998f);
            opacity = 1f;
        }
        else if (burstCount < 5) {
            // A full 360° cycle per interval: at progress 0 and at progress 1 the bounce is 0.854
            // and the scale is 0.6 + 0.854 × 0.4 ≈ 0.94, so consecutive pulses join without a
            // jump.
            float bounce = 0.5f + 0.5f * Mathf.sinDeg(45f + 360f * progress);
            scale = 0.6f + bounce * 0.39999998f;
            opacity = 1f;
        }
        else {
            // The bounce starts at 0.854, where the last pulse ended, and reaches 0 at progress 1
            // because sin(270°) = -1. Opacity at progress 0.5 is 0.5² = 0.25.
            float bounce = 0.5f + 0.5f * Mathf.sinDeg(45f + 225f * progress);
            scale = Mathf.lerp(progress, 0.6f + bounce * 0.39999998f, bounce);
            float fade = 1f - progress;
            opacity = fade * fade;
        }

        // Width grows as height shrinks: a scale of 0.6 gives an x scale of 0.95.
        QuadBatch.scaleXY(0.75f + 0.5f * (1f - scale), scale);
        QuadBatch.translate(-volcanoSprite.halfWidth + 4f, -11f);
        QuadBatch.setColorScaled(Color.WHITE, opacity);
        volcanoSprite.draw();
        QuadBatch.popMatrix();

        // Smoke appears only after the first spurt and is timed by the same progress, so each puff
        // restarts at every spurt and the last one plays during the fade.
        if (burstCount > 0) {
            float smokeAlpha;
            if (progress > 0.33f) {
                // 1.4925373 is 1 / 0.67, so smoke alpha falls from 1 at progress 0.33 to 0 at
                // progress 1.
                float fade = 1f - (progress - 0.33f) * 1.4925373f;
                smokeAlpha = fade * fade;
            }
            else {
                smokeAlpha = 1f;
            }

            QuadBatch.setColorRgba(0f, 0f, 0f, smokeAlpha);
            QuadBatch.pushMatrix();
            // 2p - p² eases out: 0 at p = 0, 0.75 at 0.5 and 1 at 1, so the smoke rises fast, then
            // slows.
            float smokeY = 2f * progress - progress * progress;
            // The puff starts 110 units along y from the stepped position, 10 past the spurt
            // origin, and climbs by up to 25 more. Its scale grows from 2 to 5 over the interval.
            QuadBatch.translate(position.x, position.y + 100f + 10f + 25f * smokeY);
            QuadBatch.scale(2f + 3f * progress);
            QuadBatch.rotate(smokeRotation);
            QuadBatch.translate(-smokeSprite.halfWidth, -smokeSprite.halfHeight);
            smokeSprite.draw();
            QuadBatch.popMatrix();
        }
    }

    @Override
    public final int getLayer() {
        return 0;
    }

    @Override
    public final int getCollisionMask() {
        return 0;
    }

    @Override
    public final boolean isFinished() {
        return true;
    }
}
