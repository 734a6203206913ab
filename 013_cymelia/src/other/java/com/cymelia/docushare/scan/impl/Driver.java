/*
 * Stores each ':'-separated token of a string in a properties file under a prefix plus slot
 * number, and reads the tokens back. what writes 2n slots: n real entries, each the CRC32 text of
 * the token plus the first two characters of DatabaseCycleCount with the token's two characters
 * inserted at positions taken from connectCodes, and n random numeric decoys. how walks the slots
 * through restorePart, keeping only entries whose remainder matches a recomputed checksum. when
 * replaces DatabaseCycleCount, so entries written earlier restore only if the new value starts
 * with the same two digits.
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
   // Two digit insertion positions (first char, second char) for each stored entry
   private static  String [] connectCodes =
      { "01","45","34","21","35","54","23","62","72","82",
        "10","54","43","12","53","45","32","26","27","28",
        "26","37","49","62","72","74","39","62","36","35",
        "62","73","94","26","27","47","93","26","63","53",
        "12","56","54","32","64","65","43","73","83","93"};


   /**
    * Shared by what and when; it picks both the kind of each slot and the decoy values.
    */
   private static Random random = new Random();


   /**
    * Returns the CRC32 of the string's bytes, a value from 0 to 4294967295, so its decimal text
    * has 1 to 10 digits.
    */
   public static long connect( String sBuffer )
   {
      long lResult;

      lResult = computeChecksum(new CRC32(), sBuffer);

      return( lResult);
   }


   private static long computeChecksum(Checksum checksum, String sBuffer)
   {
      byte[] b;
      int i;

      // Uses the platform default charset, so a non-ASCII token may checksum differently on hosts
      // whose default charset differs.
      b = sBuffer.getBytes();
      for (i = 0; i < b.length; i++)
      {
         checksum.update(b[i]);
      }
      return checksum.getValue();
   }


   /**
    * Stores each ':' separated token of sInput, hidden inside its checksum,
    * mixed at random positions with the same number of decoy entries.
    */
   public static void what( String sInput,
                            String sPrefix,
                            String sFile)
                            throws IOException, FileNotFoundException
   {
      Putter pr = new Putter();

      // A missing file leaves the map empty and store later creates it; entries already in an
      // existing file are kept and written back.
      try
      {
         pr.load( sFile);
      }
      catch ( FileNotFoundException fnfe )
      {
      }

      boolean [] bArray;

      int  nGoodCount = 0;
      int  nBadCount  = 0;

      boolean bFinished = false;
      StringTokenizer sTok = new StringTokenizer(sInput, ":");
      int nNumTokens = sTok.countTokens();

      // One slot per token and one per decoy; each pass raises exactly one count and neither can
      // pass n, so the loop ends with exactly n slots of each kind. connectCodes has 50 entries,
      // so sInput may hold at most 25 tokens.
      bArray    = new boolean[nNumTokens * 2];
      for(int i=0; i < (nNumTokens * 2); i++)
      {
         bFinished = false;
         // Values 5 to 9 ask for a real slot and 0 to 4 for a decoy; when the asked kind is
         // already full, the fallback below gives the slot the other kind.
         int nIndex = random.nextInt(10);
         if ( nIndex >= 5 )
         {
            if ( nGoodCount < nNumTokens )
            {
               nGoodCount += 1;
               bFinished = true;
               bArray[i] = true;
            }
         }
         if ( nIndex < 5 )
         {
            if ( nBadCount < nNumTokens )
            {
               nBadCount += 1;
               bFinished = true;
               bArray[i] = false;
            }
         }
         if ( !bFinished )
         {
            if ( nGoodCount  >= nNumTokens &&
                 nBadCount   <  nNumTokens )
            {
               nBadCount += 1;
               bArray[i] = false;
            }
            else
            if ( nBadCount   >= nNumTokens &&
                 nGoodCount  <  nNumTokens )
            {
               nGoodCount += 1;
               bArray[i] = true;
            }
            else
            {
               System.out.println("******* error ****************");
            }
         }
      }

      // Read once; its first two characters are appended to every token before checksumming, so
      // the config file must hold DatabaseCycleCount with at least two characters.
      String sCycleCount = readCycleCount();

      for(int i=0; i < (nNumTokens * 2); i++)
      {
         // Real slots take tokens in input order, so how, reading slots upward, joins them in the
         // same order.
         if ( bArray[i] == true )
         {
            String sTok1 = (String)sTok.nextElement();
            // restorePart checks against the two stored characters only, so a token must be
            // exactly two characters long to be read back.
            String sTok2 = new StringBuffer().append(sTok1).append(sCycleCount.substring(0, 2)).toString();
            long lCheckSum = connect( sTok2 );
            String sCheckSum = Long.toString(lCheckSum);
            String sConnects = connectCodes[i];
            String sMarker1 = sConnects.substring(0,1);
            String sMarker2 = sConnects.substring(1,2);

            // Each connectCodes entry holds two single digits: where to insert the token's first
            // character into the checksum text, then where to insert its second into that result.
            int nMarker1 = new Integer(sMarker1 ).intValue();
            int nMarker2 = new Integer(sMarker2 ).intValue();

            // With code 45, checksum text 1234567890 and token ab, inserting a at 4 gives
            // 1234a567890, then b at 5 gives 1234ab567890; a position past the current length
            // makes substring throw.
            String sTemp = sCheckSum.substring(0,nMarker1);
            sTemp = sTemp + sTok1.substring(0,1);
            sTemp = sTemp + sCheckSum.substring(nMarker1);

            String sTemp2 = sTemp.substring(0, nMarker2);
            sTemp2 = sTemp2 + sTok1.substring(1,2);
            sTemp2 = sTemp2 + sTemp.substring(nMarker2);

            sTemp   = sTemp2;
            // The key is sPrefix followed by the slot number, for example prefix k and slot 3 give
            // k3.
            pr.setValue( new StringBuffer().append(sPrefix).append(Integer.toString(i)).toString(), sTemp);
         }
         else
         {
            int nRandom = 0;

            // Draws until the value reaches 10000000, so nRandom ends between 10000000 and
            // 99999998, always eight digits.
            while(nRandom < 10000000)
            {
               nRandom = random.nextInt(99999999);
            }
            Long lRand = new Long(Integer.toString(nRandom));
            // Scaled decoys fall between 42340000000 and 423399991532, 11 or 12 digits, close in
            // length to a real entry of up to 12 characters.
            lRand = lRand.longValue() * 4234;
            
            String sRandomThing = Long.toString(lRand);
            if ( sRandomThing.length() > 14 )
            {
               sRandomThing = sRandomThing.substring(0,14);
            }

            pr.setValue( new StringBuffer().append(sPrefix).append(Integer.toString(i)).toString(), sRandomThing);
         }
      }
      pr.store( sFile);
   }

   /**
    * Reads back the tokens stored by what, skipping the decoy entries,
    * and returns them joined with ':'.
    */
   public static String how( String sPrefix,
                             int    nCount,
                             String sFile)
                             throws IOException, FileNotFoundException
   {
      String  sDestable   = null;
      String  sResult     = null;

      Putter pr = new Putter();
      // Unlike in what, a missing file throws FileNotFoundException here.
      pr.load( sFile);

      String sOrig = null;

      // nCount should be twice the number of stored tokens so every slot written by what is
      // visited.
      for(int i=0; i<nCount; i++)
      {
         sOrig = pr.getValue( new StringBuffer().append(sPrefix).append(Integer.toString(i)).toString() );

         // Null for a decoy, unless by chance its digits pass the checksum comparison.
         sDestable = restorePart( sOrig, i );

         if ( sDestable != null )
         {
            if ( sResult == null )
            {
               sResult = sDestable;
            }
            else
            {
               sResult += ":" + sDestable;
            }
         }
      }
      // Null when no slot restores.
      return sResult;
   }

   /**
    * Replaces DatabaseCycleCount in the install config with a new random eight-digit value,
    * keeping the file's other entries.
    */
   public static void when()
                                 throws IOException
   {
      String sFile = System.getProperty("com.cymelia.docushare.install");

      sFile += File.separator + "config" + File.separator + "DSCommon.properties";

      Putter pr = new Putter();

      try
      {
        pr.load( sFile);
      }
      catch ( FileNotFoundException fnfe )
      {
      }

      int    nRandom = 0;

      while(nRandom < 10000000)
      {
         nRandom = random.nextInt(99999999);
      }

      Long lRand = new Long(Integer.toString(nRandom));

      String sRandomThing = Long.toString(lRand);
      if ( sRandomThing.length() > 14 )
      {
         sRandomThing = sRandomThing.substring(0,14);
      }

      pr.setValue("DatabaseCycleCount", sRandomThing);
      pr.store( sFile);
   }

   /**
    * Returns null when the config file is missing or lacks DatabaseCycleCount; callers take the
    * first two characters of the result.
    */
   private static String readCycleCount( )
                                 throws IOException
   {
      String  sParts = null;
      String  sFile = System.getProperty("com.cymelia.docushare.install");

      sFile += File.separator + "config" + File.separator + "DSCommon.properties";

      Putter pr = new Putter();
      try
      {
         pr.load( sFile );
         sParts = pr.getValue( "DatabaseCycleCount" );
      }
      catch ( FileNotFoundException fnfe )
      {
      }

      return sParts;
   }

   /**
    * Same steps as restorePart, printing each intermediate value to standard output.
    */
   private static String restorePartDebug( String sValue,
                                      int    nIndex )
                                      throws IOException
   {
      System.out.println("Driver.destable: start");

      System.out.println("Driver.destable: sValue >" + sValue + "<");

      //** Read the stored database cycle count
      String sParts = readCycleCount();

      System.out.println("Driver.destable: sParts >" + sParts + "<");

      String  sCon1Char   = null;
      String  sCon2Char   = null;
      String  sResult     = null;
      String  sCheck      = null;

      int nCon1Char = 0;
      int nCon2Char = 0;

      nCon1Char = new Integer(connectCodes[nIndex].substring(0,1)).intValue();

      nCon2Char = new Integer(connectCodes[nIndex].substring(1,2)).intValue();

      //** strip off the second data marker
      sCon2Char = sValue.substring(nCon2Char,nCon2Char + 1);

      sValue = sValue.substring(0,nCon2Char) + sValue.substring( nCon2Char + 1);
      System.out.println("Driver.destable: sValue >" + sValue + "<");

      //** strip off the first data marker
      sCon1Char = sValue.substring(nCon1Char,nCon1Char + 1);

      sValue = sValue.substring(0,nCon1Char) + sValue.substring(nCon1Char + 1);
      System.out.println("Driver.destable: sValue >" + sValue + "<");

      //** rebuild the original token
      String sToken = sCon1Char + sCon2Char;
      System.out.println("Driver.destable: sValue >" + sToken + "<");
      String sTestIt = sToken + sParts.substring(0,2);
      System.out.println("Driver.destable: sTestIt >" + sTestIt + "<");

      long lCheckSum = connect( sTestIt );
      sCheck = Long.toString(lCheckSum);
      System.out.println("Driver.destable: sCheck >" + sCheck + "<");

      if ( sCheck.equals(sValue) )  sResult = sToken;

      System.out.println("Driver.destable: sResult >" + sResult + "<");
      return( sResult);
   }


   /**
    * Removes the two embedded token characters from sValue and returns them
    * if the remainder is their checksum, otherwise null.
    */
   private static String restorePart( String sValue,
                                      int    nIndex )
                                      throws IOException
   {
      //** Read the stored database cycle count
      String sParts = readCycleCount();

      String  sCon1Char   = null;
      String  sCon2Char   = null;
      String  sResult     = null;
      String  sCheck      = null;

      int nCon1Char = 0;
      int nCon2Char = 0;

      // Removal runs in reverse of insertion: the second character sits at nCon2Char in the stored
      // text, and only after it is taken out does the first sit at nCon1Char; with code 45 and
      // 1234ab567890, removing index 5 gives 1234a567890, then index 4 gives 1234567890.
      nCon1Char = new Integer(connectCodes[nIndex].substring(0,1)).intValue();

      nCon2Char = new Integer(connectCodes[nIndex].substring(1,2)).intValue();

      //** strip off the second data marker
      sCon2Char = sValue.substring(nCon2Char,nCon2Char + 1);

      sValue = sValue.substring(0,nCon2Char) + sValue.substring( nCon2Char + 1);

      //** strip off the first data marker
      sCon1Char = sValue.substring(nCon1Char,nCon1Char + 1);

      sValue = sValue.substring(0,nCon1Char) + sValue.substring(nCon1Char + 1);

      //** rebuild the original token
      String sToken = sCon1Char + sCon2Char;
      // Must use the same two cycle-count characters as what, read fresh from the config file on
      // each call.
      String sTestIt = sToken + sParts.substring(0,2);

      long lCheckSum = connect( sTestIt );
      sCheck = Long.toString(lCheckSum); 

      // The comparison is on decimal text, so the remainder must equal the checksum digit for
      // digit.
      if ( sCheck.equals(sValue) )  sResult = sToken;

      return( sResult);
   }
}
