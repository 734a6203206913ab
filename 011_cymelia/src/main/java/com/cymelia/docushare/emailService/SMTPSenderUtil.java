/*
 * Builds a JavaMail Session for outgoing mail from settings in emailService.properties, read from
 * the config folder under the directory named by the com.cymelia.docushare.install system
 * property. init loads the file into static fields shared by every method, and once a non-empty
 * file is loaded, later calls reuse those values. getSession is the only caller of init, so
 * getFrom returns null until getSession has loaded a file. Errors are logged to the console and
 * reported as a null return rather than thrown.
 */
package com.cymelia.docushare.emailService;

import com.cymelia.docushare.impl.server.encodeUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;

public class SMTPSenderUtil {
	private static final String docushare_install 	= "com.cymelia.docushare.install";
	private static final String config_name			= "emailService.properties";
	/**
	 * An empty table marks the settings as not yet loaded; init checks its size.
	 */
	private static Properties emailServiceConfig	= new Properties();
	private static String smtp_host					= null;
	private static String smtp_port 				= null;
	private static String smtp_type					= null;
	private static String smtp_agent_acct   		= null;
	private static String smtp_agent_password		= null;
	private static String smtp_sender	    		= null;
	private static String smtp_timeout   			= null;
	private static String smtp_connectiontimeout    = null;
	
