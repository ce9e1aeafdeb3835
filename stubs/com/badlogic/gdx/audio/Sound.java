package com.badlogic.gdx.audio;

import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game engine's sound effect: loads its file (a missing file throws, as in the
 * engine) and keeps which plays are running at which volume. Plays nothing.
 */
public class Sound {
    private final Map playing = new HashMap();
    private long nextId;
    private boolean disposed;

    /**
     * libGDX's Sound is an interface; this constructor reads the file itself instead.
     */
    public Sound(FileHandle file) {
        Music.load(file);
    }

    /** Starts a play and returns its id. */
    public synchronized long play(float volume) {
        long id = nextId++;
        playing.put(Long.valueOf(id), Float.valueOf(volume));
        return id;
    }

    public synchronized void stop(long id) {
        playing.remove(Long.valueOf(id));
    }

    public synchronized void dispose() {
        playing.clear();
        disposed = true;
    }
}
