/*
 * Ends the current stage's session before leaving for stage select. It reads the level status
 * through the ScreenManager's game, logs the stage end with the matching FailReason, then calls
 * showStageSelect.
 */
package game;

final class OverlayBackAction implements Runnable {

    private ScreenManager screen;

    OverlayBackAction(ScreenManager screen) {
        this.screen=screen;
    }

    @Override
    public final void run() {
        // Any outcome other than COMPLETED is recorded as FAIL_SELECT_STAGE, before stage select
        // opens.
        FailReason failReason = FailReason.FAIL_SELECT_STAGE;
        if(this.screen.game.getLevel().getLevelState().getStatus()==StageOutcome.COMPLETED) {
            failReason = FailReason.COMPLETE;
        }
        this.screen.game.getLevel().getLevelState().getSession().logStageEnd(failReason);
        this.screen.showStageSelect();
    }

}
