package app.texture;

import app.graphics.Resettable;

import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.Logger;

import app.util.BudgetedTask;
import app.util.ByteUtils;
import app.util.FileSystems;
import app.util.FileUtils;
import app.geometry.IntSize;
import app.util.binary.BinaryReader;
import app.util.binary.BinaryWriter;
import app.xml.RootElementReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Finds images in packed texture files below packDir and caches each loaded pack and image until
 * the pack is unloaded or reset() runs.
 */
public class TexturePackManager implements Resettable
{
    private static final Logger LOG =
        LoggerFactory.getLogger (TexturePackManager.class);
    
    private static IntSize packer = new IntSize (512, 512);
    
    /**
     * Lowercase extensions without the dot; the set is unmodifiable and contains() is
     * case-sensitive.
     */
    private static Set SUPPORTED_EXTENSIONS;
    
    static {
        Set extensions = new HashSet ();
        // Add extensions for supported image formats:
        extensions.add ("jpg");
        extensions.add ("jpeg");
        extensions.add ("png");
        extensions.add ("bmp");
        extensions.add ("wbmp");
        extensions.add ("gif");
        
        SUPPORTED_EXTENSIONS = Collections.unmodifiableSet (extensions);
    }
    
    private BudgetedTask preloadTask;
    
    private float scale = 1;
    
    private TextureQuality quality = TextureQuality.HIGH;
    
    /** Set to false by {@link #disableLoading()}. */
    private boolean loadingEnabled = true;
    
    private boolean usePacks = false;
    
    private CacheConfig loader = new CacheConfig ();
    
    /** If true, {@link #getImage(String)} always returns {@link Image#FACADE}. */
    private boolean disabled;
    
    private File atlasDir;
    
    private File sourceDir;
    
    private File cacheDir;
    
    private File packDir;
    
    /** The images loaded from packs so far, by image path. */
    private Map imageCache;
    
    private Map packByDir;
    
    private Map packsByPath;
    
    private Map regionCache;
    
    private Map pendingCache;
    
    private Map packs;
    
    /**
     * The parsed index and the preload task start out null and are built on the first
     * buildPreloadTask call.
     */
    public TexturePackManager (boolean disabled,
        File atlasDir,
        File sourceDir,
        File cacheDir,
        File packDir)
    {
        this.disabled = disabled;
        this.atlasDir = atlasDir;
        this.sourceDir = sourceDir;
        this.cacheDir = cacheDir;
        this.packDir = packDir;
        imageCache = new HashMap ();
        packByDir = new HashMap ();
        packsByPath = new HashMap ();
        regionCache = new HashMap ();
        pendingCache = new HashMap ();
    }
    
    /**
     * Scans the pack folder for image lookup maps and writes them, merged and
     * compressed, to the pack index file.
     */
    private void buildIndex () throws IOException
    {
        List files = FileUtils.listFilesRecursive (packDir);
        // TreeMaps keep directories and packs sorted, so the same inputs always give the same
        // index bytes.
        Map dirMap = new TreeMap ();
        for (Iterator it = files.iterator (); it.hasNext ();) {
            File dir = (File) it.next ();
            File indexFile = new File (dir, "image-lookup-map.txt");
            if (!FileSystems.exists (indexFile)) {
                continue;
            }
            String dirPrefix = FileUtils.relativePath (packDir, dir);
            Map packMap = new TreeMap ();
            Map indexMap = readLookupMap (dir);
            for (Iterator imagePathIt = indexMap.entrySet ().iterator (); imagePathIt
                .hasNext ();) {
                Map.Entry imagePathEntry = (Map.Entry) imagePathIt.next ();
                String imagePath = (String) imagePathEntry.getKey ();
                String packName = (String) imagePathEntry.getValue ();
                List packedImages = (List) packMap.get (packName);
                if (packedImages == null) {
                    packedImages = new ArrayList ();
                    packMap.put (packName, packedImages);
                }
                packedImages.add (imagePath);
            }
            dirMap.put (dirPrefix, packMap);
        }
        // Layout, read back field by field in buildPreloadTask: int directory count; per directory
        // a UTF prefix and short pack count; per pack a UTF name, int size, short image count,
        // then the UTF image paths.
        BinaryWriter out = new BinaryWriter ();
        out.writeInt (dirMap.size ());
        for (Iterator dirIt = dirMap.keySet ().iterator (); dirIt.hasNext ();) {
            String dirPrefix = (String) dirIt.next ();
            out.writeUTF (dirPrefix);
            Map packMap = (Map) dirMap.get (dirPrefix);
            // Counts are written as shorts and read back with readShort, so each must stay at most
            // 32767.
            out.writeShort (packMap.size ());
            for (Iterator packIt = packMap.entrySet ().iterator (); packIt
                .hasNext ();) {
                Map.Entry packEntry = (Map.Entry) packIt.next ();
                String packName = (String) packEntry.getKey ();
                List images = (List) packEntry.getValue ();
                out.writeUTF (packName);
                File image = new File (packDir, dirPrefix + "/" + packName);
                // The length is cast to int before dividing, giving whole KiB, truncated: 5000
                // bytes gives 4.
                int size = (int) FileSystems.getLength (image) / 1024;
                out.writeInt (size);
                out.writeShort (images.size ());
                for (Iterator imageIt = images.iterator (); imageIt.hasNext ();) {
                    String imagePath = (String) imageIt.next ();
                    out.writeUTF (imagePath);
                }
            }
        }
        // The whole index is compressed as one block; buildPreloadTask decompresses it before
        // reading any field.
        byte[] data = ByteUtils.compress (out.toBytes ());
        packDir.mkdirs ();
        File packIndexFile = new File (packDir, "pck.txt");
        ByteUtils.writeFile (data, packIndexFile);
    }
    
