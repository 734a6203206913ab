/*
 * Stand-in for the Java Advanced Imaging operations, which no package registry serves; the image
 * work is done with java.awt.image and javax.imageio.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.jai.operator.TransposeType;

/**
 * Runs the image operations by name:
 * <ul>
 * <li>"lookup" (source, LookupTableJAI): each sample through the table; a one-band source gets as
 * many bands as the table has (an indexed image becomes its colours);</li>
 * <li>"scale" (source; x scale, y scale, x translation, y translation as floats; Interpolation);</li>
 * <li>"transpose" (source; TransposeDescriptor.ROTATE_90/180/270, clockwise);</li>
 * <li>"filestore" (ParameterBlockJAI with a source and the parameters "filename" and "format"):
 * writes the source to the file.</li>
 * </ul>
 */
public final class JAI {

    private JAI() {
    }

    public static RenderedOp create(String operationName, RenderedImage source, Object parameter) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source);
        pb.add(parameter);
        return create(operationName, pb);
    }

    /**
     * Each operation runs here, at create time, so the pixels are computed before the RenderedOp
     * is returned. JAI instead builds a deferred node that is rendered when its data is first
     * asked for; only sink operations such as filestore run at once there.
     */
    public static RenderedOp create(String operationName, ParameterBlock args) {
        String op = operationName.toLowerCase();
        RenderedImage source = (RenderedImage) args.getSource(0);
        if (source == null) {
            throw new IllegalArgumentException(operationName + ": no source image");
        }
        if (op.equals("lookup")) {
            return new RenderedOp(op, lookup(PlanarImage.toBufferedImage(source), (LookupTableJAI) args.getObjectParameter(0)));
        }
        if (op.equals("scale")) {
            Interpolation interp = (args.getNumParameters() > 4) ? (Interpolation) args.getObjectParameter(4)
                : Interpolation.getInstance(Interpolation.INTERP_NEAREST);
            // All four floats must be given, because ParameterBlock supplies no defaults; JAI's
            // scale fills missing ones with 1, 1, 0 and 0. The translation is drawn inside a w by
            // h image at the origin, so it can push pixels off the image, where JAI moves the
            // result's bounds instead.
            return new RenderedOp(op, scale(PlanarImage.toBufferedImage(source), args.getFloatParameter(0),
                args.getFloatParameter(1), args.getFloatParameter(2), args.getFloatParameter(3), interp));
        }
        if (op.equals("transpose")) {
            return new RenderedOp(op, transpose(PlanarImage.toBufferedImage(source), (TransposeType) args.getObjectParameter(0)));
        }
        if (op.equals("filestore")) {
            ParameterBlockJAI named = (ParameterBlockJAI) args;
            String fileName = (String) named.getObjectParameter("filename");
            String format = (String) named.getObjectParameter("format");
            filestore(PlanarImage.toBufferedImage(source), fileName, (format == null) ? "tiff" : format);
            return new RenderedOp(op, source);
        }
        throw new IllegalArgumentException("Unknown operation " + operationName);
    }

    private static BufferedImage lookup(BufferedImage src, LookupTableJAI table) {
        Raster in = src.getRaster();
        int srcBands = in.getNumBands();
        int bands = (srcBands == 1) ? table.getNumBands() : srcBands;
        int w = src.getWidth();
        int h = src.getHeight();
        WritableRaster out = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, w, h, bands, null);
        int[] pixel = new int[srcBands];
        int[] result = new int[bands];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                in.getPixel(x + in.getMinX(), y + in.getMinY(), pixel);
                for (int b = 0; b < bands; b++) {
                    int sample = (srcBands == 1) ? pixel[0] : pixel[b];
                    result[b] = table.lookup(Math.min(b, table.getNumBands() - 1), sample);
                }
                out.setPixel(x, y, result);
            }
        }
        boolean alpha = (bands == 2 || bands == 4);
        ColorSpace cs = ColorSpace.getInstance((bands < 3) ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        ColorModel cm = new ComponentColorModel(cs, alpha, false, alpha ? ColorModel.TRANSLUCENT : ColorModel.OPAQUE,
            DataBuffer.TYPE_BYTE);
        return new BufferedImage(cm, out, false, null);
    }

    private static BufferedImage scale(BufferedImage src, float xScale, float yScale, float xTrans, float yTrans,
                                       Interpolation interp) {
        int w = Math.max(1, Math.round(src.getWidth() * xScale));
        int h = Math.max(1, Math.round(src.getHeight() * yScale));
        ColorModel cm = src.getColorModel();
        int type;
        if (cm.hasAlpha()) {
            type = BufferedImage.TYPE_INT_ARGB;
        } else if (cm.getNumComponents() == 1) {
            type = BufferedImage.TYPE_BYTE_GRAY;
        } else {
            type = BufferedImage.TYPE_INT_RGB;
        }
        BufferedImage dst = new BufferedImage(w, h, type);
        Graphics2D g = dst.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interp.getRenderingHint());
            AffineTransform at = new AffineTransform();
            at.translate(xTrans, yTrans);
            at.scale(xScale, yScale);
            g.drawRenderedImage(src, at);
        } finally {
            g.dispose();
        }
        return dst;
    }

    private static BufferedImage transpose(BufferedImage src, TransposeType type) {
        // Only the three rotations exist as TransposeType here. JAI's transpose also flips
        // vertically, horizontally and along both diagonals.
        int turns = type.getQuarterTurns() % 4;
        int w = src.getWidth();
        int h = src.getHeight();
        int dw = (turns % 2 == 0) ? w : h;
        int dh = (turns % 2 == 0) ? h : w;
        ColorModel cm = src.getColorModel();
        Raster in = src.getRaster();
        WritableRaster out = cm.createCompatibleWritableRaster(dw, dh);
        Object pixel = null;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixel = in.getDataElements(x + in.getMinX(), y + in.getMinY(), pixel);
                int dx;
                int dy;
                switch (turns) {
                case 1: // 90 degrees clockwise
                    dx = h - 1 - y;
                    dy = x;
                    break;
                case 2:
                    dx = w - 1 - x;
                    dy = h - 1 - y;
                    break;
                case 3: // 270 degrees clockwise
                    dx = y;
                    dy = w - 1 - x;
                    break;
                default:
                    dx = x;
                    dy = y;
                }
                out.setDataElements(dx, dy, pixel);
            }
        }
        return new BufferedImage(cm, out, src.isAlphaPremultiplied(), null);
    }

    private static void filestore(BufferedImage image, String fileName, String format) {
        try {
            if (!ImageIO.write(image, format, new File(fileName))) {
                throw new IllegalArgumentException("filestore: no writer for format " + format);
            }
        } catch (IOException e) {
            throw new IllegalStateException("filestore: cannot write " + fileName, e);
        }
    }
}
