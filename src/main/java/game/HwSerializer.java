package game;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

/**
 * Stores a GroupIndex as an element of type "S" with five int attributes, plus an optional "stars"
 * (honeycombs needed to open a bonus stage) and an optional "release" (the time the stage is
 * released, in milliseconds since 1970).
 */
final class HwSerializer implements XmlConverter {

	@Override
	public String typeName(){
		return "S";
	}
	
	@Override
	public Object read(final XmlElementReader xer) {
		final int group = xer.getInt("group");
		final int index = xer.getInt("index");
		final int s2 = xer.getInt("s2");
		final int s3 = xer.getInt("s3");
		final int s4 = xer.getInt("s4");
		final GroupIndex entry = new GroupIndex(group, index, s2, s3, s4);
		entry.stars = xer.getInt("stars", 0);
		entry.release = xer.getLong("release", 0L);
		return entry;
	}
	
	@Override
	public void write(final Object obj, final XmlElementWriter xew) {
		// obj must be a GroupIndex; attribute names must match those read above.
		final GroupIndex ii = (GroupIndex) obj;
		xew.setInt("group", ii.group);
		xew.setInt("index", ii.index);
		xew.setInt("s2", ii.s2);
		xew.setInt("s3", ii.s3);
		xew.setInt("s4", ii.s4);
		xew.setInt("stars", ii.stars);
		xew.setLong("release", ii.release);
	}

}
