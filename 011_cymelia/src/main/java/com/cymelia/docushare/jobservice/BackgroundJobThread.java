package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.client.DSObjectImpl;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.server.DSAPICommand;
import com.cymelia.docushare.xml.DSXMLFactory;
import com.cymelia.docushare.xml.DSXMLReader;

import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Polls the job table, runs at most one queued job per cycle when the site has been idle enough,
 * and records the job's final state.
 */
class BackgroundJobThread extends Thread {

	private DSBackgroundJobServiceImpl parent = null;
	private boolean keepGoing = true;
	
	
	// If our job completes with an exception it is stored here so that when
	// we set the job state to ended with error our session doesn't have to
	// do it.
	public Throwable lastException = null;
	
	/**
	 * Constructs a new BackgroundJobThread
	 * @param newParent the owning DSBackgroundJobServiceImpl
	 */
	public BackgroundJobThread(DSBackgroundJobServiceImpl newParent) {
		this.parent = newParent;
	}
	
	/**
	 * Tells this thread to stop running.
	 */
	public void shutdown() {
		this.keepGoing = false;	
	}
	
	/**
	 * Sets the lastException variable, it is called from the
	 * BackgroundJobUncaughtExceptionHandler
	 * @param newLastException
	 */
	public void setLastException(Throwable newLastException) {
		this.lastException = newLastException;
	}
	
