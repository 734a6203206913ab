/*
 * Keeps running statistics for one directory server (sync runs, user and group changes, and
 * command outcomes) and renders them as a JDOM "server" element for reporting. Callers record each
 * event through the synchronized recorder methods, which all share this object's lock. fullSync
 * and partialSync also fold the duration of a successful run into a running average and stamp the
 * attempt time through updateTime. getDiagnosis reads every field into a nested element tree
 * without taking the lock.
 */
package com.cymelia.falcon.directory.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jdom.Element;

/**
 * this class keeps statistic diagnose info for a server
 *
 */
class ServerDiagnosis {

  private String serverName;

  private int numOfSuccessfulFullSync;

  private int numOfFailedFullSync;

  private int numOfSuccessfulPartialSync;

  private int numOfFailedPartialSync;

  /**
   * Running mean of successful full-sync durations, in whatever unit callers pass; failed runs
   * never contribute, and integer division truncates each update.
   */
  private long avgTimeOfFullSync;

  private long avgTimeOfPartialSync;

  /**
   * UTC timestamp of the latest full-sync attempt, success or failure; it stays null until the
   * first call to fullSync.
   */
  private String lastTimeOfFullSync;

  private String lastTimeOfPartialSync;

  private int numOfUserCreated;

  private int numOfUserUpdated;
  private int numOfGroupCreated;
  private int numOfGroupUpdated;
  private int numOfCommandSuccessfulTestConn;
  private int numOfCommandFailedTestConn;
  private int numOfCommandSuccessfulSearch;
  private int numOfCommandFailedSearch;
  private int numOfCommandSuccessfulMannualSync;
  private int numOfCommandFailedMannualSync;
  private int numOfCommandSuccessfulAddUser;
  private int numOfCommandFailedAddUser;

  /**
   * All counters and averages start at zero and both last-sync times start unset; serverName later
   * becomes the element's name attribute.
   */
  public ServerDiagnosis(String serverName) {
    this.numOfSuccessfulFullSync = 0;
    this.numOfFailedFullSync = 0;
    this.numOfSuccessfulPartialSync = 0;
    this.numOfFailedPartialSync = 0;
    this.avgTimeOfFullSync = 0;
    this.avgTimeOfPartialSync = 0;
    this.numOfUserCreated = 0;
    this.numOfUserUpdated = 0;
    this.numOfGroupCreated = 0;
    this.numOfGroupUpdated = 0;
    this.numOfCommandSuccessfulTestConn = 0;
    this.numOfCommandFailedTestConn = 0;
    this.numOfCommandSuccessfulSearch = 0;
    this.numOfCommandFailedSearch = 0;
    this.numOfCommandSuccessfulMannualSync = 0;
    this.numOfCommandFailedMannualSync = 0;
    this.numOfCommandSuccessfulAddUser = 0;
    this.numOfCommandFailedAddUser = 0;

    this.serverName = serverName;
  }

  public synchronized void fullSync(boolean successful, long duration) {
    if (successful) {
      // The post-increment makes the multiplier the old count and the divisor the new one, so the
      // mean updates without storing a sum. Example: average 10 over 2 runs plus a 16 gives
      // (10*2+16)/3 = 12; average 10 over 1 run plus an 11 gives 21/2 = 10 after truncation.
      this.avgTimeOfFullSync =
        (this.avgTimeOfFullSync * (this.numOfSuccessfulFullSync++) + duration)
          / this.numOfSuccessfulFullSync;
    } else {
      this.numOfFailedFullSync++;
    }
    // Runs after either branch, so a failed sync still moves the last-sync time even though its
    // duration is discarded.
    updateTime(true);
  }

  public synchronized void partialSync(boolean successful, long duration) {
    if (successful) {
      // Same incremental mean as the full-sync case, kept with its own counter and average.
      this.avgTimeOfPartialSync =
        (this.avgTimeOfPartialSync * (this.numOfSuccessfulPartialSync++) + duration)
          / this.numOfSuccessfulPartialSync;
    } else {
      this.numOfFailedPartialSync++;
    }
    updateTime(false);
  }

  /**
   * Only called from fullSync and partialSync, which already hold this lock; Java monitors are
   * reentrant, so the nested synchronized call does not block.
   */
  private synchronized void updateTime(boolean isFullSync) {

    String lastSyncTime = this.getTime();

    if (isFullSync) {
      this.lastTimeOfFullSync = lastSyncTime;
    } else {
      this.lastTimeOfPartialSync = lastSyncTime;
    }

  }

  private String getTime() {
    // A new formatter per call, so no formatter state is shared between threads; the quoted Z is
    // literal text, and it is accurate only because the next line fixes the zone to GMT.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    Date d = new Date();
    return sdf.format(d);

  }

  public synchronized void createUser() {
    this.numOfUserCreated++;
  }

  public synchronized void modifyUser() {
    this.numOfUserUpdated++;
  }

  public synchronized void createGroup() {
    this.numOfGroupCreated++;
  }

  public synchronized void modifyGroup() {
    this.numOfGroupUpdated++;
  }

