/*
 * Lists the supported texture formats, each with a numeric id. When the enum initialises, the
 * public byId map is filled from Integer id to constant, and a RuntimeException is thrown if two
 * constants share an id.
 */
package app.texture;

import java.util.HashMap;
import java.util.Map;

public enum TextureFormat
{
    APEG_1 (10002),
    JPEG (10004),
    PNG_32 (10005),
    PNG_8 (10006);

    
    public static final Map byId = new HashMap();
    
    private int id;
    
    private TextureFormat (int id)
    {
        this.id = id;
    }
    
    static {
        TextureFormat[] formats = TextureFormat.values ();
        for (int i = 0; i < formats.length; i++) {
            TextureFormat format = formats[i];
            Integer id = Integer.valueOf (format.id);
            if (byId.containsKey (id)) {
                throw new RuntimeException (
                    "Version Conflict: " + byId.get (id) + " vs " + format);
            }
            byId.put (id, format);
        }
    }
}
