package game;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

/**
 * Converts a stage list to and from its serialized element form.
 */
final class StageListSerializer
	implements XmlConverter {

	StageListSerializer() {
	}

        /**
         * Reads a stage list from the provided element.
         *
         * @param element the element containing serialized data
         * @return the deserialized stage list
         */
        @Override
	public Object read(XmlElementReader element) {
		// Read and write must use the same "stages" key and serializer, or saved lists will not
		// load back.
		LevelList list = new LevelList();
		list.levels = element.getObjectList("stages", GroupIndex.SERIALIZER);
		return list;
	}

        /**
         * Writes a stage list to the provided element.
         *
         * @param o       the stage list to serialize
         * @param element the element to populate
         */
        @Override
	public void write(Object o, XmlElementWriter element) {
		// The cast throws ClassCastException if anything other than a LevelList is passed.
		LevelList l = (LevelList)o;
		element.setObjectList("stages", l.levels, GroupIndex.SERIALIZER);
	}

        /**
         * Returns the type name handled by this serializer.
         *
         * @return the supported type name
         */
        @Override
	public String typeName() {
		// This name ties stored elements to this converter, so renaming it breaks existing data.
		return "StageList";
	}

}
