package com.cymelia.docushare.impl.util;

import java.io.Serializable;

import org.apache.log4j.Level;

/**
 * A logging priority class.
 *
 *
 */
public class DSPriority extends Level implements Serializable {
    
    
    // The following are used by to.DSPriortity methods
    static final int TRACE_INT = 10001; // The '1' differentiates from DEBUG
                                        // this constant must be less than LETHAL_INT

    static final int LETHAL_INT = 50001;

    /**
     * The upper-case spellings matter: toDSPriority upper-cases its input before comparing, so a
     * lower-case constant here could never match.
     */
    private static String TRACE_STR = "TRACE";
    private static String LETHAL_STR = "LETHAL";

    
    /** The TRACE level designates finer-grained informational events than
     * the DEBUG level.
     */
    public static final DSPriority TRACE = new DSPriority(TRACE_INT, TRACE_STR, 7);
    
    /** The LETHAL level can be considered 'emergency'
     */
    public static final DSPriority LETHAL = new DSPriority(LETHAL_INT, LETHAL_STR, 0);
    
    /** The DEBUG Level designates fine-grained informational events that are most
     * useful to debug an application.
     */
    public static final DSPriority DEBUG = new DSPriority(DEBUG_INT, Level.DEBUG.toString(), Level.DEBUG.getSyslogEquivalent());
    
    /** The INFO level designates informational messages that highlight the progress of
     * the application at coarse-grained level.
     */
    public static final DSPriority INFO  = new DSPriority(INFO_INT, Level.INFO.toString(), Level.INFO.getSyslogEquivalent());

    /**
     * The names come from the log4j levels, so toDSPriority can match them against
     * Level.X.toString().
     */
    public static final DSPriority ERROR = new DSPriority(ERROR_INT, Level.ERROR.toString(), 3);
    
    /** The WARN level designates potentially harmful situations.
     */
   public static final DSPriority WARN  = new DSPriority(WARN_INT, Level.WARN.toString(), 4);

    /** The FATAL level designates very severe error events that will presumably
     * lead the application to abort.
     */
    public static final DSPriority FATAL = new DSPriority(FATAL_INT, Level.FATAL.toString(), Level.FATAL.getSyslogEquivalent());
    
    
    /**
     * DSPriority Constructor
     */
    protected DSPriority(int level, String strLevel, int syslogEquivalent) {
        // log4j compares levels by the integer, prints the string and uses the syslog value for
        // syslog output.
        super(level, strLevel, syslogEquivalent);
    }


    /** Convert the String passed as argument to a DSPriority.

    <p>If the conversion fails, then this method returns the specified default.
    */
    public static DSPriority toDSPriority(String sArg, DSPriority defaultValue) {
        
        // A null name yields the default rather than failing.
        if(sArg == null) {
            return defaultValue;
        } else {
            // Matching ignores case, so "trace", "Trace" and "TRACE" all return TRACE.
            String stringVal = sArg.toUpperCase();

            if(stringVal.equals(TRACE_STR)) return TRACE;
            if(stringVal.equals(LETHAL_STR)) return LETHAL;
            if(stringVal.equals(Level.DEBUG.toString()) ) return DEBUG;
            if(stringVal.equals(Level.INFO.toString()) ) return INFO;
            if(stringVal.equals(Level.ERROR.toString()) ) return ERROR;
            if(stringVal.equals(Level.WARN.toString()) )  return WARN;
            if(stringVal.equals(Level.FATAL.toString()) ) return FATAL;

            // An unrecognized name falls back to the caller's default, which may itself be null.
            return defaultValue;
        }
    }

    /** Convert the String passed as argument to a DSPriority, defaulting to DEBUG.
     */   
    public static DSPriority toDSPriority(String sArg) {
        return toDSPriority(sArg, DEBUG);
    }
    
    /** Converts the DEBUG level name, using the given priority as default.
    */
    public static DSPriority toDSPriority(DSPriority dsp) {
        return toDSPriority(Level.DEBUG.toString(), dsp);
    }

    public static DSPriority[] getAllPossibleDSPriorities() {
        // A new array is built on each call, so callers may modify it freely. The order is not by
        // severity.
        DSPriority[] dspa = {DEBUG, TRACE, INFO, WARN, ERROR, LETHAL, FATAL };
        return dspa;
    }

}
