package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.common.impl.PropertyFileWrapper;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatchEngineImpl
{
  private String unicodeConvert(String str) {
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      if (ch >= ' ' && ch <= '~')
        result.append(ch);
      else {
        result.append("\\u"); //$NON-NLS-1$
        String hexStr = Integer.toHexString(str.charAt(i) & 0xFFFF);
        // Left-pads the hex to four digits, so 0xE9 gives "00E9"; a char never exceeds four hex
        // digits.
        for (int j = 0; j < 4 - hexStr.length(); j++)
          result.append("0"); //$NON-NLS-1$
        result.append(hexStr.toUpperCase());
      }
    }
    return new String(result);
  }

  /**
   * Loads the file being patched plus two other property files; any load failure makes that
   * wrapper null, which the generators below receive as is.
   */
  private boolean updatePropertyFile(
    final String sPatchID, final String sPropertyFileName,
    final String sPropertyFileAppendLine, final String sPropertyFileOverWriteVal)
    throws FileNotFoundException {

    PropertyFileWrapper propertyFileMeta = new PropertyFileWrapper();
    PropertyFileWrapper propertyFileSource = new PropertyFileWrapper();
    PropertyFileWrapper propertyFileTarget = new PropertyFileWrapper();

    try {
      propertyFileSource.load(sPropertyFileName);
    } catch (Exception e) {
      propertyFileSource = null;
    }

    try {
      propertyFileTarget.load(sPropertyFileAppendLine);
    } catch (Exception e) {
      propertyFileTarget = null;
    }

    try {
      propertyFileMeta.load(sPropertyFileOverWriteVal);
    } catch (Exception e) {
      propertyFileMeta = null;
    }

    Properties propAppend = genAppendProperties(propertyFileSource, propertyFileTarget);
    Properties propOverwrite = genOverWriteValProperties(
        propertyFileSource, propertyFileTarget, propertyFileMeta);

    // The rewritten file replaces sPropertyFileName in place; the other two files are only read.
    return updatePropertyFile(sPatchID, sPropertyFileName, propertyFileSource,
        propOverwrite, propAppend);

  }

  /**
   * Rewrites sDestFileName into a ".hld" sibling with overwritten values, then appended keys, then
   * swaps it over the original.
   */
  private boolean updatePropertyFile(
      final String sPatchID,
      final String sDestFileName,
      final PropertyFileWrapper propertyFileSource,
      final Properties propertyFileOverWriteVal,
      final Properties propertyFileAppendLine)
          throws FileNotFoundException {

    FileInputStream fstream = null;
    BufferedReader br = null;
    FileOutputStream fos = null;
    OutputStreamWriter out = null;
    BufferedWriter bw = null;

    String sNewFileName = sDestFileName + ".hld"; //$NON-NLS-1$
    boolean bEOF = false;
    String sLine = null;
    int iMaxTimes = 5;

    try {
      fstream = new FileInputStream(sDestFileName);
      InputStreamReader in = new InputStreamReader(fstream);
      br = new BufferedReader(in);
    } catch (FileNotFoundException e) {
      throw e;
    }

    try {
      fos = new FileOutputStream(sNewFileName);
      out = new OutputStreamWriter(fos);
      bw = new BufferedWriter(out);
    } catch (Exception e) {
      return false;
    }

    try {
      sLine = br.readLine();
      if (sLine == null)
        bEOF = true;
    } catch (IOException e) {
      bEOF = true;
    }

    String sLineTmp = ""; //$NON-NLS-1$
    String sTmp = ""; //$NON-NLS-1$

    // A null overwrite set skips copying entirely, leaving the rewritten file with only the
    // appended lines.
    while (bEOF == false && propertyFileOverWriteVal != null) {
      sLineTmp = getKeyStr(sLine);
      sTmp = propertyFileSource.getValue(sLineTmp);
      String overWriteStr = propertyFileOverWriteVal.getProperty(sLineTmp);

      if (overWriteStr != null)
        if (sTmp.equals(overWriteStr) == false) {
          try {
            // The original line is kept behind a marker so restorePropertyFile can put it back;
            // the marker comes before the replacement line.
            bw.write("#" + sPatchID + "MODIFY" + " " + sLine); //$NON-NLS-1$ //$NON-NLS-2$
            bw.newLine();
          } catch (IOException e) {
            bEOF = true;
          }
          sLine = sLineTmp + "=" + unicodeConvert(overWriteStr); //$NON-NLS-1$
        }

      try {
        bw.write(sLine);
        bw.newLine();
      } catch (IOException e) {
        bEOF = true;
      }

      try {
        sLine = br.readLine();
        if (sLine == null)
          bEOF = true;
      } catch (IOException e) {
        bEOF = true;
      }
    }

    boolean bStatus = true;
    if (propertyFileAppendLine != null) {

      Enumeration enu = propertyFileAppendLine.propertyNames();
      String key = null;
      while (enu.hasMoreElements()) {
        key = (String) enu.nextElement();
        String sValue = propertyFileAppendLine.getProperty(key);
        // Appended entries are each preceded by an INSERT marker so restore can drop them; their
        // order follows the Properties enumeration, not any file order.
        String sLineAppend = key + "=" + unicodeConvert(sValue); //$NON-NLS-1$

        try {
          bw.write("#" + sPatchID + "INSERT"); //$NON-NLS-1$ //$NON-NLS-2$
          bw.newLine();
          bw.write(sLineAppend);
          bw.newLine();
        } catch (IOException e1) {
          bStatus = false;
        }
      }
    }

    // The reader must be closed before the delete below, since an open handle can block deleting
    // the file on some platforms.
    try {
      if (fstream != null) {
        fstream.close();
      }
      if (bw != null) {
        bw.flush();
        bw.close();
      }

    } catch (Exception e) {
    }

    mySleep(250);

    File sourceFile = new File(sDestFileName);
    File destFile = new File(sNewFileName);
    // Garbage collection is requested in the hope that unreferenced streams release their file
    // handles before the delete and rename.
    System.gc();
    // replace the original file with the rewritten one, retrying while it is locked
    for (int jj = 0; jj < iMaxTimes; jj++) {
      bStatus = sourceFile.delete();
      mySleep(250);
      if (!bStatus) {
        logMessage("PatchEngineImpl.delete: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
            + sourceFile.getAbsolutePath());
        System.gc();
        bStatus = true;
      }
      // Non-short-circuit AND is used so renameTo always runs; after the reset above bStatus is
      // true here, so this is just the rename result.
      bStatus = bStatus & destFile.renameTo(sourceFile);
      mySleep(250);
      if (bStatus) {
        break;
      }
      logMessage("PatchEngineImpl.renameTo: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
          + sourceFile.getAbsolutePath());
      System.gc();
    }
    return bStatus;
  }

  private boolean restorePropertyFile(
      final String sPatchID, final String sDestFileName)
  {
    FileInputStream fstream = null;
    BufferedReader br = null;
    FileOutputStream fos = null;
    OutputStreamWriter out = null;
    BufferedWriter bw = null;

    String sNewFileName = sDestFileName + ".hld"; //$NON-NLS-1$
    boolean bEOF = false;
    String sLine = null;
    int iMaxTimes = 5;

    try {
      fstream = new FileInputStream(sDestFileName);
      InputStreamReader in = new InputStreamReader(fstream);
      br = new BufferedReader(in);
    } catch (FileNotFoundException e) {
      // A missing file counts as nothing to restore, so this returns success rather than throwing
      // as the other editors do.
      return true;
    }

    try {
      fos = new FileOutputStream(sNewFileName);
      out = new OutputStreamWriter(fos);
      bw = new BufferedWriter(out);
    } catch (Exception e) {
      return false;
    }

    try {
      sLine = br.readLine();
      if (sLine == null)
        bEOF = true;
    } catch (IOException e) {
      bEOF = true;
    }

    // These prefixes must match exactly what updatePropertyFile writes, including the single space
    // after MODIFY, or restore will leave patched lines in place.
    String sLineTmp = "#" + sPatchID + "MODIFY" + " "; //$NON-NLS-1$ //$NON-NLS-2$
    String sLineTmp_Insert = "#" + sPatchID + "INSERT"; //$NON-NLS-1$ //$NON-NLS-2$
    while (bEOF == false) {
      int iSkipLine = 0;
      // MODIFY markers hold the original line after the prefix, so writing the remainder restores
      // the pre-patch text; the following patched line is then skipped.
      if (sLine.startsWith(sLineTmp) == true) {
        try {
          bw.write(sLine.substring(sLineTmp.length()));
          bw.newLine();
          iSkipLine = 1;
        } catch (IOException e) {
          bEOF = true;
        }
      } else if (sLine.startsWith(sLineTmp_Insert) == true) {
        iSkipLine = 1;
      } else {
        try {
          bw.write(sLine);
          bw.newLine();
        } catch (IOException e) {
          bEOF = true;
        }
      }

      try {
        // a marker line is followed by the patched line, which is dropped
        if (iSkipLine == 1) {
          sLine = br.readLine();
        }
        sLine = br.readLine();
        if (sLine == null)
          bEOF = true;
      } catch (IOException e) {
        bEOF = true;
      }
    }

    boolean bStatus = true;

    try {
      if (fstream != null) {
        fstream.close();
      }
      if (bw != null) {
        bw.flush();
        bw.close();
      }
    } catch (Exception e) {
    }

    mySleep(250);

    File sourceFile = new File(sDestFileName);
    File destFile = new File(sNewFileName);
    System.gc();

    for (int jj = 0; jj < iMaxTimes; jj++) {
      bStatus = sourceFile.delete();
      mySleep(250);
      if (!bStatus) {
        logMessage("PatchEngineImpl.delete: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
            + sourceFile.getAbsolutePath());
        System.gc();
        bStatus = true;
      }
      bStatus = bStatus & destFile.renameTo(sourceFile);
      mySleep(250);
      if (bStatus) {
        break;
      }
      logMessage("PatchEngineImpl.renameTo: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
          + sourceFile.getAbsolutePath());
      System.gc();
    }
    return bStatus;
  }

  /**
   * Copies the file line by line, inserting sAddLine after (bBeforeOrAfter true) or before each
   * line equal to or containing checkStr; bInsertOnce limits it to the first match.
   */
  private boolean addLineToFile(
      final String sDestFileName, final String checkStr, final String sAddLine,
      final boolean bExact, final boolean bBeforeOrAfter, final boolean bInsertOnce)
          throws FileNotFoundException
  {
    FileInputStream fstream = null;
    BufferedReader br = null;
    FileOutputStream fos = null;
    OutputStreamWriter out = null;
    BufferedWriter bw = null;

    String sNewFileName = sDestFileName + ".hld"; //$NON-NLS-1$
    boolean bEOF = false;
    String sLine = null;
    boolean bAddDone = false;
    boolean bStatus;
    int iMaxTimes = 5;

    try {
      fstream = new FileInputStream(sDestFileName);
      InputStreamReader in = new InputStreamReader(fstream);
      br = new BufferedReader(in);
    } catch (FileNotFoundException e) {
      throw e;
    }

    try {
      fos = new FileOutputStream(sNewFileName);
      out = new OutputStreamWriter(fos);
      bw = new BufferedWriter(out);
    } catch (Exception e) {
      return false;
    }

    try {
      sLine = br.readLine();
      if (sLine == null)
        bEOF = true;
    } catch (IOException e) {
      bEOF = true;
    }

    while (bEOF == false) {
      boolean bMatched = false;
      // Exact matching is case-sensitive here, unlike removeLineFromFile.
      if (bExact) {
        if (sLine.equals(checkStr)) {
          bMatched = true;
        }
      } else if (sLine.indexOf(checkStr) != -1) {
        bMatched = true;
      }

      if (bMatched) {
        if (bBeforeOrAfter) {
          try {
            bw.write(sLine);
            bw.newLine();
          } catch (IOException e) {
            bEOF = true;
          }

          if (bAddDone == false) {
            try {
              bw.write(sAddLine);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
            if (bInsertOnce) {
              bAddDone = true;
            }
          }
        } else {
          if (bAddDone == false) {
            try {
              bw.write(sAddLine);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
            if (bInsertOnce) {
              bAddDone = true;
            }
          }
          try {
            bw.write(sLine);
            bw.newLine();
          } catch (IOException e) {
            bEOF = true;
          }
        }
      } else {
        try {
          bw.write(sLine);
          bw.newLine();
        } catch (IOException e) {
          bEOF = true;
        }
      }

      try {
        sLine = br.readLine();
        if (sLine == null)
          bEOF = true;
      } catch (IOException e) {
        bEOF = true;
      }
    }

    try {
      if (fstream != null) {
        fstream.close();
      }
      if (bw != null) {
        bw.flush();
        bw.close();
      }

    } catch (Exception e) {
    }

    mySleep(250);
    File sourceFile = new File(sDestFileName);
    File destFile = new File(sNewFileName);
    bStatus = true;
    System.gc();
    for (int jj = 0; jj < iMaxTimes; jj++) {
      bStatus = sourceFile.delete();
      mySleep(250);
      if (!bStatus) {
        logMessage("PatchEngineImpl.delete: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
            + sourceFile.getAbsolutePath());
        System.gc();
        bStatus = true;
      }
      bStatus = bStatus & destFile.renameTo(sourceFile);
      mySleep(250);
      if (bStatus) {
        break;
      }
      logMessage("PatchEngineImpl.renameTo: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
          + sourceFile.getAbsolutePath());
      System.gc();
    }
    return bStatus;
  }

  /**
   * Replaces text by regex on a matched line (iBeforeOrAfter 0), on the line following it (1), or
   * on the line following it but written ahead of it (-1).
   */
  private boolean replaceLineToFile(
      final String sDestFileName, final String checkStr, final String fromStr, final String toStr,
      final boolean bExact, final boolean fromFirstWordOnly, final boolean bReplaceOnce,
      final int iBeforeOrAfter, final String sExtraRegex, final boolean bExpectedResult)
          throws FileNotFoundException {

    FileInputStream fstream = null;
    BufferedReader br = null;
    FileOutputStream fos = null;
    OutputStreamWriter out = null;
    BufferedWriter bw = null;

    String sNewFileName = sDestFileName + ".hld"; //$NON-NLS-1$
    boolean bEOF = false;
    String sLine = null;
    boolean bReplaceDone = false;
    boolean bStatus;
    int iLeadLine = 0;
    int iMaxTimes = 5;

    try {
      fstream = new FileInputStream(sDestFileName);
      InputStreamReader in = new InputStreamReader(fstream);
      br = new BufferedReader(in);
    } catch (FileNotFoundException e) {
      throw e;
    }

    try {
      fos = new FileOutputStream(sNewFileName);
      out = new OutputStreamWriter(fos);
      bw = new BufferedWriter(out);
    } catch (Exception e) {
      return false;
    }

    try {
      sLine = br.readLine();
      if (sLine == null)
        bEOF = true;
    } catch (IOException e) {
      bEOF = true;
    }

    while (bEOF == false) {
      boolean bMatched = false;
      if (bExact) {
        if (sLine.equals(checkStr)) {
          bMatched = true;
          logMessage("PatchEngineImpl.replaceLineToFile: Exact Match checkStr=" //$NON-NLS-1$
              + checkStr + " in line=" + sLine); //$NON-NLS-1$
        }
      } else if (sLine.indexOf(checkStr) != -1) {
        bMatched = true;
        logMessage("PatchEngineImpl.replaceLineToFile: Contains Match checkStr=" //$NON-NLS-1$
            + checkStr + " in line=" + sLine); //$NON-NLS-1$
      }

      if (bMatched) {
        // The line after the match is consumed here, so it is never tested as a match itself; if
        // the file ends, the loop stops with nothing more written.
        if (iBeforeOrAfter == 1) {//before
          try {
            bw.write(sLine);
            bw.newLine();
          } catch (IOException e) {
            bEOF = true;
          }

          if (bReplaceDone == false) {
            try {
              sLine = br.readLine();
              if (sLine == null) {
                iLeadLine = 1;
                break;
              }
              iLeadLine = 1;
            } catch (IOException e) {
              iLeadLine = 1;
              break;
            }
            boolean bMatch = true;
            if (sExtraRegex != null && sExtraRegex.length() > 0) {
              try {
                Pattern compiledPattern = Pattern.compile(sExtraRegex);
                Matcher matcher = compiledPattern.matcher(sLine);
                // sExtraRegex acts as a guard on the line to change: replacement happens only when
                // finding the pattern equals bExpectedResult; an invalid pattern is logged and
                // treated as a match.
                if (matcher.find() == bExpectedResult) {
                  bMatch = true;
                } else {
                  bMatch = false;
                }
              } catch (Exception e) {
                bMatch = true;
                logMessage("PatchEngineImpl.replaceLineToFile: BEFORE LINE Met Exception=" + e.getMessage() //$NON-NLS-1$
                    + " sExtraRegex=" //$NON-NLS-1$
                    + sExtraRegex + " bExpectedResult=" //$NON-NLS-1$
                    + bExpectedResult + " sInputLine=" //$NON-NLS-1$
                    + sLine);
              }
            } else {
              bMatch = true;
            }
            if (bMatch) {
              if (fromFirstWordOnly) {
                // fromStr is a regular expression and toStr a replacement string, so '$' and '\'
                // in toStr are interpreted by replaceFirst and replaceAll.
                sLine = sLine.replaceFirst(fromStr, toStr);
                logMessage("PatchEngineImpl.replaceLineToFile: BEFORE LINE Replace First after: From=" //$NON-NLS-1$
                    + fromStr + " To=" + toStr + " replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
              } else {
                sLine = sLine.replaceAll(fromStr, toStr);
                logMessage("PatchEngineImpl.replaceLineToFile: BEFORE LINE Replace All: From=" //$NON-NLS-1$
                    + fromStr + " To=" + toStr + " after replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
              }
            }
            try {
              bw.write(sLine);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
            if (bReplaceOnce) {
              bReplaceDone = true;
            }
          }
        } else if (iBeforeOrAfter == -1) { //after
          // The matched line is held back so the changed next line is written first, swapping
          // their order in the output.
          String sLineTemp = sLine;
          if (bReplaceDone == false) {
            try {
              sLine = br.readLine();
              if (sLine == null) {
                iLeadLine = 2;
                break;
              }
              iLeadLine = 2;
            } catch (IOException e) {
              iLeadLine = 2;
              break;
            }
            boolean bMatch = true;
            if (sExtraRegex != null && sExtraRegex.length() > 0) {
              try {
                Pattern compiledPattern = Pattern.compile(sExtraRegex);
                Matcher matcher = compiledPattern.matcher(sLine);
                if (matcher.find() == bExpectedResult) {
                  bMatch = true;
                } else {
                  bMatch = false;
                }
              } catch (Exception e) {
                bMatch = true;
                logMessage("PatchEngineImpl.replaceLineToFile: AFTER LINE Met Exception=" + e.getMessage() //$NON-NLS-1$
                    + " sExtraRegex=" //$NON-NLS-1$
                    + sExtraRegex + " bExpectedResult=" //$NON-NLS-1$
                    + bExpectedResult + " sInputLine=" //$NON-NLS-1$
                    + sLine);
              }
            } else {
              bMatch = true;
            }
            if (bMatch) {
              if (fromFirstWordOnly) {
                sLine = sLine.replaceFirst(fromStr, toStr);
                logMessage("PatchEngineImpl.replaceLineToFile: AFTER LINE Replace First after: From=" //$NON-NLS-1$
                    + fromStr + " To=" + toStr + " replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
              } else {
                sLine = sLine.replaceAll(fromStr, toStr);
                logMessage("PatchEngineImpl.replaceLineToFile: AFTER LINE Replace All: From=" //$NON-NLS-1$
                    + fromStr + " To=" + toStr + " after replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
              }
            }
            try {
              bw.write(sLine);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
            if (bReplaceOnce) {
              bReplaceDone = true;
            }
          }
          // After bReplaceDone the next line is not consumed, so only the matched line is written
          // on later matches.
          try {
            bw.write(sLineTemp);
            bw.newLine();
          } catch (IOException e) {
            bEOF = true;
          }
        } else {
          boolean bMatch = true;
          if (sExtraRegex != null && sExtraRegex.length() > 0) {
            try {
              Pattern compiledPattern = Pattern.compile(sExtraRegex);
              Matcher matcher = compiledPattern.matcher(sLine);
              if (matcher.find() == bExpectedResult) {
                bMatch = true;
              } else {
                bMatch = false;
              }
            } catch (Exception e) {
              bMatch = true;
              logMessage("PatchEngineImpl.replaceLineToFile: SELF LINE Met Exception=" + e.getMessage() //$NON-NLS-1$
                  + " sExtraRegex=" //$NON-NLS-1$
                  + sExtraRegex + " bExpectedResult=" //$NON-NLS-1$
                  + bExpectedResult + " sInputLine=" //$NON-NLS-1$
                  + sLine);
            }
          } else {
            bMatch = true;
          }
          // The unchanged text is kept so matches after the first replacement are written as they
          // were when bReplaceOnce is set.
          String sTemp = sLine;
          if (bMatch) {
            if (fromFirstWordOnly) {
              sLine = sLine.replaceFirst(fromStr, toStr);
              logMessage("PatchEngineImpl.replaceLineToFile: SELF LINE Replace First after: From=" //$NON-NLS-1$
                  + fromStr + " To=" + toStr + " replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
              sLine = sLine.replaceAll(fromStr, toStr);
              logMessage("PatchEngineImpl.replaceLineToFile: SELF LINE Replace All: From=" //$NON-NLS-1$
                  + fromStr + " To=" + toStr + " after replace, line=" + sLine); //$NON-NLS-1$ //$NON-NLS-2$
            }
          }
          if (bReplaceDone == false) {
            try {
              bw.write(sLine);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
            if (bReplaceOnce) {
              bReplaceDone = true;
            }
          } else {
            try {
              bw.write(sTemp);
              bw.newLine();
            } catch (IOException e) {
              bEOF = true;
            }
          }
        }
      } else {
        try {
          bw.write(sLine);
          bw.newLine();
        } catch (IOException e) {
          bEOF = true;
        }
      }

      try {
        sLine = br.readLine();
        if (sLine == null)
          bEOF = true;
      } catch (IOException e) {
        bEOF = true;
      }
    }

    try {
      if (fstream != null) {
        fstream.close();
      }
      if (bw != null) {
        bw.flush();
        bw.close();
      }

    } catch (Exception e) {
    }

    mySleep(250);
    File sourceFile = new File(sDestFileName);
    File destFile = new File(sNewFileName);
    bStatus = true;
    System.gc();
    for (int jj = 0; jj < iMaxTimes; jj++) {
      bStatus = sourceFile.delete();
      mySleep(250);
      if (!bStatus) {
        logMessage("PatchEngineImpl.delete: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
            + sourceFile.getAbsolutePath());
        System.gc();
        bStatus = true;
      }
      bStatus = bStatus & destFile.renameTo(sourceFile);
      mySleep(250);
      if (bStatus) {
        break;
      }
      logMessage("PatchEngineImpl.renameTo: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
          + sourceFile.getAbsolutePath());
      System.gc();
    }
    return bStatus;
  }

  /**
   * Drops lines equal to (ignoring case) or containing (case-insensitive) checkStr; with
   * bDeleteOnce only the first match is dropped and later ones are kept.
   */
  private boolean removeLineFromFile(
      final String sDestFileName, final String checkStr,
      final boolean bExact, final boolean bDeleteOnce)
          throws FileNotFoundException {
    FileInputStream fstream = null;
    BufferedReader br = null;
    FileOutputStream fos = null;
    OutputStreamWriter out = null;
    BufferedWriter bw = null;

    String sNewFileName = sDestFileName + ".hld"; //$NON-NLS-1$
    boolean bEOF = false;
    String sLine = null;
    boolean bDeleteDone = false;
    boolean bStatus;
    int iMaxTimes = 5;

    try {
      fstream = new FileInputStream(sDestFileName);
      InputStreamReader in = new InputStreamReader(fstream);
      br = new BufferedReader(in);
    } catch (FileNotFoundException e) {
      throw e;
    }

    try {
      fos = new FileOutputStream(sNewFileName);
      out = new OutputStreamWriter(fos);
      bw = new BufferedWriter(out);
    } catch (Exception e) {
      return false;
    }

    try {
      sLine = br.readLine();
      if (sLine == null)
        bEOF = true;
    } catch (IOException e) {
      bEOF = true;
    }

    while (bEOF == false) {
      boolean bMatched = false;
      if (bExact) {
        if (sLine.equalsIgnoreCase(checkStr)) {
          bMatched = true;
        }
      } else if (sLine.toLowerCase().indexOf(checkStr.toLowerCase()) != -1) {
        bMatched = true;
      }
      if (bMatched && (bDeleteDone == false)) {
        if (bDeleteOnce) {
          bDeleteDone = true;
        }
      } else {
        try {
          bw.write(sLine);
          bw.newLine();
        } catch (IOException e) {
          bEOF = true;
        }
      }

      try {
        sLine = br.readLine();
        if (sLine == null)
          bEOF = true;
      } catch (IOException e) {
        bEOF = true;
      }
    }

    try {
      if (fstream != null) {
        fstream.close();
      }
      if (bw != null) {
        bw.flush();
        bw.close();
      }

    } catch (Exception e) {
    }

    mySleep(250);
    File sourceFile = new File(sDestFileName);
    File destFile = new File(sNewFileName);

    bStatus = true;
    System.gc();
    for (int jj = 0; jj < iMaxTimes; jj++) {
      bStatus = sourceFile.delete();
      mySleep(250);
      if (!bStatus) {
        logMessage("PatchEngineImpl.delete: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
            + sourceFile.getAbsolutePath());
        System.gc();
        bStatus = true;
      }
      bStatus = bStatus & destFile.renameTo(sourceFile);
      mySleep(250);
      if (bStatus) {
        break;
      }
      logMessage("PatchEngineImpl.renameTo: file failed " + jj + " times. File=" //$NON-NLS-1$ //$NON-NLS-2$
          + sourceFile.getAbsolutePath());
      System.gc();
    }
    return bStatus;
  }

}
