/*
 * Holds three independent flags: visible, active and enabled. active starts false, enabled takes
 * the constructor value, and visible defaults to false. isActiveAndEnabled is true only when both
 * active and enabled are set, whatever visible holds.
 */
package game;

public final class ToggleState {
   private boolean visible;
   private boolean active = false;
   private boolean enabled;

   public ToggleState(boolean initial) {
      this.enabled = initial;
   }

   public final boolean getActive() {
      return this.active;
   }

   public final void setActive(boolean active) {
      this.active = active;
   }

   public final boolean getVisible() {
      return this.visible;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   public final boolean getEnabled() {
      return this.enabled;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final boolean isActiveAndEnabled() {
      return this.active && this.enabled;
   }
}
