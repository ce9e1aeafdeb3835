/*
 * Four constants whose declaration order sets their ordinals, with two separate ways to fail.
 */
package game;

/**
 * Describes outcomes of the game state.  An IN_PROGRESS state is
 * ongoing.  COMPLETED indicates that the stage was beaten.  The FAILED
 * states describe how the stage was lost.
 */
public enum StageOutcome {

    IN_PROGRESS,
    COMPLETED,
    FAILED_OUT_OF_SPELLS,
    FAILED_ON_CONTACT

}
