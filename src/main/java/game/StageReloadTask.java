package game;

final class StageReloadTask implements Runnable {

    private ScreenManager screen;

    StageReloadTask(ScreenManager screen) {
        this.screen=screen;
    }

    @Override
    public final void run() {
        this.screen.returnToTitle();
    }

}
