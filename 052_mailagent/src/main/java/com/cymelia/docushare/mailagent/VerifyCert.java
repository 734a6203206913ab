package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.mail.smime.SMIMESigned;

public class VerifyCert {
	private static String classname = "VerifyCert";
	private static String _pfix = classname + "-";
	public static DSLogger _dscLog = MailagentSVC._dscLog;

	private MailagentBean mbean = MailagentSVC.getBean();
	private CrlUtil crlUtil = new CrlUtil();

	/** ***********************************************************************
	 * Builds an X.509 certificate path from the given certificates
	 */
	public static CertPath createCertPath(X509Certificate[] certs) throws Exception {
		CertPath certPath = null;

		_dscLog.debug("***** Inside createCertPath");

		int n = certs.length;
		for (int j = 0; j < n; j++) {
			_dscLog.debug("input certs[" + j + "]");
			_dscLog.debug(certs[j].getSubjectDN().toString());
		}

		try {
			CertificateFactory certFact = CertificateFactory.getInstance("X.509", "BC");

			certPath = certFact.generateCertPath(Arrays.asList(certs));

			_dscLog.debug("***** Exiting createCertPath");
		} catch (CertificateEncodingException certEE) {
			_dscLog.debug("***** error caught inside createCertPath");
			throw certEE;
		} catch (CertificateException certE) {
			_dscLog.debug("***** error caught inside createCertPath");
			throw certE;
		} catch (NoSuchProviderException noSPE) {
			_dscLog.debug("***** error caught inside createCertPath");
			throw noSPE;
		}	
		return certPath;
	}


