/*
 * Decodes an image stream with BitmapFactory and repacks the bitmap's ARGB int pixels into a
 * row-major RGBA byte array, four bytes per pixel, for a RawImage.
 */
package game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.texture.ImageSource;
import app.texture.RawImage;
import java.io.InputStream;

public final class ImageDecoder implements ImageSource {
    @Override
    public final RawImage decode(InputStream stream) {
        // If the stream cannot be decoded, decodeStream returns null and getWidth on the next line
        // throws NullPointerException.
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixelCount = width * height;

        int[] pixels = new int[pixelCount];
        // Offset 0 with stride width fills the array row by row, with no padding between rows.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] rgba = new byte[pixelCount * 4];
        for (int i = 0; i < pixelCount; i++) {
            int argb = pixels[i];
            // Each pixel owns four bytes: pixel 3 starts at byte 12.
            int offset = i << 2;
            // Unpacks ARGB into R, G, B and A, e.g. 0x80FF8000 gives FF, 80, 00, 80.
            rgba[offset + 0] = (byte) ((argb >> 16) & 0xFF);
            rgba[offset + 1] = (byte) ((argb >> 8) & 0xFF);
            rgba[offset + 2] = (byte) ((argb) & 0xFF);
            rgba[offset + 3] = (byte) ((argb >> 24) & 0xFF);
        }

        // Frees the bitmap's pixel memory once the bytes are copied; the bitmap must not be used
        // after this.
        bitmap.recycle();
        return new RawImage(rgba, width, height);
    }
}
