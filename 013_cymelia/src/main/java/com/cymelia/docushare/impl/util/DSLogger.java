package com.cymelia.docushare.impl.util;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggerFactory;

/**
 * A log4j Logger that adds the TRACE and LETHAL levels of DSLevel.
 *
 * @see org.apache.log4j.Level
 * @see org.apache.log4j.Priority
 */
public class DSLogger extends Logger {
   /**
    * The class name is passed to log4j so that it can find the caller's location in the stack.
    */
   private static final String FQCN = DSLogger.class.getName() + ".";
   private static DSFactory factory = new DSFactory();
   public static final String SUFFIX_OPTION = "Suffix";
   String suffix = "";

   /**
    * Loggers are created through DSFactory.
    */
   protected DSLogger(String name) {
      super(name);
   }

   /**
    * Not needed.
    */
   public void activateOptions() {
   }

   /**
    * Same as Logger.debug.
    */
   public void debug(String message) {
      super.debug(message);
   }

   /**
    * Returns the logger of the given name, created through DSFactory.
    */

   public static DSLogger getInstance(String name) {
      return (DSLogger) Logger.getLogger(name, factory);
   }

   /**
    * Returns the logger named after the given class, created through DSFactory.
    */
   public static DSLogger getInstance(Class clazz) {
      return getInstance(clazz.getName());
   }

   /**
    * The options this logger understands.
    */
   public String[] getOptionStrings() {
      return new String [] {SUFFIX_OPTION};
   }

   /**
    * Logs a message and throwable at the LETHAL level.
    */
   public void lethal(String message, Throwable t) {
      super.log(FQCN, DSLevel.LETHAL, message, t);
   }

   /**
    * Logs a message at the LETHAL level.
    * @see #lethal
    */
   public void lethal(String message) {
      super.log(FQCN, DSLevel.LETHAL, message, null);
   }

   /**
    * Is the LETHAL level enabled for this logger?
    * @see #lethal
    */
   public boolean isLethalEnabled() {
      Level level = getEffectiveLevel();
      // This is true when the effective level is LETHAL or lower, so it is false only when the
      // threshold is set above LETHAL.
      return DSLevel.LETHAL.isGreaterOrEqual(level);
   }

   /**
    * Sets the suffix option; other options are ignored.
    */
   public void setOption(String option, String value) {
      if(option == null)
         return;
      // The option name is matched ignoring case. A null value is stored as it is.
      if(option.equalsIgnoreCase(SUFFIX_OPTION)) {
         suffix = value;
         LogLog.debug("Setting suffix to" + suffix);
      }
   }

   /**
    * getOption
    */
   public String getOption(String option) {
      // This throws NullPointerException for a null option name, unlike setOption.
      if(option.equalsIgnoreCase(SUFFIX_OPTION)) {
         return suffix;
      }
      return null;
   }

   /**
    * Logs a message and throwable at the TRACE level.
    */
   public void trace(String message, Throwable t) {
      super.log(FQCN, DSLevel.TRACE, message, t);
   }

   /**
    * Logs a message at the TRACE level.
    */
   public void trace(String message) {
      super.log(FQCN, DSLevel.TRACE, message, null);
   }

   /**
    * Is the TRACE level enabled for this logger?
    */
   public boolean isTraceEnabled() {
      Level level = getEffectiveLevel();
      // This is false when the effective level is INFO or higher, because TRACE ranks just above
      // DEBUG.
      return DSLevel.TRACE.isGreaterOrEqual(level);
   }

   /**
    * Check on whether the logger exists or not
    * @see org.apache.log4j.LogManager#exists
    */
   public static Logger exists(String name) {
      return LogManager.exists(name);
   }

   /**
    * This factory is shared by getInstance, so new loggers are created as DSLogger.
    */
   public static class DSFactory implements LoggerFactory {
      /**
       * Creates a new DSLogger.
       */
      public Logger makeNewLoggerInstance(String name) {
         return (Logger)(new DSLogger(name));
      }

   }
}
