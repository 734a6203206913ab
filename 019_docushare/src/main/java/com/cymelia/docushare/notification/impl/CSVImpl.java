package com.cymelia.docushare.notification.impl;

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
 * The Comman Seperate Value Format:
 *  Each field may or may not be enclosed in double quotes 
 *  (however some programs, such as Microsoft Excel, do not use quotes by 
 *  default). If fields are not enclosed with double quotes, then double 
 *  quotes may not appear inside the fields.
 *  Fields containing line breaks (CRLF), double quotes, and commas should 
 *  be enclosed in double-quotes.
 *  If double-quotes are used to enclose fields, then a double-quote appearing
 *  inside a field must be escaped by preceding it with another double quote.
 *  The separator character is called a delimiter, and can be other than a 
 *  comma. Delimiters other than the comma are seldom supported in practice.
 *
 */


public class CSVImpl {
	private static final String  classname = "CSVImpl";
	private DSLogger _dscLog   = DSLogger.getInstance (classname);

	private static final String  delms = ",\"";
	private String[] headers = {"Log Time","From","To","Recipients","Subject","Sent Time"};
	private static DSPriority _loglvl =  DSPriority.INFO;
	private String filename = null;
	private PrintWriter out;
	private boolean newFile = false;
	private boolean _enabled = true;
    private long  fsz = 0; 
    private final int maxfsz = 1024000;
    private int maxIndex = 0;
    
	public  void setLoggers (DSPriority p) {
		_dscLog.setLevel(p);
		_loglvl = p;
		_dscLog.log(p, "****"+classname+"'s log level set to "+p.toString());
	}

	public boolean isLoggable(DSPriority p){
		// At TRACE, DEBUG is suppressed but TRACE passes; at INFO both are suppressed; any other
		// level lets everything through.
		if (_loglvl == DSPriority.TRACE && p == DSPriority.DEBUG)
			return false;
		if (_loglvl == DSPriority.INFO && (p == DSPriority.DEBUG || p==DSPriority.TRACE))
			return false;
		return true;
	}


	public CSVImpl () {
		this("subscription.csv");
	}
	public CSVImpl (String fn) {
		// Names already under the DocuShare directory are used as given; others go into its logs
		// subdirectory.
		if (fn.startsWith(DSMainConstants.DOCUSHARE_DIR)) {
			filename = fn;
		} else {
			filename = DSMainConstants.DOCUSHARE_DIR + File.separator+"logs"+File.separator+fn;
		}
		_dscLog.info(classname+".****constructor output to "+filename);
	}

	private long getFilesz (File f) {
		if (!f.exists())
			return 0;
		return f.length();
	}
 
	private void  open (String fn) {
		File f = new File(fn);
		fsz = getFilesz(f);
		newFile = (fsz == 0); // no content, print header
		try {
			// The writer is created only once and appends to an existing file; the autoflush flag
			// pushes each println through the 16000-character buffer.
			if (out == null) 
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f,true)),16000),
											 true);
			// The header is written only when the file was empty at open, because printHeader
			// checks the size measured just above.
			printHeader(headers);	
		} catch (Exception exp) {
			_dscLog.error("***open("+fn+") caught "+exp.toString());
		} finally {
			// Reset even on failure; after an error out stays null and println reports it.
			newFile = false;
		}
	}

	public String transform (String s) {
		String tmp = "";
		// Returning the quote characters as tokens lets each one be doubled: a"b becomes "a""b".
		StringTokenizer tkns = new StringTokenizer(s,"\"", true);
		if (tkns.countTokens() >= 1) {
			while(tkns.hasMoreTokens()) {
				String t = tkns.nextToken();
				if (t.length() == 1 && t.equals("\"")) {
					t += "\"";
				} 
				tmp += t;
			} // while()
		} 
		if (isLoggable(DSPriority.DEBUG)) _dscLog.debug("transform() tmp= >"+tmp+"<");
		return "\""+tmp+"\"";
	}
	public String parseString (String [] objs) {
		if (!_enabled)
			return "";
		String tmp ="";
		for (int i=0; i<objs.length;i++) {
			if (tmp.length() > 0)
				tmp += ",";
			String t = parseString(objs[i]);
			tmp += t;
		} // for i
		_dscLog.debug("parseString()******** line="+tmp);
		return tmp;
	}
	
	
	public String  parseString (String obj) {
		// Null or empty values become a single space so the line keeps its column count.
		if (obj == null || obj.length() == 0) 
			return " "; /* default empty field */
		String tmp = obj;
		char[] delm = delms.toCharArray();
		// Values longer than 72 characters are cut to their first 69 plus "...", giving exactly
		// 72; e.g. a 100-character subject becomes 72 characters.
		if (tmp.length() > 72) {
			tmp = tmp.substring(0,69)+"...";
			_dscLog.debug("parseString()******** truncate token="+obj.toString());
		}
		boolean found = false;
		// Quoting is applied only when the value contains a comma or a double quote; line breaks
		// do not trigger quoting.
		for (int i=0; i<delm.length; i++)
			found |= (tmp.indexOf(delm[i]) >=0);
		return (found?transform(tmp):tmp);
  } 
	
	public void println (String s) { 
		if (!_enabled)
			return;
		if (out == null)
			open(filename);
		if (out == null) {
			_dscLog.error("ERROR: cannot open file to output line="+s);
			return;
		}
		out.println(s);
		_dscLog.debug("csv.println()******** line=["+s+"]");
	}
	public void printHeader(String[] h) {
		headers = h;
		// Prints only when the file was empty at the last open; headers are stored either way.
		if (fsz == 0)
			println (this.parseString(headers));
	}

	public void setHeader (String[] h) {
		headers = h;
	}

	public void enableCsv(boolean b) {
		_enabled = b;
	}

	public void close() {
		if (out != null)
			out.close();
		out = null;
	}

	public static void main(String[] args){
	}
}
