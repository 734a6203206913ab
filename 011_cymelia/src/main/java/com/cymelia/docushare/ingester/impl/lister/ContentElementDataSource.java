package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Read-only adapter that lets a content element be used where a DataSource is expected.
 */
class ContentElementDataSource implements DataSource {
    private DSContentElement contentElement = null;

    /**
     * Constructs a data source from the specified content element.
     *
     * @param contentElement the content element which will provide
     * the data for the data source
     */
    public ContentElementDataSource(DSContentElement contentElement) {
        this.contentElement = contentElement;
    }

    /**
     * Returns an input stream.
     *
     * @return the input stream
     * @throws IOException if an I/O error occurs
     */
    public InputStream getInputStream() throws IOException {
        // Each call opens a new stream on the local file; the caller closes it.
        return new FileInputStream(contentElement.getLocalFileName());
    }

    /**
     * Writing is not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public OutputStream getOutputStream() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the MIME type of the data.
     *
     * @return the MIME type of the data
     */
    public String getContentType() {
        return DSFileUtil.getMimeType(contentElement);
    }

    /**
     * Returned whenever no file name can be found or looking one up throws.
     */
    private String defaultName = "GlyphScan";

    /**
     * Returns the name of the object.
     *
     * @return the name of the object.
     */
    public String getName() {
        try {
            String name = contentElement.getPreferredFileName();
            if (name == null || name.length() <= 0) {
                // No preferred file name.
                name = contentElement.getLocalFileName();
                // Falls back to the local file's base name without its directory.
                if (name != null && name.length() > 0) {
                    return (new File(name)).getName();
                }
                else {
                    return defaultName;
                }
            }
            return name;
        }
        catch (DSContentElementException dsce) {
            return defaultName;
        }
        catch (DSException dse) {
            return defaultName;
        }
    }

}
