package com.badlogic.gdx.files;

import java.io.InputStream;

/**
 * Stand-in for the game engine's file handle (internal files only): a path read from the app's
 * assets, which are the class path under /assets/.
 */
public class FileHandle {
    private final String path;

    public FileHandle(String path) {
        this.path = path.replace('\\', '/');
    }

    /** Opens the file; a missing file throws, as in the engine. */
    public InputStream read() {
        InputStream in = FileHandle.class.getResourceAsStream("/assets/" + path);
        if (in == null) {
            throw new RuntimeException("File not found: " + path + " (Internal)");
        }
        return in;
    }

    @Override
    public String toString() {
        return path;
    }
}
