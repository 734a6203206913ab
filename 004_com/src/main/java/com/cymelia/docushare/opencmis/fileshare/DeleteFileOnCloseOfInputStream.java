package com.cymelia.docushare.opencmis.fileshare;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a temporary file and deletes it once the stream is closed.
 */
public class DeleteFileOnCloseOfInputStream extends FileInputStream {
    private final File file;

    public DeleteFileOnCloseOfInputStream(File file) throws FileNotFoundException {
        // A missing file throws here, so no stream exists and nothing is deleted.
        super(file);
        this.file = file;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // In finally, so the file is deleted even when closing fails. The result of delete is
            // ignored, so a failed delete leaves the file in place.
            file.delete();
        }
    }
}
