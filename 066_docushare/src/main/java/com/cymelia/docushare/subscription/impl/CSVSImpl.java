/*
 * Appends comma-separated rows to a log file under the application directory and rotates the file
 * once it grows past a size limit. Callers turn an array of fields into a row with
 * parseString(String[]), which shortens and quotes each field, and then pass the row to println.
 * println opens the file lazily in append mode and writes the header row only into an empty file.
 * It tracks the running size in fsz, and when a row would push fsz over maxfsz it closes the
 * writer, shifts the numbered backups up by one and starts a fresh file. Writer creation, rotation
 * and close all synchronize on the instance.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.impl.DSMainConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CSVSImpl  
 {
	
	private static final String classname = "CSVSImpl";
	private Logger _dscLog = SubscriptionSVC._dscLog;
	/**
	 * Characters that force a field to be quoted; the first one, the comma, is also the field
	 * separator used by parseString(String[]).
	 */
	private static final String delms = ",\"";
	/**
	 * Column titles written as the first row of each new or empty file; printHeader and setHeader
	 * replace them.
	 */
	private String headers[] = {
		"Log Time"
		,"From"
		,"To"
		,"Recipients"
		,"Subject"
		,"Sent Time"
	};
	private static Level _loglvl = Level.INFO;
	private String filename = null;
	private PrintWriter out;
	private boolean _enabled = true;
	
	/**
	 * Running character count of the current file, seeded from its length on open and raised by
	 * each row's length without the line separator, so it only approximates the size in bytes.
	 */
	private long fsz = 0;
	/**
	 * Rotation threshold, 1*1024*1024 = 1048576 characters by default.
	 */
	private int maxfsz = 1*1024*1024;
	/**
	 * Turns on extra debug logging of each quoted field, truncated token and written row.
	 */
	private boolean _logCSV = false;
	/**
	 * A true value forces rotation on the next println whatever the size; println clears it before
	 * rotating.
	 */
	private boolean test_newversion = false;
	
	public void setLoggers(Level l) {
        // The logger is the one shared from SubscriptionSVC, so this changes the level for every
        // class that uses it.
        _dscLog.setLevel (l) ;
        _dscLog.log (l, "****"+classname
        	+"'s log level set to " + l.toString() );
    }
	
	public void setMaxFilesz(int s) {
		this.maxfsz = s;
	}
	
	public void setLogCSV(boolean b) {
		this._logCSV = b;
	}
	
	public CSVSImpl() {
		this("subscription.csv");
	}
	public CSVSImpl(String csvName) {
		// A name already starting with the application directory is taken as a full path; any
		// other name, such as the default "subscription.csv", resolves to the logs folder beneath
		// that directory.
		if(csvName.startsWith(DSMainConstants.DOCUSHARE_DIR)) {
			//deal with full path
			filename = csvName;
		} else {
			filename = DSMainConstants.DOCUSHARE_DIR + File.separator + "logs"
				+ File.separator + csvName;
		}
		if(_dscLog.isDebugEnabled() ) {
			_dscLog.debug(classname + ".****constructor output to "
				+ filename);
		}
	}
	
	private long getFilesz(File f) {
		long sz= 0;
		if(!f.exists() ){
			sz = 0;
		} else {
			sz = f.length();
		}
		return sz;
	}
	
	/**
	 * Shifts backups up one number, oldest first: for base "subscription", subscription_8.csv
	 * becomes subscription_9.csv, then _7 becomes _8, and so on down to subscription.csv becoming
	 * subscription_1.csv. Working downward means each target has already been moved on before it
	 * is reused, so only the previous _9 file is dropped. The writer is closed first so the live
	 * file can be renamed.
	 */
	private void newExtension(String s) {
		String fn= s;
		if(s.endsWith(".csv")) {
			fn = s.substring(0, s.length() -4);
		}
		File f = new File(fn+".csv");
		close();
		
		int k=8;
		for (; k>=0; k--) {
			String fname1 = fn + (k==0? "":("_" + k) ) + ".csv";
			File f1 = new File(fname1);
			if(f1.exists()) {
				String fname2 = fn + "_" + (k+1) + ".csv";
				_dscLog.debug("newExtension() rename " 
					+ fname1 + " to " + fname2);
				File f2 = new File(fname2);
				try { 
					// An existing target is deleted first; if it cannot be written or deleted,
					// this step is skipped and the older file keeps its current number.
					if(f2.exists()) {
						if(!f2.canWrite()) {
							_dscLog.error("newExtension() can not write to f2=" 
								+ f2.getName() );
							continue;
						} else if(!f2.delete()) {
							_dscLog.error("newExtension() fail on deleting f2="
								+ f2.getName() );
							continue;
						} else {
							_dscLog.debug("newExtension() sucessfully delete f2="
								+ f2.getName() );
						}
					} 
					if(f1.renameTo(f2)){
						_dscLog.debug("newExtension() sucess on renaming " 
							+ fname1 + ",f1=" + f1.getName() 
							+ " to f2=" + f2.getName() );
					} else {
						_dscLog.error("newExtension() fail on renaming " 
							+ fname1 + ",f1=" + f1.getName() 
							+ ",f2=" + f2.getName() );
					}
				} catch (Exception  exp) {
					_dscLog.error("newExtension() renaming " 
						+ fname1 + ",caught " + exp.toString() );
				}
			} 
		}
	}
	
	private void openCSV(String fn) {
		File f = new File(fn);
		fsz = getFilesz(f);
		try { 
			synchronized(this) {
				// Opens the file in append mode with a 16000-character buffer and auto-flush on
				// each println, and keeps any writer that already exists. On failure out stays
				// null and println logs the row as unwritten.
				if(out == null) {
					out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(
							new FileOutputStream(f, true) ), 16000
					), true);
				}
				// Writes the header only when fsz is 0, that is when the file was missing or
				// empty; this re-enters println, which finds out already set.
				printHeader(headers);
			}
		} catch (Exception exp) {
			_dscLog.error("***openCSV(" + f.getName() 
				+ ") caught " + exp.toString() );
		}
	}
	
	/**
	 * Doubles every double quote and wraps the result in quotes, so a"b,c becomes "a""b,c".
	 * Splitting with returned delimiters makes each quote its own one-character token.
	 */
	public String transform(String s) {
		String tmp = "";
		StringTokenizer st = new StringTokenizer(s, "\"", true);
		if(st.countTokens() >=1 ){
			while(st.hasMoreTokens()) {
				String a = st.nextToken();
				if(a.length() == 1 && a.equals("\"")) {
					a = a +"\"";
				}
				tmp = tmp + a;
			}
		} 
		if(_logCSV && _dscLog.isDebugEnabled() ) {
			_dscLog.debug("transform() tmp= >"
				+ tmp + "<");
		}
		return "\"" + tmp + "\"";
	}
	
	public String parseString(String[] objs) {
		// A disabled writer yields an empty row; otherwise fields are joined with the comma from
		// delms.
		if(!_enabled) {
			return "";
		}
		String tmp = "";
		for(int i=0; i<objs.length; i++) {
			if(tmp.length() > 0) {
				tmp += delms.substring(0,1);
			}
			String s = parseString(objs[i] );
			tmp += s;
		}
		_dscLog.debug("parseString()******** line="
			+ tmp );
		return tmp;
	}
	
	public String parseString(String obj) {
		// Null or empty fields become a single space, so the column still holds a value.
		if(obj== null || obj.length() == 0) {
			return " ";
		} else {
			String tmp = obj;
			char [] delm = delms.toCharArray();
			// Fields over 72 characters are cut to their first 69 plus "...", giving exactly 72.
			if(tmp.length() > 72) {
				tmp = tmp.substring(0, 69) + "...";
				if(_logCSV && _dscLog.isDebugEnabled() ) {
					_dscLog.debug("parseString()"
					+"******** truncate token="
					+ obj.toString() );
				}
			}
			boolean found = false;
			for (int i=0; i<delm.length; i++) {
				found |= (tmp.indexOf(delm[i]) >= 0);
			}
			// Only fields containing a comma or a quote are quoted.
			return found? transform(tmp):tmp;
		}
	}
	
	public void println(String line) {
		if(!_enabled) {
			return;
		}
		// Rotation happens before the row is written, so a row that would cross maxfsz starts the
		// new file, which gets its header first.
		if( test_newversion
			|| ((line.length() + fsz) > maxfsz)) {
			synchronized(this) {
				if(out != null) {
					out.close();
				}
				test_newversion = false;
				newExtension(filename);
				openCSV(filename);
			}
		}
		// Covers the first write and any write after close(), which sets out to null.
		if(out == null) {
			openCSV(filename);
		}
		if(out == null) {
			_dscLog.error("ERROR: cannot open file to output line="
				+ line );
		} else {
			out.println(line );
			if(_logCSV && _dscLog.isDebugEnabled() ) {
				_dscLog.debug("csv.println()******** line=["
				+ line + "]");
			}
		}
		// fsz grows even when the row could not be written.
		fsz += line.length();
	}

	public void printHeader(String[] hdrs) {
		headers = hdrs;
		if(fsz == 0) {
			println(parseString(headers ));
		}
	}
	
	public void setHeader(String[] hdrs) {
		headers = hdrs;
	}
	
	public void enableCsv(boolean b) {
		_enabled = b;
	}
	
	public void close() {
		synchronized(this) {
			if(out != null) {
				out.close();
			}
			out = null;
		}
	}
	public static void main(String args[])  {
		
	}
}
