/*
 * Sounds, looping sounds and music come from the AUDIO folder under the assets' dist directory,
 * and each kind is kept in its own map keyed by the requested name. getPreloadTask reads
 * precache.txt once and wraps its "single" and "looping" name lists in one composite task. That
 * task's loaders call back into getSound and getLoopingSound, so preloading fills the same caches
 * that later lookups hit. While the assets report loading disabled, every get method returns null
 * and caches nothing.
 */
package app.audio;

import app.graphics.GameAssets;
import app.graphics.Resettable;

import app.util.CompositeTask;
import app.util.FileUtils;

import app.xml.RootElementReader;
import app.xml.XmlElementReader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads sounds and music under the AUDIO folder on demand and caches them by name until reset().
 */
public class SoundManager implements Resettable
{
    private static final Logger LOG = LoggerFactory.getLogger (
            SoundManager.class);
    
    /**
     * Built on the first getPreloadTask call and returned unchanged afterwards; reset() does not
     * clear it.
     */
    private CompositeTask preloadTask;
    
    /**
     * Names from the "single" entry of precache.txt; null until loadPrecacheList runs, and an
     * empty list if reading fails before it is assigned.
     */
    private List singleSounds;
    
    private List loopingSounds;
    
    /**
     * Keyed by the name given to getSound; kept apart from loopingSoundCache, so one name can be
     * loaded once as a short sound and again as a looping sound.
     */
    private Map shortSounds = new HashMap ();
    
    private Map loopingSoundCache = new HashMap ();
    
    private Map musicCache = new HashMap ();
    
    private File audioDir;
    
    private File soundsDir;
    
    private File musicDir;
    
    private String soundsPrefix;
    
    private String musicPrefix;
    
    /**
     * Path of the sounds folder relative to the working directory, with a trailing slash;
     * loadSoundFile prepends it to form the internal file path.
     */
    private String soundsPathPrefix;
    
    private String musicPathPrefix;
    
    /**
     * Set to true in the constructor and never changed in this class; it decides whether the
     * looping list is read and whether a looping loader is built.
     */
    private boolean loopingEnabled;

    private GameAssets assets;

    public SoundManager (GameAssets assets)
    {
        this.assets = assets;
        audioDir = new File (assets.getDistDir (), "AUDIO");
        soundsDir = new File (audioDir, "sounds");
        musicDir = new File (audioDir, "music");
        soundsPrefix = FileUtils.relativePath (audioDir, soundsDir) + '/';
        musicPrefix = FileUtils.relativePath (audioDir, musicDir) + '/';
        // Both the working directory and the target folders are canonicalized before relativePath,
        // so the prefixes are computed between resolved paths.
        File workingDir = FileUtils.canonicalize (
                new File (System.getProperty ("user.dir")));
        soundsPathPrefix = FileUtils.relativePath (
                workingDir, FileUtils.canonicalize (soundsDir)) + '/';
        musicPathPrefix = FileUtils.relativePath (
                workingDir, FileUtils.canonicalize (musicDir)) + '/';
        loopingEnabled = true;
    }
    
    /**
     * Empties all three caches; the preload task and precache lists stay, so later get calls load
     * the files again.
     */
    @Override
    public final void reset ()
    {
        // Each cached Sound is disposed before the map is cleared, so its audio resources are
        // released rather than only dropped from the map.
        for (Iterator it = this.shortSounds.values ().iterator (); it.hasNext();) {
            Sound sound = (Sound) it.next ();
            sound.dispose ();
        }
        this.shortSounds.clear ();
        
        for (Iterator it = this.loopingSoundCache.values ().iterator (); it.hasNext();) {
            Sound sound = (Sound) it.next ();
            sound.dispose ();
        }
        this.loopingSoundCache.clear ();
        
        // Music is disposed the same way, after both sound caches.
        for (Iterator it = this.musicCache.values ().iterator (); it.hasNext();) {
            Music music = (Music) it.next ();
            music.dispose ();
        }
        this.musicCache.clear ();
    }
    
