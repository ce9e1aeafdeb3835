/*
 * Holds a mutable list of levels, with StageListSerializer as its XML converter; getLevels returns
 * the live list, not a copy.
 */
package game;

import app.xml.XmlConverter;
import java.util.ArrayList;
import java.util.List;

public final class LevelList
{
    public static final XmlConverter SERIALIZER;
    List levels;
    
    public LevelList() {
        this.levels = new ArrayList();
    }
    
    public final List getLevels() {
        return this.levels;
    }
    
    static {
        SERIALIZER = new StageListSerializer();
    }
}
