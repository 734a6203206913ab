package com.cymelia.docushare.cli.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The main section of the manifest (META-INF/MANIFEST.MF) of one jar of the
 * installation: read to learn the jar's version, build and date, and rewritten
 * by the patch engine with the Patch-Reason of each patch applied to the jar.
 */
public class DSManifest {
    /**
     * The jar path and engine are fixed at construction. The manifest is loaded on first use and
     * held until close.
     */
    private String _sJarPath = null;
    private String _sEngine = null;
    private boolean _bDebug = false;
    private Manifest _mManifest = null;

    /**
     * @param sJarPath path of the jar whose manifest is wanted
     */
    public DSManifest(String sJarPath) {
        this(sJarPath, null);
    }

    /**
     * @param sJarPath path of the jar whose manifest is wanted
     * @param sEngine  version of the patch engine that rewrites it
     */
    public DSManifest(String sJarPath, String sEngine) {
        _sJarPath = sJarPath;
        _sEngine = sEngine;
    }

    public void setDebug(boolean bDebug) {
        _bDebug = bDebug;
    }

    private void logMessage(String sMessage) {
        if (_bDebug) {
            System.out.println(sMessage);
        }
    }

    /**
     * Reads the manifest of the jar. A jar without one gets an empty manifest.
     */
    public void readManifest() throws IOException {
        // The engine is only printed here. It is "null" when the one-argument constructor was
        // used.
        logMessage("DSManifest.readManifest: " + _sJarPath + " (engine " + _sEngine + ")");
        // The jar is closed when this block ends, but the Manifest read from it stays in memory,
        // so later appends and writes do not touch the jar.
        try (JarFile jfJar = new JarFile(_sJarPath)) {
            Manifest mRead = jfJar.getManifest();
            if (mRead == null) {
                mRead = new Manifest();
                // With a Manifest-Version entry, the written file starts with a version line, even
                // for a jar that had no manifest.
                mRead.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            }
            _mManifest = mRead;
        }
    }

    /**
     * Returns a main-section value of the manifest (read first if not read yet), or null.
     */
    public String getManifestValue(String sName) throws IOException {
        // The manifest is read lazily, so the first call may throw IOException from opening the
        // jar.
        if (_mManifest == null) {
            readManifest();
        }
        return _mManifest.getMainAttributes().getValue(sName);
    }

    /**
     * Adds a value to the main section: a new entry, or appended, space-separated,
     * to the value already there.
     */
    public void appendManifestValue(String sName, String sValue) throws IOException {
        String sOld = getManifestValue(sName);
        // Example: old "P1" plus "P2" gives "P1 P2". A missing or empty old value gives just "P2".
        String sNew = (sOld == null || sOld.length() == 0) ? sValue : sOld + " " + sValue;
        logMessage("DSManifest.appendManifestValue: " + sName + " = " + sNew);
        // The change stays in memory until write or serialiseManifest. An invalid attribute name
        // makes putValue throw IllegalArgumentException.
        _mManifest.getMainAttributes().putValue(sName, sNew);
    }

    /**
     * Returns the manifest as the bytes of a MANIFEST.MF file.
     */
    public byte[] serialiseManifest() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        write(baos);
        return baos.toByteArray();
    }

    /**
     * Writes the manifest to a stream (the stream stays open).
     */
    public void write(OutputStream osOut) throws IOException {
        if (_mManifest == null) {
            readManifest();
        }
        _mManifest.write(osOut);
    }

    /**
     * Lets go of the manifest read.
     */
    public void close() {
        // After this, the next get or write reads the jar again, and appended values not yet
        // written are lost.
        _mManifest = null;
    }
}
