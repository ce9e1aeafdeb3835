/*
 * Six fixed outcome constants, each holding a string label that getLabel returns unchanged.
 */
package game;

enum FailReason
{
    FAIL_RESTART("failRestart"), 
    FAIL_SELECT_STAGE("failSelectStage"), 
    FAIL_INVADER("failInvader"), 
    FAIL_NO_SPELLS("failNoSpells"), 
    FAIL_START_REPLAY("failStartReplay"), 
    COMPLETE("complete");
    
    private final String label;
    
    /**
     * Each constant's label is set once here and never changes.
     */
    private FailReason(final String label) {
        this.label = label;
    }
    
    public final String getLabel() {
        return this.label;
    }
}
