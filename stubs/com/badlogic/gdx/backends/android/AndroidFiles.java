package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.files.FileHandle;

/**
 * Stand-in for the game engine's Android file access: internal files are the app's assets.
 */
public class AndroidFiles {
    public FileHandle internal(String path) {
        return new FileHandle(path);
    }
}
