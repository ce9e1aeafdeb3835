/*
 * Collects 2D geometry in static arrays and hands it to OpenGL in as few draw calls as it can.
 * Positions are transformed on the CPU by the top of a preallocated matrix stack as they are
 * added, so pushing or popping needs no flush; a batch is drawn and reset when the primitive mode
 * changes, the array would overflow, the texture or blending changes, or flush is called. A frame
 * starts with begin, then beginPrimitive, addVertex and flush, or drawQuad, which routes quads to
 * the sink.
 */
package app.graphics;

import app.texture.Texture;
import app.texture.TextureFilter;
import app.texture.TextureWrap;

import game.QuadConsumer;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * Batched 2D rendering with a matrix stack, a color multiplier stack and a
 * single bound texture.
 */
public class QuadBatch {
  /**
   * Standard OpenGL enum values for primitive modes, the texture target and its parameters.
   */
  private static final int GL_TRIANGLES = 4;
  private static final int GL_TRIANGLE_STRIP = 5;
  private static final int GL_TEXTURE_2D = 3553;
  private static final int GL_BLEND = 3042;
  private static final int GL_COLOR_BUFFER_BIT = 16384;
  private static final int GL_TEXTURE_WRAP_S = 10242;
  private static final int GL_TEXTURE_WRAP_T = 10243;
  private static final int GL_TEXTURE_MIN_FILTER = 10241;
  private static final int GL_TEXTURE_MAG_FILTER = 10240;

  private static int capacity = 20;
  /**
   * Counts floats in vertices, not vertices: 4096 textured vertices at 4 floats each, or 8192
   * untextured at 2.
   */
  private static final int MAX_VERTICES = 16384;

  private static int index = 0;
  private static final Set bufferKeys = new HashSet();
  private static final StringBuilder sb = new StringBuilder();

  /**
   * 32 levels are preallocated and reused; pushing past the last or popping below the first throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final Matrix3[] matrices = new Matrix3[32];
  private static int matrixIndex = 0;
  static {
    for (int i = 0; i < matrices.length; i++) {
      matrices[i] = new Matrix3();
    }
  }
  private static Matrix3 matrix = matrices[matrixIndex];

  /**
   * Eight levels of per-channel multipliers with level 0 fixed at 1, so at most seven nested
   * pushColor calls fit.
   */
  private static final float[] mulR = new float[8],
      mulG = new float[8], mulB = new float[8], mulA = new float[8];
  static {
    mulR[0] = mulG[0] = mulB[0] = mulA[0] = 1;
  }
  private static int colorIndex = 0;
  private static float colorMulR = 1, colorMulG = 1,
      colorMulB = 1, colorMulAlpha = 1;

  /**
   * Starting at -1 makes the first setColorRgba call differ from the current color whatever alpha
   * it passes.
   */
  private static float colorA = -1;
  private static final float vertices[] = new float[MAX_VERTICES];
  private static final FloatBuffer buffer = NativeBuffers
      .allocateNativeBuffer(vertices.length * 4).asFloatBuffer();

  /**
   * Bytes written one by one before the fill switches to doubling copies, i.e. 8 vertices.
   */
  private static final int COLOR_BATCH_LEN = 32;
  /**
   * 4 bytes per vertex for up to 8192 vertices, the untextured maximum.
   */
  private static final byte colorBuffer[] = new byte[MAX_VERTICES * 2];
  private static final ByteBuffer colorFlushBuffer = NativeBuffers
      .allocateNativeBuffer(colorBuffer.length);

  private static final com.google.code.microlog4android.Logger log =
      com.google.code.microlog4android.LoggerFactory.getLogger(QuadBatch.class);

  /**
   * -1 means no batch is pending, which makes flush do nothing.
   */
  private static int primitiveMode = -1;

  public static final QuadConsumer defaultSink = new DefaultQuadSink();

  private static int boundTextureId = -1;
  private static boolean textureIsOn = false;
  private static QuadConsumer sink = defaultSink;

  private static final short[] indxsArray = new short[vertices.length];
  private static final ShortBuffer indxsBuffer = NativeBuffers
      .allocateNativeBuffer(indxsArray.length * 2).asShortBuffer();

  public static void pushMatrix() {
    final Matrix3 prev = matrix;
    // The new level starts as a copy, so transforms until popMatrix affect only it.
    matrix = matrices[++matrixIndex];
    matrix.copyFrom(prev);
  }

