/*
 * Reads a test data file from the tmp folder under the DocuShare directory and returns its lines
 * joined into one string, logging through the mail agent service's logger. Each instance fetches
 * the mail agent bean from the service when it is created.
 */
package com.cymelia.docushare.mailagent.test;

import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.mailagent.MailagentBean;
import com.cymelia.docushare.mailagent.MailagentSVC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Testing utility for the mail agent.
 */
public class testEmailagent 
{

	public final String _tplBase = DSMainConstants.DOCUSHARE_DIR + File.separator + "tmp" ;
	
	//instance variable section ------------------------     
	private MailagentBean mbean = MailagentSVC.getBean() ;
	private static String  _pfix = "tstEM-" ;
	public static DSLogger _dscLog = MailagentSVC._dscLog ;
	// constant section -------------------------------------
    private static char _NL = '\n' ;

	/**
	 * Reads a test data file from the tmp directory and returns its lines
	 * concatenated without line breaks.
	 */
	public String testAR13463(String _fn, String tag) 
	{
		String fn = _tplBase + File.separator + _fn ; 
		String ln=null; 
		String outData = "" ;
		BufferedReader br =null ;
		_dscLog.debug("readTestData("+tag+") start ...data file=" + fn);
		try {
			// Without a named charset, the reader decodes bytes with the platform default.
			br     = new BufferedReader(
			         new InputStreamReader(new FileInputStream(fn)));
			while ((ln = br.readLine()) != null) 
			{
				// readLine drops line terminators, so lines "ab" and "cd" yield "abcd".
				outData += ln ; 
			}
			_dscLog.debug("readTestData("+tag+") done with data=" + _NL + outData + _NL + _NL); 

		} catch( IOException iexp) {
			// Read errors are only logged, so the caller gets whatever was read before the
			// failure, possibly an empty string.
			_dscLog.trace("readTestData("+tag+") **ERROR** read " + fn + 
					", fail on IO, caught " + iexp.toString());
			
		} catch( Exception exp) {
			_dscLog.trace("readTestData("+tag+") **ERROR** read " + fn + 
					", caught " + exp.toString());
			
		} finally {
			try {
				// br stays null when opening the file failed; errors on close are ignored.
				if (br != null) br.close() ;
						
			} catch (Exception exp) {}
			
		} 
		
		return outData ;
	}

	public void list( ) 
	{
		

	}
	
	public void main() {

	}

	
}	// end class
