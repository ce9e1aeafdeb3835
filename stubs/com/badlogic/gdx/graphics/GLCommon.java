/*
 * Every call does nothing, and glGetError always gives 0, unlike real GL, which reports recorded
 * error codes.
 */
package com.badlogic.gdx.graphics;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Stand-in for the game engine's GL interface (common part). Draws nothing and keeps no state;
 * glGetError is always 0.
 */
public class GLCommon {
    public void glEnable(int cap) {
    }

    public void glDisable(int cap) {
    }

    public void glDepthMask(boolean flag) {
    }

    public void glBlendFunc(int sfactor, int dfactor) {
    }

    public void glClearColor(float r, float g, float b, float a) {
    }

    public void glClear(int mask) {
    }

    public void glDrawArrays(int mode, int first, int count) {
    }

    public void glBindTexture(int target, int texture) {
    }

    public void glTexParameterf(int target, int pname, float param) {
    }

    public void glTexImage2D(int target, int level, int internalformat, int width, int height,
                             int border, int format, int type, Buffer pixels) {
    }

    public void glDeleteTextures(int n, IntBuffer textures) {
    }

    public int glGetError() {
        return 0;
    }
}
