package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.AmberAPI;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSUser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.mail.smime.SMIMESigned;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * A watcher message object handles incoming messages.
 */
public class WatcherMessageObject {
  private Message msg = null;
  private Part part = null;
  private String mid = null;
  private Object author = null;
  private Map parts = new HashMap();
  private MailInfo minfo = new MailInfo();
  private Distribution dist = new Distribution();
  /**
   * Bound when the object is created and used in the constructor, so the service bean must already
   * be available.
   */
  private MailagentBean mbean = MailagentSVC.getBean();
  private String lbody = "";
  private Set chs = new HashSet();
  private Set msgRcpts = new HashSet();
  private Set lnkRcpts = new HashSet();
  boolean clearSigned = false;
  boolean opagueSigned = false;
  boolean enveloped = false;
  boolean _noEmailArchive = false;
  boolean uploadErrorOccurred = false;
  boolean commandInSubject = false;  // flag to indicate an archive command was found in the email subject.
  boolean commandInBody = false;     // flag to indicate an archive command was found in the email body
  int authorizedTargetCount = 0;  // count of targets validated by the moderator after reviewing the submitter's rights
  int allowableTargetCount = 0;   // count of targets validated as passing the recipient authorization rules
  int validatedTargetCount = 0;   // sum of the above two counters
  private MailUtil mutil = new MailUtil();
  private ArrayList targetCollections = new ArrayList();
  private ArrayList sourceDocuments = null;

  /** Clean up. */
  public void clean() {
    mutil = null;
    msgRcpts = null;
    lnkRcpts = null;
    chs = null;
    parts = null;
    minfo = null;
    mbean = null;
    dist = null;
  }

  /**
   * Constructor class.
   * @param m message object.
   * @exception DSException general exception.
   */
  public WatcherMessageObject(Message m) throws DSException {
    msg = m;
    part = msg;

    try {
      // The message must be a MimeMessage or this cast fails.
      mid = ((MimeMessage)msg).getMessageID();

      if (mid == null) {
        mid = mutil.handleNullMessageID(m);
      }
      minfo.setMessageId(mid);
      minfo.setAttachmentsOnly(mbean.getAttachmentsOnly());
    }
    catch (MessagingException mexp) {
      _dscLog.warn("getMessageID: gen mId by gmt time. caught " + mexp.toString());
      // Fallback id from the hash of the current GMT time string, so two failures within the same
      // second get the same id. minfo's id is set again from the headers in processMessageHeader.
      mid = Integer.toHexString((new Date(System.currentTimeMillis()).toGMTString()).hashCode());
    }
    // Order matters: parseAuthor runs processSecurity, which may replace part with the decrypted
    // or unwrapped body. Header processing afterwards reads only the outer msg.
    parseAuthor();
    parseHeader();
  }

  /**
   * Get the Jaivamail Part.
   * @return Jaivamail Part.
   */
  public Part getPart() {
    return part;
  }

  /**
   * Get message Id.
   * @return message Id.
   */
  public String getMsgId() {
    return mid;
  }

  /**
   * Get javamail message.
   * @return javamail message.
   */
  public Message getJMesaage() {
    return msg;
  }

  /**
   * Get mail information.
   * @return java mail info.
   */
  public MailInfo getMailInfo() {
    return minfo;
  }

  /**
   * Get array of Collection.
   * @return array of Collection.
   */
  public ArrayList getTargetCollection() {
    if (targetCollections == null) {
      targetCollections = new ArrayList();
    }
    return targetCollections;
  }

  /**
   * Get array of Collection.
   * @return array of Collection.
   */
  public ArrayList getSourceDocuments() {
    if (sourceDocuments == null) {
      sourceDocuments = new ArrayList();
    }
    return sourceDocuments;
  }

  /**
   * Get distribution bean.
   * @return distribution bean.
   */
  public Distribution getDistribution() {
    return dist;
  }

  /** Parse the javamail MimeMessage object for properties. */
  private void parseHeader() throws DSException {
    try {
      processMessageHeader(msg);
    }
    catch (MessagingException mexp) {
      // error reading headers
      throw new DSException(3900, mexp);
    }
  }

