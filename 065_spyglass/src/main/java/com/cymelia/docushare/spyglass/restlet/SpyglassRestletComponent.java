/*
 * Singleton Restlet component whose log service is disabled on construction, so it writes no
 * access log entries.
 */
package com.cymelia.docushare.spyglass.restlet;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.restlet.Component;

@Singleton
public class SpyglassRestletComponent extends Component {
	@Inject
	SpyglassRestletComponent() {
		getLogService().setEnabled(false);
	}
}
