/*
 * Sends one command through an IdolToolImpl on its own thread and records whether it completed.
 * The caller starts the thread and reads getStatus afterwards; the status becomes true only when
 * processCommand returns without throwing.
 */
package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.common.impl.IdolToolImpl;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class IDOLMakeTheCall
	extends Thread
{
    private MonitorServerImpl _msi		= null;
	private Logger _dslLogger			= Logger.getLogger(IDOLMakeTheCall.class);
	private DateFormat _df				= DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
	private Date _dStart				= new Date();
	private IdolToolImpl _itIdolTool 	= null;
	private String _sStopCommand		= null;
	private boolean _bStatus			= false;


	/**
	 * Constructor
	 *
	 */
	IDOLMakeTheCall(MonitorServerImpl msi,
					IdolToolImpl itIdolTool,
					String sStopCommand,
					boolean bVerbose) {
		// getLogger returns the one logger named for this class, so this level applies to every
		// instance.
		if (bVerbose) {
			_dslLogger.setLevel(Level.DEBUG);
		} else {
			_dslLogger.setLevel(Level.INFO);
		}

		_dslLogger.debug("IDOLMakeTheCall started at " + _df.format(_dStart));

		// pass the stop command
		_itIdolTool		= itIdolTool;
		_sStopCommand	= sStopCommand;
		_msi			= msi;
	}

	public boolean getStatus()
	{
		return _bStatus;
	}

	@Override
	public void run()
	{
		try {
			_itIdolTool.processCommand(_sStopCommand);
			// Reached only when processCommand returns normally; a failure leaves the status false
			// and logs the message.
			_bStatus = true;

		} catch (Exception e) {
			_dslLogger.error("IDOLMakeTheCall exception " + e.getMessage());
		}
	}
}
