/*
 * Tracks one pointer gesture from the point given to reset: the current position, the position at
 * the last advance, and running sums of the deltas reported by advance. Every method that returns
 * a Vector returns the same static scratch vector, so a result is overwritten by the next such
 * call on any tracker.
 */
package game;

import app.geometry.Vector;

public final class PointerTracker {

	private static final Vector scratch = new Vector();

	private int startX;

	private int startY;

	private int lastX;

	private int lastY;

	private int currentX;

	private int currentY;

	private int totalAbsX;

	private int totalAbsY;
	
	private int sumX;

	private int sumY;

	private void setPosition(int x, int y) {
		this.currentX = x;
		this.currentY = y;
	}

	public final void reset(int x, int y) {
		this.startX = x;
		this.startY = y;
		this.lastX = x;
		this.lastY = y;
		this.totalAbsX = 0;
		this.totalAbsY = 0;
		this.sumX = 0;
		this.sumY = 0;
		this.setPosition(x, y);
	}

	public final Vector getDeltaFromStart() {
		scratch.x = this.currentX - this.startX;
		scratch.y = this.currentY - this.startY;
		return scratch;
	}

	public final Vector advance() {
		// Gives the movement since the previous advance, adds it to the signed and absolute
		// totals, and makes the current position the new reference.
		int dx = this.currentX - this.lastX;
		int dy = this.currentY - this.lastY;
		this.totalAbsX += Math.abs(dx);
		this.totalAbsY += Math.abs(dy);
		this.sumX += dx;
		this.sumY += dy;
		scratch.x = dx;
		scratch.y = dy;
		this.lastX = this.currentX;
		this.lastY = this.currentY;
		return scratch;
	}

	public final Vector getDriftDelta() {
		// Movement since reset that advance has not yet reported: start 10, sum of advances 20 and
		// current 35 gives 5.
		scratch.x = this.currentX - this.startX - this.sumX;
		scratch.y = this.currentY - this.startY - this.sumY;
		return scratch;
	}

	public final void moveTo(int x, int y) {
		this.setPosition(x, y);
	}

	public final void jumpTo(int x, int y) {
		this.setPosition(x, y);
	}

}
