package app.texture;

import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.Logger;

/**
 * Restores the {@link Texture}s of one pack through its
 * {@link TexturePackManager} after they were disposed. Reloads at most once.
 */
public class PackReloader
{
    private static final Logger LOG = LoggerFactory.getLogger (PackReloader.class);
    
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
                LOG.error ("Failed to reload " + packName, e);
            }
            packName = null;
        }
    }
}