    public final CompositeTask getPreloadTask ()
    {
        if (preloadTask == null) {
            // If precache.txt could not be read, both lists are empty and the loaders get no
            // items.
            loadPrecacheList ();
            List weights = new ArrayList ();
            List loaders = new ArrayList ();

            // Single sounds
            {
                // The weights are the item counts, e.g. 30 single and 10 looping names give
                // weights 30.0 and 10.0.
                weights.add (Double.valueOf (1 * singleSounds.size ()));
                loaders.add (new SingleSoundLoader (this, singleSounds));
            }

            // Looping sounds, if enabled:
            if (loopingEnabled) {
                weights.add (Double.valueOf (1 * loopingSounds.size ()));
                loaders.add (new LoopingSoundLoader (this, loopingSounds));
            }
            this.preloadTask = new CompositeTask (loaders, weights);
        }
        return this.preloadTask;
    }
    
    private Sound loadSoundFile (String name)
    {
        // The name's extension is replaced with .ogg before the sounds path prefix is added.
        String fileName = FileUtils.stripExtension (name) + ".ogg";
        return Gdx.audio.newSound (
            Gdx.files.internal (this.soundsPathPrefix + fileName));
    }
    
    public final Music getMusic (String path)
    {
        Music result;
        // While assets.isLoadingDisabled() is true this returns null and neither loads nor caches.
        if (this.assets.isLoadingDisabled ()) {
            result = null;
        }
        else {
            // Unlike sounds, the path is used exactly as given, extension included, after
            // musicPathPrefix.
            result = (Music) this.musicCache.get (path);
            if (result == null) {
                result = Gdx.audio.newMusic (
                    Gdx.files.internal (this.musicPathPrefix + path));
                this.musicCache.put (path, result);
            }
        }
        return result;
    }

    public final Sound getLoopingSound (String name)
    {
        Sound result;
        // The disabled check comes first, so null is returned even when looping is disabled.
        if (assets.isLoadingDisabled ()) {
            result = null;
        } else if (!loopingEnabled) {
            // Callers must check isLoopingEnabled first; with looping off this throws instead of
            // loading.
            throw new IllegalStateException ("looping sounds disabled");
        } else {
            result = (Sound) this.loopingSoundCache.get (name);
            if (result == null) {
                result = loadSoundFile (name);
                this.loopingSoundCache.put (name, result);
            }
        }
        return result;
    }
    
    public final Sound getSound (String name)
    {
        Sound result;
        // Callers must handle a null result while loading is disabled.
        if (assets.isLoadingDisabled ()) {
            result = null;
        } else {
            result = (Sound) this.shortSounds.get (name);
            if (result == null) {
                result = loadSoundFile (name);
                this.shortSounds.put (name, result);
            }
        }
        return result;
    }
    
    private void loadPrecacheList ()
    {
        // singleSounds doubles as the loaded flag and is assigned before the read, so a failed
        // read is not retried and leaves empty lists.
        if (this.singleSounds == null) {
            this.singleSounds = new ArrayList ();
            this.loopingSounds = new ArrayList ();
            try {
                XmlElementReader in;
                in = new RootElementReader (
                    new File (audioDir, "precache.txt"));
                this.singleSounds = in.getStringList (
                        "single");
                // With looping off, the "looping" entry is never read and loopingSounds stays
                // empty.
                if (loopingEnabled) {
                    this.loopingSounds = in.getStringList (
                        "looping");
                }
            } catch (Exception e) {
                // Any failure, including a missing file, is only logged; preloading then goes on
                // with whatever lists were already set.
                LOG.warn ("Failed to load precache list", e);
            }
        }
    }
    
    public final List getLoopingSounds ()
    {
        // Reads precache.txt first if needed, so the returned list is never null.
        loadPrecacheList ();
        return loopingSounds;
    }
    
    public final boolean isLoopingEnabled ()
    {
        return loopingEnabled;
    }
}
