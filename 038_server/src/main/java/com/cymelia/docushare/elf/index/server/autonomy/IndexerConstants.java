/*
 * Names the property keys for language, encoding, install directory and the IDOL and
 * FileSystemFetch hosts and ports. The strings equal the keys IdolIndexerProperties reads.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

public class IndexerConstants {
    public static final String DEFAULT_LANGUAGE_TYPE = "DefaultLanguageType";
    public static final String DEFAULT_ENCODING = "DefaultEncoding";

    public static final String INSTALL_DIR = "installdir";
    public static final String IDOLSERVERHOST = "IDOLServerHost";
    public static final String ACIPORT = "aciPort";
    public static final String NDXPORT = "ndxPort";

    public static final String FSFSERVERHOST = "FSFServerHost";
    public static final String FSFPORT = "fsfPort";
}
