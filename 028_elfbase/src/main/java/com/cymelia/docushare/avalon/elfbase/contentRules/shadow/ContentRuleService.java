/*
 * Answers XML command documents for the content-rule service, replying under /service/<command>
 * with a status of true or false. The start and setConfig commands check four positive integer
 * settings, keep a detached copy of the contentRule config, and then start a processor built by
 * the injected factory. The processor starts only in "readWrite" mode and only when none is
 * running, and stop shuts it down, interrupts it and joins it. The running flag and the
 * contentRuleProcessor field are shared by start() and stop(), so the processor's lifecycle goes
 * only through those two methods.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import static com.cymelia.docushare.util.JDOMUtil.ref;
import static com.cymelia.docushare.util.JDOMUtil.selectElement;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.elf.kolvir.KVService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

@Singleton
public class ContentRuleService implements KVService {
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRuleService");

	/**
	 * Defaults are kept as strings so getInitialConfig can emit them as element text and the
	 * getters can parse them as a fallback.
	 */
	private static String DEFAULT_POLL_INTERVAL = "60000";
	private static String DEFAULT_THREADS = "1";
	private static String DEFAULT_BATCH_SIZE = "50";
	private static String DEFAULT_WALKER_CHUNK_SIZE = "100";

	@Inject
	private ContentRuleProcessorFactory contentRuleProcessorFactory;
	
	@Inject
	private Diagnostics diagnostics;

	/**
	 * Stays null until a start command arrives; start sets it from /service/start/token, using ""
	 * when that element is absent. runCommand and each new processor use this value.
	 */
	private String token;

	/**
	 * Null until start or changeMode sets it; start() launches a processor only when this equals
	 * "readWrite".
	 */
	private String mode;
	/**
	 * Holds a contentRule element as its root, so the getters read it with absolute
	 * /contentRule/... paths.
	 */
	private Document config;
	/**
	 * True from a start() that launched a processor until the next stop().
	 */
	private boolean running = false;

	private ContentRuleProcessor contentRuleProcessor;
	
	@Inject
	private ContentRuleCommandFactory contentRuleCommandFactory;

	public ContentRuleService() {
	}

	@Override
	public Document process(Document commandDoc) {
		// The name of the element under service selects the command, e.g.
		// <service><stop/></service> gives "stop".
		final Element commandElement = selectElement(commandDoc, "/service/*");
		final String command = commandElement == null ? null : commandElement.getName();
		if (command == null) {
			return getFailureDocument("noCommand", "No command given");
		}
		// Enum.valueOf throws IllegalArgumentException for a name that is not a KVService.Commands
		// constant, so an unknown name escapes as an exception rather than a failure document.
		switch (KVService.Commands.valueOf(command)) {
		case start:
			// Validation runs before any field changes, so a rejected start leaves the previous
			// mode, token and config as they were; e.g. pollInterval "0" gives "pollInterval is
			// not a valid integer".
			final String startFailure = checkConfig(selectElement(commandDoc, "/service/start/config/contentRule"));
			if (startFailure != null) {
				return getFailureDocument(command, String.format("%s is not a valid integer", startFailure));
			}

			// A start without a mode attribute runs in "readWrite" mode and so launches the
			// processor.
			this.mode = ref(commandDoc, "/service/start/@mode", "readWrite");
			this.token = ref(commandDoc, "/service/start/token", "");
			// The element is cloned so it has no parent and can become the root of a new JDOM
			// Document.
			this.config = new Document((Element) selectElement(commandDoc, "/service/start/config/contentRule").clone());
			// start() does nothing if a processor is already running, so a repeated start stores
			// the new config but keeps the old processor; setConfig restarts it.
			start();
			return getSuccessDocument(command);

		//TODO - if mode change to r or rw start is/is not running - so start and stop should check mode first
		case changeMode: {
			final String newMode = ref(commandDoc, "/service/changeMode/@mode", "readWrite");
			if (newMode != mode) {
				// The mode is assigned before start() because start() only launches a processor in
				// "readWrite" mode; any other value, e.g. "readOnly", takes the else branch.
				if ("readWrite".equals(newMode)) {
					mode = newMode;
					start();
				} else {
					// Stop runs before mode changes, so the processor is shut down before the new
					// mode takes effect.
					stop();
					mode = newMode;
				}
			}
			return getSuccessDocument(command);
		}

		case stop:
			stop();
			return getSuccessDocument(command);

		
		case changeLicense:
			// TODO - may want to enable content rules
			return getSuccessDocument(command);

		// Unlike the other commands, this returns the bare contentRule document with no service or
		// status wrapper.
		case getInitialConfig:
			// TODO - may want to provide additional system action configuration and enabled flags
			return getInitialConfig();

		case checkConfig: {
			// Only validates the config; nothing is stored and the processor is left alone.
			final String checkFailure = checkConfig(selectElement(commandDoc, "/service/checkConfig/config/contentRule"));
			return checkFailure == null ? getSuccessDocument(command) : getFailureDocument(command,
			    String.format("%s is not a valid integer", checkFailure));
		}

		case setConfig: {
			final String setFailure = checkConfig(selectElement(commandDoc, "/service/setConfig/config/contentRule"));
			if (setFailure != null) {
				return getFailureDocument(command, String.format("%s is not a valid integer", setFailure));
			}

			// The processor is stopped and started again so the new one reads the new settings.
			// Outside "readWrite" mode the config is only stored, to be used by a later start.
			this.config = new Document((Element) selectElement(commandDoc, "/service/setConfig/config/contentRule").clone());
			stop();
			start();
			return getSuccessDocument(command);
		}

		case diagnostics:
			return getDiagnosticsDocument(command);

		case getConfigSchema: {
			// TODO - abstract this out into its own object or change to be generic
			Element eService = new Element("service");
			Element eCmd = new Element("getConfigSchema");
			eCmd.addContent(new Element("status").addContent("true"));
			Element eSchema = new Element("schema");
			eSchema.setAttribute("type", "rnc");
			eSchema.setAttribute("src", "shadow:/asset/elfbase.contentRules/rnc/KVContentRulesConfig.rnc");
			eCmd.addContent(eSchema);
			eService.addContent(eCmd);
			return new Document(eService);
		}
		
		case runCommand: {
			// The request is copied into its own document and run with the token from the last
			// start; a null result becomes an "Internal Error" failure.
			Element eRequest = selectElement(commandDoc, "/service/runCommand/command/request"); 
			if (eRequest == null) {
				return getFailureDocument(command, "Illegal Request");
			}
			Document doc = new Document((Element) eRequest.clone());
			Document result =  contentRuleCommandFactory.create(token).runCommand(doc);
			if (result != null) {
				return result;
			}
			return getFailureDocument(command, "Internal Error");
		}

		// Reached only for Commands constants that have no case above.
		default:
			// not a supported command
			throw new RuntimeException("Unsupported command: " + command);
		}
	}

	/**
	 * Reads pollInterval from the stored config, falling back to 60000 when the element is missing
	 * or not numeric, e.g. "abc".
	 */
	private long getPollInterval() {
		String interval = ref(config, "/contentRule/pollInterval", DEFAULT_POLL_INTERVAL);
		try {
			return Long.parseLong(interval);
		} catch (NumberFormatException e) {
			return Long.parseLong(DEFAULT_POLL_INTERVAL);
		}
	}

	/**
	 * Same fallback pattern as getPollInterval, with 1 as the default thread count.
	 */
	private int getNumThreads() {
		String num = ref(config, "/contentRule/numThreads", DEFAULT_THREADS);
		try {
			return Integer.parseInt(num);
		} catch (NumberFormatException e) {
			return Integer.parseInt(DEFAULT_THREADS);
		}
	}
	
	/**
	 * Same fallback pattern, with 50 as the default batch size.
	 */
	private int getBatchSize() {
		String num = ref(config, "/contentRule/batchSize", DEFAULT_BATCH_SIZE);
		try {
			return Integer.parseInt(num);
		} catch (NumberFormatException e) {
			return Integer.parseInt(DEFAULT_BATCH_SIZE);
		}
	}
	
	/**
	 * Same fallback pattern, with 100 as the default walker chunk size.
	 */
	private int getWalkerChunkSize() {
		String num = ref(config, "/contentRule/walkerChunkSize", DEFAULT_WALKER_CHUNK_SIZE);
		try {
			return Integer.parseInt(num);
		} catch (NumberFormatException e) {
			return Integer.parseInt(DEFAULT_WALKER_CHUNK_SIZE);
		}
	}

	/**
	 * Offers every setting that checkConfig requires, each at its default.
	 */
	private Document getInitialConfig() {
		final Element cr = new Element("contentRule")
		    .addContent(new Element("pollInterval").addContent(DEFAULT_POLL_INTERVAL))
		    .addContent(new Element("numThreads").addContent(DEFAULT_THREADS))
		    .addContent(new Element("batchSize").addContent(DEFAULT_BATCH_SIZE))
		    .addContent(new Element("walkerChunkSize").addContent(DEFAULT_WALKER_CHUNK_SIZE));
		return new Document(cr);
	}

	/**
	 * Shape: <service><command><status>true</status></command></service>.
	 */
	private Document getSuccessDocument(String command) {
		final Element service = new Element("service").addContent(new Element(command).addContent(new Element("status").addContent("true")));

		return new Document(service);
	}

	/**
	 * The command name becomes an element name, so the caller passes "noCommand" when no command
	 * was found; a null reason omits the problem element.
	 */
	private Document getFailureDocument(String command, String reason) {
		final Element service = new Element("service");
		final Element status = new Element("status").addContent("false");
		final Element com = new Element(command).addContent(status);
		service.addContent(com);
		if (reason != null) {
			com.addContent(new Element("problem").addContent(reason));
		}

		return new Document(service);
	}
	
	/**
	 * A snapshot of the shared counters. Each action average becomes an element named after the
	 * action, so action names must be legal XML names or JDOM's Element constructor throws.
	 */
	private Document getDiagnosticsDocument(String command) {
		final Element service = new Element("service");
		final Element diagnosticsE = new Element(command);
		service.addContent(diagnosticsE);
		
		diagnosticsE.addContent(new Element("status").addContent("true"));
		Element cr = new Element("contentRules");
		diagnosticsE.addContent(cr);
		cr.addContent(new Element("numEventsRetrieved").addContent(String.valueOf(diagnostics.getNumEventsRetrieved())));
		cr.addContent(new Element("numEventsCommitted").addContent(String.valueOf(diagnostics.getNumEventsCommitted())));
		cr.addContent(new Element("numSuccessfulCompletions").addContent(String.valueOf(diagnostics.getNumSuccessful())));
		cr.addContent(new Element("numFailedCompletions").addContent(String.valueOf(diagnostics.getNumFailed())));
		Element actionTimes = new Element("actionTimes");
		cr.addContent(actionTimes);
		Map<String, Long> avgs = diagnostics.getActionAverages();
		for(String actionName : avgs.keySet()) {
			actionTimes.addContent(new Element(actionName).addContent(String.valueOf(avgs.get(actionName))));
		}
		return new Document(service);
	}


	/**
	 * join blocks until the processor thread ends. If the calling thread is interrupted while
	 * waiting, this is only logged, and running is still cleared.
	 */
	private void stop() {
		if (running) {
			contentRuleProcessor.shutdown();
			contentRuleProcessor.interrupt();
			try {
				contentRuleProcessor.join();
			} catch (InterruptedException e) {
				logger.debug("Caught an InterruptException trying to stop", e);
			}
		}
		running = false;
	}

	private void start() {
		// The settings are read from config at the moment the processor is created, which is why
		// setConfig must stop the processor and start it again.
		if ("readWrite".equals(this.mode) & !running) {
			contentRuleProcessor = contentRuleProcessorFactory.create(token, getPollInterval(),
			    getNumThreads(), getBatchSize(), getWalkerChunkSize());
			contentRuleProcessor.start();
			running = true;
		}

	}

	/**
	 * Returns the name of the first invalid setting, checked in fixed order, or null if all are
	 * valid. A missing element reads as "" and fails, so all four settings are required.
	 */
	private String checkConfig(Element config) {
		// assumes that the starting point of the config is /contentRule
		String interval = ref(config, "pollInterval", "");
		if (!isValidInt(interval)) {
			return "pollInterval";
		}
		String num = ref(config, "numThreads", "");
		if (!isValidInt(num)) {
			return "numThreads";
		}
		String batchSize = ref(config, "batchSize", "");
		if (!isValidInt(batchSize)) {
			return "batchSize";
		}
		String walkerChunkSize = ref(config, "walkerChunkSize", "");
		if (!isValidInt(walkerChunkSize)) {
			return "walkerChunkSize";
		}
		return null;
	}

	/**
	 * Accepts only values from 1 to Integer.MAX_VALUE; "0", "-5", "" and "2147483648" all return
	 * false.
	 */
	private boolean isValidInt(String num) {
		try {
			int value = Integer.parseInt(num);
			return value > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
