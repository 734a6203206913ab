package com.cymelia.docushare.authentication;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.authentication.impl.Crypto;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static helpers for account names, password digests, hex output and the length-prefixed strings
 * passed through a Crypto.
 */
public final class AuthenticationUtilities
{
    AuthenticationUtilities()
    {
    }

    public static String getViewDSDN(
              String domain,
              String username)
    {

        // Builds "username[domain]", so "jo" in "lab" gives "jo[lab]"; a null part is appended as
        // the text "null".
        return new String(
               new StringBuffer().
                  append(username).
                  append("[").
                  append(domain).
                  append("]").
            toString());
    }

    /**
     * A credential that is not a String fails the cast with ClassCastException rather than
     * returning false.
     */
    public static boolean validateCredential(Object oCredential)
        throws AuthenticationException
    {
        if (oCredential == null)
        {
            return false;
        }
        String sCredential = null;
        sCredential = (String)oCredential;

        if (sCredential.equals("123") == true)
            return true;
        else
            return false;
    }

    //------------------------------------------------------------------------------
    /**
      * This method checks a new SafeMode Admin password, locates the password
      * file and validates the old password. The new password is not stored.
      */
    //------------------------------------------------------------------------------
    public static void storeSafeModePassword(String old_password, String new_password)
          throws AuthenticationException
    {
        // A null or empty new password is rejected with code 8 before the password file is looked
        // up.
        if ((new_password == null) || (new_password.length() < 1))
        {
           throw new AuthenticationException(
              8,
                 "Invalid SafeMode Password");
        }

        File password_file = null;

        try {
           String  password_file_path =
            DSUtil.getConfigLocation(null, "safemodepwd.txt");
           password_file = new File(password_file_path);

           if (!validateSafeModeAdmin(old_password))
           {
              // check to see if were throwing an exception
           }

        } catch (DSException dse) {
          throw new AuthenticationException(
             2, dse);
        }


    } //storeSafeModePassword

    //------------------------------------------------------------------------------
    /**
      * This method checks a SafeMode Admin password. The password is encoded but
      * not compared with a stored one, so the result is always false.
      */
    //------------------------------------------------------------------------------
    public static boolean validateSafeModeAdmin(String password)
          throws AuthenticationException
    {
        // password cannot be null or empty
        if ((password == null) || (password.length() < 1))
        {
           throw new AuthenticationException(
              8,
                 "Invalid SafeMode Password");
        }

        boolean result = false;
        // the username here will be hard coded in
        // for the purposes of retreiving a password
        // for admin
        String username = "safemodeadmin";

        String encoded_password =
           encodePassword(username, password);

        return result;

    } //validateSafeModeAdmin

    /**
    * Returns the MD5 digest of the password followed by the username as a hex string.
    */
    public static String encodePassword(
                String username, String password)
       throws AuthenticationException
    {
        byte[] md5_encoded_password = null;
        String algorithm = "MD5";

        try
        {
           MessageDigest md = MessageDigest.getInstance(algorithm);

           // Password bytes go in before username bytes; swapping them changes every digest, so
           // stored encodings would stop matching. getBytes uses the platform default charset.
           md.update(password.getBytes());
           md.update(username.getBytes());
           md5_encoded_password = md.digest();
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new
               AuthenticationException(
                  7,
                         "No Such Algorithm: " + algorithm,
                             nsae);
        }

        // Create a long string that represents
        // the byte array that is returned above
        String p =
           byteArrayToHexString(
              md5_encoded_password); // end:String p = byteArrayToHexString(md5_encoded_password);
        // MD5 gives 16 bytes, so this is always 32 upper-case hex characters.
        return p;
    }

    /**
    * Checks a password against its stored encoding. The encoding is the one encodePassword
    * makes; an old encoding wrote the same digest in lower-case hex.
    */
    public static boolean validatePassword(
                String username, String password, String storedEncodedPassword)
       throws AuthenticationException
    {
        if (username == null || password == null || storedEncodedPassword == null)
        {
           return false;
        }
        // Ignoring case lets both the current upper-case encoding and the old lower-case one
        // match.
        return encodePassword(username, password).equalsIgnoreCase(storedEncodedPassword);
    }

