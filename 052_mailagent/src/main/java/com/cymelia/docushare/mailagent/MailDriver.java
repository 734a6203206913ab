package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Date;

/* 	MailDriver:
*   	Does the housekeeping of starting up the
*   	input / processing / scanMail threads.
*   	
*     	MailDriver is dedicated to launch and monitor
*   	MailBoxMgr, ProcessMgr and ScanMailMgr.
*     	Monitors every polling interval to see if any thread
*    	has died or got stuck.
*/

public class MailDriver implements Runnable {

	/**
	 * Shared by every MailDriver instance because the field is static.
	 */
	public static MailUtil mutil=new MailUtil();
	
	/**
	 * Static, so stop() on any instance clears it for all readers of getContinue(), and it is
	 * never set back to true.
	 */
	private static boolean _cont = true;
	private MailagentBean mbean = MailagentSVC.getBean();
	private MailBoxMgr mbmgr = null;
	private ScanMailMgr smmgr = null;
	private ProcessMgr pmgr = null;

	private Thread pm_th = null;
	private Thread mb_th = null;	
	private Thread smb_th = null;

	/** returns if the looping should be continued
	 *  or it has been stopped. 
	 */
	public static boolean getContinue() { return _cont; }

	/**
	 * Throws NumberFormatException at construction if the configured interval is not an integer.
	 */
	long lpInterval = Integer.parseInt(mbean.getMbxPollingInterval());
	/**
	 * Suffix for the next ProcessMgr name; it grows on every restart, so names stay distinct.
	 */
	private int pmId=1;
	
	/**
	 * These field initializers run before the constructor body, so qmgr and both flags are ready
	 * when it starts.
	 */
	private QueueMgr qmgr = new QueueMgr(mbean.getmsgMax());
	private boolean enb_mb = mbean.checkMbxConfig();	// true if MailBoxes defined.
	private boolean enb_smb = mbean.testGlyphScanMailConfig(); // true if ScanMail defined.
	
	
	/*
	 *  There are 3 main components: MailBoxMgr, ProcessMgr and ScanMailMgr.
	 */
	
	public MailDriver(MailBoxMgr mb, ScanMailMgr smb)
	{
		// Reassigns the static prefix, so every instance shares the last value set.
		_pfix = classname + "-";
		mbmgr = mb;
		smmgr = smb;
		if (_dscLog.isDebugEnabled())
			_dscLog.debug( _pfix + "constructor() start");
		
		// Threads are only built here; run() starts them, so a skipped component leaves its thread
		// null.
		if (enb_mb){
            if (mbmgr == null){
                mbmgr = new MailBoxMgr(mbean, qmgr);
            }
            qmgr.setMailBoxMgr(mbmgr);
            mb_th = new Thread(mbmgr);
            pmgr = new ProcessMgr(mbmgr, "pmgr_"+pmId++);
            pm_th = new Thread(pmgr);
		} else {
			// Nothing has been created yet at this point, so this only leaves the email threads
			// null.
			stopEmail();
		}
		if (enb_smb) {
			if (smmgr == null) {
				smmgr = new ScanMailMgr(mbean, qmgr);
			}
			 smb_th = new Thread(smmgr);
		} else {
			stopScanMail();
		}
		// Health check log window is five polling intervals, capped at ten minutes, e.g. 60000 ms
		// gives 300000 ms and 180000 ms gives the 600000 ms cap.
		tgap = Integer.parseInt(mbean.getMbxPollingInterval());
		tgap = tgap * 5;
		tgap = (tgap > 600000L) ? 600000L : tgap;
	}

	/**
	* Stop the Inbox and ProcessMgr threads and wakes them up.
	**/
	private void stopEmail()
	{
		// Both threads are interrupted before either join, so they shut down in parallel rather
		// than one after the other.
		try
		{
			if (mb_th != null)
			{
				mb_th.interrupt();
			}
			if (pm_th != null)
			{
				pm_th.interrupt();
			}
			if (mb_th != null)
			{
				mb_th.join();
			}
			if (pm_th != null)
			{
				pm_th.join();
			}
			// Skipped if the join is interrupted, leaving the references set.
			mb_th = null;
			pm_th = null;

		}
		catch (InterruptedException intexp)
		{
		}
	}

