/*
 * Identifies one play session by a random UUID, the start time in milliseconds and a display
 * label. Only create fills these fields; the no-argument constructor leaves them unset.
 */
package game;

import app.xml.XmlConverter;
import java.util.UUID;

public final class SessionInfo {

	public static final XmlConverter SERIALIZER = new InstallLogSerializer();

	UUID uuid;

	long startTime;

	String deviceKey;

	SessionInfo() {
	}

	public static SessionInfo create() {
		SessionInfo s = new SessionInfo();
		s.uuid = UUID.randomUUID();
		s.startTime = System.currentTimeMillis();
		s.deviceKey = LibraryWrapper.getDisplayInfo().getLabel();
		return s;
	}

	
	public final UUID getUuid() {
		return uuid;
	}

	
	public final long getStartTime() {
		return startTime;
	}

	
	public final String getDeviceKey() {
		return deviceKey;
	}
}
