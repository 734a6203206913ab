package com.cymelia.docushare.impl.util;

import org.apache.log4j.Logger;

/**
 * Factory that creates DSLogger instances.
 */
public class DSLoggerFactory implements org.apache.log4j.spi.LoggerFactory {
   /**
    * Creates a new DSLogger.
    */
   public org.apache.log4j.Logger makeNewLoggerInstance(String name) {
      // This gives the same result as DSLogger.DSFactory. It can be named where a factory class
      // name is configured.
      return (Logger)(new DSLogger(name));
   }
}
