/*
 * Splits the border evenly by returning half of the given offset for each axis, ignoring both
 * sizes; integer division rounds down, so 7 gives 3.
 */
package app.graphics;

final class HalfPadding implements PaddingCalculator {
  private ScreenSize size;

  HalfPadding(ScreenSize size) {
    this.size = size;
  }

  @Override
  public final int getPaddingX(final int virtualWidth, final int drawWidth,
      final int paddingX) {
    return paddingX / 2;
  }

  @Override
  public final int getPaddingY(final int virtualHeight,
      final int drawHeight, final int paddingY) {
    return paddingY / 2;
  }
}
