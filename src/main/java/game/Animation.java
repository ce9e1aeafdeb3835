/*
 * Abstract base for an animation that is stepped by elapsed time until it reports that it has
 * finished.
 */
package game;

public abstract class Animation
{
    public abstract void update(final float delta);
    
    public abstract boolean isFinished();
}