	/**
	 * Returns null when the file is missing or any step throws.
	 */
	public static Session getSession() {
		try {
			// initialize before doing anything
			if(!init()) return null;
			System.out.println("SMTPSenderUtil.getSession(): initied");
			Properties props = new Properties();
			// Properties rejects null values, so a missing smtp_host or smtp_port throws here, and
			// the catch below turns that into a null return.
			props.put("mail.smtp.host", smtp_host);
			props.put("mail.smtp.port", smtp_port);
			// Properties.put rejects null values, so a timeout key missing from the file is left
			// unset.
			if (smtp_timeout != null) props.put("mail.smtp.timeout", smtp_timeout);
			if (smtp_connectiontimeout != null) props.put("mail.smtp.connectiontimeout", smtp_connectiontimeout);
			
			setSSLTLSProp(smtp_type, props);
			
			// Final copies are captured by the anonymous Authenticator below.
			final String mSMTPUser = smtp_agent_acct;			
			final String mSMTPPassword = smtp_agent_password;			
			Session session = null;
	    	
	    	// Authentication is switched on only when both the account and the password are
	    	// non-empty; otherwise the session connects without credentials.
	    	if (mSMTPUser != null && mSMTPUser.length() > 0
	    			&& mSMTPPassword != null && mSMTPPassword.length() > 0) {
	    	    	props.put("mail.smtp.auth", "true");
	    	        session = Session.getInstance(props,
	    	        		  new Authenticator() {
	    	        			protected PasswordAuthentication getPasswordAuthentication() {
	    	        				return new PasswordAuthentication(mSMTPUser, mSMTPPassword);
	    	        			}
	    	        		  });
	    	} else {
	    	        session = Session.getInstance(props,null);
	    	}
			return session;
		} catch (IOException ioe) {
			System.err.println("SMTPSenderUtil.getSession(): met IOException " + ioe.getMessage());
			return null;
		} catch (Exception e) {
			System.err.println("SMTPSenderUtil.getSession(): met exception " + e.getMessage());
			return null;
		}
	}
	/**
	 * Returns the agent account as the sender, with the given display name encoded in UTF-8, only
	 * when smtp_sender is "AGENT" in any case; any other value gives null.
	 */
	public static InternetAddress getFrom(String name) {
		// UnsupportedEncodingException is a sub class of Exception
		// this method is to handle the "AGENT" option.
		try {
			if(smtp_sender == null) {
				return null;
			} else if(smtp_sender.equalsIgnoreCase("AGENT")) {
				System.out.println("SMTPSenderUtil.getFrom(): return from " + smtp_agent_acct);
				return new InternetAddress(smtp_agent_acct, name, "UTF-8");
			} 
		} catch (UnsupportedEncodingException e) {
			System.err.println("SMTPSenderUtil.getFrom(): met UnsupportedEncodingException " + e.getMessage());
			return null;
		} catch (Exception e) {
			System.err.println("SMTPSenderUtil.getFrom(): met exception " + e.getMessage());
			return null;
		}
		return null;
	}
	public static InternetAddress getFrom() {
		// this method is to handle the "AGENT" option.
		try {
			if(smtp_sender == null) {
				return null;
			} else if(smtp_sender.equalsIgnoreCase("AGENT")) {
				System.out.println("SMTPSenderUtil.getFrom(): return from " + smtp_agent_acct);
				// The InternetAddress constructor rejects a malformed address, and that exception
				// is caught below.
				return new InternetAddress(smtp_agent_acct);
			} 
		} catch (Exception e) {
			System.err.println("SMTPSenderUtil.getFrom(): met exception " + e.getMessage());
			return null;
		}
		return null;
	}
	/**
	 * Returns false when the file does not exist; a file that loads no entries leaves the table
	 * empty, so the file is read again on the next call.
	 */
	private static boolean init() throws IOException, Exception
	{
		if(emailServiceConfig.size() > 0) return true;
			
		File configFile = new File(System.getProperty(docushare_install) + File.separator + "config" + File.separator  + config_name);
		if(configFile.exists()) {
			emailServiceConfig.load(new FileInputStream(configFile));
			smtp_host = emailServiceConfig.getProperty("smtp_host");
			smtp_port = emailServiceConfig.getProperty("smtp_port");
			smtp_type = emailServiceConfig.getProperty("smtp_type");
			smtp_agent_acct = emailServiceConfig.getProperty("smtp_agent_acct");
			smtp_agent_password = emailServiceConfig.getProperty("smtp_agent_password");
			smtp_sender = emailServiceConfig.getProperty("smtp_sender");
			smtp_timeout = emailServiceConfig.getProperty("smtp_timeout");
			smtp_connectiontimeout = emailServiceConfig.getProperty("smtp_connectiontimeout");
			// Must run after the fields are read, since it replaces the stored password.
			decryptPassword();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Replaces the password with its decoded form; on failure the value read from the file is kept
	 * and the error is logged.
	 */
	private static void decryptPassword() {
		try {
			encodeUtility encoder 	= new encodeUtility();
			String decrypted = encoder.decodeThis(smtp_agent_password);	
			smtp_agent_password = decrypted;
		} catch (Exception e) {
			System.out.println("SMTPSenderUtil.decryptPassword(): met exception " + e.getMessage());
		}
	}
	/**
	 * Update the property for enabling SSL/TLS security
	 * @param mSMTPType
	 * @param props
	 */
	private static void setSSLTLSProp(String mSMTPType, Properties props) {
		// An empty or unrecognised type adds nothing, leaving a plain SMTP connection.
		if (mSMTPType != null && mSMTPType.length() > 0) {
			if (mSMTPType.equalsIgnoreCase("SMTP-SSL")) {
		    	props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		    	System.out.println("SMTPSenderUtil.setSSLTLSProp() Infor: SMTP-SSL set prop key mail.smtp.socketFactory.class to value javax.net.ssl.SSLSocketFactory");
		    } else if (mSMTPType.equalsIgnoreCase("SMTP-TLS")) {
	    		props.put("mail.smtp.starttls.enable", "true");	    		
		    	System.out.println("SMTPSenderUtil.setSSLTLSProp() Infor: SMTP-TLS set prop key mail.smtp.starttls.enable to value true");
		    } else if (mSMTPType.startsWith("SMTP-CUSTOM")) {
		    	// Expects "SMTP-CUSTOM;key:value;key2:value2"; for example
		    	// "SMTP-CUSTOM;mail.smtp.ssl.enable:true" sets mail.smtp.ssl.enable to "true".
		    	String[] sArray = mSMTPType.split(";");
		    	String[] sKeyValuePair = null;
		    	for (int i = 0; i < sArray.length; i++) {
		    	    if (!sArray[i].equalsIgnoreCase("SMTP-CUSTOM")) {
			    	    sKeyValuePair = sArray[i].split(":");
			    	    // Only segments with exactly one colon are used, so a value that contains
			    	    // ":" is skipped.
			    	    if (sKeyValuePair != null && sKeyValuePair.length == 2) {
				    		props.put(sKeyValuePair[0], sKeyValuePair[1]);	    		
					    	System.out.println("SMTPSenderUtil.setSSLTLSProp() Infor: SMTP-CUSTOM set prop key " + sKeyValuePair[0] + " to value "+ sKeyValuePair[1]);

			    	    }
		    	    }
		    	}
		    }
		}

	}
}
