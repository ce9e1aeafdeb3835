/*
 * Chain lightning effect: a bolt strikes a first target, then every SEGMENT ticks jumps to the
 * best nearby enemy it has not hit yet. Jumping stops when the link limit is reached, no target is
 * found or a hit is refused. The nodes list holds the start anchor followed by each struck target.
 * step advances the counters and adds links, while render draws a fading bolt between each pair of
 * nodes and a burst on each node. Images and scratch vectors are static, so every chain shares
 * them, and the images load on the first construction.
 */
package game;

import app.body.Body;
import app.body.PhysicsBody;
import app.body.RegularPolyBody;
import app.body.SpatialWorld;
import app.body.TileMapLoader;
import app.graphics.QuadBatch;
import app.texture.Image;
import app.texture.Texture;
import app.geometry.Mathf;
import app.geometry.Vector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LightningChain extends PhysicsBody implements Trackable {

    private static Image lightningTex;
    private static Image burstTex;
    private static Image jacobTex;
    /**
     * Reciprocal of the lightning image's vertex width, so a length in units times uvScale gives
     * how many texture widths it covers.
     */
    private static float uvScale;

    private static final int SEGMENT = 7;
    private static final float SEGMENT_INV = 1.0f / SEGMENT;
    private static final int CHAIN_LENGTH = SEGMENT * 3;
    /**
     * 21 * 1.2 = 25.2, which rounds to 25 ticks of fade.
     */
    private static final int FADE_LENGTH = Math.round((float) CHAIN_LENGTH * 1.2f);
    private static final DamageType boltStyle = new DamageType(Element.ELECTRIC);
    private static final Vector[] burstSprites = RegularPolyBody.regularPolygon(4, 50.0f, 50.0f);
    private static final Vector chainStart = new Vector();
    private static final Vector chainEnd = new Vector();
    private static final Vector startUpper = new Vector();
    private static final Vector endUpper = new Vector();
    private static final Vector startLower = new Vector();
    private static final Vector endLower = new Vector();
    private static final Vector offset = new Vector();
    private static final Vector scratchA = new Vector();
    private static final Vector scratchB = new Vector();

    private Caster owner;
    private int power;
    private int maxLinks;
    private boolean silent;
    private GameContext context;
    private int shapeType3;
    private List nodes = new ArrayList();
    /**
     * Counts down from SEGMENT after each link. A jump is tried only on the tick it reaches zero,
     * so after a failed search it goes negative and no later jump happens.
     */
    private int ageTicks = 0;
    /**
     * Each link resets this to SEGMENT + FADE_LENGTH = 32, so the chain stays active for 32 ticks
     * after its last link.
     */
    private int lifeTicks = FADE_LENGTH;

    private float nextOffset;
    private float drawOffset;
    private float rotation;
    private float jacobScale;

    private LightningChain(
            GameContext context,
            Caster owner,
            float startX,
            float startY,
            float endX,
            float endY,
            Spell startTarget,
            int power,
            int range,
            boolean silent
    ) {
        super(true);
        this.context = context;
        this.owner = owner;
        this.power = power;
        // maxLinks does not count the anchor: linking continues while nodes.size() is below
        // maxLinks + 1, so range 5 allows up to five struck targets.
        this.maxLinks = range;
        this.silent = silent;

        if (lightningTex == null) {
            TileMapLoader resources = context.getResourceManager();
            lightningTex = resources.loadImage("spells/over/lightning_chain.png");
            burstTex = resources.loadImage("spells/over/lightning_burst.png");
            jacobTex = resources.loadImage("spells/over/lightning_jacob.png");
            float[] vertices = lightningTex.getVertices();
            uvScale = 1.0f / (vertices[2] - vertices[0]);
        }

        this.shapeType3 = ResourceIds.makeTileId(3, context.getSeed());
        this.setVertices(burstSprites);
        this.setPosition(startX, startY);
        // Anchor node at the start point. Every entry of nodes is later cast to Spell, and it
        // counts toward the link limit.
        this.nodes.add(new AntActor(context, startX, startY));

        if (startTarget != null) {
            this.linkTo(startTarget);
        } else {
            this.seekFirstTarget(startX, startY, endX, endY);
        }
    }

    public LightningChain(
            GameContext context,
            Caster owner,
            float startX,
            float startY,
            float endX,
            float endY
    ) {
        // Defaults: no given target, so the first target is sought along the start-to-end line,
        // with power 100, range 5 and sound on.
        this(context, owner, startX, startY, endX, endY, null, 100, 5, false);
    }

    public LightningChain(
            GameContext context,
            Caster owner,
            float startX,
            float startY,
            Spell startTarget,
            int damage,
            int range,
            boolean silent
    ) {
        // The end point equals the start; only seekFirstTarget reads it, and that runs only when
        // startTarget is null.
        this(context, owner, startX, startY, startX, startY, startTarget, damage, range, silent);
    }

    @Override
    public final Caster getTrackingId() {
        return this.owner;
    }

    private void seekFirstTarget(float startX, float startY, float endX, float endY) {
        Spell target = null;
        chainStart.setXY(startX, startY);
        chainEnd.setXY(endX, endY);

        // Two extra rays, shifted sideways by 16 units, so targets just beside the line are hit too
        float angle = Mathf.directionTo(startX, startY, endX, endY) + 90.0f;
        offset.setXY(Mathf.cosDeg(angle), Mathf.sinDeg(angle));
        offset.scaleInPlace(16.0f);
        startUpper.setXY(chainStart.x + offset.x, chainStart.y + offset.y);
        endUpper.setXY(chainEnd.x + offset.x, chainEnd.y + offset.y);
        startLower.setXY(chainStart.x - offset.x, chainStart.y - offset.y);
        endLower.setXY(chainEnd.x - offset.x, chainEnd.y - offset.y);
        // Raycast results are fractions along the line. Passing the best fraction so far as the
        // limit means a later body counts only if it is hit nearer the start.
        float minRaycast = 1.0f;

        // The box spans the side rays too, so a target near either of them is tested.
        List query = this.context.getLevelView().queryRectF(
                Mathf.min(startUpper.x, endUpper.x, startLower.x, endLower.x),
                Mathf.min(startUpper.y, endUpper.y, startLower.y, endLower.y),
                Mathf.max(startUpper.x, endUpper.x, startLower.x, endLower.x),
                Mathf.max(startUpper.y, endUpper.y, startLower.y, endLower.y), Layer.ENEMY);
        Iterator iterator = query.iterator();

        while (iterator.hasNext()) {
            Body contactBody = (Body) iterator.next();
            if (contactBody instanceof Spell) {
                Spell contact = (Spell) contactBody;
                if (contact.isAlive() && contact.isAttackable()) {
                    PhysicsBody contactShape = contact.self();
                    float raycast = contactShape.raycast(chainStart, chainEnd, minRaycast);
                    // A result equal to the limit means no nearer hit on the centre ray, so the
                    // upper and then the lower side ray are tried.
                    if (raycast == minRaycast) {
                        raycast = contactShape.raycast(startUpper, endUpper, minRaycast);
                        if (raycast == minRaycast) {
                            raycast = contactShape.raycast(startLower, endLower, minRaycast);
                        }
                    }

                    if (raycast < minRaycast) {
                        minRaycast = raycast;
                        target = contact;
                    }
                }
            }
        }

        if (target == null) {
            // With no enemy on the line, a placeholder actor at the end point becomes the target,
            // so the bolt still reaches where it was aimed.
            target = new AntActor(this.context, endX, endY);
        }

        this.linkTo(target);
    }

    @Override
    public final int getDrawOrder() {
        return this.shapeType3;
    }

    private void linkTo(Spell newTarget) {
        if (!this.silent) {
            this.context.getEffects().playSoundAlias("chain_lightning_zap.wav");
        }

        this.ageTicks = SEGMENT;
        this.lifeTicks = SEGMENT + FADE_LENGTH;
        Spell prevTarget = (Spell) this.nodes.get(this.nodes.size() - 1);
        this.nodes.add(newTarget);
        float deltaX = (newTarget.getPosition().x - prevTarget.getPosition().x);
        float deltaY = (newTarget.getPosition().y - prevTarget.getPosition().y);

        if (!newTarget.applyHit(this, this.power, deltaX, deltaY, boltStyle)) {
            // A refused hit sets maxLinks to -1, which makes the size check in step always false,
            // so no more jumps follow while the existing bolts fade.
            this.maxLinks = -1;
        }
    }

    @Override
    public final boolean isActive() {
        return this.lifeTicks > 0;
    }

    @Override
    public final void render(float delta) {
        // Restarting from nextOffset each frame keeps the texture phase steady between steps, even
        // though the tiling loop below changes drawOffset.
        this.drawOffset = this.nextOffset;

        int nodeCount = this.nodes.size();

        // Bolts between consecutive nodes, newest first; each older one is SEGMENT ticks further faded
        float age = SEGMENT - this.ageTicks + delta;
        // age is the ticks since the newest bolt appeared plus the frame fraction; right after a
        // link ageTicks is 7, so the newest bolt starts at delta. Bolts stop once age reaches
        // SEGMENT + CHAIN_LENGTH = 28.
        for (int i = nodeCount - 1; i > 0 && age < SEGMENT + CHAIN_LENGTH; age += (float) SEGMENT, i--) {
            float fromX = ((Spell) this.nodes.get(i - 1)).getPosition().x;
            float fromY = ((Spell) this.nodes.get(i - 1)).getPosition().y;
            float toX = ((Spell) this.nodes.get(i)).getPosition().x;
            float toY = ((Spell) this.nodes.get(i)).getPosition().y;
            float angle = Mathf.directionTo(fromX, fromY, toX, toY);
            float length = Mathf.distance(fromX, fromY, toX, toY);
            float brightness = 1.0F;
            // Full brightness for the first SEGMENT ticks, then a linear fade to 0 over
            // CHAIN_LENGTH: at age 10 brightness is 1 - 3/21, about 0.86.
            if (age > SEGMENT) {
                brightness = Mathf.remap(age - SEGMENT, 0.0F, CHAIN_LENGTH, 1.0F, 0.0F);
            }

            Image cache = lightningTex;
            Texture texture = cache.getTextures()[0];
            float[] texCoords = cache.getTexCoords();
            float[] vertices = cache.getVertices();
            float minU = texCoords[0];
            float minV = texCoords[1];
            float maxU = texCoords[2];
            float maxV = texCoords[3];
            float minX = vertices[0];
            float minY = vertices[1];
            float maxX = vertices[2];
            float maxY = vertices[3];
            QuadBatch.pushMatrix();
            QuadBatch.setColorRgba(brightness, brightness, brightness, 0.25F * brightness);
            QuadBatch.translate(fromX, fromY);
            QuadBatch.rotate(angle);
            // Shifts the image by half its height so the bolt is centred on the line between the
            // two nodes.
            QuadBatch.translateY(-cache.halfHeight);
            QuadBatch.bindTexture(texture);
            float vertWidth = maxX - minX;
            float uvWidth = maxU - minU;
            int currentX = 0;
            int targetX = Math.round(length);

            // Tile the texture along the bolt, carrying the texture offset over to the next bolt
            while (currentX < targetX) {
                // fillPct is the share of one texture width to draw next: either the rest of the
                // current tile or what the bolt still needs. With vertex width 64, offset 0.5 and
                // length 100, quads end at 32, 96 and 100, and the last one leaves an offset of
                // 0.0625 for the next bolt.
                float fillPct = Math.min(1.0F - this.drawOffset, (targetX - currentX) * uvScale);
                int endX = currentX + Math.round(fillPct * vertWidth);
                float startU = minU + this.drawOffset * uvWidth;
                float endU = minU + (this.drawOffset + fillPct) * uvWidth;
                QuadBatch.drawQuad(currentX - 0.25F, minY, endX, maxY, startU, minV, endU, maxV);
                if (endX >= targetX) {
                    this.drawOffset += fillPct;
                } else {
                    this.drawOffset = 0.0F;
                }
                currentX = endX;
            }

            QuadBatch.popMatrix();
        }

        // Bursts on each node; the two newest nodes share the same age
        float burstAge = SEGMENT - this.ageTicks + delta;
        // The update leaves burstAge unchanged after the newest node, then adds SEGMENT for each
        // older node. Bursts stop at SEGMENT + FADE_LENGTH = 32.
        for (int i = nodeCount; i > 0 && burstAge < SEGMENT + FADE_LENGTH; burstAge = i != nodeCount ? SEGMENT + burstAge : burstAge, i--) {
            boolean firstNode = i == 1;
            float x = ((Spell) this.nodes.get(i - 1)).getPosition().x;
            float y = ((Spell) this.nodes.get(i - 1)).getPosition().y;
            float brightness = 0.8F;
            float scale;
            if (burstAge > SEGMENT) {
                float fade = burstAge - SEGMENT;
                brightness = Mathf.remap(fade, 0.0F, FADE_LENGTH, 0.8F, 0.0F);
                scale = Mathf.remap(fade, 0.0F, FADE_LENGTH, 1.0F, 0.76F);
            } else {
                // While young, a burst grows from 0.76 to full size over SEGMENT ticks: burstAge
                // 3.5 gives 0.5 and a scale of 0.88. Afterwards it shrinks back to 0.76 while
                // fading.
                scale = Mathf.remap(SEGMENT_INV * burstAge, 0.0F, 1.0F, 0.76F, 1.0F);
            }

            if (firstNode) {
                brightness = Math.min(1.0F, brightness * 1.5F);
            }

            QuadBatch.setColorRgba(brightness, brightness, brightness, 0.25F * brightness);
            QuadBatch.pushMatrix();
            QuadBatch.translate(x, y);
            QuadBatch.scale(scale);
            QuadBatch.rotate(this.rotation);
            QuadBatch.pushMatrix();
            QuadBatch.translate(-burstTex.halfWidth, -burstTex.halfHeight);
            burstTex.draw();
            QuadBatch.popMatrix();
            // The jacob sprite is drawn after the burst's centring offset is popped, so it starts
            // at the node and points along the random rotation, with its length set by jacobScale.
            QuadBatch.scale(this.jacobScale);
            QuadBatch.translateY(-jacobTex.halfHeight);
            jacobTex.draw();
            QuadBatch.popMatrix();
        }
    }

    /**
     * Returns the live, attackable enemy near from that is not in exclude and has the smallest
     * surface gap below 90, or null if there is none. The scratch vectors are static, so their
     * values hold only during one call.
     */
    public static Spell findNextTarget(Spell from, List exclude, SpatialWorld world) {
        scratchA.set(from.getPosition());
        List nearby = world.queryRect((int) scratchA.x, (int) scratchA.y, 91, Layer.ENEMY);
        Spell bestTarget = null;

        float bestScore = 90.0F;
        PhysicsBody myShape = from.self();
        float rMe = myShape.getRadius();

        Iterator iterator = nearby.iterator();

        while (iterator.hasNext()) {
            Body obj = (Body) iterator.next();
            if (obj instanceof Spell) {
                Spell candidate = (Spell) obj;

                if (candidate.isAlive() && candidate.isAttackable() && !exclude.contains(candidate)) {
                    float dist = Mathf.distance(from.getPosition(), candidate.getPosition());

                    PhysicsBody candShape = candidate.self();
                    float rOther = candShape.getRadius();

                    // Quick rejection: if the centre distance minus both radii is already no
                    // better than the best score, the raycasts are skipped.
                    if (dist - rMe - rOther >= bestScore) continue;

                    scratchB.set(candidate.getPosition());
                    float upperScore = myShape.raycast(scratchB, scratchA, 1.0f);
                    float lowerScore = candShape.raycast(scratchA, scratchB, 1.0f);

                    // Each raycast is the fraction at which the line meets the far body's shape,
                    // so this score is the distance between the two surface points along the
                    // centre line. With dist 100 and fractions 0.8 and 0.9 it is 100 * 0.7 = 70,
                    // which beats the starting cutoff of 90.
                    float score = dist * (lowerScore + upperScore - 1.0f);

                    if (score < bestScore) {
                        bestTarget = candidate;
                        bestScore = score;
                    }
                }
            }
        }

        return bestTarget;
    }

    @Override
    public final void step() {
        --this.lifeTicks;
        --this.ageTicks;
        // Jumps only on the tick ageTicks reaches zero, SEGMENT ticks after the last link, and
        // only while nodes has fewer than maxLinks + 1 entries. Every node so far is excluded, the
        // anchor included.
        if (this.ageTicks == 0 && this.nodes.size() < this.maxLinks + 1) {
            Spell nextTarget = findNextTarget((Spell) this.nodes.get(this.nodes.size() - 1), this.nodes, this.context.getLevelView());
            if (nextTarget != null) {
                this.linkTo(nextTarget);
            }
        }

        // Rolls new jitter for the texture offset, burst rotation and jacob scale; render reads
        // these values.
        this.nextOffset = Mathf.nextFloat(1.0f);
        this.rotation = Mathf.nextFloat(360.0f);
        this.jacobScale = Mathf.nextFloat(0.322f, 1.6F);
        super.step();
    }

    @Override
    public final boolean isFinished() {
        return true;
    }

    @Override
    public final int getLayer() {
        return 0;
    }

    @Override
    public final int getCollisionMask() {
        return 0;
    }
}
