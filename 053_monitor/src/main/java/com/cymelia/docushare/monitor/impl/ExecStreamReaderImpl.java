/*
 * Copies the lines of one process stream into a circular buffer until it is told to stop.
 * ExecRunnerImpl builds one reader per stream, runs it on a separate thread and calls stopMe after
 * the process exits. The buffer is created in the constructor, so other threads can read it
 * through getBuffer while reading goes on. Reaching end of stream does not end the loop: the
 * reader sleeps a second and tries again, so only stopMe, an interrupt or an exception ends it.
 * Every exit writes an end marker line into the buffer.
 */
package com.cymelia.docushare.monitor.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.ClosedByInterruptException;

import org.apache.log4j.Logger;

/*
 *  Reads the lines of a process stream into a circular buffer
 */
public class ExecStreamReaderImpl
	extends Thread
{
	private String _sServer					= null;
	/**
	 * Loop condition, cleared by stopMe from the runner thread.
	 */
	private boolean _bThreadActive			= true;
	private InputStream _isStream			= null;
	private String _sType					= null;
	
	private CircularObjectBuffer<String> _cobBuffer			= null;
	private Logger _dslLogger				= Logger.getLogger(ExecStreamReaderImpl.class);

	/**
	 * Constructor
	 *
	 */
	ExecStreamReaderImpl(String sServer, String sType, InputStream isStream) {
		_dslLogger.debug("ExecStreamReaderImpl.constructor: sServer  = " + sServer);
		_dslLogger.debug("ExecStreamReaderImpl.constructor: sType    = " + sType);
		_dslLogger.debug("ExecStreamReaderImpl.constructor: isStream = " + isStream);

		_sServer	= sServer;
		_isStream	= isStream;
		_sType		= sType;
		_cobBuffer = new CircularObjectBuffer<String>(8192);
	}

	public CircularObjectBuffer<String> getBuffer() {
		return _cobBuffer;
	}
	
	@Override
	public void run() {
		_dslLogger.debug("ExecStreamReaderImpl.run: start for >" + _sServer + "< of type >" + _sType + "<");

        try {
    		InputStreamReader isr = new InputStreamReader(_isStream);
            BufferedReader br = new BufferedReader(isr);

            String sLine = null;

        	_dslLogger.debug("ExecStreamReaderImpl.run: ready to process stream for >" + _sServer +
        								   		 "< of type >" + _sType + "<");

        	try {
        		// Thread.interrupted clears the interrupt flag as it tests it. An interrupt that
        		// arrives during the sleep raises InterruptedException instead, which the general
        		// Exception handler below catches.
        		while (_bThreadActive && !Thread.interrupted()) {
	            	// readLine returns null at end of stream; the loop then sleeps and polls again
	            	// instead of ending.
	            	if ((sLine = br.readLine()) != null) {
	            		_cobBuffer.write(sLine);
	            	} else {
	            		Thread.sleep(1 * 1000);
	            	} 
	            }
            } catch (ClosedByInterruptException cbie) {
            	_dslLogger.error("ExecStreamReaderImpl.run: caught ClosedByInterruptException on " + _sServer + " " + _sType);
               	_dslLogger.error("ExecStreamReaderImpl.run: caught ClosedByInterruptException " + cbie.getMessage());
            } catch (IOException ie) {
            	_dslLogger.error("ExecStreamReaderImpl.run: caught IOException on " + _sServer + " " + _sType);
               	_dslLogger.error("ExecStreamReaderImpl.run: " + ie.getMessage());
            } catch (Exception e) {
            	_dslLogger.error("ExecStreamReaderImpl.run: caught Exception  on " + _sServer + " " + _sType);
               	_dslLogger.error("ExecStreamReaderImpl.run: caught Exception " + e.getMessage());
            } finally {
            	// cause this to write out the buffer to wake up listeners.
            	_dslLogger.debug("ExecStreamReaderImpl.run: in finally cause to write end of buffer for >" +
						 				 _sServer + "< of type >" + _sType + "<");
            	// Written in finally so that listeners waiting on the buffer are woken whether the
            	// loop ended through stopMe, an interrupt or an exception.
            	_cobBuffer.write("end of line\n");
            }
        }  catch (Exception e) {
        	_dslLogger.error("ExecStreamReaderImpl.run: Got a generic exception on : " + _sServer + " " + _sType);
        	_dslLogger.error("ExecStreamReaderImpl.run: " + e.getMessage());
        }
        
        _dslLogger.debug("ExecStreamReaderImpl.run: end of line for >" + _sServer +
				 		   		 "< of type >" + _sType + "<");
	}
	
	public void stopMe() {
		_dslLogger.debug("ExecStreamReaderImpl.stopMe: start on >" + _sServer +
						 "< type >" + _sType + "<");
		
		_bThreadActive = false;

		_dslLogger.debug("ExecStreamReaderImpl.stopMe: end of line on >" + _sServer +
						 "< type >" + _sType + "<");
	}
}
