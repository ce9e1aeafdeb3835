package com.badlogic.gdx.graphics;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Stand-in for the game engine's GL 1.x interface: the fixed-function calls, with the arguments
 * the callers pass (the fixed ones named in each comment). Draws nothing; texture names count up
 * from 1.
 */
public class GL10 extends GLCommon {
    private int nextTexture = 1;

    public void glLoadIdentity() {
    }

    public void glEnableClientState(int array) {
    }

    /** glGenTextures(ids.length, ids, 0). */
    public synchronized void glGenTextures(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            ids[i] = nextTexture++;
        }
    }

    /** glTranslatef(x, y, 0). */
    public void glTranslatef(int x, int y) {
    }

    /** glOrthof(left, right, bottom, top, -1, 1). */
    public void glOrthof(float left, float right, float bottom, float top) {
    }

    /** glVertexPointer(2, GL_FLOAT, stride, vertices). */
    public void glVertexPointer(int stride, FloatBuffer vertices) {
    }

    /** glColorPointer(4, GL_UNSIGNED_BYTE, 0, colors). */
    public void glColorPointer(ByteBuffer colors) {
    }

    /** Rotation part of the rotated-screen transform. */
    public void b() {
    }

    public void glMatrixMode(int mode) {
    }

    /** glTexCoordPointer(2, GL_FLOAT, 16, coords). */
    public void glTexCoordPointer(FloatBuffer coords) {
    }

    /** Mirror part of the rotated-screen transform. */
    public void c() {
    }

    /** A state call of the reset sequence. */
    public void d() {
    }
}
