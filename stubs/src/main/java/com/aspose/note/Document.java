/*
 * Stand-in for com.aspose.note.Document, part of the document-conversion library Aspose.Note
 * (outside code that no registry serves). No served package reads OneNote files, so the stand-in
 * checks that the file is one and refuses to convert it.
 */
package com.aspose.note;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * A OneNote section file (.one).
 */
public class Document {

    /** The file-format id that every OneNote revision store file starts with. */
    private static final byte[] ONENOTE_HEADER = {
        (byte) 0xE4, 0x52, 0x5C, 0x7B, (byte) 0x8C, (byte) 0xD8, (byte) 0xA7, 0x4D,
        (byte) 0xAE, (byte) 0xB1, 0x53, 0x78, (byte) 0xD0, 0x29, (byte) 0x96, (byte) 0xD3 };

    private final String fileName;

    public Document(String fileName) throws IOException {
        byte[] head = new byte[ONENOTE_HEADER.length];
        InputStream in = Files.newInputStream(Paths.get(fileName));
        try {
            head = Arrays.copyOf(head, Math.max(0, in.read(head)));
        } finally {
            in.close();
        }
        if (!Arrays.equals(head, ONENOTE_HEADER)) {
            throw new IOException("Not a OneNote file: " + fileName);
        }
        this.fileName = fileName;
    }

    /**
     * Always fails: the stand-in cannot read the content of a OneNote file.
     */
    public void save(String outputFileName, PdfSaveOptions options) throws IOException {
        throw new IOException("Converting OneNote files is not available: " + fileName + " was not converted to "
            + outputFileName);
    }
}
