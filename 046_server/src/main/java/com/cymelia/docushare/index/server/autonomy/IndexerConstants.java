/*
 * Property key strings shared by IdolIndexerProperties and IdolIndexer. They must match the keys
 * written in the indexer configuration.
 */
package com.cymelia.docushare.index.server.autonomy;

public class IndexerConstants
{				
	public static final String DEFAULT_LANGUAGE_TYPE = "DefaultLanguageType";
	public static final String DEFAULT_ENCODING = "DefaultEncoding";	

	public static final String INSTALL_DIR = "installdir";
	public static final String IDOLSERVERHOST ="IDOLServerHost";
	public static final String ACIPORT = "aciPort";
	public static final String NDXPORT = "ndxPort";
	public static final String FSFSERVERHOST = "FSFServerHost";
	public static final String FSFPORT = "fsfPort";
}