  /**
   * Each command recorder bumps exactly one of its success or failure pair, so the two always add
   * up to the number of recorded calls.
   */
  public synchronized void testConnection(boolean successful) {
    if (successful) {
      this.numOfCommandSuccessfulTestConn++;
    } else {
      this.numOfCommandFailedTestConn++;
    }
  }

  public synchronized void searchLdap(boolean successful) {
    if (successful) {
      this.numOfCommandSuccessfulSearch++;
    } else {
      this.numOfCommandFailedSearch++;
    }
  }

  public synchronized void manualSync(boolean successful) {
    if (successful) {
      this.numOfCommandSuccessfulMannualSync++;
    } else {
      this.numOfCommandFailedMannualSync++;
    }
  }

  public synchronized void addUser(boolean successful) {
    if (successful) {
      this.numOfCommandSuccessfulAddUser++;
    } else {
      this.numOfCommandFailedAddUser++;
    }
  }

  /**
   * Builds server with five children in this order: numOfSync, avgTimeofSync, lastTimeofSync,
   * objectModified and numOfCommand. Every counter is written as decimal text under
   * successful/failed or created/updated leaves.
   */
  public Element getDiagnosis() {
    Element eServer = new Element("server");
    eServer.setAttribute("name", this.serverName);
    Element eNumofSync =
      new Element("numOfSync");
    Element eNumofSyncFull =
      new Element("fullSync");
    eNumofSyncFull.addContent(new Element("successful").addContent(String
      .valueOf(this.numOfSuccessfulFullSync)));
    eNumofSyncFull.addContent(new Element("failed").addContent(String
      .valueOf(this.numOfFailedFullSync)));
    Element eNumofSyncPartial =
      new Element("partialSync");
    eNumofSyncPartial.addContent(new Element("successful")
      .addContent(String.valueOf(this.numOfSuccessfulPartialSync)));
    eNumofSyncPartial.addContent(new Element("failed").addContent(String
      .valueOf(this.numOfFailedPartialSync)));
    eNumofSync.addContent(eNumofSyncFull);
    eNumofSync.addContent(eNumofSyncPartial);
    eServer.addContent(eNumofSync);

    // Averages are written as plain integers in the caller's duration unit, with no unit
    // attribute.
    Element eAvgTime =
      new Element("avgTimeofSync");
    eAvgTime.addContent(new Element("fullSync")
      .addContent(String.valueOf(this.avgTimeOfFullSync)));
    eAvgTime.addContent(new Element("partialSync")
      .addContent(String.valueOf(this.avgTimeOfPartialSync)));
    eServer.addContent(eAvgTime);

    // Each leaf gets the raw timestamp string, which is still null if that kind of sync has never
    // been recorded.
    Element eLastTime =
      new Element("lastTimeofSync");
    eLastTime.addContent(new Element("fullSync")
      .addContent(this.lastTimeOfFullSync));
    eLastTime.addContent(new Element("partialSync")
      .addContent(this.lastTimeOfPartialSync));
    eServer.addContent(eLastTime);
    Element eObjectModified =
      new Element("objectModified");
    Element eUser = new Element("user");
    eUser.addContent(new Element("created").addContent(String
      .valueOf(this.numOfUserCreated)));
    eUser.addContent(new Element("updated").addContent(String
      .valueOf(this.numOfUserUpdated)));
    Element eGroup = new Element("group");
    eGroup.addContent(new Element("created").addContent(String
      .valueOf(this.numOfGroupCreated)));
    eGroup.addContent(new Element("updated").addContent(String
      .valueOf(this.numOfGroupUpdated)));
    eObjectModified.addContent(eUser);
    eObjectModified.addContent(eGroup);
    eServer.addContent(eObjectModified);
    // Child order here is testConnection, search, mannualSync, addSingleUser, matching the order
    // of the four command recorder methods.
    Element eNumofCommand =
      new Element("numOfCommand");
    Element eTestConn =
      new Element("testConnection");
    eTestConn.addContent(new Element("successful")
      .addContent(String.valueOf(this.numOfCommandSuccessfulTestConn)));
    eTestConn.addContent(new Element("failed").addContent(String
      .valueOf(this.numOfCommandFailedTestConn)));

    Element eSearch = new Element("search");
    eSearch.addContent(new Element("successful")
      .addContent(String.valueOf(this.numOfCommandSuccessfulSearch)));
    eSearch.addContent(new Element("failed").addContent(String
      .valueOf(this.numOfCommandFailedSearch)));

    Element eManualSync =
      new Element("mannualSync");
    eManualSync.addContent(new Element("successful")
      .addContent(String.valueOf(this.numOfCommandSuccessfulMannualSync)));
    eManualSync.addContent(new Element("failed").addContent(String
      .valueOf(this.numOfCommandFailedMannualSync)));
    Element eAddUser =
      new Element("addSingleUser");
    eAddUser.addContent(new Element("successful")
      .addContent(String.valueOf(this.numOfCommandSuccessfulAddUser)));
    eAddUser.addContent(new Element("failed").addContent(String
      .valueOf(this.numOfCommandFailedAddUser)));
    eNumofCommand.addContent(eTestConn);
    eNumofCommand.addContent(eSearch);
    eNumofCommand.addContent(eManualSync);
    eNumofCommand.addContent(eAddUser);
    eServer.addContent(eNumofCommand);

    return eServer;
  }
}