  /** Parse the author. */
  private void parseAuthor() throws DSException {
    try {
      processSecurity();
      Address[] faddr = mutil.getFrom(msg);

      if (faddr == null || faddr.length == 0) {
        minfo.setMessageFrom(null);
      }
      else {
        // Only the first From address is used, and it must be an InternetAddress for the cast to
        // hold.
        minfo.setMessageFrom(faddr[0]);
        minfo.setMessageFromAddr(((InternetAddress)faddr[0]).getAddress());
      }
    }
    catch (MessagingException mexp) {
      throw new DSException(3900, mexp);
    }
    catch (Exception exp) {
      throw new DSException(3970, exp);
    }
  }

  /**
   * Mark this message as done.
   * @exception MessagingException Error during operation.
   */
  public void isDone() throws MessagingException {
    msg.setFlag(Flags.Flag.DELETED, true);
  }

  /**
   * Get the message body.
   * @return message body.
   */
  public String getlbody() {
    return lbody;
  }

  /**
   * Get archived parts.
   * @return array of Set.
   */
  public Set getArchived() {
    return chs;
  }

  /**
   * Get link recipients.
   * @return array of Set.
   */
  public Set getlnkRcpts() {
    return lnkRcpts;
  }

  /**
   * Get message recipients.
   * @return array of Set.
   */
  public Set getmsgRcpts() {
    return msgRcpts;
  }

  /**
   * Get the header value for a given key.
   * @param key the lookup key.
   * @return value in the header.
   */
  public Object getHeader(Object key) {
    return null;
  }

  /**
   * Is the message signed.
   * @return true if message signed, false otherwise.
   */
  public boolean isSigned() {
    return isClearSigned() || isOpagueSigned();
  }

  /**
   * Is the message clear signed.
   * @return true if message clear signed, false otherwise.
   */
  public boolean isClearSigned() {
    return clearSigned;
  }

  /**
   * Set clear signed boolean.
   * @param clearSigned The bool.
   */
  public void setClearSigned(boolean clearSigned) {
    this.clearSigned = clearSigned;
  }

  /**
   * Get the enveloped boolean.
   * @return true if message enveloped, false otherwise.
   */
  public boolean isEnveloped() {
    return enveloped;
  }

  /**
   * Set enveloped bool.
   * @param enveloped The bool.
   */
  public void setEnveloped(boolean enveloped) {
    this.enveloped = enveloped;
  }

  /**
   * Get the opague bool.
   * @return true if message opague, false otherwise.
   */
  public boolean isOpagueSigned() {
    return opagueSigned;
  }

  /**
   * Set opague bool.
   * @param opagueSigned The bool.
   */
  public void setOpagueSigned(boolean opagueSigned) {
    this.opagueSigned = opagueSigned;
  }

  /**
   * Clear buffers and objects.
   */
  public void clear() {
    try {
      parts.clear();
    }
    catch (UnsupportedOperationException e) {
      //ignore
    }

    try {
      chs.clear();
    }
    catch (UnsupportedOperationException e) {
      //ignore
    }

    try {
      msgRcpts.clear();
    }
    catch (UnsupportedOperationException e) {
      //ignore
    }

    try {
      lnkRcpts.clear();
    }
    catch (UnsupportedOperationException e) {
      //ignore
    }
  }

