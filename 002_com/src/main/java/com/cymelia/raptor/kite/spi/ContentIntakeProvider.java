/*
 * Contract for content intake providers: init receives a source directory, XML source node, server
 * URL, upload task manager, diagnostics and domain; execute returns an int and close a boolean.
 */
package com.cymelia.raptor.kite.spi;

import com.cymelia.raptor.kite.intake.UploadTaskManager;
import com.cymelia.raptor.kite.service.CIMDiags;

import java.nio.file.Path;

import org.jdom.Element;

/**
 * Interface implemented by content intake providers.
 */
public interface ContentIntakeProvider {

	void init(
		Path sourceDir,
		Element sourceNode,
		String serverURL,
		UploadTaskManager uploadTaskManager,
		CIMDiags diags,
	    String domain
	);

	int execute();

	boolean close();
}
