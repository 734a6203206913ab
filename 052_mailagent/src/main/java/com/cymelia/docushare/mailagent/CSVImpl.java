package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * <CODE>CSVImpl</CODE>This is a class that writes the watched properties in Comma Seperated Value format. Can be viewed by spreadsheet programs.
 * we use "," for token seperator
 * Note: if the string contains ',' or '"', the whole string is enclosed by '"' <p>
 * if string contains a '"' character, it is represented as '""'.
 *
 */
public class  CSVImpl {
  private static final String classname = "CSVImpl";
  private DSLogger      _dscLog    = MailagentSVC._dscLog;
   //----------------------------------------------------
  private static final  String delms = ",\"";
  private               String headers[]={"Log Time","From","To","Recipients","Subject","Sent Time"};

  private static DSPriority _loglvl = DSPriority.INFO; 

  private String     filename=null; // log, actually csv output
  private PrintWriter          out; // for csv output

  private boolean     _enabled = true; // control if log is written
  private long             fsz = 0;    // current file size
  private int           maxfsz = 1048576;  // 1M default max file size if not reset
  private boolean       _logCSV = false;   // controls debug logging of csv lines by the DSLogger

  // forces a rollover to a new file on the next println
  private boolean test_newversion = false;

  public void setLoggers(DSPriority  level) {
    _dscLog.setLevel(level);
    _dscLog.log(level,"****CSVImpl's log level set to " + level.toString());
  }

  public void setMaxFilesz(int size) {
    maxfsz = size;
  }
  public void setLogCSV(boolean enabled) {
    _logCSV = enabled;
  }

  
  public CSVImpl() {
    this("subscription.csv");
  }

  public CSVImpl(String name) {
    // A name already under DOCUSHARE_DIR is used as given. Any other name goes into
    // DOCUSHARE_DIR/logs, so the default becomes DOCUSHARE_DIR/logs/subscription.csv.
    if (name.startsWith(DSMainConstants.DOCUSHARE_DIR)) {
      filename=name;
    } else {
      filename = DSMainConstants.DOCUSHARE_DIR+File.separator+"logs"+File.separator+name;
    }

    if (_dscLog.isDebugEnabled())  
    _dscLog.debug("CSVImpl.****constructor output to " + filename);
  }

  // -------------------------------------------------------------------
  //
  private long getFilesz(File file) {
    if (!file.exists()) {
      return 0;  // file not created yet
    } else {
      return file.length();
    }
  }


  // -----------------------------------------------
  // shift file_n.csv to file_(n+1).csv, n from 8 down to 0
  // (n == 0 is the plain file.csv)
  // -----------------------------------------------
  private void newExtension(String name) {
    String tmp=name;

    if (name.endsWith(".csv")) { tmp=name.substring(0,name.length()-4); }  // strip .csv

    File f1 = new File(name);

    // The writer is closed before the files are shifted, so the current file is not held open
    // while it is renamed.
    close();  // close current output before renaming

     // Counting down moves each file into a slot already freed. For example, _8 goes to _9 before
     // _7 goes to _8, and finally file.csv goes to file_1.csv. An existing _9 is deleted when _8
     // replaces it, so at most nine old files remain.
     for (int i=8; i >=0; i--) {
      String fname1 = tmp+((i==0)?"":("_"+i))+".csv";
      f1 = new File(fname1);
      if (f1.exists()) {
        String fname2 = tmp+"_"+(i+1)+".csv";
      _dscLog.debug("newExtension() rename "+fname1+" to "+fname2);
        File  f2 = new File(fname2);

        try {
          // must have write permission!
          if (f2.exists()) {
            if (!f2.canWrite()) {
              // When the target cannot be written or deleted, this step is skipped and the source
              // file keeps its name.
              _dscLog.error("newExtension() can not write to f2="+f2.getName()); continue;
            }

            if (!f2.delete()) { _dscLog.error("newExtension() fail on deleting f2="+f2.getName()); continue; }
            else { _dscLog.debug("newExtension() sucessfully delete f2="+f2.getName()); }
          }

          if (f1.renameTo(f2)) {
            _dscLog.debug("newExtension() sucess on renaming "+fname1+",f1="+f1.getName()+" to f2="+f2.getName());
          } else {
            _dscLog.error("newExtension() fail on renaming "+fname1+",f1="+f1.getName()+",f2="+f2.getName());
          }
        } catch (Exception exp) {
          _dscLog.error("newExtension() renaming "+fname1+",caught "+exp.toString());
        }
      }
     } // endfor
  }

