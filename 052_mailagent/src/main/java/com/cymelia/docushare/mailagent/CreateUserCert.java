package com.cymelia.docushare.mailagent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The CreateUserCert program creates a PKCS#12 file containing a
 * user certificate.  Command line arguments specify the the fields
 * of the Distinguished Name (DN) for the user, the user's serial number,
 * the number of years that the certificate will be valid, the name of the
 * file in which to store the P12 object, the password to protect that file,
 * the P12 alias, the CA's P12 password, and the CA's P12 alias. The user's
 * private key is stored in the P12 object, along with both the user's new
 * certificate and the CA's certificate (the CA certificate was used to sign
 * the user's new certificate).
 *
 * The CA's P12 file is named by the caAuthorityP12 property and read from the
 * exportedAuthorityIdDir directory; the user's P12 file is written to the
 * exportedIdDir directory.
 *
 * For example, to create a cert for user Sample User with email address
 * user@company.example that expires 30 years after issuance, has
 * serial number 39504199305 and will be stored in a file
 * usercert.p12 protected by password "newpass" with PKCS12 alias
 * "Sample User", assuming that the CA P12 file is protected by password
 * "mypass" with alias "cacert":
 * <PRE>
 * java CreateUserCert "E=user@company.example, CN=Sample User, O=Example Org, OU=Dev, L=Sample City, ST=Sample State, C=US" 39504199305 30 usercert.p12 newpass "Sample User" mypass cacert
 * </PRE>
 */
public class CreateUserCert {
  private static final String clsn="UserCert";
  private static boolean debugOn = true;

  /**
   * main
   * 
   * @param args
   */
  public static void main(String[] args) {

    // Validate command line args
    String usage = "Usage: java CreateUserCert userDN serialNumber yearsValid user-cert-filename.p12 user-cert-password user-cert-alias ca-cert-password ca-cert-alias";
    // Exactly eight arguments are needed; any other count exits with status 1.
    if (args.length != 8) {
      System.err.println(usage);
      System.exit(1);
    }

    try {
      debugMsg("***** Adding provider");
      Security.addProvider(new BouncyCastleProvider());

      debugMsg("***** Installing handlers");
	  MailcapCommandMap mailcap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
	  mailcap.addMailcap("application/pkcs7-signature;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.pkcs7_signature");
	  mailcap.addMailcap("application/pkcs7-mime;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.pkcs7_mime");
	  mailcap.addMailcap("application/x-pkcs7-signature;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.x_pkcs7_signature");
      mailcap.addMailcap("application/x-pkcs7-mime;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.x_pkcs7_mime");
      mailcap.addMailcap("multipart/signed;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.multipart_signed");

	  debugMsg("***** Setting default command map");
      CommandMap.setDefaultCommandMap(mailcap);

      FileInputStream pfile = new FileInputStream("mailagent.properties");
      Properties properties = new Properties();
      properties.load(pfile);

      // Paths are built by plain concatenation, so the directory properties must supply their own
      // separators. The CA file name comes from the caAuthorityP12 property, not from the
      // arguments.
      String exportedAuthorityIdStore = System.getProperty("com.cymelia.docushare.install") + 
                                        properties.getProperty("exportedAuthorityIdDir");
      String caAuthorityP12           = properties.getProperty("caAuthorityP12");
      String exportedIdStore = System.getProperty("com.cymelia.docushare.install") + 
                               properties.getProperty("exportedIdDir");

	  String origDN        = args[0];
	  int serialNo         = Integer.parseInt(args[1]);
	  int years            = Integer.parseInt(args[2]);
	  String userP12           = args[3];
	  String userP12Password   = args[4];
	  String userAlias         = args[5];
	  String caAuthorityP12Password     = args[6];
	  String caAuthorityAlias = args[7];

      // Load the ca key pair and cert
      KeyStore caks = KeyStore.getInstance("PKCS12", "BC");
      // The CA password unlocks both the keystore and, below, the private key under
      // caAuthorityAlias.
      caks.load(new FileInputStream(exportedAuthorityIdStore + caAuthorityP12), caAuthorityP12Password.toCharArray());
      X509Certificate signCert = (X509Certificate) caks.getCertificate(caAuthorityAlias);
      PrivateKey privkey = (PrivateKey) caks.getKey(caAuthorityAlias, caAuthorityP12Password.toCharArray());
      PublicKey pubkey = signCert.getPublicKey();
      KeyPair signKP = new KeyPair(pubkey, privkey);
	  // The issuer DN is copied from the CA certificate's subject, so the user certificate's
	  // issuer matches the CA. The cast expects the BC provider's principal type.
	  String signDN = ((X509Principal) signCert.getSubjectDN()).getName();

      // Generate the user's key pair and a cert signed by the CA
      KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
      kpg.initialize(2048, new SecureRandom());
      KeyPair origKP = kpg.generateKeyPair();
      // The new user key pair is signed with the CA's private key.
      X509Certificate origCert = CertGenUtil.makeUserCertificate(origKP, origDN, signKP, signDN, serialNo, years);

      // Create a PKCS12 keystore, store the key and new cert in it
      KeyStore uks = KeyStore.getInstance("PKCS12", "BC");
      uks.load(null, null);
	  // The chain is ordered user certificate first, then the CA that signed it.
	  Certificate[] chain = { origCert, signCert };
      // The user password protects both the key entry and the stored file.
      uks.setKeyEntry(userAlias, origKP.getPrivate(), userP12Password.toCharArray(), chain); 

      String certfile = exportedIdStore + userP12;
      FileOutputStream fos = new FileOutputStream(certfile);
      uks.store(fos, userP12Password.toCharArray());

    } catch (IOException ioex) {
      debugMsg("*** failed to load properties: "+ioex.toString());
      ioex.printStackTrace();
    } catch (Exception e) {
      debugMsg("***** Inside CreateUserCert main catching Exception");
      e.printStackTrace();
    } 
    finally {
      debugMsg("***** Exiting");
      // The program always exits with -1 here, even after success, because finally runs in every
      // case.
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
    if (debugOn) System.out.println("UserCert - " + message);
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
