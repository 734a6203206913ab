/*
 * Wraps one connection usage record and exposes its running time, sleeping time, command name and
 * trace text, read from the record's fields on each call. toElement turns these values into a
 * single call element with attributes.
 */
package com.cymelia.docushare;

import com.cymelia.docushare.db.DbConnectionUsageItem;

import java.io.Serializable;

import org.jdom.Element;

public class DSAPIUsageItem implements Serializable {
    
    private DbConnectionUsageItem usageItem;

    public DSAPIUsageItem(DbConnectionUsageItem item) {
        this.usageItem = item;
    }

    public long getTimeRunningMS() {
        return usageItem.totalTimeRunningMS;
    }
    
    public long getTimeSleepingMS() {
        return usageItem.totalTimeSleepingMS;
    }
    
    public String getCommandName() {
        return usageItem.commandName;
    }
    
    public String getTraceInfo() {
        return usageItem.traceInfo;
    }

    public Element toElement() {
        Element ret = new Element("call");
        ret.setAttribute("name", getCommandName());
        ret.setAttribute("duration", Long.toString(getTimeRunningMS()));
        ret.setAttribute("sleepDuration", Long.toString(getTimeSleepingMS()));
        // A null trace becomes an empty caller value, so the caller attribute is always present.
        ret.setAttribute("caller", getTraceInfo() == null ? "" : getTraceInfo());
        return ret;
    }
}
