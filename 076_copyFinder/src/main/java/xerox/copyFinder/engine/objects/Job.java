package xerox.copyFinder.engine.objects;

import java.util.Date;

public final class Job {

  private JobStatus status;
  private Document document;
  private JobId jobId;
  private Date creationDate;
  private JobContext jobContext;
  private String documentLanguage;

  /**
   * Contructs a new job for the CfE.
   *
   * @param document the document which the keywords must be extracted from
   * @param jobContext context of the current job
   * @param documentlanguage language of the document
   */
  public Job(Document document, JobContext jobContext, String documentlanguage) {

    this.document = document;
    this.jobContext = jobContext;
    this.documentLanguage = documentlanguage;
    // The creation date is stamped at construction and never changed.
    this.creationDate = new Date();
  }

  /**
   * Return the date when this job was declared.
   *
   * @return Date the time at which the job has been created
   */
  public Date getCreationDate() {
    return creationDate;
  }

  /**
   * Return the document on which copy finder must be launched
   *
   * @return Document
   */
  public Document getDocument() {
    return document;
  }

  /**
   * Return the JobContext.
   *
   * @return JobContext
   */
  public JobContext getJobContext() {
    return jobContext;
  }

  /**
   * Return the job id.
   *
   * @return JobId
   */
  public JobId getJobId() {
    // This stays null until setJobId is called.
    return jobId;
  }

  /**
   * Return the job status.
   *
   * @return JobStatus
   */
  public JobStatus getStatus() {
    // This stays null until setStatus is called.
    return status;
  }

  /**
   * Set the job id.
   *
   * @param jobId JobId
   */
  public void setJobId(JobId jobId) {
    this.jobId = jobId;
  }

  /**
   * @param status Job status
   */
  protected void setStatus(JobStatus status) {
    // The status can only be set from this package or a subclass.
    this.status = status;
  }

  public String getDocumentlanguage() {
    return documentLanguage;
  }

  /**
   * Set language of the document
   */
  public void setDocumentLanguage(String documentlanguage) {
    this.documentLanguage = documentlanguage;
  }

}
