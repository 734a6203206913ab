package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.impl.config.common.AuthConfigCommon;
import com.cymelia.docushare.authentication.impl.config.common.Config;
import com.cymelia.docushare.authentication.impl.config.common.ProviderTable;
import com.cymelia.docushare.authentication.impl.config.common.ProviderTableRow;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class hold the configuration information for the DocuShare Common Authentication Service.
 * Specifically, this class initializes its static members either
 * 1) from a persisted XML file
 * 2) with default log file and provider table information
 *
 * Data present:
 * 1) log file and its location
 * 2) temp dir location
 * 3) install dir location
 * 4) provider table information
 * 5) spi factory information
 * 6) log level
 *
 */

public class AuthenticationConfigCommon {

	//Provider table data
	private static final int	PROVIDER_TABLE_COLUMNS = 5;
	/**
	 * These labels are the keys of the provider table; the two default rows are stored under the
	 * DocuShare and LDAP labels.
	 */
	public static final String	LABEL_PROVIDER_AUTH_DS         = "DocuShare";
	public static final String	LABEL_PROVIDER_AUTH_LDAP       = "LDAP";
	public static final String	LABEL_PROVIDER_AUTH_WEB        = "Web";

	public static final String	LABEL_PROVIDER_TYPE_AUTH_INTERNAL = "Internal";
	public static final String	LABEL_PROVIDER_TYPE_AUTH_EXTERNAL = "External";
	public static final String	LABEL_PROVIDER_TYPE_AUTH_CLIENT   = "Client";

	/**
	 * Column positions within each String[] row of the provider table. They must stay below
	 * PROVIDER_TABLE_COLUMNS and line up with KEY_PROVIDER_COLUMNS.
	 */
	public static final int		INDEX_AUTH_PROVIDER_TABLE_TYPE           = 0;
	public static final int		INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS   = 1;
	public static final int		INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS = 2;
	public static final int		INDEX_AUTH_PROVIDER_TABLE_ENABLED        = 3;
	public static final int		INDEX_AUTH_PROVIDER_TABLE_EDITABLE       = 4;

	// Hashtable Key (provider label) mapped to String[] authProviderRow, with the following data:
	// 		authProviderRow[0] - type          (internal, external, client)
	//      authProviderRow[1] - server class  (string with class name)
	//      authProviderRow[2] - provider class(string with class name)
	//      authProviderRow[3] - enabled       (String representation of Boolean)
	//      authProviderRow[4] - editable      (String representation of Boolean)
	public static final String KEY_PROVIDER_COLUMNS[] =
		{"Type", "ServerClass", "ProviderClass", "Enabled", "Editable"};

	/******************************************************************************************
	* Methods for accessing configuration information
	******************************************************************************************/

	/**
	* This method will reload the configuration from the given XML configuration file
	*/
	public static AuthenticationConfigCommon getConfig(String sXMLConfigFile)
		throws AuthenticationException {

		final String LOG_HEADER = "getConfig(s): ";
		_dscLog.debug(LOG_HEADER + "Returning the static configuration object after reload");

		// Every call reloads from the file, so any unsaved in-memory change to the static state is
		// lost.
		reload(sXMLConfigFile);
		return _cConfig;
	}

	/**
	* Convenience method to return the existing static configuration information
	*/
	public static AuthenticationConfigCommon getConfig()
		throws AuthenticationException {

		final String LOG_HEADER = "getConfig(): ";
		_dscLog.debug(LOG_HEADER + "Returning the static configuration object");

		// Throws rather than building defaults, so initConfig or reload must have run before this
		// is called.
		if ( _cConfig == null ) {
			throw new AuthenticationException(681, "internal config object null");
		}

		return _cConfig;
	}

