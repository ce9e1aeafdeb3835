package game;

/**
 * Bodies that can report the caster they came from. BallLightning reports its owner.
 */
public interface Trackable {

	Caster getTrackingId();
	
}
