package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSException;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletException;

/**
 * DocTemplatesI18N
 * 
 * Used to obtain Doc Template files.  
 * If template definitions exist in a locale directory, 
 * use these; else use the ones of the default locale.
 * (servletBase/locale/doc_templates/templateName)
 *
 */


public class DocTemplatesI18N {
    // The subdirectory under the amber servlet
	public static final String DOC_TEMPLATE_DIR_NAME = "doc_templates";
	
	// The servlet base path
  	private static File servletBasePath = null;

	// The default Locale
	private static Locale defaultLocale = null;  

	// Cache of Locales -> template files
	private static HashMap cache = new HashMap();  
	
	//
	// Determines whether this class has been initialized or not
	private static boolean initialized = false;
	
	//
	// so that other classes can know whether they should call initialize()
	//
	public static boolean initialized() {
		return initialized;
	}
		
		
	/**
	 * Constructor
     * 
	 * @param servletBaseDirPath The servlet base path;
	 *        the locale directories containing
	 *        DocTemplatesI18N.DOC_TEMPLATE_DIR_NAME are located under here
	 * @param theDefaultLocale The system default Locale
	 *        Will be used if a template is not found for the requested Locale
	 */
	public DocTemplatesI18N(String servletBaseDirPath, 
							Locale theDefaultLocale)
		throws ServletException
	{
		// These fields are static, so every instance shares them. A later construction replaces
		// the base path and default locale for all callers.
		servletBasePath = new File( servletBaseDirPath );
		if ( !servletBasePath.exists() ) {
			throw new ServletException("Servlet Base Directory Does Not " +
										"Exist: " + servletBaseDirPath);
		}
		defaultLocale = theDefaultLocale;
		// This is reached only when the base directory exists, because the exception above skips
		// it.
		initialized = true;
	}
	
	/**
	 * getTemplateFile
	 * 
	 * Find the template file for the given Locale, falling back
	 * to the default Locale.
	 * 
	 * @param templateName
	 * @param locale
	 * @throws DSException if the template exists in neither locale
	 */	
	static public File getTemplateFile(String templateName, Locale locale) 
			throws DSException
	{
		// go to the cache, then to user's locale directory, 
		// then to the default locale
		//
		File templateFile = getTemplate(templateName, locale);
		if (templateFile != null) {
			return templateFile;
		}
		
		// If the requested locale is the default, this repeats the same lookup before giving up.
		templateFile = getTemplate(templateName, defaultLocale);
		if (templateFile != null) {
			return templateFile;
		}

		// That's it, we've looked everywhere.
		//
		throw new DSException(DSException.FILE_NOT_FOUND, "Template does not exist: " +
				templateName);
	}


	/**
	 * Returns the cached or on-disk file at servletBase/<locale>/doc_templates/<templateName>, or
	 * null. Only files that exist are cached, so a miss is checked on disk again on every call.
	 */
	private static synchronized File getTemplate(String templateName, Locale locale)
		throws DSException
	{
		// locale must not be null. Its toString(), e.g. "en_US", is both the cache key and the
		// directory name.
		String localeString = locale.toString();
		HashMap localizedFilePaths = (HashMap)cache.get(localeString);
		File templateFile = null;
		
		if (localizedFilePaths != null) {
			templateFile = (File)localizedFilePaths.get(templateName);
			if (templateFile != null) {
				return templateFile;
			}
			// Look in filesystem
			templateFile = 
				new File(servletBasePath, localeString + File.separator +
					DOC_TEMPLATE_DIR_NAME + File.separator + templateName);
			if (templateFile.exists()) {
				// put in cache
				localizedFilePaths.put(templateName,templateFile);
				cache.put(localeString, localizedFilePaths);	
				return templateFile;	
			}
		}
		
		// Didn't find in cache or filesystem, check filesystem.
		// If found, add to cache and return.
		localizedFilePaths  = new HashMap();
		
		// When a map for this locale already exists, this repeats the failed check above and
		// returns null.
		templateFile = 
			new File(servletBasePath, localeString + File.separator + 
				DOC_TEMPLATE_DIR_NAME + File.separator+templateName);
		if (templateFile.exists()) {
			localizedFilePaths.put(templateName,templateFile);
			cache.put(localeString, localizedFilePaths);
			return templateFile;
		}
		
		return null;
	}
		
}
