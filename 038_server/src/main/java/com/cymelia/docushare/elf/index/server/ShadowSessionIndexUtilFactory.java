package com.cymelia.docushare.elf.index.server;

import java.util.Map;

/**
 *  Factory implemented by Guice (assisted injection); the token and map
 *  passed to create fill the @Assisted parameters of the
 *  ShadowSessionIndexUtil constructor.
 */
public interface ShadowSessionIndexUtilFactory {
      /**
       * Each call builds a new ShadowSessionIndexUtil for one command.
       */
      public ShadowSessionIndexUtil create(String token, Map map)
	  throws Exception;
}
