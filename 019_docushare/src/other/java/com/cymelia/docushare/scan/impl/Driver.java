/*
 * Hides a colon-separated list of two-character tokens in a properties file and recovers it.
 * what() stores the tokens under twice as many numbered keys (root plus slot index). Each real
 * token becomes a CRC32 checksum with its two characters inserted at positions from sConnect, and
 * every other slot gets random digits. how() walks the same keys and uses unscramble() to keep
 * only slots whose checksum verifies. Both sides mix in the first two characters of
 * DatabaseCycleCount, which when() writes, so that value must not change between writing and
 * reading.
 */
package com.cymelia.docushare.scan.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class Driver
{


	/**
	 * Entry i holds two single-digit insert positions for slot i: the first digit places the
	 * token's first character, then the second digit places its second character in the
	 * already-lengthened string.
	 */
	private static String [] sConnect = { "01",
										  "45",
										  "34",
										  "21",
										  "35",
										  "54",
										  "23",
										  "62",
										  "72",
										  "82",
										  "10",
										  "54",
										  "43",
										  "12",
										  "53",
										  "45",
										  "32",
										  "26",
										  "27",
										  "28",
										  "26",
										  "37",
										  "49",
										  "62",
										  "72",
										  "74",
										  "39",
										  "62",
										  "36",
										  "35",
										  "62",
										  "73",
										  "94",
										  "26",
										  "27",
										  "47",
										  "93",
										  "26",
										  "63",
										  "53",
										  "12",
										  "56",
										  "54",
										  "32",
										  "64",
										  "65",
										  "43",
										  "73",
										  "83",
										  "93" };
										  

	private static Random rGen = new Random();

	public Driver() {  	}


	/**
	 * Returns the CRC32 of the string's default-charset bytes, a value from 0 to 2^32-1, so its
	 * decimal form has at most 10 digits.
	 */
	public static long connect( String sValue )
	{
		CRC32 oFactory = new CRC32();

		long lResult = computeChecksum( oFactory, sValue );

		return( lResult );
	}


	private static long computeChecksum( Checksum oFactory, String sValue )
	{

		byte [] bytes = sValue.getBytes();

		for( int i=0; i < bytes.length; i++ )
		{
			oFactory.update( bytes[i] );
		}

		return( oFactory.getValue() );
	}



	public static void what( String sString, String sRoot, String sPut ) throws IOException, FileNotFoundException
	{

		Putter oPutter = new Putter();

		// If sPut does not exist then no need to
		// worry about things.

		try
		{

			// A missing file just means starting from an empty set; keys already in an existing
			// file are kept unless a slot key overwrites them.
			oPutter.load(sPut);

		}
		catch ( FileNotFoundException EPut )
		{ }

		int iGood = 0, iBad = 0;
		boolean bUsed = false;
		StringTokenizer st = new StringTokenizer( sString, ":" );

		int ike  = st.countTokens();
		// There are twice as many slots as tokens: one real slot and one decoy slot per token.
		int jim = ike * 2;

		boolean [] bUse = new boolean[jim];

		// Each pass raises exactly one of iGood or iBad, and each is capped at ike. The loop
		// therefore ends with exactly ike real and ike decoy slots in random order, and the error
		// branch cannot run.
		for ( int i=0; i < jim; i++ )
		{

			bUsed = false;

			int iCount = rGen.nextInt( 10 );

			if ( ( iCount >= 5 ) && ( iGood < ike ) )
			{
				iGood++;
				bUsed = true;
				bUse[i] = true;
			}

			if ( ( iCount < 5 ) && ( iBad < ike ) )
			{
				iBad++;
				bUsed = true;
				bUse[i] = false;
			}

			if ( !bUsed )
			{
				if ( ( iGood >= ike ) && ( iBad < ike ) )
				{
					iBad++;
					bUse[i] = false;
				}
				else if ( ( iBad >= ike ) && ( iGood < ike ) )
				{
					iGood++;
					bUse[i] = true;
				}
				else
				{
					System.out.println( "******* error ****************" );

				}

			}

		}

		String sParts = readCycleCount();

		for ( int i=0; i < jim; i++ )
		{
			if ( bUse[i] )
			{
				// Tokens are taken in order at the real slots, so how() rebuilds them in their
				// original order.
				String sPart = (String)st.nextElement();

				// Only tokens of exactly two characters can be recovered, because unscramble()
				// rebuilds just two characters before checksumming.
				String sTest = sPart + sParts.substring( 0, 2 );

				long lValue = connect( sTest );

				String sValue = Long.toString( lValue );

				String sFirst  = sConnect[i].substring( 0, 1 );
				String sSecond = sConnect[i].substring( 1, 2 );

				int iFirst  = new Integer( sFirst ).intValue();
				int iSecond = new Integer( sSecond ).intValue();

				String sFinished = sValue.substring( 0, iFirst ) + sPart.substring( 0, 1 ) + sValue.substring( iFirst );
				// For example, with checksum "1234567890", positions 2 and 6 and token "AB", the
				// first insert gives "12A34567890" and the second gives "12A345B67890".
				sFinished = sFinished.substring( 0, iSecond ) + sPart.substring( 1, 2 ) + sFinished.substring( iSecond );

				oPutter.setValue( sRoot + Integer.toString( i ), sFinished );
			}
			else
			{
				int iFake = 0;

				// The loop repeats until the draw has eight digits. Multiplying by 4234 then gives
				// 11 or 12 digits (10000000 gives 42340000000), about as long as a real slot.
				while ( iFake < 10000000 )
				{
					iFake = rGen.nextInt( 99999999 );
				}

				long lFake = new Long( Integer.toString( iFake ) ).longValue();

				lFake = lFake *  4234;

				String sFake = Long.toString( lFake );

				if ( sFake.length() > 14 )
				{
					sFake = sFake.substring( 0, 14 );
				}

				oPutter.setValue( sRoot + Integer.toString( i ), sFake );
			}

		}

		// The whole merged property set overwrites sPut.
		oPutter.store(sPut);

	}

	/**
	 * iWhy is the number of slots to scan, twice the token count used by what(). sSam must exist,
	 * because load() throws if it is missing. The method returns the verified tokens joined by
	 * ":", or null if none verify.
	 */
	public static String how( String sRoot, int iWhy, String sSam ) throws IOException, FileNotFoundException
	{
		String sPete = null;

		Putter oPutter = new Putter();

		oPutter.load( sSam );

		for ( int i=0; i < iWhy; i++ )
		{
			String sWho = oPutter.getValue( sRoot + Integer.toString( i ) );

			String sWhen = unscramble( sWho, i );

			if ( sWhen != null )
			{
				if ( sPete == null )
				{
					sPete = sWhen;
				}
				else
				{
					sPete = sPete + ":" + sWhen;
				}
			}

		}

		return( sPete );

	}


	/**
	 * Writes a new random eight-digit DatabaseCycleCount into the install directory's
	 * DSCommon.properties. Slots written earlier then stop verifying unless its first two digits
	 * happen to be the same.
	 */
	public static void when() throws IOException
	{
		String sFile = System.getProperty( "com.cymelia.docushare.install" );
	
		sFile = sFile + File.separator + "config" + File.separator + "DSCommon.properties";

		Putter oPutter = new Putter();

		try
		{
			oPutter.load(sFile);
		}
		catch ( FileNotFoundException EPut )
		{ }

		int iPete = 0;

		while ( iPete < 10000000 )
		{
			iPete = rGen.nextInt( 99999999 );
		}

		long lPete = new Long( Integer.toString( iPete ) ).longValue();

		String sPete = Long.toString( lPete );

		if ( sPete.length() > 14 )
		{
			sPete = sPete.substring( 0, 14 );
		}

		oPutter.setValue( "DatabaseCycleCount", sPete );

		oPutter.store(sFile);

	}

	/**
	 * Returns null when DSCommon.properties is missing, and also when it lacks the
	 * DatabaseCycleCount key.
	 */
	private static String readCycleCount() throws IOException
	{

		String sFile = System.getProperty( "com.cymelia.docushare.install" );

		sFile = sFile + File.separator + "config" + File.separator + "DSCommon.properties";

		Putter oPutter = new Putter();

		// If the properties file is missing then things are
		// not set up yet so just return null

		try
		{
			oPutter.load(sFile);
			return( oPutter.getValue( "DatabaseCycleCount" ) );
		}
		catch ( FileNotFoundException EPut )
		{
			return( null );
		}

	}




	/**
	 * Performs the same steps as unscramble() but prints each intermediate value to standard
	 * output.
	 */
	private static String unscrambleDebug( String sValue, int i ) throws IOException
	{

		System.out.println( "Driver.destable: start" );
		System.out.println( "Driver.destable: sValue >" + sValue + "<" );

		String sParts = readCycleCount();

		System.out.println( "Driver.destable: sParts >" + sParts + "<" );

		String sResult = null;

		int iFirst  = new Integer( sConnect[i].substring( 0, 1 ) ).intValue();
		int iSecond = new Integer( sConnect[i].substring( 1, 2 ) ).intValue();

		String sRight = sValue.substring( iSecond, iSecond+1 );

		sValue = sValue.substring( 0, iSecond ) + sValue.substring( iSecond+1 );

		System.out.println( "Driver.destable: sValue >" + sValue + "<" );

		String sLeft = sValue.substring( iFirst, iFirst+1 );

		sValue = sValue.substring( 0, iFirst ) + sValue.substring( iFirst+1 );

		System.out.println( "Driver.destable: sValue >" + sValue + "<" );

		String sTest = sLeft + sRight;

		System.out.println( "Driver.destable: sValue >" + sTest + "<" );

		String sTestIt = sTest + sParts.substring( 0, 2 );

		System.out.println( "Driver.destable: sTestIt >" + sTestIt + "<" );

		long lValue = connect( sTestIt );

		String sCheck = Long.toString( lValue );

		System.out.println( "Driver.destable: sCheck >" + sCheck + "<" );

		if ( sCheck.equals( sValue ) )
		{
			sResult = sTest;
		}

		System.out.println( "Driver.destable: sResult >" + sResult + "<" );

		return( sResult );

	}



	private static String unscramble( String sValue, int i ) throws IOException
	{

		String sParts = readCycleCount();

		String sResult = null;

		int iFirst  = new Integer( sConnect[i].substring( 0, 1 ) ).intValue();
		int iSecond = new Integer( sConnect[i].substring( 1, 2 ) ).intValue();

		// Removal runs in the reverse order of insertion, second position first. In the example
		// above, removing at 6 takes "B" and leaves "12A34567890", then removing at 2 takes "A"
		// and leaves "1234567890".
		String sRight = sValue.substring( iSecond, iSecond+1 );

		sValue = sValue.substring( 0, iSecond ) + sValue.substring( iSecond+1 );

		String sLeft = sValue.substring( iFirst, iFirst+1 );

		sValue = sValue.substring( 0, iFirst ) + sValue.substring( iFirst+1 );

		String sTest = sLeft + sRight;

		String sTestIt = sTest + sParts.substring( 0, 2 );

		long lValue = connect( sTestIt );

		String sCheck = Long.toString( lValue );

		// A decoy slot returns null unless its leftover digits happen to equal the recomputed
		// checksum.
		if ( sCheck.equals( sValue ) )
		{
			sResult = sTest;
		}

		return( sResult );

	}



}
