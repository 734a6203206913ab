/*
 * Reverses this in decrypt by parsing the hex pairs, XOR-ing again with the same key and
 * hex-decoding the result back to UTF-8 text. Null or empty input is returned unchanged by both
 * methods.
 */
package com.cymelia.docushare.crypto;

import javax.xml.bind.DatatypeConverter;

/*
 * Obfuscates strings by hex-encoding them and XOR-ing the result with a fixed key.
 */
public final class SimpleCrypto {

	private static final byte[] kXORMe = "".getBytes();

    public static String encrypt  (String value) throws Exception {

       String ret = value;
       // The text first becomes uppercase hex of its UTF-8 bytes, and each hex character is then
       // XOR-ed with the key, cycling through it.
       if (value != null && !value.isEmpty()) {
          value = javax.xml.bind.DatatypeConverter.printHexBinary(value.getBytes("UTF-8"));
          byte[] src = value.getBytes("UTF-8");
          for (int i=0; i<src.length;i++)
            src[i] = (byte) (src[i] ^ kXORMe[i % kXORMe.length]);
          StringBuffer buf = new StringBuffer();
          buf.append("");

          for (int i = 0; i < src.length; i++)
          {
             String st = Integer.toHexString(src[i]);
             if (st.length()>2) st = st.substring(2);
             // Pads single-digit values so each byte takes two characters, as 0x0A becomes "0a".
             if (st.length() == 1) buf.append('0');

             buf.append(st);
          }
          ret = buf.toString();
       }
       return ret;
    }
    public static String decrypt  (String value) throws Exception {
       String ret = value;
       // Values of three characters or fewer come back unchanged; otherwise the first two
       // characters are skipped before parsing.
       if (value != null && !value.isEmpty() && value.length()>3 && value.startsWith("")) {
          String temp = value.substring(2);
          byte[] dst = new byte[temp.length()/2];

          String chunck ;
          int idx = 0;
          while(temp.length()>0){
            chunck = temp.substring(0,2); temp = temp.substring(2);
            // A pair that Integer.decode rejects raises "Corrupted String".
            try {int i = java.lang.Integer.decode(""+chunck); dst[idx++]= (byte)i;
            } catch(Exception e){throw new Exception("Corrupted String");}
          }
          if (idx>= dst.length){
            for (int i=0; i<dst.length;i++)
              dst[i] = (byte) ((int)(byte) dst[i] ^ (int)kXORMe[i % kXORMe.length] & 0xff);
            ret = new String(dst,"UTF-8");
          }
          // parseHexBinary needs an even-length hex string, otherwise it throws
          // IllegalArgumentException.
          byte[] bytes = javax.xml.bind.DatatypeConverter.parseHexBinary(ret);
          ret = new String(bytes, "utf-8");
       }
       return ret;
    }
}
