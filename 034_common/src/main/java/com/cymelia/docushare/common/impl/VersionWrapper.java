/*
 * Splits a dotted version string into up to five parts and compares two such versions, each paired
 * with a type label. The constructor fills the part fields once. Every getter and comparison then
 * reads those fields and parses the numeric parts on demand, so a missing or non-numeric part
 * fails only when a numeric getter or comparison reaches it. equal checks the type and the first
 * three parts, and fullEqual also checks the build level and build number. compatible applies an
 * ordered build-level rule to the language pack type and uses equal for any other type.
 */
package com.cymelia.docushare.common.impl;

import java.util.StringTokenizer;

public class VersionWrapper
{
  private String _sVersion = null;
  private String _sType = null;
  
  private String _sMajor = null;
  private String _sMinor = null;
  private String _sMaintainance = null;
  private String _sBuildLevel = null;
  private String _sBuildNumber = null;

  
  
  public VersionWrapper(String sVersion, String sType)
  {
    _sVersion = sVersion;
    _sType = sType;
    // Tokens are taken in order, so "4.0.1.P2.17" gives major 4, minor 0, maintenance 1, build
    // level P2 and build number 17; fewer parts leave the later fields null, and tokens after the
    // fifth are dropped.
    StringTokenizer st = new StringTokenizer(_sVersion, ".");
    
    int i = 0;
    while (st.hasMoreElements()) {
      // read version
      String sTemp = (String) st.nextElement();
      if (i == 0)
        _sMajor = sTemp;
      else if (i == 1)
        _sMinor = sTemp;
      else if (i == 2)
        _sMaintainance = sTemp;
      // read type information
      else if (i == 3)
        _sBuildLevel = sTemp;
      else if (i == 4)
        _sBuildNumber = sTemp;
      i++;
    }
  }
  
  
  public String getType()
  {
    return _sType;
  }
  
  
  public String getVersion()
  {
    return _sVersion;
  }
  
  
  public String getShortVersion()
  {
    // A missing part is concatenated as the text null, so "4.0" gives "4.0.null".
    return _sMajor + "." + _sMinor + "." + _sMaintainance;
  }
  
  
  // length is that of the version form "AA.BB.CC" (8) or "AA.BB.CC.DD" (11); the long form
  // adds the fourth part (build level)
  public String getShortVersion(int length)
  {
    // Any length of 9 or more appends the build level, so length 11 on "4.0.1.P2" gives
    // "4.0.1.P2".
    if (length <= 8)
      return getShortVersion();
    return getShortVersion() + "." + _sBuildLevel;
  }
  
  
  public int getVersionInt()
  {
    // Parses the whole stored string, so this succeeds only when the version has no dots and is a
    // plain integer.
    return (new Integer(_sVersion)).intValue();
  }
  
  
  public String getMajor()
  {
    return _sMajor;
  }
  
  
  public int getMajorInt()
  {
    return (new Integer(_sMajor)).intValue();
  }
  
  
  public String getMinor()
  {
    return _sMinor;
  }
  
  
  public int getMinorInt()
  {
    return (new Integer(_sMinor)).intValue();
  }
  
  
  public String getMaintainance()
  {
    return _sMaintainance;
  }
  
  
  public int getMaintainanceInt()
  {
    return (new Integer(_sMaintainance)).intValue();
  }
  
  
  public String getBuildLevel()
  {
    return _sBuildLevel;
  }
  
  
  public String getBuildLevelType()
  {
    // Letters are tested in the order A, B, C, P, and the first one found anywhere in the build
    // level wins, so "PA1" reports A; a null build level throws NullPointerException.
    if (_sBuildLevel.indexOf("A") != -1)
      return "A";
    else if (_sBuildLevel.indexOf("B") != -1)
      return "B";
    else if (_sBuildLevel.indexOf("C") != -1)
      return "C";
    else if (_sBuildLevel.indexOf("P") != -1)
      return "P";
    else
      return "UNKNOWN";
  }
  
  
  // build level is AN, where A is the first letter (P, A, etc), and N is a
  // single digit number; any other length gives -1.
  public int getBuildLevelNumber()
  {
    if (_sBuildLevel.length() == 2) {
      String sNumber = _sBuildLevel.substring(1, 2);
      // Only the second character is parsed, so "P3" gives 3, while a non-digit there, as in "PX",
      // throws NumberFormatException.
      return (new Integer(sNumber)).intValue();
    }
    return -1;
  }
  
  
  public String getBuildNumber()
  {
    return _sBuildNumber;
  }
  
  
  public int getBuildNumberInt()
  {
    return (new Integer(_sBuildNumber)).intValue();
  }


