package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationFactory;
import com.cymelia.docushare.authentication.AuthenticationServer;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
* Factory SPI creating AuthenticationService Server objects
*/

public final class AuthenticationFactorySpiImpl
	implements AuthenticationFactory.AuthenticationFactorySpi {

	private static Map _mProviderClasses = Collections.synchronizedMap(new HashMap());

	private static DSLogger _dscLog =
		(DSLogger)DSLogger.getInstance("com.cymelia.docushare.authentication");
	private static final String LOG_CLASS_NAME =
		"";

	/**
	* FACTORY OPERATIONS
	*/

	/**
	* Create an Authentication Service Server object based on the provider table entry
	* assigned to the given domain.
	*/

	public AuthenticationServer createServer(String sDomain)
		throws AuthenticationException {

		final String LOG_HEADER = "createServer: ";
		AuthenticationServer asServer = null;

		try {

			// Called only to make sure the configuration exists; if it is null this throws, and
			// the error is wrapped as 503.
			AuthenticationConfigCommon.getConfig();

			// determine whether the domain as specified is listed in the DS Domain table
			DomainTable dt = new DomainTableImpl();

			// If the domain is not in the table, nothing is created and null is returned.
			if (dt.exists(sDomain)) {
				String sProviderLabel = dt.getDomainAuthenticationLabel(sDomain);
				Hashtable hProviderTable = AuthenticationConfigCommon.getProviderTable();
				// If the domain's label has no row in the table, the row is null and the next line
				// throws; that is reported as 503.
				String[] saTableRow = (String[])hProviderTable.get(sProviderLabel);
				boolean bProviderEnabled =
					(new Boolean(saTableRow
						[AuthenticationConfigCommon.INDEX_AUTH_PROVIDER_TABLE_ENABLED])).booleanValue();

				if (!bProviderEnabled) {
					// provider for this domain is disabled
					return null;
				}

				String sClassName = saTableRow
					[AuthenticationConfigCommon.INDEX_AUTH_PROVIDER_TABLE_SERVER_CLASS];

				// Each class is loaded once and cached. The check and the put are separate steps,
				// so two threads may both load the class, and the second replaces the first with
				// the same entry.
				if (!_mProviderClasses.containsKey(sClassName) ) {
					_mProviderClasses.put(sClassName, Class.forName(sClassName));
				}

				try {
					// The instance made by this call is returned.
					asServer = (AuthenticationServer) ((Class)_mProviderClasses.get(sClassName)).newInstance();
				}
				catch (Exception e) {
					if ( (e.getClass().getName()).equals ("com.cymelia.docushare.authentication.AuthenticationException") )
					_dscLog.error(LOG_HEADER + "Failed to create authentication server: "
						+ e.getMessage());
					throw(e);
				}
			}

		} catch(Throwable ex) {
			// Every failure, including an AuthenticationException thrown inside, comes out wrapped
			// as error 503.
			throw new AuthenticationException(503, ex);
		}

		return asServer;
	}
}
