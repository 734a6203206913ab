/*
 * Stand-in for the image codec classes of the Java Advanced Imaging codec package, which no
 * package registry serves; decoding and encoding are handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.util.Iterator;

/** Settings for encoding TIFF: the compression, and the pages that follow the first. */
public class TIFFEncodeParam implements ImageEncodeParam {
    private static final long serialVersionUID = 1L;

    public static final int COMPRESSION_NONE = 1;
    public static final int COMPRESSION_PACKBITS = 32773;
    public static final int COMPRESSION_DEFLATE = 32946;

    private int compression = COMPRESSION_NONE;
    private transient Iterator<? extends RenderedImage> extraImages = null;

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public int getCompression() {
        return compression;
    }

    public void setExtraImages(Iterator<? extends RenderedImage> extraImages) {
        this.extraImages = extraImages;
    }

    public Iterator<? extends RenderedImage> getExtraImages() {
        return extraImages;
    }
}
