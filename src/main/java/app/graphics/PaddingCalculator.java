/*
 * Picks, per axis, the device-pixel offset of the drawn area within the unused border.
 */
package app.graphics;

public interface PaddingCalculator {
  int getPaddingX(int virtualWidth, int drawWidth, int paddingX);
  int getPaddingY(int virtualHeight, int drawHeight, int paddingY);
}
