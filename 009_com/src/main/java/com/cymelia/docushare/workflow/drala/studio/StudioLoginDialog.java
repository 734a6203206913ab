/*
 * Collects login credentials and server coordinates in a Swing dialog, opens a server session with
 * them, and publishes that session to the rest of the program. The constructor first loads the
 * recent domain, host and port lists and the last-used values through initializeEntries. It then
 * builds header, form and button panels and shows itself. The Login button, or Enter in any field,
 * runs doLogin, which validates the input, creates the server and session, and hands the session
 * to StudioUtility and WorkflowUtility. It also copies the values into system properties, saves
 * recent entries with writeEntries, and sets the success flag before disposing. Cancel disposes
 * without logging in, and callers read isLoginSuccessful and the getters once the dialog has
 * closed.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.workflow.drala.util.MessageHandler;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A dialog to collect the information needed to successfully connect to the
 * DocuShare server.
 */
public final class StudioLoginDialog extends JDialog 
implements ActionListener, KeyListener {
	static final long serialVersionUID = 1L;

	/**
	 * a variable to track whether the login was sucessful
	 */
	private boolean mLoginSuccessful = false;

	/**
	 * the username field
	 */
	private JTextField mUsernameField = null;

	/**
	 * the password field
	 */
	private JPasswordField mPasswordField = null;

	/**
	 * the domain field
	 */
	private JComboBox mDomainField = null;

	/**
	 * the docushare server field
	 */
	private JComboBox mDocushareServerField = null;

	/**
	 * the docushare port field
	 */
	private JComboBox mDocusharePortField = null;

	/**
	 * the header label
	 */
	private JLabel	mHeaderLabel = null;

	/**
	 * the username label
	 */
	private JLabel	mUsernameLabel = null;

	/**
	 * the password label
	 */
	private JLabel	mPasswordLabel = null;

	/**
	 * the domain label
	 */
	private JLabel	mDomainLabel = null;

	/**
	 * the docushare server label
	 */
	private JLabel	mDocushareServerLabel = null;

	/**
	 * the docushare port label
	 */
	private JLabel	mDocusharePortLabel = null;

	/**
	 * the cancel button
	 */
	private JButton mCancelButton = null;

	/**
	 * the login button
	 */
	private JButton mLoginButton = null;	

	/**
	 * the header panel
	 */
	private JPanel mHeaderPanel = null;

	/**
	 * the login panel
	 */
	private JPanel mLoginPanel = null;

	/**
	 * the button panel
	 */
	private JPanel mButtonPanel = null;

	/**
	 * the user name
	 */
	private String mUsername = null;

	/**
	 * the user password
	 */
	private String mPassword = null;

	/**
	 * the user domain
	 */
	private String mDomain = null;

	/**
	 * the port to use
	 */
	private String mPort = null;

	/**
	 * the hostname to connect to
	 */
	private String mHostname = null;

	/**
	 * the DSSession returned from login
	 */
	private DSSession mDSSession = null;

	/**
	 * the parent frame from this dialog is being shown
	 */
	private Frame mParentFrame = null;

	/**
	 * the collection of Domains
	 */
	private Vector mDomains = null;

	/**
	 * the collection of Hostnames
	 */
	private Vector mHostnames = null;

	/**
	 * the collection of Ports
	 */
	private Vector mPorts = null;

	/**
	 * the last domain that was used
	 */
	private String mLastDomain = "DocuShare";

	/**
	 * the last host name that was used
	 */
	private String mLastHostname = "localhost";

	/**
	 * the last port that was used
	 */
	private String mLastPort = "1099";

	/**
	 * a flag to turn on or off debugging
	 */
	private boolean _bDebug = true;


	/**
	 * a message Handler
	 */

	private MessageHandler _mh = null;
	/**
	 * The constructor that sets up the login dialog
	 * @param frame The Frame parent for this dialog
	 * @param modal A flag that will make this dialog modal (if true)
	 * @param title The title for this dialog
	 */
	public StudioLoginDialog(Frame frame, boolean modal, String title) {
		// The modal flag decides whether the show() call at the end of this constructor blocks
		// until dispose, so with a modal dialog the constructor returns only after the user has
		// logged in or cancelled.
		super(frame, modal);

		if (_bDebug) System.out.println("StudioLoginDialog.constructor: start");
		// initialize fields
		if (_bDebug) System.out.println("StudioLoginDialog.constructor: initialize entries");
		// Must run before the combo boxes are built, because they are created from mDomains,
		// mHostnames and mPorts. It runs before _mh is assigned, so its error path falls back to
		// the literal "Error".
		initializeEntries();
		if (_bDebug) System.out.println("StudioLoginDialog.constructor: initialized entries");

		_mh = null;
		try {
			// If loading the handler throws FileNotFoundException or IOException, _mh stays null
			// and every label and button below uses its hard-coded English fallback text.
			_mh = MessageHandler.getMessageHandler();

		} catch (FileNotFoundException fnfe) {
			_mh = null;
		} catch (IOException ioe) {
			_mh = null;
		}
		
		mParentFrame = frame;

		getContentPane().setLayout(new BorderLayout());

		mHeaderPanel = new JPanel();

		String sTemp = null;
		if (_mh == null) {
			sTemp = "New String";
		} else {
			sTemp = _mh.getValue("docushare.login.title",
					0);
		}

		mHeaderLabel = new JLabel(sTemp);
		mHeaderPanel.add(mHeaderLabel);

		mLoginPanel = new JPanel();

		// The form is a two-column grid with labels in column 0 and inputs in column 1, over rows
		// 0 to 4. The single constraints object c2 is reused, which works because
		// GridBagLayout.setConstraints stores a copy for each component.
		GridBagLayout gridbag2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		mLoginPanel.setLayout(gridbag2);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.insets = new Insets(2, 5, 2, 5);

		c2.gridx = 0;
		c2.gridy = 0;
		c2.anchor = GridBagConstraints.NORTHEAST;	
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		if (_mh == null) {
			sTemp = "User Name:";
		} else {
			sTemp = _mh.getValue("docushare.login.username",
					0);
		}
		mUsernameLabel = new JLabel(sTemp); 
		gridbag2.setConstraints(mUsernameLabel, c2);
		mLoginPanel.add(mUsernameLabel);

		c2.gridx = 1;
		c2.gridy = 0;
		c2.anchor = GridBagConstraints.NORTHEAST;		
		c2.weightx = 1.0;
		c2.weighty = 2.0;
		mUsernameField = new JTextField(20);
		gridbag2.setConstraints(mUsernameField, c2);
		mLoginPanel.add(mUsernameField);
		// Each input gets this dialog as its key listener so that Enter triggers the same login
		// path as the button, through keyPressed.
		mUsernameField.addKeyListener(this);

		c2.gridx = 0;
		c2.gridy = 1;
		c2.anchor = GridBagConstraints.NORTHEAST;		
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		if (_mh == null) {
			sTemp = "User Password:";
		} else {
			sTemp = _mh.getValue("docushare.login.password",
					0);
		}
		mPasswordLabel = new JLabel(sTemp);
		gridbag2.setConstraints(mPasswordLabel, c2);
		mLoginPanel.add(mPasswordLabel);

		c2.gridx = 1;
		c2.gridy = 1;
		c2.anchor = GridBagConstraints.NORTHEAST;
		c2.weightx = 1.0;
		c2.weighty = 2.0;
		mPasswordField = new JPasswordField(20);
		mPasswordField.addKeyListener(this);
		gridbag2.setConstraints(mPasswordField, c2);
		mLoginPanel.add(mPasswordField);

		c2.gridx = 0;
		c2.gridy = 2;
		c2.anchor = GridBagConstraints.NORTHEAST;
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		if (_mh == null) {
			sTemp = "User Domain:";
		} else {
			sTemp = _mh.getValue("docushare.login.domain",
					0);
		}
		mDomainLabel = new JLabel(sTemp); 
		gridbag2.setConstraints(mDomainLabel, c2);
		mLoginPanel.add(mDomainLabel);

		c2.gridx = 1;
		c2.gridy = 2;
		c2.anchor = GridBagConstraints.NORTHEAST;
		c2.weightx = 1.0;
		c2.weighty = 2.0;
		mDomainField = new JComboBox(mDomains);
		// Editable, so the user can type a domain that is not yet in the stored list; writeEntries
		// adds it after a successful login.
		mDomainField.setEditable(true);
		gridbag2.setConstraints(mDomainField, c2);
		mLoginPanel.add(mDomainField);

		// Preselects the last-used domain read by initializeEntries, or the field default if that
		// method did not replace it.
		mDomainField.setSelectedItem(mLastDomain);	

		mDomainField.addKeyListener(this);

		c2.gridx = 0;
		c2.gridy = 3;
		c2.anchor = GridBagConstraints.NORTHEAST;
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		if (_mh == null) {
			sTemp = "Host:";
		} else {
			sTemp = _mh.getValue("docushare.login.hostname",
					0);
		}
		mDocushareServerLabel = new JLabel(sTemp);
		gridbag2.setConstraints(mDocushareServerLabel, c2);
		mLoginPanel.add(mDocushareServerLabel);

		c2.gridx = 1;
		c2.gridy = 3;
		c2.anchor = GridBagConstraints.NORTHEAST;
		c2.weightx = 1.0;
		c2.weighty = 2.0;
		mDocushareServerField = new JComboBox(mHostnames);
		mDocushareServerField.setEditable(true);
		mDocushareServerField.setSelectedItem(mLastHostname);
		mDocushareServerField.addKeyListener(this);
		gridbag2.setConstraints(mDocushareServerField, c2);
		mLoginPanel.add(mDocushareServerField);

		c2.gridx = 0;
		c2.gridy = 4;
		c2.anchor = GridBagConstraints.NORTHEAST;
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		if (_mh == null) {
			sTemp = "Port:";
		} else {
			sTemp = _mh.getValue("docushare.login.port",
					0);
		}
		mDocusharePortLabel = new JLabel(sTemp);
		gridbag2.setConstraints(mDocusharePortLabel, c2);
		mLoginPanel.add(mDocusharePortLabel);

		c2.gridx = 1;
		c2.gridy = 4;
		c2.anchor = GridBagConstraints.NORTHEAST;
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		mDocusharePortField = new JComboBox(mPorts);
		mDocusharePortField.setEditable(true);
		mDocusharePortField.setSelectedItem(mLastPort);
		mDocusharePortField.addKeyListener(this);
		gridbag2.setConstraints(mDocusharePortField, c2);
		mLoginPanel.add(mDocusharePortField);

		mButtonPanel = new JPanel();

		GridBagLayout gridbag3 = new GridBagLayout();
		GridBagConstraints c3 = new GridBagConstraints();
		mButtonPanel.setLayout(gridbag3);

		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.insets = new Insets(2, 5, 2, 5);

		c3.gridx = 0;
		c3.gridy = 0;
		c3.anchor = GridBagConstraints.EAST;
		c3.weightx = 1.0;
		c3.weighty = 1.0;
		if (_mh == null) {
			sTemp = "cancel";

		} else {
			sTemp = _mh.getValue("button.cancel",
					0);

		}
		mCancelButton = new JButton(sTemp); 
		mCancelButton.addActionListener(this);
		// actionPerformed compares against these exact command strings, so renaming one here
		// changes which button logs in.
		mCancelButton.setActionCommand("Cancel");
		gridbag3.setConstraints(mCancelButton, c3);
		mButtonPanel.add(mCancelButton);

		c3.gridx = 1;
		c3.gridy = 0;
		c3.anchor = GridBagConstraints.EAST;
		c3.weightx = 1.0;
		c3.weighty = 1.0;
		if (_mh == null) {
			sTemp = "login";
		} else {
			sTemp = _mh.getValue("docushare.button.login",
					0);
		}
		mLoginButton = new JButton(sTemp);
		mLoginButton.addActionListener(this);
		mLoginButton.setActionCommand("Login");
		gridbag3.setConstraints(mLoginButton, c3);
		mButtonPanel.add(mLoginButton);

		// BorderLayout places the header above the form and the buttons below it.
		getContentPane().add(mHeaderPanel, "North");
		getContentPane().add(mLoginPanel, "Center");
		getContentPane().add(mButtonPanel, "South");

		setResizable(true);
		setSize(490, 325);
		setTitle(title);
		// Passing null centres the dialog on the screen rather than over the parent frame.
		setLocationRelativeTo(null);
		mUsernameField.setCaretPosition(0);
		mUsernameField.requestFocus();

		if (_bDebug) System.out.println("StudioLoginDialog.constructor: show dialog");
		// For a modal dialog this call blocks until doLogin or Cancel disposes the dialog, so the
		// constructor's caller gets control back only when the outcome is known.
		show();
		if (_bDebug) System.out.println("StudioLoginDialog.constructor: end  of line");

	} // end of constructor


	/**
	 * Will signal that the login was successful, 
	 * otherwise will return false and you will need 
	 * to get the message from the message handler
	 * @return true if the login has been successful
	 */
	public boolean isLoginSuccessful() {
		// Reset to false at the start of every doLogin attempt, and set to true only after the
		// session is created and the entries are saved. It stays false after Cancel, a validation
		// failure or any caught exception.
		return mLoginSuccessful;
	}


	/**
	 * This is callback that is responding to buttton click events
	 * @param ae An event of type ActionEvent
	 */
	public void actionPerformed(ActionEvent ae) {
		// Only the exact command "Login" attempts a login; the Cancel button and any other command
		// close the dialog and leave the success flag false.
		if (ae.getActionCommand().equals("Login")) {
			doLogin();
		} else {
			dispose();						
		}
	}

	/**
	 * Not used
	 * @param e A key event
	 */
	public void keyTyped(KeyEvent e) {

	}	

	/**
	 * Not used
	 * @param e A key event
	 */
	public void keyReleased(KeyEvent e) {

	}		

	/**
	 * This is a callback to respond to key events and to trigger the login based on the "Enter" key
	 * @param e A Key event
	 */
	public void keyPressed(KeyEvent e) {
		// Fires on any field that registered this listener, so pressing Enter in the username
		// field runs the full validation and login.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			doLogin();
		}
	}	


	/**
	 * Returns a valid DSSession if the Login has been successful
	 * @return a valid DSSession
	 */
	public DSSession getDSSession() {
		// Null until createSession returns; it is assigned before the later steps of doLogin, so
		// it can be set even when the login is not reported as successful.
		return mDSSession;
	}

	/**
	 * These five getters return the trimmed values captured at the last doLogin attempt. That
	 * includes attempts rejected by the empty-field check.
	 */
	public String getUsername() {
		return mUsername;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getHostname() {
		return mHostname;
	}

	public String getPort() {
		return mPort;
	}

	public String getDomain() {
		return mDomain;
	}

	private void doLogin() {
		if (_bDebug) System.out.println("StudioLoginDialog.doLogin: start");

		// This local handler is used only for the incomplete-fields message; the exception
		// handlers below read the _mh instance loaded by the constructor.
		MessageHandler mh = null;
		try {
			mh = MessageHandler.getMessageHandler();

		} catch (FileNotFoundException fnfe) {
			mh = null;
		} catch (IOException ioe) {
			mh = null;
		}


		String sTemp = null;

		try {
			mLoginSuccessful = false;
			// All five inputs are trimmed before the emptiness check, so "  bob " becomes "bob"
			// and a password made only of spaces is rejected as empty.
			mUsername = mUsernameField.getText().trim();
			mPassword = (new String(mPasswordField.
					getPassword())).trim();
			mDomain = ((String) mDomainField
					.getSelectedItem()).trim();

			mHostname = ((String) mDocushareServerField
					.getSelectedItem()).trim();

			mPort = ((String) mDocusharePortField
					.getSelectedItem()).trim();

			// If any value is empty after trimming, the header label shows the message and the
			// method returns without contacting the server. The dialog stays open for another
			// attempt.
			if (mUsername.length() == 0
					|| mPassword.length() == 0 || mDomain.length() == 0
					|| mHostname.length() == 0
					|| mPort.length() == 0) {

				if (mh == null) {
					sTemp = "Failed";
				} else {
					sTemp = mh.getValue("docushare.login.incomplete_fields",
							0);
				}

				mHeaderLabel.setText(sTemp);

				return;
			}

			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: get DSServer");
			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: mHostname " + mHostname);
			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: mPort     " + mPort);

			// A non-numeric port such as "10a9" makes parseInt throw NumberFormatException, which
			// reaches the final Exception handler and shows the exception's own message.
			DSServer oDSServer = DSFactory.createServer(mHostname,
					Integer.parseInt(mPort));

			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: get session");
			mDSSession = oDSServer.createSession(mDomain, mUsername,
					mPassword);

			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: got session");
			// Stores the session in StudioUtility's static field and loads the workflow callback
			// class map there, so other studio code can reach both.
			StudioUtility.setDSSession(mDSSession);

			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: added to studio");
			// The login principal's handle, as a string, is published next to the credentials as
			// the docushare.userhandle property.
			String sUserHandle = mDSSession.getCredential()
			.getLoginPrincipalHandle().toString();

			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: user handle >" + sUserHandle + "<");

			// System properties make these values readable anywhere in the same JVM without a
			// reference to this dialog.
			System.setProperty("docushare.username", mUsername);
			System.setProperty("docushare.userhandle", sUserHandle);
			System.setProperty("docushare.password", mPassword);
			System.setProperty("docushare.hostname", mHostname);
			System.setProperty("docushare.port", mPort);
			System.setProperty("docushare.domain", mDomain);

			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: get studio");

			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: got studio");

			// If saving fails, the exception goes to the generic handler, so the attempt is
			// reported as failed and the dialog stays open even though a session was already
			// created and published.
			writeEntries();  // stores the entries for next time

			mLoginSuccessful = true;

			WorkflowUtility.init(mDSSession);

			// Closing the dialog here is what lets a modal show() in the constructor return to the
			// caller.
			dispose();

		} catch (DSAuthenticationException aex) {
			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: caught DSAuthenticationException");
			// Each handler shows an ErrorDialog with a title and message and puts a short text in
			// the header label, leaving the dialog open so the user can retry.
			String sTitle = _mh
			.getValue(
					"docushare.login.authentication_error_title",
					0);
			String sMessage = _mh
			.getValue(
					"docushare.login.authentication_error_message",
					0);
			String sText = _mh.getValue(
					"docushare.login.authentication_error",
					0);

			ErrorDialog ed = new ErrorDialog(mParentFrame, sTitle, sMessage);
			mHeaderLabel.setText(sText);
			
		} catch (DSInvalidLicenseException lex) {
			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: caught DSInvalidLicenseException");
			String sTitle = _mh
			.getValue(
					"docushare.login.license_error",
					0);
			String sMessage = _mh
			.getValue(
					"docushare.login.license_error_message",
					0);
			String sText = _mh.getValue(
					"docushare.login.license_error",
					0);

			ErrorDialog ed = new ErrorDialog(mParentFrame, sTitle, sMessage);
			mHeaderLabel.setText(sText);

		} catch (DSException dse) {

			// Only error code 37 gets its own messages; every other code takes the general-error
			// branch.
			switch (dse.errorCode) {

			case 37: // password expired
				if (_bDebug) System.out.println("StudioLoginDialog.doLogin: caught DSException - Password Expired");
				String sTitle = _mh
				.getValue("docushare.login.password_expired_error",
						0);
				String sMessage = _mh
				.getValue(
						"docushare.login.password_expired_error_message",
						0);
				String sText = _mh.getValue(
						"docushare.login.password_expired_error",
						0);

				ErrorDialog ed = new ErrorDialog(mParentFrame, sTitle, sMessage);
				mHeaderLabel.setText(sText);
				break;

			default:
				if (_bDebug) System.out.println("StudioLoginDialog.doLogin: caught DSException - General Error");
				// The variables declared under case 37 are in scope for the whole switch block, so
				// the default branch assigns them instead of declaring them again.
				sTitle = _mh.getValue("docushare.login.general_error",
						0);
				sMessage = _mh.getValue(
						"docushare.login.general_error_message",
						0);
				sText = _mh.getValue("docushare.login.general_error",
						0);

				ed = new ErrorDialog(mParentFrame, sTitle, sMessage);
				mHeaderLabel.setText(sText);
			}
		} catch (Exception ex) {
			if (_bDebug) System.out.println("StudioLoginDialog.doLogin: caught Exception");
			System.out.println("StudioLoginDialog.doLogin: >" + ex.getMessage() + "<");
			ex.printStackTrace();

			String sTitle = _mh
			.getValue(
					"error.exception_occurred",
					0);
			// The dialog body is the raw exception message, for example the text of a
			// NumberFormatException raised by a bad port.
			String sMessage = ex.getMessage();
			String sText = _mh.getValue(
					"error.exception_occurred",
					0);

			ErrorDialog ed = new ErrorDialog(mParentFrame, sTitle, sMessage);
			mHeaderLabel.setText(sText);
		}

		if (_bDebug) System.out.println("StudioLoginDialog.doLogin: end of line");

	} // end of doLogin()


	/**
	 * This will store the recently used items for the 
	 * combo-boxes through the login datastore
	 * @throws Exception
	 */
	private void writeEntries() throws Exception {

		// Each value is appended only if it is absent, so logging in twice to the same host keeps
		// one entry. Existing entries keep their order and new ones go to the end.
		if (!mDomains.contains(mDomain)) {
			mDomains.addElement(mDomain);
		}

		if (!mHostnames.contains(mHostname)) {
			mHostnames.addElement(mHostname);
		}

		if (!mPorts.contains(mPort)) {
			mPorts.addElement(mPort);
		}

		// The bean carries the full lists together with the values just used, and
		// initializeEntries later reads those back as the preselected last values.
		StudioLoginBean oSLB = new StudioLoginBean(mDomains, mHostnames, mPorts, mDomain,
				mHostname, mPort);

		XMLStudioLoginDatastore dst = 
			new XMLStudioLoginDatastore();

		dst.setStudioLoginBean(oSLB);
	}

	/**
	 * This will initialize the combo-boxes
	 */
	private void initializeEntries() {
		if (_bDebug) System.out.println("StudioLoginDialog.initalizeEntries: start");
		try {
			// make sure they have the right DS base
  		  String configDirectory = System.getProperties().getProperty("com.cymelia.docushare.install");
		  // Without this property no path can be built. The thrown exception lands in the catch
		  // below, which ends the program.
		  if (configDirectory == null) 
		  throw new Exception("Unable to find com.cymelia.docushare.install property.");
		  
		  // For example, an install directory of /opt/ds on a system whose separator is "/" gives
		  // /opt/ds/drala/dwe/conf/studio.xml.
		  String filename = configDirectory + File.separator + "drala"
		  + File.separator + "dwe" + File.separator + "conf"
		  + File.separator + "studio.xml";  
	  if (_bDebug) System.out.println("StudioLoginDialog.initalizeEntries: add stuff to " + filename);
			File studioXML = new File(filename);

			// On first run the file is seeded with one entry per list, each marked as the last
			// value and matching the field defaults, so the datastore has something to read. The
			// conf directory must already exist, or FileWriter throws and the catch below exits.
			if (!studioXML.exists()) {
				FileWriter writer = new FileWriter(studioXML);
				writer
				.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				writer.write("<config>\n");
				writer
				.write("<domains last=\"DocuShare\">\n");
				writer
				.write("<entry>DocuShare</entry>\n");
				writer.write("</domains>\n");
				writer.write("<hostnames last=\"localhost\">\n");
				writer.write("<entry>localhost</entry>\n");
				writer.write("</hostnames>\n");
				writer.write("<ports last=\"1099\">\n");
				writer.write("<entry>1099</entry>\n");
				writer.write("</ports>\n");
				writer.write("</config>\n");
				writer.close();
			}

			XMLStudioLoginDatastore dst = 
				new XMLStudioLoginDatastore();
			// Replaces the field defaults with the stored lists and last-used values; these must
			// be set before the constructor builds the combo boxes from them.
			StudioLoginBean oSLB = dst.getStudioLoginBean();
			mDomains = oSLB.getDomains();
			mPorts = oSLB.getPorts();
			mHostnames = oSLB.getHostnames();
			mLastDomain = oSLB.getLastDomain();
			mLastHostname = oSLB.getLastHostname();
			mLastPort = oSLB.getLastPort();
		} catch (Exception ex) {
			ex.printStackTrace();

			// the message handler is not loaded yet when this runs from the constructor
			String sTitle = (_mh == null) ? "Error" : _mh
			.getValue(
					"error.cannot_remove_has_tasks.title",
					0);
			String sMessage = ((_mh == null) ? "Error" : _mh
			.getValue(
					"error.cannot_remove_has_tasks.title",
					0))
					+ ":" + ex.getMessage();
			ErrorDialog ed = new ErrorDialog(mParentFrame, sTitle,
					sMessage);
			// Any failure while loading entries terminates the whole JVM with status 1, so the
			// dialog is never built.
			System.exit(1);

		}
		if (_bDebug) System.out.println("StudioLoginDialog.initalizeEntries: end of line");
	}

} // end class StudioLoginDialog
