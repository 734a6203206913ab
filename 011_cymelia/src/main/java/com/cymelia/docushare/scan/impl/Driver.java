/*
 * Hides a colon-separated list of values in a properties file among an equal number of random
 * decoys, then reads back only the real ones. what writes each value under a numbered key as the
 * decimal CRC-32 of the value plus a two-character salt, with the value's first two characters
 * inserted at positions taken from sConnect for that slot. how undoes the insertions through
 * destable and keeps an entry only when the checksum matches. when writes the salt that who reads,
 * so it must run first, and the salt must be unchanged for how to recover anything.
 */
package com.cymelia.docushare.scan.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Stores colon-separated values as CRC-checked entries mixed with decoy
 * entries in a properties file, and reads the checked values back.
 */
public class Driver {

    /**
     * Per-slot insertion positions: the first digit places the value's first character, the second
     * digit places its second character in the already-extended string; what and destable index it
     * by slot number.
     */
    private static String[] sConnect = { "01", "45", "34", "21", 
				         "35", "54", "23", "62", 
					 "72", "82", "10", "54", 
				         "43", "12", "53", "45", 
					 "32", "26", "27", "28",
					 "26", "37", "49", "62", 
				         "72", "74", "39", "62", 
					 "36", "35", "62", "73",
					 "94", "26", "27", "47", 
				         "93", "26", "63", "53", 
					 "12", "56", "54", "32", 
					 "64", "65", "43", "73", 
					 "83", "93" };

    /**
     * Shared by the real/decoy slot layout and the decoy numbers.
     */
    private static Random rGen = new Random();

    public static long connect(String sValue)
    {
	long lResult = Driver.doConnect(new CRC32(),sValue);
	return lResult;
    }

    private static long doConnect(Checksum checksum,String sValue)
    {
	// getBytes uses the platform default charset, so non-ASCII values can checksum differently on
	// machines with different encodings.
	byte[]	bytes = sValue.getBytes();
	for (int i = 0; i < bytes.length; i++)
	    checksum.update(bytes[i]);
	return checksum.getValue();
    }

    /**
     * Writes sString's values and decoys under keys sRoot0, sRoot1, and so on into the file sPut;
     * a missing file is ignored on load.
     */
    public static void what(String sString, String sRoot, String sPut)
	throws IOException,
	       FileNotFoundException
    {
	Putter putter = new Putter();
	try {
	    putter.load(sPut);
	}
	catch(FileNotFoundException e) {
	}

	int			iGood = 0;
	int			iBad = 0;
	boolean			bUsed = false;
	StringTokenizer		st = new StringTokenizer(sString,":");
	int			iCount = st.countTokens();
	// Twice the value count, so "ab:cd" gives four slots and keys sRoot0 to sRoot3.
	int			iSlots = iCount + iCount;
	boolean[]		bUse = new boolean[iSlots];

	// randomly spread the real values and the same number of decoys over the slots
	for (int i = 0; i < iSlots; i++) {
	    bUsed = false;
	    // Draws of 5 to 9 pick a real slot and 0 to 4 a decoy while that quota lasts; once one
	    // quota is full, the other fills the remaining slots.
	    int iCount2 = rGen.nextInt(10);
	    if ((iCount2 >= 5) && (iGood < iCount)) {
		iGood++;
		bUsed = true;
		bUse[i] = true;
	    }
	    if((iCount2 < 5) && (iBad < iCount)) {
		iBad++;
		bUsed = true;
		bUse[i] = false;
	    }
	    if(bUsed) {
		continue;
	    }
	    if((iGood >= iCount) && (iBad < iCount)) {
		iBad++;
		bUse[i] = false;
		continue;
	    }
	    if((iBad >= iCount) && (iGood < iCount)) {
		iGood++;
		bUse[i] = true;
		continue;
	    }
	    System.out.println("******* error ****************");
	}

	// Callers need at least two characters here, since its first two are appended to every value
	// before checksumming.
	String	sParts = who();

	for (int i = 0; i < iSlots; i++) {
	    if(bUse[i]) {
		// Tokens are consumed in slot order, so real values keep their original order, which how
		// relies on when joining them.
		String sPart = (String)st.nextElement();
		String sTest = sPart + sParts.substring(0,2);
		long lValue = Driver.connect(sTest);
		String sValue = Long.toString(lValue);
		String sFirst = sConnect[i].substring(0,1);
		String sSecond = sConnect[i].substring(1,2);
		int iFirst = (new Integer(sFirst)).intValue();
		int iSecond = (new Integer(sSecond)).intValue();
		// With positions "45", checksum "1234567890" and value "ab": 'a' at index 4 gives
		// "1234a567890", then 'b' at index 5 gives "1234ab567890".
		String sFinished = sValue.substring(0,iFirst) +
				   sPart.substring(0,1) + 
				   sValue.substring(iFirst);
		sFinished = sFinished.substring(0,iSecond) +
			    sPart.substring(1,2) +
			    sFinished.substring(iSecond);
		putter.setValue(sRoot + Integer.toString(i),sFinished);
		continue;
	    }
	    int iTheValue;
	    // Draws at least once and repeats until the number has eight digits (10000000 or more).
	    for(iTheValue = 0; iTheValue < 10000000;
	        iTheValue = rGen.nextInt(99999999))
		  ;
	    Long lTheValue = new Long(Integer.toString(iTheValue));
	    // The decoy is digits only, like the checksum part of a real entry, so it looks alike in
	    // the file.
	    lTheValue = new Long(lTheValue.longValue() * 4234L);
	    String sTheValue = Long.toString(lTheValue.longValue());
	    if (sTheValue.length() > 14)
		sTheValue = sTheValue.substring(0,14);
	    putter.setValue(sRoot + Integer.toString(i),sTheValue);
	    }

	putter.store(sPut);
    }

