/*
 * Sends the server's access or error log to the browser as a file download, chosen by the "file"
 * request parameter. process first gets the session's domain, reads an AmberSettingsBean from that
 * domain's configuration, sets attachment headers, and then sendBinary copies the chosen log file
 * to the response. Any failure along the way is wrapped with redirect and thrown.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class GetLogPage extends ServicePage {
	  
	@Override
	protected void process(HttpServletRequest aRequest,
						   HttpServletResponse aResponse) throws ServletException {
		String domain = null;
		try{
			domain = mDSSession.getDomain();
		}catch(Exception ex){
			throw redirect(ex);
		}
		IConfigurable configurable = getAmberIConfigurable(domain);
		AmberSettingsBean bean = null;
		try {
			bean = (AmberSettingsBean)configurable.getConfig("123");

		} catch (Exception ex) {
			throw redirect(ex);
		}
		FileInputStream fStream = null;
		// Only "access" and "error" are accepted; any other value throws INVALID_PARAMETER through
		// redirect. The download name is the value plus ".csv", so "access" becomes access.csv.
		String file = mRequest.getParameter("file");
		mResponse.setContentType("APPLICATION/OCTET-STREAM");
		mResponse.setHeader("Content-Disposition","attachment; filename=\"" + file + ".csv" + "\"");
	    if(file.equals("access")){
	    	try {
	    	    fStream = new FileInputStream(bean.getAccessLog());
	    		sendBinary(fStream,"text/plain");
	    	} catch (Exception ex) {
	    		throw redirect(ex);
	    	}
	    }else{
	    	if(file.equals("error")){
		    	try {
		    		fStream = new FileInputStream(bean.getErrorLog());
		    		sendBinary(fStream,"text/plain");
		    	} catch (Exception ex) {
					throw redirect(ex);
		    	}
	    	}else{
				DSException err = new DSException(DSException.INVALID_PARAMETER);
				throw redirect(err);	    	
	    	}
	    }
	}
	
	/**
	 * Copies the file one byte at a time until read returns -1, then closes both the input file
	 * and the response stream.
	 */
	private void sendBinary (FileInputStream fStream, String aMimeType) throws IOException
	{
		if (fStream==null) {
			throw new NullPointerException();
			}
		OutputStream os;
		os = mResponse.getOutputStream();
		int i;
		while ((i=fStream.read()) != -1) {
        	os.write(i);
		}       
		fStream.close();
		os.close();
	}
	
	@Override
	protected void cleanup()
	  {
		super.cleanup();
	  }
}
