/*
 * Loads an X.509 certificate for an email address from the configured exported-id store. The file
 * name is the local part before '@' plus ".cer", appended directly to the store path. The file is
 * read only when its canonical path lies under the store directory and it exists; otherwise null
 * is returned.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class FetchCert  {
     private static MailUtil mutil = new MailUtil();

     private MailagentBean mbean = MailagentSVC.getBean();

    public X509Certificate getCertFromEmailAddr( String dnEmail ) throws Exception {
        String filename = null;
        X509Certificate xcer = null;
        int i = dnEmail.indexOf("@");
        // i > 0 rules out an address with no '@' and one that starts with '@'; both return null.
        if( i > 0) {
            String name = dnEmail.substring(0, i);
            String store = mbean.getexportedIdStore();
            String path = store + name +".cer";
            File file = new File(path);
            if ( isInsideStore(store, file) && file.exists() ) {
                InputStream  inStream = new FileInputStream(path);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                xcer = (X509Certificate) cf.generateCertificate(inStream);
                inStream.close();
            }
       }
       return xcer;
    }

    private static boolean isInsideStore( String store, File file ) throws IOException {
        // Appending "x" and taking the parent gives the store directory itself: "/certs/" becomes
        // "/certs/x", whose parent is "/certs". The added separator makes "/certs2/a.cer" fail the
        // prefix test.
        File dir = new File(store + "x").getAbsoluteFile().getParentFile();
        String base = dir.getCanonicalPath();
        if ( !base.endsWith(File.separator) ) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

   private static String classname = "FetchCert";
   private static String _pfix = classname + "-";
   public static DSLogger _dscLog = MailagentSVC._dscLog;
}
