package com.cymelia.docushare.impl.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The common properties bean read with one set of properties per domain, as a hosted server does. */
public class DSCommonPropsBeanTest {

    @Test
    public void readsAPropertyWithDomainConfiguration() {
        DSCommonPropsBean b = new DSCommonPropsBean();
        b.configByDomain(true);
        b.setInstanceID("42");
        assertEquals("42", b.getInstanceID());
    }
}
