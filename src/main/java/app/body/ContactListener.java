package app.body;

/**
 * Receives the bodies found by an overlap query.
 */
public interface ContactListener {
   
    /**
     * Called once per body found. BodyCluster always passes id 0.
     */
    void onContact(final Renderable b, final int id);
}
