/*
 * Places the drawn area inside the border space with a capped shift per axis instead of an even
 * split.
 */
package app.graphics;

public final class CenterPadding implements PaddingCalculator {

  @Override
  public final int getPaddingX(final int virtualWidth, final int drawWidth,
      final int maxWidth) {
    final float z = (float) virtualWidth / drawWidth;
    // The border in virtual pixels is capped at 64; e.g. z=2, maxWidth=100 gives xMax=32 and a
    // result of round(32+34)=66.
    final float xMax = Math.min(64, maxWidth * z) / z;
    return Math.round(xMax + (maxWidth - xMax) / 2f);
  }

  @Override
  public final int getPaddingY(final int virtualHeight,
      final int drawHeight, final int maxHeight) {
    final float dd = (float) virtualHeight / drawHeight;
    float pixel = Math.min(120, maxHeight * dd);
    if (!(pixel < 74)) {
      // Values at or above 74 fold back around 74, so 100 becomes 48.
      pixel = 74 - (pixel - 74);
    }
    pixel = -pixel / dd;
    return Math.round(pixel + (maxHeight - pixel) / 2f);
  }

}
