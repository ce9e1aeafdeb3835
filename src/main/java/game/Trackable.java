package game;

/**
 * Source whose scoring is grouped into one combo, keyed by getTrackingId.
 */
public interface Trackable extends Expirable {
   SpellCaster getTrackingId();
}
