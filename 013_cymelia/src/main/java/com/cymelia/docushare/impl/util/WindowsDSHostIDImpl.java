package com.cymelia.docushare.impl.util;

import java.util.HashMap;
import java.util.StringTokenizer;

public class WindowsDSHostIDImpl implements IDSHostInformation
{
   private String _sHome = null;

   /**
    * This is implemented in the native library loaded by init, so init must run before getHostID.
    */
   public native String getMacAddress();
   
   /**
   * Optional initializer. The DS infrastructure may use this
   * to provide DS specific information, or information on how to load
   * external library implementations.
   * 
   * @param args A name/value pair map of arguments to use.
   */
   public void init(HashMap args)
   {
      // if home directory wasn't provided, get it from system properties
      _sHome = args.containsKey("home") ? (String)args.get("home") : System.getProperty("com.cymelia.docushare.install");
      
      // get library name to load
      String library = args.containsKey("library") ? (String)args.get("library") : "docutil";
      
      // load the library
      System.loadLibrary(library);
   }
   
   
   /**
   * Get the host id built from the MAC address and a check-sum of the
   * install home path, with its two halves swapped.
   * @return String Host id.
   */
   public String getHostID()
   {
     // Colons are dropped, so "00:1A:2B" contributes "001A2B".
     String sMacAddress = this.getMacAddress();
     
     String sHostID = "";
     StringTokenizer st = new StringTokenizer(sMacAddress, ":");
     
     while (st.hasMoreTokens())
     {
       sHostID += st.nextToken();
     }
     
     // Compute a two-digit check-sum from the install home path.
     
     int iCheckSum = 0;
     int iValue = 0;
     Character c = null;
     for(int i=0; i < _sHome.length(); i++)
     {
        // getNumericValue gives 0-9 for digits, 10-35 for letters, and -1 for other characters
        // such as '\', so each character adds 31 to 67.
        iValue = Character.getNumericValue(_sHome.charAt(i)) + 32;
        
         iCheckSum+=iValue;
         // The modulo keeps the sum in the range 0 to 99, so it always fits in two digits.
         iCheckSum %= 100;
      }
      //now convert check-sum to string
      String sCheckSum = null;
      // Values below 10 are zero-padded so the checksum is always two characters long.
      if (iCheckSum < 10)
      {
         sCheckSum = "0" + Integer.toString(iCheckSum);
      } 
      else 
      {
         sCheckSum = Integer.toString(iCheckSum); 

      }   
      //append the checksum to the mac address
      sHostID += sCheckSum;
      //now swap the two halves
      int iHalf = sHostID.length()/2;
      // "ABCDEF12" has half 4 and becomes "EF12ABCD". With an odd length, the moved front part is
      // the shorter half.
      sHostID = sHostID.substring(iHalf) + sHostID.substring(0,iHalf) ;
       
      return sHostID;
   }
}
