/*
 * Declares a single query for whether something has finished.
 */
package game;

public interface Expirable {
  boolean isFinished();
}