    private static Map readLookupMap (File dir) throws IOException
    {
        File indexFile = new File (dir, "image-lookup-map.txt");
        RootElementReader in = new RootElementReader (indexFile);
        return in.getStringMap ("pack-path-by-image-path", new LinkedHashMap ());
    }
    
    public final void setLoader (CacheConfig loader)
    {
        this.loader = loader;
    }
    
    public final void disableLoading ()
    {
        loadingEnabled = false;
    }
    
    /**
     * Builds the preload task once and returns that same task afterwards, so packDirs only counts
     * on the first call. Packs in a directory whose prefix starts with any packDirs entry are left
     * out of the task but still get a lookup map.
     */
    public final BudgetedTask buildPreloadTask (List packDirs) throws IOException
    {
        if (preloadTask == null) {
            // The index is parsed once per manager; reset() does not reset it.
            if (packs == null) {
                File packIndexFile = new File (packDir, "pck.txt");
                if (!FileSystems.exists (packIndexFile)) {
                    buildIndex ();
                }
                byte[] indexBytes =
                    ByteUtils.decompress (ByteUtils.readFile (packIndexFile));
                BinaryReader in = new BinaryReader (indexBytes);
                Map dirMap = new TreeMap ();
                int numberOfDirs = in.readInt ();
                for (int dirNo = 0; dirNo < numberOfDirs; dirNo++) {
                    String dirPrefix = in.readUTF ();
                    Map packMap = new TreeMap ();
                    dirMap.put (dirPrefix, packMap);
                    // Read order must match the write order in buildIndex field for field.
                    int numberOfPacks = in.readShort ();
                    for (short packNo = 0; packNo < numberOfPacks; packNo++) {
                        String packName = in.readUTF ();
                        int packSizeKb = in.readInt ();
                        int imageCount = in.readShort ();
                        List imagePaths = new ArrayList (imageCount);
                        for (short s = 0; s < imageCount; s++) {
                            String imagePath = in.readUTF ();
                            imagePaths.add (imagePath);
                        }
                        PathEntry entry = new PathEntry (
                            this,
                            dirPrefix,
                            packName,
                            packSizeKb,
                            imagePaths);
                        packMap.put (packName, entry);
                    }
                }
                packs = dirMap;
            }
            List paths = new ArrayList ();
            List weights = new ArrayList ();
            for (Iterator oit = packs.entrySet ().iterator (); oit.hasNext ();) {
                Map.Entry outerEntry = (Map.Entry) oit.next ();
                String baseDirPrefix = (String) outerEntry.getKey ();
                Map packMap = new HashMap ();
                Map packsInOneDir = (Map) outerEntry.getValue ();
                boolean sameDirMatch = false;
                // A directory matches when its prefix begins with a listed prefix, e.g.
                // "welcome/a" matches "welcome/".
                for (int i = 0; i < packDirs.size (); i++) {
                    if (baseDirPrefix.startsWith ((String) packDirs.get (i))) {
                        sameDirMatch = true;
                        break;
                    }
                }
                for (Iterator packsIt =
                    packsInOneDir.values ().iterator (); packsIt.hasNext ();) {
                    PathEntry entry = (PathEntry) packsIt.next ();
                    if (!sameDirMatch) {
                        paths.add (entry);
                        // Each task item is weighted by the square root of entry.sizeKb, e.g. 64
                        // gives 8.0.
                        weights.add (new Double (Math.sqrt (entry.sizeKb)));
                    }
                    // Every image path of the entry maps to its pack name, for matched and unmatched
                    // directories alike.
                    for (int imageNo = 0; imageNo < entry.imagePaths.size (); imageNo++) {
                        packMap.put (entry.imagePaths.get (imageNo), entry.packName);
                    }
                }
                packByDir.put (baseDirPrefix, packMap);
            }
            // Kept after reset(), so later calls do not refill packByDir.
            preloadTask = new PathVisitor (this, paths, weights);
        }
        return preloadTask;
    }
    
