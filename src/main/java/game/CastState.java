/*
 * Enumerates a caster's states: idle, or casting forward, up or down.
 */
package game;

public enum CastState
{
    IDLE, 
    CAST_FORWARD, 
    CAST_UP, 
    CAST_DOWN;
}