	/**
	* This method will assume the default log file, provider table and their
	* locations.  The configuration will then be persisted to the given XML file.
	*/
	public static AuthenticationConfigCommon initConfig(String sXMLConfigFile)
		throws AuthenticationException {

		final String LOG_HEADER = "initConfig(s): ";

		_dscLog.debug(LOG_HEADER + "Initializing the static configuration object from defaults and persisting to "
			+ sXMLConfigFile);

		// The constructor runs only when no instance exists; if one does, the temp and install
		// directories from the earlier construction are kept.
		if ( _cConfig == null ) {
			_cConfig = new AuthenticationConfigCommon(sXMLConfigFile);
		}

		// The defaults are built first and written next, so the file holds exactly the default
		// table, the SPI factory and the INFO log level.
		initTheConfig();
		writeConfig(sXMLConfigFile);

		// This is assigned after a successful write, so if the write throws, the remembered path
		// is left as it was before.
		_sXMLConfigFile = sXMLConfigFile;
		return _cConfig;
	}

	/**
	* This method will assume the default log file, provider table and their
	* locations.  This configuration will NOT be persisted.
	*/
	public static AuthenticationConfigCommon initConfig() throws AuthenticationException {

		final String LOG_HEADER = "initConfig(): ";
		_dscLog.debug(LOG_HEADER + "Initializing the static configuration object from defaults");

		// The install directory is set only by the constructor, so initTheConfig must not run
		// before an instance exists, or the log paths begin with "null".
		if ( _cConfig == null ) {
			_cConfig = new AuthenticationConfigCommon();
		}

		initTheConfig();

		// Clearing the path makes later save() and reload() calls throw error 684 until a
		// file-backed init or reload sets a path again.
		_sXMLConfigFile = null;
		return _cConfig;
	}

	/**
	* This method will reload the configuration from the given XML configuration file
	*/
	public static boolean reload(String sXMLConfigFile) throws AuthenticationException {
		final String LOG_HEADER = "reload(s): ";
		_dscLog.debug(LOG_HEADER + "Reloading the static configuration object from " + sXMLConfigFile);

		// On later calls the constructor is skipped, so the argument is recorded here before
		// doXMLLoad reads _sXMLConfigFile.
		if ( _cConfig == null ) {
			_cConfig = new AuthenticationConfigCommon(sXMLConfigFile);
		}
		_sXMLConfigFile = sXMLConfigFile;

		doXMLLoad();
		return true;
	}

	/**
	* Convenience method to reload the configuration from the last defined XML Configuration
	* file specified.
	*/
	public boolean reload() throws AuthenticationException {

		final String LOG_HEADER = "reload: ";
		_dscLog.debug(LOG_HEADER + "Reloading the static configuration object");

		if ( _cConfig == null ) {
			throw new AuthenticationException(681, "internal config object null");
		}

		// A configuration built by initConfig() has no file to reload from.
		if ( _sXMLConfigFile == null ) { // config file is not persisted
			throw new AuthenticationException(684, "config file pointed to null"); // internal error
		}

		reload(_sXMLConfigFile);
		return true;
	}

	/**
	* Save the static configuration to the persisted XML file
	*/
	public boolean save() throws AuthenticationException {

		final String LOG_HEADER = "save: ";
		_dscLog.debug(LOG_HEADER + "Persisting the static configuration object ");

		if ( _cConfig == null ) {
			throw new AuthenticationException(681, "internal config object null");
		}

		if ( _sXMLConfigFile == null ) { // config file is not persisted
			throw new AuthenticationException(684, "config file pointed to null"); // internal error
		}

		// Listeners hear about the change only after the file is written; if the write throws, no
		// one is notified.
		writeConfig(_sXMLConfigFile);
		notifyListeners();

		return true;
	}

	/**
	* Add an interested party to a list of parties which are to be
	* communicated when chanages to the configuration are made
	*
	* @param l a subscription to listener
	*/
	public void addConfigChangeListener(ConfigChangeListener l) {
		// Adding the same listener twice has no effect, so each listener is notified at most once
		// per save.
		if ( !_vConfigChangeListeners.contains(l) ) {
			_vConfigChangeListeners.addElement(l);
		}
	}

	/**
	* Remove interested party from list of parties which are to be
	* communicated when chanages to the configuration are made
	*
	* @param l a subscription to listener
	*/
	public void removeConfigChangeListener(ConfigChangeListener l) {
		if ( _vConfigChangeListeners.contains(l) ) {
			_vConfigChangeListeners.removeElement(l);
		}
	}

