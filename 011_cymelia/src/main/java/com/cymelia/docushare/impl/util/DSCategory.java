package com.cymelia.docushare.impl.util;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggerFactory;

public class DSCategory extends Logger 
{
    /**
     * The trailing dot is part of the string handed to log() below as the caller class name.
     */
    private static final String FQCN = DSCategory.class.getName() + ".";
    private static DSFactory factory = new DSFactory();

    public static final String SUFFIX_OPTION = "Suffix";           
    
    String suffix = "" ;

    protected DSCategory(String name) {
	super(name);
    }

    public void activateOptions() {             
    }
    
    public void debug(String message) {
	// The suffix is appended after a space. With the default empty suffix, every message gains a
	// trailing space.
	super.debug(message + " " + suffix);
    }

     
    /**
     * Attempt to retrieve a logger by name.
     */ 
    public static Category getInstance(String name) {     
	// Passing the factory makes log4j create DSCategory instances for names not yet registered. A
	// name that already holds a plain Logger keeps that instance.
	return Logger.getLogger(name, factory);
    }


    public static Category getInstance(Class clazz) { 
	return Logger.getLogger(clazz.getName(), factory);
    }

    public String[] getOptionStrings() {
	String[] result =  {SUFFIX_OPTION};
	return result;
    }

    /**
     * LETHAL level logs a lethal message.
     */  
    public void lethal(String message, Throwable t) {
	super.log(FQCN, DSLevel.LETHAL, message, t);
    }

    /**
     * LETHAL level logs a lethal message.
     */  
    public void lethal(String message) {
	super.log(FQCN, DSLevel.LETHAL, message, null);
    }

    /**
     * Check if this category is enabled for the LETHAL level.    
     */
    public boolean isLethalEnabled()
    {		      
	Level level = getEffectiveLevel();
	// LETHAL is treated as enabled when the effective level this category inherits is at or
	// below LETHAL.
	return DSLevel.LETHAL.isGreaterOrEqual(level);
    }    

    public void setOption(String option, String value) {
	if (option == null) {
	    return;
	}
    
	if (option.equalsIgnoreCase(SUFFIX_OPTION)) {
	    // A null value is stored as is, and debug() would then append the text "null".
	    this.suffix = value;
	    LogLog.debug("Setting suffix to" + suffix);
	} 
    }

    public String getOption (String option) {
	// A null option throws NullPointerException here, unlike setOption, which returns early.
	if (option.equalsIgnoreCase(SUFFIX_OPTION)) {
	    return suffix;
	} 
        return null;
    }


    /**
     * TRACE level logs a trace message.
     */  
    public void trace(String message, Throwable t) {
	super.log(FQCN, DSLevel.TRACE, message, t);
    }

    /**
     * TRACE level logs a trace message.
     */  
    public void trace(String message) {
	super.log(FQCN, DSLevel.TRACE, message, null);
    }

    /**
       Check whether this category is enabled for TRACE level.    
    */
    @Override
    public boolean isTraceEnabled() {		      
	Level level = getEffectiveLevel();
	return DSLevel.TRACE.isGreaterOrEqual(level);
    }    

    static public class DSFactory implements LoggerFactory
    {
	public Logger makeNewLoggerInstance(String name) {
	    return new DSCategory(name);
	}
    }

}
