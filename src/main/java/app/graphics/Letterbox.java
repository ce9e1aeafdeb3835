/*
 * Holds the viewport as static state computed by updateViewport from a ScreenSize: it detects
 * whether the screen is turned relative to the design, fits the design size into the screen, sets
 * the GL projection and modelview, places the drawn area with the screen's PaddingCalculator and
 * records the border strips in virtual units. screenToWorld and the getters read the values of the
 * last updateViewport call, so it must run first and again after any screen change.
 */
package app.graphics;

import app.geometry.FloatBounds;
import app.geometry.IntPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Knows the logical size the game was designed for and the actual viewport
 * that is being used.</p>
 */
public class Letterbox {
  /**
   * Standard OpenGL enum values for the capabilities, blend factors and client arrays used below.
   */
  private static final int GL_DEPTH_TEST = 2929;
  private static final int GL_ALPHA_TEST = 3008;
  private static final int GL_STENCIL_TEST = 2960;
  private static final int GL_DITHER = 3024;
  private static final int GL_FOG = 2912;
  private static final int GL_LIGHTING = 2896;
  private static final int GL_BLEND = 3042;
  private static final int GL_ONE = 1;
  private static final int GL_ONE_MINUS_SRC_ALPHA = 771;
  private static final int GL_VERTEX_ARRAY = 32884;
  private static final int GL_TEXTURE_COORD_ARRAY = 32888;
  private static final int GL_COLOR_ARRAY = 32886;

  private static double xScale;
  private static int actualWidth;
  private static int actualHeight;
  private static int xOffset;
  private static int yOffset;
  private static float logicalX;
  private static float logicalRight;
  private static float logicalY;
  private static float logicalBottom;
  private static int virtualWidth;
  private static int virtualHeight;
  private static int viewportX;
  private static int viewportY;
  private static int viewportDrawWidth;
  private static int viewportDrawHeight;
  private static boolean scaled;
  private static FloatBounds[] clipPolygons;
  private static FloatBounds clipBounds;
  private static final com.google.code.microlog4android.Logger log =
      com.google.code.microlog4android.LoggerFactory.getLogger(Letterbox.class);
  private static boolean dirty = false;
  private static boolean rotated = false;

  public static void resetGlState() {
    // ensure correct state right at the start
    com.badlogic.gdx.Gdx.gl10.glDepthMask(false);
    com.badlogic.gdx.Gdx.gl10.glDisable(GL_DEPTH_TEST);
    com.badlogic.gdx.Gdx.gl10.glDisable(GL_ALPHA_TEST);
    com.badlogic.gdx.Gdx.gl10.glDisable(GL_STENCIL_TEST);
    com.badlogic.gdx.Gdx.gl10.glDisable(GL_DITHER);
    com.badlogic.gdx.Gdx.gl10.glDisable(GL_FOG);
    com.badlogic.gdx.Gdx.gl10.glDisable(GL_LIGHTING);
    com.badlogic.gdx.Gdx.gl10.glEnable(GL_BLEND);
    // premultiplied alpha blending
    com.badlogic.gdx.Gdx.gl10.glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
    com.badlogic.gdx.Gdx.gl10.d();
    // QuadBatch.flush relies on the vertex and color arrays being enabled here.
    com.badlogic.gdx.Gdx.gl10.glEnableClientState(GL_VERTEX_ARRAY);
    com.badlogic.gdx.Gdx.gl10.glEnableClientState(GL_TEXTURE_COORD_ARRAY);
    com.badlogic.gdx.Gdx.gl10.glEnableClientState(GL_COLOR_ARRAY);
    com.badlogic.gdx.Gdx.gl10.glClearColor(0, 0, 0, 1);
    QuadBatch.disableTexture();
  }

