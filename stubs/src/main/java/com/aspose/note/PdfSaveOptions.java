/*
 * Stand-in for com.aspose.note.PdfSaveOptions, part of the document-conversion library
 * Aspose.Note (outside code that no registry serves).
 */
package com.aspose.note;

/**
 * Asks Document.save for a PDF, with the default options.
 */
public class PdfSaveOptions {

    public PdfSaveOptions() {
    }
}
