/*
 * An InstallShield wizard panel base class. The first call to queryEnter or execute reads the
 * shared InstallConfig and sets up debug logging, then gives subclasses timestamped logging, port
 * lookup and a blocking way to run an external command. The logging state is built once, guarded
 * by _bEntered, so later calls only log that setup already happened. logMessage writes through the
 * framework log service when file logging is on and uses standard output otherwise. spawnAndWait
 * runs a ProcessRunner thread, polls it once a second until it ends, then stores its exit code in
 * _iReturnCode.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.service.log.LogService;
import com.cymelia.docushare.DSException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DSWizardPanel extends WizardPanel
{
	protected boolean 		_bConsole 		= false;
	protected boolean		_bDebug 		= false;
	protected boolean		_bFileLog		= false;
	private LogService 		_lsLogService 	= null;
	/**
	 * Shared by queryEnter and execute so whichever runs first does the setup and the other skips
	 * it.
	 */
	private boolean			_bEntered		= false;
	/**
	 * Exit code of the most recent spawnAndWait; it stays 0 until one has run.
	 */
	protected int			_iReturnCode	= 0;
	/**
	 * Pattern gives day, month and four-digit year, then hours.minutes.seconds separated by dots;
	 * SimpleDateFormat keeps internal state, so one instance per panel is shared by every
	 * logMessage call.
	 */
	protected SimpleDateFormat  _sdFormat   = new SimpleDateFormat ("ddMMyyyy HH.mm.ss");


    /**
     * Always returns true, so this base class never stops the panel from being entered.
     */
    public boolean queryEnter(com.installshield.wizard.WizardBeanEvent wizardBeanEvent)  {
        super.queryEnter(wizardBeanEvent);

		InstallConfig ic = InstallConfig.getConfig();

		// Set up global log variables and log service
		if (!_bEntered)
		{
			_bEntered = true;
			_bFileLog = !ic.getForceStdOut();
			_bDebug = ic.getDebug();
			_bConsole = ic.getConsole();
			// The service is looked up only when both debug and file logging are on; otherwise it
			// stays null, and a later file-log write fails over to standard output inside
			// logMessage.
			if (_bDebug && _bFileLog)
			{
				// A failed lookup is swallowed and leaves the service null, with the same failover
				// on the first write.
				try
				{
					// Make log service for debugging
					_lsLogService = (LogService) getServices().getService("logService");
				}
				catch (Exception e)
				{
				}
			}
		}
		else if (_bDebug)
		{
			logMessage("DSWizardPanel.queryEnter: already ran queryEnter to setup logging");
		}

		if (_bDebug)
			logMessage("DSWizardPanel.queryEnter: logMessage setup");

        return true;
    }

	/**
	 * Repeats the one-time setup of queryEnter, for panels that execute without having been
	 * entered first.
	 */
	public void execute(WizardBeanEvent wizardBeanEvent) 
	{
		super.execute(wizardBeanEvent);

		InstallConfig ic = InstallConfig.getConfig();

		// Set up global log variables and log service
		if (!_bEntered)
		{
			_bEntered = true;
			_bFileLog = !ic.getForceStdOut();
			_bDebug = ic.getDebug();
			_bConsole = ic.getConsole();
			if (_bDebug && _bFileLog)
			{
				try
				{
					// Make log service for debugging
					_lsLogService = (LogService) getServices().getService("logService");
				}
				catch (Exception e)
				{
				}
			}
		}
		else if (_bDebug)
		{
			logMessage("DSWizardPanel.execute: already ran queryEnter to setup logging");
		}

		if (_bDebug)
			logMessage("DSWizardPanel.execute: logMessage setup");
	}

	/**
	 * On any write failure, file logging is switched off for the rest of the panel's life and the
	 * method calls itself once; that call takes the standard-output branch because _bFileLog is
	 * now false, so it cannot recurse again.
	 */
	protected void logMessage(String sMessage)
	{
		String sDate = _sdFormat.format(new Date());
		String sTemp = sDate + ": " + sMessage;

		if (_bFileLog)
		{
			try
			{
				_lsLogService.writeToOutput(sTemp);
			}
			catch (Exception e)
			{
				_bFileLog = false;
				logMessage(sDate + ": DSWizardPanel.logMessage: error writing to log file");
			}
		}
		else
			System.out.println(sTemp);
	}

	protected LogService getLogService()
	{
		return _lsLogService;
	}

	/**
	 * Interruption or any other exception is swallowed, so the sleep may end early without the
	 * caller knowing.
	 */
	protected void mySleep(int msec)
	{
		try
		{
			Thread.sleep(msec);
		}
		catch (Exception e)
		{
		}
	}

    /**
     * A null sFrom falls back to iDefault. Otherwise the text is parsed, and non-numeric text
     * throws NumberFormatException. For example, "8080" is passed as 8080 to
     * InstallConfig.findOpenPort, and whatever port that returns is the result.
     */
    protected int getPortNumber(String sFrom, int iDefault) throws DSException
    {
		if (_bDebug)
			logMessage("DSWizardPanel.getPortNumber: start");
		if (_bDebug)
			logMessage("DSWizardPanel.getPortNumber: sFrom >" + sFrom + "< iDefault >" + iDefault + "<");

		int iTemp = 0;
		int iReturn = 0;

		if (sFrom == null)
			iTemp = iDefault;
		else
			iTemp = Integer.parseInt(sFrom);

		InstallConfig ic = InstallConfig.getConfig();

		iReturn = ic.findOpenPort(iTemp);

		if (_bDebug)
			logMessage("DSWizardPanel.getPortNumber: iNumber >" + iReturn + "<");

		return iReturn;
    }

    /**
     * The default must be non-null text even when sFrom is given, otherwise DSException
     * ILLEGAL_VALUE is thrown. It is parsed and handed to the int overload.
     */
    protected int getPortNumber(String sFrom, String sDefault) throws DSException
    {
		if (_bDebug)
			logMessage("DSWizardPanel.getPortNumber: start");
		if (_bDebug)
			logMessage("DSWizardPanel.getPortNumber: sFrom >" + sFrom + "< sDefault >" + sDefault + "<");

		if (sDefault == null)
			throw new DSException(DSException.ILLEGAL_VALUE, "string for integer value can not be null");

		int iTemp = Integer.parseInt(sDefault);

		if (_bDebug)
			logMessage("DSWizardPanel.getPortNumber: call other getPortNumber with iTemp >" + iTemp + "<");

		return getPortNumber(sFrom, iTemp);
    }

	/**
	 * Always returns true; callers must read _iReturnCode to learn how the command ended.
	 */
	protected boolean spawnAndWait(String sCommandLine,
								   String sCurrentWorkingDirectory,
								   String sStdOutFile,
								   String sStdErrFile)
	{
		boolean bReturn = true;
		int iSleepTime = 1000;

		if (_bDebug)
			logMessage("DSWizardPanel.spawnAndWait: sCommandLine = >" + sCommandLine + "<");

	  // Receives the panel's log service, which is null unless debug file logging was set up.
	  ProcessRunner prThread = new ProcessRunner(_lsLogService, sCommandLine, null, sCurrentWorkingDirectory,
													sStdOutFile, sStdErrFile, true, true);

	  prThread.start();
	  if (_bDebug)
		logMessage("DSWizardPanel.spawnAndWait: Installer started polling");
		// Blocks the calling thread. The one-second poll means this can return up to a second
		// after the runner thread has finished.
		while (prThread.isAlive())
		{
			mySleep(iSleepTime);
		}
		_iReturnCode = prThread.returnCode();
		if (_bDebug)
			logMessage("DSWizardPanel.spawnAndWait: Installer finished polling");

		return bReturn;
	}
}