  // ignores build level and build number
  public boolean equal(VersionWrapper vw)
  {
    if (!_sType.equals(vw.getType()))
      return false;
    // Parts are compared as integers, so "4.01.0" equals "4.1.0"; a null or non-numeric part
    // throws instead of returning false.
    if (getMajorInt() != vw.getMajorInt())
      return false;
    if (getMinorInt() != vw.getMinorInt())
      return false;
    if (getMaintainanceInt() != vw.getMaintainanceInt())
      return false;
    return true;
  }
  
  
  // length as for getShortVersion(int): the long form also needs the same build level
  public boolean equal(VersionWrapper vw, int length)
  {
    if (!equal(vw))
      return false;
    if (length <= 8)
      return true;
    // The comparison handles null, so two versions that both lack a build level match, while "P2"
    // and "p2" do not.
    return (_sBuildLevel == null) ? (vw.getBuildLevel() == null) : _sBuildLevel.equals(vw.getBuildLevel());
  }
  
  
  // equal plus includes build level and build number
  public boolean fullEqual(VersionWrapper vw)
  {
    if (!_sType.equals(vw.getType()))
      return false;
    if (getMajorInt() != vw.getMajorInt())
      return false;
    if (getMinorInt() != vw.getMinorInt())
      return false;
    if (getMaintainanceInt() != vw.getMaintainanceInt())
      return false;
    // The build level is compared through its letter and digit rather than as text, so two
    // unrecognised levels such as "X12" and "Y34" both give UNKNOWN and -1 and count as equal.
    if (!getBuildLevelType().equals(vw.getBuildLevelType()))
      return false;
    if (getBuildLevelNumber() != vw.getBuildLevelNumber())
      return false;
    if (getBuildNumberInt() != vw.getBuildNumberInt())
      return false;
    return true;
  }
  
  
  // for major, minor and maintainance, must be equal
  // build level, need >= for language pack
  public boolean compatible(VersionWrapper vw)
  {
    System.out.println("VersionWrapper.compatible: start");
    System.out.println("VersionWrapper.compatable: >" + getMajor() + "< >" + getMinor() + "< >" + getMaintainance() + "< >" + getType() + "<");
    System.out.println("VersionWrapper.compatable: >" + vw.getMajor() + "< >" + vw.getMinor() + "< >" + vw.getMaintainance() + "< >" + vw.getType() + "<");

    // The try covers every parse below, so a null field or non-numeric part in either version
    // makes the method return false instead of throwing.
    try {

    if (!_sType.equals(vw.getType()))
      return false;

    if (_sType.equals("ds_lang_pack")) {
      System.out.println("VersionWrapper.compatable: one");
      if (getMajorInt() != vw.getMajorInt())
	return false;
      System.out.println("VersionWrapper.compatable: two");
      if (getMinorInt() != vw.getMinorInt())
	return false;
      System.out.println("VersionWrapper.compatable: three");
      if (getMaintainanceInt() != vw.getMaintainanceInt())
	return false;
      System.out.println("VersionWrapper.compatable: four");

      System.out.println("VersionWrapper.compatable: >" + getBuildLevelType() + "< >" + vw.getBuildLevelType() + "<");
      // With the same letter, the other version is compatible when its digit is at least this
      // one's: this B2 with vw B3 gives true, but with vw B1 it gives false; levels that are not
      // two characters long both give -1 and pass.
      if (getBuildLevelType().equals(vw.getBuildLevelType())) {
	System.out.println("VersionWrapper.compatable: test build level type number");
	int iThis = getBuildLevelNumber();
	System.out.println("VersionWrapper.compatable: this build level number >" + iThis + "<");
	int iTest = vw.getBuildLevelNumber();
	System.out.println("VersionWrapper.compatable: vm build level number >" + iTest + "<");
	if (iTest >= iThis) {
	  System.out.println("VersionWrapper.compatable: returning true");	  
	  return true;
	}
	System.out.println("VersionWrapper.compatable: returning false");	  
	return false;
      } else {
	System.out.println("VersionWrapper.compatable: test build level type letter");
        // build level types are different
        if (getBuildLevelType().equals("A")) {
          if (vw.getBuildLevelType().equals("B") ||
	      vw.getBuildLevelType().equals("C") ||
	      vw.getBuildLevelType().equals("P"))
	    return true;
          return false;
        } else if (getBuildLevelType().equals("B")) {
          if (vw.getBuildLevelType().equals("C") ||
	      vw.getBuildLevelType().equals("P"))
	    return true;
          return false;
        } else if (getBuildLevelType().equals("C")) {
          if (vw.getBuildLevelType().equals("P"))
	    return true;
          return false;
        } else if (getBuildLevelType().equals("P")) {
          return false;
        }
        return false;
      }

    } else {
      // other types use equal
      return equal(vw);
    }

    } catch (Exception e) {
      System.out.println("VersionWrapper.compatible: caught exception >" + e.getMessage() + "<");
      return false;
    }
  }
}
