/*
 * Supplies tests with a finished Trackable whose tracking id is a fresh Caster, so every hit has a
 * source of its own.
 */
package game;

/** Hits in tests come from a source of their own, as a cast spell's would. */
final class HitSources {
  private HitSources() {
  }

  /** A finished source with a caster of its own. */
  static Trackable source() {
    final Caster caster = new Caster(false);
    return new Trackable() {
      public Caster getTrackingId() {
        return caster;
      }

      public boolean isFinished() {
        return true;
      }
    };
  }
}
