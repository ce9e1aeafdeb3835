package com.badlogic.gdx.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the game engine's pixmap: decodes PNG/JPEG bytes into RGBA8888 pixels (straight
 * alpha, as stored in the file) with android.graphics.BitmapFactory. Where that yields no pixels
 * (e.g. a test runtime's bitmap without real pixels), javax.imageio is used if it exists.
 */
public class Pixmap {
    private static final int GL_RGBA = 6408;
    private static final int GL_UNSIGNED_BYTE = 5121;
    private final int width;
    private final int height;
    private ByteBuffer pixels;

    public Pixmap(byte[] data, int offset, int length) {
        int[] argb = null;
        int w = 0;
        int h = 0;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPremultiplied = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
        if (bitmap != null) {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            argb = new int[w * h];
            bitmap.getPixels(argb, 0, w, 0, 0, w, h);
            bitmap.recycle();
        }
        if (argb == null || allZero(argb)) {
            int[] decoded = decodeWithImageIo(data, offset, length);
            if (decoded != null) {
                w = decoded[0];
                h = decoded[1];
                argb = new int[w * h];
                System.arraycopy(decoded, 2, argb, 0, argb.length);
            }
        }
        if (argb == null) {
            throw new RuntimeException("Couldn't load pixmap from image data");
        }
        width = w;
        height = h;
        pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            pixels.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
        }
        pixels.flip();
    }

    private static boolean allZero(int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            if (argb[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /** Returns {width, height, argb...}, or null where javax.imageio is missing or fails. */
    private static int[] decodeWithImageIo(byte[] data, int offset, int length) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(
                    new java.io.ByteArrayInputStream(data, offset, length));
            if (img == null) {
                return null;
            }
            int w = img.getWidth();
            int h = img.getHeight();
            int[] result = new int[2 + w * h];
            result[0] = w;
            result[1] = h;
            img.getRGB(0, 0, w, h, result, 2, w);
            return result;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * libGDX keeps the decoded image's own format, so a JPEG or a PNG without alpha gives an RGB
     * format there; here every image is RGBA8888.
     */
    public int getGLInternalFormat() {
        return GL_RGBA;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGLFormat() {
        return GL_RGBA;
    }

    public int getGLType() {
        return GL_UNSIGNED_BYTE;
    }

    /** Pixels, RGBA8888, row by row from the top. */
    public ByteBuffer getPixels() {
        return pixels;
    }

    public void dispose() {
        pixels = null;
    }
}
