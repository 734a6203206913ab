/*
 * Checks that two OracleManagedConnectionFactory instances are not equal when they differ only in
 * the validate-server-certificate setting.
 */
package com.cymelia.docushare.resource.jdbc.spi;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Factories whose settings differ must not share pooled connections. */
public class OracleManagedConnectionFactoryTest {

    @Test
    public void factoriesDifferingInCertificateValidationDiffer() {
        OracleManagedConnectionFactory checked = new OracleManagedConnectionFactory();
        checked.setValidateServerCertificate(Boolean.TRUE);
        OracleManagedConnectionFactory unchecked = new OracleManagedConnectionFactory();
        unchecked.setValidateServerCertificate(Boolean.FALSE);
        // The two factories differ only in the certificate flag, so this assertion covers that one
        // field in equals.
        assertFalse(checked.equals(unchecked));
    }
}