  /**
   * Process the incoming message for security reasons.  This method
   * performs decoding if needed.
   * @exception MailSignatureException  A problem with the signature.
   * @exception DSMailException  A problem with a bypass of the signature checking
   * @exception MessagingException  A problem with the mail message
   * @exception IOException  A problem performing an I/O operation
   * @exception Exception A general exception.
   */
  public void processSecurity() throws MailSignatureException, DSMailException,
      MessagingException, IOException, Exception {

    _dscLog.debug("***** Inside processSecurity");
    ContentType ct = null;

    try {
      ct = new ContentType(part.getContentType());
    }
    catch (ParseException pe) {
      // This is to catch bad messages that have a content type that
      // results in a parsing error when passed in to new ContentType().
      // An example is a Content-type value of "text/plain; format=flowed;"
      // Since we don't perform any Mime checking other than what is done
      // in this method, a log message to the debug log should suffice for now.
      _dscLog.debug("processSecurity() ct=" + part.getContentType() + ", caught " + pe.toString());
      // Returning here leaves part as the outer message and skips every step below, including the
      // octet-stream rejection, the flags on minfo and the sign-required check.
      return;
    }

    String basetype = ct.getBaseType();
    String smimetype = ct.getParameter("smime-type");
    String name = ct.getParameter("name");

    if (smimetype == null) {
      smimetype = "";
    }

    if (name == null) {
      name = "";
    }

    _dscLog.debug("message part is: " + part);
    _dscLog.debug("message content type is: " + ct);
    _dscLog.debug("basetype: " + basetype);
    _dscLog.debug("smimetype: " + smimetype);
    _dscLog.debug("name: " + name);

    // Invoke some different preprocessing based on the message type.
    // The following content types are handled:
    //
    // multipart/signed -- clear signed, MIME with detached signature
    //
    // application/pkcs7-mime, application/x-pkcs7-mime
    //   1. smime-type = signed-data: opaque signed
    //   2. smime-type = enveloped-data: enveloped and encrypted
    //   3. otherwise the type is determined from the encoded content info
    //
    // application/octet-stream is rejected.

    // set some defaults.  These flags will be used to record what happens.
    boolean isClearSigned = false;
    boolean isOpaqueSigned = false;
    boolean isSigned = false;
    boolean isEnveloped = false;
    boolean isEncrypted = false;
    MimeMessage mmsg = null;

    mmsg = (MimeMessage)msg;

    // Checked before any S/MIME test, so an application/octet-stream top level is rejected even if
    // it would otherwise decode.
    if (basetype.equalsIgnoreCase("application/octet-stream")) {
      // Reject this message due to a security reason. In general, x-uuencoded
      // (i.e. binary) attachments are rejected for the same reason.
      throw new DSException(3979,
        MailagentException.convertCode(3979));
    }

    // multipart/signed:
    // This keyword stands for clear sign operations.
    // MIME with detached signature
    if (mmsg.isMimeType("multipart/signed")) {
      _dscLog.debug("+19558+ clear_signed");
      isClearSigned = true;
      isSigned = true;
    }

    // application/pkcs7-mime:
    // This keyword stands for opaque sign operations.
    // The content of this message should also have a
    // smime-type parameter set to signed-data.
    if ((mmsg.isMimeType("application/pkcs7-mime") ||
        mmsg.isMimeType("application/x-pkcs7-mime")) &&
        smimetype.equalsIgnoreCase("signed-data")) {
      _dscLog.debug("+19558+ isOpaqueSigned");
      isOpaqueSigned = true;
      isSigned = true;
    }

    // enveloped:
    // check that the submitted text is enveloped only
    else if ((mmsg.isMimeType("application/pkcs7-mime") ||
        mmsg.isMimeType("application/x-pkcs7-mime")) &&
        smimetype.equalsIgnoreCase("enveloped-data")) {
      _dscLog.debug("+19558+ enveloped-encrypted");
      isEnveloped = true;
      isEncrypted = true;
    }

    // This is a fallback in case this is not handled based on the
    // smime-type parameter. The type is read from the encoded content info.
    else if (basetype.equalsIgnoreCase("application/x-pkcs7-mime") ||
        mmsg.isMimeType("application/pkcs7-mime")
                        ) {

      byte[] dec = (byte[])msg.getContent();
      ByteArrayInputStream byteIn = new ByteArrayInputStream(dec);
      ASN1InputStream asn1In = new ASN1InputStream(byteIn);
      ASN1Sequence seq = ASN1Sequence.getInstance(asn1In.readObject());
      ContentInfo contentInfo = new ContentInfo(seq);
      DERObjectIdentifier contentType = contentInfo.getContentType();

      if (contentType.getId().equals(ContentInfo.signedAndEnvelopedData.getId())) {
        _dscLog.debug("determined type is signedAndEnvelopedData");
        // signed and encrypted data
        isSigned = true;
        isEnveloped = true;
        isEncrypted = true;
      }

      if (contentType.getId().equals(ContentInfo.signedData.getId())) {
        _dscLog.debug("determined type is signedData");
        // signed data
        isOpaqueSigned = true;
        isSigned = true;
      }

      if (contentType.getId().equals(ContentInfo.envelopedData.getId())) {
        _dscLog.debug("determined type is envelopedData");
        // encrypted data
        isEnveloped = true;
        isEncrypted = true;
      }
    }

    // Decryption replaces part, so the content type is read again: the decrypted body may itself
    // be opaque-signed (smime-type signed-data) or clear-signed (multipart/signed). That sets
    // isSigned, so a signature hidden inside the envelope is still validated below.
    if (isEnveloped) {
      part = mutil.decodeMessage(minfo, mmsg);
      ct = new ContentType(part.getContentType());
      basetype = ct.getBaseType();
      smimetype = ct.getParameter("smime-type");
      if (smimetype == null) {
        smimetype = "";
      }

      if (smimetype.equalsIgnoreCase("signed-data")) {
        isSigned = true;
        isOpaqueSigned = true;
      }

      if (basetype.equalsIgnoreCase("multipart/signed")) {
        isSigned = true;
      }

      _dscLog.debug("After decoding: ");
      _dscLog.debug(" message part is: " + part);
      _dscLog.debug(" part content type is: " + ct);
      _dscLog.debug(" part basetype is: " + basetype);
      _dscLog.debug(" part smimetype is: " + smimetype);
    }

    // The flags are copied only after decryption, so the sign-required check and signature
    // validation see signatures found inside an envelope as well as outer ones.
    minfo.setIsSigned(isSigned);
    minfo.setIsEnveloped(isEnveloped);
    minfo.setIsEncrypted(isEncrypted);

    if (mbean.getSignRequired() && !minfo.getIsSigned()) {
      // reject the message;
      throw new MailSignatureException(MessageFileImpl.getMessage("mailagent.message.SIGNATURE_REQUIRED"));
    }

    if (minfo.getIsSigned()) {
      // Validation must run before the signed content is extracted below, because the extraction
      // replaces part and the signature covers the original structure.
      mutil.validateSignature(minfo, mmsg, part, isOpaqueSigned, isEnveloped);
    }

    // At this point, the validation of the signed content has been performed. Now the content
    // of the signed portion can be obtained.
    if (isOpaqueSigned) {

      // Opaque signing wraps the content inside the signature, so after validation part is swapped
      // for the inner body. Later processing then sees the payload rather than the PKCS#7 blob.
      SMIMESigned s = new SMIMESigned(part);

      // extract the content
      MimeBodyPart content = s.getContent();
      part = content;
    }

    // This handles encrypted and clear signed S/MIME.
    if (isEnveloped && isSigned && !isOpaqueSigned) {

      // get the content of the message
      MimeMultipart mmpart = (MimeMultipart)part.getContent();

      SMIMESigned s = new SMIMESigned(mmpart);

      // extract the content
      MimeBodyPart content = s.getContent();

      part = content;
    }
  }