	/******************************************************************************************
	* Accessor methods for configuration information
	******************************************************************************************/

	public static String getLogfile() {
		return _sLogFile;
	}

	public String getConfigFileLocation() {
		return _sXMLConfigFile;
	}

	public static String getTempDir() {
		return _sTempDir;
	}

	public String getSpiFactory() {
		return _sSpiFactory;
	}

	public void setSpiFactory(String sSpiFactory) {
		_sSpiFactory = sSpiFactory;
	}

	/**
	* Retreives the authentication provider table
	*/
	public static Hashtable getProviderTable() {
		// When the table is null, each call returns a new empty table, so changes made to it are
		// not stored.
		return (_hProviderTable != null ? _hProviderTable : new Hashtable());
	}

	/**
	* Sets the authentication provider table
	*/
	public static void setProviderTable(Hashtable hProviderTable) {
		// The table is stored by reference; writeConfig persists the rows as they are at write
		// time.
		_hProviderTable = hProviderTable;
	}

	/**
	 * Return the log level of this service.
	 */

	public DSLevel getLogLevel() {
		return _dslLogLevel;
	}

	/**
	 * Set the log level for this service and apply it to the logger.
	 */

	public void setLogLevel(DSLevel dslLogLevel) {
		// The level is stored and pushed to the shared logger, so it applies at once even if the
		// configuration is never saved.
		_dslLogLevel = dslLogLevel;
		_dscLog.setLevel(_dslLogLevel);
	}

	public int getConfigSchemataVersion() {
		return _config_schemata_version;
	}

	/**
	 * The schema version is a fixed instance field; neither the load nor the write reads or sets
	 * it.
	 */
	private int _config_schemata_version = 2;
	/**
	 * This is the single shared instance. All other configuration fields are static and belong to
	 * the class, not to this object.
	 */
	private static AuthenticationConfigCommon _cConfig = null;

	/******************************************************************************************
	* Private members containing configuration information
	******************************************************************************************/

	// Configuration info
	private static String _sXMLConfigFile = null;

	// Log info
	private static String _sLogFile = null;
	private static String _sLogPropertiesFile = null;
	private static String _sDefaultLogName = "AuthenticationServiceCommon.log";

	// Install dir info
	private static String _sInstallDir = null;

	// Temp dir info
	private static String _sTempDir = null;

	// Logging helpers
	private static DSLogger _dscLog = (DSLogger)DSLogger.getInstance(
		"com.cymelia.docushare.authentication");
	private static final String LOG_CLASS_NAME =
		"";

	// Configuration information pulled from Persisted XML File
	private static Hashtable	_hProviderTable = new Hashtable(); // Hashtable mapping provider label to String[] table row
	private static String		_sSpiFactory = null;
	private static Vector _vConfigChangeListeners = new Vector();

	private static DSLevel _dslLogLevel = null;

	/******************************************************************************************
	* Methods for initializing, unmarshalling, and marshalling the configuration to and from the
	* Persisted XML File
	******************************************************************************************/

	// Private Default and Non-Default Constructor
	private AuthenticationConfigCommon(String sXMLConfigFile)
		throws AuthenticationException {

		// This static path is shared by every instance, so constructing a new instance resets the
		// path used by save() and reload().
		_sXMLConfigFile = sXMLConfigFile;
		findTempDir();
		findInstallDir();
	}

	private AuthenticationConfigCommon()
		throws AuthenticationException {

		_sXMLConfigFile = null;
		findTempDir();
		findInstallDir();

	}

	// Various data initialization methods
	private void findTempDir() throws AuthenticationException {

		// Creates and then deletes a throwaway file so the platform's default temp directory can
		// be found from its parent.
		try {
			File veryTempFile = File.createTempFile("authsvc_", "xxx");
			veryTempFile.getPath();
			_sTempDir = veryTempFile.getParent();
			veryTempFile.delete();
		}
		catch (Exception e) {
			throw new AuthenticationException
				(31,
				 "Exception: " + e.getClass().getName () + ", Details: " + e.getMessage(), e);
		}
	}

