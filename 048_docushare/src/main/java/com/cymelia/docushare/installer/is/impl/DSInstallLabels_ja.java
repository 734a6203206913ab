package com.cymelia.docushare.installer.is.impl;

import java.util.ListResourceBundle;

/**
 * The Japanese labels of the installer. It holds the labels that are the same in every language
 * the installer ships (product and protocol names); every other label falls back to the parent
 * bundle, DSInstallLabels.
 */
public class DSInstallLabels_ja extends ListResourceBundle {

    static final Object[][] contents = new String[][] {
        { "DO_NOT_EDIT_AND_TRANSLATE_THIS_LINE", "Do not edit and translate this line" },
        { "DB2DB", "DB2" },
        { "httpString", "HTTP" },
        { "httpsString", "HTTPS" },
        { "msdeDB", "SQLExpress" },
        { "mysqlDB", "MySQL" },
        { "oracleDB", "Oracle" },
        { "postgreSQLDB", "PostgreSQL" },
        { "sqlServerDB", "SQLServer" },
    };

    @Override
    public Object[][] getContents() {
        return contents;
    }
}