  /**
   * Process the javamail header.
   * @param msg the javamail message.
   * @exception MessagingException  A problem with the mail message
   * @exception DSException  A problem with the command.
   */
  public void processMessageHeader(Message msg)
       throws MessagingException, DSException {

    _dscLog.debug("***** Inside processMessageHeader");
    // Set again here as well as in the constructor, so a direct call to this method also refreshes
    // the attachments-only setting.
    minfo.setAttachmentsOnly(mbean.getAttachmentsOnly());
    Address[] addr = msg.getRecipients(Message.RecipientType.TO);
    Address[] caddr = msg.getRecipients(Message.RecipientType.CC);
    Address[] bcaddr = msg.getRecipients(Message.RecipientType.BCC);

    if (addr == null || addr.length == 0) {
      minfo.setMessageToAll(null);
    }
    else {
      String[] tAddr = new String[addr.length];

      for (int i = 0; i < addr.length; i++) {
        tAddr[i] = addr[i].toString();
      }
      minfo.setMessageToAll(tAddr);
    }

    if (caddr == null || caddr.length == 0) {
      minfo.setMessageCcAll(null);
    }
    else {
      String[] cAddr = new String[caddr.length];

      for (int i = 0; i < caddr.length; i++) {
        cAddr[i] = caddr[i].toString();
      }
      minfo.setMessageCcAll(cAddr);
    }

    _dscLog.debug("process addr header");
    processAddresses(addr);  // process addr
    _dscLog.debug("process caddr header");
    processAddresses(caddr); // process caddr
    _dscLog.debug("process bcaddr header");
    processAddresses(bcaddr); // process bcaddr

    String subj = msg.getSubject();

    if (subj == null) {
      subj = "";
    }
    else {
      subj = subj.trim();
    }
    minfo.setMessageSubject(subj);
    // Only a non-empty trimmed subject becomes the mail title; otherwise the title keeps whatever
    // value MailInfo already holds.
    if (subj.length() > 0) {
      minfo.setMailTitle(minfo.getMessageSubject());
    }

    Date d = msg.getSentDate(); //convert to string and set SentDate

    // When Sent is absent the received date stands in; both may still be null and are stored as
    // is. dstring is used only for logging.
    if (d == null) {
      _dscLog.debug("there was no Sent Date, so Received Date is used for Sent Date");
      d = msg.getReceivedDate();
    }
    String dstring = "";

    if (d != null) {
      dstring = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(d);
      _dscLog.debug("message sent date is: " + dstring);
    }
    minfo.setMessageSentDate(d);
    d = msg.getReceivedDate();
    dstring = "";
    if (d != null) {
      dstring = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(d);
      _dscLog.debug("message received date is: " + dstring);
    }
    minfo.setMessageReceivedDate(d);

    MimeMessage mm = (MimeMessage)msg;

    // The id is read again here because the constructor's fallback id is never stored in minfo.
    if (mm.getMessageID() == null) {
      minfo.setMessageId(mutil.handleNullMessageID(msg));
    }
    else {
      minfo.setMessageId(mm.getMessageID());
    }

    Enumeration headerLines = mm.getAllHeaderLines();
    // A Vector is used because the number of header lines, and of chunks per line, is not known in
    // advance.
    Vector iheaders = new Vector(); //no limit on length internet headers

    while (headerLines.hasMoreElements()) {
      Object nxt = headerLines.nextElement();
      String nxts = nxt.toString();

      // long header lines are split into chunks of 250 characters
      if (nxts.length() > 256) {
        int maxSz = nxts.length();
        int inc = 250;
        int bix = 0;
        int eix = inc;

        while (bix < maxSz) {
          String tmp = nxts.substring(bix, (eix < maxSz) ? eix : maxSz);
          iheaders.add(tmp);
          bix += inc;
          eix += inc;
        }
      }
      else {
        iheaders.add(nxts);
      }
    }
    String[] ihdrs = (String[])iheaders.toArray(new String[0]);//const. a zero-length array

    minfo.setInternetHeaders(ihdrs);
    _dscLog.debug("message 1st internet headers is: " + ihdrs[0]);

    // The References header is read from the imported email message.
    String[] refHeaders = mm.getHeader("References");

    if (refHeaders == null) {
      minfo.setMessageReferences(null);
      minfo.setRefArray(null);
    }
    else {
      // Only the first References header value is tokenized, while the full array is stored as the
      // references.
      String refs = refHeaders[0];
      _dscLog.debug("references are: " + refs);
      minfo.setMessageReferences(refHeaders);

      // The references are tokenized off the start brackets since
      // they do not come in the References value unless needed.

      ArrayList refList = new ArrayList();
      // Splitting on '<' drops the bracket, so it is added back. "<a@x> <b@y>" yields "<a@x>" and
      // "<b@y>".
      StringTokenizer st = new StringTokenizer(refs, "<");
      String tok;

      while (st.hasMoreTokens()) {
        tok = st.nextToken();
        refList.add("<" + tok.trim());
      }
      Object[] refObjects = refList.toArray();
      int siz = refObjects.length;
      String refArray[] = new String[siz];

      for (int k = 0; k < siz; k++) {
        refArray[k] = ((String)(refObjects[k])).trim();
      }
      minfo.setRefArray(refArray);
      for (int l = 0; l < siz; l++) {
        _dscLog.debug("RefArray[" + l + "]" + " is: " + refArray[l]);
      }
    }

    _dscLog.debug("References are: " + minfo.getMessageReferences());
    _dscLog.debug("RefArray is: " + minfo.getRefArray());
    _dscLog.debug("Message Id is: " + minfo.getMessageId());
  }

