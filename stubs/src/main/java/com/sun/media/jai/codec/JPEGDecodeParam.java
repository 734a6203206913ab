/*
 * Stand-in for the image codec classes of the Java Advanced Imaging codec package, which no
 * package registry serves; decoding and encoding are handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

/** Settings for decoding JPEG; the defaults of javax.imageio are used. */
public class JPEGDecodeParam implements ImageDecodeParam {
    private static final long serialVersionUID = 1L;
}
