/*
 * Serves random words, titles, text, file data and person names over RMI. Most calls first check
 * that the owning CorpusService reports running, then hand off to a TextCorpus class named in the
 * loaded CorpusConfig, created by reflection while the constructor runs. Names come from three
 * files under the data root and are picked with a clock-seeded Random. CorpusService.startService
 * calls test() while its status is STARTING, so test() sets a flag that lets getID, getWord,
 * getWords and getTitle skip the running check. The CorpusConfig singleton must already be loaded
 * when this object is constructed.
 */
package com.cymelia.docushare.impl.util.corpus.impl;

import com.cymelia.docushare.impl.util.corpus.Corpus;
import com.cymelia.docushare.impl.util.textcorpus.TextCorpus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Random;

/**
 * <p>
 * Remote implementation of the Corpus, backed by a pluggable TextCorpus.
 * 
 */

public class CorpusImpl extends UnicastRemoteObject implements Corpus
{
	/**
	 * test() returns one of these two values, and CorpusService.startService aborts startup when
	 * the result equals TEST_RESULT_FAIL.
	 */
	public final String TEST_RESULT_FAIL = "failed";
	public final String TEST_RESULT_SUCCESS = "succeeded";
	
	/**
	 * getNames joins these pieces as dataRoot, delimiter, "names", delimiter, file name.
	 */
	private final String NAMES_DATA_DIR = "names";
	private final String NAMES_FIRST_MALE = "first_names_male.txt";
	private final String NAMES_FIRST_FEMALE = "first_names_female.txt";
	private final String NAMES_LAST = "last_names.txt";

	private CorpusService _corpusService = null;
	private CorpusConfig _config = null;
	
	/**
	 * Static, so every CorpusImpl shares one TextCorpus, and constructing another instance
	 * replaces it for all of them.
	 */
	private static TextCorpus _textCorpus = null;
	
	/**
	 * These are filled only when initialize reaches getNames. getUsername needs all three loaded
	 * and non-empty, because Random.nextInt needs a positive bound.
	 */
	private String[] _lastnames = null;
	private String[] _firstnames_male = null;
	private String[] _firstname_female = null;
	
	/**
	 * This is created last in initialize, after the text corpus and the name lists.
	 */
	private Random _numGen = null;
	
	private final String CLASS_HEADER = "CorpusImpl.";
	
	// set while test() runs so that some calls skip the service running check
	private boolean testing = false;


	/**
	 * 	Creates the remote corpus for the given service.
	 * 
	 * @exception RemoteException if a remote exception occurs
	 */
	
	public CorpusImpl(CorpusService cs) throws RemoteException
	{
		_corpusService = cs;
		
		// initialize only logs its failures, so the constructor still returns, possibly with
		// _config, _textCorpus or the name lists left null. test() detects the first two.
		initialize();
	}


	/** {@inheritDoc} */
	
	@Override
	public String getID() throws RemoteException, Exception
	{
		final String h = CLASS_HEADER + "getID: ";

		// During startup the service status is STARTING, so isRunning is false. The testing flag
		// lets the call from test() through. Any other caller needs status INITIALIZED.
		if (!testing && (_corpusService == null || !_corpusService.isRunning()))
		{
			throw new Exception("Corpus service is not running.");
		}
		
		return _textCorpus.getID();
	}
	
	
	/** {@inheritDoc} */
	
	@Override
	public String getWord(String ID) throws RemoteException, Exception
	{
		final String h = CLASS_HEADER + "getWord: ";

		if (!testing && (_corpusService == null || !_corpusService.isRunning()))
		{
			throw new Exception("Corpus service is not running.");
		}

		return _textCorpus.getWord(ID);
	}


	/** 
	 * {@inheritDoc}
	 *  */
	
	@Override
	public String[] getWords(String ID, int count) throws RemoteException, Exception
	{
		final String h = CLASS_HEADER + "getWords: ";

		if (!testing && (_corpusService == null || !_corpusService.isRunning()))
		{
			throw new Exception("Corpus service is not running.");
		}

		return _textCorpus.getWords(ID, count);
	}