  public static void pushMatrixCombined(final Matrix3 m) {
    final Matrix3 prev = matrix;
    matrix = matrices[++matrixIndex];
    // The new level is the current matrix combined with m; the level below keeps its value.
    matrix.setProduct(prev, m);
  }

  public static void pushMatrixFrom(final Matrix3 m) {
    matrix = matrices[++matrixIndex];
    // Replaces rather than combines: the new level ignores the current transform.
    matrix.copyFrom(m);
  }

  public static void copyMatrixTo(final Matrix3 dst) {
    dst.copyFrom(matrix);
  }

  public static void popMatrix() {
    matrix = matrices[--matrixIndex];
  }

  private static float savedColorR, savedColorG, savedColorB, savedColorA;

  public static void saveColor() {
    // Only one slot: a second saveColor overwrites the first instead of nesting.
    savedColorR = colorR;
    savedColorG = colorG;
    savedColorB = colorB;
    savedColorA = colorA;
  }

  public static void restoreColor() {
    // Going through setColorRgba stamps the pending vertices with the current color before
    // switching back.
    setColorRgba(savedColorR, savedColorG, savedColorB, savedColorA);
  }

  private static float colorR, colorG, colorB;

  public static void applyTransformation(final Transform trans) {
    // Steps run in a fixed order, translate, flip, rotate then scale, and identity parts are
    // skipped.
    if (0!=trans.translation.x || 0!=trans.translation.y) {
      translate(trans.translation.x, trans.translation.y);
    }
    if (trans.flipX || trans.flipY) {
      scaleXY(trans.flipX ? -1 : 1, trans.flipY ? -1 : 1);
    }
    if (0!=trans.rotation) {
      rotate(trans.rotation);
    }
    if (1!=trans.scale) {
      scale(trans.scale);
    }
  }

  public static void multiplyMatrix(final Matrix3 s) {
    matrix.multiply(s);
  }

  public static void translate(final float transX, final float transY) {
    matrix.translate(transX, transY);
  }

  public static void translateX(final float transX) {
    matrix.translateX(transX);
  }

  public static void translateY(final float transY) {
    matrix.translateY(transY);
  }

  public static void rotateCosSin(final float cos, final float sin) {
    matrix.rotateCosSin(cos, sin);
  }

  public static void scaleXY(final float scaleX, final float scaleY) {
    matrix.scaleAxes(scaleX, scaleY);
  }

  public static void rotate(final float angleDeg) {
    matrix.rotate(angleDeg);
  }

  public static void scale(final float s) {
    matrix.scale(s);
  }

  public static void scaleX(final float sx) {
    matrix.scaleX(sx);
  }

  public static void scaleY(final float sy) {
    matrix.scaleY(sy);
  }

  public static void setColor(final Color c) {
    setColorRgba(c.red, c.green, c.blue, c.alpha);
  }

  public static void setColorScaled(final Color c, final float mul) {
    // RGB is multiplied by mul and alpha becomes mul itself, so c's own alpha is not used.
    setColorRgba(c.red * mul, c.green * mul, c.blue * mul, mul);
  }

  public static void setColorRgba(final float r, final float g, final float b,
      final float a) {
    // An unchanged color skips flushColors, so a run of vertices in one color shares a single
    // fill.
    if (r != colorR || g != colorG || b != colorB || a != colorA) {
      // Vertices added so far take the old color before the new one is stored.
      flushColors();
      colorR = r;
      colorG = g;
      colorB = b;
      colorA = a;
    }
  }

  public static void popColor() {
    flushColors();
    colorIndex--;
    colorMulR = mulR[colorIndex];
    colorMulG = mulG[colorIndex];
    colorMulB = mulB[colorIndex];
    colorMulAlpha = mulA[colorIndex];
  }

  public static void pushColor(final float mul1, final float mul2,
      final float mul3) {
    flushColors();
    colorIndex++;
    // Multipliers compound with the level below; the alpha multiplier is carried over unchanged.
    mulR[colorIndex] = colorMulR *= mul1;
    mulG[colorIndex] = colorMulG *= mul2;
    mulB[colorIndex] = colorMulB *= mul3;
    mulA[colorIndex] = colorMulAlpha *= 1.0f;
  }

  /**
   * Despite its name this counts vertices: 6 per quad, 1 per addVertex.
   */
  private static int quadCount;
  /**
   * Vertices before this index already have their color bytes.
   */
  private static int firstUncoloredVertex;

