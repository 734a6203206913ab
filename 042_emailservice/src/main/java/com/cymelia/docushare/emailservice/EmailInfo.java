/*
 * Holds one email's metadata and turns it into two forms: Java serialization appended to a
 * per-instance file, and an XML upload document written to a file in UTF-8. setInfo must supply a
 * non-null sender before write will run. write appends the whole object to the file given at
 * construction, and read deserializes one object back from the start of that file. createXML
 * builds the document by string concatenation, placing free text in CDATA sections and escaping
 * the msgId, attachment and eml-path elements. writeXML then saves that string to a separate path.
 */
package com.cymelia.docushare.emailservice;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class EmailInfo  implements Serializable {
	public static final long serialVersionUID = 1L;
	public String msgId = null;
	public String from = null;
	public ArrayList<String> to = null;
	public ArrayList<String> cc = null;
	public ArrayList<String> attachments = null;
	public String subject = null;
	public String body = null;
	public Date sent = null;
	/**
	 * Path used by write and read; writeXML ignores it and takes its own filename parameter.
	 */
	private String filename;
	public String emlFilepath;
	private String serverAlias;
	
	public EmailInfo(String filename)	{
		this.filename = filename;
	}
	
	
	public void setInfo(String msgId, String subject,String body,
						String from, ArrayList<String> to,ArrayList<String> cc,ArrayList<String> attachments,
						Date sent, String emlFilepath,String serverAlias) {
		this.msgId = msgId;
		this.subject = subject;
		this.body = body;
		this.from = from;
		// The list references are stored as given, so later changes the caller makes to them show
		// up here and in the output.
		this.to = to;
		this.cc = cc;   
		this.attachments = attachments;
		this.sent = sent;
		this.emlFilepath = emlFilepath;
		this.serverAlias = serverAlias;
	}
	
	public synchronized void write() {
		// from stays null until setInfo passes a non-null sender, so this check blocks serializing
		// an empty record.
		if (from == null) {
			throw new EmailServiceException("setInfo has not been called");
		}
		
		try	{
			// Serialize the email message data out, appending to the file.
			OutputStream file = new FileOutputStream(filename, true); 
			OutputStream buffer = new BufferedOutputStream(file);
			ObjectOutput output = new AppendableObjectOutputStream(buffer);
			try {
				output.writeObject(this);
			}
			finally {
				output.close();
			}
		} 
		catch (Exception e) {
			throw new EmailServiceException(e.getMessage(), e);
		}
	}
	
	public synchronized EmailInfo read() {
		try {
			//use buffering
			InputStream file = new FileInputStream(filename);
			InputStream buffer = new BufferedInputStream(file);
			ObjectInput input = new AppendableObjectInputStream(buffer);

			//deserialize the EmailInfo
			EmailInfo info = (EmailInfo)input.readObject();
			input.close();
			
			// return the EmailInfo object
			return info;
		}
		catch (Exception e) {
			throw new EmailServiceException(e.getMessage(), e);
		}	
	}
	
	public String createXML()   {
		try	{
			String xml;		
			
			// A null msgId becomes an empty element, but from and serverAlias are not defaulted,
			// so a null there is written as the text "null".
			String _msgId = (msgId != null ? msgId : "");
			
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<EmailServiceUpload version=\"1.0\">\n" +
					"<msgId>" + escapeXml(_msgId) + "</msgId>\n" + 
					"<from><![CDATA[" + cdataText(from) + "]]></from>\n";
		
			for (int i=0; to != null && i < to.size(); i++) {
				xml += "<to><![CDATA[" + cdataText(to.get(i)) + "]]></to>\n";
			}
			
			for (int i=0; cc != null && i < cc.size(); i++) {
				xml += "<cc><![CDATA[" + cdataText(cc.get(i)) + "]]></cc>\n";
			}
			
			// Date.toString is inserted as is; a null sent date prints "null".
			xml += "<sentDate><![CDATA[" + sent + "]]></sentDate>\n";
		
			String _subject = (subject != null ? subject : "");
			String _body = (body != null ? body : "");
			
			xml += "<subject><![CDATA[" + cdataText(_subject) + "]]></subject>\n";
			xml += "<body><![CDATA[" + cdataText(_body) + "]]>\n</body>\n";
			xml += "<attachments>";
			
			for (int i=0; attachments != null && i < attachments.size(); i++) {
				xml += "<attachment>" + escapeXml(String.valueOf(attachments.get(i))) + "</attachment>\n";
			}
			xml += "</attachments>\n";
			
			xml += "<emlFile>" + escapeXml(String.valueOf(emlFilepath)) + "</emlFile>\n";
			xml += "<serverAlias><![CDATA[" + cdataText(serverAlias) + "]]></serverAlias>";
			xml += "</EmailServiceUpload>";
			
			return xml;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new EmailServiceException("Error in uploadFiles" + e);
		}
	}
	
	/**
	 * Escapes the five XML special characters for element text outside CDATA, e.g. "a<b&c" becomes
	 * "a&lt;b&amp;c". A null argument throws, which is why callers wrap values in String.valueOf
	 * or default them first.
	 */
	private static String escapeXml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static String cdataText(String s) {
		// "a]]>b" becomes "a]]]]><![CDATA[>b": the first section ends after "a]]" and a new one
		// starts with ">b", so a parser rejoins the text as "a]]>b".
		return String.valueOf(s).replace("]]>", "]]]]><![CDATA[>");
	}
	
	public void writeXML(String filename, String xml) {
		BufferedWriter bw = null;
		try {
			// The file is opened without append, so any existing file is replaced, and UTF-8
			// matches the encoding declared in the XML header.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename),"UTF-8"));
			bw.write(xml);
			if (bw != null)	{
				bw.close();
			}
		} catch (IOException e) {
			throw new EmailServiceException("Error in writeXML" + e);
		}
	}
}
