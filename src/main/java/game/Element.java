/*
 * Kinds of damage; FireballSpell and MagmaBlob both use FIRE.
 */
package game;

/**
 * Element carried by DamageType. POISON is never forced into a DarkenedActor collision.
 */
public enum Element {
    FIRE,
    ICE,
    ELECTRIC,
    PHYSICAL,
    POISON
}
