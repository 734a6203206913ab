package com.cymelia.docushare.printemail.impl;

import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.printemail.constants.PrintEmailConstants;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the print and e-mail actions, read from PrintEmail.properties in the config
 * folder (or the file the system property com.cymelia.docushare.printemail.config names).
 * reload() reads the file again; the actions call it before each use. Keys:
 * <ul>
 * <li>EnablePrintAction, EnableEmailAction: "true" turns the action on (both are off without a
 * file);</li>
 * <li>EmailSMTPType, EmailSMTPHost, EmailSMTPPort, EmailSMTPUserName, EmailSMTPUserPassword,
 * EmailSMTPSender, EmailMaxEmailAttachmentSize: the mail server of the e-mail action (type empty,
 * SMTP-SSL, SMTP-TLS or SMTP-CUSTOM;key:value;...; sender AGENT or AGENT:address; size like
 * 10m);</li>
 * <li>PrintSMTPType, PrintSMTPHost, PrintSMTPPort, PrintSMTPUserName, PrintSMTPUserPassword,
 * PrintMaxEmailAttachmentSize: the mail server the print action sends through;
 * MobilePrintServerEmailAddr: the address of the print server; SupportedFileExtension: the
 * comma-separated extensions it prints.</li>
 * </ul>
 */
public class PrintEmailConfigImpl {

	private static final String CONFIG_FILE = "PrintEmail.properties";

	private static final String CONFIG_KEY = "com.cymelia.docushare.printemail.config";

	/**
	 * Until reload() first runs this set is empty, so every getter returns its default.
	 */
	private static Properties props = new Properties();

	private PrintEmailConfigImpl() {
	}

	/**
	 * Reads the settings file again; without one the defaults apply.
	 */
	public static synchronized void reload() {
		Properties loaded = new Properties();
		String sFile = null;
		try {
			sFile = DSUtil.getConfigLocation(CONFIG_KEY, CONFIG_FILE);
		} catch (Exception e) {
			// A missing config location is logged only at debug level; props is still replaced by
			// the empty set below, so earlier settings are dropped and the defaults apply.
			PrintEmailConstants.getLogger().debug("PrintEmailConfigImpl.reload() no " + CONFIG_FILE + ", using defaults");
		}
		if (sFile != null) {
			InputStream in = null;
			try {
				in = new FileInputStream(sFile);
				loaded.load(in);
			} catch (Exception e) {
				// A file that cannot be read is logged as a warning, and whatever keys were loaded
				// before the failure, possibly none, still replace the previous settings.
				PrintEmailConstants.getLogger().warn("PrintEmailConfigImpl.reload() cannot read " + sFile, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// The new set is built apart and swapped in whole, and get() holds the same class lock, so
		// readers never see a half-loaded file.
		props = loaded;
	}

	private static synchronized String get(String key, String defaultValue) {
		String value = props.getProperty(key);
		// A key present with an empty value gives "" rather than the default; trimming lets "true
		// " or a host with trailing spaces still work.
		return (value == null) ? defaultValue : value.trim();
	}

	public static boolean getEnablePrintAction() {
		// Boolean.valueOf ignores case, and any other value, such as "yes" or "1", gives false.
		return Boolean.valueOf(get("EnablePrintAction", "false")).booleanValue();
	}

	public static boolean getEnableEmailAction() {
		return Boolean.valueOf(get("EnableEmailAction", "false")).booleanValue();
	}

	public static String getEmailSMTPType() {
		return get("EmailSMTPType", "");
	}

	public static String getEmailSMTPHost() {
		return get("EmailSMTPHost", "localhost");
	}

	public static String getEmailSMTPPort() {
		return get("EmailSMTPPort", "25");
	}

	public static String getEmailSMTPUserName() {
		return get("EmailSMTPUserName", "");
	}

	public static String getEmailSMTPUserPassword() {
		return get("EmailSMTPUserPassword", "");
	}

	public static String getEmailSMTPSender() {
		return get("EmailSMTPSender", "");
	}

	public static String getEmailMaxEmailAttachmentSize() {
		return get("EmailMaxEmailAttachmentSize", "");
	}

	public static String getPrintSMTPType() {
		return get("PrintSMTPType", "");
	}

	public static String getPrintSMTPHost() {
		return get("PrintSMTPHost", "localhost");
	}

	public static String getPrintSMTPPort() {
		return get("PrintSMTPPort", "25");
	}

	public static String getPrintSMTPUserName() {
		return get("PrintSMTPUserName", "");
	}

	public static String getPrintSMTPUserPassword() {
		return get("PrintSMTPUserPassword", "");
	}

	public static String getPrintMaxEmailAttachmentSize() {
		return get("PrintMaxEmailAttachmentSize", "");
	}

	public static String getMobilePrintServerEmailAddr() {
		return get("MobilePrintServerEmailAddr", "");
	}

	public static String getSupportedFileExtension() {
		return get("SupportedFileExtension", ".pdf,.txt,.jpg,.jpeg,.png,.tif,.tiff,.doc,.docx,.xls,.xlsx,.ppt,.pptx");
	}
}
