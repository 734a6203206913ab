/*
 * Stand-in for the image codec classes of the Java Advanced Imaging codec package, which no
 * package registry serves; decoding and encoding are handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/** Encodes an image to the stream it was made for. */
public interface ImageEncoder {

    public void encode(RenderedImage image) throws IOException;
}
