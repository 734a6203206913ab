/*
 * Reports whether a device XML file lists any registered buttons. init parses the file at the
 * given path into the shared static doc, with external entities and external DTD loading switched
 * off; isDeviceRegistered calls init on every query, then counts XPath matches in that doc. main
 * prints an uninstall warning or an all-clear from the result. Failures in parsing or querying
 * surface as EIPException.
 */
package com.cymelia.docushare.eip.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class TestRegisteredDevices {
    private static String xmlPath = null;
    private static Document doc = null;

     public TestRegisteredDevices() {

    }


    public static void init(String path) {

        TestRegisteredDevices.xmlPath = path;

            try {
                File url = new File(xmlPath);
                FileInputStream in = new FileInputStream(url);
                SAXBuilder parser = new SAXBuilder();
                // no external entities or DTDs
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                doc = parser.build(in);
                in.close();
            } catch (Exception e) {
               // init declares no checked exception, so EIPException is unchecked; a missing or
               // malformed file ends here.
               throw new com.cymelia.docushare.eip.util.EIPException(e);
            }

    }

    public static boolean isDeviceRegistered(String path) {
        int count = 0;
         try {
                    TestRegisteredDevices.init(path);
                    // First button id of every device
                    String xpath = "//device/buttons/buttonId[1]";
                    // The [1] step keeps one match per buttons element, so two devices with three
                    // buttons and none give count 1, hence true.
                    XPath root = XPath.newInstance(xpath);
                    List listroot = root.selectNodes(doc);
                    count = listroot.size();
                    return (count > 0?true:false);
                } catch (Exception e) {
                    throw new com.cymelia.docushare.eip.util.EIPException(e);
                }
    }

    public static void main(String args[]) {
        String path = args[0];
        try {
            boolean isRegistered = TestRegisteredDevices.isDeviceRegistered(path);
            if(isRegistered) {
                System.out.println("One or more buttons have been registered to MFP. Please unregistered your buttons before uninstalling the ConnectKey");
            } else {
                System.out.println("No device has been registered");
            }

        } catch (Exception e) {
           // Errors are printed rather than rethrown.
           e.printStackTrace();
        }
    }
}