  /**
   * Process the recipient addresses.
   * @param addr the recipient addresses.
   * @exception DSException  A problem with the command.
   */
  public void processAddresses(Address[] addr) throws DSException {
    _dscLog.debug("***** Inside processAddresses");
    DSSession dsSession = MailagentSVC.session;

    if (addr == null || addr.length == 0) {
      return;
    }
    else {
      int n = addr.length;

      for (int i = 0; i < n; i++) {
        InternetAddress ia = (InternetAddress)addr[i];
        String per = ia.getPersonal();
        String adr = ia.getAddress();

        if (per != null) {
          per = per.trim();
        }

        if (adr != null) {
          adr = adr.trim();
        }
        _dscLog.debug("person: >" + per + "<    address: >" + adr + "<");

        // In integration mode, an address matching the server mailbox falls through to the
        // display-name check. Any other address becomes a target only if it is in the integrated
        // domain and its local part matches an alias. An address with no '@', or one starting with
        // '@', is neither added nor skipped here.
        if (mbean.getEnableEmailServerAliasFile()) {
          _dscLog.debug("Mail server integration mode enabled");
          String auser = null;
          String hostDomain = null;
          int atIndex = adr.indexOf("@");

          if (atIndex > 0) {
            if (adr.equalsIgnoreCase(mbean.getEmailAddress())) {
              _dscLog.debug("Address - " + adr + " is same as server mailbox address, "
                + "check Display Name for archiving. - " + per);
            }
            else {
              auser = adr.substring(0, atIndex);
              hostDomain = adr.substring(atIndex + 1, adr.length());

              // check to see if this is my domain, if so then user@domain else skip
              if (!hostDomain.equalsIgnoreCase(mbean.getIntegratedMailDomain())) {
                _dscLog.debug("Address (" + adr + ") does not belong to integrated mail domain. skip it now");
                continue;
              }

              // at first, check if this matches with any group/user alias strings.
              DSSelectSet s = new DSSelectSet(mbean.getuniqueProperty());
              // The lookup uses the lower-cased local part, but the target string keeps the case
              // as written in the address.
              DSObjectIterator groupIter = dsSession.instances("Group", s,
                mbean.getuniqueProperty(), auser.toLowerCase());
              DSObject obj = null;

              // if null or zer0-size, check if the alias match with collection or workspace
              if (groupIter == null || groupIter.size() == 0) {
                obj = MailagentSVC.hasValidAlias("Collection", auser.toLowerCase());

                // A failure in the Workspace lookup is ignored, leaving groupIter as the empty
                // Group result, so the address is skipped below.
                try {
                  if (obj == null) {
                    // For backwards compatibility we have to still check
                    // the addr against value of emailAlias of a Workspace.
                    groupIter = dsSession.instances("Workspace", new DSSelectSet("emailAlias"),
                      "emailAlias", auser.toLowerCase());
                  }
                }
                catch (Exception exp1) {
                }
              }

              // there is still no match with email alias, skip it
              if ((groupIter == null || groupIter.size() == 0) && obj == null) {
                _dscLog.debug("Email alias (" + auser + ") was not found. skip it now");
                continue;
              }
              TargetInfo tc0 = new TargetInfo();

              tc0.setTargetString(auser);
              _dscLog.debug("adding " + auser + " to targetCollections");
              targetCollections.add(tc0);
            }
          }
        }
        else {
          // Without integration mode, only the server's own address is looked at further; every
          // other recipient is ignored.
          if (!adr.equalsIgnoreCase(mbean.getdsUser())) {
            // skip it. It's not server mailbox address
            _dscLog.debug(adr + " is not server mailbox address and mail server integration mode is disabled. skip.");
            continue;
          }
        }

        // if regular email address, check the display name anyway
        if (per != null) {
          if (per.startsWith("'") && per.endsWith("'")) {
            per = per.substring(1, per.length() - 1);
          }

          // Outlook inserts this string. Display name is better.
          int p = per.indexOf(" (E-mail"); //excludes >

          if (p > 0) {
            per = per.substring(0, p);
          }
          _dscLog.debug("++++ per=" + per + ",adr=" + adr + ",dsmail=" + mbean.getdsUser());

          if ((adr.equalsIgnoreCase(mbean.getdsUser())) &&
              per.length() != 0 &&
              !per.equalsIgnoreCase(mbean.getdsPersonName()) &&
              !per.equalsIgnoreCase(mbean.getdsUser())) {
            TargetInfo tc = new TargetInfo();

            tc.setTargetString(per);
            _dscLog.debug("adding " + per + " to targetCollections.");
            targetCollections.add(tc);
          }
        }
      }
    }
  }

