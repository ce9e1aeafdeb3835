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

    public Sound(FileHandle file) {
        Music.load(file);
    }

    /** play(volume): starts a play and returns its id. */
    public synchronized long b(float volume) {
        long id = nextId++;
        playing.put(Long.valueOf(id), Float.valueOf(volume));
        return id;
    }

    /** stop(id). */
    public synchronized void a(long id) {
        playing.remove(Long.valueOf(id));
    }

    /** dispose. */
    public synchronized void d() {
        playing.clear();
        disposed = true;
    }
}
