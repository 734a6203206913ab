/*
 * Stand-in for the Java Advanced Imaging operations, which no package registry serves; the image
 * work is done with java.awt.image and javax.imageio.
 */
package javax.media.jai;

/**
 * A table of byte values per band, indexed by a sample value (the "lookup" operation).
 */
public class LookupTableJAI {

    private final byte[][] data;

    public LookupTableJAI(byte[][] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("No table data");
        }
        this.data = data;
    }

    public int getNumBands() {
        return data.length;
    }

    /** The table value for the sample of the band; samples past the end take the last entry. */
    public int lookup(int band, int sample) {
        byte[] table = data[band];
        // JAI does not clamp: out-of-range samples throw there.
        int index = Math.max(0, Math.min(sample, table.length - 1));
        return table[index] & 0xff;
    }
}
