/*
 * Stand-in for the Java Advanced Imaging operations, which no package registry serves; the image
 * work is done with java.awt.image and javax.imageio.
 */
package javax.media.jai;

import java.awt.RenderingHints;

/**
 * How pixels are sampled when an image is resampled (the "scale" operation).
 */
public class Interpolation {

    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC = 2;

    private final int type;

    private Interpolation(int type) {
        this.type = type;
    }

    public static Interpolation getInstance(int type) {
        // Unlike JAI, this stub rejects type 3, INTERP_BICUBIC_2.
        if (type != INTERP_NEAREST && type != INTERP_BILINEAR && type != INTERP_BICUBIC) {
            throw new IllegalArgumentException("Unknown interpolation type " + type);
        }
        return new Interpolation(type);
    }

    public int getType() {
        return type;
    }

    /** The Java 2D rendering hint value of this interpolation. */
    Object getRenderingHint() {
        switch (type) {
        case INTERP_BILINEAR:
            return RenderingHints.VALUE_INTERPOLATION_BILINEAR;
        case INTERP_BICUBIC:
            return RenderingHints.VALUE_INTERPOLATION_BICUBIC;
        default:
            return RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
        }
    }
}