  /**
   * Check the message id against this site's email archive.
   * @return true if duplicate message id found, false otherwise.
   * @exception DSException  A problem with the command.
   */
  public boolean processForDuplicateMessageId() throws DSException {
    _dscLog.trace("***** processForDuplicateMessageId");

    if (minfo.getMessageId() == null) {
      _dscLog.trace("**AR25625** fail to check with unique message id : " + minfo.getMessageId() +
        ", subj=" + minfo.getMessageSubject() + ", skip checking duplicate for null message id");
      return false;
    }

    // The in-memory expunge set is checked first, so messages already handled in this run count as
    // duplicates without a repository query.
    if (MailagentSVC._sExpungeMsgs.contains(minfo.getMessageId())) {
      _dscLog.trace("**AR13041** duplicate messageId found : " + minfo.getMessageId() +
        ", subj=" + minfo.getMessageSubject());
      return true;
    }

    DSSession dsSession = MailagentSVC.session;
    DSSelectSet nmss = new DSSelectSet("messageID");
    DSObjectIterator iter = null;

    // A failed lookup is treated as "no duplicate", so the message is processed rather than
    // dropped.
    try {
      iter = dsSession.instances("MailMessage", nmss, "messageID", minfo.getMessageId());
    }
    catch (Exception exp) {
      _dscLog.trace("processForDuplicateMessageId(" + minfo.getMessageId() + ")" +
        " no duplicate message found.");
      return false;
    }

    if (iter == null || iter.size() == 0) {
      _dscLog.trace(" message id - " + minfo.getMessageId() + " not found." + "sz=" + iter.size());
      return false;
    }
    else {
      _dscLog.trace(" duplicate message id found : " + minfo.getMessageId());
      iter.close();
      return true;
    }
  }

