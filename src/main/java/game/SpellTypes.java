package game;

import app.geometry.Vector;

public final class SpellTypes {
    /**
     * Shared scratch vectors: every user sees the same instances.
     */
    static final Vector scratchA = new Vector();
    static final Vector scratchB = new Vector();
    public static final SpellType NONE = new NullSpell("None");
    public static final SpellType FIREBALL = new FireSpell("Fireball");
    private static SpellType ICE_SPEAR = new WindSpell("Ice Spear");
    private static SpellType BALL_LIGHTNING = new WaterSpell("Ball Lightning");
    /**
     * Static fields initialise in text order, so each group must come after the spells it lists.
     * Placed above them, it would store null.
     */
    private static SpellType[] firstGroup = {SpellTypes.FIREBALL, SpellTypes.ICE_SPEAR, SpellTypes.BALL_LIGHTNING};
    public static final SpellType CHAIN_LIGHTNING = new EarthSpell("Chain Lightning");
    public static final SpellType METEOR = new StormSpell("Meteor");
    private static SpellType[] secondGroup = {SpellTypes.CHAIN_LIGHTNING, SpellTypes.METEOR, SpellTypes.ICE_SPEAR};
    public static final SpellType GRASS_BLADE = new MeteorSpell2("Grass Blade");
    public static final SpellType VOLCANO = new VolcanoSpell3("Volcano");
    private static SpellType[] thirdGroup = {SpellTypes.VOLCANO, SpellTypes.GRASS_BLADE};
}
