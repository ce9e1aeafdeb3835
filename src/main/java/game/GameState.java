/*
 * Enumerates the game's loading, menu and play states.
 */
package game;

public enum GameState {
	INITIAL_LOAD,
	RESUME_LOAD,
	TITLE,
	SELECT_WORLD,
	SELECT_STAGE,
	OPTION,
	VAULT,
	PLAYING,
	PLAYING_PAUSED,
	PLAYING_COMPLETED,
	PLAYING_FAILED,
	PLAYING_ACHIEVEMENT,
	BETWEEN_STATE_LOAD;
}
