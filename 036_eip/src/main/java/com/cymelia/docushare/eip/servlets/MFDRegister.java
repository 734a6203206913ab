package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.RegisterJavaClient;
import com.cymelia.docushare.eip.util.SimpleCrypto;
import com.cymelia.docushare.eip.util.StreamGobbler;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The Class MFDRegister. Used to register or delete a single button on a
 * device.
 * 
 */
public class MFDRegister {

	private String mfd_server;
	private String mfd_username;
	/**
	 * Holds the decoded password, which is passed to the client app and the batch file.
	 */
	private String mfd_password;
	private boolean mfd_firewall;

	private String clientApp;
	private String filename;
	private String buttonId;
	private String eipButtonName;

	// The Constant logger.
	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/**
	 * Instantiates a new mFD register constructor.
	 * 
	 * @param mfd_server
	 *            the mfd_server
	 * @param mfd_username
	 *            the mfd_username
	 * @param mfd_password
	 *            the mfd_password
	 * @param httpProtocol
	 *            the httpProtocol
	 * @param dsServerName
	 *            the dsServerName
	 * @param port
	 *            the port
	 * @param buttonId
	 *            the buttonId
	 * @param deviceId
	 *            the deviceId
	 * @param contextPath
	 *            the contextPath
	 * @param clientApp
	 *            the clientApp
	 * @param dsHostID
	 *            the dsHostID
	 * @param tmpDir
	 *            the tmpDir
	 * @param firewall
	 *            the firewall
	 * 
	 */
	public MFDRegister(String mfd_server, String mfd_username, String mfd_password, String httpProtocol,
			String dsServerName, String port, String buttonId, String deviceId, String contextPath, String clientApp,
			String dsHostID, String tmpDir, boolean firewall) {
		// The registration XML is written to tmpDir during construction, named
		// <currentTimeMillis>.xml. Any failure becomes an EIPException.
		try {
			this.mfd_server = mfd_server;
			this.mfd_username = mfd_username;
			this.mfd_password = SimpleCrypto.getDecodedPassword(mfd_password);
			this.clientApp = clientApp;
			this.mfd_firewall = firewall;
			this.filename = tmpDir + System.getProperty("file.separator") + Long.toString(System.currentTimeMillis())
					+ ".xml";
			this.buttonId = buttonId;
			// The registered name is kept because the non-Windows delete needs it to identify the
			// button.
			eipButtonName = buildXMLReg(filename, httpProtocol, dsServerName, port, dsHostID, contextPath, buttonId,
					deviceId);
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Adds the button to the device.
	 * 
	 * @return true, if successful
	 */
	public boolean add() {
		String action = "add";
		boolean result = false;

		try {
			result = doRegister(action);
		} catch (Exception e) {

			logger.error(e.getMessage());
			throw new EIPException(e);
		}

		return result;

	}

	/**
	 * Delete.
	 * 
	 * @return true, if successful
	 */
	public boolean delete() {
		String action = "delete";
		boolean result = false;

		try {
			result = doRegister(action);
		} catch (Exception e) {

			logger.error(e.getMessage());
			throw new EIPException(e);
		}

		return result;
	}

	/**
	 * Do register.
	 * 
	 * @param action
	 *            the action
	 * 
	 * @return true, if successful
	 */
	public boolean doRegister(String action) {
		// Takes one of three paths. Firewall mode moves the XML and appends batch commands,
		// returning true without contacting the device. Windows runs clientApp as a process. Other
		// systems use RegisterJavaClient, where an action other than add or delete leaves the
		// result false.
		boolean result = false;
		try {

			// A failed move throws, so no batch lines are appended for this button.
			if (mfd_firewall) {
				File f = new File(filename);
				// Move the file to the firewallTmpDir to be transferred to the
				// firewall machine
				if (!f.renameTo(new File(EIPConfig.getFirewallTmpDir() + System.getProperty("file.separator")
						+ f.getName())))
					throw new EIPException("Can't move " + filename + " to directory " + EIPConfig.getFirewallTmpDir());

				String buttonName = EIPConfigParser.getButtonAttribute(buttonId, "name");
				EIPConfig.appendBatchFile("echo.");

				if (action.equalsIgnoreCase("add"))
					EIPConfig.appendBatchFile("call colorText 2F \"   Adding button [" + buttonName + "] to Device ["
							+ mfd_server + "]   \"");
				else
					EIPConfig.appendBatchFile("call colorText 2F \"   Deleting button [" + buttonName + "] from Device ["
							+ mfd_server + "]   \"");

				EIPConfig.appendBatchFile("echo.");
				EIPConfig.appendBatchFile("echo.");
				// Uses only the base names of clientApp and the XML file, so the batch expects
				// both to be found relative to where it runs.
				EIPConfig.appendBatchFile(new File(clientApp).getName() + " " + mfd_server + " " + mfd_username + " "
						+ mfd_password + " " + action + " " + new File(filename).getName());
				EIPConfig.appendBatchFile("echo.");
				EIPConfig.appendBatchFile("echo.");
				result = true;
			} else {
				String os = System.getProperty("os.name");
				logger.debug("OS: " + os);
				if (os.startsWith("Windows"))
					result = register(action, clientApp, filename, mfd_server, mfd_username, mfd_password);
				else {
					RegisterJavaClient register = new RegisterJavaClient(mfd_server, mfd_username, mfd_password, false,
							filename);

					if (action.equalsIgnoreCase("add"))
						result = register.add();
					else if (action.equalsIgnoreCase("delete"))
						result = register.delete(eipButtonName);
				}
			}

		} catch (Exception e) {

			logger.error(e.getMessage());
			throw new EIPException(e);
		}
		return result;

	}

	/**
	 * Builds the registration xml used to register the button on the device
	 * 
	 * @param filename
	 *            the filename
	 * @param httpProtocol
	 *            the http protocol
	 * @param dshost
	 *            the dshost
	 * @param port
	 *            the port
	 * @param dsHostID
	 *            the ds host id
	 * @param realPath
	 *            the real path
	 * @param buttonId
	 *            the button id
	 * @param deviceId
	 *            the device id
	 * @return bottonName
	 */
	private static String buildXMLReg(String filename, String httpProtocol, String dshost, String port, String dsHostID,
			String realPath, String buttonId, String deviceId) {
		String bottonName = null;
		try {
			Namespace ns = Namespace.getNamespace("http://www.cymelia.com/webservices/office/cuiregistration/1");
			Element root = new Element("Registration");
			Element tmp = new Element("Name", ns);
			bottonName = "ScanToDocuShare-" + buttonId + "-" + dsHostID;
			tmp.setContent(new Text(bottonName));
			root.addContent(tmp);

			tmp = new Element("Description", ns);
			tmp.setContent(new Text("Scan to DocuShare"));
			root.addContent(tmp);
			tmp = new Element("VendorName", ns);
			tmp.setContent(new Text("XCM"));
			root.addContent(tmp);
			tmp = new Element("SmallIconUrl", ns);
			String buttonIcon = EIPConfigParser.getButtonIcon(buttonId);
			// A null or empty icon falls back to eip_icon.png.
			if (buttonIcon == null || buttonIcon.isEmpty())
				buttonIcon = "eip_icon.png";
			tmp.setContent(new Text(httpProtocol + "://" + dshost + ":" + port + realPath + "/images/" + buttonIcon));
			root.addContent(tmp);
			tmp = new Element("ToolsIconUrl", ns);
			tmp.setContent(new Text(httpProtocol + "://" + dshost + ":" + port + realPath + "/images/"
					+ "eip_icon_large.png"));
			root.addContent(tmp);
			tmp = new Element("Url", ns);
			// The device opens this URL, and Init reads buttonId and deviceId from it.
			tmp.setContent(new Text(httpProtocol + "://" + dshost + ":" + port + realPath + "/EIPServer/Init?buttonId="
					+ buttonId + "&deviceId=" + deviceId));
			root.addContent(tmp);
			tmp = new Element("DescriptionUrl", ns);
			tmp.setContent(new Text(httpProtocol + "://" + dshost + ":" + port + realPath + "/EIPServer/GetDescription"
					+ "?buttonId=" + buttonId));
			root.addContent(tmp);
			// Created without a namespace, unlike its namespaced siblings.
			tmp = new Element("BrowserType");
			tmp.setContent(new Text("secondGenEIPBrowser"));
			tmp.removeNamespaceDeclaration(ns);
			root.addContent(tmp);

			Document regDoc = new Document();
			regDoc.setRootElement(root);
			FileOutputStream fos = new FileOutputStream(filename);
			XMLOutputter outp = new XMLOutputter();
			outp.setFormat(Format.getPrettyFormat());
			outp.output(regDoc, fos);
			fos.close();

		} catch (Exception e) {

			logger.error(e.getMessage());
			throw new EIPException(e);
		}
		return bottonName;
	}

	/**
	 * Register.
	 * 
	 * @param action
	 *            the action
	 * @param clientApp
	 *            the client app
	 * @param filename
	 *            the filename
	 * @param ip
	 *            the ip
	 * @param user
	 *            the user
	 * @param pass
	 *            the pass
	 * 
	 * @return true, if successful
	 */
	private static boolean register(String action, String clientApp, String filename, String ip, String user,
			String pass) {
		// Runs the client app and returns true only if it exits with 0 and its output has none of
		// the failure markers. It never throws.
		boolean result = false;
		Process proc = null;

		try {
			String[] cmd = new String[6];
			cmd[0] = clientApp;
			cmd[1] = ip;
			cmd[2] = user;
			cmd[3] = pass;
			cmd[4] = action;
			cmd[5] = filename;
			Runtime rt = Runtime.getRuntime();
			// the password is masked in the log
			logger.debug("Executing " + clientApp + " " + ip + " " + user + " ****** " + action + " " + filename);

			// The array form passes each argument unchanged, without shell splitting.
			proc = rt.exec(cmd);
			// any error message?
			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");

			// any output?
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");

			// kick them off
			errorGobbler.start();
			outputGobbler.start();

			// Check for "could not contact" and "failed" and "Error" in
			// the output which sometime means the ws cannot contact
			// the machine, but also return 0 as exitVal

			int exitVal = proc.waitFor();
			// Both gobblers must finish before their messages are read, or the output could be
			// incomplete.
			errorGobbler.join();
			outputGobbler.join();
			logger.debug("ExitValue: " + exitVal);
			logger.debug(errorGobbler.message + "\n" + outputGobbler.message);
			String message = errorGobbler.message.concat(outputGobbler.message);
			// An exit value of 0 alone is not trusted. Any of these texts in stdout or stderr
			// makes the result false.
			if (exitVal == 0 && !message.contains("could not contact") && !message.contains("failed")
					&& !message.contains("Error"))
				result = true;

			// The XML is deleted whenever the exit value is 0, even if the text check failed. On a
			// nonzero exit the file is kept and the process destroyed.
			if (exitVal == 0) {
				new File(filename).delete();
				errorGobbler.interrupt();
				outputGobbler.interrupt();
			} else if (proc != null)
				proc.destroy();
		} catch (Exception e) {
			// Errors here are only logged and false is returned, unlike the other methods, which
			// rethrow.
			logger.error(e.getMessage());
		}
		return result;
	}
}
