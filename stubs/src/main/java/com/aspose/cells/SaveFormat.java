/*
 * Stand-in for com.aspose.cells.SaveFormat, part of the document-conversion library Aspose.Cells
 * (outside code that no registry serves).
 */
package com.aspose.cells;

/**
 * The formats a Workbook can be saved in; the stand-in writes PDF only.
 */
public final class SaveFormat {

    public static final int PDF = 13;

    private SaveFormat() {
    }
}
