/*
 * Stand-in for the image codec classes of the Java Advanced Imaging codec package, which no
 * package registry serves; decoding and encoding are handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.Serializable;

/** Settings handed to a codec; each format has its own kind. */
public interface ImageEncodeParam extends Serializable {
}
