package com.cymelia.docushare.emailservice;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.util.Store;

public class SMIMECheckSignature {

	private static SMIMESigned signed = null;
	
	private static Logger logger = LogFactory.getLogger(EmailService.class);	
	
	/**
	 * Verify the signature against a key store or a bare certificate
	 * @param msg 				The Mime message
	 * @param certFile 			Key store or certificate file
	 * @param certPasswd 		Password for the key store, empty for a bare certificate
	 * @return 					true if verification went OK
	 */
	public static boolean verify(MimeMessage msg, String certFile, String certPasswd) {

		boolean verified = false;
		try {			
			// signed is a static shared by every call, so it is cleared first; getContent reads
			// whatever the latest verify left, which ties results across threads.
			signed = null;
							
			// Only multipart/signed and the two pkcs7-mime types are checked; any other type
			// leaves signed null, so the result is false without an exception.
			if (msg.isMimeType("multipart/signed")) {
				signed = new SMIMESigned((MimeMultipart)msg.getContent());
			}
			// advanced signature type
			else if (msg.isMimeType("application/pkcs7-mime") || msg.isMimeType("application/x-pkcs7-mime")) {
				signed = new SMIMESigned(msg);
			}
			if(signed != null) {			  
			   verified = verifySigners(signed.getCertificates(), signed.getSignerInfos(), certFile, certPasswd);
			}
		} catch (Exception e) {
			logger.error("Error in verify signature: " + e.getMessage());
			// Any parsing or verification failure is rethrown rather than reported as false, so
			// callers must handle EmailServiceException as well as a false result.
			throw new EmailServiceException(e);
		}
		return verified;
	}

	/**
	 * Verify all the signers 
	 * @param certs certificates
	 * @param signers	signer info store
	 * @return	true if valid
	 * @throws Exception General exception
	 */
    private static boolean verifySigners(Store certs, SignerInformationStore signers, String certFile, String certPasswd)
        throws Exception
    {
		// Make sure we turn on Bouncy Castle
		Security.addProvider(new BouncyCastleProvider());

			boolean verified = false;
			// get a certificate from the store
			
			Collection c = signers.getSigners();
			Iterator it = c.iterator();
			while (it.hasNext())
			{
				SignerInformation signer = (SignerInformation)it.next();
				// Only the first certificate matching the signer ID is used; if none matches,
				// certIt.next() throws and the whole verify fails with an exception.
				Collection certCollection = certs.getMatches(signer.getSID());

				Iterator certIt = certCollection.iterator();
				X509CertificateHolder cert = (X509CertificateHolder)certIt.next();			
				SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert);				
				verified = signer.verify(verifier);
								
				if (verified) {								
					// Let's verify the cert signature.
					// If the signatures match then the certificates
					// Match and we have a winner!
					SignerInformationVerifier bfVerifier = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(getCert(certFile, certPasswd));
					// The signer is accepted only when the certificate embedded in the message
					// carries the same signature bytes as the configured certificate, so a valid
					// signature by any other certificate still yields false.
					byte[] certSig = verifier.getAssociatedCertificate().getSignature();
					byte[] bfCertSig = bfVerifier.getAssociatedCertificate().getSignature();
										
					verified = Arrays.equals(certSig, bfCertSig);
				}

				// Every signer has to pass, not just the last one
				if (!verified) {
					break;
				}
			}			
		return verified;
    }

	/**
	 * Gets the original mime content
	 * @return Object mime content
	 * @throws IOException General I/O exception
	 * @throws MessagingException	Messaging problem
	 */
	public static Object getContent() throws IOException, MessagingException {
		// Returns null until verify has found a signed message type.
		if (signed != null) {
			MimeMessage msg = signed.getContentAsMimeMessage(null);
			return msg.getContent();
		}
		return null;
	}
	
	/**
	 * Get a X509Certificate from a key store, or from a bare certificate file if no password is given
	 * @param keyStoreFileName Name of the key store
	 * @param password	Password for the key store
	 * @return X509Certificate
	 * @throws KeyStoreException General exception
	 * @throws NoSuchProviderException 
	 * @throws NoSuchAlgorithmException  
	 * @throws CertificateException 
	 * @throws FileNotFoundException 
	 * @throws IOException 
	 */
	public static X509Certificate getCert(String keyStoreFileName, String password) 
		throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException 
		{
		// read the keystore file
		X509Certificate cert = null;
		// A null or empty password selects the bare certificate branch; any other value means the
		// file is read as a PKCS12 key store.
		if(password != null && !password.isEmpty()) {
			
			KeyStore ks = KeyStore.getInstance("PKCS12");
		    FileInputStream fis = new FileInputStream(keyStoreFileName);
		    ks.load(fis, password.toCharArray());

		    Enumeration aliases = ks.aliases();

		    String keyAlias = null;

	        while (aliases.hasMoreElements())
	        {
	            String alias = (String)aliases.nextElement();

	            // If several key entries exist, the last alias enumerated wins.
	            if (ks.isKeyEntry(alias))
	            {
	                keyAlias = alias;
	            }
	        }
	        if (keyAlias == null)
	        {
	            System.err.println("can't find a private key!");
	            // A key store without a key entry is reported with a KeyStoreException.
	            throw new KeyStoreException("can't find a private key!");
	        }
	        
	        cert = (X509Certificate)ks.getCertificate(keyAlias);
		}
		else { // just a cert to use
		    // The stream is never closed in either branch.
		    FileInputStream ksfis = new FileInputStream(keyStoreFileName);
		    BufferedInputStream ksbufin = new BufferedInputStream(ksfis);
	 
		    CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    cert = (X509Certificate) cf.generateCertificate(ksbufin);
		}

		return cert;
	}
}
