/*
 * Describes a screen for Letterbox.updateViewport: its pixel size, a design size fixed at 800x480
 * by the constructor, the letterbox and fill flags and the padding calculator, all read there when
 * the viewport is rebuilt.
 */
package app.graphics;

public final class ScreenSize implements Cloneable {
  /**
   * Starts true, so updateViewport letterboxes a screen whose aspect ratio differs from the
   * design.
   */
  private boolean letterboxed = true;
  private boolean fillViewport = false;
  /**
   * The default splits the border evenly around the drawn area.
   */
  private PaddingCalculator paddingCalculator = new HalfPadding(this);
  private int width, height, virtualWidth, virtualHeight;

  public ScreenSize(int width, int height) {
    this.width = width;
    this.height = height;
    this.virtualWidth = 800;
    this.virtualHeight = 480;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final int getVirtualWidth() {
    return virtualWidth;
  }

  public final int getVirtualHeight() {
    return virtualHeight;
  }

  public final boolean isLetterboxed() {
    return letterboxed;
  }

  public final void markLetterboxed() {
    this.letterboxed = true;
  }

  public final boolean isFillViewport() {
    return fillViewport;
  }

  public final void clearFillViewport() {
    this.fillViewport = false;
  }

  public final PaddingCalculator getPaddingCalculator() {
    return paddingCalculator;
  }

  public final void setPaddingCalculator(
      PaddingCalculator paddingCalculator) {
    this.paddingCalculator = paddingCalculator;
  }

  @Override
  public final Object clone() {
    Object clone = null;
    try {
      // Object.clone makes a shallow copy, so the clone shares the padding calculator, whose
      // HalfPadding default still refers to the original.
      clone = super.clone();
    } catch (Exception e) {
    }
    return clone;
  }

  @Override
  public final String toString() {
    // For example "1280x720 - 800x480": screen size, then design size.
    return width + "x" + height + " - " + virtualWidth + "x" + virtualHeight;
  }
}
