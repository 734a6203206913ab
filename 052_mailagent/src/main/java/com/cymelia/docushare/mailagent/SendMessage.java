/*
 * Assembles and sends the mail agent's outgoing replies through JavaMail. Error notices go back to
 * the original sender, upload and document-request summaries are produced as text, and request
 * responses are sent plain, S/MIME signed, encrypted, or signed then encrypted with the Bouncy
 * Castle ("BC") provider. The build* methods only return text. The send* methods pick HTML or
 * plain text from a user record lookup, avoid addressing the agent's own address, and pass the
 * finished message to returnMessage, which stamps a header, sends it and appends a CSV log row.
 * Each instance lazily computes and keeps one base URL and one search session. The
 * request-response variants reuse the request message held in MailInfo as the outgoing message and
 * empty the local mail store directory afterwards.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.smime.SMIMECapabilitiesAttribute;
import org.bouncycastle.asn1.smime.SMIMECapability;
import org.bouncycastle.asn1.smime.SMIMECapabilityVector;
import org.bouncycastle.asn1.smime.SMIMEEncryptionKeyPreferenceAttribute;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;

/**
 * Builds and sends the mail agent's replies: error notices, upload notifications and
 * plain, signed or encrypted request responses.
 */

public class SendMessage {

	/**
	 * Static, so every instance shares one MailUtil and its CSV writer. It supplies the subject
	 * prefixes, sender extraction, suppression checks, base-URL building, UTF-8 conversion and CSV
	 * row filling used below.
	 */
	public static MailUtil mutil = new MailUtil();
	/**
	 * Fetched once per instance. It holds the settings read throughout: SMTP host, agent address
	 * and display name, keystore paths, aliases and passwords, and the local mail store directory.
	 */
	private MailagentBean mbean = MailagentSVC.getBean(); 
    /**
     * Filled by the constructor only while it is still the empty string. The methods below call
     * getDSEmail() directly rather than reading this field.
     */
    private static String dsEmail = ""; 
    /**
     * Line break for plain-text bodies. h_eol and h_sp are the HTML counterparts used when a body
     * is built as HTML.
     */
    private final String _eol = "\r\n";

    /**
     * Header name that returnMessage sets on every outgoing message, with the configured host name
     * as its value.
     */
    static final String _xNXmail = "X-NXMAIL";
    static final String h_eol  = "<br>";
    static final String h_sp   = "&nbsp;";
    /**
     * Search session for getEmailFormat(MailInfo), fetched from DSMainSession on first need and
     * then reused. It is separate from the local JavaMail Session variables in the send methods.
     */
    private DSSession  session = null;
    /**
     * Set on first use from the bean's base URL and the domain of the MailInfo passed in. Later
     * calls on the same instance reuse it even if their MailInfo names another domain.
     */
    private String    _baseUrl = null;

    /**
     * Format used by the short overloads and whenever no matching user record is found. The signed
     * variants read it directly to choose the type of the response part.
     */
    public boolean    defHtml       = true;

	public SendMessage() {
        if (dsEmail.length() == 0 )
            dsEmail = getDSEmail();
	}

    /**
     * Reads the address from the bean on every call. Any exception is logged at debug level and
     * turned into a null return.
     */
    private String getDSEmail(){
      try {
        return mbean.getEmailAddress();
      } catch (Exception exp) {
          _dscLog.debug("getDSEmail() caught "+exp.toString());

          return null;
      }
    }

    private boolean isDSMail(Address rcpt) {

      boolean rtn = false;
      try {
        // Substring test, so a recipient rendered with a display name, such as a name followed by
        // the address in angle brackets, still matches. If getDSEmail() returned null,
        // String.indexOf throws a NullPointerException, the catch logs it, and the result stays
        // false.
        rtn = (rcpt.toString().indexOf(getDSEmail())>=0)?true:false;
      } catch (Exception e) {
          _dscLog.debug("isDSMail: caught "+e.toString());
      }

      return rtn;
    }

    /**
     * Finds the User whose email attribute equals the lower-cased address and returns that user's
     * email_format flag. With no such user, or on any exception (which is silently dropped), it
     * returns defHtml.
     */
    public boolean getEmailFormat(Address to) {

      try {
          // Only the email and email_format attributes are selected. The lookup goes through the
          // shared MailagentSVC.session, not the instance field used by the MailInfo overload.
          DSObjectIterator it = MailagentSVC.session.instances("User", new DSSelectSet(new String[] {"email","email_format"}),"email",to.toString().toLowerCase());
          if (it!=null && it.hasNext()) {
              DSUser o = (DSUser)it.nextObject();
              _dscLog.debug("findEmailPref(+17682+) user="+o.getHandle()+" has emailaddress="+to.toString()+", email_format="+(o.getEmailFormat()?"T":"F"));
              // Only the first matching user is consulted, even when several share the address.
              return o.getEmailFormat();
          } else {
              _dscLog.trace("findEmailPref(+17682+) no such User, emailaddress="+to.toString()+", use default email_format="+(defHtml?"T":"F"));
          }
      } catch (Exception exp) {}

      return defHtml;
    }

    /**
     * Runs an exact-match search for info.getDnEmail() over "User" objects and returns the first
     * hit's email_format. No hit, or any exception, gives defHtml. The send methods and
     * buildMessage call this and overwrite their own _html argument with the result.
     */
    public boolean getEmailFormat(MailInfo info) {

      try {
          DSQueryExp queryExp = DSQuery.exact(info.getDnEmail());
          DSQuery theQuery = new DSQuery(queryExp, MailagentSVC._usrMailSel, (DSHandle)null, "User", null);
          // Lazy fetch: the first call on an instance opens the main session, and later calls
          // reuse it.
          if (session==null)
              session = DSMainSession.getDSMainSession();

          DSSearchResultSet rs = session.search(theQuery);
          DSResultIterator it = rs.iterator();
          if (it!=null && it.hasNext()) {
              // Each search hit wraps an object, so getObject() is needed before the cast. A hit
              // that is not a DSUser raises a ClassCastException, which falls back to defHtml.
              DSUser o = (DSUser)it.nextObject().getObject();
              _dscLog.debug("findEmailPref(+21954+) user="+o.getHandle()+" has emailaddress="+(info.getDnEmail())+", email_format="+(o.getEmailFormat()?"T":"F"));
              return o.getEmailFormat();
          } else {
              _dscLog.trace("findEmailPref(+21954+) no such User, emailaddress="+(info.getDnEmail())+", use default email_format="+(defHtml?"T":"F"));
          }
      } catch (Exception exp) {}

      return defHtml;
    }

    /**
     * Sends the message and then logs it. If Transport.send throws, control jumps to the outer
     * catch, so no CSV row is written. A CSV failure, by contrast, is caught on its own and does
     * not affect the message already sent. Nothing is rethrown, so callers cannot tell whether
     * sending worked.
     */
    private void returnMessage(Message msg) {

        String tmp = "";
        try {

            tmp = mbean.getdsHostname();
            // The header must be set before Transport.send, which saves header changes as part of
            // sending.
            msg.setHeader(_xNXmail, tmp);

            Transport.send(msg);

            if (_dscLog.isDebugEnabled())
                _dscLog.debug("##returnMessage## msg="+msg.toString());

            try {
                // One cell per column of MailUtil._headers. fillData fills the cells from the
                // message with the row type "reply" and the To recipients.
                String[] csvblock = new String[MailUtil._headers.length];

                Address[] rcpt;
                try {
                  // A failure to read recipients is logged and a null recipient list is passed on,
                  // so the CSV row is still written.
                  rcpt = msg.getRecipients(Message.RecipientType.TO);
                } catch (MessagingException mexp) {
                    _dscLog.error("returnMessage.getRecipients() caught "+mexp.toString());
                    rcpt = null;
                }

                mutil.fillData(csvblock, msg, "reply", rcpt);
                mutil.getCsv().println( mutil.getCsv().parseString(csvblock) );

            } catch (Exception exp1) {
                exp1.printStackTrace();
                _dscLog.error("returnMessage() print CSVlog caught "+exp1.toString());
            }

        } catch (Exception e) {

            e.printStackTrace();
            try {
					// The trace line reads the first recipient. A message with no recipients makes
					// that throw, and the inner catch logs it at debug level.
					if (_dscLog.isTraceEnabled())
                    _dscLog.trace("returnMessage() message failed send to="+msg.getAllRecipients()[0].toString()
                      +"\n\t  subject="+msg.getSubject());
            } catch (Exception exp) {
                _dscLog.debug("returnMessage(2nd) caught "+exp.toString());
            }
        }
    }

