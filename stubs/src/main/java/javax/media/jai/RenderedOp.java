/*
 * Stand-in for the Java Advanced Imaging operations, which no package registry serves; the image
 * work is done with java.awt.image and javax.imageio.
 */
package javax.media.jai;

import java.awt.image.RenderedImage;

/**
 * The result of an operation (JAI.create), computed when it is made.
 */
public class RenderedOp extends PlanarImage {

    private final String operationName;

    RenderedOp(String operationName, RenderedImage result) {
        super(result);
        this.operationName = operationName;
    }

    public String getOperationName() {
        return operationName;
    }
}
