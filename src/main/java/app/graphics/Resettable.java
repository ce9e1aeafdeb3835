/*
 * Lets a loader's caches be cleared through a single reset call.
 */
package app.graphics;

/** An asset loader whose caches can be dropped, releasing their GL textures and sounds. */
public interface Resettable {
  void reset();
}
