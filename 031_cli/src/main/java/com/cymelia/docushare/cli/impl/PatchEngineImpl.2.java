package com.cymelia.docushare.cli.impl;
import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import com.cymelia.docushare.impl.DSMainConstants;
import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class PatchEngineImpl {
    private String _sPatchJar = null;
    private String _sManifestVersion = null;
    private String _sDisplay = null;
    private String _sEngineNeeded = null;
    /**
     * Only 1.1 through 1.6 make updateConfigFiles write anything; 1.0 and any other value skip all
     * config updates and still report success.
     */
    private String _sEffectiveEngine = null;  // the most accurate description of the Engine currently running the patch
    private String _sEffectivePack = null;
    private String _sEffectiveServer = null;

    private String _sCurrentDatabase = null;        // store intials of current database type
    private String _sOSArchitecture = "32";          // store initials for Operating System Architecture 32 bit, 64 bit
    private String _sJDKArchitecture = "32";         // store initials for Jave SDK Architecture 32 bit, 64 bit
    private String _sLanguageKey = null;
    private String _sLanguageTag = null;
    private String _sMarket = null;
    private String _sMarketName = "XRX";
    private String _sPatchTag = null;
    private String _sPatchVersionString = null;
    private boolean _bClearPatchList = false;
    private Vector _vWorksWith = null;
    private String _sDocuShareHome = null;
    private String _sVerifyPropertiesFile =  null;
    private String _sType = null;
    private String _sCompatibleVersion = null;
    private boolean _bIsWindows = false;
    private boolean _bIsLinux = false;
    private boolean _bIsSolaris = false;

    private boolean _bLicense = false;
    private boolean _bIsValid = false;

    private boolean _bOverWrite = true;
    private boolean _bBackUp = true;

    private boolean _bDebug = false;

    private Vector _vUnmetRequirements = null;       // the list of unmetRequirements found

    //define compatible Engine versions
    private  static final String[] _sCompatibleVersions = { "1.0",  "1.1", "1.2", "1.3", "1.4", "1.5", "1.6"  };
    private  static final String[] _sTypes = DSMainConstants.PACK_TYPES;


    // charMatch: is a function to check version numbers
    // returns a boolean
    // subject is the version of the jar file
    // original is the currently running server version
    // if original has a + in it, it denotes that the patch requires is for a version
    // of the server that is greater then, or equal to, what is currently running.
    // charMatch compares 2 strings character by character. If the first string does not
    // equal the second string. It checks to see whether there is a number at the first mismatch.
    // If so, then it returns TRUE (the patch is ok to install) if that number is greater than
    // the number in the original
    public boolean charMatch( String sSubject, String sOriginal )
    {

        // Both inputs must be non-null; trim() is called on them directly.
        String UsubjectVersion = sSubject.trim();
        String UserverVersion =  sOriginal.trim();

        // does original have a +?
        if (  UserverVersion.indexOf("+") != -1 ) {

            String number = null;   // used for converting string number to integer number for comparison
            int location = 0;
            int number_length = 0;

            // replace + with a blank. Trim blanks both leading and following.
            UserverVersion = UserverVersion.replace("+", "").trim();

            // does string match?
            if ( UsubjectVersion.equalsIgnoreCase(UserverVersion))
            {

                return true;
            }
            else
            {
                // Example: subject "5.2" against "5.1+" differs at index 2; 2 > 1, so the result
                // is true. Subject "5.0" gives 0 <= 1, so the result is false.
                char[] cSubject = UsubjectVersion.toCharArray();
                char[] cServerVersion = UserverVersion.toCharArray();
                int l = 0;
                int shortest_string_length = 0;

                // Only the common prefix is compared, so "5.1.3" against "5.1+" never mismatches
                // and ends with false.
                if ( cSubject.length >= cServerVersion.length )
                {
                    shortest_string_length = cServerVersion.length;
                }
                else
                {
                    shortest_string_length = cSubject.length ;
                }

                // compare each character
                while ( l < shortest_string_length )
                {
                    if ( cSubject[l] == cServerVersion[l] )
                    {
                        l++;

                    }
                    else
                    {
                        // check to see if this character is a digit?
                        if (( (cSubject[l] >= '0') && (cSubject[l] <= '9')) && ((cServerVersion[l] >= '0') && (cServerVersion[l] <= '9')) )
                        {
                            // A mismatch at index 0 leaves location at 0, the same as no mismatch,
                            // so versions that differ in their first character always return
                            // false.
                            location = l;
                        }
                        break;
                    }

                }


                // string compare failed to meet comparison of all characters
                if (location > 0 )
                {
                    int subjectNumber = 0;
                    int serverVerNumber = 0;

                    // take the number from the first mismatch in the subject
                    number_length = UsubjectVersion.length();
                    try {
                        // The whole tail from the mismatch is tried first; "12" parses as twelve,
                        // but "2.1" fails and falls back to two characters, then one.
                        number = UsubjectVersion.substring(location,number_length);
                        subjectNumber = Integer.parseInt(number);
                    }
                    catch (Exception  nfe) {

                        try {

                            // If fewer than two characters remain this throws
                            // StringIndexOutOfBoundsException, which is caught and falls back to
                            // one character.
                            number = UsubjectVersion.substring(location,(location+2));

                            subjectNumber = Integer.parseInt(number);

                        }

                        catch (Exception  nfe2) {
                            // A parse failure here is not caught and leaves charMatch. Example: a
                            // letter after the digit, as in "5.2a", makes both wider parses fail,
                            // and "2" then parses; a non-digit at location itself cannot reach
                            // here.
                            number = UsubjectVersion.substring(location,(location+1));
                            subjectNumber = Integer.parseInt(number);
                        } // end nested try catch block

                    }

                    // verify digit from patch is greater then original (CUR_VERSION)
                    try {
                        // The server number is parsed the same way as the subject, so "10" against
                        // "9" compares ten with nine, not one with nine.
                        number = UserverVersion.substring(location,UserverVersion.length());
                        serverVerNumber = Integer.parseInt(number);
                        if ( subjectNumber <= serverVerNumber )
                        {
                            return false;
                        }
                        else
                        {
                            return true;
                        }

                    }
                    catch (Exception  nfe) {

                        try {

                            number = UserverVersion.substring(location,(location+2));
                            serverVerNumber = Integer.parseInt(number);
                        }

                        catch (Exception  nfe2) {
                            number = UserverVersion.substring(location,(location+1));
                            serverVerNumber = Integer.parseInt(number);
                        } // end nested try catch block

                        // Equal numbers give false, so an equal version that differs only after
                        // the compared number is rejected.
                        if ( subjectNumber > serverVerNumber )
                        {
                            return true;
                        }
                        return false;

                    } // end of catch block

                } // end of outer if block


                return false;

            }

        } // end of major if statement
        else
        {
            // does string match?
            if (UsubjectVersion.equalsIgnoreCase(sOriginal))
            {

                return true;
            }
            else
                return false;

        }

}  // end charMatch function

    // iterates through the vector of unmet requirements and checks them against the installed list
    // returns false if the installed list is null or an error occurs
    public boolean meetsUnmetRequirements( Vector vInstalled )
    {
        // Every requirement must be a String, possibly "MARKET:label" and possibly an or-list
        // joined by "|". Markets other than ALL, _sMarket or _sMarketName do not apply here.
        if ( _bDebug )
        {
            logMessage("PatchEngineImpl.meetsUnmetRequirements: start");
        }
        if ( vInstalled == null )
        {
            return false;
        }


        if ( _bDebug )
        {
            // _vUnmetRequirements must be set before this is called, or the NullPointerException
            // thrown in debug mode escapes; outside debug the same fault is caught below and
            // returns false.
            logMessage("PatchEngineImpl.meetsUnmetRequirements: this has >" + new Integer(_vUnmetRequirements.size()).toString()  + "< unmet requirements");
        }

        try
        {
            Enumeration e = _vUnmetRequirements.elements();
            String sOneRequirement = null;
            String sORReqirement = null;
            String sORRequireMarket = null;
            String sSingleRequireMarket = null;
            // bContinue stays true only when the requirement list is empty, so an empty list
            // returns true.
            boolean bContinue = true;
            // bFoundMatch is reset for each requirement, so only the last requirement processed
            // decides the result after the loop.
            boolean bFoundMatch = false;

            while (e.hasMoreElements()) {
                sOneRequirement = (String) e.nextElement();
                if ( _bDebug )
                {
                    logMessage("PatchEngineImpl.meetsUnmetRequirements: requirements >" + sOneRequirement  + "<");
                }

                // is it an or list?
                if (sOneRequirement.indexOf( "|" ) != -1 )
                {
                    StringTokenizer st = new StringTokenizer(sOneRequirement, "|" );
                    bFoundMatch = false;
                    while (st.hasMoreElements())
                    {
                        sORReqirement = (String) st.nextElement();
                        if ( _bDebug )
                        {
                            logMessage("PatchEngineImpl.meetsUnmetRequirements: or requirement >" + sORReqirement  + "<");
                        }
                        // A token without "MARKET:" applies to all markets.
                        sORRequireMarket = "ALL";  // default if we dont find a break down

                        if ( sORReqirement.indexOf(":") != -1 )
                        {
                            int nLoc = sORReqirement.indexOf(":");
                            sORRequireMarket = sORReqirement.substring(0,nLoc);
                            sORReqirement = sORReqirement.substring(nLoc+1);
                        }
                        if ( _bDebug )
                        {
                            logMessage("PatchEngineImpl.requirementsMet: sORReqirement >" + sORReqirement +
                                    "< sORRequireMarket =" + sORRequireMarket);
                        }

                        // check to see whether the market matches
                        // if there is no match, then next loop through or list
                        if ( ( ! sORRequireMarket.equalsIgnoreCase( "ALL" ))    &&
                             ( ! sORRequireMarket.equalsIgnoreCase( _sMarket )) &&
                             ( ! sORRequireMarket.equalsIgnoreCase( _sMarketName )))
                        {
                            // A token for another market is skipped; if every token is skipped,
                            // bFoundMatch stays false.
                            continue;
                        }

                        Enumeration installed = vInstalled.elements();
                        bContinue = false;
                        while (installed.hasMoreElements())
                        {
                            Object oInstalled = (String) installed.nextElement();
                            if ( _bDebug )
                            {
                                logMessage("PatchEngineImpl.meetsUnmetRequirements: or requirement >" + sORReqirement  + "< == >" + (String)oInstalled + "< ?");
                            }
                            String sLabel = (String)oInstalled;

                            // Labels are compared case-sensitively, while markets are compared
                            // ignoring case.
                            if ( sLabel.equals(sORReqirement))
                            {
                                if ( _bDebug )
                                {
                                    logMessage("PatchEngineImpl.meetsUnmetRequirements: or requirement >" + sORReqirement  + "< == >" + (String)oInstalled + "< yes");
                                }
                                bFoundMatch = true;
                                break;
                            }
                        }  // end of installed while loop
                        if ( bFoundMatch )
                        {
                            break;
                        }

                    } // for one token in or list
                }
                else
                {
                    Enumeration installed = vInstalled.elements();
                    bFoundMatch = false;
                    String sOneRequirement2 = new String(sOneRequirement);
                    if ( _bDebug )
                    {
                        logMessage("PatchEngineImpl.meetsUnmetRequirements: init sSingleRequirement=" + sOneRequirement2);
                    }
                    sSingleRequireMarket = "ALL";  // default if we dont find a break down
                    if ( sOneRequirement2.indexOf(":") != -1 )
                    {
                        int nLoc = sOneRequirement2.indexOf(":");
                        sSingleRequireMarket = sOneRequirement2.substring(0,nLoc);
                        sOneRequirement2 = sOneRequirement2.substring(nLoc+1);
                    }
                    if ( _bDebug )
                    {
                        logMessage("PatchEngineImpl.meetsUnmetRequirements: sSingleRequireMarket=" + sSingleRequireMarket + 
                                   " sSingleRequirement=" + sOneRequirement2);
                    }

                    // check to see whether the market matches
                    // if there is no match, the requirement does not apply here
                    if ( ( ! sSingleRequireMarket.equalsIgnoreCase( "ALL" ))    &&
                         ( ! sSingleRequireMarket.equalsIgnoreCase( _sMarket )) &&
                         ( ! sSingleRequireMarket.equalsIgnoreCase( _sMarketName )))
                    {
                        // A single requirement for another market counts as met and ends the whole
                        // scan, so any requirements after it are never checked.
                        bFoundMatch = true;
                        break;
                    }
                    bContinue = false;
                    while (installed.hasMoreElements())
                    {
                        String sInstalled = (String) installed.nextElement();
                        if (sInstalled.equals(sOneRequirement2))
                        {
                            bFoundMatch = true;
                            break;

                        }
                    }

                }

            }  // for the requirements list

            if ( bFoundMatch )
            {
                return true;
            }
            if ( bContinue )
            {
                return true;
            }

            else
            {
                return false;
            }

        }  // try

        catch (Exception ex)
        {
            // Any exception, including a non-String element, is reported as unmet rather than
            // thrown.
            return false;
        }

    } // meetsUnmetRequirements

    // returns the vUnmetrequirements list
    // if user calls getUnmetRequirements then its up to them to report the information
    public Vector getUnmetRequrements()
    {

        return _vUnmetRequirements;
    }


    // updates the config files to record the installed language pack or patch
    public boolean updateConfigFiles()
    {
        boolean retVal = true;

        // The engine checks are written out one by one instead of using EngineCompatible; a new
        // compatible version must be added both here and in _sCompatibleVersions.
        if ( _sEffectiveEngine.equals("1.1") || _sEffectiveEngine.equals("1.2") || _sEffectiveEngine.equals("1.3") || _sEffectiveEngine.equals("1.4") || _sEffectiveEngine.equals("1.5") || _sEffectiveEngine.equals("1.6") )
        {
            if (_sType.equals("ds_lang_pack"))
            {
                try
                {
                    String strInstalledLangs = null;
                    PropertyFileWrapper propsWrapper = new PropertyFileWrapper();
                    // _sVerifyPropertiesFile and _sLanguageTag must be set, and
                    // installed_languages must exist, because StringTokenizer rejects a null
                    // string.
                    propsWrapper.load( _sVerifyPropertiesFile );

                    // update the values for the specificlanguage
                    propsWrapper.setValue( "version_" + _sLanguageTag, _sManifestVersion );
                    propsWrapper.setValue( "messages_" + _sLanguageTag, _sDisplay);

                    // update the accumulative list of installedLangs
                    strInstalledLangs = propsWrapper.getValue( "installed_languages" );
                    boolean bAlreadyExist = false;
                    StringTokenizer st = new StringTokenizer(strInstalledLangs, ",");
                    String t = null;
                    while (st.hasMoreElements())
                    {
                        t = st.nextToken();
                        if (t.equals(_sLanguageTag) )
                        {
                            bAlreadyExist = true;
                            break;
                        }
                    }
                    if ( bAlreadyExist == false )
                    {
                        // The tag is appended with a leading comma, so an empty list stores
                        // ",tag".
                        strInstalledLangs += "," + _sLanguageTag;
                        propsWrapper.setValue( "installed_languages", strInstalledLangs );
                    }

                    propsWrapper.store(_sVerifyPropertiesFile);

                }
                catch (Exception e)
                {
                    retVal = false;
                    appendPatchErrorMsg("PatchEngineImpl.updateConfigFiles: caught Exception = >" + e.getMessage() + "< _sType=" + _sType);

                }
            }
            else if (_sType.equals("ds_patch"))
            {
                try
                {
                    // update version
                    if ( ( _sPatchVersionString != null ) && (! _sPatchVersionString.equals("")))
                    {
                        String strAmberFile = _sDocuShareHome + File.separator + "config"
                        + File.separator + "amber.properties";
                        String strCommonFile = _sDocuShareHome + File.separator + "config"
                        + File.separator + "DSCommon.properties";

                        PropertyFileWrapper propsWrapper = new PropertyFileWrapper();
                        propsWrapper.load( strCommonFile );
                        propsWrapper.setValue( "version", _sPatchVersionString);
                        // More than one OS flag may be set, and each one that is set writes its
                        // own build key.
                        if ( _bIsWindows )
                        {
                            propsWrapper.setValue( "buildWin32", _sPatchVersionString );
                        }
                        if ( _bIsSolaris )
                        {
                            propsWrapper.setValue( "buildSolaris", _sPatchVersionString );
                        }
                        if ( _bIsLinux )
                        {
                            propsWrapper.setValue( "buildLinux", _sPatchVersionString );
                        }
                        propsWrapper.store(strCommonFile);

                        propsWrapper = new PropertyFileWrapper();
                        propsWrapper.load( strAmberFile );
                        propsWrapper.setValue( "amber_version", _sPatchVersionString);
                        propsWrapper.store(strAmberFile);
                    }

                    else
                    {
                        PropertyFileWrapper propsWrapper = new PropertyFileWrapper();
                        propsWrapper.load( _sVerifyPropertiesFile );
                        String strPatchesInstalled = propsWrapper.getValue( "patchesInstalled" );

                        boolean bAlreadyInstalled = false;
                        // Like installed_languages, patchesInstalled must already exist, or the
                        // tokenizer throws and the method returns false.
                        StringTokenizer st = new StringTokenizer(strPatchesInstalled, ",");
                        String t = null;

                        while (st.hasMoreElements())
                        {
                            t = st.nextToken();

                            if (t.equals(_sPatchTag) )
                            {
                                bAlreadyInstalled = true;
                                break;

                            }
                        }

                        if ( bAlreadyInstalled == false )
                        {
                            String strNewPatchesInstalled = "";
                            if ( ( strPatchesInstalled == null )||( strPatchesInstalled.equals("")))
                            {
                                strNewPatchesInstalled = _sPatchTag;
                            }
                            else
                            {
                                strNewPatchesInstalled = strPatchesInstalled + "," + _sPatchTag;
                            }

                            // rebuild the list without empty or "null" entries
                            StringTokenizer StrToken = new StringTokenizer( strNewPatchesInstalled, ",");
                            String sT = null;
                            String sNewPatchInstalled = "";
                            boolean bFirst = true;
                            while( StrToken.hasMoreElements())
                            {
                                sT = StrToken.nextToken();
                                if (( sT == null)||(sT.length() < 1))
                                {
                                    continue;
                                }
                                sT = sT.trim();
                                if ((sT == null)||(sT.length() <= 0)||(sT.equalsIgnoreCase("null")))
                                {
                                    continue;
                                }
                                if ( bFirst )
                                {
                                    sNewPatchInstalled = sT;
                                    bFirst = false;
                                }
                                else
                                {
                                    sNewPatchInstalled += "," + sT;
                                }
                            }

                            propsWrapper.setValue( "patchesInstalled", sNewPatchInstalled );
                            propsWrapper.store(_sVerifyPropertiesFile);
                        }

                    }
                    // This runs after the update above and empties patchesInstalled, undoing a
                    // patch tag recorded just before.
                    if ( _bClearPatchList == true)
                    {
                        PropertyFileWrapper propsWrapper = new PropertyFileWrapper();
                        propsWrapper.load( _sVerifyPropertiesFile );
                        propsWrapper.setValue( "patchesInstalled", "" );
                        propsWrapper.store(_sVerifyPropertiesFile);

                    }
                }
                catch (Exception e)
                {
                    retVal = false;
                    appendPatchErrorMsg("PatchEngineImpl.updateConfigFiles: caught Exception = >" + e.getMessage() + "< _sType=" + _sType);

                }

            }
        }

        return retVal;
    }

    public String getLanguageKey()
    {
        return _sLanguageKey;
    }
    public String [] getTypes ()
    {
        return _sTypes;
    }
    public String getLanguageTag ( )
    {
        return _sLanguageTag;
    }

    /**
     * _sType must be non-null. Unknown types fall back to the bare manifest version.
     */
    public String getTag (  )
    {
        if ( _sType.equals( "ds_lang_pack" ))
        {
            return _sLanguageTag;
        }
        else if ( _sType.equals("ds_patch"))
        {
            return _sPatchTag;
        }
        else if ( _sType.equals("ds_upgrade"))
        {
            return "update-" + _sManifestVersion;
        }
        else if ( _sType.equals("ds_downgrade"))
        {
            return "downgrade-" + _sManifestVersion;
        }
        else if ( _sType.equals("ds_maintainance"))
        {
            return "maintain-" + _sManifestVersion;
        }
        else if ( _sType.equals("ds_web_upgrade"))
        {
            return "web-" + _sManifestVersion;
        }
        else if ( _sType.equals("ds_license"))
        {
            return "license-" + _sManifestVersion;
        }
        return _sManifestVersion;


    }

    public String getJarEngineRequired() { return _sEngineNeeded; }
    public String getEffectiveEngine() { return _sEffectiveEngine; }
    public String getEffectiveServer() { return _sEffectiveServer; }
    public String getEffectivePack() { return _sEffectivePack; }


    /**
     * The match is exact, so "1.60" or " 1.6" is not accepted.
     */
    public boolean EngineCompatible ( String sEngine )
    {
        boolean bValid = false;

        for (int m = 0; m < _sCompatibleVersions.length;m++ )
        {
            if ( sEngine.equals(_sCompatibleVersions[m]))
            {
                bValid = true;
                break;
            }
        }
        return bValid;
    }

    // sets the current database type
    public void setCurrentDatabase( String sDatabase )
    {
      _sCurrentDatabase = sDatabase;
      return;
    }

    public void setOSArchitecture( String sArchitecture )
    {
      _sOSArchitecture = sArchitecture;
      return;

    }

    public void setJDKArchitecture( String sArchitecture )
    {
      _sJDKArchitecture = sArchitecture;
      return;

    }

    // set the compatible version. if the version provided is a compatible version
    // number for this curent engine then return true else return false
    public boolean setCompatibleVersion(String sVersion)
    {
        boolean bValid = false;

        // is the provided version a compatible one
        if (EngineCompatible(sVersion) )
        {
            // An incompatible version is rejected, and the previously stored value stays
            // unchanged.
            _sCompatibleVersion = sVersion;
            bValid = true;
        }
        return bValid;

    }  // setCompatibleVersion method

    // get the currentDatabase type
    //--------------------------------------
    public String getCurrentDatabase()
    {
        return _sCurrentDatabase;
    }

    // sets the variable for debug mode true false
    public void setDebug(boolean bDebug)
    {
        _bDebug = bDebug;

    }

    // gets the boolean value for debug
    public boolean getDebug()
    {
        return _bDebug;
    }

    // sets the variable for overwrite true false
    public void setOverWrite(boolean bOverWrite)
    {
        _bOverWrite = bOverWrite;

    }

    // gets the overwrite true false
    public boolean getOverWrite()
    {
        return _bOverWrite;
    }

    // sets the variable for backup true false
    public void setBackUp(boolean bBackUp)
    {
        _bBackUp = bBackUp;

    }
    // gets the backup true false
    public boolean getBackUp()
    {
        return _bBackUp;
    }
    // return the fileName for where to backup the file
    public String getBackupName(String strPath, String strExtension)
    {
        boolean bGoodName = false;
        int nCount = 0;

        // Example: when "a.bak" exists the candidates are "a0.bak", "a1.bak" and so on, taking the
        // first free name. The count is placed directly before the extension, with no separator.
        File fMasterBackupFile = new File(strPath + "." + strExtension);

        if ( !fMasterBackupFile.exists() )
        {

            bGoodName = true;
        }
        // When the master name is free, the returned path has no extension. The caller gets
        // strPath itself, not strPath plus "." and the extension.
        String strNewPath = strPath;
        while ( bGoodName == false )
        {
            strNewPath = strPath + ( Integer.toString(nCount));
            strNewPath = strNewPath + "." + strExtension;

            File auxBackupFile = new File(strNewPath);

            if(auxBackupFile.exists())
            {
                nCount++;
            }
            else
            {
                bGoodName = true;
            }
        }

        return strNewPath;
    }
    // this is the version of this installation engine
    public String getEngineVersion( )
    {
        // Keep this in step with the highest entry of _sCompatibleVersions and the list in
        // updateConfigFiles.
        return "1.6";
    }

    // this passes in the name of the current version
    // and checks to see if the jar supports upgrades from that version
    public boolean worksWith( String sVersion)
    {
        boolean bValid = false;
        // _vWorksWith must be set and hold only Strings; matching is exact and case-sensitive.
        Enumeration e = _vWorksWith.elements();

        while (e.hasMoreElements())
        {
            Object oWork = e.nextElement() ;
            String sWorks = (String) oWork;
            if ( sWorks.equals(sVersion) )
            {
                bValid = true;
                break;
            }
        }

        return bValid;
    }

    // retuns the version number taken from the manifest of the jar archive
    public String getJarVersion( )
    {
        return _sManifestVersion;
    }

    // returns the Display (label);
    public String getDisplay( )
    {
        return _sDisplay;
    }

    // returns true if the license is verified and matches
    public boolean isLicensed( )
    {
        return _bLicense;
    }

    // returns true if this instance is valid
    public boolean isValid( )
    {
        return _bIsValid;
    }

    // returns the jar that was passed into this instance
    public String getJarLocation ()
    {
      return _sPatchJar;

    }
}