	/**
	 * {@inheritDoc}
	 */

	@Override
	public String getTitle(String ID, int maxSize) throws RemoteException, Exception
	{
		final String h = CLASS_HEADER + "getTitle: ";

		if (!testing && (_corpusService == null || !_corpusService.isRunning()))
		{
			throw new Exception("Corpus service is not running.");
		}

		return _textCorpus.getTitle(ID, maxSize);
	}


	/**
	 * {@inheritDoc}
	 */

	@Override
	public String getSentence(String ID, int maxSize) throws RemoteException, Exception
	{
		final String h = CLASS_HEADER + "getSentence: ";

		// There is no testing bypass here, so this call works only once the service status is
		// INITIALIZED.
		if (_corpusService == null || !_corpusService.isRunning())
		{
			throw new Exception("Corpus service is not running.");
		}

		return _textCorpus.getSentence(ID, maxSize);
	}


	/**
	 * {@inheritDoc} 
	 */

	@Override
	public String getTextBlock(String ID, int maxSize) throws RemoteException, Exception
	{
		final String h = CLASS_HEADER + "getTextBlock: ";

		if (_corpusService == null || !_corpusService.isRunning())
		{
			throw new Exception("Corpus service is not running.");
		}

		return _textCorpus.getTextBlock(ID, maxSize);
	}


	/**
	 * {@inheritDoc}
	 */

	@Override
	public String getFilename(String ID, String type) throws RemoteException, Exception
	{
		final String h = CLASS_HEADER + "getFileContent: ";

		if (_corpusService == null || !_corpusService.isRunning())
		{
			throw new Exception("Corpus service is not running.");
		}

		return _textCorpus.getFilename(ID, type);
	}

	
	/**
	 * {@inheritDoc}
	 */

	@Override
	public byte[] getFileContent(String ID, String filename, int size) throws RemoteException, Exception
	{
		final String h = CLASS_HEADER + "getFileContent: ";

		if (_corpusService == null || !_corpusService.isRunning())
		{
			throw new Exception("Corpus service is not running.");
		}

		return _textCorpus.getFileContent(ID, filename, size);
	}

	/** 
	 * {@inheritDoc}
	 * Returns a random last name and first name from the loaded name lists.
	 * */
	
	@Override
	public String[] getUsername() throws RemoteException, Exception
	{
		// The array holds the last name at index 0 and the first name at index 1.
		String[] name = new String[2];
		
		name[0] = getLastName();
		name[1] = getFirstName();

		return name;
	}

	
	/**
	 * Provides a sanity test.  This is used at startup and can be used as a simple check of the service.
	 * 
	 * @return TEST_RESULT_SUCCESS if the test passed, TEST_RESULT_FAIL otherwise.
	 */

	public String test()
	{
		final String h = CLASS_HEADER + "test: ";
		
		String result = TEST_RESULT_FAIL;
		
		// The flag stays set for the whole test. The catch below handles every Exception, so the
		// reset at the end is always reached.
		testing = true;
		
		Utils.printMsg(h, "This is a test.");

		// If the config or the text corpus failed to load, nothing is called and the result stays
		// "failed".
		if (_config != null && _textCorpus != null)
		{
			try
			{
				// This exercises the same path as remote clients: an ID from the text corpus, then
				// a title for it.
				String ID = getID();
				
				Utils.printMsg(h, "ID: " + ID, false, false);
				
				String title = getTitle(ID, 0);
		
				Utils.printMsg(h, ", Title: " + title, true, true);
				
				result = TEST_RESULT_SUCCESS;
			}
			
			catch (Exception e)
			{
				Utils.printError(h, "Exception while testing Corpus.");
				
				e.printStackTrace();
			}
		}
		
		testing = false;
		
		return result;
	}
	
	
	private String getLastName()
	{
		String name = null;
		
		// nextInt(n) yields 0..n-1, so the index is always in bounds. For example, 500 names give
		// an index from 0 to 499.
		int nameNum = _numGen.nextInt(_lastnames.length);
		
		name = _lastnames[nameNum];
		
		return name;
	}
	
