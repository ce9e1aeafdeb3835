package game;

import app.xml.XmlConverter;

public class ShowStateTracker {

    private static final com.google.a.a.d_2 log =
            com.google.a.a.c_2.a(ShowStateTracker.class);


    public static final XmlConverter SERIALIZER = new RateStateSerializer();

    ClickState showState;
    long showTimeMillis;

    public ShowStateTracker() {
        showState = ClickState.NOT_YET_SHOWN;
        showTimeMillis = 0L;
    }

    public final void setShowState( ClickState showState, long showTimeMillis) {
        this.showState = showState;
        this.showTimeMillis = showTimeMillis;
    }

    public final ClickState getShowState() {
        return showState;
    }

}
