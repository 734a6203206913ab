/*
 * Wraps a Triple-DES cipher (DESede, ECB, PKCS5 padding) that encrypts and decrypts byte arrays,
 * with helpers that turn bytes into hex text and back. One init overload must run first to set the
 * secret key. The key comes from the raw bytes of a key file, from a colon-separated hex string,
 * or from a seeded generator. The boolean init first builds a path to Database.properties under
 * the install directory and passes it to Driver.how, then loads either the default key file or the
 * returned string as a hex key. main shows encrypted credentials kept as colon-hex text in a
 * properties file.
 */
package com.cymelia.docushare.authentication.impl;

import com.sun.crypto.provider.SunJCE;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.scan.impl.Driver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Crypto
{
  /**
   * Set only by an init overload; encrypt and decrypt use it as it stands, so init must run before
   * either.
   */
  private SecretKey secKey; // Secret key
  /**
   * Built by init and re-initialized on every encrypt or decrypt call.
   */
  private Cipher jceCipher;
  /**
   * Default key file, resolved against the working directory; used by init(true).
   */
  private String keyFile;
  /**
   * The DocuShare logger.
   */
  private static DSLogger _dscLog =
    (DSLogger) DSLogger.getInstance("com.cymelia.docushare.authentication");
  
  /**
   * The log class name.
   */
  private static final String LOG_CLASS_NAME = "";
  
  // Constructor
  public Crypto(){
    keyFile = new String("secret.key");
  }
  
  // Initializes from the default key file or from the key
  // obtained through the database configuration file
  public void init(boolean useDefaultFileName)
    throws AuthenticationException
    {
        // The install directory comes from a JVM system property; the Database.properties path
        // under its config folder is handed to Driver.how.
        String sFile = System.getProperty("com.cymelia.docushare.install");
        
        sFile += File.separator + "config" + File.separator +
        "Database.properties";

        String sBack = null;

        try {

           // This runs whichever branch is chosen below, so a failure here stops the default-file
           // path too, with code 663.
           sBack = Driver.how("DatabaseIndex",
                              48, sFile);

        } catch (Exception e) {

               throw new AuthenticationException(663, "failed to prime pump", e);

        }

      try{
        // true reads raw key bytes from secret.key; false treats the string from Driver.how as a
        // colon-separated hex key.
        if (useDefaultFileName) {
          init (keyFile, true);
        }
        else {
          init (sBack, false);
        }
      }
      catch (DSException de) {
        // A DSException raised during key setup is reported with code 2, keeping it as the cause.
        throw new AuthenticationException(2, de);
      }
    }
    
  // Initialize Cipher and build the secret key from a key file or a hex key string
  public void init(String secretKeyString, boolean isFileName)
    throws AuthenticationException{
    final String LOG_HEADER = LOG_CLASS_NAME+"init: ";

    // addProvider returns -1 and changes nothing when a provider of that name is already
    // installed, so repeated init calls do not stack providers.
    Security.addProvider(new SunJCE());

    try
    {
      // ECB encrypts each 8-byte block on its own and needs no IV, so the same key and input
      // always give the same ciphertext.
      jceCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new AuthenticationException(663, "DESede algorithm not allowed", e);
    }
    catch (NoSuchPaddingException e)
    {
      throw new AuthenticationException(664, "Cipher padding error", e);
    }

    byte[] encKey;
    try
    {
      // A file's whole content is the key; a string is parsed by toByteArray, so 24
      // colon-separated pairs give 24 key bytes.
      if (isFileName) {
        FileInputStream keyfis = new FileInputStream(secretKeyString);
        encKey = new byte[keyfis.available()];
        keyfis.read(encKey);
        keyfis.close();
      }
      else {
        encKey = toByteArray(secretKeyString);        
      }
    }
    catch (FileNotFoundException e)
    {
      throw new AuthenticationException(666, "Key file not found: "+secretKeyString, e);
    }
    catch (IOException e)
    {
      throw new AuthenticationException(667, "Error reading symmetric key file", e);
    }

    SecretKeyFactory keyFac;
    try
    {
      keyFac = SecretKeyFactory.getInstance("DESede");
    } catch (NoSuchAlgorithmException e)
      {
      throw new AuthenticationException(663, "DESede algrithm not allowed", e);
      }
    try
    {
      // DESedeKeySpec uses the first 24 bytes and rejects shorter input with InvalidKeyException,
      // reported as 668.
      DESedeKeySpec dk = new javax.crypto.spec.DESedeKeySpec(encKey);
      secKey = keyFac.generateSecret(dk);
    }
    catch (InvalidKeyException e)
    {
      throw new AuthenticationException(668, "Invalid key", e);
    }
    catch (InvalidKeySpecException e)
    {
      throw new AuthenticationException(668, "Invalid key spec", e);
    }
  }
  
  // Initialize Cipher and generate secret key from seed
  public void init(int seed)
    throws AuthenticationException{

    // Same provider registration and cipher setup as the key-string overload, with the same error
    // codes.
    Security.addProvider(new SunJCE());

    try {
      jceCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
    } catch (NoSuchAlgorithmException e) {
      throw new AuthenticationException(663, "DESede algorithm not allowed", e);
    } catch (NoSuchPaddingException e) {
      throw new AuthenticationException(664, "Cipher padding error", e);
    }

    try {
      SecretKeyFactory.getInstance("DESede");
    } catch (NoSuchAlgorithmException e) {
      throw new AuthenticationException(663, "DESede algrithm not allowed", e);
    }

    KeyGenerator KG;
    try {
      KG = KeyGenerator.getInstance("DESede");
             // Seeding SHA1PRNG before it produces output replaces its self-seeding, so with the
             // SUN provider one seed gives one key; a missing SUN provider is code 669.
             SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
             random.setSeed(seed);
             KG.init(random);
      secKey = KG.generateKey();
    } catch (NoSuchAlgorithmException e) {
      throw new AuthenticationException(663, "DESede algrithm not allowed", e);
    } catch (NoSuchProviderException e) {
      throw new AuthenticationException(669, "SecureRandom provider not available", e);
    }
  }


  public byte[] encrypt(byte[] value)
  throws AuthenticationException {
    final String LOG_HEADER = LOG_CLASS_NAME+"encrypt: ";

    // A null input returns null without touching the cipher.
    if (value==null) return null;
    byte[] encBytes = null;

    try{
      if (value == null)
      {
        System.out.println("Crypto.encrypt: no argument value sent");
      }

      // The cipher is created here when no init has run, but the key still comes only from init.
      if (jceCipher == null){
        try {
          jceCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        }
        catch (NoSuchAlgorithmException e) {
          throw new AuthenticationException(663, "DESede algorithm not allowed", e);
        }
        catch (NoSuchPaddingException e) {
          throw new AuthenticationException(664, "Cipher padding error", e);
        }
      }

      // Re-initializing per call resets the cipher, so an earlier operation leaves no partial
      // state.
      jceCipher.init(Cipher.ENCRYPT_MODE,secKey);
      int len = value.length;
      // getOutputSize counts padding: the 5-byte "Hello" gives 8 bytes, and an 8-byte input gives
      // 16, since PKCS5 always adds at least one padding byte.
      encBytes = new byte[jceCipher.getOutputSize(len)];
      jceCipher.doFinal(value, 0, len, encBytes);

    } catch (Exception e) {
      // Failures in cipher creation or encryption are logged at debug level and rethrown as code
      // 661 with the cause.
      _dscLog.debug(LOG_HEADER+"Error in Encrypt: "+ e.getMessage());
      throw new AuthenticationException(661, "Error in Encrypt", e);
    }
    return encBytes;
  }

  public byte[] decrypt(byte[] value)
  throws AuthenticationException {
    final String LOG_HEADER = LOG_CLASS_NAME+"decrypt: ";

    byte[] decBytes = null;

    try{
      byte[] encAsBytes = value;

      if (encAsBytes == null)
      {
        System.out.println("Crypto.decrypt: no argument value sent");
      }

      if (jceCipher == null){
        try {
          jceCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        }
        catch (NoSuchAlgorithmException e) {
          throw new AuthenticationException(663, "DESede algorithm not allowed", e);
        }
        catch (NoSuchPaddingException e) {
          throw new AuthenticationException(664, "Cipher padding error", e);
        }
      }

      // The input must be whole 8-byte blocks with valid PKCS5 padding under the same key;
      // otherwise doFinal throws and the error becomes code 662.
      jceCipher.init(Cipher.DECRYPT_MODE,secKey);
      int len = encAsBytes.length;
      decBytes = new byte[jceCipher.getOutputSize(len)];
      jceCipher.doFinal(encAsBytes, 0, len, decBytes);

    } catch (Exception e) {
      // The exception class name in the log and message tells, for example, a BadPaddingException
      // from an IllegalBlockSizeException.
      _dscLog.debug(LOG_HEADER+"Error in Decrypt: "+ e.getClass().getName()+" : "+ e.getMessage());
      throw new AuthenticationException(662, "Error in Decrypt: "+ e.getClass().getName()+" : "+ e.getMessage(), e);
    }

    return decBytes;

  }

      /**
       * Two uppercase hex digits per byte, joined by colons: {0x0F, (byte)0xA0} gives "0F:A0", and
       * an empty array gives an empty string; toByteArray reverses this.
       */
      public String toHexString(byte[] block) {
          StringBuffer buf = new StringBuffer();
          
          int len = block.length;
        
        for (int i = 0; i < len; i++) {
             byte2hex(block[i], buf);
             if (i < len-1) {
                 buf.append(":");
             }
        }
          return buf.toString();
      }
 
      /**
       * Same digits without separators: {0x0F, (byte)0xA0} gives "0FA0"; toByteArrayPacked
       * reverses this.
       */
      public String toHexStringPacked(byte[] block) {
          StringBuffer buf = new StringBuffer();
          
          int len = block.length;
        
        for (int i = 0; i < len; i++) {
             byte2hex(block[i], buf);
        }
          return buf.toString();
      }
 
      /**
       * "0F:A0" gives two tokens and bytes {0x0F, (byte)0xA0}; StringTokenizer skips empty tokens,
       * so "0F::A0" also gives two bytes, and an empty string gives an empty array.
       */
      public byte[] toByteArray(String hexStr) {
          
          StringTokenizer st = new StringTokenizer(hexStr, ":");
          
          byte[] bytes = new byte[st.countTokens()];
          
          if (bytes.length != 0) {
             for (int i = 0; i < bytes.length; i++) {
                 bytes[i] = hex2byte(new StringBuffer(st.nextToken()));
              }
          }
          return bytes;
      }
          
      /**
       * Two characters per byte from the start; with odd length the last character is dropped, so
       * "0FA" gives n = 1 and {0x0F}.
       */
      public byte[] toByteArrayPacked(String hexStr) {

          // length of byte array required is half that of length of
          // the string, since each char represents 4 bits.
          int n = hexStr.length() / 2;
          
          byte[] bytes = new byte[n];
          
          if (bytes.length != 0) {
             int k = 0;
             for (int i = 0; i < bytes.length; i++) {
                 bytes[i] = hex2byte(new StringBuffer(hexStr.substring(k, k+2)));
                 k += 2;
              }
          }
          return bytes;
      }
      
  /**
   * Round trip: encrypt credentials, store them as colon-hex text in test.properties in the
   * working directory, reload, parse with toByteArray and decrypt.
   */
  public static void main(String[] args) {
    try{
      
      // Create encrypter/decrypter class
      Crypto crypto = new Crypto();
      crypto.init(false); // use the key obtained through the database configuration
      
      // Encrypt
      byte[] encrypted = crypto.encrypt( new String("Hello").getBytes());
      System.out.println("Encrypted: "+ (new String(encrypted)));
      
      // Decrypt
      System.out.println("Decrypted: "+new String( crypto.decrypt(encrypted)));
      
      Properties prop = new Properties();
      // credentials
      String uid = "docushare";
      String pwd = "PASSWORD_PLACEHOLDER";
      System.out.println("Before encryption, username="+uid);
      System.out.println("Before encryption, password="+pwd);
      byte[] eUid = crypto.encrypt(uid.getBytes());
      byte[] ePwd = crypto.encrypt(pwd.getBytes());
      // convert to hex
      String hexUid = crypto.toHexString(eUid);
      String hexPwd = crypto.toHexString(ePwd);
      
      // set in properties and store in a file
      prop.setProperty("DBUsername", hexUid);
      prop.setProperty("DBPassword", hexPwd);
      prop.store(new FileOutputStream("test.properties"), null);
      
      System.out.println("Encrypted username converted to hex string ="+hexUid);
      System.out.println("Encrypted password converted to hex string ="+hexPwd);

      // get from file and decrypt
      prop.load(new FileInputStream("test.properties"));
      eUid = crypto.toByteArray( prop.getProperty("DBUsername") );
      ePwd = crypto.toByteArray( prop.getProperty("DBPassword") );
      uid = new String( crypto.decrypt(eUid) );
      pwd = new String( crypto.decrypt(ePwd) );
      System.out.println("After decryption, username="+uid);
      System.out.println("After decryption, password="+pwd);

    } catch (Exception e) {
      System.err.println("Error: "+e.toString());
      e.printStackTrace(System.out);
    }
  }

  /**
   * The masks drop the sign extension from int promotion: (byte)0xA7 is -89, b & 0xf0 is 0xA0,
   * which shifts to 10 for 'A', and b & 0x0f is 7, so "A7" is appended.
   */
  private void byte2hex(byte b, StringBuffer buf) {
      char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                          'A', 'B', 'C', 'D', 'E', 'F' };
      int high = ((b & 0xf0) >> 4);
      int low = (b & 0x0f);
      buf.append(hexChars[high]);
      buf.append(hexChars[low]);
  }

  /**
   * Only the first two characters are read; a one-character token throws
   * StringIndexOutOfBoundsException, and a non-hex digit throws NumberFormatException. For "A7",
   * high 10 and low 7 give 167, which byteValue wraps to -89, the byte 0xA7.
   */
  private byte hex2byte(StringBuffer hex) {
      int high = Integer.parseInt(hex.substring(0,1), 16);
      int low = Integer.parseInt(hex.substring(1,2), 16);
      Integer i = new Integer( (high & 0x0f) << 4 | (low & 0x0f) );
      return i.byteValue();
  }
}
