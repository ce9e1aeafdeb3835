/*
 * Mutable holder for one tutorial hint: two text lines, an anchor, start and end positions, and
 * current and target positions that begin as the same start and end vectors.
 */
package game;

import app.geometry.Vector;

/**
 * Two-line tutorial text with an anchor and start and end positions. priority starts at 6.
 */
public final class HintTarget {
    public int priority = 6;
    public boolean visible = true;
    String[] lines;
    Vector anchorPosition;
    public Vector startPosition;
    public Vector endPosition;
    public Vector currentPosition;
    public Vector targetPosition;

    public HintTarget(String firstLine, String secondLine, Vector anchorPosition, Vector startPosition, Vector endPosition) {
        // The first line is at index 0 and the second at index 1.
        this.lines = new String[]{firstLine, secondLine};
        this.anchorPosition = anchorPosition;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        // These are the same Vector objects passed in, not copies, so changing one also changes
        // the shared static vectors.
        this.currentPosition = startPosition;
        this.targetPosition = endPosition;
    }
}
