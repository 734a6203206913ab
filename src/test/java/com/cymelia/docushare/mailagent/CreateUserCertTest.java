/*
 * Runs CreateCaCert and then CreateUserCert, each in its own JVM in the config folder of a
 * temporary home, then loads the user's PKCS12 keystore and checks its chain. The CA must be
 * created first, because the user tool signs with the CA keystore, whose password and alias
 * (capass, ca) it is given. tearDown deletes the home after the test.
 */
package com.cymelia.docushare.mailagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The mail agent's certificate tools as an administrator runs them from the install: a CA
 * certificate (CreateCaCert), then a user's S/MIME certificate signed by it (CreateUserCert), in
 * the folders that the install's mailagent.properties names.
 */
public class CreateUserCertTest {

    private File home;

    @After
    public void tearDown() {
        JavaRun.delete(home);
    }

    @Test
    public void issuesAUserCertificateSignedByTheCa() throws Exception {
        home = Files.createTempDirectory("mailcerts").toFile();
        File config = new File(home, "config");
        config.mkdirs();
        // The tools write into these folders, and the user keystore is read back from
        // securemail/Id.
        new File(home, "securemail/CA").mkdirs();
        new File(home, "securemail/Id").mkdirs();
        // the install's settings, in whose folder the tools run
        Files.copy(new File("src/main/home/config/mailagent.properties").toPath(), new File(config, "mailagent.properties").toPath());
        List<String> jvm = Collections.singletonList("-Dcom.cymelia.docushare.install=" + home);

        // The CA run's result is not checked; a failure there shows up as the user run's output in
        // the chain length assertion.
        JavaRun.run(config, null, jvm, CreateCaCert.class.getName(), "CN=Mail CA, O=Acme", "1", "2", "SampleCA.p12", "capass", "ca");
        JavaRun.Result r = JavaRun.run(config, null, jvm, CreateUserCert.class.getName(),
            "CN=Joe, E=joe@example.com", "7", "1", "joe.p12", "joepass", "joe", "capass", "ca");

        // The store password is the one passed to CreateUserCert, and the entry alias is "joe".
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(home, "securemail/Id/joe.p12"))) {
            ks.load(in, "joepass".toCharArray());
        }
        Certificate[] chain = ks.getCertificateChain("joe");
        assertEquals(r.output, 2, chain.length);
        X509Certificate user = (X509Certificate) chain[0];
        X509Certificate ca = (X509Certificate) chain[1];
        // verify throws if the user certificate was not signed with the CA's private key.
        user.verify(ca.getPublicKey());
        assertEquals(ca.getSubjectX500Principal(), user.getIssuerX500Principal());
        // The serial number is the "7" passed to CreateUserCert.
        assertEquals(7, user.getSerialNumber().intValue());
        assertTrue(user.getSubjectAlternativeNames().toString().contains("joe@example.com"));
        // getBasicConstraints returns -1 for a certificate that is not a CA, so a value of 0 or
        // more marks a CA certificate.
        assertTrue(ca.getBasicConstraints() >= 0);
    }
}
