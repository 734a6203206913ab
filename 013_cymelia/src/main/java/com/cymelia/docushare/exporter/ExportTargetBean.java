package com.cymelia.docushare.exporter;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.server.encodeUtility;

import java.io.Serializable;

/**
 * ExportTargetBean defines the target for an export job.
 */
public class ExportTargetBean implements Serializable, ExportConfigBean {

  public final static String PROTOCOL_FTP = "ftp";

  public final static String PROTOCOL_SFTP = "sftp";

  public final static String PROTOCOL_HTTP = "http";

  public final static String PROTOCOL_HTTPS = "https";

  public final static String PROTOCOL_SMB = "smb";

  private String targetName;

  private String transferProtocol;
  private String targetHost;
  private int targetPort = 21;
  private String controlEncoding = "";
  private String startFolder = "";
  private boolean usePassiveFTP = false;

  private String URI = "";
  private String filePartName = "contentFile";

  private String domain = "";
  private String loginUser = "";
  private String password = "";

  private String renditionType = "";
  private boolean zipMultipleFiles = false;
  private boolean zipMultipleDocuments = false;

  private boolean sendMetadata = false;
  private boolean sendComments = false;

  public ExportTargetBean() {
  }
  /** Common Public Constructor */
  public ExportTargetBean(String targetName,
                          String protocol,
                          String server,
                          int port,
                          String startFolder,
                          boolean isFTPmode,
                          String user,
                          String password,
                          boolean zipMultiples,
                          boolean zipDocuments,
                          String renditionType,
                          boolean bMetadata,
                          boolean bComments) throws com.cymelia.docushare.DSException {
    this(targetName,protocol,server,port,"",
         startFolder,isFTPmode,
         user,password,
         zipMultiples,zipDocuments,
         renditionType,
         bMetadata,bComments);
  }
  /**
   * FTP Public Constructor
   * <br>
   * Notice that "user" may optionally contain a domain name.
   * Format: domain-name;user-name
   * @throws DSException
   */
  public ExportTargetBean(String targetName,
                          String protocol,
                          String server,
                          int port,
                          String cEncoding,
                          String startFolder,
                          boolean isFTPmode,
                          String user,
                          String password,
                          boolean zipMultiples,
                          boolean zipDocuments,
                          String renditionType,
                          boolean bMetadata,
                          boolean bComments) throws com.cymelia.docushare.DSException {
    // The protocol is lowercased before checking, so "FTP" is accepted and stored as "ftp". A null
    // protocol throws NullPointerException rather than DSException.
    protocol = protocol.toLowerCase();
    if (!protocol.equals(PROTOCOL_SFTP) &&
        !protocol.equals(PROTOCOL_FTP) &&
        !protocol.equals(PROTOCOL_SMB) ) {
      throw new com.cymelia.docushare.DSException("Wrong constructor for Protocol " + protocol);
    }
    this.transferProtocol = protocol;
    this.targetHost = server;
    // A port of zero or below keeps the default of 21, which applies to sftp as well.
    // setTargetPort does no such check, so zero or negative ports can only enter through that
    // setter.
    if (port > 0) this.targetPort = port;
    if (cEncoding != null) this.controlEncoding = cEncoding;
    if (startFolder != null) {
      // The folder is trimmed, backslashes become slashes, and one leading slash is dropped,
      // because getLocation already puts a '/' before it. Example: " \\docs\\out " becomes
      // "docs/out". Only one leading slash is removed, so "//a" becomes "/a".
      startFolder = startFolder.trim().replace('\\','/');
      if (startFolder.startsWith("/")) {
        startFolder = startFolder.substring(1);
      }
      this.startFolder = startFolder;
    }
    this.usePassiveFTP = isFTPmode;
    // Only the prefix before the first ';' is taken as the domain, and loginUser keeps the full
    // "domain;user" string. Example: "CORP;jdoe" gives domain "CORP", and getLoginName() returns
    // "jdoe". A null user throws NullPointerException here, before setCommonInputs can skip it.
    if (user.indexOf(";") >= 0) { // the domain is the part before ';'
      this.domain = user.substring(0, user.indexOf(";"));
    }
    // setCommonInputs later calls setLoginUser with the same value, so this assignment is
    // repeated. For sftp and ftp a domain is still parsed when the user contains ';', even though
    // getDomain is documented as smb only.
    this.loginUser = user;
    setCommonInputs(targetName,user,password,
                    zipMultiples,zipDocuments,renditionType,
                    bMetadata,bComments);
  }
  /** HTTP_S Public Constructor */
  public ExportTargetBean(String targetName,
                          String protocol,
                          String uri,
                          String user,
                          String password,
                          boolean zipMultiples,
                          boolean zipDocuments,
                          String renditionType,
                          boolean bMetadata,
                          boolean bComments) throws com.cymelia.docushare.DSException {
    this(targetName,protocol,uri,"contentFile",
         user,password,
         zipMultiples,zipDocuments,
         renditionType,
         bMetadata,bComments);
  }
  /** HTTP_S Public Constructor */
  public ExportTargetBean(String targetName,
                          String protocol,
                          String uri,
                          String partName,
                          String user,
                          String password,
                          boolean zipMultiples,
                          boolean zipDocuments,
                          String renditionType,
                          boolean bMetadata,
                          boolean bComments) throws com.cymelia.docushare.DSException {
    protocol = protocol.toLowerCase();
    if (!protocol.equals(PROTOCOL_HTTP) &&
        !protocol.equals(PROTOCOL_HTTPS)) {
      throw new com.cymelia.docushare.DSException("Wrong constructor for Protocol " + protocol);
    }
    this.transferProtocol = protocol;
    this.URI = uri;
    this.filePartName = partName;
    setCommonInputs(targetName,user,password,
                    zipMultiples,zipDocuments,renditionType,
                    bMetadata,bComments);
  }
  /** Sets the inputs shared by all protocols. */
  private void setCommonInputs(String targetName,
                               String user,
                               String password,
                               boolean zipMultiples,
                               boolean zipDocuments,
                               String renditionType,
                               boolean bMetadata,
                               boolean bComments) {
    this.targetName = targetName;
    setLoginUser(user);
    setPassword(password);
    this.zipMultipleFiles = zipMultiples;
    this.zipMultipleDocuments = zipDocuments;
    if (renditionType != null) this.renditionType = renditionType;
    this.sendMetadata = bMetadata;
    this.sendComments = bComments;
  }
  /**
   * An arbitrary name, by which an end user identifies this export target.
   */
  public String getTargetName () {
    return targetName;
  }
  public void setTargetName (String s) {
    targetName = s;
  }
  /**
   * using these is not technically necessary for the recommended usage of this bean
   * but extra knowledge is needed for the user interface to make sense.
   */
  public String getTransferProtocol () {
    return transferProtocol;
  }
  /**
   *
   * @param s String
   * @throws DSException
   */
  public void setTransferProtocol (String s) throws DSException {
    s = s.toLowerCase();
    if (!s.equals(PROTOCOL_SFTP) &&
        !s.equals(PROTOCOL_FTP) &&
        !s.equals(PROTOCOL_SMB) &&
        !s.equals(PROTOCOL_HTTP) &&
        !s.equals(PROTOCOL_HTTPS) ) {
      throw new com.cymelia.docushare.DSException("Invalid Protocol " + s);
    }
    this.transferProtocol = s;
  }
  /**
   * sftp/ftp/smb -- Domain name or IP address
   * @return String
   */
  public String getTargetHost () {
    return targetHost;
  }
  /**
   * sftp/ftp/smb -- Domain name or IP address
   * @param s String
   * @throws DSException
   */
  public void setTargetHost (String s) throws DSException {
    // The host setter is limited to sftp, ftp and smb. It needs transferProtocol to be set first,
    // otherwise isFTP throws NullPointerException.
    if ( !isFTP() && !isSMB() ) {
      throw new com.cymelia.docushare.DSException("Only sftp/ftp/smb protocol uses this setter!");
    }
    targetHost = s;
  }
  /**
   * sftp/ftp only
   * @return int
   */
  public int getTargetPort () {
    return targetPort;
  }
  /**
   * sftp/ftp only
   * @param i int
   * @throws DSException
   */
  public void setTargetPort (int i) throws DSException {
    if ( !isFTP() ) {
      throw new com.cymelia.docushare.DSException("Only sftp/ftp protocol uses this setter!");
    }
    targetPort = i;
  }
  /**
   * sftp/ftp only
   * @return String
   */
  public String getControlEncoding () {
    return controlEncoding;
  }
  /**
   * sftp/ftp only
   * @param s String
   * @throws DSException
   */
  public void setControlEncoding (String s) throws DSException {
    if ( !isFTP() ) {
      throw new com.cymelia.docushare.DSException("Only sftp/ftp protocol uses this setter!");
    }
    // A null encoding is ignored, so controlEncoding stays non-null for the comparisons in
    // isConnectionChanged.
    if (s != null) controlEncoding = s;
  }
  /**
   * sftp/ftp/smb -- Starting folder after logon
   * @return String
   */
  public String getStartFolder () {
    return startFolder;
  }
  /**
   * sftp/ftp/smb -- Starting folder after logon
   * @param s String
   * @throws DSException
   */
  public void setStartFolder(String s) throws DSException {
    if ( !isFTP() && !isSMB() ) {
      throw new com.cymelia.docushare.DSException("Only sftp/ftp/smb protocol uses this setter!");
    }
    // A null folder leaves the current value. The normalization below matches the constructor so
    // that both paths store the same form.
    if (s == null) return;
    s = s.trim().replace('\\','/');
    if (s.startsWith("/")) {
      s = s.substring(1);
    }
    startFolder = s;
  }
  /**
   * smb only
   * @return String
   */
  public String getDomain () {
    return domain;
  }
  /**
   * smb only
   * @param s String
   * @throws DSException
   */
  public void setDomain (String s) throws DSException {
    if ( !isSMB() ) {
      throw new com.cymelia.docushare.DSException("Only smb protocol uses this setter!");
    }
    domain = s;
    if (domain != null && domain.length() > 0) {
      // loginUser is rebuilt from the bare name, so changing the domain replaces any earlier
      // "domain;" prefix and does not stack a new one. A null or empty domain leaves only the bare
      // name.
      loginUser = domain+";"+getLoginName();
    } else {
      loginUser = getLoginName();
    }
  }
  /**
   * sftp/ftp only
   * @return boolean
   */
  public boolean getUsePassiveFTP () {
    return usePassiveFTP;
  }
  /**
   * sftp/ftp only
   * @param b boolean
   * @throws DSException
   */
  public void setUsePassiveFTP (boolean b) throws DSException {
    if ( !isFTP() ) {
      throw new DSException("Only sftp/ftp protocol uses this setter!");
    }
    usePassiveFTP = b;
  }
  /**
   * http/https only
   * @return String
   */
  public String getURI () {
    return URI;
  }
  /**
   * http/https only
   * @param s String
   * @throws DSException
   */
  public void setURI (String s) throws DSException {
    // Any protocol other than sftp, ftp or smb may set the URI, and this includes http and https.
    if ( isFTP() || isSMB() ) {
      throw new com.cymelia.docushare.DSException("Protocol sftp/ftp/smb does not use URI!");
    }
    URI = s;
  }
  /**
   * http/https only
   * @return String
   */
  public String getFilePartName () {
    return filePartName;
  }
  /**
   * http/https only
   * @param s String
   * @throws DSException
   */
  public void setFilePartName (String s) throws DSException {
    if ( isFTP() || isSMB() ) {
      throw new com.cymelia.docushare.DSException("Protocol sftp/ftp/smb does not use filePartName!");
    }
    filePartName = s;
  }
  /**
   * login user name
   * <br>
   * When accessing a server, you may need to authenticate yourself.
   * You typically have to provide a login user name along with a password.
   * This method gets the logon user name.
   * <br><br>
   * In case of SMB, may include the domain name.
   * Format: domain-name;user-name
   *
   * @return User name
   */
  public String getLoginUser () {
    return loginUser;
  }
  /**
   * See getLoginUser for a discussion about the user name.
   * @param s User name
   */
  public void setLoginUser (String s) {
    // A null user or password is ignored, so both stay non-null, which equals and
    // isConnectionChanged rely on.
    if (s != null) loginUser = s;
  }
  /**
   * @return the login user name without any "domain;" prefix
   */
  public String getLoginName () {
     if (loginUser.indexOf(";") < 0) return loginUser;
     // Everything after the first ';' is returned. Example: "CORP;jdoe" gives "jdoe".
     return loginUser.substring(loginUser.indexOf(";")+1,loginUser.length());
  }
  /**
   * This method gets the password for the login user.
   *
   * @return password
   */
  public String getPassword () {
    return password;
  }
  /**
   * See getPassword for a discussion about the password.
   * @param s new password
   */
  public void setPassword (String s) {
    if (s != null) password = s;
  }
  /**
   * Gets the rendition type, if any.
   * @return rendition type
   */
  public String getRenditionType () {
    return renditionType;
  }

