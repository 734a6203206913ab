/*
 * Stand-in for the Java Advanced Imaging operations, which no package registry serves; the image
 * work is done with java.awt.image and javax.imageio.
 */
package javax.media.jai.operator;

/**
 * A kind of transposition: a turn clockwise by a multiple of 90 degrees.
 */
public final class TransposeType {

    private final int quarterTurns;

    TransposeType(int quarterTurns) {
        this.quarterTurns = quarterTurns;
    }

    /** Clockwise quarter turns: 1, 2 or 3. */
    public int getQuarterTurns() {
        return quarterTurns;
    }
}
