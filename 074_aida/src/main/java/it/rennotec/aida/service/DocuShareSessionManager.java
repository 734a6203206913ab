/*
 * Keeps one cached DocuShare session built from AppConfig credentials and hands it out, logging in
 * again when the cached one fails a probe call. Login retries every minute while the server
 * reports it is not ready yet and rethrows any other DSException. The host reported by the server
 * is stored for link building.
 */
package it.rennotec.aida.service;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;

import it.rennotec.aida.conf.AppConfig;

import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DocuShareSessionManager {

	// Class attributes
	private static final Logger logger = LoggerFactory.getLogger(DocuShareSessionManager.class);

	// Instance attributes
	private final AppConfig appConfig;

	/**
	 * One cached session serves every caller and is replaced when the probe fails.
	 */
	private DSSession dsSession;

	/**
	 * Set from the server after each successful login and null before the first.
	 */
	private String host;

	/**
	 * Constructor: Constructor of DocuShareSessionManager class.
	 *
	 * @param appConfig appConfig parameter
	 */
	public DocuShareSessionManager(AppConfig appConfig) {
		this.appConfig = appConfig;
	}

	private DSSession dsLogin() throws DSException {

		DSSession localDsSession = null;

		boolean tryLogging = true;

		// The loop repeats only for the not-yet-connected message, and the configuration values
		// are read again on each attempt.
		while (tryLogging) {

			String host = this.appConfig.getHost();
			int rmiPort = this.appConfig.getPort();
			String domain = this.appConfig.getDomain();
			String username = this.appConfig.getUsername();
			String password = this.appConfig.getPassword();

			logger.debug("Connecting to {}:{} as {} ...", host, rmiPort, username);

			try {

				DSServer dsServer = DSFactory.createServer(host, rmiPort);
				logger.trace("Logging into {} domain as user {} ...", domain, username);

				localDsSession = dsServer.createSession(domain, username, password);
				this.host = dsServer.getHost();
				logger.debug("Successfully connected to DocuShare at {} as user {}, host is {}", host, username, this.host);
				tryLogging = false;
			}
			catch (DSException e) {

				if (e.getMessage()
				     .contains("not connect to the monitor yet")) {

					logger.warn("DocuShare is unavailable or still booting up, retrying in 1 minute...");

					try {
						Thread.sleep(Duration.ofMinutes(1L)
						                     .toMillis());
					}
					catch (InterruptedException e1) {
						// ignored
					}
				}
				else {
					throw e;
				}
			}
		}

		return localDsSession;
	}

	public String getHost() {
		return this.host;
	}

	public DSSession getSession() throws DSException {

		// Without credentials no login is attempted and null is returned, which DocuShareService
		// turns into an IOException.
		if (StringUtils.isBlank(this.appConfig.getUsername()) || StringUtils.isBlank(this.appConfig.getPassword())) {
			logger.info("DocuShare username or password not set, DocuShare module won't be available");
			return null;
		}

		DSSession sessionToReturn;

		if (this.dsSession == null) {

			logger.trace("Getting a new dsSession");
			this.dsSession = this.dsLogin();

			sessionToReturn = this.dsSession;
		}
		else {

			try {
				// A favorites lookup serves as a liveness probe; any exception from it counts as
				// an expired session.
				this.dsSession.getFavorites(DSSelectSet.NO_PROPERTIES);
				sessionToReturn = this.dsSession;
			}
			catch (Exception e) {
				logger.warn("Current DSSession has expired, getting a new one.");
				this.dsSession = null;
				// The field was cleared above, so the recursive call performs a fresh login.
				sessionToReturn = this.getSession();
			}
		}

		return sessionToReturn;
	}

}
