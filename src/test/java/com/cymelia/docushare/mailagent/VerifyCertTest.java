/*
 * Builds one self-signed CA with Bouncy Castle and checks the order VerifyCert.fixChain returns. A
 * lone self-signed signer comes back as the same single object. A signer listed last, beside an
 * older certificate with the same subject, is moved to the front.
 */
package com.cymelia.docushare.mailagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The order the mail agent gives a signed message's certificates before it validates them against
 * its trusted CAs (VerifyCert.fixChain).
 */
public class VerifyCertTest {

    private static KeyPair caKeys;
    private static X509Certificate ca;

    @BeforeClass
    public static void makeCa() throws Exception {
        // Registers the provider so that the "BC" name in keys() resolves.
        Security.addProvider(new BouncyCastleProvider());
        caKeys = keys();
        // Self-signed: the same key pair and name serve as both subject and issuer.
        ca = CertGenUtil.makeCaCertificate(caKeys, "CN=Sample CA, O=Acme", caKeys, "CN=Sample CA, O=Acme", 1, 1);
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
        kpg.initialize(1024, new SecureRandom());
        return kpg.generateKeyPair();
    }

    @Test
    public void keepsASingleSelfSignedSigner() throws Exception {
        X509Certificate[] chain = VerifyCert.fixChain(ca, new X509Certificate[] {ca});
        assertEquals(1, chain.length);
        assertSame(ca, chain[0]);
    }

    @Test
    public void putsTheSignerFirstBesideAnOlderCertificateOfTheSameName() throws Exception {
        // Same subject and issuer as joe; only the keys and the fifth argument differ, so matching
        // by name alone cannot tell the two apart.
        X509Certificate older = CertGenUtil.makeUserCertificate(keys(), "CN=Joe, E=joe@example.com", caKeys, "CN=Sample CA, O=Acme", 7, 1);
        X509Certificate joe = CertGenUtil.makeUserCertificate(keys(), "CN=Joe, E=joe@example.com", caKeys, "CN=Sample CA, O=Acme", 8, 1);
        // joe is given last, so the test shows that fixChain moves it to the front.
        X509Certificate[] chain = VerifyCert.fixChain(joe, new X509Certificate[] {older, ca, joe});
        assertSame(joe, chain[0]);
    }
}
