/*
 * Keeps export targets in a map keyed by target name, filled from a list and read back as a list,
 * a name array or a single lookup.
 */
package com.cymelia.docushare.exporter;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Configuration bean for the content exporter, holding its export targets by name.
*/
public class DSContentExporterConfigBean implements Serializable
{
	private static final long serialVersionUID = -1;
	/**
	 * Stays null until setExportTargetBeans runs, so each getter throws NullPointerException
	 * before then.
	 */
	private Map<String, ExportTargetBean> exportTargetBeans = null;
	
	public List<ExportTargetBean> getExportTargetBeans()
	{
	    return new ArrayList<ExportTargetBean>(exportTargetBeans.values());
	}
	
	public void setExportTargetBeans(List<ExportTargetBean> list)
	{
	    // Targets sharing a name keep only the last one listed.
	    exportTargetBeans = new HashMap<String, ExportTargetBean>(list.size());
	    for(ExportTargetBean tb : list)
	        exportTargetBeans.put(tb.getTargetName(), tb);
	}
	
	public String[] getTargetNames() throws DSException
	{
		String[] targetNames = new String[exportTargetBeans.size()];
		for(int i = 0; i < targetNames.length; i++)
			targetNames[i] = getExportTargetBeans().get(i).getTargetName();
		return targetNames;
	}
	
	public ExportTargetBean getExportTargetBean(String targetName)
	{
	    // Returns null for an unknown name.
	    return exportTargetBeans.get(targetName);
	}
}
