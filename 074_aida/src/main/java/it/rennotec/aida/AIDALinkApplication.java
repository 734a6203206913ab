/*
 * Spring Boot entry point with scheduling turned on. Once the context has started, run checks the
 * download directory before anything else: it takes the configured download folder or falls back
 * to the JVM temp directory. If that path is an existing, writable directory, it asks the
 * DocuShare session manager for a session. Otherwise it logs an error and closes the application
 * context.
 */
package it.rennotec.aida;

import it.rennotec.aida.conf.AppConfig;
import it.rennotec.aida.service.DocuShareSessionManager;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class AIDALinkApplication implements ApplicationRunner {

	@Autowired
	private DocuShareSessionManager docuShareSessionManager;

	private static final Logger logger = LoggerFactory.getLogger(AIDALinkApplication.class);

	@Autowired
	private AppConfig appConfig;

	@Autowired
	private ConfigurableApplicationContext context;

	public static void main(String[] args) {
		SpringApplication.run(AIDALinkApplication.class, args);
	}

	@Override
	public void run(ApplicationArguments args) throws Exception {

		// Check the download directory, then initialize the DocuShare session

		File downloadDirectory;
		// isBlank is true for null, empty or whitespace-only values, so any of these selects
		// java.io.tmpdir.
		if(StringUtils.isBlank(appConfig.getDownloadFolder())) {
			downloadDirectory = new File(System.getProperty("java.io.tmpdir"));
		} else {
			downloadDirectory = new File(appConfig.getDownloadFolder());
		}

		logger.info("Will use download directory: '{}'", downloadDirectory);

		// Logs at error level only to show that error logging works; it does not stop startup.
		if(appConfig.isTestError()) {
			logger.error("THIS IS A TEST ERROR");
		}

		// isDirectory is also false when the path does not exist, so a missing folder lands in the
		// else branch.
		if(downloadDirectory.isDirectory()) {
			if(downloadDirectory.canWrite()) {
				logger.debug("Download directory is writable");
				// The returned session is not kept; the call is made here so the session is set up
				// at startup.
				docuShareSessionManager.getSession();
			} else {
				logger.error("Cannot write into '{}', please check permissions and/or configure a different download directory", downloadDirectory.getPath());
				// Closing the context shuts the application down, including any scheduled tasks.
				context.close();
			}
		} else {
			logger.error("Download directory '{}' is not a directory, check that it exists and it's a directory", downloadDirectory.getPath());
			context.close();
		}
	}

}
