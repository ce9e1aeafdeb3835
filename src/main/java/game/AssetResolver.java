/*
 * Serves game files from two places: read-only resources packaged under /assets/ on the classpath,
 * and writable files in the app's private storage. A File counts as a storage file only if
 * resolvePath returned it, since resolvePath records it in openedFiles. openInput and openOutput
 * branch on that set, so a file must be resolved through this object before it can be written.
 * getLength asks the asset manager first and caches each result per File.
 */
package game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import app.util.ByteUtils;
import app.util.FileSystem;
import app.util.FileSystems;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AssetResolver implements FileSystem {
    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(AssetResolver.class);
    /**
     * Every File handed out by resolvePath. Membership is the only test separating storage files
     * from classpath assets, and entries are never removed.
     */
    private Set openedFiles = new HashSet();
    /**
     * Lengths per File, including 0 for files that could not be read, so a failed lookup is never
     * retried.
     */
    private Map lengthCache = new HashMap();
    private Context context;

    public AssetResolver(Context context) {
        this.context = context;
    }

    @Override
    public final long getLength(File file) {
        Long cached = (Long) this.lengthCache.get(file);
        long length;
        if (cached != null) {
            length = cached;
            return length;
        } else {
            // Stays 0 if both the descriptor lookup and the stream read below fail.
            length = 0L;

            try {
                AssetFileDescriptor descriptor = this.context.getAssets().openFd(file.getPath());
                try {
                    length = descriptor.getLength();
                } finally {
                    descriptor.close();
                }
            } catch (Exception e) {
                // compressed assets cannot be opened as descriptors, so read them fully
                try {
                    // For a resolved storage file this opens it from disk. For an asset missing
                    // from the classpath, openInput throws a RuntimeException, which the catch
                    // below turns into length 0.
                    InputStream stream = this.openInput(file);
                    if (stream != null) {
                        try {
                            length = (long) ByteUtils.readAll(stream).length;
                        } finally {
                            stream.close();
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            this.lengthCache.put(file, length);
            return length;
        }
    }

    /**
     * Maps a relative file to its classpath resource name and normalises backslashes, e.g.
     * "ui\logo.png" becomes "/assets/ui/logo.png".
     */
    private static String toAssetPath(File file) {
        String path;
        return "/assets/" + ((path = file.getPath()).indexOf('\\') != -1 ? path.replace('\\', '/') : path);
    }

    @Override
    public final boolean exists(File file) {
        // Looks only on the classpath, so files in app storage are never reported as existing
        // here.
        InputStream stream = FileSystems.class.getResourceAsStream(toAssetPath(file));
        boolean exists = stream != null;
        if (exists) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }

        return exists;
    }

    @Override
    public final File resolvePath(String path) {
        // '_' is reserved as the folded separator, so rejecting it keeps "a/b" and "a_b" from
        // naming the same stored file.
        if (path.indexOf('_') != -1) {
            throw new RuntimeException("Illegal character '_' in path: " + path);
        } else {
            // app storage is flat, so separators are folded into '_'
            if (path.indexOf('\\') != -1) {
                path = path.replace('\\', '_');
            }

            if (path.indexOf('/') != -1) {
                path = path.replace('/', '_');
            }

            // For example, "config/options.txt" becomes the private file "config_options.txt".
            File storedFile = this.context.getFileStreamPath(path);
            this.openedFiles.add(storedFile);
            return storedFile;
        }
    }

    @Override
    public final InputStream openInput(File file) throws FileNotFoundException {
        if (!this.openedFiles.contains(file)) {
            InputStream stream;
            if ((stream = FileSystems.class.getResourceAsStream(toAssetPath(file))) != null) {
                return stream;
            } else {
                throw new RuntimeException("Classpath file not found: " + file.getPath());
            }
        } else {
            // FileInputStream throws FileNotFoundException if the resolved file has never been
            // written.
            return new FileInputStream(file);
        }
    }

    @Override
    public final OutputStream openOutput(File file) throws FileNotFoundException {
        if (!this.openedFiles.contains(file)) {
            throw new RuntimeException("Can't write to classpath file: " + file);
        } else {
            // Passing false truncates any existing content rather than appending.
            return new FileOutputStream(file, false);
        }
    }
}
