/*
 * XmlConverter for SessionInfo under the type name "InstallLog". read starts from a fresh
 * SessionInfo and reads uuid, startTime and deviceKey, passing the new object's own value as each
 * default. write emits the same three names, so a written log reads back field for field.
 */
package game;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

/**
 * Stores the install log (SessionInfo): uuid, first start time and installer package.
 */
final class InstallLogSerializer implements XmlConverter {
    /**
     * The long default is boxed because getLong takes a Long.
     */
    @Override
    public final Object read(XmlElementReader reader) {
        SessionInfo log = new SessionInfo();
        log.uuid = reader.getUUID("uuid", log.uuid);
        log.startTime = reader.getLong("startTime", Long.valueOf(log.startTime));
        log.deviceKey = reader.getString("deviceKey", log.deviceKey);
        return log;
    }

    @Override
    public final void write(Object value, XmlElementWriter writer) {
        SessionInfo log = (SessionInfo) value;
        writer.setUUID("uuid", log.uuid);
        writer.setLong("startTime", log.startTime);
        writer.setString("deviceKey", log.deviceKey);
    }

    @Override
    public final String typeName() {
        return "InstallLog";
    }
}
