package game;

final class StageEffectTask implements Runnable {
    private ScreenManager screen;

    StageEffectTask(ScreenManager screen) {
        this.screen=screen;
    }

    @Override
    public final void run() {
        this.screen.titleScreen.startAnimation();
    }

}