  /**
   * Sends an error notice back to the sender of the original message.
   *
   * @Message   Message          Original message
   * @String    String           Error message to be returned
   * @MailInfo  MailInfo         Contains all the information for the
   *            appropriately sent message
   */
  public void sendError(Message origMsg, String errorMsg, MailInfo info) {
	// The four-argument overload replaces the flag with getEmailFormat(info), so defHtml passed
	// here does not decide the format.
	sendError(origMsg, errorMsg, info, defHtml);
  }
  /**
   * Order of steps: base URL, sender address, format lookup, agent-address check, suppression
   * check, session, subject, From/To, body text by case, content type, send. Every exception,
   * including an empty sender list from getFrom, ends in the final catch and no mail is sent.
   */
  public void sendError(Message origMsg, String errorMsg, MailInfo info, boolean _html) {

    _dscLog.debug("***** inside sendError");
    try {

        // set baseUrl for this doc type
        if (_baseUrl == null)
            _baseUrl = mutil.genDSoDUrl(mbean.getbaseURL(), info.getDomain());

        // set variables for error response message
        String mailNoteHandle = info.getMailNoteHandleString();
        String collectionHandleString = info.getCollectionHandleString();
        String host = mbean.getsmtpHost();
        String from = getDSEmail();
        // The reply goes to the first From address of the original message only. An empty array
        // throws ArrayIndexOutOfBoundsException, which reaches the outer catch.
        Address to = mutil.getFrom(origMsg)[0];

		  // determine email format preference
		  _html = getEmailFormat(info);

		  // do not reply on mailagent e-mail address
		  if ( isDSMail(to) ) {
            _dscLog.debug("sendError: "+to.toString()+" is nxmail , skip sendError.");
				// Returning here, before any session or message exists, means nothing is built or
				// sent for a sender that matches the agent's own address.
				return;
		  } else {
			  _dscLog.debug("sendError: "+to.toString()+" is not nxmail. continue.");
		  }

		  // check suppression for sender
		  int suptypes = info.getSenderSuppress();
		  // Suppression is checked with the value 2 here, while sendErrorsAndNotifs passes 1. The
		  // trace line reads the object owner's handle only when tracing is enabled.
		  if (mutil.isSuppressed(suptypes,2)) {
			  if (_dscLog.isTraceEnabled())
     			_dscLog.trace("***sendError(): notifier to sender got suppressed - to="+info.getObjectOwner().getHandle()+",supressType="+mutil.listSuppress(suptypes));
			  return;
		  }

        // set up properties for mailer
        Session session = SMTPSenderUtil.getSession();
        // SMTPSenderUtil's session is preferred. The fallback writes mail.smtp.host into the
        // JVM-wide properties object returned by System.getProperties and builds a session from
        // it.
        if (session==null) {
            Properties props  = System.getProperties();
            props.put("mail.smtp.host", host);
            session = Session.getInstance(props, null);
        }

        // construct message body
		  Message forward = new MimeMessage(session);

        // convert orig subject to UTF8.
		  String orig_subj = origMsg.getSubject();
        // The null check sits inside the try so the fallback below also sees an empty string
        // instead of null. A missing subject then yields just the error prefix.
        try {
		      if (orig_subj==null) orig_subj="";
            ((MimeMessage)forward).setSubject(mutil.preERR() + orig_subj, MimeUtility.mimeCharset("UTF-8"));
        } catch (Exception e) {
            // Fallback used when the charset-aware call throws; the subject is set without a
            // charset argument.
            forward.setSubject(mutil.preERR() + orig_subj);
            _dscLog.trace("sendError.setSubject() ***failed, use w/o encoding. caught "+e.toString());
        }

        // set system info. "from" and "to" addresses
        InternetAddress i = SMTPSenderUtil.getFrom(mbean.getdsPersonName());
        if (i == null) {
		      // Used only when SMTPSenderUtil supplies no From address. The display name is
		      // encoded in UTF-8 here, while the other send methods give no charset.
		      forward.setFrom(new InternetAddress(from,mbean.getdsPersonName(), MimeUtility.mimeCharset("UTF-8")));
        } else {
            forward.setFrom(i);
        }
		  forward.addRecipient(Message.RecipientType.TO, to);

        // build the error notice
	     String msgTmp = "";
        // Three cases. No mail note but a collection handle gives errorUpload. A mail note handle,
        // whether or not a collection is set, gives errorCreate. Neither gives error001. For
        // example, a null note with collection "Collection-7" takes the first branch.
        if ((mailNoteHandle==null) && (collectionHandleString!=null) ) {
			  if (_html) {
		         // In the HTML form slot 0 is empty, because wrapHtmlHdl already prefixes the base
		         // URL into the link. The plain form passes the base URL and the raw handle as
		         // separate slots. Line breaks and the bolded site name fill slots 3 and 4, and
		         // the error text goes in slot 5.
		         msgTmp = MessageFileImpl.getMessage("sendmessage.docurequest.errorUpload", new String[] { "", null, wrapHtmlHdl(collectionHandleString,_baseUrl), h_eol+h_eol, boldStr(MailagentSVC._site), wrapHtmlErrors(errorMsg) });
			  } else {
		         msgTmp = MessageFileImpl.getMessage("sendmessage.docurequest.errorUpload", new String[] { _baseUrl, null, collectionHandleString, _eol+_eol, MailagentSVC._site, errorMsg });
			  }
        } else if (mailNoteHandle!=null) {
			  if (_html) {
		         msgTmp = MessageFileImpl.getMessage("sendmessage.docurequest.errorCreate", new String[] { "", wrapHtmlHdl(mailNoteHandle,_baseUrl), "", h_eol+h_eol, boldStr(MailagentSVC._site), wrapHtmlErrors(errorMsg) });
			  } else {
		         msgTmp = MessageFileImpl.getMessage("sendmessage.docurequest.errorCreate", new String[] { _baseUrl, mailNoteHandle, "", _eol+_eol, MailagentSVC._site, errorMsg });
			  }
        } else {
			  if (_html) {
              // Unlike the other two HTML cases, this one still passes _baseUrl in slot 0.
              msgTmp = MessageFileImpl.getMessage("sendmessage.docurequest.error001", new String[] { _baseUrl, "", "", h_eol+h_eol, boldStr(MailagentSVC._site), wrapHtmlErrors(errorMsg) });
			  } else {
              msgTmp = MessageFileImpl.getMessage("sendmessage.docurequest.error001", new String[] { _baseUrl, "", "", _eol+_eol, MailagentSVC._site, errorMsg });
			  }
        }

		 // The body is set as UTF-8 HTML or plain text. In the HTML case it is not wrapped in an
		 // html/body skeleton, unlike the request responses.
		 if (_html) {
           forward.setContent(msgTmp, "text/html;charset=UTF-8");
       } else {
           forward.setContent(msgTmp, "text/plain;charset=UTF-8");
       }

       returnMessage(forward);

    } catch (Exception e) {
        _dscLog.debug("***** Inside sendError catching Exception");
        e.printStackTrace();
    }
  }