    /**
     * Unloads the packs of the single player menu and of the welcome screen.
     */
    public final void unloadStalePacks ()
    {
        // Prefixes are compared with startsWith against pack paths relative to packDir.
        unloadPacksUnder ("images/altitude_ui_images/single_player_menu/");
        unloadPacksUnder ("welcome/");
    }

    /**
     * Returns Image.FACADE when disabled; otherwise each path is resolved once and cached.
     */
    public final Image getImage (String path) throws IOException
    {
        Image result;
        if (disabled) {
            result = Image.FACADE;
        }
        else {
            result = (Image) imageCache.get (path);
            if (result == null) {
                // The pack is chosen by parent directory and file name; a directory not seen
                // before has its image-lookup-map.txt read and kept.
                String parentDir = FileUtils.parentPath (path);
                Map packMap = (Map) packByDir.get (parentDir);
                if (packMap == null) {
                    packMap = readLookupMap (new File (packDir, parentDir));
                    packByDir.put (parentDir, packMap);
                }
                String packName =
                    (String) packMap.get (FileUtils.fileName (path));
                // A file name missing from the directory's map throws instead of returning null.
                if (packName == null) {
                    throw new IOException ("Unrecognized image path: " + path);
                }
                String packPath = parentDir + "/" + packName;
                ImageSet pack = (ImageSet) packsByPath.get (packPath);
                // One loaded pack serves every image in it and is read from disk only the first
                // time.
                if (pack == null) {
                    pack = loadPack (packPath);
                    packsByPath.put (packPath, pack);
                }
                result = pack.getImage (path);
                imageCache.put (path, result);
            }
        }
        return result;
    }
    
    /**
     * Loads the image pack at the given path below the pack folder.
     */
    private ImageSet loadPack (String atlasPath) throws IOException
    {
        File atlasFile = new File (packDir, atlasPath);
        String message = "loading pack " + atlasFile;
        // Images are loaded at this manager's scale, which nothing in this class changes from 1.
        return ImageSet.load (ByteUtils.readFile (atlasFile), scale);
    }

    /**
     * Disposes the textures of all loaded packs and hands each of them a
     * {@link PackReloader} that can restore it.
     */
    public final void reloadAll ()
    {
        // Packs stay in packsByPath and their images stay in imageCache; only the textures are
        // disposed.
        for (Iterator pit = packsByPath.keySet ().iterator (); pit.hasNext ();) {
            String packPath = (String) pit.next ();
            ImageSet set = (ImageSet) packsByPath.get (packPath);
            Texture[] textures = set.getTextures ();
            // One reloader is shared by all textures of a pack; since it reloads at most once, the
            // pack file is reread at most once.
            PackReloader handler = new PackReloader (this, packPath, textures);
            for (int i = 0; i < textures.length; i++) {
                Texture texture = textures[i];
                texture.dispose ();
                texture.setReloader (handler);
            }
        }
    }
    
    /**
     * Copies each new texture into the old one at the same index; the reloaded pack must yield at
     * least as many textures, in the same order, or indexing fails.
     */
    public final void reloadPack (String packPath, Texture[] textures)
        throws IOException
    {
        ImageSet set = loadPack (packPath);
        Texture[] newTextures = set.getTextures ();
        for (int i = 0; i < textures.length; i++) {
            Texture texture = textures[i];
            texture.copyFrom (newTextures[i]);
        }
    }

    private void unloadPacksUnder (String dirPrefix)
    {
        // Removal goes through the iterator, so the map can shrink while it is walked.
        Iterator it = packsByPath.entrySet ().iterator ();
        while (it.hasNext ()) {
            Map.Entry entry = (Map.Entry) it.next ();
            String path = (String) entry.getKey ();
            if (path.startsWith (dirPrefix)) {
                ImageSet pack = (ImageSet) entry.getValue ();
                Texture[] textures = pack.getTextures ();
                for (int textureNo = 0; textureNo < textures.length; textureNo++) {
                    Texture texture = textures[textureNo];
                    texture.dispose ();
                }
                // Only cache entries whose key equals an image's name are dropped.
                Collection images = pack.getImages ();
                for (Iterator iit = images.iterator (); iit.hasNext ();) {
                    Image image = (Image) iit.next ();
                    String name = image.getName ();
                    imageCache.remove (name);
                }
                // The lookup maps in packByDir stay, so a later getImage loads the pack from disk
                // again.
                it.remove ();
            }
        }
    }
    
    @Override
    public final void reset ()
    {
        // Textures are disposed before the maps are emptied; the parsed index and the preload task
        // are kept.
        for (Iterator it = packsByPath.values ().iterator (); it.hasNext ();) {
            ImageSet set = (ImageSet) it.next ();
            Texture[] textures = set.getTextures ();
            for (int i = 0; i < textures.length; i++) {
                Texture texture = textures[i];
                texture.dispose ();
            }
        }
        packsByPath.clear ();
        imageCache.clear ();
        packByDir.clear ();
        regionCache.clear ();
        pendingCache.clear ();
    }
}