	private void stopScanMail()
	{
		try
		{
			if (smb_th != null)
			{
				smb_th.interrupt();
			}
			if (smb_th != null)
			{
				smb_th.join();
			}
			smb_th = null;

		}
		catch (InterruptedException intexp)
		{
		}
	}

	/**
	* Stop all 3 threads and wakes them up.
	**/
	public void stop()
	{
		// set exit mode and wake the threads up
		try
		{
			// Cleared first so managers polling getContinue() exit their loops while being
			// interrupted.
			_cont = false;
			if (enb_mb) {
			stopEmail();
			}
			if (enb_smb) {
			stopScanMail();
			}
			mb_th = null;
			smb_th = null;
			pm_th = null;
		    _dscLog.trace( _pfix + " stop() exit...");
			
		}catch (Exception exp ) {
			_dscLog.trace( _pfix + " stop() caught "+ exp.toString());
        }
	}
	
	/**
	 * health check timing state
	 */
	private long s_time = System.currentTimeMillis();
	/**
	 * Overwritten by the constructor with the capped multiple of the polling interval.
	 */
	private long tgap = 600000L;
	/**
	 * True only when tgap has passed since the last logged check, so the periodic "alive" and
	 * "null" messages appear at most once per window.
	 */
	private boolean ck = false;

