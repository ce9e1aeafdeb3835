package game;

final class StageRestartTask implements Runnable {
    private ScreenManager screen;

    StageRestartTask(ScreenManager screen) {
        this.screen=screen;
    }

    @Override
    public final void run() {
        // A failure while restarting the stage is logged, and the game falls back to stage select.
        try {
            this.screen.playingScreen.resetStage();
            ScreenManager.changeState(this.screen, GameState.PLAYING);
        } catch (Exception e) {
            ScreenManager.LOG.error("Failed to restart stage", e);
            this.screen.showStageSelect();
        }
    }

}