	/**
	 * The main run loop, checks for idle time and then runs the jobs.
	 */
	public void run() {
		Thread.currentThread().setUncaughtExceptionHandler(new BackgroundJobUncaughtExceptionHandler(parent.logger));
		try {
            // Example: the default of 5 seconds gives 5000 ms. The L suffix makes the multiply
            // long, so large settings do not overflow int.
            long sleepTime = parent.b.getJobCheckIntervalSeconds() * 1000L;

            // This is the baseline for the first idle check. If it fails it comes back as -123,
            // which makes the next check pass easily.
            long previousConnectionRequestCount = this.getConnectionRequestCount();
            
            if (parent.logger.isDebugEnabled())
                parent.logger.debug("DSBackgroundJobServiceImpl:run starting");

            DSServerImpl jobServer = null;
            try {
            	// If no server session can be made, the loop below never runs and the thread goes
            	// straight to the shutdown log.
            	jobServer = DSServerImpl.getDSServer(parent.bserver);
            } catch (Exception e) {
            	keepGoing = false;
            }
    		
            // Make sure a BackgroundJobThread does not sleep then check for
            // idle then sleep then check for idle, but that if it is sleeping
            // and new jobs arrive they are always run without waiting for
            // additional activity.
    		boolean skipSleep = false;
    		
            // keepGoing is set from other threads through shutdown() but is not volatile, so this
            // loop may see the change late.
            while (keepGoing) {
            	// Sleep only if we did not just run a job.
            	if (!skipSleep) {
            		try {
                		// A sleep here also delays noticing shutdown. The check just after it
                		// catches a shutdown that arrived during the sleep.
                		Thread.currentThread().sleep(sleepTime);
            		} catch (Exception e) {
            			// I don't think the sleep ever gets interrupted.
            		}
                	if (!keepGoing)
                		// Someone told us to quit while we were sleeping.
                		return;
                }
            	
            	// Execute a job only if the site was idle enough since the last check
            	boolean doJobNow = false;
				
				// A job runs only when the new request count is at most the old count plus the
				// limit. Example: old 1000, limit 50 means 1050 still counts as idle and 1051 does
				// not.
				long newPreviousConnectionRequestCount = this.getConnectionRequestCount();
            	if (newPreviousConnectionRequestCount <= previousConnectionRequestCount + parent.b.getMaxConnectionsDuringJobCheckInterval())
            		doJobNow = true;
            	
        		// The baseline always moves forward, so each window is measured on its own and
        		// busy periods do not add up.
        		previousConnectionRequestCount  = newPreviousConnectionRequestCount;
            	
            	if (doJobNow) {

            		// skipSleep stays as it was. If it was true, this loop polls with no sleep
            		// until a job shows up or the site gets busy.
            		if (parent.runnableJobCount == 0)
            			// There's no work to do, forget about the session handshake.
            			continue;
            		
                	DSSessionImpl jobSession = null;
                	DbConnection connection = null;
                	boolean startedOne = false;
                	lastException = null;
                	DSBackgroundJobInfo info = null;
                	// The default is an error. Only a case that finishes normally sets 2, so any
                	// early exit or exception records a failure.
                	int jobState = 3; // ended with error
                	try {
                		// Open our database connection which we'll need more than once
        				connection = parent.getConnection(DSAPICommand.BACKGROUND_JOB_THREAD);
        				
        				
                		// Check to see if we have a job, but don't grab it
                		DSBackgroundJobID[] ids = connection.getBackgroundJobIDs(true, null);
                		// With no job ids nothing is started, startedOne stays false, and no
                		// final-state update is attempted.
                		if (ids != null && ids.length > 0) {
                			
                			// There's at least one, now grab the oldest.  
                			boolean haveRunningJob = false; // Assume no job currently running

                			// Might have a running job, so get the first job
                			// in the list and look at it's state.
                			if (ids.length > 1) {
                				// This only runs when there is more than one id. If the first one
                				// is in state 0 (started), that job is picked up again rather than
                				// the last one.
                				info = connection.getBackgroundJobInfo(ids[0]);
                				if (info.getJobState() == 0) {
                					haveRunningJob = true;   // There is a running job
                				}
                			}
                			
                			// With exactly one id, or no running job, the last id is taken.
                			if (!haveRunningJob) {
                				// Depending on the results above we may have
                				// the first record already.  If not, get the
                				// last record which is now our top priority
                				// job.
                				info = connection.getBackgroundJobInfo(ids[ids.length - 1]);
                			}
                			
        					// Started a job
        					startedOne = true;
        					
        					// Set this flag if at least one more record is returned.
        					// That alerts the system there is more work so we don't
        					// wait to check for idle before doing more work.
        					skipSleep = ids.length > 1;

        					// Got our job.  Now let's try executing it
        					jobSession = (DSSessionImpl)jobServer.createSession(parent.bserver.createCredential(info.getUserHandle(), 0l));
        					
        					// Now depending on what type of job we have, get the args and run the appropriate code
    						parent.logger.trace("DSBackgroundJobServiceImpl.run: about to retrieve parameters to do job " + info.getBackgroundID());
    						
    						
    						// Parse the job parameters out of the XML job detail.
    				        XMLReader xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
    				        // Do not resolve external entities in the job detail.
    				        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				        // Turning off external entities means the job detail XML cannot pull
    				        // in outside files or URLs while it is parsed.
    				        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    				        DSXMLReader dsReader = DSXMLFactory.createXMLReader(xmlReader);
    				        InputSource inputSource = new InputSource(new StringReader(info.getJobDetail()));
    				        
    				        ParameterContentHandler paramHandler = new ParameterContentHandler(dsReader);
    				        dsReader.setContentHandler(paramHandler);
    						dsReader.parse(inputSource);
    				        						
    				        // Job type dependent, at some point we should consider
    				        // making a base BackgroundJobState subclass for running
    				        // the job.  This would remove the repeated code that
    				        // is in every job type;
        					try {
        						// Each case follows the same order: set state 0 and read the state
        						// detail, release the connection, then run the job. Releasing
        						// early stops the connection being held for the whole long-running
        						// job.
        						switch (info.getJobType()) {
        							case 0:
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a modifyACL job");
        								
        								// Validate the ACL parameters before starting the job.
        								connection.aclOpParameterCheck(paramHandler.getTargetObject(),
        								                               paramHandler.getEntriesToAdd(),
                                                                   paramHandler.getEntriesToRemove(),
                                                                   paramHandler.getPrincipalsToRemove());
        								
        								// Mark the job as started (state 0).
        								connection.setJobState(info.getBackgroundID(), 0, lastException);
        								// The stored state detail is handed to the job state, so a
        								// job that was started before can carry on from where it
        								// stopped.
        								int stateDetail = connection.getJobStateDetail(info.getBackgroundID());

        								// Important to close the connection now
								        try { parent.releaseConnection(connection); } catch (Exception e) {}
								        // This is set to null so the finally block below does not
								        // release the connection a second time.
								        connection = null;
        								
										DSModifyACLJobState initialState = new DSModifyACLJobState(info.getBackgroundID(),
										                                                           new DSHandle[0],
										                                                           0,
										                                                           stateDetail,
										                                                           -1); 
										jobSession.doModifyACLJob2(paramHandler.getTargetObject(),
											                       paramHandler.getEntriesToAdd(),
											                       paramHandler.getEntriesToRemove(),
											                       paramHandler.getPrincipalsToRemove(),
											                       paramHandler.getCascade(),
											                       paramHandler.getStrictHierarchy(),
											                       initialState);
									
										// Now clean up the jobTempTable
										connection = parent.getConnection(DSAPICommand.BACKGROUND_JOB_THREAD);
										// This runs only after a normal completion. An exception
										// skips it and leaves the temp table as it is.
										connection.cleanupJobTempTable();
            							try { parent.releaseConnection(connection); } catch (Exception e) {}
            							connection = null;										                           
        								
        								jobSession.close();
        								jobSession = null;
        								jobState = 2; // ended
        								
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run ran modifyACL job");

        								break;
                                    case 1:
                                        if (parent.logger.isDebugEnabled())
                                            parent.logger.debug("DSBackgroundJobServiceImpl:run about to run an expungeObjects job");
                                        
                                        connection.setJobState(info.getBackgroundID(), 0, lastException);
                                        stateDetail = connection.getJobStateDetail(info.getBackgroundID());

                                        // Important to close DbConnection now for DSExpungeObjectsJob.
                                        try { parent.releaseConnection(connection); } catch (Exception e) {}
                                        connection = null;

                                        DSExpungeObjectsJobState initialState2 = new DSExpungeObjectsJobState(info.getBackgroundID(), 0, stateDetail);
                                        jobSession.expungeObjectsJob(paramHandler.getHandles(),
                                                                     DSSelectSet.NO_PROPERTIES,
                                                                     paramHandler.getAlsoDeleteChildren(),
                                                                     initialState2);
                                        // This does not necessarily mean
                                        // that all of the expunges worked,
                                        // but normal completions get
                                        // the ended state.  Errors are
                                        // handled elsewhere.

                                        jobSession.close();
                                        jobSession = null;
                                        jobState = 2;
                                        
                                        if (parent.logger.isDebugEnabled())
                                            parent.logger.debug("DSBackgroundJobServiceImpl:run ran expungeObjects job");

                                        break;
                                    case 2:
                                        if (parent.logger.isDebugEnabled())
                                            parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a restoreObjects job");
                                        
                                        connection.setJobState(info.getBackgroundID(), 0, lastException);
                                        stateDetail = connection.getJobStateDetail(info.getBackgroundID());
                                        
                                        // Important to close DbConnection now for DSRestoreObjectsJob.
                                        try { parent.releaseConnection(connection); } catch (Exception e) {}
                                        connection = null;

                                        // Create the job info
                                        DSRestoreObjectsJobState initialState3 = new DSRestoreObjectsJobState(info.getBackgroundID(),
                                                                                                              0,
                                                                                                              stateDetail);
                                        jobSession.restoreObjectsJob(paramHandler.getHandles(), initialState3);
                                        // This does not necessarily mean
                                        // that all of the restores worked,
                                        // but normal completions get
                                        // the ended state.  Errors are
                                        // handled elsewhere.
                                        
                                        jobSession.close();
                                        jobSession = null;
                                        jobState = 2;
                                        
                                        if (parent.logger.isDebugEnabled())
                                            parent.logger.debug("DSBackgroundJobServiceImpl:run ran restoreObjects job");

                                        break;
                                    case 3:
                                        if (parent.logger.isDebugEnabled())
                                            parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a replaceACL job");
                                        
                                        // Validate the ACL parameters before starting the job.
                                        connection.aclOpParameterCheck(paramHandler.getTargetObject(),
                                                                       paramHandler.getReplacementEntries(),
                                                                       null, null);
                                        
                                        connection.setJobState(info.getBackgroundID(), 0, lastException);
                                        stateDetail = connection.getJobStateDetail(info.getBackgroundID());

                                        // Important to close the connection now
                                        try { parent.releaseConnection(connection); } catch (Exception e) {}
                                        connection = null;
                                        
                                        DSReplaceAclJobState initialState4 = new DSReplaceAclJobState(info.getBackgroundID(),
                                                                                                      0,
                                                                                                      stateDetail);
                                        
                                        // replaceAclEntriesJob() is run on the underlying server session.
                                        jobSession.getbsession().replaceAclEntriesJob(paramHandler.getTargetObject(),
                                                                                      paramHandler.getReplacementEntries(),
                                                                                      paramHandler.getCascade(),
                                                                                      paramHandler.getStrictHierarchy(),
                                                                                      initialState4);
                                        
                                        jobSession.close();
                                        jobSession = null;
                                        jobState = 2;
                                        
                                        if (parent.logger.isDebugEnabled())
                                            parent.logger.debug("DSBackgroundJobServiceImpl:run ran replaceACL job");
                                        
                                        break;
        							case 4:
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a deleteUserAndObjects job");
										
								        connection.setJobState(info.getBackgroundID(), 0, lastException);

                                        // Important to close DbConnection now for DSDeleteUserAndObjectsJob.
                                        try { parent.releaseConnection(connection); } catch (Exception e) {}
                                        connection = null;

        								jobSession.doDeleteUserAndObjectsJob(paramHandler.getTargetObject());
										jobSession.close();
        								jobSession = null;
        								jobState = 2;
        								
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run ran deleteUserAndObjects job");
        								
        								break;
        							case 5:
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a deleteUserAndReassign job");
										
								        connection.setJobState(info.getBackgroundID(), 0, lastException);

								        // Important to close DbConnection now for DSDeleteUserAndReassignObjectsJob.
                                        try { parent.releaseConnection(connection); } catch (Exception e) {}
                                        connection = null;

										jobSession.doDeleteUserAndReassignObjectsJob(paramHandler.getTargetObject(), paramHandler.getNewOwner());
										jobSession.close();
        								jobSession = null;
        								jobState = 2;
        								
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run ran deleteUserAndReassign job");
										
        								break;
        							case 6:
        								{
        									if (parent.logger.isDebugEnabled())
        										parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a deleteObjects job");
										
									// This pauses 5 seconds before the job starts, which adds to
									// its run time.
									try { Thread.sleep(5000); } catch (Exception e) {}
									
        									// Set state. 
        									connection.setJobState(info.getBackgroundID(), 0, lastException);
        								    stateDetail = connection.getJobStateDetail(info.getBackgroundID());
        								    
                                             // Important to close DbConnection now for DSDeleteObjectsJob.
        									try { parent.releaseConnection(connection); } catch (Exception e) {}
                                            connection = null;

        									// Create job info.
                                            DSDeleteObjectsJobState initialState5 = new DSDeleteObjectsJobState(info.getBackgroundID(),
                                                                                                              0,
                                                                                                              stateDetail);
                                            
        									// Start the Job!
                                            jobSession.deleteObjectsJob(paramHandler.getHandles(), DSSelectSet.NO_PROPERTIES, paramHandler.getAlsoDeleteChildren(), initialState5);
    										jobSession.close();
    										jobSession = null;
    										jobState = 2;
            								
            								if (parent.logger.isDebugEnabled())
            									parent.logger.debug("DSBackgroundJobServiceImpl:run ran deleteObjects job");
        								
											break;
        								}
        							case 7:
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a replaceOwner job");
										
								        connection.setJobState(info.getBackgroundID(), 0, lastException);
								        stateDetail = connection.getJobStateDetail(info.getBackgroundID());
								        
								        // Important to close DbConnection now for DSChangeOwnerJobState.
                                        try { parent.releaseConnection(connection); } catch (Exception e) {}
                                        connection = null;
								        
										DSChangeOwnerJobState initialState6 = new DSChangeOwnerJobState(info.getBackgroundID(),
										                                                                0,
										                                                                stateDetail);
										// Both objects are built only from handles. setOwnerJob is
										// called on the concrete DSObjectImpl, hence the cast.
										DSObjectImpl targetObject = (DSObjectImpl)(jobSession.makeEmptyObject(paramHandler.getTargetObject()));
										DSLoginPrincipal newOwner = (DSLoginPrincipal)jobSession.makeEmptyObject(paramHandler.getNewOwner());
										targetObject.setOwnerJob(newOwner,
												                 paramHandler.getLinkTypes(),
												                 paramHandler.getSameOwnerOnly(),
												                 initialState6);
										jobSession.close();
        								jobSession = null;
        								
        								jobState = 2;
  								
        								
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run ran replaceOwner job");
										
        								break;
        							case 8:
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run about to run an importRemote job");
										
								        connection.setJobState(info.getBackgroundID(), 0, lastException);
                                        try { parent.releaseConnection(connection); } catch (Exception e) {}
                                        connection = null;

										paramHandler.getTargetObject();
								        paramHandler.getFullTree();
										paramHandler.getXMLFilePath();
										parent.logger.info("#### I'm pretending to run removeImport here");
												
										jobSession.close();
        								jobSession = null;
        								jobState = 2;
  								
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run ran importRemote job");

									break;
        							case 9:
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a refreshRemote job");
										
								        connection.setJobState(info.getBackgroundID(), 0, lastException);
                                        try { parent.releaseConnection(connection); } catch (Exception e) {}
                                        connection = null;
		
										paramHandler.getTargetObject();
								        paramHandler.getFullTree();
										paramHandler.getXMLFilePath();
										parent.logger.info("#### I'm pretending to run removeRefresh here");
								        
										jobSession.close();
        								jobSession = null;
        								jobState = 2;
  								
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run ran refreshRemote job");

										break;
        							// An unknown type is not treated as an error. It is still
        							// recorded as state 3 because jobState keeps its default, and
        							// it still counts as a finished job.
        							default:
        								if (parent.logger.isDebugEnabled())
        									parent.logger.debug("DSBackgroundJobServiceImpl:run got unrecognized type: " + info.getJobType());
        						}
        					} catch (Exception e) {
        						// The outer catch keeps the first exception recorded, so this job
        						// failure is what gets stored with the state.
        						jobState = 3;
        						lastException = e;
        						parent.logger.error("DSBackgroundJobServiceImpl.running background job got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
        						e.printStackTrace();
        					}
                			}

                		} catch (Exception e) {
							// Failures before the job runs (connection, lookup, parse, session)
							// are also recorded as state 3 once a job has been picked.
							jobState = 3;
							
							// This can be null for example if we could not get a connection.
							if (lastException == null)
								lastException = e;
							
							parent.logger.error("DSBackgroundJobServiceImpl.run: got this exception doing the job: " + e.getClass().getName() + " with this message: " + e.getMessage() + ".  Continuing."); 
							e.printStackTrace();
                		} finally {
                			// The session and connection are always cleaned up. Close and release
                			// errors are ignored so the final-state update below still runs.
                			if (jobSession != null) {
                				try { jobSession.close(); } catch (Exception e) {}
                			}

                			if (connection != null) {
                				try { parent.releaseConnection(connection); connection = null; } catch (Exception e) {}
                			}
                		}
                		
                		if (startedOne) {
                			// Retries every 5 seconds until the final state is written. Once
                			// shutdown is requested, it logs the failure and stops.
                			for (;;) {
								// Update our job to it's final state
								try {
									if (connection == null)
										connection = parent.getConnection(DSAPICommand.BACKGROUND_JOB_THREAD);
									
									// The exception is stored with the state, so the cause of a
									// failure can be read later from the job record.
									connection.setJobState(info.getBackgroundID(), jobState, lastException);
									
									// These counters change only after the state is written, so a
									// failed update does not drop a job from the count.
									parent.runnableJobCount--;
									parent.jobCountCache.remove(info.getUserHandle());
									break;
								} catch (Exception e) {
									if (this.keepGoing) {
										try {
											Thread.currentThread().sleep(5000);  // Use a bigger 5 second naptime so we don't swamp database in some weird loop
										} catch (Exception ee) {
											// I don't think the sleep ever gets interrupted.
										}
										
										if (this.keepGoing)
											continue;
									}
									
									
									parent.logger.error("DSBackgroundJobServiceImpl.run FAILED TO UPDATE JOB STATUS (" + jobState + ") because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
								} finally {
	                				// The connection is released and set to null on every pass, so
	                				// a retry gets a new connection.
	                				if (connection != null) {
	                					try { parent.releaseConnection(connection); } catch (Exception e) {}
	                					connection = null;
	                				}
								}

                				break;
							}
            			}
                	} else {
                		// previous check not under connection limit crossover threshold
                		skipSleep = false;
                	}
            	}
            	
            } catch (Exception e) {
				parent.logger.error("DSBackgroundJobServiceImpl.run: got this exception outside loop: " + e.getClass().getName() + " with this message: " + e.getMessage() + ".  Continuing."); 
            	e.printStackTrace();
            } finally {
            	
            	parent.logger.info("DSBackgroundServiceImpl.run: shutting down.");
            	
            }
	}

    private long getConnectionRequestCount() {
    	
		try {
			return parent.bserver.getConnectionRequestCount();
		} catch (Exception e2) {
			parent.logger.error("DSBackgroundJobServiceImpl.run: got this exception seeing if the site is idle: " + e2.getClass().getName() + " with this message: " + e2.getMessage());
		    e2.printStackTrace();
		    // This is a sentinel for a failed lookup. Callers compare it like a real count.
		    return -123L;
		}        	
    	
    }
	
}
