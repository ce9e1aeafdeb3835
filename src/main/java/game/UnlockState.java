/*
 * Three unlock states: coming soon, locked and unlocked.
 */
package game;

public enum UnlockState {
   COMING_SOON,
   LOCKED,
   UNLOCKED;
}
