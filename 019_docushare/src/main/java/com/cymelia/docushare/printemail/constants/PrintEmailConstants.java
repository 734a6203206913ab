package com.cymelia.docushare.printemail.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Shared values of the print and e-mail actions: their logger and the HTTP
 * status that each result message key stands for when an action is called
 * without a web page to return to.
 */
public class PrintEmailConstants {

	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.printemail");

	/** Result message key to HTTP status code. */
	public static final Map<String, Integer> HTTP_RET_CODE_MAP;

	static {
		// The codes keep their HTTP meanings: 200 for sent, 400 for bad input, 503 for a feature
		// that is turned off, and 500 for a failed send.
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("printEmail.EmailActionImpl.sendSuccessfully", Integer.valueOf(200));
		map.put("printEmail.printActionImpl.sendSuccessfully", Integer.valueOf(200));
		map.put("printEmail.EmailActionImpl.invalidChoice", Integer.valueOf(400));
		map.put("printEmail.printActionImpl.emptyEmail", Integer.valueOf(400));
		map.put("printEmail.EmailActionImpl.featureTurnOff", Integer.valueOf(503));
		map.put("printEmail.printActionImpl.featureTurnOff", Integer.valueOf(503));
		map.put("printEmail.EmailActionImpl.sendFail", Integer.valueOf(500));
		map.put("printEmail.printActionImpl.sendFail", Integer.valueOf(500));
		// The map is read-only, so put throws UnsupportedOperationException. A key that is not
		// listed gives null from get. Keys match only with their exact case, such as
		// EmailActionImpl but printActionImpl.
		HTTP_RET_CODE_MAP = Collections.unmodifiableMap(map);
	}

	private PrintEmailConstants() {
	}

	public static Logger getLogger() {
		return logger;
	}
}