  /**
   * Writes the current color into every vertex added since the last call: 4 bytes per vertex, from
   * firstUncoloredVertex up to quadCount.
   */
  private static void flushColors() {
    final int len = quadCount - firstUncoloredVertex;
    if (len <= 0) {
      // no need to fill buffer
      return;
    }
    // Color times multiplier is scaled to 0..255 and rounded; the byte cast keeps the low 8 bits,
    // so 255 becomes the bit pattern 0xFF.
    final byte r1 = (byte) (colorR * colorMulR * 255 + 0.5f), g1 =
        (byte) (colorG * colorMulG * 255 + 0.5f), b1 =
            (byte) (colorB * colorMulB * 255 + 0.5f), a1 =
                (byte) (colorA * colorMulAlpha * 255 + 0.5f);
    final int colorOffset = firstUncoloredVertex << 2, lenBytes = len << 2;
    final int length =
        Math.min(COLOR_BATCH_LEN, lenBytes);
    int i2 = 0;
    for (; i2 < length; i2 += 4) {
      colorBuffer[i2 + colorOffset] = r1;
      colorBuffer[i2 + colorOffset + 1] = g1;
      colorBuffer[i2 + colorOffset + 2] = b1;
      colorBuffer[i2 + colorOffset + 3] = a1;
    }
    // fill the rest by doubling the already written block
    if (i2 < lenBytes) {
      // Each pass copies the filled block onto the bytes after it; e.g. 20 vertices (80 bytes): 32
      // written, one copy up to 64, then the last 16 bytes copied.
      for (int total = i2 << 1; total < lenBytes;) {
        System.arraycopy(colorBuffer, colorOffset, colorBuffer, colorOffset + i2,
            i2);
        i2 = total;
        total <<= 1;
      }
      System.arraycopy(colorBuffer, colorOffset, colorBuffer, colorOffset + i2,
          lenBytes - i2);
    }
    firstUncoloredVertex = quadCount;
  }

  public static void drawRect(float x, float y, float width, float height) {
    disableTexture();
    // Strip order (x,y), (x,y2), (x2,y), (x2,y2) yields two triangles covering the rectangle.
    float x2 = x + width, y2 = y + height;
    beginPrimitive(GL_TRIANGLE_STRIP, 4);
    addVertex(x, y);
    addVertex(x, y2);
    addVertex(x2, y);
    addVertex(x2, y2);
    flush();
  }

  protected static final void addQuad(float x, float y, float x2, float y2,
      float u, float vInverse, float u2, float v2Inverse) {
    if (GL_TRIANGLES != primitiveMode
        || 16360 < index) {
      flush();
      primitiveMode = GL_TRIANGLES;
      index = firstUncoloredVertex = quadCount = 0;
    }
    // Positions fill the first two floats of each of the six vertices; texture coordinates follow
    // at offsets 2 and 3.
    matrix.transformQuad(x, y, x2, y2, vertices, index);
    float v, v2;
    // Texture v is flipped as 1 - v.
    v = 1 - vInverse;
    v2 = 1 - v2Inverse;
    vertices[index + 2] = u;
    vertices[index + 3] = v;
    vertices[index + 6] = u;
    vertices[index + 7] = v2;
    vertices[index + 10] = u2;
    vertices[index + 11] = v;
    vertices[index + 14] = u;
    vertices[index + 15] = v2;
    vertices[index + 18] = u2;
    vertices[index + 19] = v;
    vertices[index + 22] = u2;
    vertices[index + 23] = v2;
    // two triangles, 6 vertices of 4 floats each
    index += 24;
    quadCount += 6;
  }

  public static void drawQuad(float x, float y, float x2, float y2, float u,
      float v, float u2, float v2) {
    // Going through sink lets setSink redirect quads; the default one calls addQuad, and
    // defaultSink restores that.
    sink.accept(x, y, x2, y2, u, v, u2, v2);
  }

  /**
   * Room is reserved at 4 floats per vertex, which is more than addVertex's
   * 2, so the check is on the safe side. The same mode with enough room continues the current
   * batch.
   */
  public static void beginPrimitive(final int mode,
      final int vertexCount) {
    if (mode != primitiveMode
        || (MAX_VERTICES - index) < (vertexCount << 2)) {
      flush();
      primitiveMode = mode;
      index = firstUncoloredVertex = quadCount = 0;
    }
  }

  public static void addVertex(float x, float y) {
    matrix.transformPoint(x, y, vertices, index);
    index += 2;
    quadCount++;
  }

