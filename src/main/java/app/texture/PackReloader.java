package app.texture;

import com.google.a.a.c_2;
import com.google.a.a.d_2;

/**
 * Restores the {@link Texture}s of one pack through its
 * {@link TexturePackManager} after they were disposed. Reloads at most once.
 */
public class PackReloader
{
    private static final d_2 LOG = c_2.a (PackReloader.class);
    
    private TexturePackManager owner;
    
    private Texture[] textures;
    
    private String packName;
    
    public PackReloader (TexturePackManager owner,
        String packName,
        Texture[] textures)
    {
        this.owner = owner;
        this.packName = packName;
        this.textures = textures;
    }
    
    /**
     * Reloads at most once: packName is cleared even after a failure, so a failed reload is only
     * logged and never retried.
     */
    public final void reload ()
    {
        if (packName != null) {
            try {
                owner.reloadPack (packName, textures);
            }
            catch (Exception e) {
                LOG.c ("Failed to reload " + packName, e);
            }
            packName = null;
        }
    }
}
