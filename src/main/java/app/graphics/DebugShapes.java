/*
 * Draws untextured debug outlines through QuadBatch: each shape begins a primitive, adds its
 * vertices and flushes at once, so it never shares a batch with other drawing. Circles and arrows
 * are built in unit space inside a pushed matrix, while polylines use the current matrix as it is.
 */
package app.graphics;

import app.geometry.Mathf;
import app.geometry.Vector;

/**
 * Draws debug shapes using primitives.
 */
public final class DebugShapes {
  /**
   * The three values match the OpenGL primitive modes passed to beginPrimitive.
   */
  private static final int GL_POINTS = 0;
  private static final int GL_LINES = 1;
  private static final int GL_LINE_LOOP = 2;

  static {
    new RuntimeException("TODO: optimized RenderDebug.fillCircle/"
        + "drawCircle without DisplayLists").printStackTrace();
  }

  /** Draw circle outline with radius */
  public static void drawCircle(final float x, final float y,
      final float radius) {
    QuadBatch.pushMatrix();
    {
      final int segm = 32;
      QuadBatch.translate(x, y);
      QuadBatch.scale(radius);
      QuadBatch.disableTexture();
      QuadBatch.beginPrimitive(GL_LINE_LOOP, segm);
      {
        for (int i = 0; i < segm; i++) {
          // 32 evenly spaced angles around the unit circle; i=8 gives π/2, the vertex (0, 1),
          // before scaling by radius.
          double angle = i / (segm / 2d) * Math.PI;
          QuadBatch.addVertex((float) Math.cos(angle), (float) Math.sin(angle));
        }
      }
      QuadBatch.flush();
    }
    QuadBatch.popMatrix();
  }

  public static void drawLine(Vector a, Vector b, float length) {
    // The angle comes from b's own components, so b acts only as a direction; its magnitude is
    // replaced by length.
    drawArrow(a, Mathf.atan2Deg(b.y, b.x), length);
  }

  public static void drawArrow(Vector origin, float angleDeg, float length) {
    QuadBatch.pushMatrix();
    {
      QuadBatch.translate(origin.x, origin.y);
      QuadBatch.rotate(angleDeg);
      QuadBatch.scale(length);
      QuadBatch.disableTexture();
      // Three segments: the shaft from the origin to (1, 0) and two head strokes back to x=0.75,
      // so the head spans a quarter of length.
      QuadBatch.beginPrimitive(GL_LINES, 6);
      {
        QuadBatch.addVertex(0, 0);
        QuadBatch.addVertex(1, 0);
        QuadBatch.addVertex(1, 0);
        QuadBatch.addVertex(0.75f, 0.2f);
        QuadBatch.addVertex(1, 0);
        QuadBatch.addVertex(0.75f, -0.2f);
      }
      QuadBatch.flush();
    }
    QuadBatch.popMatrix();
  }

  public static void drawPolyline(final Vector[] points) {
    if (0 == points.length) {
      return;
    }
    QuadBatch.disableTexture();
    // A single point is drawn as a point; two or more form a closed loop joining the last point
    // back to the first.
    if (points.length != 1) {
      QuadBatch.beginPrimitive(GL_LINE_LOOP,
          points.length);
      for (int i = 0; i < points.length; i++) {
        QuadBatch.addVertex(points[i].x, points[i].y);
      }
      QuadBatch.flush();
    } else {
      QuadBatch.beginPrimitive(
          GL_POINTS, 1);
      QuadBatch.addVertex(points[0].x, points[0].y);
      QuadBatch.flush();
    }
  }
}