  public static void flush() {
    if (primitiveMode != -1) {
      BufferUtils.copy(vertices, buffer, index);
      int verticesToDraw;
      // Textured batches interleave 4 floats per vertex (16-byte stride) with texture coordinates
      // from float 2, untextured ones are packed pairs; e.g. 3 quads leave index 72, drawn as 18
      // vertices.
      if (textureIsOn) {
        // interleaved position and texture coordinates
        com.badlogic.gdx.Gdx.gl10.glVertexPointer(16, buffer);
        ((Buffer) buffer).position(2);
        com.badlogic.gdx.Gdx.gl10.glTexCoordPointer(buffer);
        verticesToDraw = index >> 2;
      } else {
        com.badlogic.gdx.Gdx.gl10.glVertexPointer(0, buffer);
        verticesToDraw = index >> 1;
      }
      // Colors the trailing vertices before quadCount*4 color bytes are copied.
      flushColors();
      BufferUtils.copy(colorBuffer, colorFlushBuffer,
          quadCount << 2);
      com.badlogic.gdx.Gdx.gl10.glColorPointer(colorFlushBuffer);
      com.badlogic.gdx.Gdx.gl10.glDrawArrays(primitiveMode, 0, verticesToDraw);
      // Resetting to -1 makes the next beginPrimitive or addQuad start a fresh batch.
      primitiveMode = -1;
      index = firstUncoloredVertex = quadCount = 0;
    }
  }

  public static void disableTexture() {
    // Does nothing when no texture is bound; otherwise the pending textured batch is drawn before
    // texturing is switched off.
    if (boundTextureId != -1) {
      flush();
      if (textureIsOn) {
        com.badlogic.gdx.Gdx.gl10.glDisable(GL_TEXTURE_2D);
        textureIsOn = false;
      }
      boundTextureId = -1;
    }
  }

  public static void bindTexture(final Texture texture) {
    texture.reloadIfNeeded();
    bindTextureId(texture.getGlHandle());
  }

  private static void bindTextureId(final int textureId) {
    // Rebinding the same id, or binding while disabled, is skipped; a change first draws the batch
    // built for the old texture.
    if (textureId != boundTextureId && !textureBindingDisabled) {
      flush();
      if (!textureIsOn) {
        com.badlogic.gdx.Gdx.gl10.glEnable(GL_TEXTURE_2D);
        textureIsOn = true;
      }
      com.badlogic.gdx.Gdx.gl10.glBindTexture(GL_TEXTURE_2D, textureId);
      boundTextureId = textureId;
    }
  }

  public static void begin() {
    // Discards any unbalanced pushes from the previous frame and resets level 0.
    matrixIndex = 0;
    (matrix = matrices[matrixIndex]).reset();
  }

  public static void disableBlending() {
    // Flushes so pending geometry is drawn under the old blend state.
    flush();
    com.badlogic.gdx.Gdx.gl10.glDisable(GL_BLEND);
  }

  public static void enableBlending() {
    flush();
    com.badlogic.gdx.Gdx.gl10.glEnable(GL_BLEND);
  }

  public static void clearScreen() {
    com.badlogic.gdx.Gdx.gl10.glClear(GL_COLOR_BUFFER_BIT);
  }

  public static void clearAndBegin() {
    clearScreen();
    begin();
  }

  public static int createTexture(TextureWrap w, TextureFilter f) {
    // reduce nearest-neighbor effect (pixelization) for upscaled game
    if (Letterbox.isScaled() && f == TextureFilter.NEAREST) {
      f = TextureFilter.LINEAR;
    }

    // Force-create an OpenGL texture
    int textureHandles[] = new int[1];
    com.badlogic.gdx.Gdx.gl10.glGenTextures(textureHandles);
    int textureHandle = textureHandles[0];
    // Binding through bindTextureId flushes pending geometry and records the handle, so the
    // parameter calls below apply to this texture unless binding is disabled.
    QuadBatch.bindTextureId(textureHandle);

    com.badlogic.gdx.Gdx.gl10.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S,
        w.glValue);
    com.badlogic.gdx.Gdx.gl10.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T,
        w.glValue);
    com.badlogic.gdx.Gdx.gl10.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER,
        f.glValue);
    com.badlogic.gdx.Gdx.gl10.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER,
        f.glValue);

    return textureHandle;
  }

  public static void setSink(QuadConsumer adder) {
    QuadBatch.sink = adder;
  }

  private static boolean textureBindingDisabled;

  public static void setTextureBindingDisabled(boolean disabled) {
    // While set, bindTexture and createTexture leave the bound texture unchanged.
    textureBindingDisabled = disabled;
  }
}
