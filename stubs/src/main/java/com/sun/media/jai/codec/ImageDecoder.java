/*
 * Stand-in for the image codec classes of the Java Advanced Imaging codec package, which no
 * package registry serves; decoding and encoding are handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/** Decodes the pages of an image. */
public interface ImageDecoder {

    public int getNumPages() throws IOException;

    /** The first page. */
    public RenderedImage decodeAsRenderedImage() throws IOException;

    public RenderedImage decodeAsRenderedImage(int page) throws IOException;
}
