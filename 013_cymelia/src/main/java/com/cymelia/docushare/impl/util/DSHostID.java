package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.license.DSLicense;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Manager for computing the HostID for a DocuShare server.
 */
public class DSHostID
{
   private String  _sHome = null;
   private boolean _bIsWindows = false;
   private boolean _bIsSolaris = false;
   private boolean _bIsLinux   = false;
   private boolean _bIsHPUX    = false;
   private boolean _bLoaded    = false;
   private Vector  _vHostID   = null;
   private Enumeration _eHostID = null;

   /**
    * Create a HostID Helper object.
    */
   public DSHostID ()
   {
      // The home directory comes from the system property. It feeds the checksum in getHostID and
      // the license file path, so it must not be null when getHostID runs.
      this(System.getProperty("com.cymelia.docushare.install"), "docutil");
   }

   /**
    * Create a HostID Helper object.
    *
    * @param   sHome  The home directory for DocuShare.
    */
   public DSHostID (String sHome)
   {
      this(sHome, "docutil");
   }

   /**
    * Create a HostID Helper object.
    *
    * @param   sHome    The home directory for DocuShare.
    * @param   sLibrary The name of the native library to load.
    */
   public DSHostID (String sHome, String sLibrary)
   {
      String os = System.getProperty("os.name");

      _sHome = sHome;

      // Ignore case for now

      _bIsWindows = (os.indexOf("Windows") > -1);
      _bIsSolaris = (os.indexOf("SunOS")   > -1);
      _bIsLinux   = (os.indexOf("Linux")   > -1);
      _bIsHPUX    = (os.indexOf("HPUX")    > -1);

      // The native library is loaded only on Windows, Linux and Solaris. On any other system,
      // getHostID and getMac throw DSLicenseException.
      if (_bIsWindows || _bIsLinux || _bIsSolaris)
      {
         // If the library is missing, this throws UnsatisfiedLinkError out of the constructor, and
         // _bLoaded stays false.
         System.loadLibrary(sLibrary);
         _bLoaded = true;
      }
   }

   /**
    * Has current machine got native library loaded?
    *
    * @return           true if have, otherwise false.
    */
   public boolean getLibLoaded ()
   {
      return _bLoaded;
   }

   /**
    * Get the HostID for a DocuShare machine.
    *
    * @return           The HostID string
    * @exception        DSLicenseException, thrown if unable to load native library.
    */
   public String getHostID ()
      throws DSLicenseException
   {
      String sMacAddress = null;
      boolean bMoreThanOne = false;
      if (_bLoaded)
      {
         sMacAddress = getMacAddress();
         _vHostID      = new Vector();

         String sHostID = "";

         //get MAC first, then swap first half with last half in to get
         //HostID

         if (sMacAddress.indexOf(";") != -1)
         {
            //have to check license key of each Mac Address to get proper one
            // the first one we use regardless until proven differently.

            bMoreThanOne = true;
         }

         // The native code may return several MAC addresses separated by ";". Each one gives one
         // candidate HostID, kept in the order returned.
         StringTokenizer stMAC = new StringTokenizer(sMacAddress, ";");

         while (stMAC.hasMoreTokens())
         {
            String sMAC = stMAC.nextToken();
            StringTokenizer st = new StringTokenizer(sMAC, ":");

            // Colons are dropped, so "aa:bb" becomes "aabb".
            sHostID = "";

            while (st.hasMoreTokens())
               sHostID = sHostID + st.nextToken();

            int iCheckSum = 0;
            int iValue = 0;
            Character c = null;
            // The checksum depends only on the home path, not on the MAC, so every candidate gets
            // the same two digits. Each character adds its numeric value plus 32, modulo 100. For
            // example, 'a' adds 10 + 32 = 42, and '/' adds -1 + 32 = 31.
            for (int i = 0; i < _sHome.length(); i++)
            {
               iValue = Character.getNumericValue(_sHome.charAt(i)) + 32;
               iCheckSum += iValue;
               iCheckSum = iCheckSum % 100;
            }
            String sCheckSum = null;
            if (iCheckSum < 10)
               //add leading 0 to make sure it is 2 characters 
               //( example 02 instead of 2 )
               sCheckSum = "0" + Integer.toString(iCheckSum);
            else
                 sCheckSum = Integer.toString(iCheckSum);

            sHostID += sCheckSum;

            int iHalf = sHostID.length() / 2;
            // The halves are swapped after the checksum is appended. For example, "AABBCC07"
            // (length 8, half 4) becomes "CC07AABB". For odd lengths the second half is the longer
            // one.
            sHostID = sHostID.substring(iHalf) + sHostID.substring(0, iHalf);

            _vHostID.add(sHostID);

         }
         // With several candidates, the first one the installed license validates is chosen. With
         // no readable license, or no match, the first candidate is used.
         if (bMoreThanOne)
         {
            //check the existing License Key
            String sLicenseFile = _sHome + File.separator + "config" + File.separator + "LicenseKey.properties";
            File fLicense = new File(sLicenseFile);

            if (fLicense.exists() && fLicense.canRead())
            {
               _eHostID = _vHostID.elements();
               boolean bFoundOne = false;

               while (_eHostID.hasMoreElements() && !bFoundOne)
               {
                  sHostID = (String) _eHostID.nextElement();
                  bFoundOne = validateHostID(sHostID);
               }

               if (!bFoundOne)
               {
                  //didn't find a valid hostID, so use first hostID
                  _eHostID = _vHostID.elements();
                  sHostID = (String) _eHostID.nextElement();
               }
            }
            else
            {
               // we have more than one HostID, but no key, so use
               // the first one, it is as good as any

               _eHostID = _vHostID.elements();
               sHostID = (String) _eHostID.nextElement();
            }
         }
         else
         {
            _eHostID = _vHostID.elements();
            sHostID = (String) _eHostID.nextElement();
         }

         return sHostID;
      }
      else
         // Oooops, Native Code didn't load, so can't access the HostID
         throw new DSLicenseException (2105,
                                       "Failed to load native library");
   }

