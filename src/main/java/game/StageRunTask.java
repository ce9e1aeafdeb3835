package game;

final class StageRunTask implements Runnable {

    private ScreenManager screen;

    StageRunTask(ScreenManager screen) {
        this.screen=screen;
    }

    @Override
    public final void run() {
        this.screen.pause();
    }

}
