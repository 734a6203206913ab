/*
 * Stores a scan.properties holding a collection name and an empty collection handle in a temporary
 * install home. It then constructs ScanPropsBean through reflection while the install property
 * points there and passes it a posted ScanConfiguration element. The test checks that the handle
 * and the log level from the element are both kept, and restores the install property afterwards.
 */
package com.cymelia.docushare.scan;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A configuration posted to the scan settings keeps every value it carries, also those read
 * before the log level.
 */
public class ScanPropsBeanTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void postedSettingsAreKept() throws Exception {
        Properties scan = new Properties();
        scan.setProperty("scan.collection", "Scan Repository");
        // The empty stored handle is the value the posted handle has to replace.
        scan.setProperty("scan.collection_handle", "");
        try (FileOutputStream out = new FileOutputStream(new File(home.newFolder("config"), "scan.properties"))) {
            scan.store(out, null);
        }
        String install = System.getProperty("com.cymelia.docushare.install");
        // Set before the bean is constructed so that construction happens with this temporary home
        // in place.
        System.setProperty("com.cymelia.docushare.install", home.getRoot().getPath());
        try {
            Constructor<ScanPropsBean> make = ScanPropsBean.class.getDeclaredConstructor();
            // Access checks are lifted so the declared constructor can be called directly from the
            // test.
            make.setAccessible(true);
            ScanPropsBean bean = make.newInstance();
            Element posted = new Element("ScanConfiguration");
            // The handle element comes before logLevel, which covers a value read before the log
            // level.
            posted.addContent(new Element("handle").setText("Collection-42"));
            posted.addContent(new Element("logLevel").setText("DEBUG"));
            bean.fromElement(posted);
            assertEquals("Collection-42", bean.getCollectionHandle());
            assertEquals("DEBUG", bean.getLogLevel());
        } finally {
            // System.setProperty throws on null, so an install property that was unset is cleared
            // instead of being set.
            if (install == null) {
                System.clearProperty("com.cymelia.docushare.install");
            } else {
                System.setProperty("com.cymelia.docushare.install", install);
            }
        }
    }
}
