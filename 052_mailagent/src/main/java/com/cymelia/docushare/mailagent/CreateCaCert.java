package com.cymelia.docushare.mailagent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The CreateCaCert program creates a PKCS#12 file containing a Certificate
 * Authority certificate and private key.  Command line arguments specify the
 * the fields of the Distinguished Name (DN) for the CA, the serial
 * number, the number of years that the certificate will be valid, the name
 * of the file in which to store the PKCS#12 object, the password to protect
 * that file, and the PKCS#12 alias.
 *
 * For example, to create a CA certificate with a DN whose email address is
 * ca@ca.example (serial number 40504142413, valid for 10 years), in a
 * file ca.p12 under the exportedAuthorityIdDir directory, protected by
 * password "mypass" with alias "cacert":
 * <PRE>
 * java CreateCaCert "E=ca@ca.example, CN=ca.example Ca User, O=Example Org, OU=Dev, L=Sample City, ST=Sample State, C=US" 40504142413 10 ca.p12 mypass cacert
 * </PRE>
 * 
 * This program uses a generated self-signed certificate to sign the new
 * CA cert. Thus the CA cert and key in effect is self-signing.
 */
public class CreateCaCert {
  private static final String clsn="CaCert";
  private static boolean debugOn = true;

  /**
   * main
   * 
   * @param args
   */
  public static void main(String[] args) {

    // Validate command line args
    String usage = "Usage: java CreateCaCert signerDN serialNumber yearsValid ca-cert-filename.p12 ca-cert-password ca-cert-alias";
    // Exactly six arguments are needed; any other count exits with status 1.
    if (args.length != 6) {
      System.err.println(usage);
      System.exit(1);
    }

    try {
      debugMsg("***** Adding provider");
      Security.addProvider(new BouncyCastleProvider());

      debugMsg("***** Installing handlers");
	  // The S/MIME content handlers are registered in the default command map before any crypto
	  // work starts.
	  MailcapCommandMap mailcap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
	  mailcap.addMailcap("application/pkcs7-signature;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.pkcs7_signature");
	  mailcap.addMailcap("application/pkcs7-mime;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.pkcs7_mime");
	  mailcap.addMailcap("application/x-pkcs7-signature;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.x_pkcs7_signature");
      mailcap.addMailcap("application/x-pkcs7-mime;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.x_pkcs7_mime");
      mailcap.addMailcap("multipart/signed;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.multipart_signed");

	  debugMsg("***** Setting default command map");
      CommandMap.setDefaultCommandMap(mailcap);

      // Load mailagent properties
      FileInputStream pfile = new FileInputStream("mailagent.properties");
      Properties properties = new Properties();
      properties.load(pfile);

      // The install path and the directory property are joined with nothing in between, so
      // exportedAuthorityIdDir must start with a separator and end with one. The output file name
      // is appended the same way.
      String exportedAuthorityIdStore = System.getProperty("com.cymelia.docushare.install") + 
                                        properties.getProperty("exportedAuthorityIdDir");

      String signDN            = args[0];
	  int serialNo             = Integer.parseInt(args[1]);
	  int years                = Integer.parseInt(args[2]);
	  String caAuthorityP12    = args[3];
	  String caAuthorityP12Password     = args[4];
	  String caAuthorityAlias  = args[5];

      // Generate self-signed cert
      KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
      // This makes a 2048-bit RSA key from a fresh SecureRandom.
      kpg.initialize(2048, new SecureRandom());
      KeyPair signKP = kpg.generateKeyPair();
      // The same key pair and DN are given as both subject and issuer, which makes the CA
      // certificate self-signed.
      X509Certificate signCert = CertGenUtil.makeCaCertificate(signKP, signDN, signKP, signDN, serialNo, years);
      
      // Create a PKCS12 keystore, store the key and new cert in it
      KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
      // Loading with null starts an empty keystore instead of reading a file.
      ks.load(null, null);
      char[] pwd = caAuthorityP12Password.toCharArray();
	  Certificate[] chain = { signCert };
      // The CA entry's chain holds only its own certificate. The same password protects the key
      // and, below, the file.
      ks.setKeyEntry(caAuthorityAlias, signKP.getPrivate(), pwd, chain); 

      String cacertfile = exportedAuthorityIdStore + caAuthorityP12;
      FileOutputStream fos = new FileOutputStream(cacertfile);
      ks.store(fos, pwd);
   

    } catch (IOException ioex) {
      debugMsg("*** failed to load properties: "+ioex.toString());
      ioex.printStackTrace();
    } catch (Exception e) {
      debugMsg("***** Inside CreateCaCert main catching Exception");
      e.printStackTrace();
    } 
    finally {
      debugMsg("***** Exiting");
      // The program always exits with -1 here, even after the file was written, because finally
      // runs on success too.
      System.exit(-1);
    }
  }

  /**
   * debugMsg
   * 
   * Print the specified string if debug is on.
   *
   * @param   message
   */
  private static void debugMsg(String message) {
    if (debugOn) System.out.println("CaCert - " + message);
  }

  /**
   * setDebug
   * 
   * Set the debug flag on or off.
   *
   * @param   state
   */
  public void setDebug(boolean state) {
    debugOn = state;
  }

}
