/*
 * Holds one shared instance per spell type, three arrays grouping them, and two shared scratch
 * vectors.
 */
package game;

import app.geometry.Vector;

public final class SpellTypes {
    static final Vector scratchA = new Vector();
    static final Vector scratchB = new Vector();
    public static final SpellType NONE = new NullSpell("None");
    public static final SpellType FIREBALL = new FireballType("Fireball");
    private static SpellType ICE_SPEAR = new IceSpearType("Ice Spear");
    private static SpellType BALL_LIGHTNING = new BallLightningType("Ball Lightning");
    /**
     * Static initializers run in text order, so a group may only list types declared above it; a
     * type declared later would still be null here.
     */
    private static SpellType[] firstGroup = {SpellTypes.FIREBALL, SpellTypes.ICE_SPEAR, SpellTypes.BALL_LIGHTNING};
    public static final SpellType CHAIN_LIGHTNING = new ChainLightningType("Chain Lightning");
    public static final SpellType METEOR = new MeteorType("Meteor");
    /**
     * ICE_SPEAR appears here and in the first group as the same instance.
     */
    private static SpellType[] secondGroup = {SpellTypes.CHAIN_LIGHTNING, SpellTypes.METEOR, SpellTypes.ICE_SPEAR};
    public static final SpellType GRASS_BLADE = new GrassBladeType("Grass Blade");
    public static final SpellType VOLCANO = new VolcanoType("Volcano");
    private static SpellType[] thirdGroup = {SpellTypes.VOLCANO, SpellTypes.GRASS_BLADE};
}