  public void setRenditionType(String s) {
    renditionType = s;
  }
  /**
   * If a user selects only one single object for export, the result is a single file in some format.
   *
   * @return zip result (when many objects are selected)
   */
  public boolean getZipMultipleFiles () {
    return zipMultipleFiles;
  }
  /**
   *  create a zip file when multiple objects are exported
   */
  public void setZipMultipleFiles (boolean b) {
    zipMultipleFiles = b;
  }
  /**
   * When the user requests export of a document/folder hierarchy, this Boolean becomes relevant.
   *
   * @return zip result (when many composite objects are selected)
   */
  public boolean getZipMultipleDocuments () {
    return zipMultipleDocuments;
  }
  /**
   *  create a zip file when multiple composite objects are exported
   */
  public void setZipMultipleDocuments (boolean b) {
    zipMultipleDocuments = b;
  }
  /**
   * This Boolean determines whether Export Manager will transmit file metadata on
   * the export job.
   */
  public void setSendMetadata(boolean b) {
    sendMetadata = b;
  }
  /**
   * This Boolean tells whether Export Manager will transmit file metadata on
   * the export job.
   */
  public boolean getSendMetadata() {
    return sendMetadata;
  }
  /**
   * This Boolean determines whether Export Manager will transmit comment
   * metadata on the export job.
   */
  public void setSendComments(boolean b) {
    sendComments = b;
  }
  /**
   * This Boolean tells whether Export Manager will transmit comment metadata on
   * the export job.
   */
  public boolean getSendComments() {
    return sendComments;
  }

