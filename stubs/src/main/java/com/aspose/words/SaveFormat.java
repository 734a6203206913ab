/*
 * Stand-in for com.aspose.words.SaveFormat, part of the document-conversion library Aspose.Words
 * (outside code that no registry serves).
 */
package com.aspose.words;

/**
 * The formats a Document can be saved in; the stand-in writes PDF only.
 */
public final class SaveFormat {

    public static final int PDF = 40;

    private SaveFormat() {
    }
}