	private String getFirstName()
	{
		String name = null;
		
		// This yields 0 or 1. A value of 1 picks the male list and 0 picks the female list, so
		// each is chosen about half the time.
		int gender = _numGen.nextInt(2);
		
		String[] n = null;
		
		if (gender == 1)
		{
			n = _firstnames_male;
		}
		else
		{
			n = _firstname_female;
		}
		
		int nameNum = _numGen.nextInt(n.length);

		name = n[nameNum];
		
		return name;
	}
	
	
	private void getNames(String dataRoot)
	{
		// The default is a backslash. If dataRoot contains any '/', it switches to '/', so
		// "/opt/data" gives "/opt/data/names/last_names.txt".
		String delimiter = "\\";
		
		if (dataRoot.indexOf('/') != -1)
		{
			delimiter = "/";
		}

		String filename = dataRoot + delimiter + NAMES_DATA_DIR + delimiter + NAMES_LAST;
		
		_lastnames = loadNameArray(filename);

		filename = dataRoot + delimiter + NAMES_DATA_DIR + delimiter + NAMES_FIRST_FEMALE;
		
		_firstname_female = loadNameArray(filename);

		filename = dataRoot + delimiter + NAMES_DATA_DIR + delimiter + NAMES_FIRST_MALE;
		
		_firstnames_male = loadNameArray(filename);
		
	}
	
	
	private String[] loadNameArray(String namefile)
	{
		final String h = "loadNameArray: ";
		
		BufferedReader br = null;
		
		ArrayList temp = new ArrayList();
		
		String[] list = null;
		
		int count = 0;
		
		try
		{
			br = new BufferedReader(new FileReader(namefile));

			String line = br.readLine();
			
			while (line != null)
			{
				// Each line is trimmed and kept, and blank lines become empty strings in the list.
				line = line.trim();
				
				temp.add(line);
				
				count++;
				
				line = br.readLine();
			}

			br.close();
			
			// Clearing the reader after a normal close keeps the finally block from closing it a
			// second time.
			br = null;
			
			list = (String[])temp.toArray(new String[temp.size()]);
			
			Utils.printMsg(h, "Loaded " + list.length + " names from " + namefile);
			
		}

		catch (Exception e)
		{
			// On any failure the method returns null, and lines read before the error are
			// discarded.
			Utils.printError(h, "Exception while attempting to load the name file: " + namefile);
			
			e.printStackTrace();
		}

		finally
		{
			// This closes the reader only when an exception skipped the normal close. Errors from
			// the close itself are ignored.
			try
			{
				if (br != null)
				{
					br.close();
				}
			}
			
			catch (Exception e) {}
		}
		
		return list;
	}
	
	
	private void initialize()
	{
		final String h = CLASS_HEADER + "initialize: ";

		// The no-argument getConfig returns the singleton loaded earlier by getConfig(file,
		// force), or null if it was never loaded.
		_config = CorpusConfig.getConfig();
		
		if (_config == null)
		{
			Utils.printError(h, "Unable to get config.  Corpus Engine failed to initialize.");
			return;
		}
		
		String dataRoot = _config.getDataRoot();
		
		if (dataRoot == null)
		{
			Utils.printError(h, "Data root not in config.  Corpus Engine failed to initialize.");
			return;
		}

		String textCorpusClass = _config.getTextCorpusClass();
		
		if (textCorpusClass == null)
		{
			Utils.printError(h, "Crawler class not in config.  Corpus Engine failed to initialize.");
			return;
		}
		
		try
		{
			// The named class needs a public no-argument constructor and must implement
			// TextCorpus. Otherwise the exception is caught below and initialization stops.
			_textCorpus = (TextCorpus)Class.forName(textCorpusClass).newInstance();
			_textCorpus.initialize(dataRoot);
		}
		
		catch (Exception e)
		{
			Utils.printError(h, "Exception while attempting to instantiate the crawler");
			
			e.printStackTrace();
			
			return;
		}
		
		// The names and _numGen are set only if the text corpus initialized successfully.
		getNames(dataRoot);
		
		_numGen = new Random(System.currentTimeMillis());
		
	}


}