  public static void updateViewport(ScreenSize screen) {
    int screenWidth = screen.getWidth();
    int screenHeight = screen.getHeight();
    int designWidth = screen.getVirtualWidth();
    int designHeight = screen.getVirtualHeight();
    // screen orientation differs from the designed orientation
    rotated = (designWidth > designHeight) != (screenWidth > screenHeight);
    actualWidth = rotated ? screenHeight : screenWidth;
    actualHeight = !rotated ? screenHeight : screenWidth;
    virtualWidth = designWidth;
    virtualHeight = designHeight;
    dirty = false;
    xOffset = 0;
    yOffset = 0;
    if (screen.isLetterboxed()
        && actualWidth * designHeight != actualHeight * designWidth) {
      // Fits the design inside the screen: scale min(1.6, 1.5)=1.5 gives a 1200x720 area, so
      // xOffset=80 and yOffset=0.
      double scale = Math.min((double) actualWidth / designWidth,
          (double) actualHeight / designHeight);
      xOffset = actualWidth - (int) Math.round(designWidth * scale);
      yOffset = actualHeight - (int) Math.round(scale * designHeight);
    }
    if (screen.isFillViewport()) {
      // Overrides letterboxing: the design is drawn at its own pixel size and the whole remainder
      // becomes the offset.
      xOffset = actualWidth - designWidth;
      yOffset = actualHeight - designHeight;
    }
    // 5889 and 5888 are the OpenGL projection and modelview matrix modes.
    com.badlogic.gdx.Gdx.gl10.glMatrixMode(5889);
    com.badlogic.gdx.Gdx.gl10.glLoadIdentity();
    float
        scaleX = (float) actualWidth / (actualWidth - xOffset),
        scaleY = (float) actualHeight / (actualHeight - yOffset);
    logicalX = 0;
    // The projection spans more than the design so the border is reachable in virtual units:
    // 1280/1200*800 floors to 853.
    logicalRight = (int) Math.floor(scaleX * designWidth);
    logicalY = 0;
    logicalBottom = (int) Math.floor(designHeight * scaleY);
    // When rotated, the horizontal and vertical extents trade places.
    float left = rotated ? logicalY : logicalX,
        right = rotated ? logicalBottom : logicalRight,
        bottom = rotated ? logicalRight : logicalY,
        top = rotated ? logicalX : logicalBottom;
    com.badlogic.gdx.Gdx.gl10.glOrthof(left, right, bottom, top);
    com.badlogic.gdx.Gdx.gl10.glMatrixMode(5888);
    viewportDrawWidth = actualWidth - xOffset;
    viewportDrawHeight = actualHeight - yOffset;
    // QuadBatch.createTexture reads this to switch nearest to linear filtering; the 1200x720
    // example is scaled.
    scaled = (viewportDrawWidth != designWidth)
        || (viewportDrawHeight != designHeight);
    com.badlogic.gdx.Gdx.gl10.glLoadIdentity();
    if (rotated) {
      com.badlogic.gdx.Gdx.gl10.b();
      com.badlogic.gdx.Gdx.gl10.c();
    }
    // The calculator decides how much of the offset lies before the drawn area; HalfPadding gives
    // 40 of 80.
    viewportX = screen.getPaddingCalculator().getPaddingX(designWidth,
        viewportDrawWidth, xOffset);
    viewportY = screen.getPaddingCalculator().getPaddingY(designHeight,
        viewportDrawHeight, yOffset);
    // The padding is converted from device pixels to virtual units: 40*800/1200 rounds to 27.
    com.badlogic.gdx.Gdx.gl10.glTranslatef(
        Math.round((float) viewportX * virtualWidth / viewportDrawWidth),
        Math.round((float) viewportY * virtualHeight / viewportDrawHeight));

    // Virtual units per device pixel, 800/1200≈0.667 in the example.
    float devicePxX = (float) designWidth / viewportDrawWidth;
    float devicePxY = (float) designHeight / viewportDrawHeight;
    xScale = (double) viewportDrawWidth / designWidth;
    // Extends the design rectangle to the screen edges in virtual units: left -26.7, right
    // 800+0.667*40=826.7, bottom 0 and top 480.
    float clipLeft = -(viewportX * devicePxX);
    float clipRight = designWidth + devicePxX * (xOffset - viewportX);
    float clipBottom = -(viewportY * devicePxY);
    float clipTop = designHeight + devicePxY * (yOffset - viewportY);

    List<FloatBounds> clip = new ArrayList<FloatBounds>();
    // Left, right, bottom and top border strips around the design area.
    clip.add(new FloatBounds(clipLeft, clipBottom, 0, clipTop));
    clip.add(new FloatBounds(designWidth, clipBottom, clipRight, clipTop));
    clip.add(new FloatBounds(0, clipBottom, designWidth, 0));
    clip.add(new FloatBounds(0, designHeight, designWidth, clipTop));

    // drop empty border areas
    for (int i = clip.size() - 1; i >= 0; i--) {
      // Walking backwards keeps the unvisited indices valid after a removal; zero-area strips,
      // here the bottom and top ones, are removed.
      FloatBounds c = clip.get(i);
      if (c.height * c.width == 0f) {
        clip.remove(i);
      }
    }
    clipPolygons = clip.toArray(new FloatBounds[clip.size()]);
    clipBounds = new FloatBounds(clipLeft, clipBottom,
        clipRight, clipTop);
  }

  public static void screenToWorld(final int actualX,
      final int actualY, final IntPoint dest) {
    // Inverse of the translation and scale: device x=640 maps to (640-40)*800/1200=400.
    dest.x = Math.round(
        (float) (actualX - viewportX) * virtualWidth / viewportDrawWidth);
    dest.y = Math.round(
        (float) (actualY - viewportY) * virtualHeight / viewportDrawHeight);
  }

  public static boolean isRotated() {
    return rotated;
  }

  public static boolean isScaled() {
    return scaled;
  }

  public static boolean isDirty() {
    return dirty;
  }

  public static FloatBounds getClipBounds() {
    return clipBounds;
  }
}
