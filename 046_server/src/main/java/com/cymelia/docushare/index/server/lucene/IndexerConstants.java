package com.cymelia.docushare.index.server.lucene;

/**
 * Class that contains the names of the IndexServer configuration variables.
 */
public class IndexerConstants {

  /******** Basic configuration params ********/

  /* Default locale. */
  public static final String		DEFAULT_LOCALE		= "defaultLocale";

  /* Default character set. */
  public static final String		DEFAULT_CHARSET		= "defaultCharSet";

  /* The directory where the index data resides. */
  public static final String		DATA_DIR		= "dataDirectory";

} /* End of IndexerConstants */
