package com.badlogic.gdx.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Stand-in for the game engine's buffer utilities: copy the first n elements of an array into a
 * (direct) buffer, leaving position 0 and limit n.
 */
public final class BufferUtils {
    private BufferUtils() {
    }

    public static void copy(float[] src, FloatBuffer dst, int n) {
        ((Buffer) dst).clear();
        dst.put(src, 0, n);
        ((Buffer) dst).flip();
    }

    public static void copy(byte[] src, ByteBuffer dst, int n) {
        ((Buffer) dst).clear();
        dst.put(src, 0, n);
        ((Buffer) dst).flip();
    }
}