  /**
   * Sends the given error and notification text back to the sender
   * of the original message.
   *
   * @Message   Message          Original message
   * @String    String           Error message to be returned
   * @MailInfo  MailInfo         Contains all the information for the
   *            appropriately sent message
   */
  public void sendErrorsAndNotifs(Message origMsg, String errorMsg, MailInfo info) {
	sendErrorsAndNotifs(origMsg, errorMsg, info, defHtml);
  }
  /**
   * Same checks and headers as sendError, with two differences: the subject prefix comes from
   * preReply(), and suppression is tested with 1. errorMsg is sent verbatim as the whole body, for
   * example text returned by buildMessage.
   */
  public void sendErrorsAndNotifs(Message origMsg, String errorMsg, MailInfo info, boolean _html) {

    _dscLog.debug("***** inside sendErrorsAndNotifs");
    try {

        // set baseUrl for this doc type
        if (_baseUrl == null)
            _baseUrl = mutil.genDSoDUrl(mbean.getbaseURL(), info.getDomain());

        info.getMailNoteHandleString();
        info.getCollectionHandleString();
		  info.getObjectOwnerName();
		  info.getAttachmentsOnly();
        String host = mbean.getsmtpHost();
        String from = getDSEmail();
        // Only the first From address of the original message receives the reply.
        Address to = mutil.getFrom(origMsg)[0];

		// determine email format preference
		_html = getEmailFormat(info);

		 // do not reply on mailagent e-mail address
		  if ( isDSMail(to) ) {
            _dscLog.debug("sendErrorsAndNotifs: "+to.toString()+" is nxmail , skip it.");
				return;
		 } else {
			  _dscLog.debug("sendErrorsAndNotifs: "+to.toString()+" is not nxmail. continue.");
		 }

		 // check suppression for sender
		 int suptypes = info.getSenderSuppress();
		 // When the sender's suppression value matches, the method returns before any session or
		 // message is created.
		 if ( mutil.isSuppressed(suptypes,1) ) {
     	     if (_dscLog.isTraceEnabled())
     			 _dscLog.trace("***sendErrorsAndNotifs(): notifier to sender got suppressed - to="+info.getObjectOwner().getHandle()+",supressType="+mutil.listSuppress(suptypes));
			  return;
		 }

        // set up properties for mailer
        Session session = SMTPSenderUtil.getSession();
        if (session==null) {
           Properties props  = System.getProperties();
           props.put("mail.smtp.host", host);
           session = Session.getInstance(props, null);
        }

        // construct message body
		  Message forward = new MimeMessage(session);

        // convert orig subject to UTF8.
		  String orig_subj = origMsg.getSubject();
        try {
		      if (orig_subj==null) orig_subj="";
            ((MimeMessage)forward).setSubject( mutil.preReply() + orig_subj, MimeUtility.mimeCharset("UTF-8"));
        } catch (Exception e) {
            forward.setSubject(mutil.preReply() + orig_subj);
            _dscLog.trace("sendErrorsAndNotifs.setSubject() ***failed, use w/o encoding. caught "+e.toString());
        }

        // set system info. "from" and "to" addresses
        InternetAddress i = SMTPSenderUtil.getFrom(mbean.getdsPersonName());
        if (i == null) {
            // No charset is given for the display name here, unlike sendError.
            forward.setFrom(new InternetAddress(from, mbean.getdsPersonName()));
	      } else {
            forward.setFrom(i);
        }
		  forward.addRecipient(Message.RecipientType.TO, to);

		  if (_html) {
            // The caller's text is used as-is. In HTML mode it is not passed through wrapHtml.
            forward.setContent(errorMsg, "text/html;charset=UTF-8");
		  } else {
            forward.setContent(errorMsg, "text/plain;charset=UTF-8");
		  }

           returnMessage(forward);

    } catch (Exception e) {
        _dscLog.debug("***** Inside sendErrorAndNotifs catching Exception");
        e.printStackTrace();
    }
  }

  /**
   * Sends the response text as the body of the original request message.
   *
   * @String               Error or response message to be returned
   * @MailInfo             Contains all the information for the
   *            appropriately sent message
   */
  public void sendRequestResponse(String errorMsg, MailInfo info) {
	sendRequestResponse(errorMsg, info, defHtml);
  }
  /**
   * Reuses the original request message from MailInfo as the outgoing mail, keeping its headers
   * and recipients apart from the To filtering below. Only the content is replaced with the
   * response text, and no From or subject is set here.
   */
  public void sendRequestResponse(String errorMsg, MailInfo info, boolean _html) {
    _dscLog.debug("***** inside sendRequestResponse");
    try {
        // This is the MailInfo's own message object, so every change below is made to it in place.
        Message forward = info.getRequestMessage();
        info.getRequestMultipart();

        _dscLog.debug("sendRequestResponse: ");

        new MimeBodyPart();

		  // Remove the mail agent's own address from the To field.
		  Address[] rcpts = null;
		  // Counts agent addresses found in To, so the header is rewritten only when at least one
		  // was removed.
		  int j=0;
        try {
		      // If the message has no To header, JavaMail returns null, rcpts.length throws a
		      // NullPointerException, and the catch leaves To unchanged.
		      rcpts = forward.getRecipients(Message.RecipientType.TO);
		      for (int i=0;i<rcpts.length;i++) {
		          if( isDSMail(rcpts[i])) {
				        rcpts[i] = null;
				        j++;
					   }
		      }
			   if (j>0) {
				  _dscLog.debug("sendRequestResponse: remove nxmail from To field.");
   			  // Example: To = [user, agent] gives j = 1, and To is rewritten as [user]. If every
   			  // entry was the agent, To is set to an empty array.
   			  forward.setRecipients(Message.RecipientType.TO, dropNulls(rcpts));
			   }
        } catch (Exception e) {
            _dscLog.debug("sendRequestResponse:TO caught "+e.toString());
        }

        try {
		      rcpts = forward.getRecipients(Message.RecipientType.CC);
		      j=0;
			   if (j>0) {
				  _dscLog.debug("sendRequestResponse: remove nxmail from Cc field.");
   			  forward.setRecipients(Message.RecipientType.CC, rcpts);
			   }
        } catch (Exception e) {
            _dscLog.debug("sendRequestResponse:CC caught "+e.toString());
        }

		  if (_html) {
           // HTML text is converted to UTF-8 and placed in a minimal html/head/body page. Plain
           // text is only converted.
           forward.setContent(wrapHtml(mutil.convert2UTF8(errorMsg)), "text/html;charset=UTF-8");
        } else {
           forward.setContent(mutil.convert2UTF8(errorMsg), "text/plain;charset=UTF-8");
		  }

           returnMessage(forward);

    } catch (Exception e) {
        _dscLog.debug("***** Inside sendRequestResponse catching Exception");
		  // The stack trace is printed only when debug logging is on, unlike the other send
		  // methods.
		  if (_dscLog.isDebugEnabled())
           e.printStackTrace();
    } finally {
        //delete all files in the local mail store
        File dir = new File(mbean.getlocalMailStore());
        File[] files = dir.listFiles();
        for (int k = 0; k < files.length; k++) {
            files[k].delete();
        }
    }
  }

