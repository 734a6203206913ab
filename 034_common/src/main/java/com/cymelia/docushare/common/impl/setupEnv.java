package com.cymelia.docushare.common.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

/*****
 *
 * This object will update the following:
 *   $DOCUSHARE_HOME/bin/setup_docushare.sh  or setup_docushare.bat
 *
 *****/


public class setupEnv
{
  // append  .hld (hold) to the file name to make temp editing file
  private final static String _TempExt = ".hld";
  // swap back to the proper name when done writing.
  private static boolean _bDebug = false;
  private static String _sHome = System.getProperty("com.cymelia.docushare.install");
  private final static String _sConfigWin = "setup_docushare.bat";
  private final static String _sConfigUnix = "setup_docushare.sh";

  public setupEnv()
  {
  }
  
  
  /**
   * Any os.name containing "win" in any case takes the Windows path; this includes "Darwin".
   */
  public boolean update()
  {
    String sFileWin = _sHome + File.separator + "bin" + File.separator + _sConfigWin;
    String sFileUnix = _sHome + File.separator + "bin" + File.separator + _sConfigUnix;
    String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
    String sPlatform = System.getProperty("os.name").toLowerCase();
    
    if (sDebug != null)
      _bDebug = new Boolean(sDebug).booleanValue();
    
    boolean bResult = false;

    if (sPlatform.indexOf("win") != -1)
      bResult = parseSetupEnvWin(sFileWin);      
    else
      bResult = parseSetupEnvUnix(sFileUnix);      
    
    return bResult;
  }


  /**
   * Copies the .bat file line by line to a ".hld" file, rewriting the DOCUSHARE_HOME line. It then
   * deletes the original and renames the copy over it. Returns false when a file cannot be
   * opened, the copy cannot be flushed and closed, or the rename fails.
   */
  private boolean parseSetupEnvWin(String sFile)
  {
    FileOutputStream fos = null;
    FileInputStream ios = null;
    InputStreamReader isr = null;
    OutputStreamWriter osw = null;
    BufferedReader br = null;
    BufferedWriter bw = null;
    String sInputFileName = new String(sFile);
    String sOutputFileName = new String(sFile + _TempExt);

    boolean bDone = false;
    String sInputLine = null;
    StringTokenizer st = null;

    try {
      ios = new FileInputStream(sInputFileName);
      isr = new InputStreamReader(ios);
      br = new BufferedReader(isr);
    } catch (Exception e) {
      return false;
    }

    try {
      fos = new FileOutputStream(sOutputFileName);
      osw = new OutputStreamWriter(fos);
      bw = new BufferedWriter(osw);
    } catch (Exception e) {
      return false;
    }

    try {
      sInputLine = br.readLine();
    } catch (IOException e) {
      bDone = true;
    }

    while (!bDone) {
      if (_bDebug)
	System.out.println(sInputLine);

      // a null line (empty file) ends the loop here
      try {
	st = new StringTokenizer(sInputLine, "=");
      } catch (Exception e) {
	bDone = true;
      }

      if (!bDone) {

	// have something in the current line
	if (st.countTokens() > 0) {
	  // A line made only of "=" characters has no tokens and is copied unchanged by the else
	  // branch.
	  String sFirstToken = st.nextToken();

	  // Matches only when the text before the first '=' is exactly "SET DOCUSHARE_HOME", ignoring
	  // case. Extra spaces, or spaces before '=', keep the line unchanged.
	  if (sFirstToken.equalsIgnoreCase("SET DOCUSHARE_HOME")) {
	    // overwrite the line
	    try {
	      bw.write("SET DOCUSHARE_HOME=" + _sHome);
	      bw.newLine();
	    } catch (Exception e) {
	    }

	  } else {
	    // write unmodified line
	    try {
	      bw.write(sInputLine);
	      bw.newLine();
	    } catch (Exception e) {
	    }
	  }

	} else {
	  // write blank line
	  try {
	    // A blank line is written back as an empty line, which keeps line positions the same.
	    bw.write(sInputLine);
	    bw.newLine();
	  } catch (Exception e) {
	  }
	}
      }

      // read from next line
      try {
	sInputLine = br.readLine();
        // A null line from readLine marks the end of the file.
        if (sInputLine == null)
  	  bDone = true;
      } catch (IOException e) {
	bDone = true;
      }
    }

    try{
      ios.close();
      // Flush happens before close so buffered lines reach the .hld file.
      bw.flush();
      bw.close();
    } catch (Exception e) {
      return false;
    }

    // replace old file with new file
    File fInputFileName = new File(sInputFileName);
    File fOutputFileName = new File(sOutputFileName);
    // The original is deleted first because renameTo can fail when the target exists on some
    // platforms. If the delete fails, both files remain.
    boolean bWorked = fInputFileName.delete();
    bWorked = fOutputFileName.renameTo(fInputFileName);

    return bWorked;
  }
  

  /**
   * Same steps as the Windows version. The key here is "DOCUSHARE_HOME" with no prefix, so a line
   * like "export DOCUSHARE_HOME=..." is left as it is.
   */
  private boolean parseSetupEnvUnix(String sFile)
  {
    FileOutputStream fos = null;
    FileInputStream ios = null;
    InputStreamReader isr = null;
    OutputStreamWriter osw = null;
    BufferedReader br = null;
    BufferedWriter bw = null;
    String sInputFileName = new String(sFile);
    String sOutputFileName = new String(sFile + _TempExt);

    boolean bDone = false;
    String sInputLine = null;
    StringTokenizer st = null;

    try {
      ios = new FileInputStream(sInputFileName);
      isr = new InputStreamReader(ios);
      br = new BufferedReader(isr);
    } catch (Exception e) {
      return false;
    }

    try {
      fos = new FileOutputStream(sOutputFileName);
      osw = new OutputStreamWriter(fos);
      bw = new BufferedWriter(osw);
    } catch (Exception e) {
      return false;
    }

    try {
      sInputLine = br.readLine();
    } catch (IOException e) {
      bDone = true;
    }

    while (!bDone) {
      if (_bDebug)
	System.out.println(sInputLine);

      // a null line (empty file) ends the loop here
      try {
	st = new StringTokenizer(sInputLine, "=");
      } catch (Exception e) {
	bDone = true;
      }

      if (!bDone) {

	// have something in the current line
	if (st.countTokens() > 0) {
	  String sFirstToken = st.nextToken();

	  // A match replaces the whole line, dropping anything after the value, such as a trailing ";
	  // export".
	  if (sFirstToken.equalsIgnoreCase("DOCUSHARE_HOME")) {
	    // overwrite the line
	    try {
	      bw.write("DOCUSHARE_HOME=" + _sHome);
	      bw.newLine();
	    } catch (Exception e) {
	    }

	  } else {
	    // write unmodified line
	    try {
	      bw.write(sInputLine);
	      bw.newLine();
	    } catch (Exception e) {
	    }
	  }

	} else {
	  // write blank line
	  try {
	    bw.write(sInputLine);
	    bw.newLine();
	  } catch (Exception e) {
	  }
	}
      }

      // read from next line
      try {
	sInputLine = br.readLine();
        if (sInputLine == null)
  	  bDone = true;
      } catch (IOException e) {
	bDone = true;
      }
    }

    try{
      ios.close();
      bw.flush();
      bw.close();
    } catch (Exception e) {
      return false;
    }

    // replace old file with new file
    File fInputFileName = new File(sInputFileName);
    File fOutputFileName = new File(sOutputFileName);
    boolean bWorked = fInputFileName.delete();
    bWorked = fOutputFileName.renameTo(fInputFileName);

    return bWorked;
  }
  

}
