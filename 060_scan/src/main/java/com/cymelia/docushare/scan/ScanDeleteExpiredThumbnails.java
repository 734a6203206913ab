package com.cymelia.docushare.scan;

import java.util.Date;
import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * Periodically deletes expired temporary scan files and thumbnails.
 */
public class ScanDeleteExpiredThumbnails {

	private final Logger logger = Logger.getLogger("com.cymelia.docushare.scan");
	private static ScanDeleteExpiredThumbnails instance;
	private final ScanPropsBean scanPropsBean = ScanPropsBean.getInstance();
	private final Timer tmpFileDelTimer = new Timer();

	private ScanDeleteExpiredThumbnails() {
	}

	/**
	 * Lazily created singleton; the timer is started only once, on first access.
	 */
	public static synchronized ScanDeleteExpiredThumbnails getInstance() {
		if (instance == null) {
			instance = new ScanDeleteExpiredThumbnails();
			instance.start();
		}
		return instance;
	}

	private void start() 
	{
		int expire_time = scanPropsBean.getFileExpire();
		// The expiry is clamped to at least one hour.
		if( expire_time <= 1 )
			expire_time = 1;
			
		if( logger.isInfoEnabled() )
			logger.info( String.format("ScanDeleteExpiredThumbnails: expire time is: %d(h)",expire_time));
		
		// calculate the millisec since this is the unit of java timer
		long milisec = expire_time * 60L * 60L * 1000L;
		
		// initialize the thumbnail file temp delete task and its timer
		TempFileDelTask tempFileDelTask = new TempFileDelTask(
				scanPropsBean.getTempDir(),
				DocRotate.getTempFilenameFilter(), milisec);
		// The first run happens immediately and then repeats every expiry period, with the same
		// period passed to the task as its age limit.
		tmpFileDelTimer.scheduleAtFixedRate(tempFileDelTask, new Date(), milisec);
	}

}
