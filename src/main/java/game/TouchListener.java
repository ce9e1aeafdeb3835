/*
 * Press and release carry a pointer and a button id, while a move carries only the pointer.
 */
package game;

/**
 * Receives the pointer events of one touch screen, in screen coordinates.
 */
public interface TouchListener {

	void onPress(int x, int y, int pointer, int button);

	void onRelease(int x, int y, int pointer, int button);

	void onMove(int x, int y, int pointer);

}