    /**
     * Reads keys sRoot0 to sRoot(iMax-1); iMax should be the slot count used by what. Decoys fail
     * the checksum and give null, so only real values are joined with ':'; returns null when none
     * match.
     */
    public static String how(String sRoot, int iMax, String sFile)
	throws IOException,
	       FileNotFoundException 
    {
	String		sResult = null;
	Putter putter = new Putter();
	putter.load(sFile);
	for(int i = 0; i < iMax; i++) {
	    String sStored = putter.getValue(sRoot + Integer.toString(i));
	    String sString = destable(sStored,i);
	    if(sString != null) {
		if(sResult == null)
		    sResult = sString;
		else
		    sResult += ":" + sString;
	    }
	}
	return sResult;
    }

    /**
     * Writes a fresh eight-digit salt, after which entries written with the old salt no longer
     * pass how's check.
     */
    public static void when() throws IOException {
	String sFile = System.getProperty("com.cymelia.docushare.install");
	sFile += File.separator +
		 "config" +
		 File.separator +
		 "DSCommon.properties";
	Putter putter = new Putter();
	try {
	    putter.load(sFile);
	}
	catch(FileNotFoundException e) {
	}

	int iTheValue;
	for(iTheValue = 0; iTheValue < 10000000;
	    iTheValue = rGen.nextInt(99999999))
	      ;
	Long lTheValue = new Long(Integer.toString(iTheValue));
	String sTheValue = Long.toString(lTheValue.longValue());
	if (sTheValue.length() > 14)
	    sTheValue = sTheValue.substring(0,14);
	putter.setValue("DatabaseCycleCount",sTheValue);
	putter.store(sFile);
    }

    /**
     * Returns null when the file is missing, which callers cannot use, since they take its first
     * two characters.
     */
    private static String who()
	throws IOException
    {
	String sFile = System.getProperty("com.cymelia.docushare.install");
	sFile += File.separator +
		 "config" +
		 File.separator +
		 "DSCommon.properties";
	Putter putter = new Putter();
	try {
	    putter.load(sFile);
	    return putter.getValue("DatabaseCycleCount");
	}
	catch(FileNotFoundException fnfe) {
	    return null;
	}
    }

    /**
     * Same steps as destable with each intermediate string printed to standard output.
     */
    private static String destable2(String sValue, int iTest)
	throws IOException
    {
System.out.println("Driver.destable: start");
System.out.println("Driver.destable: sValue >" + sValue + "<");
	String sParts = who();
System.out.println("Driver.destable: sParts >" + sParts + "<");
	String sResult = null;
	int iFirst = (new Integer(sConnect[iTest].substring(0,1))).intValue();
	int iSecond = (new Integer(sConnect[iTest].substring(1,2))).intValue();
	String sRight = sValue.substring(iSecond,iSecond + 1);
	sValue = sValue.substring(0,iSecond) + sValue.substring(iSecond + 1);
System.out.println("Driver.destable: sValue >" + sValue + "<");
	String sLeft = sValue.substring(iFirst,iFirst + 1);
	sValue = sValue.substring(0,iFirst) + sValue.substring(iFirst + 1);
System.out.println("Driver.destable: sValue >" + sValue + "<");
	String sTest = sLeft + sRight;
System.out.println("Driver.destable: sValue >" + sTest + "<");
	String sTestIt = sTest + sParts.substring(0,2);
System.out.println("Driver.destable: sTestIt >" + sTestIt + "<");
	long lValue = Driver.connect(sTestIt);
	String sCheck = Long.toString(lValue);
System.out.println("Driver.destable: sCheck >" + sCheck + "<");
	if(sCheck.equals(sValue))
	    sResult = sTest;
System.out.println("Driver.destable: sResult >" + sResult + "<");
	return sResult;
    }

    private static String destable(String sValue, int iTest)
	throws IOException
    {
	String sParts = who();
	String sResult = null;
	int iFirst = (new Integer(sConnect[iTest].substring(0,1))).intValue();
	int iSecond = (new Integer(sConnect[iTest].substring(1,2))).intValue();
	// The second character is removed first because its position was counted after the first
	// insertion; "1234ab567890" with "45" loses 'b' at 5, then 'a' at 4, leaving "1234567890".
	String sRight = sValue.substring(iSecond,iSecond + 1);
	sValue = sValue.substring(0,iSecond) + sValue.substring(iSecond + 1);
	String sLeft = sValue.substring(iFirst,iFirst + 1);
	sValue = sValue.substring(0,iFirst) + sValue.substring(iFirst + 1);
	String sTest = sLeft + sRight;
	String sTestIt = sTest + sParts.substring(0,2);
	long lValue = Driver.connect(sTestIt);
	String sCheck = Long.toString(lValue);
	// The remaining digits must equal the recomputed CRC of the two characters plus the salt,
	// which rejects decoys.
	if(sCheck.equals(sValue))
	    sResult = sTest;
	return sResult;
    }
}