	private void findInstallDir() throws AuthenticationException {
		// Falls back to the working directory ".", so the default log path becomes
		// ./log/AuthenticationServiceCommon.log.
		_sInstallDir = System.getProperty("com.cymelia.docushare.install", ".");
	}

	private String id() {
		return "AuthenticationConfigCommon//" + Thread.currentThread().getName() + ": ";
	}

	private static void initVersion2 () {
		_dslLogLevel = DSLevel.INFO;
	}

	/**
	 * Adds the default rows to the existing table without clearing it, so rows loaded earlier
	 * under other labels stay in place.
	 */
	private static void initTheConfig() throws AuthenticationException {
		final String LOG_HEADER = "initTheConfig: ";

		try {
			// Log File
			_sLogFile = _sInstallDir + File.separator + "log" + File.separator +
				_sDefaultLogName;

			_sLogPropertiesFile = _sInstallDir + File.separator + "config" +
				File.separator + "Logger.properties";

			_sSpiFactory = "com.cymelia.docushare.authentication.impl.AuthenticationFactorySpiImpl";

			// Authentication Table
			String saProviderTableRow[] = new String[PROVIDER_TABLE_COLUMNS];

			saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_TYPE] = LABEL_PROVIDER_TYPE_AUTH_INTERNAL;
			saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS] = "com.cymelia.docushare.authentication.impl.AuthenticationServerImpl";
			// Both default rows leave the provider class empty; createServer uses only the server
			// class column.
			saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS] = null;
			// Enabled and editable are kept as the strings "true" and "false" and parsed back with
			// Boolean when read.
			saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_ENABLED] = (new Boolean(true)).toString();
			saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_EDITABLE] = (new Boolean(false)).toString();

			_hProviderTable.put(LABEL_PROVIDER_AUTH_DS, saProviderTableRow);

			saProviderTableRow = new String[PROVIDER_TABLE_COLUMNS];
			saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_TYPE] = LABEL_PROVIDER_TYPE_AUTH_EXTERNAL;
			saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS] = "com.cymelia.docushare.authentication.impl.AuthenticationServerLDAPImpl";
			saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS] = null;
			saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_ENABLED] = (new Boolean(false)).toString();
			saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_EDITABLE] = (new Boolean(true)).toString();

			_hProviderTable.put(LABEL_PROVIDER_AUTH_LDAP, saProviderTableRow);

			initVersion2();
		}
		catch (Exception e) {
			throw new AuthenticationException(686, e);
		}
	}

	/**
	 * A config file that omits the log level is treated as an older schema; the INFO default is
	 * filled in and written back to the file.
	 */
	private static void doXMLLoad() throws AuthenticationException {
		final String LOG_HEADER = "doXMLLoad: ";

		try {
			boolean bPersist = false;

			// Read Configuration from file (XML unmarshalled to DS object)
			AuthConfigCommon acCommon = AuthConfigCommon.unmarshal(_sXMLConfigFile);
			Config cConfig = acCommon.getConfig();

			// Extract Config to internal data members
			Hashtable hProviderTable = new Hashtable();
			// The loaded rows go into a new table that replaces the old one only after every row
			// is read, so a failure part way leaves the old table in place.
			ProviderTable pt = cConfig.getProviderTable();

			for (int i = 0; i < pt.getProviderTableRowCount(); i++ ) {
				ProviderTableRow ptr = pt.getProviderTableRow(i);

				String saProviderTableRow[] = new String[PROVIDER_TABLE_COLUMNS];
				saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_TYPE] = ptr.getTypeText();
				saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS] = ptr.getServerClassText();
				saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS] = ptr.getProviderClassText();
				saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_ENABLED] = ptr.getEnabledText();
				saProviderTableRow[INDEX_AUTH_PROVIDER_TABLE_EDITABLE] = ptr.getEditableText();

				// If two rows share a label, the later row replaces the earlier one.
				hProviderTable.put(ptr.getLabelText(), saProviderTableRow);
			}

			_hProviderTable = hProviderTable;
			_sSpiFactory = cConfig.getSpiFactoryText();

			// Log level may not be specified.
			if (cConfig.getLogLevelText() != null) {
				_dslLogLevel = DSLevel.toDSLevel(cConfig.getLogLevelText());
			} else {
				if (_dscLog.isDebugEnabled())  {
					_dscLog.debug(LOG_HEADER + "version 2 data not present...initializing");
				}
				initVersion2();
				bPersist = true;
			}

			// If the level text is not recognised, toDSLevel decides the result and may pass a
			// null level to the logger.
			_dscLog.setLevel(_dslLogLevel);

			if (bPersist) {
				// persist data into XML file
				writeConfig(_sXMLConfigFile);
			}
		}
		catch (Exception e) {
			_dscLog.error(LOG_HEADER + "Exception: " +
				e.getMessage());
			e.printStackTrace();
			throw new AuthenticationException(687, e);
		}
	}


	private void notifyListeners() throws AuthenticationException {

		// Notify interested parties of changes (config = common)
		ConfigChangeEvent cceEvent =
			new ConfigChangeEvent(this,
					      			      "common");

		// Clone event listeners
		// Synchronize on this but NOT on the loop.
		Vector vListeners;
		// Only the copy is synchronized. Listeners are called on the copy outside the lock, so a
		// listener may add or remove listeners without disturbing this loop.
		synchronized (this) {
			vListeners = (Vector) _vConfigChangeListeners.clone();
		}

		for ( int i = 0; i < vListeners.size(); i++ ) {
			ConfigChangeListener client =
				(ConfigChangeListener) vListeners.elementAt(i);

			client.configChanged( cceEvent );
		}

	}

	private static void writeConfig(String sXMLConfigFile)
		throws AuthenticationException	{
		final String LOG_HEADER = "writeConfig: ";
		try {
			// Create data objects
			AuthConfigCommon acCommon = new AuthConfigCommon();
			Config cConfig = new Config();
			ProviderTable pt = new ProviderTable();

			// copy provider table data
			Enumeration ptLabels = _hProviderTable.keys();
			// Hashtable key order is not fixed, so the order of rows in the written file can
			// change between saves.
			while (ptLabels.hasMoreElements()) {
				ProviderTableRow ptr = new ProviderTableRow();
				String label = (String) ptLabels.nextElement();

				ptr.setLabelText(label);
				String ptRow[] = (String[]) _hProviderTable.get(label);

				ptr.setTypeText(ptRow[INDEX_AUTH_PROVIDER_TABLE_TYPE]);
				ptr.setServerClassText(ptRow[INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS]);
				ptr.setProviderClassText(ptRow[INDEX_AUTH_PROVIDER_TABLE_PROVIDER_CLASS]);
				ptr.setEnabledText(ptRow[INDEX_AUTH_PROVIDER_TABLE_ENABLED]);
				ptr.setEditableText(ptRow[INDEX_AUTH_PROVIDER_TABLE_EDITABLE]);

				pt.addProviderTableRow(ptr);
			}
			cConfig.setProviderTable(pt);

			cConfig.setSpiFactoryText(_sSpiFactory);
			// Throws NullPointerException if no level has been set yet; the generic catch then
			// reports it as error 688.
			cConfig.setLogLevelText(_dslLogLevel.toString());

			// Construct data objects
			acCommon.setConfig(cConfig);

			// Write to file
			File fFile = new File(sXMLConfigFile);

			acCommon.marshal(fFile);

		}
		catch (IOException ie) {
			// An I/O failure is reported as error 685 and any other failure as 688; both log the
			// same warning text.
			_dscLog.warn("Failed to write initial Configuration file to " +
				sXMLConfigFile);
			throw new AuthenticationException(685, ie);
		}
		catch (Exception e) {
			_dscLog.warn("Failed to write initial Configuration file to " +
				sXMLConfigFile);
			throw new AuthenticationException(688, e);
		}
	}
}
