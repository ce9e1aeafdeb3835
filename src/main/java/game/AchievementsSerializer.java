/*
 * Wraps the achievement list as an XML element named Achievements, handing each entry to the
 * manager's listener for conversion in both directions. Reading builds a fresh list and writing
 * expects a List, so the object passed to write should come from read or have the same shape.
 */
package game;

import java.util.ArrayList;
import java.util.List;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class AchievementsSerializer implements XmlConverter {
    
    private AchievementManager store;

    AchievementsSerializer(AchievementManager store) {
        this.store = store;
    }

    @Override
    public final Object read(XmlElementReader reader) {
        // Each read starts from a new empty ArrayList, so entries from earlier reads are never
        // mixed into the result.
        return reader.getObjectList("achievements",  this.store.listener,  new ArrayList());
    }

    @Override
    public final void write(Object object, XmlElementWriter writer) {
        // The unchecked cast throws ClassCastException if the caller passes anything other than a
        // List.
        writer.setObjectList("achievements", (List) object, this.store.listener);
    }

    @Override
    public final String typeName() {
        return "Achievements";
    }
}
