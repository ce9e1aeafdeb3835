package app.body;

/**
 * Receives the bodies found by an overlap query.
 */
public interface ContactListener {
   
    /**
     * Called once per body found, with its draw order. BodyCluster always passes 0.
     */
    void onContact(final Renderable b, final int drawOrder);
}
