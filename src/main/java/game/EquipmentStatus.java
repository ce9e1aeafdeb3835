/*
 * Keeps a ToggleState for each hero pack and reduces three of them to a bit mask for storage or
 * text. isEquipped reads a pack's ToggleState. write and toFlagString build the same mask, 1 for
 * ZAPPY, 2 for STAFF_OF_SKULLS and 4 for HENRY_THE_WISE, and differ only in output: 32 bits on a
 * bit stream or a decimal string. XML conversion goes through the shared SERIALIZER.
 */
package game;

import app.util.io.BitOutputStream;
import app.xml.XmlConverter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one ToggleState per HeroPack. The constructor fills every item in ALL, so getStatus
 * returns non-null for each of them.
 */
public final class EquipmentStatus
{
    public static final XmlConverter SERIALIZER;
    private Map statuses;
    
    /**
     * Each pack starts from a ToggleState built with true, and the serializer's read starts from
     * this constructor, so packs missing from saved XML keep this default.
     */
    public EquipmentStatus() {
        this.statuses = new HashMap();
        final HeroPack[] values = HeroPack.ALL;
        for (int i = 0, length = values.length; i < length; ++i) {
            this.statuses.put(values[i], new ToggleState(true));
        }
    }
    
    public final boolean isEquipped(final HeroPack vaultItem) {
        return this.getStatus(vaultItem).isActiveAndEnabled();
    }
    
    /**
     * Returns null for a key not in the map, and isEquipped would then throw a
     * NullPointerException.
     */
    public final ToggleState getStatus(final HeroPack vaultItem) {
        return (ToggleState) this.statuses.get(vaultItem);
    }
    
    public final void setStatus(final HeroPack vaultItem, final ToggleState purchaseState) {
        this.statuses.put(vaultItem, purchaseState);
    }
    
    static {
        SERIALIZER = new EquipmentStatusSerializer();
    }
    
    public static void write(final EquipmentStatus equipmentStatus, final BitOutputStream dataWriter) throws IOException {
        // Example: with ZAPPY and HENRY_THE_WISE equipped the mask is 1 | 4 = 5; no other pack
        // changes the value.
        int flags = 0;
        if (equipmentStatus.isEquipped(HeroPack.ZAPPY)) {
            flags = 1;
        }
        if (equipmentStatus.isEquipped(HeroPack.STAFF_OF_SKULLS)) {
            flags |= 0x2;
        }
        if (equipmentStatus.isEquipped(HeroPack.HENRY_THE_WISE)) {
            flags |= 0x4;
        }
        // A full 32 bits is written even though only the low three can be set.
        dataWriter.writeBits(32, flags);
    }
    
    public final String toFlagString() {
        int n = 0;
        if (this.isEquipped(HeroPack.ZAPPY)) {
            n = 1;
        }
        if (this.isEquipped(HeroPack.STAFF_OF_SKULLS)) {
            n |= 0x2;
        }
        if (this.isEquipped(HeroPack.HENRY_THE_WISE)) {
            n |= 0x4;
        }
        return String.valueOf(n);
    }
}
