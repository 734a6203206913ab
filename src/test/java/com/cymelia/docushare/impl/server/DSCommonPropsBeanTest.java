/*
 * Runs DSCommonPropsBean with configByDomain(true), so it keeps one set of properties per domain.
 * Both tests switch this on before any other call. The store test loads the main file and the
 * Sales file, stores through the main path only, and expects the Sales file to still hold its own
 * adminEmail.
 */
package com.cymelia.docushare.impl.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The common properties bean read with one set of properties per domain, as a hosted server does. */
public class DSCommonPropsBeanTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsAPropertyWithDomainConfiguration() {
        DSCommonPropsBean b = new DSCommonPropsBean();
        b.configByDomain(true);
        b.setInstanceID("42");
        assertEquals("42", b.getInstanceID());
    }

    @Test
    public void storeWritesEachDomainItsOwnProperties() throws Exception {
        // The Sales file is never passed to store; the test only reads it afterwards to see what
        // store wrote there.
        File main = folder.newFile("DSCommon.properties");
        File sales = folder.newFile("DSCommon_Sales.properties");
        // ISO-8859-1 is the encoding that Properties.load(InputStream) reads.
        Files.write(main.toPath(), "adminEmail=system@example.com\n".getBytes("ISO-8859-1"));
        Files.write(sales.toPath(), "adminEmail=sales@example.com\n".getBytes("ISO-8859-1"));
        DSCommonPropsBean b = new DSCommonPropsBean();
        b.configByDomain(true);
        b.load(main.getPath());
        b.load(sales.getPath());

        b.store(main.getPath());

        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(sales)) {
            stored.load(in);
        }
        assertEquals("sales@example.com", stored.getProperty("adminEmail"));
    }
}
