package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.impl.DSMainConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class Log4jConfig extends Properties
{
    private static Log4jConfig  jconf = null;
    public static String configname = null;

    public final static String MAXFILESIZE          = "log4j.appender.R.MaxFileSize";
    public final static String MAXBACKUPINDEX       = "log4j.appender.R.MaxBackupIndex";

    public Log4jConfig() throws Exception
    {
        configname = DSMainConstants.DOCUSHARE_DIR + File.separator +
                     "config" + File.separator + "log4j.config";
        loadConfig();
    }

    public static Log4jConfig getConfig() throws Exception {
        if (jconf == null)
            jconf = new Log4jConfig();
        return jconf;
    }

    public String getMaxFileSize() {
        return this.getProperty(MAXFILESIZE);
    }

    public int getMaxBackupIndex() {
        String mbui = this.getProperty(MAXBACKUPINDEX);
        int x = 0;
        if ((mbui != null) && (mbui.length() != 0))
            try { x = Integer.parseInt(mbui); } catch (Exception e) { }
        return x;
    }

    public void setMaxFileSize(String sizestr) {
        this.setProperty(MAXFILESIZE, sizestr);
    }

    public void setMaxBackupIndex(int ix) {
        this.setProperty(MAXBACKUPINDEX, Integer.toString(ix));
    }

    public void saveConfig() throws Exception {
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(new File(configname));
            store(os, "DocuShare internal generated - DO NOT EDIT");
            os.close();
        }
        catch (Exception e) {
            System.out.println("Log4jConfig.saveConfig: Caught Exception: " + e.getMessage());
            try {
                if (os != null)
                    os.close();
            }
            catch (Exception ex) { }
            throw e;
        }
    }

    public void loadConfig() throws Exception {
        FileInputStream in = new FileInputStream(configname);
        load(in);
        in.close();
    }
}
