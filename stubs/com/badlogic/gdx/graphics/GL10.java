package com.badlogic.gdx.graphics;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Stand-in for the game engine's GL 1.x interface, with its obfuscated fixed-function calls.
 * Draws nothing; texture names count up from 1.
 */
public class GL10 extends GLCommon {
    private int nextTexture = 1;

    /** glLoadIdentity. */
    public void a() {
    }

    /** glEnableClientState. */
    public void a(int array) {
    }

    /** glGenTextures(ids.length, ids, 0). */
    public synchronized void a(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            ids[i] = nextTexture++;
        }
    }

    /** glTranslatef(x, y, 0). */
    public void a(int x, int y) {
    }

    /** glOrthof(left, right, bottom, top, -1, 1). */
    public void a(float left, float right, float bottom, float top) {
    }

    /** glVertexPointer(2, GL_FLOAT, stride, vertices). */
    public void a(int stride, FloatBuffer vertices) {
    }

    /** glColorPointer(4, GL_UNSIGNED_BYTE, 0, colors). */
    public void a(ByteBuffer colors) {
    }

    /** Rotation part of the rotated-screen transform. */
    public void b() {
    }

    /** glMatrixMode. */
    public void b(int mode) {
    }

    /** glTexCoordPointer(2, GL_FLOAT, 16, coords). */
    public void b(FloatBuffer coords) {
    }

    /** Mirror part of the rotated-screen transform. */
    public void c() {
    }

    /** A state call of the reset sequence. */
    public void d() {
    }
}
