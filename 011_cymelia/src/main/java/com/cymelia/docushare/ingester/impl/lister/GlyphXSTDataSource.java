package com.cymelia.docushare.ingester.impl.lister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * The XST data of a glyph scan, as a mail part: its name, its content type and its bytes, read
 * once from the given stream so that the part can be written more than once.
 */
class GlyphXSTDataSource implements DataSource {

    private final String name;
    private final String contentType;
    private final byte[] data;

    public GlyphXSTDataSource(String name, String contentType, InputStream in) throws IOException {
        this.name = name;
        this.contentType = contentType;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The stream is read to its end here but not closed, so the caller still has to close it.
        // A read failure fails the constructor.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        this.data = bytes.toByteArray();
    }

    public InputStream getInputStream() throws IOException {
        // Each call gets a fresh stream over the same bytes, which is what lets the part be
        // written more than once.
        return new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() throws IOException {
        // Read only: nothing can be written into this source.
        throw new UnsupportedOperationException();
    }

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }
}
