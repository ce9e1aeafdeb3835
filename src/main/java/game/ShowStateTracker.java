/*
 * Holds the show state and the time of the last change, starting as NOT_YET_SHOWN at time 0, with
 * one shared converter for saving it as XML.
 */
package game;

import app.xml.XmlConverter;

public class ShowStateTracker {

    private static final com.google.code.microlog4android.Logger log =
            com.google.code.microlog4android.LoggerFactory.getLogger(ShowStateTracker.class);


    /**
     * One converter instance is shared by every tracker.
     */
    public static final XmlConverter SERIALIZER = new RateStateSerializer();

    ClickState showState;
    long showTimeMillis;

    public ShowStateTracker() {
        showState = ClickState.NOT_YET_SHOWN;
        showTimeMillis = 0L;
    }

    /**
     * State and time are always set together, so the timestamp matches the current state.
     */
    public final void setShowState( ClickState showState, long showTimeMillis) {
        this.showState = showState;
        this.showTimeMillis = showTimeMillis;
    }

    public final ClickState getShowState() {
        return showState;
    }

}
