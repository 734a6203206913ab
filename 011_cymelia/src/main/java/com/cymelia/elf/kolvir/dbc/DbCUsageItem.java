/*
 * Serializable record of one command's running and sleeping time in milliseconds, plus trace text.
 */
package com.cymelia.elf.kolvir.dbc;

import java.io.Serializable;

public class DbCUsageItem implements Serializable
{
	public String commandName;
	public long totalTimeRunningMS;
	public long totalTimeSleepingMS;
	public String traceInfo;
}