  public String getLocation() {
    String location = null;
    if ( isFTP() ) {
      location = transferProtocol + "://" + targetHost + ":" + targetPort + "/" + startFolder;
    } else if ( isSMB() ) {
      location = transferProtocol + "://" + targetHost + "/" + startFolder;
    } else {
      location = URI;
    }
    return location;
  }

  public boolean isFTP() {
    return transferProtocol.equals(PROTOCOL_SFTP) ||
    transferProtocol.equals(PROTOCOL_FTP);
  }
  public boolean isSMB() {
    return transferProtocol.equals(PROTOCOL_SMB);
  }
  public boolean isConnectionChanged(ExportTargetBean tb) {
    // This compares only the fields that make up a connection. The rule for each protocol mirrors
    // the fields that toString writes for that protocol. It dereferences this bean's fields
    // directly, so they must be non-null. A bean from the no-arg constructor has a null
    // transferProtocol and targetHost.
    if (!loginUser.equals(tb.getLoginUser())) {
      return true;
    }
    if (!password.equals(tb.getPassword())) {
      return true;
    }
    if (!transferProtocol.equals(tb.getTransferProtocol())) {
      return true;
    }
    // The domain is compared only when both sides are non-null. A null domain on either side never
    // counts as a change by itself, although loginUser usually carries the domain too.
    if ( isSMB() && domain != null && tb.getDomain() != null && !domain.equals(tb.getDomain())) {
      return true;
    }
    if ( isFTP() ) {
      if (targetPort != tb.getTargetPort()) {
        return true;
      }
      if (!controlEncoding.equals(tb.getControlEncoding())) {
        return true;
      }
      if (usePassiveFTP != tb.getUsePassiveFTP()) {
        return true;
      }
    }
    // When the protocol is neither ftp nor smb, the http/https fields are compared instead. This
    // includes a bean whose protocol was changed via setTargetProtocol.
    if ( isSMB() || isFTP() ) {
      if (!targetHost.equals(tb.getTargetHost())) {
        return true;
      }
      if (!startFolder.equals(tb.getStartFolder())) {
        return true;
      }
    } else {
      if (!URI.equals(tb.getURI())) {
        return true;
      }
      if (!filePartName.equals(tb.getFilePartName())) {
        return true;
      }
    }
    return false;
  }
  /**
   * This overloads equals rather than overriding equals(Object), so collections and Object-typed
   * calls still use identity. hashCode is not redefined either.
   */
  public boolean equals(ExportTargetBean tb) {
    if (isConnectionChanged(tb)) return false;
    // targetName has no null guard, unlike the fields that default to "". A null name throws here.
    if (!targetName.equals(tb.getTargetName())) {
      return false;
    }
    // setRenditionType accepts null, unlike the constructor path. A null renditionType throws
    // here.
    if (!renditionType.equals(tb.getRenditionType())) {
      return false;
    }
    if (zipMultipleFiles != tb.getZipMultipleFiles()) {
      return false;
    }
    if (zipMultipleDocuments != tb.getZipMultipleDocuments()) {
      return false;
    }
    if (sendMetadata != tb.getSendMetadata()) {
      return false;
    }
    if (sendComments != tb.getSendComments()) {
      return false;
    }
    return true;
  }
  /** some XML generation helpers */
  String indent1 = "  ";
  /**
   * These instance fields are serialized with the bean. eol comes from the JVM where the object
   * was built, so the output's line endings follow that platform.
   */
  String indent2 = indent1 + indent1;
  String eol = System.getProperty("line.separator");