	/**
	 * For each of the three managers: restart it if its thread died (unless MailBoxMgr or
	 * ScanMailMgr reports a long pause) or if its connect time is older than four polling
	 * intervals.
	 */
	public void threadCheck()
	{
		_dscLog.debug( _pfix + "threadCheck() start!!");
		// Throws NullPointerException if the property is absent; when it is "no", ck keeps its
		// last value.
		if (!mbean.get("printThreadCheck").equals("no"))
			ck = ((s_time + tgap) < System.currentTimeMillis());
		
		if (!enb_mb) {
			_dscLog.debug( _pfix + "mailBoxMgr is not enabled, skip connect check.");
		}
		else
		if ((mb_th != null) && mb_th.isAlive() == false)
		{
			// A dead thread in a long pause is left alone and not restarted.
			if (mbmgr.inLongpause()) {
				if (ck) {
					_dscLog.trace( _pfix +"threadCheck() MailBoxMgr is in LONG pause!!");
				}
			} else {
			_dscLog.warn( _pfix + "mailBoxMgr is dead, abandon now....");
			// destroy it, make a new one and start it.
			try {
				mbmgr.stop();
			}
			catch (Exception exp_b) {
				_dscLog.warn( _pfix + " Mail box manager thread stop failed with exception ["
					+exp_b.getMessage()+"]. Ignoring as inturrupt will handle the stop");
			}
			try {
				mb_th.interrupt();
			}
			catch (Exception exp_b) {
				_dscLog.warn( _pfix + " Mail box manager thread inturrupt failed with exception ["
					+exp_b.getMessage()+"]");
			}
			_dscLog.debug( _pfix + "mailBoxMgr is destroyed, join back....");
			/**
			 * Wait for MailBoxManager to terminate. Wait for a max of 1 min - so that the
			 * thread gets a chance to die. Returns MailBoxManager is confirmed dead or
			 * wait expires and the thread gets killed or dies, either by itself or by being
			 * interrupted.
			 */
			try
			{
				// Waits at most one minute; the replacement starts even if the old thread is still
				// running after that.
				mb_th.join(60000);
			}
			catch (Exception exp)
			{
				_dscLog.debug( _pfix + "clean mailBoxMgr, prepare to restart....");
			}
			_dscLog.trace( _pfix + "new mailBoxMgr got created and started....");
			mbmgr = new MailBoxMgr(mbean, qmgr);
            // The queue must point at the new manager before its thread starts so queued work
            // reaches the live instance.
            qmgr.setMailBoxMgr(mbmgr);
            mb_th = new Thread(mbmgr);
			mb_th.start();
			_dscLog.info( _pfix + "threadCheck() restart mailBoxMgr is done...");
			}
		}
		else if ((mb_th!=null)&&(mb_th.isAlive())== true)
		{
			// The MailBoxMgr thread is restarted even while alive if its last connect time is too
			// old.
			if (connectStuck("email")) {
				_dscLog.warn( _pfix + "mailBoxMgr got stuck, restart service....");
				try {
					mbmgr.stop();
				}
				catch (Exception exp_b) {
					_dscLog.warn( _pfix + " Mail box manager thread stop failed with exception ["
						+exp_b.getMessage()+"]. Ignoring as inturrupt will handle the stop");
				}
				try {
					mb_th.interrupt();
				}
				catch (Exception exp_b) {
					_dscLog.warn( _pfix + " Mail box manager thread inturrupt failed with exception ["
						+exp_b.getMessage()+"]");
				}
				_dscLog.debug( _pfix + "mailBoxMgr is destroyed, join back....");
				/**
				 * Wait for MailBoxManager to terminate. Wait for a max of 1 min - so that the
				 * thread gets a chance to die. Returns MailBoxManager is confirmed dead or
				 * wait expires and the thread gets killed or dies, either by itself or by being
				 * interrupted.
				 */
				try
				{
					mb_th.join(60000);
				}
				catch (Exception exp)
				{
					_dscLog.debug( _pfix + "clean mailBoxMgr, prepare to restart....");
				}
				_dscLog.trace( _pfix + "new mailBoxMgr got created and started....");
				mbmgr = new MailBoxMgr(mbean, qmgr);
	            qmgr.setMailBoxMgr(mbmgr);
	            mb_th = new Thread(mbmgr);
				mb_th.start();
				
				_dscLog.debug( _pfix + "threadCheck() restart mailBoxMgr is done...");	
			}
			else {
				_dscLog.debug( _pfix + "(email) connection is ok!!!....");	
			}
			if (ck)
				_dscLog.debug( _pfix + "threadCheck() mailBoxMgr is alive!!");		
		}
		else if (ck)  // mb_th is null
			_dscLog.trace( _pfix + "threadCheck() thread that runs MailBoxMgr is null.");
		
		if (!enb_smb) {
			if(MailagentBean.isTrue(mbean.getNonNullProp("printDebugLog", "no")))
				_dscLog.trace( _pfix + "ScanMailMgr is not enabled, skip connect check.");
		}
		else
		if ((smb_th != null) && smb_th.isAlive() == false)
		{
			if (smmgr.inLongpause()) {
				_dscLog.trace( _pfix +"threadCheck() ScanMailMgr is in LONG pause!!");
			} else {
			_dscLog.warn( _pfix + "scanMailMgr is dead, abandon now....");
			// destroy it, make a new one and start it.
			try {
				smmgr.stop();
			}
			catch (Exception exp_b) {
				_dscLog.warn( _pfix + " Scan Mail box manager thread stop failed with exception ["
					+exp_b.getMessage()+"]. Ignoring as inturrupt will handle the stop");
			}
			try {
				smb_th.interrupt();
			}
			catch (Exception exp_b) {
				_dscLog.warn( _pfix + " Scan Mail box manager thread inturrupt failed with exception ["
					+exp_b.getMessage()+"]");
			}
			_dscLog.debug( _pfix + "scanMailMgr is destroyed, join back....");
			/**
			 * Wait for ScanMailMgr to terminate. Wait for a max of 1 min - so that the
			 * thread gets a chance to die. Returns ScanMailMgr is confirmed dead or
			 * wait expires and the thread gets killed or dies, either by itself or by being
			 * interrupted.
			 */
			try
			{
				smb_th.join(60000);
			}
			catch (Exception exp)
			{
				_dscLog.trace( _pfix + "clean scanMailMgr, prepare to restart....");
			}
			_dscLog.trace( _pfix + "new scanMailMgr got created and started....");
			smmgr = new ScanMailMgr(mbean, qmgr);
			smb_th = new Thread(smmgr);  // wrap the ScanMailMgr with a thread
			smb_th.start();
			_dscLog.debug( _pfix + "threadCheck() restart scanMailMgr is done...");
			}
		}
		else if ((smb_th!=null)&&(smb_th.isAlive())== true)
		{
			if (connectStuck("scan")) {
				_dscLog.warn( _pfix + "scanMailMgr got stuck, restart service....");
				try {
					smmgr.stop();
				}
				catch (Exception exp_b) {
					_dscLog.warn( _pfix + " Scan Mail box manager thread stop failed with exception ["
						+exp_b.getMessage()+"]. Ignoring as inturrupt will handle the stop");
				}
				try {
					smb_th.interrupt();
				}
				catch (Exception exp_b) {
					_dscLog.warn( _pfix + " Scan Mail box manager thread inturrupt failed with exception ["
						+exp_b.getMessage()+"]");
				}
				_dscLog.debug( _pfix + "scanMailMgr is destroyed, join back....");
				/**
				 * Wait for ScanMailMgr to terminate. Wait for a max of 1 min - so that the
				 * thread gets a chance to die. Returns ScanMailMgr is confirmed dead or
				 * wait expires and the thread gets killed or dies, either by itself or by being
				 * interrupted.
				 */
				try
				{
					smb_th.join(60000);
				}
				catch (Exception exp)
				{
					_dscLog.debug( _pfix + "clean scanMailMgr, prepare to restart....");
				}
				_dscLog.trace( _pfix + "new scanMailMgr got created and started....");
				smmgr = new ScanMailMgr(mbean, qmgr);
				smb_th = new Thread(smmgr);  // wrap the ScanMailMgr with a thread
				smb_th.start();
				
				_dscLog.debug( _pfix + "threadCheck() restart scanMailMgr is done...");			
			}
			if (ck)
				_dscLog.debug( _pfix + "threadCheck() scanMailMgr is alive!!");
		}
		else if (ck)  // smb_th is null
			_dscLog.trace( _pfix + "threadCheck() thread that runs scanMailMgr is null.");
				
		if (!enb_mb) {
			_dscLog.debug( _pfix + "processMgr is not enabled, skip connect check.");
		}
		else
		if ((pm_th != null) && pm_th.isAlive() == false)
		{
			// pmId already holds the next suffix, so this logs the following number rather than
			// the dead thread's.
			_dscLog.warn( _pfix + "processMgr(" + pmId + ") is dead, abandon now....");
			
		    try{
                pmgr.stop();
                pm_th.interrupt();
            } catch (Exception exp_p){
            	_dscLog.warn( _pfix + "processMgr stop failed with 1 [ "	+ exp_p.getMessage()+"]");
            }
		    _dscLog.debug( _pfix + "processMgr(" + pmId + ") is destroyed, join back....");
		    /*
            * We have told the process mgr thread to interrupt itself if
            * it is sleeping.  Wait for ProcessMgr to terminate.
            * Wait for a max of 1 min - so that the thread gets a
            * chance to die. Returns ProcessMgr is confirmed dead or
            * wait expires and the thread gets killed or dies, either
            * by itself or by being interrupted.
            */
            try{
                pm_th.join(60000);
            } catch (Exception exp) {
            	_dscLog.debug( _pfix + "clean processMgr(" + pmId + "), prepare to restart....");
            }
            _dscLog.trace( _pfix + "processMgr(" + pmId + ") got created and started....");
            // The new ProcessMgr is bound to the current mbmgr, which may itself have just been
            // replaced above; that is why ProcessMgr is checked last.
            pmgr = new ProcessMgr(mbmgr, "pmgr_"+pmId++);
            pm_th = new Thread(pmgr);
            pm_th.start();
            _dscLog.debug( _pfix + "threadCheck() restart processMgr(" + pmId + ") is done...");
		}
		else if ((pm_th!=null)&&(pm_th.isAlive())== true) {
			if (connectStuck("processMgr")) {
				_dscLog.warn( _pfix + "processMgr got stuck, restart service....");
				
			    try{
	                pmgr.stop();
	                pm_th.interrupt();
	            } catch (Exception exp_p){
	            	_dscLog.warn( _pfix + "processMgr stop failed with 2 [ "	+ exp_p.getMessage()+"]");
	            }
			    _dscLog.debug( _pfix + "processMgr(" + pmId + ") is destroyed, join back....");
			/*
		            * We have told the process mgr thread to interrupt itself if
		            * it is sleeping.  Wait for ProcessMgr to terminate.
		            * Wait for a max of 1 min - so that the thread gets a
		            * chance to die. Returns ProcessMgr is confirmed dead or
		            * wait expires and the thread gets killed or dies, either
		            * by itself or by being interrupted.
		            */
		        try{
		                pm_th.join(60000);
		        } catch (Exception exp) {
		            	_dscLog.debug( _pfix + "clean processMgr(" + pmId + "), prepare to restart....");
		        }
		        _dscLog.trace( _pfix + "processMgr(" + pmId + ") got created and started....");
		        pmgr = new ProcessMgr(mbmgr, "pmgr_"+pmId++);
		        pm_th = new Thread(pmgr);
		        pm_th.start();
		        _dscLog.debug( _pfix + "threadCheck() restart processMgr is done...");
			}
			if (ck)
				_dscLog.debug( _pfix + "threadCheck() ProcessMgr is alive!!");	
		}
		else if (ck)
			_dscLog.trace( _pfix + "threadCheck() thread runs ProcessMgr is null!!");
		
		// Restarts the log window only after a check that printed its periodic messages.
		if (ck)
		s_time = System.currentTimeMillis();
	}

