package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.mailagent.admin.MailagentAccountAdminBean;
import com.cymelia.docushare.mailagent.admin.MailagentAdminCertificateBean;
import com.cymelia.docushare.mailagent.admin.MailagentAdvancedAdminBean;
import com.cymelia.docushare.mailagent.admin.MailagentBasicAdminBean;
import com.cymelia.docushare.mailagent.admin.MailagentCACertificateBean;
import com.cymelia.docushare.mailagent.admin.MailagentEmailServerIntegrationBean;
import com.cymelia.docushare.mailagent.admin.MailagentScanAdminBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class MailagentBean implements Serializable
{
  private Properties  valueMap       = new Properties();
  protected static KeyStore          jdkCAKeyStore    = null;
  protected static X509Certificate   xcaCACertificate = null;
  protected static X509CRL           xcaCRL			  = null;

  private MailagentBasicAdminBean mailagentBasicAdminBean;
  private MailagentAdvancedAdminBean mailagentAdvancedAdminBean;
  private MailagentAdminCertificateBean mailagentAdminCertBean;
  private MailagentCACertificateBean mailagentCACertBean;
  private MailagentAccountAdminBean mailagentAccountAdminBean;
  private MailagentEmailServerIntegrationBean mailagentEmailServerIntegrationBean;
  private MailagentScanAdminBean mailAgentScanAdminBean;
  
  private String              dsHostname     = "";
  private String              smtpHost       = "";
  private String              baseURL        = "";
  private String              dsUser         = "";

  public MailagentBean()
  {

    this.mailagentBasicAdminBean = new MailagentBasicAdminBean(this);
    this.mailAgentScanAdminBean = new MailagentScanAdminBean(this);
    this.mailagentAdvancedAdminBean = new MailagentAdvancedAdminBean(this);
    this.mailagentAdminCertBean = new MailagentAdminCertificateBean(this);
    this.mailagentCACertBean = new MailagentCACertificateBean(this);
    this.mailagentAccountAdminBean = new MailagentAccountAdminBean(this);
    this.mailagentEmailServerIntegrationBean = new MailagentEmailServerIntegrationBean(this);
  }

  public MailagentBasicAdminBean getBasicAdminBean()
  {
	  return mailagentBasicAdminBean;
  }

  public MailagentAdvancedAdminBean getAdvancedAdminBean()
  {
	  return mailagentAdvancedAdminBean;
  }

  public MailagentAdminCertificateBean getAdminCertBean()
  {
	  return mailagentAdminCertBean;
  }

  public MailagentCACertificateBean getCACertBean()
  {
	  return mailagentCACertBean;
  }

  public MailagentAccountAdminBean getAccountAdminBean()
  {
	  return mailagentAccountAdminBean;
  }

  public MailagentEmailServerIntegrationBean getEmailServerIntegrationBean()
  {
	  return mailagentEmailServerIntegrationBean;
  }

  public MailagentScanAdminBean getScanAdminBean()
  {
	  return mailAgentScanAdminBean;
  }

  /***
   * begin setter/getter
   */
  public String getcaAuthorityP12Password()
  { return decrypt(getNonNullProp("CAkey", "")); }

  public void setcaAuthorityP12Password(String val)
  { valueMap.setProperty("CAkey", encrypt((val == null) ? "" : val)); }

  public String getdsPassword()
  { return decrypt(getNonNullProp("dsUserKey", "")); }

  public void setdsPassword(String val)
  { valueMap.setProperty("dsUserKey", encrypt((val == null) ? "" : val)); }

  public String getdsUserHandle()
  { return getNonNullProp("dsUserHandle", ""); }

  public void setdsUserHandle(String val)
  { valueMap.setProperty("dsUserHandle", (val == null) ? "" : val); }

  public String getdsUser()
  { return dsUser; }

  public void setdsUser(String val)
  { dsUser = val; }

  public String getmbSize()
  { return getNonNullProp("mbSize", "1"); }

  public void setmbSize(String val)
  { valueMap.setProperty("mbSize", (val == null) ? "1" : val); }    
  
  public String getmbConfig()
  { return getmbConfig(0); }

  public void setmbConfig(String val)
  { setmbConfig(val, 0); }
  
  public String getmbConfig(int i)
  { return getNonNullProp("mbConfig" + i, ""); }

  public void setmbConfig(String val, int i)
  { valueMap.setProperty("mbConfig" + i, (val == null) ? "" : val); }
    
  public String getthreadCnt()
  { return getNonNullProp("threadCnt", "1"); }

  public void setthreadCnt(String val)
  { valueMap.setProperty("threadCnt", (val == null) ? "1" : val); }

  public int getmsgMax()
  { return getInteger(getNonNullProp("msgMax", "40"), 40); }

  public void setmsgMax(String val)
  { valueMap.setProperty("msgMax", (val == null) ? "40" : val); }
  
  public String getMbxPollingInterval()
  { return getNonNullProp("pollingInterval", "60000"); }

  public void setMbxPollingInterval(String val)
  { valueMap.setProperty("pollingInterval", (val == null) ? "60000" : val); }

  public String getdsPfx()
  { return getNonNullProp("dsPfx", "SampleUser.p12"); }

  public void setdsPfx(String val)
  { valueMap.setProperty("dsPfx", (val == null) ? "SampleUser.p12" : val); }

  public String getProxyAddr()
  { return getNonNullProp("proxyAddr", ""); }

  public void setProxyAddr(String val)
  { valueMap.setProperty("proxyAddr", (val == null) ? "" : val); }

  public String getProxyPort()
  { return getNonNullProp("proxyPort", ""); }

  public void setProxyPort(String val)
  { valueMap.setProperty("proxyPort", (val == null) ? "" : val); }

  public String getdidKey()
  { return decrypt(getNonNullProp("didKey", "")); }

  public void setdidKey(String val)
  { valueMap.setProperty("didKey", encrypt((val == null) ? "" : val)); }

  public String getdsCertAlias()
  { return getNonNullProp("dsCertAlias", "Sample User"); }

  public void setdsCertAlias(String val)
  { valueMap.setProperty("dsCertAlias", (val == null) ? "Sample User" : val); }
  
  public String getMailboxLoginName()
  { return getNonNullProp("mailboxLoginName", ""); }

  public void setMailboxLoginName(String val)
  { valueMap.setProperty("mailboxLoginName", (val == null) ? "" : val); }

  public String getMailboxPassword()
  { return decrypt(getNonNullProp("mailboxPassword", "")); }

  public void setMailboxPassword(String val)
  { valueMap.setProperty("mailboxPassword", encrypt((val == null) ? "" : val)); }
  
  public String getMailboxPort()
  { return getNonNullProp("mailboxPort", "110"); }

  public void setMailboxPort(String val)
  { valueMap.setProperty("mailboxPort", (val == null) ? "110" : val); }

  public String getImapMailboxPort()
  { return getNonNullProp("imapMailboxPort", "143"); }

  public void setImapMailboxPort(String val)
  { valueMap.setProperty("imapMailboxPort", (val == null) ? "143" : val); }
  
    
  public String getScanMailMailboxPort()
  { return getNonNullProp("scanMailMailboxPort", "110"); }

  public void setScanMailMailboxPort(String val)
  { valueMap.setProperty("scanMailMailboxPort", (val == null) ? "110" : val); }

  public String getScanMailImapMailboxPort()
  { return getNonNullProp("scanMailImapMailboxPort", "143"); }

  public void setScanMailImapMailboxPort(String val)
  { valueMap.setProperty("scanMailImapMailboxPort", (val == null) ? "143" : val); }  
  
  public String getdsPersonName()
  { return getNonNullProp("dsPersonName", "Email Agent"); }

  public void setdsPersonName(String val)
  { valueMap.setProperty("dsPersonName", (val == null) ? "Email Agent" : val); }

  public String getdsHostname()
  { return dsHostname; }

  public void setdsHostname(String val)
  { dsHostname = val; }

  public String getdsDefaultCollectionString()
  { return getNonNullProp("dsDefaultCollectionString", ""); }

  public void setdsDefaultCollectionString(String val)
  { valueMap.setProperty("dsDefaultCollectionString", (val == null) ? "" : val); }

  public String getDefaultPermissionGroupHandle()
  { return getNonNullProp("defaultPermissionGroupHandle", ""); }

  public void setDefaultPermissionGroupHandle(String val)
  { valueMap.setProperty("defaultPermissionGroupHandle", (val == null) ? "" : val); }


  protected String getallAllowable()
  { return getNonNullProp("allAllowable", "true"); }

  public void setallAllowable(String val)
  { valueMap.setProperty("allAllowable", (val == null) ? "true" : val); }

  public boolean getAllAllowable() {return isTrue(getallAllowable()); }

  public String getmailProtocol()
  { return getNonNullProp("mailProtocol", "pop3"); }

  public void setmailProtocol(String val)
  { valueMap.setProperty("mailProtocol", (val==null) ? "pop3" : val); }

  protected String getsignRequired()
  { return getNonNullProp("signRequired", "false"); }

  public void setsignRequired(String val)
  { valueMap.setProperty("signRequired", (val == null) ? "false" : val); }

  public boolean getSignRequired() {return isTrue(getsignRequired()); }

  protected String getenableNotifications()
  { return getNonNullProp("enableNotifications", "true"); }

  public void setenableNotifications(String val)
  { valueMap.setProperty("enableNotifications", (val == null) ? "true" : val); }

  public boolean getEnableNotifications() {return isTrue(getenableNotifications()); }
  
  protected String getincludeSuccessNotifications()
  { return getNonNullProp("includeSuccessNotifications", "false"); }
  
  public void setincludeSuccessNotifications(String val)
  { valueMap.setProperty("includeSuccessNotifications", (val == null) ? "false" : val); }
  public boolean getIncludeSuccessNotifications() {return isTrue(getincludeSuccessNotifications()); }


  protected String getsecureDownload()
  { return getNonNullProp("secureDownload", "false"); }

  public void setsecureDownload(String val)
  { valueMap.setProperty("secureDownload", (val == null) ? "false" : val); }

  public boolean getSecureDownload() {return isTrue(getsecureDownload()); }
  
  protected String getenableSubjectThreading()
  { return getNonNullProp("enableSubjectThreading", "true"); }

  public void setenableSubjectThreading(String val)
  { valueMap.setProperty("enableSubjectThreading", (val == null) ? "true" : val); }

  public boolean getEnableSubjectThreading() {return isTrue(getenableSubjectThreading()); }
  
  protected String getenableReferencesThreading()
  { return getNonNullProp("enableReferencesThreading", "false"); }

  public void setenableReferencesThreading(String val)
  { valueMap.setProperty("enableReferencesThreading", (val == null) ? "false" : val); }

  public boolean getEnableReferencesThreading() {return isTrue(getenableReferencesThreading()); }

  protected String getenableAnonymous()
  { return getNonNullProp("enableAnonymous", "true"); }

  public void setenableAnonymous(String val)
  { valueMap.setProperty("enableAnonymous", (val == null) ? "true" : val); }

  public boolean getEnableAnonymous() {return isTrue(getenableAnonymous()); }

  public String getcaAuthorityP12()
  { return getNonNullProp("caAuthorityP12", "SampleCA.p12"); }

  public void setcaAuthorityP12(String val)
  { valueMap.setProperty("caAuthorityP12", (val == null) ? "SampleCA.p12" : val); }

  public String getcaAuthorityCer()
  { return getNonNullProp("caAuthorityCer", "SampleCA.cer"); }

  public String getcaAuthoritKey()
  { return decrypt(getNonNullProp("CAkey","sampleca")); }

  public void setcaAuthorityKey(String val)
  { valueMap.setProperty("CAkey", encrypt((val == null) ? "sampleca" : val)); }

  public String getcaAuthorityAlias()
  { return getNonNullProp("caAuthorityAlias", "Sample CA"); }

  public void setcaAuthorityAlias(String val)
  { valueMap.setProperty("caAuthorityAlias", (val == null) ? "Sample CA" : val); }

  protected String getenableEmailServerAliasFile()
  { return getNonNullProp("enableEmailServerAliasFile", "false"); }

  public void setenableEmailServerAliasFile(String val)
  { valueMap.setProperty("enableEmailServerAliasFile", (val == null) ? "false" : val); }

  public boolean getEnableEmailServerAliasFile() {return isTrue(getenableEmailServerAliasFile()); }

  public String getaliasFilePath()
  { return getNonNullProp("aliasFilePath", ""); }

  public void setaliasFilePath(String val)
  { valueMap.setProperty("aliasFilePath", (val == null) ? "" : val); }
  
  public int getMaxReferenceSize() {
      return getInteger(getNonNullProp("maxReferenceSize", "255"), 255);
  }
  
  public void setMaxReferenceSize(String val)
  { valueMap.setProperty("maxReferenceSize", (val == null) ? "255" : val); }

  public int getCheckLicenseInterval() {
	  return getInteger(getNonNullProp("checkLicenseInterval", "60"), 60);
  }

  public void setCheckLicenseInterval(String val)
  { valueMap.setProperty("checkLicenseInterval", (val == null) ? "60" : val); }

  
  public int getMaxInternetHeadersSize() {
	  return getInteger(getNonNullProp("maxInternetHeadersSize", "255"), 255);
  }

  public void setMaxInternetHeadersSize(String val)
  { valueMap.setProperty("maxInternetHeadersSize", (val == null) ? "255" : val); }

  
  public boolean getPrintMessageBody() {return isTrue(getNonNullProp("printMessageBody", "no")); }

  public boolean getprintDebugLog() {return isTrue(getNonNullProp("printDebugLog", "yes")); }
  
  public String getIntegratedMailDomain()
  { return getNonNullProp("integratedMailDomain",""); }
  
  public void setIntegratedMailDomain(String val)
  { valueMap.setProperty("integratedMailDomain", (val == null) ? "" : val); }
  
  public String getaliasFileUpdateInterval()
  { return getNonNullProp("aliasFileUpdateInterval", "60"); }
  
  public void setaliasFileUpdateInterval(String val)
  { valueMap.setProperty("aliasFileUpdateInterval", (val == null) ? "60" : val); }
  
  /** end setter/getter ****************************/

  protected String getfwGroupMembers()
  { return getNonNullProp("fwGroupMembers", "true"); }

  public void setfwGroupMembers(String val)
  { valueMap.setProperty("fwGroupMembers", (val == null) ? "true" : val); }

  public boolean getFwGroupMembers() {return isTrue(getfwGroupMembers()); }

  public String getuniqueProperty()
  { return getNonNullProp("uniqueProperty", "emailAlias"); }

  public void setuniqueProperty(String val)
  { valueMap.setProperty("uniqueProperty", (val == null) ? "emailAlias" : val); }

  public String getbodyCommand()
  { return getNonNullProp("bodyCommand","to:"); }

  public void setbodyCommand(String val)
  { valueMap.setProperty("bodyCommand", (val == null) ? "to:" : val.toLowerCase()); }

  public String getuploadCommand()
  { return getNonNullProp("uploadCommand","upload:"); }

  public void setuploadCommand(String val)
  { valueMap.setProperty("uploadCommand", (val == null) ? "upload:" : val.toLowerCase()); }
  	
  protected String getenableBodyCommand()
  { return getNonNullProp("enableBodyCommand","true"); }

  public void setenableBodyCommand(String val)
  { valueMap.setProperty("enableBodyCommand", (val == null) ? "true" : val); }

  public boolean getEnableBodyCommand() {return isTrue(getenableBodyCommand()); }

  public String getspecifyCommand()
  { return getNonNullProp("specifyCommand","true"); }

  public void setspecifyCommand(String val)
  { valueMap.setProperty("specifyCommand", (val == null) ? "true" : val); }

  protected String getverifyCert() {
    return getNonNullProp("verifyCert","true");
  }

  public void setverifyCert(String val) {
    valueMap.setProperty("verifyCert", (val == null) ? "true" : val);
  }
  
  public boolean getVerifyCert() {
    return isTrue(getverifyCert());
  }
  
  protected String getattachmentsOnly() { 
    return getNonNullProp("attachmentsOnly","false");
  }

  public void setattachmentsOnly(String val) {
    valueMap.setProperty("attachmentsOnly", (val == null) ? "false" : val);
  }

  public boolean getAttachmentsOnly() {
    return isTrue(getattachmentsOnly());
  }
  
  protected String getattachmentProperty() { 
    return getNonNullProp("attachmentProperty", "attachmentsOnly");
  }
  
  public void setattachmentProperty(String val) {
    valueMap.setProperty("attachmentProperty", "attachmentsOnly");
  }
  
  public String getLogLevel() {
	  return getNonNullProp("logLevel", "INFO");
  }
  
  public void setLogLevel(String val) {
	  valueMap.setProperty("logLevel", (val == null) ? "INFO" : val);
  }
  
  public String getbaseURL() { return baseURL; }

  public void setbaseURL(String val) { baseURL = val; }

  public String getsmtpHost() { return smtpHost; }

  public void setsmtpHost(String val) { smtpHost = val; }

  public String getMailHost()
  { return getNonNullProp("mailHost", ""); }

  public void setMailHost(String val)
  { valueMap.setProperty("mailHost", (val==null) ? "" : val); }

  public String getlocalMailStore()
  { return fixDirPath("securemail"+File.separator+"Temp", true, true); }

  public String getexportedIdStore()
  { return fixDirPath("securemail"+File.separator+"Id", true, true); }

  public String getlocalLogStore()
  { return fixDirPath("securemail"+File.separator+"Log", true, true); }

  public String getexportedAuthorityIdStore()
  { return fixDirPath("securemail"+File.separator+"CA", true, true); }

  public String getcrlStore()
  { return fixDirPath("securemail"+File.separator+"Crl", true, true); }

  public String getEmailAddress()
  { return getNonNullProp("emailAddress", ""); }

  public void setEmailAddress(String val)
  { valueMap.setProperty("emailAddress", (val == null) ? "" : val.toLowerCase()); }

  public String getxcaCrlFile()
  { return getNonNullProp("crlFile", "SampleCA.crl"); }

  public void setxcaCrlFile(String val)
  { valueMap.setProperty("crlFile",  (val == null) ? "SampleCA.crl" : val); }

  public String getmailFolder()
  { return getNonNullProp("mailFolder","INBOX"); }

  public void setmailFolder(String val)
  { valueMap.setProperty("mailFolder", (val == null) ? "INBOX" : val); }

  public String getCommandDelimiter()
  { return getNonNullProp("commandDelimiter",  "<>"); }

  public void setCommandDelimiter(String val)
  { valueMap.setProperty("commandDelimiter",  (val == null) ? "<>" : val); }
  
  public String getScanMailAddress()
  { return getNonNullProp("scanMailAddress", ""); }

  public void setScanMailAddress(String val)
  { valueMap.setProperty("scanMailAddress", (val == null) ? "" : val.toLowerCase()); }

  public String getScanMailLoginName()
  { return getNonNullProp("scanMailLoginName", ""); }

  public void setScanMailLoginName(String val)
  { valueMap.setProperty("scanMailLoginName", (val == null) ? "" : val); }

  public String getScanMailPassword()
  { return decrypt(getNonNullProp("scanMailPassword", "")); }

  public void setScanMailPassword(String val)
  { valueMap.setProperty("scanMailPassword", encrypt((val == null) ? "" : val)); }

  public String getScanMailHost()
  { return getNonNullProp("scanMailHost", ""); }

  public void setScanMailHost(String val)
  { valueMap.setProperty("scanMailHost", (val == null) ? "" : val); }

  public String getScanMailProtocol()
  { return getNonNullProp("scanMailProtocol", "pop3"); }

  public void setScanMailProtocol(String val)
  { valueMap.setProperty("scanMailProtocol", (val == null) ? "pop3" : val); }

  public String getIsSSL()
  { return getNonNullProp("isSSL", "false"); }

  public void setIsSSL(String val)
  { valueMap.setProperty("isSSL", (val == null) ? "false" : val); }

  public String getIsScanMailSSL()
  { return getNonNullProp("isScanMailSSL", "false"); }

  public void setIsScanMailSSL(String val)
  { valueMap.setProperty("isScanMailSSL", (val == null) ? "false" : val); }
  
  public String getScanMailFolder()
  { return getNonNullProp("scanMailFolder", "INBOX"); }

  public void setScanMailFolder(String val)
  { valueMap.setProperty("scanMailFolder", (val == null) ? "INBOX" : val); }

  public String getEnabledGlyphScanMail()
  { return getNonNullProp("enabledGlyphScanMail", "true"); }

  public void setEnabledGlyphScanMail(String val)
  {
	  if ( GlyphScanUtil.isEnabled() ) {
		  valueMap.setProperty("enabledGlyphScanMail", (val == null) ? "true" : val);
	  }
	  else
	  {
		  valueMap.setProperty("enabledGlyphScanMail", "false");
	  }
  }

  public String getEnableEmailagent()
  { return getNonNullProp("enableEmailagent", "true"); }

  public void setEnableEmailagent(String val)
  {
	  if ( MailUtil.isTrue(val) ) {
		  valueMap.setProperty("enableEmailagent", (val == null) ? "false" : val);
	  }
	  else
	  {
		  valueMap.setProperty("enableEmailagent", "false");
	  }
  }

  public String getModifySchema()
  { return getNonNullProp("modifySchema", "false"); }

  public void setModifySchema(String val)
  { valueMap.setProperty("modifySchema", (val == null) ? "false" : val); }

  public String getScanMailPollingInterval()
  { return getNonNullProp("scanMailPollingInterval", "60000"); }

  public void setScanMailPollingInterval(String val)
  { valueMap.setProperty("scanMailPollingInterval", (val == null) ? "60000" : val); }
  
  // loaded once from the CA store and cached
  public X509Certificate getxcaCACertificate() throws IOException, Exception
  {
	  _dscLog.debug(_pfix + "***** Inside getXcaCACertificate");
	  if( xcaCACertificate == null )
	  {
		  FileInputStream fis = new FileInputStream(getexportedAuthorityIdStore()+getcaAuthorityCer());
		  BufferedInputStream bis = new BufferedInputStream(fis);
		  CertificateFactory cf = CertificateFactory.getInstance("X.509");
		  while (bis.available() > 0)
		  {
			  xcaCACertificate = (X509Certificate)cf.generateCertificate(bis);
		  }
		  bis.close();
	  }
	  return xcaCACertificate;
  }

  // cached CRL, reloaded from the CRL store once its next update time has passed
  public X509CRL getxcaCRL() throws IOException, Exception
  {
	  _dscLog.debug(_pfix + "***** Inside getXcaCRL");
	  if (xcaCRL == null) { // this is the first call
		  xcaCRL = (X509CRL) CrlUtil.getCrlHashMap().get(getxcaCrlFile());
		  _dscLog.debug("MailConfig.getXcaCrlFile() is " + getxcaCrlFile());
		  _dscLog.debug("xcaCRL is " + xcaCRL);
		  _dscLog.debug("next xca CRL update is " + xcaCRL.getNextUpdate());
	  } else if (xcaCRL.getThisUpdate().before(xcaCRL.getNextUpdate())
			  && !xcaCRL.getNextUpdate().after(new Date())) {
		  // the next update time has passed, so load a new CRL
		  String name = getxcaCrlFile();
		  File crlfile = new File (getcrlStore() + name);
		  xcaCRL = CrlUtil.loadCRL(crlfile, "BC");
		  _dscLog.debug("putting in key, value: " + name + "   " + xcaCRL);
		  CrlUtil.getCrlHashMap().put(name, xcaCRL);
	  }
	  return xcaCRL;
  }

  public KeyStore getjdkCAKeyStore() throws IOException, Exception
  {
	  _dscLog.debug(_pfix + "***** Inside getJdkCAKeyStore");

	  if( jdkCAKeyStore == null )
	  {

		  String filename = System.getProperty("java.home")+"/lib/security/cacerts".replace('/', File.separatorChar);
		  FileInputStream is = new FileInputStream(filename);

		  jdkCAKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		  String password = "changeit";
		  jdkCAKeyStore.load(is, password.toCharArray());
		  is.close();

		  // now add the X.509 certificate of the configured certificate authority
		  X509Certificate XcaCert = getxcaCACertificate();
		  String XcaCaAlias = getcaAuthorityAlias();
		  if (XcaCert != null && XcaCaAlias != null)
		  {
			  jdkCAKeyStore.setCertificateEntry(XcaCaAlias, XcaCert);
		  }

	  }
	  return jdkCAKeyStore;
  }

  private static String fixDirPath(String path, boolean pre, boolean post)
  {
    String dir = path;

    if (pre) {
      if (path.charAt(0) != File.separatorChar)
        dir = File.separator + dir;
    }

    if (post) {
      if (path.charAt(path.length()-1) != File.separatorChar)
        dir = dir + File.separator;
    }
    return System.getProperty("com.cymelia.docushare.install") + dir;
  }

  /**
   * Validates mailbox configs
   */
  public boolean checkMbxConfig()
  {
	  if (getMailboxLoginName().length() == 0) {
		  return false;
	  } else if (getMailboxPassword().length() == 0) {
		  return false;
	  } else if (getMailHost().length() == 0) {
		  return false;
	  }
	  else
		  return true;
  }

  public boolean testGlyphScanMailConfig(){

	if(!isTrue(getEnabledGlyphScanMail())){
		return false;
		}
	else if (getScanMailLoginName().length() == 0) {
		return false;
     } else if (getScanMailPassword().length() == 0) {
    	 return false;
     } else if (getScanMailHost().length() == 0) {
    	 return false;
     }
	 else
	 	return true;
	}
  
  public boolean testEmailagentConfig(){
	  	
		if(!isTrue(getEnableEmailagent())){
			return false;
			}
		else 
		 	return checkMbxConfig();
		}
  

  public void store(String fileName) throws IOException, FileNotFoundException
  {
    FileOutputStream os = new FileOutputStream(new File(fileName));
    _dscLog.debug(_pfix + "store() begin.");
    valueMap.store( os, "Mailagent Properties - DO NOT EDIT ");
    os.close();
  }


  public void load(String fileName) throws IOException, FileNotFoundException
  {
    FileInputStream is = new FileInputStream(new File(fileName));

    valueMap.load( is );
    is.close();
    // encrypt the password and key values
    {
      try {
        setMailboxPassword(getMailboxPassword());
        setdidKey(getdidKey());
        setcaAuthorityKey(getcaAuthoritKey());
        setScanMailPassword(getScanMailPassword());
        String v = "";
      } catch (Exception exp) {
        if (_dscLog.isTraceEnabled()) {
          _dscLog.trace(_pfix + "load()**upgrade** caught " + exp.toString());
        }
      }
    }
  }


  private void insertHelp(String hdr, String text)
  {
    valueMap.setProperty("help-"+hdr, text);
  }


  String getNonNullProp(String key, String def)
  {
    String rtn = valueMap.getProperty(key);
    return (rtn == null) ? def : rtn;
  }

  private int getInteger(String v) { return getInteger(v, 0); }

  private int getInteger(String v, int def) {
    int i = 0;
    try { i = Integer.parseInt(v); } 
    catch (NumberFormatException nexp) { i = def; }
    return i;
  }

    
  public static boolean isTrue(String v) {
    return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
  }

  public static boolean isFalse(String v) {
    return v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no");
  }

  
  public String get(String k) { return getNonNullProp(k, ""); }
  public String set(String k, String v) { 
    Object o = valueMap.setProperty(k, v);
    return (o == null) ? "" : (String)o;
  }
  
  public String encrypt(String k)
  {
    if (k == null) k = "";
    try { 
      encodeUtility encU = new encodeUtility(); 
      String key = encU.encodeThis(encU.decodeThis(k));
      return key;
    } catch ( Exception exp ) {
      _dscLog.debug(_pfix + "***encrypt caught " + exp.toString());
      return k;
    }
  }

  public String decrypt(String k)
  {
    try {
      String val;
      encodeUtility encU = new encodeUtility();
      val = encU.decodeThis(k);
      return val;
    } catch (Exception exp) {
      _dscLog.debug(_pfix + "***decrypt caught " + exp.toString());
      return k;
    }
  }

  public static void main(String[] args) {
    String pathname = DSMainConstants.DOCUSHARE_DIR + File.separator + "config" + File.separator + "mailagent.properties";
    MailagentBean mbean = new MailagentBean();
    try {
      mbean.load(pathname);
    } catch (Exception exp) {
      _dscLog.warn(_pfix + "main() caught " + exp.toString());
    }
  }

  protected String[] getPropNames() {
    return valueMap.keySet().toArray(new String[0]);
  }

  @SuppressWarnings("unused")
public void update (MailagentBean bean, String filename) {
    updateSupportProps(bean, filename);

    setMailboxPassword(bean.getMailboxPassword());
    setdidKey(bean.getdidKey());
    setcaAuthorityKey(bean.getcaAuthoritKey());
    setScanMailPassword(bean.getScanMailPassword());
    Map.Entry[] ent = bean.valueMap.entrySet().toArray(new Map.Entry[0]);
    for (int i = 0; i < ent.length; i++) {
      String key = (String)ent[i].getKey();
      String oldV = valueMap.getProperty(key,"");
      String newV = (String)ent[i].getValue();
      if (_dscLog.isDebugEnabled() && !oldV.equals(newV))
      {
        // don't print the encrypted values
        if (key.endsWith("key") || key.endsWith("Key")|| key.contains("Password"))
        {
          _dscLog.debug("update() update encrypted " + key);
        }
        else
        {
          _dscLog.debug("update() update " + key + "=" +oldV + " with ["+newV+"]");
        }
      }
      valueMap.setProperty(key, newV);
    }
  }

  @SuppressWarnings("unused")
private void updateSupportProps (MailagentBean bean, String fileName) {
    String props = bean.get("productSupportProps");
    if (props.length() > 0) {
      try
      {
        FileInputStream is = new FileInputStream(new File(fileName));
        Properties propsmap = new Properties();
        propsmap.load(is);
        props = propsmap.getProperty("productSupportProps", ",");
        bean.set("productSupportProps", props);
        StringTokenizer tkns = new  StringTokenizer( props, ", \t");
        while (tkns.hasMoreTokens())
        {
          String key = tkns.nextToken();
          String newV = propsmap.getProperty(key,"");
          String oldV = bean.set(key, newV);
          if (_dscLog.isDebugEnabled())
          {
            if (key.endsWith("key") || key.endsWith("Key")|| key.contains("Password"))
            {
              _dscLog.debug("updateSupportProps() update encrypted - " + key);
            }
            else
            {
              _dscLog.debug("updateSupportProps() update " + key + "=" +oldV + " with ["+newV+"]");
            }
          }
        }
        is.close();
        propsmap.clear();
      } catch (Exception exp) {
        if (_dscLog.isDebugEnabled()) {
          _dscLog.warn("updateSupportProps() caught " + exp.toString());
        }
      }
    } else
      _dscLog.debug("'productSupportProps=,' is not cached, set it in mailagent.properties, then restart!!");
  }

  public void list() {
    Map.Entry[] ent = valueMap.entrySet().toArray(new Map.Entry[0]);
    for (int i = 0; i < ent.length; i++) {
      String k = (String)ent[i].getKey();
      // hide the encrypted values
      if (k.endsWith("key") || k.endsWith("Key")||
          k.equals("mailboxPassword") ||
          k.equals("scanMailPassword") )
      {
        _dscLog.debug(_pfix + "Prop("+k+") = >******<");
      }
      else
      {
        if (MailUtil.isLoggable(DSPriority.TRACE))
          _dscLog.trace(_pfix + "Prop("+(String)ent[i].getKey()+") = >"+(String)ent[i].getValue()+"<");
      }
    }
  }

  private static String classname = "MBean";
  private static String _pfix = classname+"-";
  public static DSLogger   _dscLog      = MailagentSVC._dscLog;
}
