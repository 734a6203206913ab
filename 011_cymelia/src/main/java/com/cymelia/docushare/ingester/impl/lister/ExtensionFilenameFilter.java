package com.cymelia.docushare.ingester.impl.lister;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilenameFilter implements FilenameFilter {
    private String[] fileExtensions = null;

	public ExtensionFilenameFilter(String[] fileExtensions){
		this.fileExtensions = fileExtensions;
	}

	public boolean accept(File dir, String name){
		// The last dot decides the extension, so "a.tar.gz" is matched as "gz"; names with no dot
		// are always rejected.
		int lastIndexOfDot = name.lastIndexOf(".");
		if (lastIndexOfDot == -1)
			return false;

		// get the extension;
		String theExtension = name.substring(lastIndexOfDot+1);

		// accept the file if its extension matches one of the configured extensions:
		for (int i=0; i < fileExtensions.length; i++){
			// Matching ignores case, so "PDF" accepts "x.pdf".
			if (theExtension.equalsIgnoreCase(fileExtensions[i]))
				return true;
		}
		return false;
	}
}
