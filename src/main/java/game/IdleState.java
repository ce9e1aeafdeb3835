/*
 * Enum with a single constant, IDLE, and no other members.
 */
package game;

enum IdleState {
   IDLE;
}
