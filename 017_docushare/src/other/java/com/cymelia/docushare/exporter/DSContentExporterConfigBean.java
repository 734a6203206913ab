/*
 * Holds a list of export target beans and answers name queries over it by casting each element to
 * ExportConfigBean. The list must be set before either query runs.
 */
package com.cymelia.docushare.exporter;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class DSContentExporterConfigBean implements Serializable {
    
    private ArrayList exportTargetBeans = null;
    
    public ArrayList getExportTargetBeans() {
        return exportTargetBeans;
    }
    
    public void setExportTargetBeans(ArrayList exportTargetBeans) {
        this.exportTargetBeans = exportTargetBeans;
    }
    
    public String[] getTargetNames()
        throws DSException {
        // Names keep list order; a null list throws NullPointerException.
        String[] targetNames = new String[this.exportTargetBeans.size()];
        for (int i = 0; i < targetNames.length; i++) {
            targetNames[i] = ((ExportConfigBean) this.exportTargetBeans.get(i)).getTargetName();
        }
        return targetNames;
    }
    
    public ExportConfigBean getExportTargetBean(String targetName) {
        for (Iterator itr = this.exportTargetBeans.iterator(); itr.hasNext();) {
            ExportConfigBean tb = (ExportConfigBean) itr.next();
            // The first match wins, and null means no target has that name; a null targetName
            // throws.
            if (targetName.equals(tb.getTargetName())) {
                return tb;
            }
        }
        return null;
    }
}
