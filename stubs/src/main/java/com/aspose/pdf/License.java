/*
 * Stand-in for com.aspose.pdf.License, part of the document-conversion library Aspose.Pdf (outside code
 * that no registry serves).
 */
package com.aspose.pdf;

/**
 * The licence of the library. The stand-in's conversions have no licensed features, so a licence
 * set here unlocks nothing: only its name is kept.
 */
public class License {

    private String licenseName;

    public License() {
    }

    /**
     * The named file is never read or checked, where the library loads it and fails on a bad
     * licence.
     */
    public void setLicense(String licenseName) {
        this.licenseName = licenseName;
    }
}