	/**
	 * An unknown svc leaves ct at 0, which is always older than the limit and so always reports
	 * stuck.
	 */
	private boolean connectStuck(String svc) {
		long ct = 0;
		if (svc.equals("email")) {
			// Reads static fields, so one timestamp stands for all instances of each manager
			// class.
			ct = MailBoxMgr.connect_time;
		}
		else if (svc.equals("processMgr")) {
			ct = ProcessMgr.connect_time;
		}
		else if (svc.equals("scan")) {
			ct = ScanMailMgr.connect_time;
		}
		// Stuck means no connection for more than four polling intervals, e.g. 240000 ms when the
		// interval is 60000 ms.
		if ((System.currentTimeMillis() - ct) > (lpInterval * 4)) {
			_dscLog.error( "connectStuck()***ERROR**AR14482** "+svc+" - last connection stuck at "+new Date(ct).toString()
					+", current is "+ new Date(System.currentTimeMillis()).toString());
			return true;
		}
		return false;
	}
	
	
	public void run() 
	{
		try
		{
			if (mb_th != null)
			{
				// A thread can only be started once; threadCheck later replaces threads instead of
				// restarting them.
				mb_th.start();
				_dscLog.trace( _pfix + " spawn a mailboxMgr!!!");
			}
			if (smb_th != null)
			{
				smb_th.start();
				_dscLog.trace( _pfix + " spawn a glyphScanMailMgr!!!");
			}
			if (pm_th != null)
			{
				pm_th.start();
				_dscLog.trace( _pfix + " spawn a processMgr!!!");
			}
			_dscLog.trace( _pfix + " done with mailDriver forking!!!");
			while (true) { // poll until interrupted
				// The health check runs after each sleep, so the first check comes one full
				// interval after startup.
				Thread.sleep(lpInterval);
				// Throws NullPointerException if the property is absent; "no" turns off all
				// restarts.
				if (!mbean.get("enableThreadHealthCheck").equals("no")) {
			   	long tt = System.currentTimeMillis();
				threadCheck();
				long tIntvl = System.currentTimeMillis() - tt;
				if (!mbean.get("printThreadCheck").equals("no"))
					_dscLog.debug( _pfix + "run threadCheck() took "+ tIntvl+" ms, after woke up at "+
							(new Date(System.currentTimeMillis())).toString());
				}
			}  
		}catch (InterruptedException iexp) {
			_dscLog.debug( _pfix + " shutdown.");
			// Interrupting the driver thread is the only way out of the loop, and it stops all
			// managers.
			stop();
			_dscLog.debug( _pfix + " shutdown completed.");
		}
	}
	
	/**
	 * An instance method, not static, so it cannot serve as the program entry point.
	 */
	public void main(String args[])
	{
	
		try{
			MailDriver md = new MailDriver(null, null);
			md.run();
		}
		catch (Exception exp)
		{
			_dscLog.trace( _pfix + "main() exit now.");
		}
	
	}
	
	
	/** class and logging variables **/
	private static String classname = "mDriver";
    private static String _pfix = classname +"-";
    public static DSLogger _dscLog = MailagentSVC._dscLog;
}
