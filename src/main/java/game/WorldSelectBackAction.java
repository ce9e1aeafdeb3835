/*
 * A Runnable that sends the given screen manager back to the title screen when it runs.
 */
package game;

final class WorldSelectBackAction implements Runnable {

    private ScreenManager screen;

    WorldSelectBackAction(ScreenManager screen) {
        this.screen=screen;
    }

    @Override
    public final void run() {
        this.screen.returnToTitle();
    }

}
