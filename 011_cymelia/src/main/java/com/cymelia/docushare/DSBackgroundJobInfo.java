/*
 * Carries a snapshot of one background job: its id, type, state and state detail, description,
 * creation and state-change times, user handle, last exception and detail text. The fields are set
 * once by a constructor and only read afterwards through plain getters. Neither constructor checks
 * the int codes against the constants declared here.
 */
package com.cymelia.docushare;

import java.io.Serializable;
import java.util.Date;

  /**
   * Objects of this class represent information about background jobs
   *  
   * @see DSBackgroundJobID
   */
public class DSBackgroundJobInfo implements Serializable{
	/**
	 * Three groups of codes follow, each numbered from 0. Values repeat across groups, so a bare 0
	 * means nothing without knowing which field it came from.
	 */
	public static final int RUNNING_STATE = 0;
	public static final int QUEUED_TO_RUN_STATE = 1;
	public static final int SUCCESSFULLY_RAN_STATE =2;
	public static final int FAILED_RUNNING_STATE = 3;
	public static final int WAITING_FOR_READY = 4;
	
	/**
	 * Type codes run from 0 to 7, and an unknown value passes through unchecked.
	 */
	public static final int MODIFY_ACL_TYPE = 0;
	public static final int EXPUNGE_TYPE =1;
	public static final int RESTORE_TYPE=2;
	public static final int REPLACE_ACL_TYPE=3;
	public static final int DELETE_USER_AND_OBJECTS_TYPE=4;
	public static final int DELETE_USER_AND_REASSIGN_TYPE=5;
	public static final int DELETE_TYPE=6;
	public static final int REPLACE_OWNER_TYPE= 7;
	
	/**
	 * Detail codes run from 0 to 6. The shorter constructor stores -1, which is outside this
	 * range.
	 */
	public static final int BEGIN_STATE_DETAIL=0;
	public static final int DOING_DISCOVERY_STATE_DETAIL=1;
	public static final int ACL_CHANGING_STATE_DETAIL=2;
	public static final int DELETING_STATE_DETAIL=3;
	public static final int RESTORING_STATE_DETAIL=4;
	public static final int REPLACE_OWNER_STATE_DETAIL=5;
	public static final int REPLACE_ACL_STATE_DETAIL=6;
	
    private DSBackgroundJobID id;
    private int jobType;
    private int jobState;
    private int jobStateDetail;
    private String description;
    private Date createTime;
    private Date stateTime;
    private DSHandle userHandle;
    private Exception lastException;
    private String jobDetail;
    
    public DSBackgroundJobInfo(DSBackgroundJobID id, int jobType,
    						   int jobState, int jobStateDetail, 
                               String description, Date createTime,
                               Date stateTime, DSHandle userHandle,
                               Exception lastException, String jobDetail) {
      this.id = id;
      this.jobType = jobType;
      this.jobState = jobState;
      this.jobStateDetail = jobStateDetail;
      this.description = description;
      this.createTime = createTime;
      this.stateTime = stateTime;
      this.userHandle = userHandle;
      this.lastException = lastException;
      this.jobDetail = jobDetail;
    }
    
    /**
     * Delegates to the full constructor with jobStateDetail = -1, so getJobStateDetail returns -1
     * for jobs built this way.
     */
    public DSBackgroundJobInfo(DSBackgroundJobID id, int jobType,
			   int jobState, 
            String description, Date createTime,
            Date stateTime, DSHandle userHandle,
            Exception lastException, String jobDetail) {
    	this(id, jobType, jobState,-1, description,
    			createTime, stateTime, userHandle, lastException, jobDetail);
    }
    
    public DSBackgroundJobID getBackgroundID() { return id; }
    public int getJobType() { return jobType; }
    public int getJobState() { return jobState; }
    public int getJobStateDetail() { return jobStateDetail; }
    public String getDescription() { return description; }
    public Date getCreateTime() { return createTime; }
    /**
     * Unlike the other getters, this one has no get prefix. It returns the stateTime passed in.
     */
    public Date stateTime() { return stateTime; }
    public DSHandle getUserHandle() { return userHandle; }
    public Exception getLastException() { return lastException; }
    public String getJobDetail() { return jobDetail; } 

}