    /**
     * Sends the response text together with the request parts as an
     * S/MIME signed message.
     *
     * @String               Error or response message to be returned
     * @MailInfo             Contains all the information for the
     *            appropriately sent message
     */
  public void sendSignedRequestResponse(String errorMsg, MailInfo info) {

    _dscLog.debug("***** inside sendSignedRequestResponse");
    // Signs the response together with the request's parts using the agent's key and certificate,
    // then puts the signed multipart into the request message and sends it. A missing keystore,
    // wrong password, wrong alias or non-MimeMultipart request parts end in the outer catch, and
    // nothing is sent; the mail store is still emptied.
    try {

            // Without encryption support it sends the unsigned response instead. This method's
            // finally block still runs after sendRequestResponse's own cleanup, so the store is
            // emptied twice.
            if( !MailagentSVC._canEncrypt ) {
                    _dscLog.warn("***WARN*** sendSignedRequestResponse() failed. Encryption is disabled, call sendRequestResponse() instead !!");
                    sendRequestResponse(errorMsg, info);
                    return;
            }

            KeyStore caks  = KeyStore.getInstance("PKCS12", "BC");
            // The file path is the plain concatenation of the two bean values, so any path
            // separator between them must be part of one of the values.
            caks.load(new FileInputStream(mbean.getexportedAuthorityIdStore()+mbean.getcaAuthorityP12()), mbean.getcaAuthorityP12Password().toCharArray());
            X509Certificate caCert = (X509Certificate)caks.getCertificate(mbean.getcaAuthorityAlias());

            KeyStore dsks  = KeyStore.getInstance("PKCS12", "BC");
            // The same password, getdidKey(), opens this keystore and is used again when reading
            // the private key.
            dsks.load(new FileInputStream(mbean.getexportedIdStore()+mbean.getdsPfx()), mbean.getdidKey().toCharArray());
            X509Certificate dsCert = (X509Certificate)dsks.getCertificate(mbean.getdsCertAlias());


            ArrayList certList = new ArrayList();

            // Signer certificate first, then the CA certificate. Both go into the Collection
            // CertStore that addCertificatesAndCRLs embeds in the signature.
            certList.add(dsCert);
            certList.add(caCert);

            CertStore certsAndcrls = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(certList), "BC");

            // Multi party signed mail
            ASN1EncodableVector signedAttrs = new ASN1EncodableVector();
            SMIMECapabilityVector caps = new SMIMECapabilityVector();

            // Three capabilities are announced in this order: triple DES, 128-bit RC2 and single
            // DES.
            caps.addCapability(SMIMECapability.dES_EDE3_CBC);
            caps.addCapability(SMIMECapability.rC2_CBC, 128);
            caps.addCapability(SMIMECapability.dES_CBC);

            signedAttrs.add(new SMIMECapabilitiesAttribute(caps));

            // use the CA certificate's subject DN
            String caDN = caCert.getSubjectX500Principal().toString();
            // Pairs the CA certificate's subject DN with the agent certificate's serial number.
            // This names the agent certificate as the preferred encryption key only when that CA
            // subject is the agent certificate's issuer.
            IssuerAndSerialNumber issAndSer = new IssuerAndSerialNumber(new X509Name(caDN),dsCert.getSerialNumber());

            signedAttrs.add(new SMIMEEncryptionKeyPreferenceAttribute(issAndSer));

            SMIMESignedGenerator gen = new SMIMESignedGenerator();

            PrivateKey pk = (PrivateKey)(dsks.getKey(mbean.getdsCertAlias(), mbean.getdidKey().toCharArray()));

            // SHA-1 digest with the capabilities and key-preference attributes as signed
            // attributes; the unsigned attribute table is null.
            gen.addSigner(pk, dsCert, SMIMESignedGenerator.DIGEST_SHA1, new AttributeTable(signedAttrs), null);

            gen.addCertificatesAndCRLs(certsAndcrls);

            // add the response text as the first bodypart.
            MimeBodyPart msg1 = new MimeBodyPart();

		  // Decided by the defHtml field alone. getEmailFormat is not consulted in the signed
		  // variants.
		  if (defHtml) {
            msg1.setContent(wrapHtml(mutil.convert2UTF8(errorMsg)), "text/html;charset=UTF-8");
		  } else {
            msg1.setContent(wrapHtml(mutil.convert2UTF8(errorMsg)), "text/text;charset=UTF-8");
		  }

            MimeMultipart requestParts = (MimeMultipart)info.getRequestMultipart();
            // Index 0 makes the response the first part. The request's multipart is modified in
            // place, so MailInfo's copy now contains the response too.
            requestParts.addBodyPart(msg1, 0);

            MimeBodyPart signedContent = new MimeBodyPart();
            signedContent.setContent(requestParts);

            // Multi party sign it.
            MimeMultipart signedMultipart = gen.generate(signedContent, "BC");

            MimeMessage reply = (MimeMessage)info.getRequestMessage();

          _dscLog.debug("sendSignedRequestResponse: ");

		  Address[] rcpts = null;
		  int j=0;
        try {
		    // Same To filtering as in sendRequestResponse. A missing To header ends in the catch
		    // and leaves To as it was.
		    rcpts = reply.getRecipients(Message.RecipientType.TO);
		    for (int i=0;i<rcpts.length;i++) {
		        if( isDSMail(rcpts[i])) {
				      rcpts[i] = null;
				      j++;
				     }
		    }
   		  if (j>0) {
				  _dscLog.debug("sendSignedRequestResponse: remove nxmail from To field.");
   			  reply.setRecipients(Message.RecipientType.TO, dropNulls(rcpts));
		     }

        } catch (Exception e) {
            _dscLog.debug("sendSignedRequestResponse:TO caught "+e.toString());
        }

        try {
		      rcpts = reply.getRecipients(Message.RecipientType.CC);
		      j=0;
			   if (j>0) {
				  _dscLog.debug("sendSignedRequestResponse: remove nxmail from Cc field.");
   			  reply.setRecipients(Message.RecipientType.CC, rcpts);
			   }
        } catch (Exception e) {
            _dscLog.debug("sendSignedRequestResponse:CC caught "+e.toString());
        }

          // The multipart's own content type is passed so the boundary and signature parameters
          // reach the top-level header.
          reply.setContent(signedMultipart, signedMultipart.getContentType());

          // Recomputes the message headers from the new content before it is handed to
          // returnMessage.
          reply.saveChanges();

          returnMessage(reply);

    } catch (Exception e) {
        _dscLog.debug("***** Inside sendSignedRequestResponse catching Exception");
        e.printStackTrace();
    } finally {
        //delete all files in the local mail store
        File dir = new File(mbean.getlocalMailStore());
        File[] files = dir.listFiles();
        for (int k = 0; k < files.length; k++) {
            files[k].delete();
        }
    }
  }

  /**
   * Sends the response text together with the request parts, encrypted
   * for the certificate taken from the request's signature.
   *
   * @String               Error or response message to be returned
   * @MailInfo             Contains all the information for the
   *            appropriately sent message
   */
  public void sendEncryptedRequestResponseFromSignature(String errorOrResponseMsg, MailInfo info) {
	sendEncryptedRequestResponseFromSignature(errorOrResponseMsg, info, defHtml);
  }
  /**
   * Encrypts for the certificate supplied by info.getCert(); no local keystore is read. The body
   * is the response as a plain text part followed by every part of the request, enveloped with
   * RC2-CBC and copied into the request message.
   */
  public void sendEncryptedRequestResponseFromSignature(String errorOrResponseMsg, MailInfo info, boolean _html) {

    _dscLog.debug("***** inside sendEncryptedRequestResponseFromSignature");
    try {

        if( !MailagentSVC._canEncrypt ) {
            _dscLog.warn("***WARN*** sendEncryptedRequestResponseFromSignature() failed. Encryption is disabled, call sendRequestResponse() instead !!");
            sendRequestResponse(errorOrResponseMsg, info);
            return;
        }

        // A null certificate makes the key-usage read further down throw, so control reaches the
        // outer catch and nothing is sent.
        X509Certificate crt = info.getCert();

        if (_dscLog.isDebugEnabled()) {
		    // The inner catch keeps failures in these optional debug lines from aborting the send.
		    try {
			   // log the certificate details
            _dscLog.debug("cert is "+crt.getSubjectX500Principal().getName());
            _dscLog.debug("subjectDN "+crt.getSubjectDN().toString());
            _dscLog.debug("serial number is "+crt.getSerialNumber());
            _dscLog.debug("public key is "+ crt.getPublicKey().getEncoded());
            _dscLog.debug("public key format is "+ crt.getPublicKey().getFormat());
            _dscLog.debug("public key algorithm is "+ crt.getPublicKey().getAlgorithm());
            _dscLog.debug("key usage "+crt.getKeyUsage());
	     	} catch (Exception exp1) {}
        }

        // getKeyUsage returns null when the certificate has no key-usage extension, and the loop
        // is then skipped.
        boolean ku[] = crt.getKeyUsage();
        if (ku != null) {
            int kuLength = ku.length;
            for (int kuIndex = 0; kuIndex < kuLength; kuIndex++) {
                _dscLog.debug("ku["+kuIndex+"] "+ ku[kuIndex]);
            }
        }
        // get the non-critical extension OIDs
        AbstractCollection critSet=(AbstractCollection)crt.getNonCriticalExtensionOIDs();

        // Each OID in the returned set is logged. A null or empty set logs nothing.
        if (critSet != null && !critSet.isEmpty()) {
             _dscLog.debug("Set of critical extensions:");
            Iterator i = critSet.iterator();
            while (i.hasNext()) {
                String oid = (String) i.next();
               _dscLog.debug(oid);
            }
        }

        _dscLog.debug("extension value for subjectkeyidentifier is "+crt.getExtensionValue("2.5.29.14"));

        byte[] extValue = crt.getExtensionValue("2.5.29.14");
        String keyIdHex = "";
        // Integer.toHexString sign-extends negative bytes. The bytes 0x04, 0x14 give " 4 14",
        // while 0x9A gives " ffffff9a".
        for (int k=0; extValue != null && k< extValue.length; k++){
            keyIdHex = keyIdHex + " " + Integer.toHexString(extValue[k]);
        }

        // The hex text is placed into a message template and is used only for logging.
        keyIdHex = MessageFileImpl.getMessage("sendmessage.encryptRequest.certExtension", keyIdHex);
            _dscLog.debug(keyIdHex);


        //
        // create a base generator
        //
        SMIMEEnvelopedGenerator  gen = new SMIMEEnvelopedGenerator();

            //
            // add a subject key identifier based recipient
            //
            gen.addKeyTransRecipient(crt);

            // generate into one mimebodypart
            MimeBodyPart multipartBodyPart = new MimeBodyPart();
            // setText makes this a plain text part. Unlike the other variants, the text is not run
            // through convert2UTF8 or wrapHtml.
            multipartBodyPart.setText(errorOrResponseMsg);

            MimeMultipart encParts = new MimeMultipart();
            encParts.addBodyPart(multipartBodyPart);

            // add all parts of the original request
            MimeMultipart requestParts = (MimeMultipart)info.getRequestMultipart();
            // The count is read once before the loop, and the parts are appended after the
            // response in their original order.
            int cnt = requestParts.getCount();
            for(int i = 0; i < cnt; i++) {
                BodyPart openCipherBP = requestParts.getBodyPart(i);
               encParts.addBodyPart(openCipherBP);
            }

            MimeBodyPart encContent = new MimeBodyPart();
            encContent.setContent(encParts);

            // Returns one body part whose content and type represent the enveloped data for the
            // single recipient added above.
            MimeBodyPart encrypted = gen.generate(encContent,
            SMIMEEnvelopedGenerator.RC2_CBC, "BC");

            // Reconstruct original response
            MimeMessage body = (MimeMessage)info.getRequestMessage();

		  Address[] rcpts = null;
		  int j=0;
          try {
		     // Same To filtering as the other request responses; only agent addresses are dropped.
		     rcpts = body.getRecipients(Message.RecipientType.TO);
		     for (int i=0;i<rcpts.length;i++) {
		        if( isDSMail(rcpts[i])) {
				      rcpts[i] = null;
				      j++;
				  }
		      }
    		  if (j>0) {
				  _dscLog.debug("sendEncryptedRequestResponseFromSignature: remove nxmail from To field.");
     			  body.setRecipients(Message.RecipientType.TO, dropNulls(rcpts));
		      }
          } catch (Exception e) {
              _dscLog.debug("sendEncryptedRequestResponseFromSignature:TO caught "+e.toString());
          }

          try {
		      rcpts = body.getRecipients(Message.RecipientType.CC);
		      j=0;
			   if (j>0) {
				  _dscLog.debug("sendEncryptedRequestResponseFromSignature: remove nxmail from Cc field.");
				  body.setRecipients(Message.RecipientType.CC, rcpts);
			   }
          } catch (Exception e) {
            _dscLog.debug("sendEncryptedRequestResponseFromSignature:CC caught "+e.toString());
          }

            // The encrypted part's content and type are copied onto the request message, so its
            // top-level Content-Type becomes the enveloped type.
            body.setContent(encrypted.getContent(), encrypted.getContentType());

            body.saveChanges();

            returnMessage(body);

            // Logged once returnMessage returns. returnMessage never rethrows, so this line also
            // appears after a failed send.
            _dscLog.debug("Message sent");

    } catch (Exception e) {
        _dscLog.debug("***** Inside sendEncryptedRequestResponseFromSignature catching Exception");
        e.printStackTrace();
    } finally {
        //delete all files in the local mail store
        File dir = new File(mbean.getlocalMailStore());
        File[] files = dir.listFiles();
        for (int k = 0; k < files.length; k++) {
            files[k].delete();
        }
    }
  }

    /**
     * Sends the response text together with the request parts, first
     * signed and then encrypted for the requester's certificate.
     *
     * @String               Error or response message to be returned
     * @MailInfo             Contains all the information for the
     *            appropriately sent message
     */
  public void sendSignedEncryptedRequestResponse(String errorOrResponseMsg, MailInfo info) {

    _dscLog.debug("***** inside sendSignedEncryptedRequestResponse");
    // Signs first with the agent's key and certificates, exactly as in sendSignedRequestResponse,
    // then encrypts the signed multipart for the requester's certificate from info.getCert(). The
    // encrypted result replaces the request message's content. Any failure on the way goes to the
    // outer catch, and the mail store is emptied either way.
    try {

            // Falls back to the unsigned, unencrypted response when encryption is disabled.
            if( !MailagentSVC._canEncrypt ) {
                    _dscLog.warn("***WARN*** sendSignedEncryptedRequestResponse() failed. Encryption is disabled, call sendRequestResponse() instead !!");
                    sendRequestResponse(errorOrResponseMsg, info);
                    return;
            }

            KeyStore caks  = KeyStore.getInstance("PKCS12", "BC");
            caks.load(new FileInputStream(mbean.getexportedAuthorityIdStore()+mbean.getcaAuthorityP12()), mbean.getcaAuthorityP12Password().toCharArray());
            X509Certificate caCert = (X509Certificate)caks.getCertificate(mbean.getcaAuthorityAlias());

            KeyStore dsks  = KeyStore.getInstance("PKCS12", "BC");
            dsks.load(new FileInputStream(mbean.getexportedIdStore()+mbean.getdsPfx()), mbean.getdidKey().toCharArray());
            X509Certificate dsCert = (X509Certificate)dsks.getCertificate(mbean.getdsCertAlias());


            ArrayList certList = new ArrayList();

            certList.add(dsCert);
            certList.add(caCert);

            CertStore certsAndcrls = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(certList), "BC");

            // Multi party signed mail
            ASN1EncodableVector signedAttrs = new ASN1EncodableVector();
            SMIMECapabilityVector caps = new SMIMECapabilityVector();

            caps.addCapability(SMIMECapability.dES_EDE3_CBC);
            caps.addCapability(SMIMECapability.rC2_CBC, 128);
            caps.addCapability(SMIMECapability.dES_CBC);

            signedAttrs.add(new SMIMECapabilitiesAttribute(caps));

            // use the CA certificate's subject DN
            String caDN = caCert.getSubjectX500Principal().toString();
            IssuerAndSerialNumber issAndSer = new IssuerAndSerialNumber(new X509Name(caDN),dsCert.getSerialNumber());

            signedAttrs.add(new SMIMEEncryptionKeyPreferenceAttribute(issAndSer));

            SMIMESignedGenerator gener = new SMIMESignedGenerator();

            PrivateKey pk = (PrivateKey)(dsks.getKey(mbean.getdsCertAlias(), mbean.getdidKey().toCharArray()));

            gener.addSigner(pk, dsCert, SMIMESignedGenerator.DIGEST_SHA1, new AttributeTable(signedAttrs), null);

            gener.addCertificatesAndCRLs(certsAndcrls);

            // add the response text as the first bodypart.
            MimeBodyPart msg1 = new MimeBodyPart();
		  // HTML responses are wrapped in a page. Otherwise setText yields a plain text part,
		  // which differs from sendSignedRequestResponse in the same situation.
		  if (defHtml) {
            msg1.setContent(wrapHtml(mutil.convert2UTF8(errorOrResponseMsg)), "text/html;charset=UTF-8");
		  } else {
            msg1.setText(mutil.convert2UTF8(errorOrResponseMsg));
		  }
            MimeMultipart requestParts = (MimeMultipart)info.getRequestMultipart();
            // Inserts the response as the first request part, changing MailInfo's multipart in
            // place.
            requestParts.addBodyPart(msg1, 0);

            MimeBodyPart signedContent = new MimeBodyPart();
            signedContent.setContent(requestParts);

            // Multi party sign it.
            MimeMultipart signedMultipart = gener.generate(signedContent, "BC");

            // get cert from request message
            X509Certificate crt = info.getCert();

            MimeBodyPart encContent = new MimeBodyPart();
            // The whole multipart/signed structure is the content that gets encrypted, so the
            // signature is only visible after decryption.
            encContent.setContent(signedMultipart);

            SMIMEEnvelopedGenerator gen = new SMIMEEnvelopedGenerator();

            //
            // add a subject key identifier based recipient
            //
            gen.addKeyTransRecipient(crt);

            // RC2-CBC through the BC provider, as in the signature-based encryption variant.
            MimeBodyPart encrypted = gen.generate(encContent,
            SMIMEEnvelopedGenerator.RC2_CBC, "BC");

            // Reconstruct original response
            MimeMessage body = (MimeMessage)info.getRequestMessage();

		  Address[] rcpts = null;
		  int j=0;
        try {
		    // Same To filtering against the agent address as in the other request responses.
		    rcpts = body.getRecipients(Message.RecipientType.TO);
		    for (int i=0;i<rcpts.length;i++) {
		        if( isDSMail(rcpts[i])) {
				      rcpts[i] = null;
				      j++;
				  }
		    }
			if (j>0) {
				  _dscLog.debug("sendSignedEncryptedRequestResponse: remove nxmail from To field.");
				  body.setRecipients(Message.RecipientType.TO, dropNulls(rcpts));
			}
        } catch (Exception e) {
            _dscLog.debug("sendSignedEncryptedRequestResponse:TO caught "+e.toString());
        }

        try {
		    rcpts = body.getRecipients(Message.RecipientType.CC);
		    j=0;
			   if (j>0) {
			       _dscLog.debug("sendSignedEncryptedRequestResponse: remove nxmail from Cc field.");
			       body.setRecipients(Message.RecipientType.CC, rcpts);
			   }

        } catch (Exception e) {
        	 _dscLog.debug("sendSignedEncryptedRequestResponse:CC caught "+e.toString());
        }

            // Copies the enveloped part's content and type into the request message before saving
            // and sending it.
            body.setContent(encrypted.getContent(), encrypted.getContentType());

            body.saveChanges();

            returnMessage(body);

    } catch (Exception e) {
        _dscLog.debug("***** Inside sendSignedEncryptedRequestResponse catching Exception");
        e.printStackTrace();
    } finally {
        //delete all files in the local mail store
        File dir = new File(mbean.getlocalMailStore());
        File[] files = dir.listFiles();
        for (int k = 0; k < files.length; k++) {
            files[k].delete();
        }
    }
  }

  /**
   * Builds the notification text describing the upload result for
   * each target collection.
   *
   * @ArrayList            List of target collections after upload
   * @MailInfo             MailInfo and associated data
   * @boolean              True if requested receipt.
   */
  public String buildMessage(ArrayList targetCollections,
									  MailInfo info, boolean receipt) {
	return buildMessage(targetCollections, info, receipt, defHtml);
  }
  /**
   * Builds the upload summary as text. Exactly one of two sections runs, depending on
   * info.getAttachmentsOnly(). Each section sorts the targets into outcome buckets, fills message
   * templates for the non-empty buckets, and may blank the result. The _html argument is replaced
   * by getEmailFormat(info).
   */
  public String buildMessage(ArrayList targetCollections,
                             MailInfo info, boolean receipt, boolean _html) {
    String msg = "";

    String mailNoteHandle = info.getMailNoteHandleString();
    info.getCollectionHandleString();

    // set url link
    if (_baseUrl == null)
        _baseUrl = mutil.genDSoDUrl(mbean.getbaseURL(), info.getDomain());

    // set names
    String ownerName = info.getObjectOwnerName();
    boolean attachmentsOnly = info.getAttachmentsOnly();

    try {
        // When the object is owned by the e-mail user, the reported owner name becomes the
        // configured agent user name. An exception keeps the original name.
        if(info.getOwnByEmailUser()) {
            ownerName = mbean.getdsUser();
        }
    } catch (Exception exp) {
        _dscLog.debug(_pfix +"***** failed to convert to Emasilagnet User.");
    }

	 // determine email format preference
	 _html = getEmailFormat(info);

    // Full-message section, used when more than attachments were stored.
    if (!attachmentsOnly) {
        String distributions = "";
        String uploads = "";
        String partialUploads = "";
        String failures = "";
        String puerror = "";

        // categorize the target collections
        Iterator it = targetCollections.iterator();
        // Each target lands in exactly one bucket, checked in this order: uploaded, partially
        // uploaded, duplicate (skipped), group without a valid collection, failure. A target
        // flagged both uploaded and partial counts only as uploaded.
        while (it.hasNext()) {
            Object o = it.next();
            TargetInfo tinfo = (TargetInfo)o;
            if (tinfo.getIsUploaded()) {
                // Each uploaded entry starts with CRLF even in HTML mode.
                uploads += "\r\n";
                // Group targets list the group title and, when valid, the associated collection.
                // Workspaces use getObject() and collections use getCollection(). A DSException
                // drops only that title line.
                if (tinfo.getIsGroup()) {
                    try {
                        if (_html)
                            uploads += MessageFileImpl.getMessage("sendmessage.buildMessage.groupTitle", new String[] { "", wrapHtmlHdl2(tinfo.getGroupDSObject().getHandle().toString(),_baseUrl,boldStr(tinfo.getGroupDSObject().getTitle())) })+h_eol;
                        else
                            uploads += MessageFileImpl.getMessage("sendmessage.buildMessage.groupTitle", new String[] { tinfo.getGroupDSObject().getTitle(), tinfo.getGroupDSObject().getHandle().toString() })+_eol;
                    } catch (DSException e) {}
                    if (tinfo.getIsValidCollection()) {
                        try {
                            if (_html)
                                uploads += MessageFileImpl.getMessage("sendmessage.buildMessage.assocColl", new String[] { "", wrapHtmlHdl2(tinfo.getCollection().getHandle().toString(),_baseUrl,boldStr(tinfo.getCollection().getTitle())) })+h_eol;
                            else
                                uploads += MessageFileImpl.getMessage("sendmessage.buildMessage.assocColl", new String[] { tinfo.getCollection().getTitle(), tinfo.getCollection().getHandle().toString() })+_eol;
                        } catch (DSException e) {}
                    }
                } else if (tinfo.getIsWorkspace()) {
                  try {
                      if (_html)
                          uploads += MessageFileImpl.getMessage("sendmessage.buildMessage.collection", new String[] { "", wrapHtmlHdl2(tinfo.getObject().getHandle().toString(),_baseUrl,boldStr(tinfo.getObject().getTitle())) })+h_eol;
                      else
                          uploads += MessageFileImpl.getMessage("sendmessage.buildMessage.collection", new String[] { tinfo.getObject().getTitle(), tinfo.getObject().getHandle().toExternalForm() })+_eol;
                   } catch (DSException e) {}
                } else {
                  try {
                      if (_html)
                          uploads += MessageFileImpl.getMessage("sendmessage.buildMessage.collection", new String[] { "", wrapHtmlHdl2(tinfo.getCollection().getHandle().toString(),_baseUrl,boldStr(tinfo.getCollection().getTitle())) })+h_eol;
                      else
                          uploads += MessageFileImpl.getMessage("sendmessage.buildMessage.collection", new String[] { tinfo.getCollection().getTitle(), tinfo.getCollection().getHandle().toString() })+_eol;
                   } catch (DSException e) {}
                }
                // Every uploaded target then gets an indented collection URL line, whichever
                // branch produced the title.
                if (_html)
                    uploads += h_sp+h_sp+MessageFileImpl.getMessage("sendmessage.buildMessage.collURL", new String[] { "", wrapHtmlHdl(tinfo.getCollectionHandleString(),_baseUrl) })+h_eol;
                else
                    uploads += "  "+MessageFileImpl.getMessage("sendmessage.buildMessage.collURL", new String[] { _baseUrl, tinfo.getCollectionHandleString() })+_eol;
            } else if (tinfo.getIsPartiallyUploaded()) {
                if (_html) {
                    partialUploads += h_eol + h_sp+h_sp+MessageFileImpl.getMessage("sendmessage.buildMessage.collURL", new String[] { "", wrapHtmlHdl(tinfo.getCollectionHandleString(),_baseUrl) });
                    // Overwritten for each partial target, so only the last partial target's error
                    // text is reported, while every partial URL is listed.
                    puerror = wrapHtmlErrors(tinfo.getErrorMessage());
                } else {
                    partialUploads += _eol+"  "+MessageFileImpl.getMessage("sendmessage.buildMessage.collURL", new String[] { _baseUrl, tinfo.getCollectionHandleString() });
                    puerror = tinfo.getErrorMessage();
                }
            } else if (tinfo.getIsDuplicateTarget()) {
                // don't notify for duplicate target collections
            } else if (tinfo.getIsGroup() && !tinfo.getIsValidCollection()) {
                // distribution groups without collections are listed as not archived
                if (_html) {
                    // A group without a valid collection is listed by its bolded linked title,
                    // then a second link on the group handle itself.
                    distributions +=  h_eol;
                    try {
                        distributions += "* " + wrapHtmlHdl2(tinfo.getGroupDSObject().getHandle().toString(),_baseUrl,boldStr(tinfo.getGroupDSObject().getTitle()));
                    } catch (DSException e) {}
                    distributions += h_sp+h_sp+wrapHtmlHdl(tinfo.getGroupDSObject().getHandle().toString(),_baseUrl);
                } else {
                    distributions +=  _eol;
                    try {
                        distributions += "* " + tinfo.getGroupDSObject().getTitle() + " ("+tinfo.getGroupDSObject().getHandle().toString()+")"+_eol;
                    } catch (DSException e) {}
                    distributions +=  "  "+_baseUrl+tinfo.getGroupDSObject().getHandle();
					  }
            } else {
                if (_html) {
                    // Failure entries show the collection handle, linked in HTML, and that
                    // target's error text.
                    failures += h_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.failedTargetedColl", new String[] { wrapHtmlHdl(tinfo.getCollectionHandleString(),_baseUrl),wrapHtmlErrors(tinfo.getErrorMessage()) });
                } else {
                    failures += _eol + MessageFileImpl.getMessage("sendmessage.buildMessage.failedTargetedColl", new String[] { tinfo.getCollectionHandleString(),tinfo.getErrorMessage() });
                }
            }
        }
        if (uploads.length() != 0) {
            // The template changes with whether the site name is empty; both receive the same
            // argument list.
            if (MailagentSVC._site.length() == 0) {
                if (_html)
                    msg += h_eol+h_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.saveUploadnoSite", new String[] { "", wrapHtmlHdl(mailNoteHandle,_baseUrl), "", h_eol+h_eol, boldStr(MailagentSVC._site), "", wrapHtmlHdl2(info.getObjectOwner().getHandle().toString(),_baseUrl,boldStr(ownerName)), boldStr(info.getMailTitle()), uploads });
                else
                    msg += _eol+_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.saveUploadnoSite", new String[] { _baseUrl, mailNoteHandle, "", _eol+_eol, MailagentSVC._site, ownerName, info.getObjectOwner().getHandle().toExternalForm(), info.getMailTitle(), uploads });
            } else {
                if (_html)
                    msg += h_eol+h_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.saveUpload", new String[] { "", wrapHtmlHdl(mailNoteHandle,_baseUrl), "", h_eol+h_eol, boldStr(MailagentSVC._site), "", wrapHtmlHdl2(info.getObjectOwner().getHandle().toString(),_baseUrl,boldStr(ownerName)), boldStr(info.getMailTitle()), uploads });
                else
                    msg += _eol+_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.saveUpload", new String[] { _baseUrl, mailNoteHandle, "", _eol+_eol, MailagentSVC._site, ownerName, info.getObjectOwner().getHandle().toExternalForm(), info.getMailTitle(), uploads });
            }
        }
        if (distributions.length() != 0) {
            if (_html)
                msg += h_eol+h_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.noArchive", distributions);
            else
                msg += _eol+_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.noArchive", distributions);
        }
        if (partialUploads.length() != 0) {
            if (_html)
                msg += h_eol+h_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.partialUpload", new String[] { "", wrapHtmlHdl(mailNoteHandle,_baseUrl), "", h_eol+h_eol, boldStr(MailagentSVC._site), boldStr(info.getMailTitle()), puerror, partialUploads });
            else
                msg += _eol+_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.partialUpload", new String[] { _baseUrl, mailNoteHandle, "", _eol+_eol, MailagentSVC._site, info.getMailTitle(), puerror, partialUploads });
        }
        if (failures.length() != 0) {
            if (_html) {
                msg += h_eol+h_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.errorPartial", new String[] { "", "", "", h_eol+h_eol, boldStr(MailagentSVC._site), failures });
            } else {
                String tmp = MessageFileImpl.getMessage("sendmessage.buildMessage.errorPartial", new String[] { "", "", "", _eol+_eol, MailagentSVC._site, failures });
                msg += _eol+_eol + tmp;
            }
        }
        // The default-collection note is appended in this section whether or not anything else was
        // added.
        if (_html)
            msg += h_eol+h_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.defaultColl", h_eol);
        else
            msg += _eol+_eol + MessageFileImpl.getMessage("sendmessage.buildMessage.defaultColl", _eol);

        _dscLog.debug("++++++attachmentsOnly.partialUploads.len=["+partialUploads.length()+",failures="+failures.length()+",requestReceipt="+(receipt?"TRUE":"FALSE")+"]");
        // Blanking rule: with no partial uploads, no failures, no receipt requested and success
        // notices disabled, the whole text is dropped. For example, all targets uploaded with
        // receipt false gives "". Full uploads and distributions alone never keep the text.
        if( partialUploads.length()==0 && failures.length()==0 && receipt==false && (!mbean.getIncludeSuccessNotifications()) )
            msg = "";

    }

    // Attachments-only section. msg is still "" here because the section above did not run, so
    // each "msg.length()>0" check only separates sections added within this block.
    if( attachmentsOnly ) {
        String uploads      = "";
        String partialUploads   = "";
        String failures     = "";
        String puerror      = "";

        // categorize the target collections
        Iterator it = targetCollections.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            TargetInfo tinfo = (TargetInfo)o;
            // No group or workspace distinction here. Every target that is not uploaded, partial
            // or duplicate counts as a failure.
            if (tinfo.getIsUploaded()) {
                if (_html)
                    uploads += h_eol+h_sp+h_sp + MessageFileImpl.getMessage("sendmessage.buildMessage.fullcollection", new String[] { "", wrapHtmlHdl(tinfo.getCollectionHandleString(),_baseUrl) });
                else {
                    String tmp = MessageFileImpl.getMessage("sendmessage.buildMessage.fullcollection", new String[] { _baseUrl, tinfo.getCollectionHandleString() });
                    uploads += _eol+"  "+tmp;
                }
            } else if (tinfo.getIsPartiallyUploaded()) {
                if (_html) {
                    partialUploads += h_eol+h_sp+h_sp+MessageFileImpl.getMessage("sendmessage.buildMessage.fullcollection", new String[] { "", wrapHtmlHdl(tinfo.getCollectionHandleString(),_baseUrl) });
                    puerror = wrapHtmlErrors(tinfo.getErrorMessage());
                } else {
                    String tmp = MessageFileImpl.getMessage("sendmessage.buildMessage.fullcollection", new String[] { _baseUrl, tinfo.getCollectionHandleString() });
                    partialUploads += _eol+"  "+tmp;
                    puerror = tinfo.getErrorMessage();
                }
            } else if (tinfo.getIsDuplicateTarget()) {  // don't notify for duplicate target collections
            } else {
                if (_html) {
                    failures += h_eol +"  "+ MessageFileImpl.getMessage("sendmessage.buildMessage.failedTargetedColl", new String[] { wrapHtmlHdl(tinfo.getCollectionHandleString(),_baseUrl),wrapHtmlErrors(tinfo.getErrorMessage()) });
                } else {
                    failures += _eol+"  "+ MessageFileImpl.getMessage("sendmessage.buildMessage.failedTargetedColl", new String[] { tinfo.getCollectionHandleString(),tinfo.getErrorMessage() });
                }
            }
        }
        // Successful uploads are reported only when success notifications are enabled.
        if (uploads.length() != 0 && mbean.getIncludeSuccessNotifications()) {
            if (_html)
                msg += (msg.length()>0?h_eol+h_eol:"") + MessageFileImpl.getMessage("sendmessage.buildMessage.uploadAssign", new String[] { "", "", "", "", boldStr(MailagentSVC._site), boldStr(ownerName), uploads });
            else
                msg += (msg.length()>0?_eol+_eol:"") + MessageFileImpl.getMessage("sendmessage.buildMessage.uploadAssign", new String[] { "", "", "", "", MailagentSVC._site, ownerName, uploads });
        }
        if (partialUploads.length() != 0) {
            if (_html)
                msg += (msg.length()>0?h_eol+h_eol:"") + MessageFileImpl.getMessage("sendmessage.buildMessage.abortPartial", new String[] { "", "", "", h_eol+h_eol, boldStr(MailagentSVC._site), puerror, partialUploads });
            else
                msg += (msg.length()>0?_eol+_eol:"") + MessageFileImpl.getMessage("sendmessage.buildMessage.abortPartial", new String[] { "", "", "", _eol+_eol, MailagentSVC._site, puerror, partialUploads });
        }
        if (failures.length() != 0) {
            if (_html)
                msg += (msg.length()>0?h_eol+h_eol:"") + MessageFileImpl.getMessage("sendmessage.buildMessage.errorAttch", new String[] { "", "", "", "", boldStr(MailagentSVC._site), failures });
            else
                msg += (msg.length()>0?_eol+_eol:"") + MessageFileImpl.getMessage("sendmessage.buildMessage.errorAttch", new String[] { "", "", "", "", MailagentSVC._site, failures });
        }
        // The error note is appended unconditionally, so msg is non-empty here until the blanking
        // check below.
        if (_html)
            msg += (msg.length()>0?h_eol+h_eol:"") + MessageFileImpl.getMessage("sendmessage.buildMessage.errorNote");
        else
            msg += (msg.length()>0?_eol+_eol:"") + MessageFileImpl.getMessage("sendmessage.buildMessage.errorNote");
        _dscLog.debug("++++++attachmentsOnly.partialUploads.len=["+partialUploads.length()+",failures="+failures.length()+",requestReceipt="+(receipt?"TRUE":"FALSE")+"]");
        // Same blanking rule as the full-message section.
        if( partialUploads.length()==0 && failures.length()==0 && receipt==false && (!mbean.getIncludeSuccessNotifications()) )
            msg = "";
    }

    if (_dscLog.isDebugEnabled()) {
         // The body itself is logged only when configured; otherwise a placeholder is logged.
         if (mbean.getPrintMessageBody())
             _dscLog.debug("++++++SendHTMLMessage.msg=["+msg+"]");
         else
             _dscLog.debug("++++++SendHTMLMessage.msg=[***HIDDEN TEXT***]");
    }

    return msg;
  }

  /**
   * Builds the response text listing the downloaded and failed
   * source documents of a document request.
   *
   * @ArrayList            List of source documents
   * @MailInfo             MailInfo and associated data
   */
  public String buildDocRequestMessage(ArrayList sourceDocuments,
									   MailInfo info) {
	return buildDocRequestMessage(sourceDocuments, info, defHtml);
  }

  /**
   * Splits the source documents into downloaded and failed lists and fills a template for each
   * non-empty list. Unlike buildMessage, the format comes straight from the argument. An empty
   * list returns "".
   */
  public String buildDocRequestMessage(ArrayList sourceDocuments,
                                       MailInfo info,
									   boolean _html) {

	 String msg = "";
	 String downloads = "";
	 String failures = "";
	 if (_baseUrl == null)
	    _baseUrl = mutil.genDSoDUrl(mbean.getbaseURL(), info.getDomain());

    // categorize the source documents
    Iterator it = sourceDocuments.iterator();
    while (it.hasNext()) {
         Object o = it.next();
         SourceDocInfo sinfo = (SourceDocInfo)o;
         // Every document not flagged as downloaded is reported as a failure together with its
         // error text.
         if (sinfo.getIsDownloaded()) {
			  if (_html) {
				  // HTML entries link the document handle; the title is inserted as given.
				  downloads += h_eol + MessageFileImpl.getMessage("sendmessage.docurequest.docTitle", new String[]{wrapHtmlHdl(sinfo.getDocumentHandleString(), _baseUrl), sinfo.getDocumentTitle()});
			  } else {
				  downloads += _eol + MessageFileImpl.getMessage("sendmessage.docurequest.docTitle", new String[]{sinfo.getDocumentHandleString(), sinfo.getDocumentTitle()});
			  }
         } else {
			  if (_html) {
				  failures += h_eol + MessageFileImpl.getMessage("sendmessage.docurequest.docError", new String[] { wrapHtmlHdl(sinfo.getDocumentHandleString(),_baseUrl), wrapHtmlErrors(sinfo.getErrorMessage()) });
			  } else {
				  failures += _eol + MessageFileImpl.getMessage("sendmessage.docurequest.docError", new String[] { sinfo.getDocumentHandleString(), sinfo.getErrorMessage() });
			  }
         }
     }

     if (downloads.length() != 0) {
     	   if (_html) {
			  // Slots 0 to 3 are empty strings, and the site name and the list fill slots 4 and 5.
			  msg += h_eol+h_eol + MessageFileImpl.getMessage("sendmessage.docurequest.docSuccess", new String[]{"", "", "", "", boldStr(MailagentSVC._site), downloads});
		   } else {
			  msg += _eol+_eol + MessageFileImpl.getMessage("sendmessage.docurequest.docSuccess",new String[] {"", "", "", "" , MailagentSVC._site, downloads});
		   }
     }

     if (failures.length() != 0) {
		if (_html) {
			msg += h_eol+h_eol + MessageFileImpl.getMessage("sendmessage.docurequest.docFailed", new String[] { "", "", "", "", boldStr(MailagentSVC._site), failures });
		} else {
			msg += _eol+_eol + MessageFileImpl.getMessage("sendmessage.docurequest.docFailed", new String[] { "", "", "", "" , MailagentSVC._site, failures });
		}
     }
     _dscLog.debug("+20103+msg returned is " + msg);
     return msg;
  }

  /* Sends an error notice to the sender with the original message attached. */
  public void sendErrorAttachment(Message origMsg, String errorMsg, MailInfo info) throws Exception {
	sendErrorAttachment(origMsg, errorMsg, info, defHtml);
  }
  /**
   * Differs from sendError in four ways: it runs no suppression check, uses no base URL, attaches
   * the original message, and declares its exceptions. Failures before returnMessage, such as an
   * empty sender list or a bad address, propagate to the caller, while send failures are still
   * absorbed by returnMessage.
   */
  public void sendErrorAttachment(Message origMsg, String errorMsg, MailInfo info, boolean _html) throws Exception {

	String host = mbean.getsmtpHost();
    String from = getDSEmail();
    // Only the first From address of the original message is the recipient.
    Address to = mutil.getFrom(origMsg)[0];

	  // determine email format preference
	  _html = getEmailFormat(info);

     // do not reply on mailagent e-mail address
     if ( isDSMail(to) ) {
         _dscLog.debug("sendErrorAttachment: "+to.toString()+" is nxmail , skip.");
	    return;
     } else {
		  _dscLog.debug("sendErrorAttachment: "+to.toString()+" is not nxmail. continue.");
	 }

    // Same session choice as the other senders, with the system-properties fallback.
    Session session = SMTPSenderUtil.getSession();
    if (session==null) {
        Properties props  = System.getProperties();
        props.put("mail.smtp.host", host);
        session = Session.getInstance(props, null);
    }
	 Message forward = new MimeMessage(session);

    String orig_subj = origMsg.getSubject();
    try {
		  if (orig_subj==null) orig_subj="";
        ((MimeMessage)forward).setSubject(mutil.convert2UTF8(mutil.preReply() + orig_subj));
    } catch (Exception e) {
        forward.setSubject(mutil.preReply() + orig_subj);
        _dscLog.trace("sendErrorAttachment.setSubject() ***failed, use w/o encoding. caught "+e.toString());
    }

    // set system info. "from" and "to" addresses
	 InternetAddress i = SMTPSenderUtil.getFrom(mbean.getdsPersonName());
	 if (i == null) {
        forward.setFrom(new InternetAddress(from, mbean.getdsPersonName()));
	 } else {
		   forward.setFrom(i);
	 }
	 forward.addRecipient(Message.RecipientType.TO, to);

    // create and fill the first message part
	 BodyPart messageBodyPart = new MimeBodyPart();
	 // HTML bodies are wrapped in a full page here, unlike sendError's HTML body.
	 if (_html) {
        String htmp = wrapHtml(MessageFileImpl.getMessage("sendmessage.errAttachment.error002", new String[] { "", "", "", h_eol+h_eol, boldStr(MailagentSVC._site), wrapHtmlErrors(errorMsg) }));
		  messageBodyPart.setContent(htmp, "text/html;charset=UTF-8");
	 } else {
        String tmp = MessageFileImpl.getMessage("sendmessage.errAttachment.error002", new String[] { "", "", "", _eol+_eol, MailagentSVC._site, errorMsg });
        messageBodyPart.setText(tmp);
	 }

    // create a multipart message for attachment
	 Multipart multipart = new MimeMultipart();
	 // The notice becomes the first part, and the attachment is added after it.
	 multipart.addBodyPart(messageBodyPart);

    // second part (the attachment)
	 messageBodyPart = new MimeBodyPart();
    // The new part reuses the original message's DataHandler, so it carries that message's
    // content.
    messageBodyPart.setDataHandler(origMsg.getDataHandler());
	 multipart.addBodyPart(messageBodyPart);

	 forward.setContent(multipart);

    returnMessage(forward);
  }

  /**
   * Returns a new array with null entries removed and order kept. For example, [a, null, c] gives
   * [a, c], and an all-null array gives an empty one.
   */
  private Address[] dropNulls(Address[] a) {
      ArrayList l = new ArrayList();
      for (int k = 0; k < a.length; k++) {
          if (a[k] != null) l.add(a[k]);
      }
      return (Address[])l.toArray(new Address[l.size()]);
  }

  private String boldStr(String hstr) {

      return "<b>"+hstr+"</b>";
  }

  /**
   * The link target is the base URL followed directly by the handle, and the visible text is the
   * handle in bold. For example, "Collection-7" with base B gives an anchor to B + "Collection-7"
   * showing "Collection-7" in bold.
   */
  private String wrapHtmlHdl(String hstr, String hurl) {

      return "<a href=\""+hurl + hstr + "\">" + boldStr(hstr) + "</a>";
  }

  /**
   * Same link form as wrapHtmlHdl, but the visible text is the given name in bold. Callers already
   * pass a bolded name, so the text ends up in nested bold tags.
   */
  private String wrapHtmlHdl2(String hstr, String hurl, String name) {

      return "<a href=\""+hurl + hstr + "\">" + boldStr(name) + "</a>";
  }

  /**
   * Puts the text into a minimal html/head/body page without escaping it.
   */
  private String wrapHtml(String hstr) {

      return "<html><head></head><body>"+hstr+"</body></html>";
  }

  /**
   * Turns multi-line error text into HTML lines. It splits on CR, LF and form feed, and because
   * the delimiters are not returned, runs of breaks collapse and blank lines vanish. Each
   * remaining line is followed by a br tag, so "a\r\n\r\nb" gives "a<br>b<br>". null gives "".
   */
  private String wrapHtmlErrors(String hstr) {
     if (hstr == null) return "";

     StringTokenizer tkns = new StringTokenizer(hstr,"\n\r\f",false);
     String rtnStr = "";
     String tmp;
     while (tkns.hasMoreTokens()) {
         tmp = tkns.nextToken();
         rtnStr += tmp + h_eol;
     }

     return rtnStr;
  }

  private static String classname = "SendHtmlMessage";
  /**
   * Prefix for log lines, built from classname; buildMessage uses it in its debug message.
   */
  private static String _pfix = classname+"-";
  /**
   * Copied once when the class is initialized, so it is whatever logger MailagentSVC held at that
   * moment.
   */
  public static DSLogger _dscLog = MailagentSVC._dscLog;
}
