/*
 * Saves a newly built ContentStorePropertyBeanXML to ContentStore.xml in a temporary folder, loads
 * that file into a second bean, and checks that no current guid comes back.
 */
package com.cymelia.docushare.content.impl;

import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The content store settings are saved to and read back from ContentStore.xml. */
public class ContentStorePropertyBeanXMLTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesConfigWithoutCurrentPartition() throws Exception {
        String file = new File(folder.getRoot(), "ContentStore.xml").getPath();
        // Nothing is set on the bean before it is stored, so the file holds only what a new bean
        // writes.
        new ContentStorePropertyBeanXML().storeXML(file);
        ContentStorePropertyBeanXML read = new ContentStorePropertyBeanXML();
        read.loadXML(file);
        assertNull(read.getCurrentGuid());
    }
}
