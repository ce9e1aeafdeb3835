/*
 * Runnable that pauses the game by calling pause on the ScreenManager it holds.
 */
package game;

final class PlayingBackAction implements Runnable {

    private ScreenManager screen;

    PlayingBackAction(ScreenManager screen) {
        this.screen=screen;
    }

    @Override
    public final void run() {
        this.screen.pause();
    }

}
