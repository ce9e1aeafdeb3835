package app.body;

/**
 * Object that can draw itself.
 */
public interface Renderable {

    /**
     * Draws the object.
     *
     * @param dt interpolation factor between two simulation steps
     */
    void render(float dt);
}
