package com.cymelia.docushare.conversion.impl;

import java.io.Serializable;

/**
 * The settings of the conversion service: its logging level, whether PDF renditions are made in
 * high fidelity, and where the office suite that does the conversions is installed.
 */
public class ConversionServicePropertyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults, used when the configuration file is missing or lacks a key: WARN, no high-fidelity
     * PDF, no install directory.
     */
    private String loggingLevel = "WARN";
    private boolean hiFiPDF = false;
    private String ooInstallDir = "";

    public String getLoggingLevel() {
        return loggingLevel;
    }

    public void setLoggingLevel(String loggingLevel) {
        this.loggingLevel = loggingLevel;
    }

    public boolean getHiFiPDF() {
        return hiFiPDF;
    }

    public void setHiFiPDF(boolean hiFiPDF) {
        this.hiFiPDF = hiFiPDF;
    }

    public String getOOInstallDir() {
        return ooInstallDir;
    }

    public void setOOInstallDir(String ooInstallDir) {
        this.ooInstallDir = ooInstallDir;
    }
}
