/*
 * Derives a directory layout from a root and a work directory, then builds the image atlas, font
 * cache and sound manager and keeps them in one list so dispose can reset each. The load methods
 * wrap those loaders, log any exception and hand back a fallback: Image.FACADE for images, null
 * for fonts and sounds.
 */
package app.graphics;

import app.audio.SoundManager;
import app.font.BitmapFont;
import app.font.FontCache;
import app.font.config.FontKey;
import app.font.config.FontSpec;
import app.texture.Image;
import app.texture.TexturePackManager;
import app.util.FileUtils;
import app.util.Version;

import game.LibraryWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads assets and returns default resources on error.
 */
public class GameAssets {
  private static final com.google.code.microlog4android.Logger log =
      com.google.code.microlog4android.LoggerFactory.getLogger(GameAssets.class);
  private static Version origin = new Version(0, 0, 1);

  private TexturePackManager imageAtlas;
  private FontCache fontLoader;
  private SoundManager soundLoader;
  private boolean loadingDisabled = false;

  private List loaders;
  private File rootDir, configFile, workDir, metaDir, distDir, runDir;

  public GameAssets(File root, File work) {
    // Paths are canonicalized only while LibraryWrapper reports not ready; otherwise they are kept
    // as given.
    if (!LibraryWrapper.isReady()) {
      root = FileUtils.canonicalize(root);
      work = FileUtils.canonicalize(work);
    }
    this.rootDir = root;
    this.configFile = new File(root, "CONFIG");
    this.workDir = work;
    this.metaDir = new File(work, "meta");
    this.distDir = new File(work, "dist");
    this.runDir = new File(work, "run");
    // Runs last so the loaders see every directory field already set; loadingDisabled is still its
    // initial false here.
    loaders = createLoaders();
  }

  public List createLoaders() {
    List list = new ArrayList();
    imageAtlas = new TexturePackManager(
        loadingDisabled, configFile,
        new File(metaDir, "IMAGE"), rootDir,
        new File(distDir, "IMAGE"));
    list.add(imageAtlas);

    // FontCache and SoundManager receive this object rather than individual paths.
    fontLoader = new FontCache(this);
    list.add(fontLoader);
    soundLoader = new SoundManager(this);
    list.add(soundLoader);
    return list;
  }

  public final void dispose() {
    for (Iterator iterator = loaders.iterator(); iterator.hasNext();) {
      // Every list element must implement Resettable, otherwise the cast throws ClassCastException
      // and the remaining loaders are not reset.
      Resettable loader = (Resettable) iterator.next();
      loader.reset();
    }
  }

  public final boolean isLoadingDisabled() {
    return loadingDisabled;
  }

  public final File getDistDir() {
    return distDir;
  }

  public final BitmapFont loadFont(FontKey key) {
    BitmapFont font = null;
    try {
      font = fontLoader.getFont(key);
    } catch (Exception e) {
      log.error("Failed to load font " + key.getKey(), e);
    }
    return font;
  }

  public final BitmapFont loadFont(FontSpec font) {
    BitmapFont result = null;
    try {
      result = fontLoader.getFont(font);
    } catch (Exception e) {
      log.error("Failed to load font " + font.key, e);
    }
    return result;
  }

  public final Image loadImage(String imageName) {
    Image image;
    try {
      image = imageAtlas.getImage(imageName);
      if (image == null) {
        // A missing image is turned into an exception so it takes the same log-and-fallback path
        // as a loader failure.
        throw new NullPointerException("Cannot find " + imageName);
      }
    } catch (Exception e) {
      log.error("Failed to load image " + imageName, e);
      image = Image.FACADE;
    }
    return image;
  }

  public final com.badlogic.gdx.audio.Sound loadSound(String soundName) {
    com.badlogic.gdx.audio.Sound result = null;
    try {
      result = soundLoader.getSound(soundName);
      if (result == null) {
        throw new NullPointerException("Cannot find " + soundName);
      }
    } catch (Exception e) {
      log.error("Failed to load sound " + soundName, e);
      // Unlike loadImage there is no placeholder: callers receive null both for a missing sound
      // and for a failure.
      result = null;
    }
    return result;
  }

  public final TexturePackManager getImageAtlas() {
    return imageAtlas;
  }

  public final SoundManager getSoundLoader() {
    return soundLoader;
  }

}