    /**
    * Tells whether a stored password is in an old encoding, one that encodePassword no longer
    * makes, so it should be encoded again after a good login.
    */
    public static boolean isOldPasswordEncoding(String storedEncodedPassword)
    {
        // Current encodings have no lower-case letters, so any lower-case letter marks an old one;
        // an all-digit string counts as current.
        return storedEncodedPassword != null
               && !storedEncodedPassword.equals(storedEncodedPassword.toUpperCase());
    }

    public static String byteArrayToHexString(byte[] byte_array)
    {
        // A null or empty array gives null, not an empty string.
        if ((byte_array == null) ||
              (byte_array.length <= 0) == true)
        { // nothing to convert
           return null;
        }

        byte _byte = 0;

        String[] pseudo = { "0", "1", "2",
               "3", "4", "5", "6", "7", "8",
                   "9", "A", "B", "C", "D", "E",
                       "F"
        };

        StringBuffer hex_string =
               new StringBuffer(
                  byte_array.length * 2);

        for (int i = 0; i < byte_array.length; i++)
        {
           _byte =
              (byte)(byte_array[i] & 240);
           // The shift promotes the byte to a sign-extended int, so the mask below keeps the index
           // in 0..15. For 0xC5, the masked byte -64 becomes -4 after the shift, and -4 & 15 is
           // 12, giving "C", then the low nibble gives "5".
           _byte >>>= 4;
           _byte &= 15;
           hex_string.append(pseudo[_byte]);
           _byte =
              (byte)(byte_array[i] & 15);
           hex_string.append(pseudo[_byte]);
        }  // end: for

        return new String(hex_string);

    }// end: public String byteArrayToHexString(byte[] byte_array)

    public static String encryptString(Crypto crypto, String data)
        throws DSException
    {
        // prepare the data
        byte[] theBytes = null;
        String hexStrPacked = null;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            if( data != null )
            {
                // The prefix counts chars, and writeBytes keeps only the low byte of each char.
                // decryptString reads the prefix as a signed short, so only lengths 0..32767 read
                // back.
                dos.writeShort(data.length());
                dos.writeBytes(data);
            }
            else
            {
                // A null string is written as length zero, and decryptString returns null for it,
                // as it does for an empty string.
                dos.writeShort(0);
            }
            // DataOutputStream writes straight through to bos, so the bytes are complete before
            // the streams are closed.
            theBytes = bos.toByteArray();
            dos.close();
            bos.close();
        }
        catch (IOException ioe)
        {
            throw new DSException(DSException.FILE_IO_FAILED, ioe.getMessage(), ioe);
        }
        try
        {
            // Calls that share one Crypto instance run the encrypt and hex-packing steps one at a
            // time under its lock.
            synchronized (crypto)
            {
                byte[] encBytes = crypto.encrypt(theBytes);
                hexStrPacked = crypto.toHexStringPacked(encBytes);
            }
        }
        catch (Exception e)
        {
        }
        return hexStrPacked;
    } // encryptString()

    public static String decryptString(Crypto crypto, String hexStrPacked)
        throws DSException
    {
        byte[] theBytes = null;
        // Takes the same lock on the Crypto as encryptString.
        synchronized (crypto)
        {
            theBytes = crypto.decrypt( crypto.toByteArrayPacked( hexStrPacked ) );
        }
        // check if nothing is there
        if( theBytes == null || theBytes.length == 0 )
        {
            return null;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(theBytes);
        DataInputStream dis = new DataInputStream(bis);
        String data = null;
        try
        {
            // Reads the layout encryptString writes: a signed short length, then one byte per
            // char.
            int dataLength = dis.readShort();
            if( dataLength > 0 )
            {
                byte[] dataBytes = new byte[ dataLength ];
                try
                {
                    // If the payload is shorter than its prefix, readByte throws EOFException
                    // here.
                    for( int i=0; i<dataLength; i++ )
                    {
                        // read in bytes one at a time
                        dataBytes[i] = dis.readByte();
                    }
                    // Bytes are decoded with the platform default charset.
                    data = new String( dataBytes );
                }
                catch( Exception except )
                {
                    // ignore this, data stays null
                }
            }

            dis.close();
            bis.close();
        }
        catch (IOException ioe)
        {
            throw new DSException(DSException.FILE_IO_FAILED,  ioe.getMessage(), ioe);
        }

        return data;
    } // decryptString()
}