  private void openCSV(String name) {
    File f = new File(name);
    fsz = getFilesz(f);
    try {
      synchronized (this) { 
      if (out==null) {
        // The file is opened in append mode with a 16000-char buffer and autoflush on println, so
        // each line reaches the file as it is written.
        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f,true)), 16000), true);
      }
      // This writes the header only when fsz is 0, that is for a new or empty file. It goes
      // through println, where out is already set.
      printHeader(headers);
      }
    } catch (Exception exp) {
      _dscLog.error("***openCSV("+f.getName()+") caught "+exp.toString());
    }
  }

  /**
   * 
   * @param   String text
   * @return  String
   */
  public String transform(String text) {
    // we will have to change each '"' to '""'
    String tmp="";
    // Delimiters are returned as tokens, so each quote becomes its own token and is doubled. For
    // example, a"b becomes "a""b".
    StringTokenizer tkns = new StringTokenizer(text,"\"",true);
    if (tkns.countTokens() >= 1) {
      while (tkns.hasMoreTokens()) {
        String token = tkns.nextToken();
        if (token.length() ==1 ) {
          if (token.equals("\"")) {token += "\"";}
        }
        tmp += token;
      }
    }

    if (_logCSV) 
    if (_dscLog.isDebugEnabled()) {
    _dscLog.debug("transform() tmp= >"+tmp+"<");
    }

    return "\""+tmp+"\"";
  }

  /**
   * called externally
   * @param   String[] values
   * @return  String
   */
  public String parseString(String[] values) {
    if (!_enabled) return "";

    String t="";
    String tmp="";

    for (int i=0; i < values.length; i++) {
      if (tmp.length() >0) tmp +=",";
      t = parseString(values[i]);
      tmp += t;
    }

    _dscLog.debug("parseString()******** line="+tmp);
    return tmp;
  }

  /**
   * @param   String value
   * @return  String
   */
  public String parseString(String value) {
    // A null or empty value becomes a single space, so the column still holds something.
    if (value==null || value.length()==0) return " ";

    String tmp=value;
    char delm[] = delms.toCharArray();

    // Values over 72 chars are cut to 69 chars plus "...", giving exactly 72.
    if (tmp.length() > 72) {
      tmp = tmp.substring(0,72-3)+"...";
      if (_logCSV)
      if (_dscLog.isDebugEnabled()) {
      _dscLog.debug("parseString()******** truncate token="+value.toString());
      }
    }


    // check to enclose the whole value with '"'
    boolean found = false;
    // The value is quoted if it holds any comma or double quote.
    for (int i=0; i< delm.length; i++) {
      found |= (tmp.indexOf(delm[i]) >= 0);
    }

    return (found?transform(tmp):tmp);
  }

  /**
   * method to be printed to actual output file
   * @param   String line
   */
  public void println(String line) {
    if (!_enabled) return; 
 
    // check file size
    if ((test_newversion)  ||  (line.length() + fsz) > maxfsz) {
      synchronized (this) {
      if (out !=null) { 
        out.close(); // shouldn't be null
      }
      test_newversion = false; // reset here
      newExtension(filename);
      openCSV(filename);
      }
    }

    if (out == null) {
      openCSV(filename);
    }

    if (out == null) {
      _dscLog.error("ERROR: cannot open file to output line="+line );
    } else {
      out.println(line);
      if (_logCSV)
      if (_dscLog.isDebugEnabled()) {
      _dscLog.debug("csv.println()******** line=["+line+"]");
      }
    }
    // fsz grows even when no file could be opened.
    fsz += line.length();
  }

 /**
  * printHeader
  * @param  String[] header
  */
  public void printHeader(String header[]) {
    headers = header;
    if (fsz ==0) println(parseString(headers));
  }

 /**
  * set Fields
  * @param  String[] header
  */
  public void setHeader(String header[]) {
    headers = header;
  }

 /**
  * enable or disable this csv writing
  * @param   boolean 
  */
  public void enableCsv(boolean enabled) {
    _enabled = enabled;
  }

/**
  * close the csv output file
  */
  public void close() {
    synchronized (this) {
    // out is set to null even when it was already null, so the next println reopens the file.
    if (out!=null) out.close(); out=null;
    }
  }

  public static void main(String argv[]) {
  }
}
