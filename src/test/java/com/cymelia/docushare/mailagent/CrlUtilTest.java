/*
 * Tests CrlUtil.checkDistPointRevocation with a CA and a signer certificate built once per class
 * with Bouncy Castle. The signer certificate, serial 7, names one CRL distribution point; each
 * test builds a CRL of the CA's name and puts it in CrlUtil's static cache under the file name
 * derived from that URL, where the check finds it. Static fields of CrlUtil and MailagentBean are
 * cleared after the class.
 */
package com.cymelia.docushare.mailagent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The revocation check of a signer's certificate against the CRL of its distribution point
 * (CrlUtil.checkDistPointRevocation), with the CRL already in the CRL cache.
 */
public class CrlUtilTest {

    private static final String CA_DN = "CN=Sample CA, O=Acme";
    private static final String CRL_URL = "http://crl.example.com/sample.crl";

    private static KeyPair caKeys;
    private static X509Certificate ca;
    private static X509Certificate joe;

    @BeforeClass
    public static void makeCertificates() throws Exception {
        // Registers the provider that every "BC" lookup below needs.
        Security.addProvider(new BouncyCastleProvider());
        caKeys = keys();
        ca = CertGenUtil.makeCaCertificate(caKeys, CA_DN, caKeys, CA_DN, 1, 1);
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(BigInteger.valueOf(7));
        gen.setIssuerDN(new X509Name(CA_DN));
        gen.setSubjectDN(new X509Name("CN=Joe, E=joe@example.com"));
        // Valid from a minute ago until a day ahead, so the certificate is current during the
        // check.
        gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(keys().getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        // Non-critical extension with the single distribution point whose URL keys the cached CRL.
        gen.addExtension(X509Extensions.CRLDistributionPoints, false,
            new CRLDistPoint(new DistributionPoint[] {CrlUtil.createDistributionPoint(CRL_URL)}));
        // Signed with the CA's private key, so the CA certificate verifies it.
        joe = gen.generate(caKeys.getPrivate(), "BC");
        // Loading with null makes an empty key store, so no JDK trust anchors take part.
        KeyStore anchors = KeyStore.getInstance(KeyStore.getDefaultType());
        anchors.load(null, null);
        MailagentBean.jdkCAKeyStore = anchors;
    }

    @AfterClass
    public static void forgetStores() {
        // Resets shared static fields so later test classes see neither this class's store nor its
        // cached CRLs.
        MailagentBean.jdkCAKeyStore = null;
        CrlUtil.crlHashMap = null;
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
        kpg.initialize(1024, new SecureRandom());
        return kpg.generateKeyPair();
    }

    /** A CRL of the CA's name, signed with signer, that revokes the certificates of serials. */
    private static void cacheCrl(KeyPair signer, int... serials) throws Exception {
        X509V2CRLGenerator gen = new X509V2CRLGenerator();
        gen.setIssuerDN(new X509Name(CA_DN));
        gen.setThisUpdate(new Date(System.currentTimeMillis() - 60000));
        gen.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        // Each serial gets an entry revoked now for key compromise.
        for (int serial : serials) {
            gen.addCRLEntry(BigInteger.valueOf(serial), new Date(), CRLReason.keyCompromise);
        }
        X509CRL crl = gen.generate(signer.getPrivate(), "BC");
        // A fresh map on each call, so a test sees only its own CRL.
        CrlUtil.crlHashMap = new HashMap();
        CrlUtil.crlHashMap.put(CrlUtil.filenameFromCrlUrl(CRL_URL), crl);
    }

    @Test
    public void findsTheSignerInTheCrlOfItsIssuer() throws Exception {
        // The CRL is signed by the CA's key and lists serial 7, the signer's own, so the check
        // finds the signer and answers true.
        cacheCrl(caKeys, 7);
        assertTrue(CrlUtil.checkDistPointRevocation(joe, new X509Certificate[] {joe, ca}));
    }

    @Test
    public void refusesACrlNotSignedByTheIssuer() throws Exception {
        // Signed by a newly made key instead of the CA's, and revoking nothing.
        cacheCrl(keys());
        try {
            CrlUtil.checkDistPointRevocation(joe, new X509Certificate[] {joe, ca});
            fail("a CRL signed by another key was taken");
        } catch (CRLException expected) {
            // After the signature check fails, the CRL is no longer held under its file name.
            assertFalse(CrlUtil.crlHashMap.containsKey(CrlUtil.filenameFromCrlUrl(CRL_URL)));
        }
    }
}
