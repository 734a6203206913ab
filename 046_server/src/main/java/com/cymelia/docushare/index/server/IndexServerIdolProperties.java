package com.cymelia.docushare.index.server;

import java.util.Properties;

/**
 * This class is used to set the values in the properties file for the index
 * server.
 *
 * @xerox.ipc publish
 */
public class IndexServerIdolProperties extends Properties {

  /**
   * Create an empty property set
   *
   * @xerox.ipc by-reference
   */
  public IndexServerIdolProperties() {
    // Starts with no entries and no defaults, so every getter below returns null until its key is
    // set.
    super();
  }

  /** {@inheritDoc} */
  public IndexServerIdolProperties(Properties p) {
    // The given set becomes the defaults: getters fall back to it for keys not set here, while
    // setters only write into this object and never change it.
    super(p);
  }

  /**
   * Get logger level
   *
   * @return level of logging
   *
   * @xerox.ipc by-value
   */
  public String getlogLevel() {
    // Every getter returns the raw stored string, or null when the key is unset here and in the
    // defaults. No value is parsed or checked.
    return this.getProperty("logLevel");
  }

  /**
   * Set logger level
   *
   * @param level level
   *
   * @xerox.ipc by-value
   */
  public void setlogLevel(String level) {
    // Properties is a Hashtable, so a null level throws NullPointerException rather than removing
    // the key. The same holds for every setter in this class.
    this.setProperty("logLevel", level);
  }

  /**
   * Get maximum number of data objects passed to indexing on a single indexing
   * operation call.
   *
   * @return chunk size
   *
   * @xerox.ipc by-value
   */
  public String getchunkSize() {
    // The value is kept as text and is not checked to be a positive number. Callers that parse it
    // must handle null and malformed input themselves.
    return this.getProperty("chunkSize");
  }

  /**
   * Set the maximum number of data objects passed to indexing on a single
   * indexing operation call.
   *
   * @param sz chunk size
   *
   * @xerox.ipc by-value
   */
  public void setchunkSize(String sz) {
    this.setProperty("chunkSize", sz);
  }

  /**
   * Get flag for enabling content indexing
   *
   * @return a string of "true" or any other value
   *
   * @xerox.ipc by-value
   */
  public String getenableContentIndexing() {
    // Readers are expected to treat only the exact string "true" as enabled. Null, "TRUE " with a
    // trailing space, or "yes" all read as disabled.
    return this.getProperty("enableContentIndexing");
  }

  // This is really a boolean. Valid values are "true" and anything else
  /**
   * Set flag for enabling content indexing
   *
   * @param bool a string of "true" or any other value
   *
   * @xerox.ipc by-value
   */
  public void setenableContentIndexing(String bool) {
    this.setProperty("enableContentIndexing", bool);
  }

  /**
   * Get flag for enabling summary generation
   *
   * @return a string of "true" or any other value
   *
   * @xerox.ipc by-value
   */
  public String getgenerateSummary() {
    return this.getProperty("generateSummary");
  }

  // This is really a boolean. Valid values are "true" and anything else
  /**
   * Set flag for enabling summary generation
   *
   * @param bool a string of "true" or any other value
   *
   * @xerox.ipc by-value
   */
  public void setgenerateSummary(String bool) {
    this.setProperty("generateSummary", bool);
  }

  /**
   * Get maximum number of threads that execute in parallel to get the data to
   * be indexed
   *
   * @return number
   *
   * @xerox.ipc by-value
   */
  public String getnumberOfDataThreads() {
    // The count is stored as text, and nothing here limits it to a positive value.
    return this.getProperty("numberOfDataThreads");
  }

  /**
   * Set the maximum number of threads that execute in parallel to get the data
   * to be indexed
   *
   * @param count number of data fetching threads
   *
   * @xerox.ipc by-value
   */
  public void setnumberOfDataThreads(String count) {
    this.setProperty("numberOfDataThreads", count);
  }

  /**
   * Get the maximum number of indexing threads
   *
   * @return count number of indexing threads
   *
   * @xerox.ipc by-value
   */
  public String getnumberOfIndexingThreads() {
    return this.getProperty("numberOfIndexingThreads");
  }

