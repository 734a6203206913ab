/*
 * Each certificate starts from generator(), which sets the serial number, the names, a validity
 * running from now for a number of years, the subject's public key, SHA-256 with RSA and the two
 * key identifiers. makeCaCertificate then marks the certificate as an authority that may sign
 * certificates and revocation lists. makeUserCertificate marks it as an end entity for signing,
 * key encipherment and e-mail protection. Every certificate is signed with the issuer's private
 * key through the "BC" provider.
 */
package com.cymelia.docushare.mailagent;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

/**
 * Makes the X.509 certificates of the mail agent's S/MIME tools: a certificate authority
 * certificate (CreateCaCert) and user certificates signed by it (CreateUserCert).  The
 * certificates are signed through the Bouncy Castle provider, which the tools register first.
 */
public class CertGenUtil {

  /**
   * Used by every certificate; it needs an RSA issuer key.
   */
  private static final String SIGNATURE_ALGORITHM = "SHA256WithRSAEncryption";

  /**
   * Holds only static methods, so it is never instantiated.
   */
  private CertGenUtil() {
  }

  /** A certificate authority certificate for subKP/subDN, signed with issKP as issDN. */
  public static X509Certificate makeCaCertificate(KeyPair subKP, String subDN, KeyPair issKP,
                                                  String issDN, int serialNo, int years)
      throws Exception {
    X509V3CertificateGenerator gen = generator(subKP, subDN, issKP, issDN, serialNo, years);
    // Critical, with cA true, so the certificate may sign other certificates.
    gen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
    gen.addExtension(X509Extensions.KeyUsage, true,
      new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
    // Throws when the "BC" provider is not registered or the issuer key does not suit the
    // signature algorithm.
    return gen.generate(issKP.getPrivate(), "BC");
  }

  /** A user certificate for signing and encrypting mail, signed by the authority issKP/issDN. */
  public static X509Certificate makeUserCertificate(KeyPair subKP, String subDN, KeyPair issKP,
                                                    String issDN, int serialNo, int years)
      throws Exception {
    X509V3CertificateGenerator gen = generator(subKP, subDN, issKP, issDN, serialNo, years);
    // Critical, with cA false, so a user certificate cannot sign other certificates.
    gen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(false));
    gen.addExtension(X509Extensions.KeyUsage, true,
      new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.nonRepudiation));
    // Not critical, so software that does not know this extension can still use the certificate.
    gen.addExtension(X509Extensions.ExtendedKeyUsage, false,
      new ExtendedKeyUsage(KeyPurposeId.id_kp_emailProtection));
    // the mail address of the DN (E=...) is the address the certificate protects
    Vector<?> vEmail = new X509Name(subDN).getValues(X509Name.EmailAddress);
    // A DN without an E= part gets no subject alternative name; when there are several, only the
    // first is used.
    if (!vEmail.isEmpty()) {
      gen.addExtension(X509Extensions.SubjectAlternativeName, false,
        new GeneralNames(new GeneralName(GeneralName.rfc822Name, vEmail.get(0).toString())));
    }
    return gen.generate(issKP.getPrivate(), "BC");
  }

  private static X509V3CertificateGenerator generator(KeyPair subKP, String subDN, KeyPair issKP,
                                                      String issDN, int serialNo, int years)
      throws Exception {
    // The validity runs from now until the same moment years later; for example, years = 2 ends it
    // two calendar years on.
    Date dStart = new Date();
    Calendar cEnd = Calendar.getInstance();
    cEnd.setTime(dStart);
    cEnd.add(Calendar.YEAR, years);

    X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
    // An int serial number, so a caller gives each certificate one issuer signs a distinct value.
    gen.setSerialNumber(BigInteger.valueOf(serialNo));
    gen.setIssuerDN(new X509Name(issDN));
    gen.setSubjectDN(new X509Name(subDN));
    gen.setNotBefore(dStart);
    gen.setNotAfter(cEnd.getTime());
    gen.setPublicKey(subKP.getPublic());
    gen.setSignatureAlgorithm(SIGNATURE_ALGORITHM);
    // The subject key id comes from the subject's own public key.
    gen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
      new SubjectKeyIdentifierStructure(subKP.getPublic()));
    // The authority key id comes from the issuer's public key; for a self-signed CA, pass the same
    // key pair as subject and issuer.
    gen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
      new AuthorityKeyIdentifierStructure(issKP.getPublic()));
    return gen;
  }
}
