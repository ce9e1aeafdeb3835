package game;

import app.xml.XmlConverter;

public class ShowStateTracker {

    private static final com.google.a.a.d_2 log =
            com.google.a.a.c_2.a(ShowStateTracker.class);


    public static final XmlConverter SERIALIZER = new RateStateSerializer();

    ReviewAnswer showState;
    long showTimeMillis;

    public ShowStateTracker() {
        showState = ReviewAnswer.NOT_YET_SHOWN;
        showTimeMillis = 0L;
    }

    public final void setShowState( ReviewAnswer showState, long showTimeMillis) {
        this.showState = showState;
        this.showTimeMillis = showTimeMillis;
    }

    public final ReviewAnswer getShowState() {
        return showState;
    }

}
