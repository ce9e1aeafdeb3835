/*
 * Builds a stage's schedule of enemies and tracks whether the stage is won or lost. Both load,
 * which decodes a bit-packed description, and initTestStage, which builds hard-coded stages, call
 * reset first and session.startStage last. Each scheduled spell is queued in entities with the
 * queue's current score. update advances that queue and the session each tick. checkOutcome then
 * derives the status from pending entities, active spells, the threat list and the session's
 * state. COMPLETED is final once set.
 */
package game;

import app.util.AppClock;
import app.util.io.BitInputStream;
import app.geometry.Mathf;
import app.geometry.Vector;
import app.body.Body;
import app.body.PhysicsBody;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Stage {

    private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(Stage.class);

    /**
     * Holds spells that are scheduled but not yet counted as active. Its pendingCount is added to
     * the session's active spells both for the remaining count and for the completion test.
     */
    private ScoreQueue entities;
    private Random random;
    private StageSession session;

    /**
     * Kept to 16 bits by nextId and set to 0 by reset, so the first id after a reset is 1.
     */
    private int idCounter;
    private int goalX;
    private int goalY;
    private int goalRadius;

    private SpellType staffSpell = SpellTypes.FIREBALL;
    private SpellType skySpell = SpellTypes.CHAIN_LIGHTNING;
    private SpellType groundSpell = SpellTypes.GRASS_BLADE;
    private StageOutcome status;
    private int spellLimit;

    private GameContext game;
    private TrailEffect puppetSprite;
    private PhysicsBody floorBody;
    /**
     * Queue of threatening spells whose front entry is the current threat. Inactive entries are
     * dropped only when they reach the front.
     */
    private List threats = new ArrayList();

    public Stage(GameContext parent) {
        game = parent;
        puppetSprite = new TrailEffect(parent.getResourceManager().loadImage("skeleton/WaspPuppet01e1psd_0010.png").getTextures()[0]);
        // A static floor polygon, spanning x from -800 to 2400 and y from 0 to 20, that reset
        // re-adds to the level view.
        floorBody = new IdleSpellState(this, Vector.fromPairs(-800f, 0f, -800f, 20f, 2400f, 20f, 2400f, 0f));
        entities = new ScoreQueue(parent);
        random = new Random();
        session = new StageSession(parent);
    }

    public final List getQueuedItems() {
        return entities.getQueuedItems();
    }

    public final int nextId() {
        // The mask wraps the counter, so after 65535 the next id is 0.
        idCounter = (idCounter + 1) & 0xffff;
        return idCounter;
    }

    public final Random getRandom() {
        return random;
    }

    public final TrailEffect getTrailEffect() {
        return puppetSprite;
    }

    public final int getRemainingCount() {
        return session.getActiveSpells().size() + entities.pendingCount();
    }

    /**
     * Releases the queue's next beat before the session's scorers tick.
     */
    public final void update() {
        entities.advanceBeat();
        session.tickScorers();
    }

    public final StageOutcome checkOutcome() {
        // True when nothing is queued and no spell is active. That is the win condition, and it
        // also stops the out-of-spells check below.
        boolean flag = entities.pendingCount() == 0 && session.getActiveSpells().size() == 0;
        if (flag && status == StageOutcome.IN_PROGRESS) {
            status = StageOutcome.COMPLETED;
        }
        // Returning here keeps a finished stage finished, even if a threat or an empty session
        // would otherwise fail it.
        if (status == StageOutcome.COMPLETED) {
            return status;
        }
        if (getCurrentThreat() != null) {
            session.endZappy();
            // Checked again after endZappy, so contact failure is set only if an active threat
            // still remains afterwards.
            if (getCurrentThreat() != null) {
                status = StageOutcome.FAILED_ON_CONTACT;
            }
        }
        // Runs only while still in progress, so an earlier FAILED_ON_CONTACT skips it. It is
        // reached when the session is finished but enemies remain.
        if (session.isFinished() && !flag && status == StageOutcome.IN_PROGRESS) {
            // The flag is reused: it now records whether any level body is an Expirable that
            // reports finished.
            flag = false;
            List list = game.getLevelView().queryAll();
            int i = 0;
            int j;
            for (j = list.size(); i < j; i++) {
                Body body = (Body) list.get(i);
                if (!(body instanceof Expirable) || !((Expirable) body).isFinished()) {
                    continue;
                }
                flag = true;
                break;
            }

            // If such a body exists, the verdict waits for a later call. Otherwise an active zappy
            // gets another tick, and only without one does the stage fail for lack of spells.
            if (!flag) {
                if (session.isZappyActive()) {
                    session.tickZappy();
                } else {
                    status = StageOutcome.FAILED_OUT_OF_SPELLS;
                }
            }
        }
        return status;
    }

    public final Spell getCurrentThreat() {
        // Drop threats from the front that are no longer active.
        for (; threats.size() > 0 && !((Spell) threats.get(0)).isActive(); threats.remove(0)) {
        }
        return threats.size() <= 0 ? null : (Spell) threats.get(0);
    }

    public final void addThreat(Spell spell) {
        // Threats added after completion are ignored, so they cannot fail a won stage.
        if (status == StageOutcome.COMPLETED) {
            return;
        } else {
            threats.add(spell);
            return;
        }
    }

    public final SpellType getStaffSpell() {
        return staffSpell;
    }

    public final SpellType getSkySpell() {
        return skySpell;
    }

    public final SpellType getGroundSpell() {
        return groundSpell;
    }

    public final int getGoalX() {
        return goalX;
    }

    public final int getGoalY() {
        return goalY;
    }

    public final int getGoalRadius() {
        return goalRadius;
    }

    public final StageOutcome getStatus() {
        return status;
    }

    public final StageSession getSession() {
        return session;
    }

    /**
     * The level view is cleared before the floor and puppet are re-added. The fixed seed makes
     * draws from this generator repeat between loads unless a stage reseeds it. The staff,
     * sky and ground spells are not touched here.
     */
    private void reset() {
        game.getLevelView().clearAll();
        game.getLevelView().addEntity(floorBody);
        game.getLevelView().addEntity(puppetSprite);
        puppetSprite.reset();
        entities.reset();
        random.setSeed(1337L);
        idCounter = 0;
        // Must be IN_PROGRESS so that checkOutcome can move the stage to COMPLETED or to a
        // failure.
        status = StageOutcome.IN_PROGRESS;
        threats.clear();
    }

    public final void load(byte data[], EquipmentStatus equipment) throws IOException {
        reset();
        AppClock.now();
        BitInputStream reader = new BitInputStream(data);
        // The header is the goal circle as three 24-bit values, then a 16-bit spell limit, then
        // three 16-bit spell ids.
        goalX = reader.readBits(24);
        goalY = reader.readBits(24);
        goalRadius = reader.readBits(24);
        spellLimit = reader.readBits(16);
        staffSpell = SpellType.fromId(reader.readBits(16));
        skySpell = SpellType.fromId(reader.readBits(16));
        groundSpell = SpellType.fromId(reader.readBits(16));
        // There are up to 255 paths, each with up to 255 points stored as two ints. Each path
        // needs at least two points, since the spline needs four control points.
        int pathCount = reader.readBits(8);
        PathCurve paths[] = new PathCurve[pathCount];
        for (int k = 0; k < pathCount; k++) {
            // An 8-bit count. A count of 0 makes points[pointCount - 1] below throw
            // ArrayIndexOutOfBoundsException.
            int pointCount = reader.readBits(8);
            Vector points[] = new Vector[pointCount];
            for (int p = 0; p < pointCount; p++) {
                int px = reader.readInt();
                int py = reader.readInt();
                points[p] = new Vector(px, py);
            }

            // Holds 2n + 1 slots: index 0 is padding, 1..n are the points, n+1..2n-1 are a second
            // lap, and 2n is padding. For n = 3 that is 7 slots.
            Vector curvePoints[] = new Vector[2 + pointCount + (pointCount - 1)];
            for (int p = 0; p < pointCount; p++) {
                curvePoints[p + 1] = new Vector(points[p].x, points[p].y);
            }

            // The second lap starts at the last point and adds each segment's delta, repeating the
            // path shifted by last minus first. For example, (0,0),(10,0),(10,10) yields (20,10)
            // and then (20,20).
            float lastX = points[pointCount - 1].x;
            float lastY = points[pointCount - 1].y;
            for (int p = 0; p < pointCount - 1; p++) {
                lastX += points[p + 1].x - points[p].x;
                lastY += points[p + 1].y - points[p].y;
                curvePoints[(p + 1 + pointCount)] = new Vector(lastX, lastY);
            }

            // Closed paths wrap around; open ones repeat their end points.
            if (points[0].distanceTo(points[points.length - 1]) < 3f) {
                // For a closed path, the padding takes the neighbours each end has around the
                // loop. The slot before the first point gets the second lap's copy of points[n-2],
                // and the slot after gets points[1].
                curvePoints[0] = curvePoints[curvePoints.length - 3];
                curvePoints[curvePoints.length - 1] = curvePoints[2];
            } else {
                // For an open path, each end is duplicated as its own padding.
                curvePoints[0] = curvePoints[1];
                curvePoints[curvePoints.length - 1] = curvePoints[curvePoints.length - 2];
            }
            paths[k] = (new SplinePath(curvePoints)).getPath();
        }

        // Each record holds an 8-bit type, an 8-bit variant, a 16-bit score delta, a 16-bit speed
        // and a 16-bit x, followed by fields that depend on the type.
        int entityCount = reader.readBits(16);
        for (int n = 0; n < entityCount; n++) {
            int type = reader.readBits(8);
            int variant = reader.readBits(8);
            // Types below 64 follow one of the decoded paths. Types from 64 up are ground units
            // that read a lane instead.
            boolean flag = type < 64;
            int scoreDelta = reader.readBits(16);
            entities.addScore(scoreDelta);
            // Each spell receives the queue's score read after adding this record's delta.
            int score = entities.getScore();
            // The raw value is divided by 600 in total. For example, 600 decodes to 1.0 and 300 to
            // 0.5.
            float speed = ((float) reader.readBits(16) / 20f) / 30f;
            int x = reader.readBits(16);
            Spell spell = null;
            if (flag) {
                int y = reader.readBits(16);
                int offset = reader.readInt();
                // The 8-bit index must be below pathCount, or the array access throws.
                PathCurve path = paths[reader.readBits(8)];
                float pathOffset = offset;
                if (type == 0) {
                    spell = new Defaults(game, x, y, path, pathOffset, speed, variant, score);
                } else if (type == 1) {
                    // Stored plus one, so a raw 0 decodes to mode -1.
                    int mode = reader.readBits(8) - 1;
                    spell = new Mantis(game, x, y, path, pathOffset, speed, variant, score, mode);
                } else if (type == 2) {
                    spell = new Firefly(game, x, y, path, pathOffset, speed, variant, score);
                } else if (type == 3) {
                    spell = new IceBug(game, x, y, path, pathOffset, speed, variant, score);
                }
            } else {
                int lane = reader.readBits(8);
                if (type == 64) {
                    spell = new AntGrunt(game, x, lane, speed, variant, score);
                } else if (type == 65) {
                    spell = new Rhino(game, x, lane, speed, variant, score);
                } else if (type == 66) {
                    spell = new Berserker(game, x, lane, speed, variant, score);
                }
            }
            if (spell == null) {
                // An unknown type ends the load at this record. reset has already run, and
                // session.startStage is never reached.
                throw new RuntimeException((new StringBuilder()).append("Unrecognized type = ").append(type).toString());
            } else {
                entities.schedule(spell);
                continue;
            }
        }

        session.startStage(spellLimit, equipment);
    }

    public final void initTestStage(int i, EquipmentStatus equipment) {
        reset();
        LOG.warn("Initializing test stage " + i);
        // The default limit, which stages 1 and 7 replace.
        spellLimit = 8;
        switch (i) {
            case 0:
                throw new IllegalArgumentException("Stage 0 reserved for test mode");

            case 2:
                // Each pass schedules a column of six Defaults with x running from 450 + 5k to 455
                // + 5k and heights from 420 down to 120 in steps of 60. For example, k = 2 covers
                // x 460 to 465.
                int count = 300;
                if (LibraryWrapper.isReady()) {
                    count = 30;
                }
                for (int k = 0; k < count; k++) {
                    entities.schedule(new Defaults(game, 450 + k * 5, 420f));
                    entities.schedule(new Defaults(game, 451 + k * 5, 360f));
                    entities.schedule(new Defaults(game, 452 + k * 5, 300f));
                    entities.schedule(new Defaults(game, 453 + k * 5, 240f));
                    entities.schedule(new Defaults(game, 454 + k * 5, 180f));
                    entities.schedule(new Defaults(game, 455 + k * 5, 120f));
                }

                entities.addScore(200f);
                break;

            case 4:
                // A fixed seed, so every load of stage 4 draws the same ten waves.
                random.setSeed(3899L);
                for (int k = 0; k < 10; k++) {
                    int groundCount = Mathf.nextInt(random, 0, 4);
                    for (int n = 0; n < groundCount; n++) {
                        // The lane cycles 0, 1, 2, and x steps back 20 per lane: 920, 900, 880.
                        entities.schedule(makeEnemy(n % 3, 920 - (n % 3) * 20, Mathf.nextInt(random, 3)));
                    }

                    int flyerCount = Mathf.nextInt(random, 0, 8);
                    for (int n = 0; n < flyerCount; n++) {
                        // Flyers stand at x 910, stacked 65 apart from y 215.
                        entities.schedule(makeRandomSpell(910f, n * 65 + 215, Mathf.nextInt(random, 7)));
                    }

                    entities.addScore(3.5f);
                }

                break;

            case 1:
                // Because reset leaves spell choices alone, these stay in effect for later test
                // stages until load or another stage sets them.
                groundSpell = SpellTypes.VOLCANO;
                skySpell = SpellTypes.METEOR;
                spellLimit = 10;
                entities.schedule(new AntGrunt(game, 760f, 0, 1.0f, 0, 0));
                entities.schedule(new AntGrunt(game, 760f, 0, 2.0f, 0, 0));
                entities.schedule(new AntGrunt(game, 760f, 0, 0.5f, 0, 0));
                entities.schedule(new Defaults(game, 610f, 345f));
                entities.schedule(new Rhino(game, 910f, 2, 1.25f, 0, 0));
                entities.schedule(new Defaults(game, 610f, 410f));
                entities.schedule(new Defaults(game, 610f, 345f));
                entities.schedule(new Defaults(game, 610f, 280f));
                break;

            case 3:
                entities.schedule(new AntGrunt(game, 610f, 0, 1.0f, 0, 0));
                entities.schedule(new AntGrunt(game, 590f, 1, 1.0f, 0, 0));
                entities.schedule(new AntGrunt(game, 570f, 2, 1.0f, 0, 0));
                entities.schedule(new Defaults(game, 610f, 410f));
                entities.schedule(new Defaults(game, 610f, 345f));
                entities.schedule(new Defaults(game, 610f, 280f));
                entities.schedule(new Defaults(game, 610f, 215f));
                entities.schedule(new Defaults(game, 720f, 410f));
                entities.schedule(new Defaults(game, 720f, 345f));
                entities.schedule(new Defaults(game, 720f, 280f));
                entities.schedule(new Defaults(game, 720f, 215f));
                entities.schedule(new AntGrunt(game, 830f, 0, 1.0f, 0, 0));
                entities.schedule(new Defaults(game, 830f, 410f));
                entities.schedule(new Defaults(game, 830f, 345f));
                entities.schedule(new Defaults(game, 830f, 280f));
                entities.schedule(new Defaults(game, 830f, 215f));
                // Adds to the queue score between groups, so later groups are scheduled with a
                // higher score.
                entities.addScore(2f);
                entities.schedule(new AntGrunt(game, 910f, 0, 1.0f, 0, 0));
                entities.schedule(new Rhino(game, 930f, 1, 1.25f, 0, 0));
                entities.schedule(new Defaults(game, 910f, 410f));
                entities.schedule(new Defaults(game, 910f, 345f));
                entities.schedule(new Defaults(game, 910f, 280f));
                entities.addScore(3f);
                entities.schedule(new AntGrunt(game, 910f, 0, 1.0f, 0, 0));
                entities.schedule(new Berserker(game, 950f, 2, 4f, 0, 0));
                entities.schedule(new Defaults(game, 910f, 475f));
                entities.schedule(new Defaults(game, 910f, 410f));
                entities.schedule(new Defaults(game, 910f, 345f));
                entities.schedule(new Defaults(game, 910f, 280f));
                break;

            case 5:
                entities.schedule(new Defaults(game, 610f, 195f));
                entities.schedule(new Rhino(game, 610f, 0, 1.25f, 0, 0));
                entities.schedule(new AntGrunt(game, 710f, 0, 1.0f, 0, 0));
                entities.schedule(new Berserker(game, 810f, 0, 4f, 0, 0));
                break;

            case 6:
                entities.schedule(new AntGrunt(game, 430f, 0, 1.0f, 0, 0));
                entities.schedule(new Mantis(game, 780f, 215f));
                entities.schedule(new Defaults(game, 610f, 425f));
                entities.schedule(new Defaults(game, 610f, 345f));
                entities.schedule(new Defaults(game, 610f, 265f));
                entities.schedule(new Defaults(game, 610f, 185f));
                entities.schedule(new AntGrunt(game, 710f, 0, 1.0f, 0, 0));
                break;

            case 7:
                spellLimit = 4;
                entities.schedule(new Defaults(game, 610f, 185f));
                break;

            case 8:
                entities.schedule(new Defaults(game, 810f, 265f));
                break;

            case 9:
                entities.schedule(new Defaults(game, 810f, 345f));
                break;

            default:
                // Seeded by the stage number, so each default stage repeats its x and y draws.
                // antCount and the coin flip come from Mathf calls that don't take this generator.
                random.setSeed(i * i);
                int antCount = Mathf.nextSmallCount();
                int lane = 0;
                for (int k = 0; k < 5; k++) {
                    int x = Mathf.nextInt(random, 400, 1000);
                    int y = Mathf.nextInt(random, 185, 505);
                    if (Mathf.nextFloat(1.0f) < 0.5f) {
                        PathWalker walker = null;
                        // Stages 10 to 14 each swap in one flyer type on about half of the five
                        // draws. Other stages always use Defaults.
                        if (i == 10) {
                            walker = new IceBug(game, x, y);
                        } else if (i == 11) {
                            walker = new Firefly(game, x, y);
                        } else if (i == 12) {
                            walker = new ShieldOrb(game, x, y);
                        } else if (i == 13) {
                            walker = new GreenProjectile(game, x, y);
                        } else if (i == 14) {
                            walker = new DarkenedActor(game, x, y);
                        } else {
                            walker = new Defaults(game, x, y);
                        }
                        entities.schedule(walker);
                    } else {
                        entities.schedule(new Defaults(game, x, y));
                    }
                }

                for (int k = 0; k < antCount; k++) {
                    int x = Mathf.nextInt(random, 400, 1000);
                    entities.schedule(new AntGrunt(game, x, lane, 1.0f, 0, 0));
                    // Ants rotate through lanes 0, 1 and 2.
                    lane = (lane + 1) % 3;
                }

                break;
        }
        session.startStage(spellLimit, equipment);
    }

    private Spell makeEnemy(int lane, int x, int kind) {
        // A kind outside 0 to 2 returns null.
        switch (kind) {
            case 0:
                return new AntGrunt(game, x, lane, 1.0f, 0, 0);

            case 1:
                return new Berserker(game, x, lane, 4f, 0, 0);

            case 2:
                return new Rhino(game, x, lane, 1.25f, 0, 0);
        }
        return null;
    }

    private Spell makeRandomSpell(float x, int y, int kind) {
        // A kind outside 0 to 6 leaves spell null, so setPosition throws NullPointerException.
        // Each flyer is built at the origin and placed afterwards.
        Spell spell = null;
        if (kind == 0) {
            spell = new Defaults(game, 0f, 0f);
        } else if (kind == 1) {
            spell = new Mantis(game, 0f, 0f);
        } else if (kind == 2) {
            spell = new Firefly(game, 0f, 0f);
        } else if (kind == 3) {
            spell = new IceBug(game, 0f, 0f);
        } else if (kind == 4) {
            spell = new ShieldOrb(game, 0f, 0f);
        } else if (kind == 5) {
            spell = new GreenProjectile(game, 0f, 0f);
        } else if (kind == 6) {
            spell = new DarkenedActor(game, 0f, 0f);
        }
        spell.setPosition(x, y);
        return spell;
    }
}
