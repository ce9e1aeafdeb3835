/*
 * Holds a ScreenManager and, when run, calls startAnimation on its title screen, which opens that
 * screen's quit prompt.
 */
package game;

final class TitleBackAction implements Runnable {
    private ScreenManager screen;

    TitleBackAction(ScreenManager screen) {
        this.screen=screen;
    }

    @Override
    public final void run() {
        this.screen.titleScreen.startAnimation();
    }

}
