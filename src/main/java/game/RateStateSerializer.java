/*
 * Converts a ShowStateTracker to and from one element. read builds a default tracker and overrides
 * its showState enum and showTimeMillis long when the attributes are present; write stores both
 * back. Its type name is ShareLog.
 */
package game;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

/**
 * Stores the rate prompt's answer and when it was given.
 */
final class RateStateSerializer implements XmlConverter {
    @Override
    public final Object read(XmlElementReader reader) {
        ShowStateTracker tracker = new ShowStateTracker();
        tracker.showState = (ClickState) reader.getEnum("showState", tracker.showState);
        tracker.showTimeMillis = reader.getLong("showTimeMillis", Long.valueOf(tracker.showTimeMillis));
        return tracker;
    }

    @Override
    public final void write(Object value, XmlElementWriter writer) {
        ShowStateTracker tracker = (ShowStateTracker) value;
        writer.setEnum("showState", tracker.showState);
        writer.setLong("showTimeMillis", tracker.showTimeMillis);
    }

    @Override
    public final String typeName() {
        return "ShareLog";
    }
}