  /**
   * Set the maximum number of indexing threads
   * @param count number of indexing threads
   *
   * @xerox.ipc by-value
   */
  public void setnumberOfIndexingThreads(String count) {
    this.setProperty("numberOfIndexingThreads", count);
  }

  /**
   * Get timeout delay
   *
   * @return number of minutes
   *
   * @xerox.ipc by-value
   */
  public String gettimeout() {
    // The value is in minutes. A job compares its elapsed milliseconds against a timeout
    // multiplied by 60 * 1000, so "5" would mean 300000 ms.
    return this.getProperty("timeout");
  }

  /**
   * Set the timeout delay (in minutes).
   *
   * @param count number of minutes
   *
   * @xerox.ipc by-value
   */
  public void settimeout(String count) {
    this.setProperty("timeout", count);
  }

  /**
   * Get handles that cannot be indexed.
   *
   * @return text representation of the badIndexHandles property
   *
   * @xerox.ipc by-value
   */
  public String getbadIndexHandles() {
    // The property holds a single text value. Any list format inside it is left to the code that
    // reads it.
    return this.getProperty("badIndexHandles");
  }

  /**
   * Set handles that cannot be indexed.
   *
   * @param handles text representation of the badIndexHandles property
   *
   * @xerox.ipc by-value
   */
  public void setbadIndexHandles(String handles) {
    this.setProperty("badIndexHandles", handles);
  }

  /**
   * Get the indexer's job queue watermark or threshold value. When the indexer's
   * job queue threshold value is reached, indexing is triggered.
   *
   * @return percentage
   *
   * @xerox.ipc by-value
   */
  public String getindexingQThreshold() {
    // A percentage kept as text, with no range check, so values outside 0-100 are stored
    // unchanged.
    return this.getProperty("indexingQThreshold");
  }

  /**
   * Set the indexer's job queue watermark or threshold value. When the indexer's
   * job queue threshold value is reached, indexing is triggered.
   *
   * @param percent percentage
   *
   * @xerox.ipc by-value
   */
  public void setindexingQThreshold(String percent) {
    this.setProperty("indexingQThreshold", percent);
  }

  /**
   * Get verbose logging enabling flag
   *
   * @return a string of "true" or any other value
   *
   * @xerox.ipc by-value
   */
  public String getverbose() {
    return this.getProperty("verbose");
  }

  // This is really a boolean. Valid values are "true" and anything else.
  /**
   * Set verbose logging enabling flag
   *
   * @param bool a string of "true" or any other value
   *
   * @xerox.ipc by-value
   */
  public void setverbose(String bool) {
    this.setProperty("verbose", bool);
  }

  /**
   * Get timing enabling flag
   *
   * @return a string of "true" or any other value
   *
   * @xerox.ipc by-value
   */
  public String gettiming() {
    return this.getProperty("timing");
  }

  // This is really a boolean. Valid values are "true" and anything else.
  /**
   * Set timing enabling flag
   *
   * @param bool a string of "true" or any other value
   *
   * @xerox.ipc by-value
   */
  public void settiming(String bool) {
    this.setProperty("timing", bool);
  }

  /**
   * Get name of the service
   *
   * @return name of the service
   *
   * @xerox.ipc by-value
   */
  public String getname() {
    return this.getProperty("name");
  }

  /**
   * Set name of the service
   *
   * @param name name of the service
   *
   * @xerox.ipc by-value
   */
  public void setname(String name) {
    this.setProperty("name", name);
  }

  /**
   * Get IndexServer implementation class name
   *
   * @return IndexServer implementation class name
   *
   * @xerox.ipc by-value
   */
  public String getclassname() {
    // The key is spelled all in lowercase ("classname"). Files written elsewhere must use exactly
    // this key, because property lookup is case-sensitive.
    return this.getProperty("classname");
  }

  /**
   * Set IndexServer implementation class
   *
   * @param classname IndexServer implementation class
   *
   * @xerox.ipc by-value
   */
  public void setclassname(String classname) {
    this.setProperty("classname", classname);
  }

  /**
   * Get directory path where index data is stored
   *
   * @return path
   *
   * @xerox.ipc by-value
   */
  public String getinstalldir() {
    return this.getProperty("installdir");
  }

