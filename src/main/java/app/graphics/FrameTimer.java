/*
 * Splits each frame into phases timed with AppClock: tick starts a frame, then markInput,
 * markRender, markPresent and markIdle each record the time since the previous call into their own
 * 32-entry ring buffer, with lastTime as the shared moving mark. markIdle also counts frames and
 * refreshes fps.
 */
package app.graphics;

import app.util.AppClock;
import app.util.DoubleRingBuffer;

public final class FrameTimer {
  private DoubleRingBuffer frameTimes = new DoubleRingBuffer(32);
  private DoubleRingBuffer inputTimes = new DoubleRingBuffer(32);
  private DoubleRingBuffer renderTimes = new DoubleRingBuffer(32);
  private DoubleRingBuffer presentTimes = new DoubleRingBuffer(32);
  private DoubleRingBuffer idleTimes = new DoubleRingBuffer(32);

  private int frameCount = 0;
  private double fps = 0;
  private double lastFpsTime = 0;
  private double lastTime = AppClock.now();
  private double startTime = lastTime;

  public FrameTimer() {
    lastFpsTime = lastTime;
  }

  public final double tick() {
    double now = AppClock.now();
    // Measured from the previous tick, so it covers the whole frame including every phase.
    double frameDuration = now - startTime;
    frameTimes.add(frameDuration);
    startTime = now;
    lastTime = now;
    return frameDuration;
  }

  public final void markInput() {
    double now = AppClock.now();
    double delta = now - lastTime;
    inputTimes.add(delta);
    lastTime = now;
  }

  public final void markRender() {
    double now = AppClock.now();
    double delta = now - lastTime;
    renderTimes.add(delta);
    lastTime = now;
  }

  public final void markPresent() {
    double now = AppClock.now();
    double delta = now - lastTime;
    presentTimes.add(delta);
    lastTime = now;
  }

  public final void markIdle() {
    double now = AppClock.now();
    double delta = now - lastTime;
    idleTimes.add(delta);
    lastTime = now;
    frameCount++;
    // Recomputed only after more than 500 time units; dividing by 1000 treats them as
    // milliseconds, e.g. 31 frames over 620 gives 50 fps.
    if (lastTime - lastFpsTime > 500) {
      double seconds = (lastTime - lastFpsTime) / 1000;
      fps = frameCount / seconds;
      lastFpsTime = lastTime;
      frameCount = 0;
    }
  }
}
