/*
 * Stand-in for the Java Advanced Imaging operations, which no package registry serves; the image
 * work is done with java.awt.image and javax.imageio.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A rendered image, wrapping the image that holds its pixels.
 */
public class PlanarImage implements RenderedImage {

    private final RenderedImage image;

    PlanarImage(RenderedImage image) {
        if (image == null) {
            throw new IllegalArgumentException("No image");
        }
        this.image = image;
    }

    public static PlanarImage wrapRenderedImage(RenderedImage image) {
        if (image instanceof PlanarImage) {
            return (PlanarImage) image;
        }
        return new PlanarImage(image);
    }

    /** The pixels as a buffered image (the wrapped one when it is one already). */
    public BufferedImage getAsBufferedImage() {
        // When the wrapped image is already a BufferedImage, that same object is handed back, so
        // pixel changes made through the result show in this image. JAI's getAsBufferedImage
        // builds a new BufferedImage from the image's data.
        return toBufferedImage(image);
    }

    static BufferedImage toBufferedImage(RenderedImage image) {
        if (image instanceof PlanarImage) {
            return ((PlanarImage) image).getAsBufferedImage();
        }
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        ColorModel cm = image.getColorModel();
        WritableRaster raster = cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
        image.copyData(raster.createWritableTranslatedChild(image.getMinX(), image.getMinY()));
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        String[] names = image.getPropertyNames();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                props.put(names[i], image.getProperty(names[i]));
            }
        }
        return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), props);
    }

    public Vector<RenderedImage> getSources() {
        return image.getSources();
    }

    public Object getProperty(String name) {
        return image.getProperty(name);
    }

    public String[] getPropertyNames() {
        return image.getPropertyNames();
    }

    public ColorModel getColorModel() {
        return image.getColorModel();
    }

    public SampleModel getSampleModel() {
        return image.getSampleModel();
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getMinX() {
        return image.getMinX();
    }

    public int getMinY() {
        return image.getMinY();
    }

    public int getNumXTiles() {
        return image.getNumXTiles();
    }

    public int getNumYTiles() {
        return image.getNumYTiles();
    }

    public int getMinTileX() {
        return image.getMinTileX();
    }

    public int getMinTileY() {
        return image.getMinTileY();
    }

    public int getTileWidth() {
        return image.getTileWidth();
    }

    public int getTileHeight() {
        return image.getTileHeight();
    }

    public int getTileGridXOffset() {
        return image.getTileGridXOffset();
    }

    public int getTileGridYOffset() {
        return image.getTileGridYOffset();
    }

    public Raster getTile(int tileX, int tileY) {
        return image.getTile(tileX, tileY);
    }

    public Raster getData() {
        return image.getData();
    }

    public Raster getData(Rectangle rect) {
        return image.getData(rect);
    }

    public WritableRaster copyData(WritableRaster raster) {
        return image.copyData(raster);
    }
}