  /**
   * Process the author of the request.  This methods determines if the
   * author has an account on this systems, and that he has proper privileges.
   * @exception MailAuthorizationException  The person is not authorized
   * @exception DSException  A problem with the command.
   */
  public void processSender() throws MailAuthorizationException, DSException {
    _dscLog.debug("***** Inside processSender");
    boolean enableAnonymous = mbean.getEnableAnonymous();

    // The four branches cover signed or unsigned crossed with anonymous enabled or disabled. With
    // anonymous disabled, an unknown sender is rejected. With it enabled, a DSException falls back
    // to the server's own user as owner.
    if (minfo.getIsSigned() && !enableAnonymous) {
      _dscLog.debug("processSender() isSigned and Anoymous disabled.");
      if (!mutil.validateSenderDSAccount(minfo)) {
        _dscLog.debug("processSender(**AR11681**) isSigned and Anonymous disabled. anonymous sender is detected.");
        throw new MailAuthorizationException(MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_DS_USER"));
      }
    }

    if (minfo.getIsSigned() && enableAnonymous) {
      try {
        mutil.validateSenderDSAccount(minfo); // catch EntryNotFound
        _dscLog.debug("processSender(**AR11681*OK*) isSigned and Anoymous enabled.");
      }
      catch (DSException exp) {
        // use dsmail default credential instead
        _dscLog.trace("processSender() isSigned and Anonymous enabled. caught exp use dsmail instad.");
        minfo.setObjectOwnerName(mbean.getdsUser());
        DSUser usr = mutil.getUser();
        minfo.setObjectOwner(usr);
        minfo.setDnEmail(usr.getEmail().toLowerCase());
        minfo.setIsDSUser(false);
      }
    }

    if (!minfo.getIsSigned() && !enableAnonymous) {
      _dscLog.debug("processSender() not Signed and Anonymous disabled.");
      // For unsigned mail the From address is the only identity available, so it is used as the DN
      // email before the account check.
      minfo.setDnEmail(minfo.getMessageFromAddr()); //not a signed e-mail.
      if (!mutil.validateSenderDSAccount(minfo)) {
        _dscLog.debug("processSender(**AR11681**) not Signed and Anonymous disabled. anonymous sender is detected.");
        throw new MailAuthorizationException(MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_DS_USER"));
      }
    }

    if (!minfo.getIsSigned() && enableAnonymous) {
      try {
        minfo.setDnEmail(minfo.getMessageFromAddr()); //not a signed e-mail.
        mutil.validateSenderDSAccount(minfo);
        _dscLog.debug("processSender(**AR11681*OK*) not Signed and Anonymous enabled.");
      }
      catch (DSException exp) {
        // use dsmail default credential instead
        _dscLog.trace("processSender() not Signed and Anoymous enabled. caught exp, use dsmail instead.");

        minfo.setObjectOwnerName(mbean.getdsUser());
        DSUser usr = mutil.getUser();
        minfo.setObjectOwner(usr);
        minfo.setDnEmail(usr.getEmail().toLowerCase());
      }
    }
  }

  /** Make some final validations. */
  public void finalValidation() throws DSException {
    DSAdminSession dsSession = MailagentSVC.session.getAdminSession();

    // A sender left without an owner is filed under the server's own user object when one is
    // configured.
    if (minfo.getObjectOwner() == null &&
        mbean.getdsUser().length() > 0 &&
        MailagentSVC.dsUserObject != null) {
      // the sender of this message is anonymous
      minfo.setObjectOwnerName(mbean.getdsUser());
      minfo.setObjectOwner(MailagentSVC.dsUserObject);
      minfo.setIsDSUser(false);
    }

    // Default targets are added only when no recipient or display name produced one.
    if (getTargetCollection().size() == 0) {
      if (minfo.getObjectOwner() != null) {
        // Get users personal collection.
        DSCollection dsCol = null;
        DSObjectIterator iter = minfo.getObjectOwner().getAssociatedCollections(
          new DSSelectSet("space"));

        while (iter.hasNext()) {
          DSObject nextObject = iter.nextObject();
          // The personal collection is the associated collection whose "space" property is a
          // single blank. If several match, the last one wins.
          if (((String)(nextObject.get("space"))).equals(" ")) {
            dsCol = (DSCollection)nextObject;
          }
        }

        // A missing personal collection is created through the associated-collection service. Any
        // failure is ignored and the default collection is used instead.
        if (dsCol == null) {
          // it's possible the associated collection is not created yet, create it.
          try {
            AmberAPI amberAPI = (AmberAPI)DSConnect.connect("AssociatedCollectionBean",
              ServiceLocator.INTERFACE);
            DSHandle personalCollectionHandle = amberAPI.createAssociatedCollection(
              dsSession.getCredential(minfo.getObjectOwner().getHandle()), " ");

            if (personalCollectionHandle != null) {
              dsCol = (DSCollection)dsSession.makeEmptyObject(personalCollectionHandle);
            }
          }
          catch (Exception e) {
          }
        }

        if (dsCol != null) {
          TargetInfo tc0 = new TargetInfo();

          // The target is given as the collection handle string, not as an alias.
          tc0.setTargetString(dsCol.getHandle().toString());
          targetCollections.add(tc0);
        }
        else {
          // user's personal collection is missing. put it in the default collection.
          TargetInfo tc0 = new TargetInfo();

          tc0.setTargetString(mbean.getdsDefaultCollectionString());
          targetCollections.add(tc0);
        }
      }
      else {
        // this is an anonymous sender. put it in the default collection.
        TargetInfo tc0 = new TargetInfo();

        tc0.setTargetString(mbean.getdsDefaultCollectionString());
        targetCollections.add(tc0);
      }
    }
  }

  private static String classname = "WMO";
  private static String _pfix = classname + "-";
  public static DSLogger _dscLog = MailagentSVC._dscLog;
}