   /**
    * Get the HostID for a DocuShare machine in the given HostID format. This
    * version knows only its own format, "2.0", which getHostID() gives.
    *
    * @param sVersion   the HostID format
    * @return           The HostID string
    * @exception        DSLicenseException, for another format, or if unable to load native library.
    */
   public String getHostID (String sVersion)
      throws DSLicenseException
   {
      checkHostIDVersion(sVersion);
      return getHostID();
   }

   /**
    * Convert a HostID from one HostID format to another. This version knows
    * only its own format, "2.0".
    *
    * @exception        DSLicenseException, for another format.
    */
   public String convertHostID (String sHostID, String sFromVersion, String sToVersion)
      throws DSLicenseException
   {
      checkHostIDVersion(sFromVersion);
      checkHostIDVersion(sToVersion);
      return sHostID;
   }

   /**
    * Get the platform a HostID was made on. The "2.0" HostID format holds no
    * platform, so this always fails.
    *
    * @exception        DSLicenseException, since the HostID holds no platform.
    */
   public String getPlatformFromHostID (String sHostID)
      throws DSLicenseException
   {
      throw new DSLicenseException (2105,
                                    "HostID " + sHostID + " holds no platform");
   }

   private static void checkHostIDVersion (String sVersion)
      throws DSLicenseException
   {
      if (!HOSTID_VERSION.equals(sVersion))
         throw new DSLicenseException (2105,
                                       "Unknown HostID format " + sVersion);
   }

   private static final String HOSTID_VERSION = "2.0";

   /**
    * validateHostID validates a given hostID against the installed License.
    *
    * @param sHostID a hostID to check against the installed License
    * @return true if the hostID is valid against the stored license, false if not.
    */
   private boolean validateHostID (String sHostID)
   {
      boolean bResult = false;

      try
      {
         // Only DSInvalidLicenseException is treated as "not valid". Other runtime exceptions
         // propagate to getHostID.
         DSLicense dsl = DSLicense.getLicense(sHostID);
         bResult = dsl.isValid();
      }
      catch (DSInvalidLicenseException dsile)
      {
         bResult = false;
      }
      return bResult;
   }

   /**
    * get the next HostID in a list.  Use getHostID first to
    * initialize this method to the first in the list
    */
   public String getHostIDNext ()
   {
      String sResult = null;
      // This throws NullPointerException if getHostID or resetHostID has not run first. Once the
      // list is exhausted it returns null. After getHostID it continues past the candidate that
      // was returned.
      if (_eHostID.hasMoreElements())
      {
         sResult = (String) _eHostID.nextElement();
      }
      return sResult;
   }

   /**
    * Resets pointer for getting list of HostID, starts you at beginning of list
    */
   public void resetHostID ()
   {
      // This does nothing before getHostID has built the list.
      if (_vHostID != null)
         _eHostID = _vHostID.elements();
   }

   /**
    * Gets the MAC address for the computer if available
    *
    * @exception  DSLicenseException   Thrown if unable to load native library.
    */
   public String getMac ()
   throws DSLicenseException
   {
      String sMacAddress = null;

      if (_bLoaded)
      {
         sMacAddress = getMacAddress();
         return sMacAddress;
      }
      else
         // Oooops, Native Code didn't load, so can't access the HostID
         throw new DSLicenseException (2105,
                                       "Failed to load native library");
   }

   /**
    * Gets the MAC address for the computer if available.
    *
    * @return          The MAC address of the computer (if it has one).
    */
   public native String getMacAddress ();

}
