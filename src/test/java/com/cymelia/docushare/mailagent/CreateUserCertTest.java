package com.cymelia.docushare.mailagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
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
 * the folders that mailagent.properties names.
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
        new File(home, "ca").mkdirs();
        new File(home, "users").mkdirs();
        Files.write(new File(home, "mailagent.properties").toPath(),
            "exportedAuthorityIdDir=/ca/\nexportedIdDir=/users/\ncaAuthorityP12=ca.p12\n".getBytes(StandardCharsets.UTF_8));
        List<String> jvm = Collections.singletonList("-Dcom.cymelia.docushare.install=" + home);

        JavaRun.run(home, null, jvm, CreateCaCert.class.getName(), "CN=Mail CA, O=Acme", "1", "2", "ca.p12", "capass", "ca");
        JavaRun.Result r = JavaRun.run(home, null, jvm, CreateUserCert.class.getName(),
            "CN=Joe, E=joe@example.com", "7", "1", "joe.p12", "joepass", "joe", "capass", "ca");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(home, "users/joe.p12"))) {
            ks.load(in, "joepass".toCharArray());
        }
        Certificate[] chain = ks.getCertificateChain("joe");
        assertEquals(r.output, 2, chain.length);
        X509Certificate user = (X509Certificate) chain[0];
        X509Certificate ca = (X509Certificate) chain[1];
        user.verify(ca.getPublicKey());
        assertEquals(ca.getSubjectX500Principal(), user.getIssuerX500Principal());
        assertEquals(7, user.getSerialNumber().intValue());
        assertTrue(user.getSubjectAlternativeNames().toString().contains("joe@example.com"));
        assertTrue(ca.getBasicConstraints() >= 0);
    }
}
