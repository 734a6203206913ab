package com.cymelia.docushare.impl.util;

import java.io.Serializable;

import org.apache.log4j.Level;

/**
 * A log4j Level that adds TRACE (10001) and LETHAL (50001) next to the
 * standard DEBUG, INFO, WARN, ERROR and FATAL levels, and converts level
 * names to DSLevel and DSPriority values.
 */
public class DSLevel extends Level implements Serializable {
   /**
    * Level values of the added levels.
    */
   static final int    TRACE_INT      =10001;
   /**
    * Both added values sit one above a standard log4j value (DEBUG 10000, FATAL 50000). So TRACE
    * ranks just above DEBUG and LETHAL just above FATAL.
    */
   static final int    LETHAL_INT     =50001;                      //high priority
   private static String TRACE_STR        = "TRACE";
   private static String LETHAL_STR       = "LETHAL";
   /**
    * The last argument is the syslog equivalent passed to log4j.
    */
   public static final DSLevel TRACE = new DSLevel(TRACE_INT, TRACE_STR, 7);
   public static final DSLevel LETHAL = new DSLevel(LETHAL_INT, LETHAL_STR, 0);
   /**
    * These wrap the standard levels so that toDSLevel returns the DSLevel type for every name it
    * knows.
    */
   public static final DSLevel DEBUG = new DSLevel(Level.DEBUG_INT, Level.DEBUG.toString(), Level.DEBUG.getSyslogEquivalent());
   public static final DSLevel INFO = new DSLevel(Level.INFO_INT, Level.INFO.toString(), Level.INFO.getSyslogEquivalent());
   public static final DSLevel ERROR = new DSLevel(Level.ERROR_INT, Level.ERROR.toString(), 3);
   public static final DSLevel WARN = new DSLevel(Level.WARN_INT, Level.WARN.toString(), 4);
   public static final DSLevel FATAL = new DSLevel(Level.FATAL_INT, Level.FATAL.toString(), Level.FATAL.getSyslogEquivalent());

   /**
    * Creates a level with the given value, name and syslog equivalent.
    */
   protected DSLevel(int level, String strLevel, int syslogEquiv) {
      super(level, strLevel, syslogEquiv);
   }

   /**
    * Converts a level name to a DSLevel.
    * <code>return DSLevel.toDSLevel("DEBUG", DSLevel.DEBUG);</code>
    * @param sArg     level name
    * @param defaultValue returned when the name is null or unknown
    */
   public static DSLevel toDSLevel(String     sArg, DSLevel     defaultValue) {
      if(sArg == null)
         return defaultValue;

      // Matching ignores case, so "trace" and "Trace" both give TRACE. Unknown names fall back to
      // the default.
      String stringVal = sArg.toUpperCase();
      if(stringVal.equals(TRACE_STR))
         return TRACE;
      else if(stringVal.equals(LETHAL_STR))
         return LETHAL;
      else if(stringVal.equals(Level.DEBUG.toString()))
         return DEBUG;
      else if(stringVal.equals(Level.INFO.toString()))
         return INFO;
      else if(stringVal.equals(Level.ERROR.toString()))
         return ERROR;
      else if(stringVal.equals(Level.WARN.toString()))
         return WARN;
      else if(stringVal.equals(Level.FATAL.toString()))
         return FATAL;

      return defaultValue;
   }

   /**
    * Converts a level name to a DSLevel, defaulting to DEBUG.
    * <code>return DSLevel.toDSLevel("DEBUG");</code>
    * @param sArg     level name
    */
   public static DSLevel toDSLevel(String     sArg) {
      return toDSLevel(sArg, DEBUG);
   }

   /**
    * Converts the DEBUG level name to a DSLevel, with the given default.
    * @param dsp      default value
    */
   public static DSLevel toDSLevel(DSLevel     dsp) {
      // This always parses "DEBUG", so it returns DEBUG regardless of dsp.
      return toDSLevel (Level.DEBUG.toString(), dsp);
   }

   /**
    * Converts a level name to a DSPriority.
    * <code>return DSLevel.toDSPriority("DEBUG", DSPriority.DEBUG);</code>
    * @param sArg     level name
    * @param defaultValue returned when the name is null or unknown
    */
   public static DSPriority toDSPriority(String     sArg, DSPriority     defaultValue) {
      if(sArg == null)
         return defaultValue;

      String stringVal = sArg.toUpperCase();
      if(stringVal.equals(TRACE_STR))
         return DSPriority.TRACE;
      else if(stringVal.equals(LETHAL_STR))
         return DSPriority.LETHAL;
      else if(stringVal.equals(Level.DEBUG.toString()))
         return DSPriority.DEBUG;
      else if(stringVal.equals(Level.INFO.toString()))
         return DSPriority.INFO;
      else if(stringVal.equals(Level.ERROR.toString()))
         return DSPriority.ERROR;
      else if(stringVal.equals(Level.WARN.toString()))
         return DSPriority.WARN;
      else if(stringVal.equals(Level.FATAL.toString()))
         return DSPriority.FATAL;

      return defaultValue;
   }

   /**
    * Converts a level name to a DSPriority, defaulting to DEBUG.
    * <code>return DSLevel.toDSPriority("DEBUG");</code>
    * @param sArg     level name
    */
   public static DSPriority toDSPriority(String     sArg) {
      return toDSPriority(sArg, DSPriority.DEBUG);
   }


   /**
    * Converts the DEBUG level name to a DSPriority, with the given default.
    * @param dsp      default value
    */
   public static DSPriority toDSPriority(DSPriority     dsp) {
      // This always parses "DEBUG", so it returns DSPriority.DEBUG regardless of dsp.
      return toDSPriority(Level.DEBUG.toString(), dsp);
   }

   /**
    * Gets all possible DSLevels, in a rising order (from lowest priority to highest).
    */
   public static DSLevel[] getAllPossibleDSPriorities() {
      // The order follows the numeric level values, with TRACE (10001) placed after DEBUG (10000).
      return new DSLevel [] { DEBUG, TRACE, INFO, WARN, ERROR, FATAL, LETHAL };
   }
}
