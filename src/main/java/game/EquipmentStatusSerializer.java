/*
 * Converts an EquipmentStatus to and from XML as a string list named "status", holding one
 * "NAME,flag" entry per pack. write walks HeroPack.ALL in order. read starts from a default
 * EquipmentStatus and overwrites only the packs it finds.
 */
package game;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;
import java.util.ArrayList;
import java.util.Iterator;

final class EquipmentStatusSerializer implements XmlConverter
{
    EquipmentStatusSerializer() {
    }
    
    @Override
    public final Object read(final XmlElementReader xmlElementReader) {
        final EquipmentStatus equipmentStatus = new EquipmentStatus();
        final Iterator iterator = xmlElementReader.getStringList("status").iterator();
        while (iterator.hasNext()) {
            // Each entry splits on the comma into a pack name and a flag. An entry without a comma
            // throws ArrayIndexOutOfBoundsException, and Boolean.parseBoolean reads anything but
            // "true", in any case, as false.
            final String[] split = ((String) iterator.next()).split(",");
            equipmentStatus.setStatus(HeroPack.valueOf(split[0]), new ToggleState(Boolean.parseBoolean(split[1])));
        }
        return equipmentStatus;
    }
    
    @Override
    public final String typeName() {
        return "EquipmentStatus";
    }
    
    @Override
    public final void write(final Object o, final XmlElementWriter xmlElementWriter) {
        final EquipmentStatus equipmentStatus = (EquipmentStatus)o;
        final ArrayList<String> list = new ArrayList<String>();
        final HeroPack[] all = HeroPack.ALL;
        for (int length = all.length, i = 0; i < length; ++i) {
            final HeroPack vaultItem = all[i];
            // Saves getEnabled rather than isActiveAndEnabled, so the raw enabled setting is what
            // read restores.
            list.add(vaultItem.toString() + "," + equipmentStatus.getStatus(vaultItem).getEnabled());
        }
        xmlElementWriter.setStringList("status", list);
    }
}
