/*
 * Fixed error texts shown to the user, held as public static strings.
 */
package xerox.copyFinder.utils;

public class Messages {


	/**
	 * These fields are not final, so any code can reassign them.
	 */
	public static String SEARCH_ENGINE_NOT_DEFINED="Please define at least a search engine in the search engine list";
	public static String WRAPPER_DOES_NOT_EXIST="This wrapper does not exist";
	public static String JOB_DOES_NOT_EXIST="This job does not exist";
	public static String PDF_ERROR="Error during PDF convertion";
	
}
