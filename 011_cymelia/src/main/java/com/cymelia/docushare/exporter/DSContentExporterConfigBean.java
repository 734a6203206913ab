/*
 * Holds the list of export target beans read from configuration and answers two lookups over it:
 * all target names in list order, and the first target whose name matches exactly.
 */
package com.cymelia.docushare.exporter;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/** 
 *  Content Exporter Config JavaBean
 *
 */

public class DSContentExporterConfigBean implements Serializable {
	private ArrayList exportTargetBeans = null;

	public DSContentExporterConfigBean() {
	}

	public ArrayList getExportTargetBeans() {
		return exportTargetBeans;
	}

	public void setExportTargetBeans(ArrayList exportTargetBeans) {
		this.exportTargetBeans = exportTargetBeans;
	}
	
	/**
	 * Needs the list set through setExportTargetBeans first; while it is still null, this and
	 * getExportTargetBean throw a NullPointerException. Each element is cast to ExportTargetBean.
	 */
	public String[] getTargetNames() throws DSException {
		String[] targetNames = new String[exportTargetBeans.size()];
		for (int i=0; i<targetNames.length; i++) {
			targetNames[i] = ((ExportTargetBean)exportTargetBeans.get(i)).getTargetName();
		}
		return targetNames;
	}

	/**
	 * Returns the first match in list order, or null if none matches; targetName must not be null,
	 * since equals is called on it.
	 */
	public ExportTargetBean getExportTargetBean(String targetName) {
		Iterator itr = exportTargetBeans.iterator();
		while (itr.hasNext()) {
			ExportTargetBean tb = (ExportTargetBean)itr.next();
			if (targetName.equals(tb.getTargetName())) {
				return tb;
			}
		}
		return null;
	}

}
