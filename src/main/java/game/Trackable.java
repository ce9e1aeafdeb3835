package game;

/**
 * Source whose scoring is grouped into one combo, keyed by getTrackingId: the caster it came from.
 * BallLightning reports its owner.
 */
public interface Trackable extends Expirable {
   Caster getTrackingId();
}
