package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;
import java.security.cert.CertStore;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.mail.smime.SMIMESigned;

/**
 * Checks S/MIME signatures of clear-signed, encapsulated and decrypted messages. dn, dnEmail and
 * cert hold the values of the last signer that verify() processed and keep them between calls.
 */
public class ReadSignedMail{
	private MailagentBean mbean = MailagentSVC.getBean();
	private String dn = null;
	private String dnEmail = null;
	private X509Certificate cert = null;
	public String getDn(){ return dn; }
	public String getDnEmail(){ return dnEmail; }
	public X509Certificate getCert(){ return cert; }

	public void setDn(String d){ dn = d;  }
	public void setDnEmail(String dne){ dnEmail = dne;  }

	/*
	 * verify the Message signature; the result is that of the last signer
	 */
	public boolean  verify(SMIMESigned s)
	throws MailSignatureException, IOException, Exception {
		_dscLog.debug(_pfix+"***** Inside verify");
		boolean verified=false;
		// The "BC" provider must be registered, or this call and signer.verify below fail.
		CertStore certs = s.getCertificatesAndCRLs("Collection", "BC");

		SignerInformationStore signers = s.getSignerInfos();
		Collection c = signers.getSigners();
		Iterator it = c.iterator();
		while (it.hasNext())
		{
			SignerInformation   signer = (SignerInformation)it.next();
			Collection          certCollection = certs.getCertificates(signer.getSID());
			_dscLog.debug(_pfix+"signer id is "+signer.getSID());

			_dscLog.debug(_pfix+"signerCertCollection size is "+certCollection.size());
			Iterator      certIt = certCollection.iterator();
			// Only the first certificate matching the signer id is used. An empty collection makes
			// next() throw NoSuchElementException.
			cert = (X509Certificate)certIt.next();

			// get X500Principal from the certificate
			X500Principal x500Princ = cert.getSubjectX500Principal();
			// save the X500Principal dn name
			this.dn = x500Princ.toString();
			_dscLog.debug(_pfix+"subjectDN "+cert.getSubjectDN().toString());
			_dscLog.debug(_pfix+"serial number "+cert.getSerialNumber());
			_dscLog.debug(_pfix+"key usage "+cert.getKeyUsage());
			_dscLog.debug(_pfix+"issuer DN "+cert.getIssuerDN());

			// tokenize the dn and look for email address
			StringTokenizer tokenizer = new StringTokenizer( this.dn, ", " );
			String token = "";
			while( tokenizer.hasMoreTokens() ){
				// get the next token
				token = tokenizer.nextToken();
				if( token.startsWith("EMAILADDRESS=")){
					// get the substring past "EMAILADDRESS="
					this.dnEmail = token.substring( 13 );
					_dscLog.debug(_pfix+"email address in subject DN: " + this.dnEmail );
					break;
				}
			}
			// Each signer overwrites verified, so the result is that of the last signer. With no
			// signers the method returns false and dn and cert are unchanged.
			if (signer.verify(cert,"BC")){
				_dscLog.debug(_pfix+"signature verified");
				verified=true;
			}else{
				_dscLog.debug(_pfix+"signature failed");
				verified=false;
			}
		}
		// now to check if this certificate is in our acceptable certificate store.
		VerifyCert vc = new VerifyCert();
		// if we are NOT validating the certificate, skip check.
		if(mbean.getVerifyCert()) {
			vc.verifyCertificate(s);
		}	

		return verified;
	}

	/*
	 * verify the clear signed message, see if it has the sign
	 * and then do certificate verification
	 */
	public boolean verifyClearSignedMessage(MimeMessage msg) 
	throws MailSignatureException, MessagingException, IOException,Exception{
		_dscLog.debug(_pfix+"***** Inside verifyClearSignedMessage");
		boolean verified=false;
		//  if msg is signed: test the signature 
		if(msg.isMimeType("multipart/signed")){
			// A multipart/signed message holds a MimeMultipart, which SMIMESigned splits into
			// content and signature.
			SMIMESigned s= new SMIMESigned((MimeMultipart)msg.getContent());
			MimeBodyPart   content = s.getContent();
			_dscLog.debug(_pfix+"Content:");
			// The content is read even when debug logging is off.
			_dscLog.debug(content.getContent().toString());
			_dscLog.debug(_pfix+"Status:");
			verified=verify(s) ;
			_dscLog.debug(_pfix+"***** Returning from verifyClearSignedMessage with verified = " + verified);
			return verified;
		} else{
			_dscLog.error(_pfix+"verifyClearSignedMessage() Not a multipart/signed message!");
			throw new MailSignatureException(
					MessageFileImpl.getMessage("mailagent.message.SIGNATURE_REQUIRED_MULTIPART_SIGNED"));
		}
	}

