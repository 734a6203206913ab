/*
 * Stand-in for the image codec classes of the Java Advanced Imaging codec package, which no
 * package registry serves; decoding and encoding are handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

/** Settings for encoding JPEG. */
public class JPEGEncodeParam implements ImageEncodeParam {
    private static final long serialVersionUID = 1L;

    private float quality = 0.75F;

    /** @param quality from 0 (smallest) to 1 (best) */
    public void setQuality(float quality) {
        this.quality = quality;
    }

    public float getQuality() {
        return quality;
    }
}
