package com.badlogic.gdx.audio;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the game engine's streamed music: loads its file (a missing file throws, as in the
 * engine) and keeps play, looping and volume state. Plays nothing.
 */
public class Music {
    private boolean playing;
    private boolean looping;
    private float volume = 1f;
    private boolean disposed;

    public Music(FileHandle file) {
        load(file);
    }

    /** Reads the whole file once, failing like the engine when it cannot. */
    static void load(FileHandle file) {
        try {
            InputStream in = file.read();
            try {
                byte[] buf = new byte[8192];
                while (in.read(buf) != -1) {
                    // only checks that the file can be read
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            throw new RuntimeException("Error loading audio file: " + file, e);
        }
    }

    /** play. */
    public void a() {
        playing = true;
    }

    /** pause. */
    public void b() {
        playing = false;
    }

    /** stop. */
    public void c() {
        playing = false;
    }

    /** setLooping. */
    public void a(boolean looping) {
        this.looping = looping;
    }

    /** setVolume. */
    public void a(float volume) {
        this.volume = volume;
    }

    /** dispose. */
    public void d() {
        playing = false;
        disposed = true;
    }
}
