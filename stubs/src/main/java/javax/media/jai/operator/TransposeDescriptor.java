/*
 * Stand-in for the Java Advanced Imaging operations, which no package registry serves; the image
 * work is done with java.awt.image and javax.imageio.
 */
package javax.media.jai.operator;

/**
 * The parameters of the "transpose" operation: a turn clockwise by 90, 180 or 270 degrees.
 */
public class TransposeDescriptor {

    /**
     * JAI also defines four flips.
     */
    public static final TransposeType ROTATE_90 = new TransposeType(1);
    public static final TransposeType ROTATE_180 = new TransposeType(2);
    public static final TransposeType ROTATE_270 = new TransposeType(3);

    private TransposeDescriptor() {
    }
}
