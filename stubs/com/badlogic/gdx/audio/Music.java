package com.badlogic.gdx.audio;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the game engine's streamed music: loads its file (a missing file throws, as in the
 * engine) and keeps play, looping and volume state. Plays nothing.
 */
public class Music {
    /**
     * libGDX's Music is an interface that also offers isPlaying and isLooping; here the state is
     * kept but nothing reads it.
     */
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

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void dispose() {
        playing = false;
        disposed = true;
    }
}
