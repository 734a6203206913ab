/*
 * Builds a host identifier from a MAC address and the install home path. init must run first,
 * since getHostID reads the home path it sets. getHostID strips colons from the address found by
 * getMacAddress, appends a two-digit checksum of the home path, then swaps the halves. With no
 * address found it returns null.
 */
package com.cymelia.docushare.impl.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

public class SolarisDSHostIDImpl
        implements IDSHostInformation {
    private String _sHome = null;

    public SolarisDSHostIDImpl() {
    }

    //
    // IDSHostInformation:
    //
    public void init (HashMap hmOptions) {
        // A HOME option takes precedence over the com.cymelia.docushare.install system property;
        // either can leave the field null.
        _sHome = hmOptions.containsKey(HOME) ?
                (String)hmOptions.get(HOME) :
                System.getProperty("com.cymelia.docushare.install");
    }
    
    public String getHostID() {
        String sMacAddress = getMacAddress();
        if(sMacAddress == null) {
            return null;
        }

        String sHostID = "";
        // Joins the colon-separated parts, e.g. 08:00:20:1a:2b:3c becomes 0800201a2b3c.
        StringTokenizer st = new StringTokenizer(sMacAddress, ":");

        while (st.hasMoreTokens()) {
            sHostID = sHostID + st.nextToken();
        }

        int iCheckSum = 0;
        int iValue = 0;
        Character cAscii = null;

        // Each char adds getNumericValue+32 (digits give 0-9, letters 10-35, others -1), kept mod
        // 100; e.g. home "ab" gives 42+43 = 85.
        for(int i=0;i<_sHome.length();i++){
            // Uses the numeric value of each character, not its ascii code
            iValue = Character.getNumericValue(_sHome.charAt(i))+32;
            iCheckSum = iCheckSum + iValue;
            iCheckSum = iCheckSum % 100;
        }

        String sCheckSum = null;
        // Pads so the checksum always adds exactly two characters, e.g. 7 becomes 07.
        if (iCheckSum < 10){
            sCheckSum = "0" +Integer.toString(iCheckSum);
        }else{
            sCheckSum=Integer.toString(iCheckSum);
        }

        sHostID += sCheckSum;

        // Moves the back part in front; e.g. 0a1b2c85 (8 chars, half 4) becomes 2c850a1b, and for
        // odd lengths the back part is the longer one.
        int iHalf =  sHostID.length();
        iHalf = iHalf / 2;
        sHostID = sHostID.substring(iHalf) + sHostID.substring(0,iHalf);

        return sHostID;
    }

    //
    // Private
    //
    private String getMacAddress() {
       String macAddress = null;
    
       try {
          // The first command's trimmed output becomes the host name that filters the arp listing.
          Process process = Runtime.getRuntime().exec("/usr/bin/echo $HOSTNAME");
    
          // Get the output of the process
          InputStream is = new BufferedInputStream(process.getInputStream());
          
          StringBuffer buffer = new StringBuffer();
          
          while(true) {
              int c = is.read();
              if (c == -1) { // End of file
                  break;
              } else {
                  buffer.append((char)c);
              }
          }
          
          String hostname = buffer.toString().trim();
    
          System.out.println("hostname = " + hostname);
    
          is.close();
    
          // Search for MAC address
          buffer = new StringBuffer(); // The buffer must be empty!
          buffer.append("/usr/sbin/arp -a | /usr/bin/grep '");
          buffer.append(hostname);
          buffer.append("'");
    
          process = Runtime.getRuntime().exec(buffer.toString());
    
          // Get the output of the process
          is = new BufferedInputStream(process.getInputStream());
    
          buffer = new StringBuffer();
    
          while(true) {
              int c = is.read();
              if (c == -1) { // End of file
                  break;
              } else {
                  buffer.append((char)c);
              }
          }
    
          String data = buffer.toString();
          System.out.println("MAC = " + data);
    
          StringTokenizer st = new StringTokenizer(data, " ");
    
          // Only the last space-separated token survives as the address; empty output leaves it
          // null.
          while (st.hasMoreTokens()) {
              macAddress = (String) st.nextElement();
          }
    
          System.out.println("MAC Address = " + macAddress);
    
          is.close();
      } catch(Exception ex) {
          macAddress = null;
      }
    
      return macAddress;
   }
}
