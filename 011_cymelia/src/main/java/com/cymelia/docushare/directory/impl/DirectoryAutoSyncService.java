/*
 * Starts, reschedules and stops periodic LDAP directory synchronization according to the LDAP
 * directory configuration. The running task and the schedule it was started with are static, so
 * all instances share them. startService reads the config once. The first instance created also
 * registers as a config change listener, so later LDAP changes flow through configChanged.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.authentication.impl.ConfigChangeEvent;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.impl.util.DSLogger;

public class DirectoryAutoSyncService implements ConfigChangeListener {
   private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");
   private static AutoDirectorySynchronization ads = null;
   /**
    * The schedule of the running task, -1 until a task has started; it is compared to skip
    * restarting an identical schedule.
    */
   private static int iDayInterval = -1;
   private static int iHour = -1;
   private static int iMinute = -1;
   private DirectoryConfigLDAP _dcLdap = null;
   /**
    * Stays null until the first constructor registers a listener; once it is non-null, later
    * instances skip registration and keep _dcLdap null.
    */
   private static Boolean ldapChangeListenerFlag = null;

   public DirectoryAutoSyncService() throws DirectoryException {
      // test for first DirectorySynch Config changed listener creation
      if (ldapChangeListenerFlag == null) {
         ldapChangeListenerFlag = new Boolean(true);
         _dcLdap = DirectoryConfigLDAP.getConfig();
         _dcLdap.addConfigChangeListener(this);
      }

   }

   /**
    * The flag is cleared only by the instance that registered, since only it has a non-null
    * _dcLdap, which lets a later constructor register again.
    */
   public void stopService() {
      if (com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads != null)
         com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads.stopService();
      com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads = null;
      DirectoryConfigLDAP.removeConfigChangeListener(this);
      if (_dcLdap != null)
         ldapChangeListenerFlag = null;
   }

   protected void finalize() {
      DirectoryConfigLDAP.removeConfigChangeListener(this);
   }

   public void startService() {
      boolean enableAutoSync=false; int dayInterval=1, hour=0, minute=0;
      // only start the auto synchronization task if it is enabled.
      DirectoryConfigLDAP dcLdap=null;
      try {
         dcLdap = DirectoryConfigLDAP.getConfig();
      } catch(Exception e) {
         _dscLog.debug("Get config met exception, don't start auto synchronization task. Exception: " + e.getMessage());
         return;
      }
      try {
         enableAutoSync = dcLdap.getEnableAutoSync();
         // The modulo keeps the interval below 1000, so 1005 becomes 5 while 365 stays 365.
         // configChanged applies the same modulo, so both paths compare equal schedules.
         dayInterval = dcLdap.getAutoSyncDayInterval() % 1000;
         hour = dcLdap.getAutoSyncHour();
         minute = dcLdap.getAutoSyncMinute();
      } catch(Exception ce) {
         // Reset because getEnableAutoSync may already have returned true before a later getter
         // threw, which would otherwise start a half-read schedule.
         enableAutoSync = false;
         _dscLog.debug("Get config parameter met exception, don't start auto synchronization task. Exception: " + ce.getMessage());
      }
      if (enableAutoSync)
         startAutoSynchronizationService(dayInterval, hour, minute);
   }

   public static boolean isAutoSynchronizationServiceRunning() {
      if (com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads != null)
         return true;
      return false;
   }

   public static void stopAutoSynchronizationService() {
      if (com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads != null)
         com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads.stopService();
      com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads = null;
      _dscLog.info("LDAP auto synchronization service is stopped.");
   }

   /**
    * If a task runs at (1, 2, 30) and the call asks for (1, 3, 0), the old task stops and a new
    * one starts. Repeating (1, 3, 0) then returns at once.
    */
   public static void startAutoSynchronizationService(int dayInterval, int hour, int minute) {
      // skip only if a service with the same schedule is already running
      if ((com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads != null) && (dayInterval == iDayInterval) && (hour == iHour) && (minute == iMinute))
         return;
      try {
         if (com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads != null)
            com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads.stopService();
         com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads = new AutoDirectorySynchronization(dayInterval, hour, minute);
         com.cymelia.docushare.directory.impl.DirectoryAutoSyncService.ads.startService();
         // The stored schedule changes only after the new task has started; failures are logged
         // rather than thrown.
         iDayInterval = dayInterval;
         iHour = hour;
         iMinute = minute;
         _dscLog.info("LDAP auto synchronization service is scheduled.");
      } catch (Exception te) {
         _dscLog.error("Scheduled auto LDAP synchronization task met exception: " + te.getMessage());
      }
   }

   /**
    * Events of other config types are ignored. When LDAP auto sync is disabled, a running task is
    * stopped, and exceptions are logged at debug level.
    */
   public void configChanged(ConfigChangeEvent cceEvent) {
      String sConfigType = cceEvent.getConfigType();
      if (sConfigType.equals("ldap")) {
         try {
            _dcLdap = DirectoryConfigLDAP.getConfig();
            if (_dcLdap.getEnableAutoSync()) {
               startAutoSynchronizationService(_dcLdap.getAutoSyncDayInterval() % 1000, _dcLdap.getAutoSyncHour(), _dcLdap.getAutoSyncMinute());
            } else if (isAutoSynchronizationServiceRunning()) {
               stopAutoSynchronizationService();
            }
         } catch (Exception de) {
            _dscLog.debug("DirectoryAutoSyncService.configChanged met exception: " + de.getMessage());
         }
      }
   }
}