  /**
   * Set directory path where index data will be stored.
   *
   * @param path directory path where index data will be stored
   *
   * @xerox.ipc by-value
   */
  public void setinstalldir(String path) {
    this.setProperty("installdir", path);
  }

  /**
   * Get host name where IDOL server runs
   *
   * @return host name
   *
   * @xerox.ipc by-value
   */
  public String getIDOLServerHost() {
    // Keys differ in case across this class ("IDOLServerHost" versus "aciPort"), so each getter
    // and its setter must keep the same spelling.
    return this.getProperty("IDOLServerHost");
  }

  /**
   * Set host name where IDOL server runs
   *
   * @param hostname host name
   *
   * @xerox.ipc by-value
   */
  public void setIDOLServerHost(String hostname) {
    this.setProperty("IDOLServerHost", hostname);
  }

  /**
   * Get host name where the File System Filter server runs
   *
   * @return host name
   *
   * @xerox.ipc by-value
   */
  public String getFSFServerHost() {
    return this.getProperty("FSFServerHost");
  }

  /**
   * Set host name where the File System Filter server runs.
   *
   * @param hostname host name
   *
   * @xerox.ipc by-value
   */
  public void setFSFServerHost(String hostname) {
    this.setProperty("FSFServerHost", hostname);
  }

  /**
   * Get port number used by IndexServer to contact IDOL server
   *
   * @return port number
   *
   * @xerox.ipc by-value
   */
  public String getaciPort() {
    // The port is stored as text and is not checked to lie in the 0-65535 range.
    return this.getProperty("aciPort");
  }

  /**
   * Set port number used by IndexServer to contact IDOL server
   *
   * @param port port number
   *
   * @xerox.ipc by-value
   */
  public void setaciPort(String port) {
    this.setProperty("aciPort", port);
  }

  /**
   * Get port used by IDOL server to initiate a STORESTATE operation
   *
   * @return port number
   *
   * @xerox.ipc by-value
   */
  public String getndxPort() {
    return this.getProperty("ndxPort");
  }

  // This port is used by IDOL server to initiate a STORESTATE operation.
  /**
   * Set port used by IDOL server to initiate a STORESTATE operation.
   *
   * @param port port number
   *
   * @xerox.ipc by-value
   */
  public void setndxPort(String port) {
    this.setProperty("ndxPort", port);
  }

  /**
   * Get port number used by IndexService to contact the File System Filter server.
   *
   * @return port number
   *
   * @xerox.ipc by-value
   */
  public String getfsfPort() {
    return this.getProperty("fsfPort");
  }

  /**
   * Set port number used by IndexService to contact the File System Filter server.
   *
   * @param port port number
   *
   * @xerox.ipc by-value
   */
  public void setfsfPort(String port) {
    this.setProperty("fsfPort", port);
  }

  /**
   * Get default language type setting
   *
   * @return language type
   *
   * @xerox.ipc by-value
   */
  public String getDefaultLanguageType() {
    // Like the other keys, the language and encoding names are passed through without validation.
    return this.getProperty("DefaultLanguageType");
  }

  /**
   * Set default language type setting
   *
   * @param lang language type
   *
   * @xerox.ipc by-value
   */
  public void setDefaultLanguageType(String lang) {
    this.setProperty("DefaultLanguageType", lang);
  }

  /**
   * Get default encoding setting
   *
   * @return encoding
   *
   * @xerox.ipc by-value
   */
  public String getDefaultEncoding() {
    return this.getProperty("DefaultEncoding");
  }

  /**
   * Set default encoding setting.
   *
   * @param encoding encoding
   *
   * @xerox.ipc by-value
   */
  public void setDefaultEncoding(String encoding) {
    this.setProperty("DefaultEncoding", encoding);
  }

  /**
   * Get tokenization flag.
   *
   * @return a string of "true" or any other value
   *
   * @xerox.ipc by-value
   */
  public String gettokenization() {
    return this.getProperty("tokenization");
  }

  // This is really a boolean. Valid values are "true" and anything else.
  /**
   * Set tokenization flag.
   *
   * @param tok a string of "true" or any other value
   *
   * @xerox.ipc by-value
   */
  public void settokenization(String tok) {
    this.setProperty("tokenization", tok);
  }

}
