package com.installshield.wizard;

/**
 * Stand-in for the InstallShield wizard API: the progress of an action as the wizard shows it: a
 * percentage, a status line and a detail line.
 */
public class WizardBeanState {

  private int percentComplete = 0;
  private String statusDescription = "";
  private String statusDetail = "";

  public synchronized int getPercentComplete() {
    return percentComplete;
  }

  /** Sets the percentage, kept between 0 and 100. */
  public synchronized void setPercentComplete(int percentComplete) {
    this.percentComplete = Math.max(0, Math.min(100, percentComplete));
  }

  public synchronized void incrementProgress(int increment) {
    setPercentComplete(percentComplete + increment);
  }

  public synchronized String getStatusDescription() {
    return statusDescription;
  }

  public synchronized void setStatusDescription(String statusDescription) {
    this.statusDescription = statusDescription;
  }

  public synchronized String getStatusDetail() {
    return statusDetail;
  }

  public synchronized void setStatusDetail(String statusDetail) {
    this.statusDetail = statusDetail;
  }
}