	/*
	 * Verify the Encapsulated Signed Message
	 * (message with the Content-Type of application/pkcs7-mime)
	 * Parameter:
	 * msg
	 * 	The message is a application/x-pkcs7-mime with the signed data 
	 * return boolean verified;
	 */
	public boolean verifyEncapsulatedSignedMessage(MimeMessage msg) 
	throws MessagingException, IOException,MailSignatureException, Exception{
		_dscLog.debug(_pfix+"***** Inside verifyEncapsulatedSignedMessage");
		boolean verified=false;
		// now msg is signed: test the signature 
		if(!msg.isMimeType("application/pkcs7-mime") && !msg.isMimeType("application/x-pkcs7-mime")){
			_dscLog.debug(_pfix+"verifyEncapsulatedSignedMessage - Not a application/[x-]pkcs7-mime message!");
			throw new MailSignatureException(
					MessageFileImpl.getMessage("mailagent.message.SIGNATURE_REQUIRED_SIGNED_DATA"));
		}
		SMIMESigned s= new SMIMESigned(msg);
		MimeBodyPart   content = s.getContent();     
		_dscLog.debug(_pfix+"Content:");
		_dscLog.debug(content.getContent().toString());
		_dscLog.debug(_pfix+"Status:");

		verified = verify(s);

		_dscLog.debug(_pfix+"***** Returning from verifyEncapsulatedSignedMessage");
		return verified;
	}

	/*
	 * Verify the message Part after S/MIME decryption
	 * (message with the Content-Type of application/pkcs7-mime)
	 * 
	 * Parameter:
	 * part
	 * 	The BodyPart is contained in the decrypted message 
	 * is a application/x-pkcs7-mime with the signed data 
	 * return boolean verified;
	 */
	public boolean verifySignedMessageAfterDecryption(Part part)
	throws MailSignatureException, MessagingException, IOException,Exception{
		_dscLog.debug(_pfix+"***** Inside verifySignedMessageAfterDecryption");


		boolean verified=false;

		// find the basetype and smimetype
		ContentType ct = new ContentType( part.getContentType() );
		String basetype = ct.getBaseType();
		String smimetype = ct.getParameter( "smime-type" );
		// smime-type is only logged and plays no part in the type check.
		if( smimetype == null ) smimetype = "";

		_dscLog.debug(_pfix+" with part basetype: " + basetype);
		_dscLog.debug(_pfix+" with part smimetype: " + smimetype);

		// accept both the x-pkcs7-mime and the pkcs7-mime base-type
		if(!basetype.equals("application/x-pkcs7-mime") && !basetype.equals("application/pkcs7-mime")){
			_dscLog.error("verifySignedMessageAfterDecryption - Not a application/[x-]pkcs7-mime part!");
			throw new MailSignatureException(
					MessageFileImpl.getMessage("mailagent.message.SIGNATURE_REQUIRED_SIGNED_DATA"));
		}
		SMIMESigned s= new SMIMESigned(part);
		MimeBodyPart   content = s.getContent();     
		_dscLog.debug(_pfix+"Content: " + content.getContent().toString());
		_dscLog.debug(_pfix+"Part: " + part.toString());

		_dscLog.debug(_pfix+"Status:");
		//**processing  the signature
		verified = verify(s);

		_dscLog.debug("***** Returning from verifySignedMessageAfterDecryption");
		return verified;
	}

	/**
	 * Log lines of this class carry the prefix "RdEncrptMail-".
	 */
	private static String classname = "RdEncrptMail";
	private static String _pfix = ReadSignedMail.classname+"-";
	public static DSLogger _dscLog=MailagentSVC._dscLog;
};
