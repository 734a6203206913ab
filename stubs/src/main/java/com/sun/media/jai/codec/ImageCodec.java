/*
 * Stand-in for the image codec classes of the Java Advanced Imaging codec package, which no
 * package registry serves; decoding and encoding are handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;
import javax.imageio.stream.ImageOutputStream;

/**
 * Finds the decoder or encoder for an image format ("tiff", "jpeg", "png", ...), through the
 * readers and writers that javax.imageio has.
 */
public abstract class ImageCodec {

    /** An image input stream that reads a seekable stream. */
    private static class SeekableImageInputStream extends ImageInputStreamImpl {
        private final SeekableStream stream;

        SeekableImageInputStream(SeekableStream stream) throws IOException {
            this.stream = stream;
            this.streamPos = stream.getFilePointer();
        }

        @Override
        public int read() throws IOException {
            stream.seek(streamPos);
            bitOffset = 0;
            int b = stream.read();
            if (b >= 0) {
                streamPos++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            stream.seek(streamPos);
            bitOffset = 0;
            int n = stream.read(b, off, len);
            if (n > 0) {
                streamPos += n;
            }
            return n;
        }

        @Override
        public long length() {
            try {
                return stream.length();
            } catch (IOException e) {
                return -1L;
            }
        }
    }

    /** The names of the formats whose decoders can read the stream, the format's own first. */
    public static String[] getDecoderNames(SeekableStream stream) throws IOException {
        long start = stream.getFilePointer();
        List<String> names = new ArrayList<String>();
        ImageInputStream in = new SeekableImageInputStream(stream);
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            while (readers.hasNext()) {
                ImageReader reader = readers.next();
                String name = reader.getOriginatingProvider().getFormatNames()[0].toLowerCase();
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        } finally {
            stream.seek(start);
        }
        return names.toArray(new String[names.size()]);
    }

    /** A decoder of the named format over the stream, or null if there is none. */
    public static ImageDecoder createImageDecoder(String name, SeekableStream stream, ImageDecodeParam param)
        throws IOException {
        // Unlike the JAI codec package, whose decoders apply a decode param such as
        // TIFFDecodeParam, this stub never reads the param argument; it always decodes with the
        // first javax.imageio reader for the format name and that reader's default settings, and
        // returns null when javax.imageio has no reader for the name.
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
        if (!readers.hasNext()) {
            return null;
        }
        final ImageReader reader = readers.next();
        reader.setInput(new SeekableImageInputStream(stream), false, true);
        return new ImageDecoder() {
            public int getNumPages() throws IOException {
                return reader.getNumImages(true);
            }

            public RenderedImage decodeAsRenderedImage() throws IOException {
                return decodeAsRenderedImage(0);
            }

            public RenderedImage decodeAsRenderedImage(int page) throws IOException {
                return reader.read(page);
            }
        };
    }

    /** An encoder of the named format onto the stream, or null if there is none. */
    public static ImageEncoder createImageEncoder(String name, final OutputStream out, final ImageEncodeParam param)
        throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(name.toLowerCase());
        if (!writers.hasNext()) {
            return null;
        }
        final ImageWriter writer = writers.next();
        return new ImageEncoder() {
            public void encode(RenderedImage image) throws IOException {
                ImageOutputStream ios = ImageIO.createImageOutputStream(out);
                writer.setOutput(ios);
                ImageWriteParam writeParam = writer.getDefaultWriteParam();
                List<RenderedImage> pages = new ArrayList<RenderedImage>();
                pages.add(image);
                if (param instanceof JPEGEncodeParam) {
                    writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    writeParam.setCompressionQuality(((JPEGEncodeParam) param).getQuality());
                } else if (param instanceof TIFFEncodeParam) {
                    TIFFEncodeParam tiff = (TIFFEncodeParam) param;
                    if (tiff.getCompression() == TIFFEncodeParam.COMPRESSION_PACKBITS
                        || tiff.getCompression() == TIFFEncodeParam.COMPRESSION_DEFLATE) {
                        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                        writeParam.setCompressionType(tiff.getCompression() == TIFFEncodeParam.COMPRESSION_PACKBITS
                                                      ? "PackBits" : "Deflate");
                    }
                    if (tiff.getExtraImages() != null) {
                        while (tiff.getExtraImages().hasNext()) {
                            pages.add(tiff.getExtraImages().next());
                        }
                    }
                }
                try {
                    if (pages.size() == 1) {
                        writer.write(null, new IIOImage(image, null, null), writeParam);
                    } else {
                        writer.prepareWriteSequence(null);
                        for (RenderedImage page : pages) {
                            writer.writeToSequence(new IIOImage(page, null, null), writeParam);
                        }
                        writer.endWriteSequence();
                    }
                } finally {
                    ios.flush();
                    writer.dispose();
                }
            }
        };
    }
}
