/*
 * Default target for QuadBatch.drawQuad, passing each quad's corners and texture coordinates
 * straight into QuadBatch's own triangle batch.
 */
package app.graphics;

import game.QuadConsumer;

final class DefaultQuadSink implements QuadConsumer {
  @Override
  public final void accept(float x1, float y1, float x2, float y2, float u1,
      float v1, float u2, float v2) {
    QuadBatch.addQuad(x1, y1, x2, y2, u1, v1, u2, v2);
  }
}