	/** ***********************************************************************
	 * Verifies the signer certificates of an incoming S/MIME message
	 */
	public void verifyCertificate(SMIMESigned s) throws MailSignatureException, IOException, Exception {
		_dscLog.debug("***** Inside verifyCertificate");

		X509Certificate sigCert = null;
		// extract the information needed to perform a trust check
		CertStore certs = s.getCertificatesAndCRLs("Collection", "BC");

		// get the certificates that came with the message
		X509Certificate[] certarray = null;
		_dscLog.debug("Certificates associated with message:");
		X509CertSelector certSelector = new X509CertSelector();
		Collection certcoll = certs.getCertificates(certSelector);

		int certcollsiz = certcoll.size();
		certarray = new X509Certificate[certcollsiz];

		int index = 0;
		for (Iterator certIt = certcoll.iterator(); certIt.hasNext();) {
			X509Certificate cert = (X509Certificate) certIt.next();
			certarray[index++] = cert;

			String sdn = cert.getSubjectDN().toString();
			int idx = index - 1;
			_dscLog.debug("subjectDN of cert[" + idx + "] in cert store is: " + sdn);

		}

		// get any CRLs that came with the packet
		X509CRL[] crlarray = null;
		_dscLog.debug("Crls associated with message:");
		X509CRLSelector crlSelector = new X509CRLSelector();
		Collection crlcoll = certs.getCRLs(crlSelector);

		int crlcollsiz = crlcoll.size();
		crlarray = new X509CRL[crlcollsiz];

		int j = crlcollsiz - 1;
		for (Iterator crlIt = crlcoll.iterator(); crlIt.hasNext();) {
			X509CRL crl = (X509CRL) crlIt.next();
			// The array is filled from the end, so it holds the CRLs in the reverse of the
			// collection order.
			crlarray[j--] = crl;
			String idn = crl.getIssuerDN().toString();
			_dscLog.trace("issuerDN of crl in cert store is: " + idn);

		}

		// check each signature on here as a separate entity.
		SignerInformationStore signers = s.getSignerInfos();
		Collection signerColl = signers.getSigners();
		for (Iterator signerIt = signerColl.iterator(); signerIt.hasNext();) {
			SignerInformation signer = (SignerInformation) signerIt.next();
			_dscLog.debug("Signer information associated with message:");
			_dscLog.debug("  Issuer:  " + signer.getSID().getIssuerAsString());
			_dscLog.debug("  Subject: " + signer.getSID().getSubjectAsString());
			_dscLog.debug("  Cert.:   " + signer.getSID().getCertificate());

			// log the CRLs delivered for this signer's issuer
			_dscLog.debug("Crl associated with this message and issuer:");
			X509CRLSelector crlSel = new X509CRLSelector();
			ArrayList issuerNames = new ArrayList();
			issuerNames.add(signer.getSID().getIssuerAsString());
			crlSel.setIssuerNames(issuerNames);
			Collection crlCollection = certs.getCRLs(crlSel);
			for (Iterator crlIt = crlCollection.iterator(); crlIt.hasNext();) {
				CRL crl = (CRL) crlIt.next();
				_dscLog.debug(crl.toString());
			}

			_dscLog.debug("Certs associated with this message and signer:");
			Collection certCollection = certs.getCertificates(signer.getSID());
			X509Certificate[] certarray2 = new X509Certificate[certCollection.size()];
			_dscLog.debug("Collection size is " + certCollection.size());

			int certIndex = 0;
			for (Iterator certIt = certCollection.iterator(); certIt.hasNext();) {
				X509Certificate cert = (X509Certificate) certIt.next();
				_dscLog.debug("certarray2[" + certIndex + "]");

				String subjdn = cert.getSubjectDN().toString();
				_dscLog.debug("subjectDN " + subjdn);

				BigInteger snum = cert.getSerialNumber();
				_dscLog.debug("serial number " + snum);

				String issuerdn = cert.getIssuerDN().toString();
				_dscLog.debug("issuerDN " + issuerdn);

				// use the static method in CrlUtil
				URL dpurl = CrlUtil.getCrlDistributionPoint(cert);
				_dscLog.debug("crlDistributionPoint " + dpurl);

				// if dpurl is not null, get the filename
				if (dpurl != null) {
					String us = dpurl.toString();
					int len = us.length();
					String slashes = "//";
					char[] chars = slashes.toCharArray();
					char slash = chars[0];
					int slashIndex = us.lastIndexOf(slash);
					String dpf = us.substring(slashIndex+1, len); 
					_dscLog.debug("crlDistributionPoint filename" + " " + dpf) ;
				}

				// get the CN from the issuer
				String cn = null ;
				// Splitting on comma and space breaks a CN value that itself contains a space, so
				// cn keeps only its first word.
				StringTokenizer tokenizer = new StringTokenizer(issuerdn, ", ");
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken() ;
					if (token.startsWith("CN=")) {
						cn = token.substring(3);
						_dscLog.debug("CN in issuer DN: "+ cn) ;
						break ;
					}
				}

				certarray2[certIndex++] = cert;
			}
			// Throws ArrayIndexOutOfBoundsException when no certificate in the store matches this
			// signer's ID, before the length check below is reached.
			sigCert = certarray2[0];

			// be sure we get something reasonable
			if (certarray.length < 1) {
				throw new MailSignatureException(MessageFileImpl.getMessage("mailagent.message.UNTRUSTED_CERTIFICATE_CHAIN"));
			}

			// The signer's own certificate is checked for revocation before the chain is
			// validated; the issuing CAs are checked afterwards in checkTrust.
			if (crlUtil.checkRevocation(sigCert, certarray)) {
				throw new MailSignatureException(MessageFileImpl.getMessage("mailagent.message.REVOKED_CERTIFICATE"));
			}

			// Verify the entire cert chain
			checkTrust(sigCert, certarray);

		}

	}

	/** 
	 * Verify the trust of a cert chain back to an anchor and check
	 * the issuing CAs for revocation.
	 */
	public boolean checkTrust(X509Certificate sigCert,
		X509Certificate[] certArray) throws MailSignatureException, 
		Exception {
		_dscLog.debug(_pfix + "***** Inside checkTrust .....");

		boolean trusted = true;
		// The chain is reordered so the signing certificate comes first before both validation and
		// the CA revocation check.
		X509Certificate[] certArray2 = fixChain(sigCert, certArray);

		// throws if the chain is not trusted
		trusted = checkJdkTrust(sigCert, certArray2);

		if (CrlUtil.checkCARevocation(sigCert, certArray2)) {
			throw new MailSignatureException(MessageFileImpl.getMessage("mailagent.message.REVOKED_CERTIFICATE"));
		}

		_dscLog.debug(_pfix + "***** Returning from checkTrust with trusted = " + trusted);

		return trusted;
	}

	/** 
	 * Verify the trust of a cert by using the Java API
	 * for PKIXParams.  Does not do revocation.
	 */
	public boolean checkJdkTrust(X509Certificate sigCert, 
			X509Certificate[] certarray) throws MailSignatureException, 
			Exception {
		boolean trusted = true;
		_dscLog.debug(_pfix + "***** Inside checkJdkTrust .....");

		// set up a validator to use to verify the path back to an anchor
		// held in the CA key store
		try {
			KeyStore ks = mbean.getjdkCAKeyStore();
			PKIXParameters params = new PKIXParameters(ks);

			// Revocation is turned off for the path validator because checkTrust handles
			// revocation through CrlUtil instead.
			params.setRevocationEnabled(false);
			params.setSigProvider("BC");

			CertPathValidator certPathValidator = CertPathValidator.getInstance(CertPathValidator.getDefaultType());

			CertPath certPath = createCertPath(certarray);

			CertPathValidatorResult result = certPathValidator.validate(certPath, params);
			PKIXCertPathValidatorResult pkixResult = (PKIXCertPathValidatorResult)result;
			TrustAnchor ta = pkixResult.getTrustAnchor();
			X509Certificate cert = ta.getTrustedCert();
			_dscLog.debug(_pfix + "certificate is trusted using trusted anchor with DN " + cert.getSubjectDN());

		} catch (Exception e) {
			e.printStackTrace();
			_dscLog.error(_pfix + "certificate is not trusted");
			throw new MailSignatureException(MessageFileImpl.getMessage("mailagent.message.UNTRUSTED_CERTIFICATE_CHAIN"), e);
		}

		return trusted;

	}


	/** 
	 * Fix the certificate chain order so it has the signing cert as
	 * index[0], and drop a trailing self issued cert
	 */
	public static X509Certificate[] fixChain(X509Certificate sigCert, 
		X509Certificate[] certarray) throws Exception {
		_dscLog.debug("***** Inside fixChain .....");
		_dscLog.debug("input certarray is");

		int n = certarray.length;
		for (int j = 0; j < n; j++) {
			_dscLog.debug("  DN of certarray["+j+"] is "+certarray[j].getSubjectDN().toString());
		}

		X509Certificate[] certarray2 = null;
		X509Certificate[] certarray3 = null;

		int length = certarray.length;
		// The certificates themselves are compared. When the signer is not first the whole
		// array is reversed, which assumes the input is either leaf-first or root-first.
		if (!sigCert.equals(certarray[0])) {
			_dscLog.debug("sigcert not first so reversing order");
			certarray2 = new X509Certificate[length];
			int n1 = certarray.length;
			for (int j = 0; j < n1; j++) {
				certarray2[length - 1 - j] = certarray[j];

			}
		} else {
			certarray2 = certarray;
		}
		if (!sigCert.equals(certarray2[0])) {
			throw new MailSignatureException(MessageFileImpl.getMessage("mailagent.message.UNTRUSTED_CERTIFICATE_CHAIN"));
		}

		_dscLog.debug("intermediate certarray2 is");

		int n1 = certarray2.length;
		for (int j = 0; j < n1; j++) {
			_dscLog.debug("  DN of certarray2["+j+"] is "+certarray2[j].getSubjectDN().toString());
		}

		// if the last cert is self issued, assume it is an anchor
		// and chomp it off here
		int len = certarray2.length;
		X509Certificate lc = certarray2[len - 1];
		// A self-issued last certificate is dropped because the validator takes its anchor from
		// the CA key store, not from the path. A one-element chain is kept as it is.
		if (len > 1 && lc.getSubjectDN().equals(lc.getIssuerDN())) {
			_dscLog.debug("last certificate is self issued so assume it is an anchor and remove it");
			certarray3 = new X509Certificate[len - 1];
			int n2 = len - 1;
			for (int j = 0; j < n2; j++) {
				certarray3[j] = certarray2[j];

			}
		} else {
			certarray3 = certarray2;
		}

			_dscLog.debug("intermediate certarray3 with size "+certarray3.length+" is");
			int n2 = certarray3.length;
			for (int j = 0; j < n2; j++) {
				_dscLog.debug("DN of certarray3["+j+"] is "+certarray3[j].getSubjectDN().toString());
			}

			return certarray3;
	}

}
