/*
 * Keeps a fixed registry of three story kingdoms. Each constructor call adds its kingdom to a list
 * in declaration order and to a map keyed by id. Lookups by id, or by a GroupIndex's world, fall
 * back to the first kingdom when the id is unknown.
 */
package game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes a story mode kingdom.
 */
public final class Kingdom {
    private static final List ALL_KINGDOMS = new ArrayList();
    private static final Map BY_ID = new HashMap();
    private final String name;
    private final String shortName;
    private final int id;
    private final String background;
    private final String music;
    private final boolean locked;

    static {
        // The list and map fields above are initialized before this block runs, because the
        // constructor adds to both.
        new Kingdom("Honeyhold Keep", "Honeyhold", 1, "summer_jpeg.png", "day.ogg");
        new Kingdom("Wintrus Citadel", "Wintrus", 2, "winter_jpeg.png", "night.ogg");
        new Kingdom("Pollanor Palace", "Pollanor", 3, "fall_jpeg.png", "day.ogg");
    }

    private Kingdom(String name, String shortName, int id, String background, String music) {
        this.name = name;
        this.shortName = shortName;
        this.id = id;
        this.background = background;
        this.music = music;
        locked = false;
        ALL_KINGDOMS.add(this);
        // A repeated id would replace the earlier map entry, while the list would keep both
        // kingdoms.
        BY_ID.put(id, this);
    }

    public final String getName() {
        return name;
    }

    public final int getId() {
        return id;
    }

    public final String getBackground() {
        return background;
    }

    public final String getMusic() {
        return music;
    }

    public final boolean isLocked() {
        return locked;
    }

    public static Kingdom byId(int id) {
        Kingdom kingdom = (Kingdom) BY_ID.get(id);
        // For example, byId(7) finds no entry and returns Honeyhold Keep, which is at index 0.
        return kingdom == null ? (Kingdom) ALL_KINGDOMS.get(0) : kingdom;
    }

    /**
     * Find the Kingdom that contains levels having a given group ID
     */
    public static Kingdom byEntry(GroupIndex entry) {
        return byId(entry.getWorld());
    }

    public static List getAll() {
        // Returns the registry list itself, not a copy.
        return ALL_KINGDOMS;
    }
}
