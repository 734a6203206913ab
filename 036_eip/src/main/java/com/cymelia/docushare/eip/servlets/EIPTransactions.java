/*
 * Admin command for the scan transaction log, driven by the action parameter. It can download the
 * log file and its backup, change the log capacity, or change how many lines are displayed.
 * Without a recognised action it returns the in-memory transactions as JSON. The action defaults
 * to "false" when absent, which selects the JSON branch.
 */
package com.cymelia.docushare.eip.servlets;

import com.google.gson.Gson;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.Transaction;
import com.cymelia.docushare.eip.util.Transactions;

import freemarker.template.Configuration;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EIPTransactions extends AdminCommand{
	
	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	@Override
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg)
	throws IOException, ServletException {
			
		try{
			// Get options from client
			String action=StringUtil.notNullOrEmpty(request.getParameter("action"),"false");

			if(action.equalsIgnoreCase("download_csv")) {
				// Only the base log's name is sent as the download file name; the backup is
				// appended to the same stream.
				File file = new File(EIPConfig.getScanLogFilePath());			
				File fileBackup = new File(EIPConfig.getScanLogBackupFilePath());			

				String fileName = file.getName(); 

				response.setContentType("text/plain"); 
				response.setHeader("Content-Disposition", "attachment; filename=\""+ fileName +"\""); 
				ServletOutputStream outStream = response.getOutputStream(); 

				// No content length is set, since the rewritten output can be shorter than the
				// file.
				byte[] byteBuffer = new byte[4096];
				//read in the file and write to the output stream
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				int length=0;
				while ( (in != null) && ( (length = in.read(byteBuffer)) != -1)) {
					// Each chunk is decoded as UTF-8 and every ",,," becomes ",", for example
					// "a,,,b" is sent as "a,b".
					String s0 = new String(byteBuffer, 0, length, "UTF-8" );
					String s1 = s0.replaceAll(",,,", ",");
					byte[] outBuffer = s1.getBytes("UTF-8");
					outStream.write(outBuffer,0,outBuffer.length);
				}
				in.close();
				
				// The backup is copied byte for byte without the comma rewrite, and only if the
				// file exists.
				if(fileBackup.exists()) {
					in = new DataInputStream(new FileInputStream(fileBackup));
					while ( (in != null) && ( (length = in.read(byteBuffer)) != -1)) {
						outStream.write(byteBuffer,0,length);
					}
					in.close();
				}
				
				//close the output stream
				outStream.close();
			} 
			else if(action.equalsIgnoreCase("set_capacity")) {
				String nlines = StringUtil.notNull(request.getParameter("log_capacity"));

				// An empty or absent value changes nothing.
				if(!nlines.isEmpty()) {
					EIPConfigParser.setScanLogCapacity(nlines);
					// parseInt throws on non-numeric input, which the catch below rethrows as
					// EIPException.
					Transactions.setCapacity(Integer.parseInt(nlines));
				} 
			} 
			else if(action.equalsIgnoreCase("set_display_lines")) {
				String nlines = StringUtil.notNull(request.getParameter("lines"));

				if(!nlines.isEmpty()) {
					EIPConfigParser.setScanLogDisplayLines(nlines);
				} 
			} 
			else /* give back the json stuff */ {
				ArrayList<Transaction> transactionsList = Transactions.get();
		        
				// Gson serialises the whole list into a JSON array of the Transaction objects'
				// fields.
				String json = new Gson().toJson(transactionsList);
		      
				// set response headers
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("application/json");
				response.setCharacterEncoding("UTF-8");
		      	
				// send json
				response.getWriter().write(json);
			}
		}
		catch(Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
}
