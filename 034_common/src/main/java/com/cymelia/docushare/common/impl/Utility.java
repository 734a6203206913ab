package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.crypto.CryptoUtils;
import com.cymelia.docushare.crypto.HashCipher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Helpers of the setup and configuration tools: web application roots,
 * directory trees, identifiers.
 */
public class Utility
{
    private Utility()
    {
    }

    /**
     * Normalizes the name of a Tomcat web application root: surrounding
     * blanks and slashes are dropped, and "ROOT" (the Tomcat root
     * application) becomes "". Returns null for a null name or for one that
     * is not a single directory name.
     */
    public static String verifyRoot(String sRoot)
    {
        if (sRoot == null)
            return null;
        String s = sRoot.trim();
        while (s.startsWith("/") || s.startsWith("\\"))
            s = s.substring(1);
        while (s.endsWith("/") || s.endsWith("\\"))
            s = s.substring(0, s.length() - 1);
        if (s.equalsIgnoreCase("ROOT"))
            return "";
        if (s.indexOf('/') >= 0 || s.indexOf('\\') >= 0 || s.matches(".*\\s.*"))
            return null;
        return s;
    }

    /**
     * Tells whether the directory holds the DocuShare web application: its
     * WEB-INF/web.xml declares the DocuShare servlet.
     */
    public static boolean verifyDocuShareWebRoot(String sDir)
    {
        File webXml = new File(sDir + File.separator + "WEB-INF" + File.separator + "web.xml");
        if (!webXml.isFile())
            return false;
        try
        {
            String text = new String(Files.readAllBytes(webXml.toPath()), StandardCharsets.UTF_8);
            return text.indexOf("DSWebServlet") >= 0;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Deletes a file, or a directory with everything below it.
     *
     * @return true when nothing is left
     */
    public static boolean delTree(File f)
    {
        File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
                delTree(children[i]);
        }
        return f.delete() || !f.exists();
    }

    /**
     * Sleeps for the given number of milliseconds; an interrupt ends the
     * sleep early and is kept.
     */
    public static void mySleep(long lMillis)
    {
        try
        {
            Thread.sleep(lMillis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Doubles every backslash, as Windows registry files write paths.
     */
    public static String toDoubleBackSlashes(String s)
    {
        return s.replace("\\", "\\\\");
    }

    /**
     * Returns a new random identifier of 32 hex digits.
     */
    public static String uniqueID()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Returns the hex digest of the identifier.
     */
    public static String hashID(String sID)
    {
        HashCipher hash = new HashCipher();
        hash.update(sID.getBytes(StandardCharsets.UTF_8));
        return CryptoUtils.toHexString(hash.encrypt());
    }
}
