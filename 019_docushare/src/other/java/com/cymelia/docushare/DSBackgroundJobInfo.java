/*
 * Carries the recorded details of one background job: its ID, type, state, description, creation
 * and state times, owning user handle, last exception and detail text. Every field is set in the
 * constructor and only read afterwards, since the class has getters but no setters.
 */
package com.cymelia.docushare;

import java.io.Serializable;
import java.util.Date;

public class DSBackgroundJobInfo implements Serializable {
  /**
   * State codes run 0 to 3 and type codes run 0 to 5 in separate number spaces. So a 0 means
   * running when it comes from getJobState, but a modify-ACL job when it comes from getJobType.
   */
  public final static int RUNNING_STATE       = 0;
  public final static int QUEUED_TO_RUN_STATE = 1;

  public final static int SUCCESSFULLY_RAN_STATE = 2;

  public final static int FAILED_RUNNING_STATE = 3;

  public final static int MODIFY_ACL_TYPE               = 0;
  public final static int EXPUNGE_TYPE                  = 1;
  public final static int RESTORE_TYPE                  = 2;
  public final static int REPLACE_ACL_TYPE              = 3;
  public final static int DELETE_USER_AND_OBJECTS_TYPE  = 4;
  public final static int DELETE_USER_AND_REASSIGN_TYPE = 5; 
  
  private DSBackgroundJobID id           = null;
  /**
   * Callers never see the -1 defaults, because the constructor assigns every field.
   */
  private int      jobType      = -1;
  private int      jobState     = -1;
  private String   description  = null;
  private Date     createTime   = null;
  private Date     stateTime    = null;
  private DSHandle userHandle   = null;
  private Exception lastException = null;  
  private String jobDetail        = null;

  public DSBackgroundJobInfo(DSBackgroundJobID idIn, int jobTypeIn,
      int jobStateIn, String descriptionIn, Date createTimeIn,
      Date stateTimeIn, DSHandle userHandleIn, Exception lastExceptionIn,
      String jobDetailIn) {
    this.id         = idIn;
    this.jobType    = jobTypeIn;
    this.jobState   = jobStateIn;
    this.description = descriptionIn;
    this.createTime  = createTimeIn;
    this.stateTime   = stateTimeIn;
    this.userHandle  = userHandleIn;
    this.lastException = lastExceptionIn;
    this.jobDetail     = jobDetailIn;
  }
  
  public DSBackgroundJobID getBackgroundID() {
    return this.id;
  }
  
  public int getJobType() {
    return this.jobType;
  }
  
  public int getJobState() {
    return this.jobState;
  }
  
  public String getDescription() {
    return this.description;
  }
  
  public Date getCreateTime() {
    return this.createTime;
  }
  
  public Date stateTime() {
    return this.stateTime;
  }
  
  public DSHandle getUserHandle() {
    return this.userHandle;
  }
  
  public Exception getLastException() {
    return this.lastException;
  }
 
  public String getJobDetail() {
    return this.jobDetail;
  }
}