  /**
   * XML representation of this export target
   */
  @Override
  public String toString () {
    StringBuffer sb = new StringBuffer();
    sb.append(indent1+"<ExportTarget>"+eol);
      sb.append(indent2+"<TargetName>" + toXMLString(targetName) + "</TargetName>"+eol);
      // Protocol, host, encoding, rendition type and part name are written without
      // toXMLString. Only the name, folder, URI, user and password are wrapped in CDATA when they
      // hold markup characters.
      sb.append(indent2+"<TransferProtocol>" + transferProtocol + "</TransferProtocol>"+eol);
      if ( isFTP() ) {
        sb.append(indent2+"<TargetPort>" + targetPort + "</TargetPort>"+eol);
        sb.append(indent2+"<ControlEncoding>" + controlEncoding + "</ControlEncoding>"+eol);
        sb.append(indent2+"<UsePassiveFTP>" + usePassiveFTP + "</UsePassiveFTP>"+eol);
      }
      if ( isSMB() ) {
        sb.append(indent2+"<TargetDomain>" + domain + "</TargetDomain>"+eol);
      }
      if ( isFTP() || isSMB() ) {
        sb.append(indent2+"<TargetHost>" + targetHost + "</TargetHost>"+eol);
        sb.append(indent2+"<StartFolder>" + toXMLString(startFolder) + "</StartFolder>"+eol);
      } else {
        sb.append(indent2+"<URI>" + toXMLString(URI) + "</URI>"+eol);
        sb.append(indent2+"<FilePartName>" + filePartName + "</FilePartName>"+eol);
      }
      sb.append(indent2+"<LoginUser>" + toXMLString(loginUser) + "</LoginUser>"+eol);
      // The password is never written in clear text. If encoding fails, an empty <Password>
      // element is written.
      sb.append(indent2+"<Password>" + toXMLString(encodeThis(password)) + "</Password>"+eol);
      sb.append(indent2+"<RenditionType>" + renditionType + "</RenditionType>"+eol);
      sb.append(indent2+"<ZipMultipleFiles>" + zipMultipleFiles + "</ZipMultipleFiles>"+eol);
      sb.append(indent2+"<ZipMultipleDocuments>" + zipMultipleDocuments + "</ZipMultipleDocuments>"+eol);
      sb.append(indent2 + "<SendMetadata>" + sendMetadata + "</SendMetadata>" + eol);
      sb.append(indent2 + "<SendComments>" + sendComments + "</SendComments>" + eol);
    sb.append(indent1+"</ExportTarget>"+eol);
    return sb.toString();
  }
  /**
   * Any exception from encodeUtility is swallowed, and "" is returned instead, so toString never
   * fails on the password.
   */
  private static String encodeThis(String inTheClear) {
    try {
      encodeUtility crypto = new encodeUtility();
      return crypto.encodeThis(inTheClear);
    } catch (Exception e) {}
    return "";
  }
  /**
   * The value is wrapped in CDATA only if it contains one of & < > ' ". A value already starting
   * with "<![CDATA[" is returned unchanged so it is not wrapped twice. null is passed through and
   * prints as "null". A value containing "]]>" would end the CDATA section early.
   */
  public static String toXMLString(String s) {
    if (s != null && !s.startsWith("<![CDATA[")) {
      if (_xmlChar (s)) {
        return "<![CDATA[" + s + "]]>";
      }
    }
    return s;
  }

  private static boolean _xmlChar(String s) {
    if (s.indexOf('&') > -1) return true;
    if (s.indexOf('<') > -1) return true;
    if (s.indexOf('>') > -1) return true;
    if (s.indexOf('\'') > -1) return true;
    if (s.indexOf('"') > -1) return true;
    return false;
  }

}
