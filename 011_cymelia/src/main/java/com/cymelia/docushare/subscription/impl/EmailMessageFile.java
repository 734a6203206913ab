package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.subscription.SubscriptionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

/* EmailMessageFile.java: Message resource file reader for emails to get localized
   display name and date formatting.
 */

public class EmailMessageFile {

	private static DSLogger logger = SubscriptionSvc.getLogger();
  	private PropertyResourceBundle _res = null;
	private SubscriptionUtils utils = null;
  	private Locale _locale = null;
  	private SimpleDateFormat sdf = null;
  	private SimpleDateFormat sdsf = null;
  	private SimpleDateFormat sdtf = null;
  	private MessageFormat _nameFmt = null;
  	protected static final String dsMsgBase = DSMainConstants.DOCUSHARE_DIR
    	+ File.separator + "amber"
    	+ File.separator + "messages"
    	+ File.separator + "messages";

	/**
	 * Creates a new instance of EmailMessageFile.
	 * @param l the locale.
	 * @param u the SubscriptionUtils class to get URLInfo, etc.
	 */
 	public EmailMessageFile(String l, SubscriptionUtils u) throws DSException {
		utils = u;
    	// setLocale runs before setSDF because setSDF reads its patterns from the bundle that
    	// setLocale loads.
    	setLocale(l);

		// date format locale from URLInfo, falls back to l
		String dateLocale = null;
    
		try {
		    dateLocale = u.getURLInfo().getDateFormatLocale(l);

			if (logger.isDebugEnabled()) {
			    logger.debug("EmailMessageFile: getDateFormatLocale: " + dateLocale + " l: " + l);
			}
		} catch (RemoteException re) {
			u.setLastException(re);
			logger.error("EmailMessageFile constructor got this remote exception " + re.getClass().getName() + " with this message: " + re.getMessage());
			re.printStackTrace();
        } catch (Exception e) {
			u.setLastException(e);
			logger.error("EmailMessageFile constructor got this exception " + e.getClass().getName() + " with this message: " + e.getMessage());
			e.printStackTrace();
		}

		if (logger.isDebugEnabled()) {
		    logger.debug("EmailMessageFile initializing for locale " + l  + ", got this for date format locale: " + dateLocale);
		}

		// A failed or remote lookup leaves dateLocale null, so the formats fall back to the
		// message locale passed in.
		if (dateLocale == null) {
		    dateLocale = l;
		}

    	setSDF(dateLocale);

	} // end EmailMessageFile

	/**
	 * Get message, using the resource bundle for this locale.
	 * @param key Key to the message.
	 * @return Message string.
	 */
	protected String getMessage(String key) {
   	 	// When no locale is set, this falls back to the JVM default locale, for example "en_US";
   	 	// this branch cannot run after the constructor, which always sets _locale.
   	 	if (_locale == null) setLocale(Locale.getDefault().toString());
    		return _res.getString(key);
  	} // end getMessage

	/**
	 * Get message, using the resource bundle for this locale.
	 * @param key Key to the message.
	 * @param value Value for parameterized message.
	 * @return Message string.
	 */
	protected String getMessage(String key, String value) {
		return getMessage(key, new Object[]{value}, key);
    	} // end getMessage
  
	/**
	 * Get message, using the resource bundle for this locale.
	 * @param key Key to the message bundle.
	 * @param value Value for parameterized message.
	 * @param def Default value/message.
	 * @return Message string.
	 */
	protected String getMessage(String key, String value, String def) {
		return getMessage(key, new Object[]{value}, def);
	} // end getMessage
  
	/**
	 * Get message, using the resource bundle for this locale.
	 * @param key Key to the message bundle.
	 * @param params Parameters for parameterized message.
	 * @return Message string.
	 */
	protected String getMessage(String key, Object[] params) {
		return getMessage(key, params, key);
    	} // end getMessage

	/**
	 * Get the locale.
	 * @return Locale for current property resource bundle .
	 */
    	protected Locale getLocale() {
    		if (_locale == null) setLocale(Locale.getDefault().toString());
    			return _locale;
    	} // end getLocale

	/**
         * sets the date formats for the given date format locale.
         * @param l The locale for example "en".
	 */
	public void setSDF(String l) {
		// "en_US" gets its own pattern keys; if any of them fails, execution falls through to the
		// generic keys below rather than leaving the formats unset.
		if (l.equalsIgnoreCase("en_US")) {
			try{
		    	sdf = new SimpleDateFormat(_res.getString("intro.text.date_time_format_en_US"),getLocale());
		    	sdsf = new SimpleDateFormat(_res.getString("intro.text.date_short_format_en_US"),getLocale());
		    	// sdtf is built from the same date-time key as sdf, so the two formats are always
		    	// equal.
		    	sdtf = new SimpleDateFormat(_res.getString("intro.text.date_time_format_en_US"),getLocale());

				if (logger.isDebugEnabled()) {
		    		logger.debug("EmailmessageFile.setSDF getMessage(intro.text.date_short_format_en_US) : " + 
						getMessage("intro.text.date_short_format_en_US"));
				}
		    	return;
			} catch (Exception exp) {
				utils.setLastException(exp);
				logger.error("*1249** err.MsgImpl.setSDF(enUS) caught " + exp.toString());
			}
		}
		
		try{
            sdf = new SimpleDateFormat(_res.getString("intro.text.date_time_format"),getLocale());
            sdsf = new SimpleDateFormat(_res.getString("intro.text.date_short_format"),getLocale());
            sdtf = new SimpleDateFormat(_res.getString("intro.text.date_time_format"),getLocale());

			if (logger.isDebugEnabled()) {
		    	logger.debug("EmailmessageFile.setSDF getMessage(intro.text.date_time_format) : " + getMessage("intro.text.date_time_format"));
			}
		} catch (Exception exp) {
			utils.setLastException(exp);
			logger.error("*1249** err.MsgImpl.setSDF(" + l + ") caught " + exp.toString());
		}
	}

	/**
	 * return the date/time format for display in email
	 * @return Date/Time format for the locale.
	 */
	public SimpleDateFormat getSDF() {
		return sdf;
	}

	/**
	 * return date format without time for display in email
	 * @return Date format for the locale.
	 */
	public SimpleDateFormat getSDSF() {
		return sdsf;
	}

	/**
	 * return the date/time format for display in email
	 * @return Date/Time format for the locale.
	 */
	public SimpleDateFormat getSDTF() {
		return sdtf;
	}

	protected static final String messageBase = DSMainConstants.DOCUSHARE_DIR
    	+ File.separator + "messages"
    	+ File.separator + "SubscriptionMessages";

  	protected boolean setLocale(String l) { // false if no message file could be loaded
	  		String countryCode = null;
           
			// A tag such as "fr_CA" is split into language "fr" and country "CA"; anything
			// shorter, or without '_' at index 2, is taken as a bare language, so "fr_CA_x" keeps
			// only "fr_CA".
			if (l.length() > 4 && l.substring(2, 3).equalsIgnoreCase("_")) {
				countryCode = l.substring(3, 5);
				_locale = new Locale(l.substring(0, 2), countryCode);
			} else {
				_locale = new Locale(l);
			}
	
			String filename = "";
			File mf = null;
            
	  		// The files are tried in order: the full locale, for example
	  		// SubscriptionMessages_fr_CA.properties, then the unsuffixed file, then the "_en"
	  		// file.
	  		filename = messageBase + "_" +_locale.toString()+ ".properties";
			mf = new File(filename);

	  		if (mf.exists()) {
		    		if (logger.isDebugEnabled()) logger.debug("EmailMessageFile.setLocale(setMFileBundle) find localized " + filename + " as property resource bundle.");
			} else {
                logger.info("WARNING: EmailMessageFile.setLocale() failed to locate " + filename + ", try without language specific one");
                filename = messageBase + ".properties";
                mf = new File(filename);

	  			if (!mf.exists()) {

					// When the request is already "en" there is no English file left to try, so
					// the search stops here.
					if (l.equalsIgnoreCase("en")) {
              	    	logger.error("ERROR: EmailMessageFile.setLocale could not get any message file resource");
						return false;
					}

                    logger.info("WARNING: EmailMessageFile.setLocale() failed to locate " + filename + ", try English language one.");

                    filename = messageBase + "_en.properties";
                    mf = new File(filename);

					if (!mf.exists()) {
						logger.error("ERROR: EmailMessageFile.setLocale could not get any message file resource");
						return false;
					}

					if (logger.isDebugEnabled()) logger.debug("EmailMessageFile.setLocale() found English version of " + filename + " as property resource bundle.");

		    
				} else if (logger.isDebugEnabled()) {
					logger.debug("EmailMessageFile.setLocale() find default " + filename + " as property resource bundle.");
				}
			}

			// The name template is read from the core messages before _res is loaded, and it is
			// read even if loading _res then fails.
			initNameTemplate(); 				// get the displayName template

			// success
			if (logger.isDebugEnabled()) {
				logger.debug("EmailMessageFile.setLocale() succeeded with locale="
				+ getLocale().toString() + ", message resource is " + filename);
			}

            try {
            	if(logger.isDebugEnabled()) {
            	    logger.debug("EmailMessageFile.setLocal.filename: " + filename);
				}
            	// A failure to open or parse the file returns false and leaves the previous _res
            	// in place, or null on the first call.
            	FileInputStream fstream = new FileInputStream(filename);
            	try {
    				_res = new PropertyResourceBundle(fstream);
            	} finally {
            		fstream.close();
            	}

				return true;
            } catch (Exception exp) {
            	utils.setLastException(exp);
                logger.error("EmailMessageFile.setLocale got this exception " + exp.getClass().getName() + " with this message: " + exp.getMessage());
          	    exp.printStackTrace();
				if (logger.isDebugEnabled()) {
                    logger.debug("EmailMessageFile.setLocale() caught " + exp.toString());
                }
				return false;
			}
	} // end setLocale

	/**
 	* Get message, using the resource bundle for this locale.
 	* @param key Key to the message bundle.
	 * @param params Parameters for parameterized message.
	 * @param def Default value/message.
	 * @return Message string.
	 */
	protected String getMessage(String key, Object[] params, String def) {
		try {
			// String parameters are copied through toString and all other parameters pass
			// unchanged; a null params array throws NullPointerException, which is not caught
			// here.
			Object[] newParams = new Object[params.length];
			for (int i=0; i<params.length; i++) {
				if (params[i] instanceof String) {
					newParams[i]= params[i].toString();
				} else {
					newParams[i] = params[i];
				}
		}
		MessageFormat msgFormat = new MessageFormat(parseQuote(getMessage(key)));
		return msgFormat.format(newParams);
	} catch (MissingResourceException e) {
		utils.setLastException(e);
		// Only a missing key falls back to def; an invalid pattern throws IllegalArgumentException
		// to the caller.
		return def;
	}
	} // end getMessage

	/**
	 * Parse single quotes from message text so the MessageFormat does not
	 * treat it as protection quotes.
	 * @param text The message text that possible contain single quotes.
	 * @return The message text with single quotes duplicated.
	 */
  	public static String parseQuote(String text) {
    		if (text == null) return "";
	    	// Text with no apostrophe is returned unchanged, so the tokenizer only runs when it is
	    	// needed.
	    	if (text.indexOf("'") < 0 ) return text;

    		if (logger.isDebugEnabled()) {
			logger.debug("***EmailMessageFile.dbg.parseQuote() dupe single quote for formating >" + text + "<");
    	  	}
            
    		// The delimiter is returned as a token, so every apostrophe is doubled: "it's {0}"
    		// becomes "it''s {0}", which MessageFormat prints as a literal apostrophe instead of
    		// starting a quoted section.
    		StringTokenizer tkns = new StringTokenizer(text, "'", true);

    		StringBuilder tmp = new StringBuilder();
    		while (tkns.hasMoreTokens()) {
	    		String tkn = tkns.nextToken();
	    		tmp.append(tkn);
	    		if ( tkn.length() == 1 && tkn.equals("'") ) tmp.append(tkn);
    		}
    	    		return tmp.toString();
  	} // end parseQuote

	private void initNameTemplate()
	{
		String filename = "";
		File dsf = null;		
        
		// Only the language is used here, with no country, for example messages_fr.properties; for
		// "en" there is no step that tries the "_en" file.
		filename = dsMsgBase + "_" + _locale.getLanguage() + ".properties";
		dsf = new File(filename);
		
		if (dsf.exists()) {
			if (logger.isDebugEnabled()) logger.debug("EmailMessageFile initNameTemplate(20220) find localized " + filename + " as core message resource bundle.");
		} else {
			if (logger.isDebugEnabled()) logger.debug("EmailMessageFile initNameTemplate(20220) fail to find localized mf=" + filename);
			if (logger.isDebugEnabled()) logger.debug("EmailMessageFile initNameTemplate(20220) fail to locate " + filename + ", try without language specific one");
			filename = dsMsgBase + ".properties";
			dsf = new File(filename);
			if (dsf.exists()) {
				if (logger.isDebugEnabled()) logger.debug("EmailMessageFile initNameTemplate(20220) find default " + filename + " as core message resource bundle.");
			} else if (!_locale.getLanguage().equalsIgnoreCase("en")) {
				if (logger.isDebugEnabled()) logger.debug("EmailMessageFile initNameTemplate(20220) fail to locate " + filename + ", try English language one.");
				filename = dsMsgBase + "_en.properties";
				dsf = new File(filename);
				if (dsf.exists() && logger.isDebugEnabled()) logger.debug("EmailMessageFile initNameTemplate(20220) found English version of " + filename + " as core message resource bundle.");
			}
		}

		try {
			FileInputStream fstream = new FileInputStream(filename);
			PropertyResourceBundle _coreRes;
			try {
				_coreRes = new PropertyResourceBundle(fstream);
			} finally {
				fstream.close();
			}
			String _fmt = parseQuote(_coreRes.getString("personalNameWithFirst"));
			_nameFmt = new MessageFormat(_fmt);
		} catch (Exception exp) {
			utils.setLastException(exp);
			// With a missing file or key, the fallback pattern prints the first name and then the
			// last name, for example {"Doe","Jane"} gives "Jane Doe".
			_nameFmt = new MessageFormat("{1} {0}");
		}
	} // end initNameTemplate
    
    /**
     * Get display name with appropriate locale format;
     *		params[0] -- last name
     *		params[1] -- first name
     */
    public String getDisplayName(String[] params) {
		try {
	    	return _nameFmt.format(params);
		} catch (MissingResourceException e) {
                    utils.setLastException(e);
	    	return params[1] + " " + params[0] + "<"+params[2]+">";
		}
    } // end getDisplayName

} // end class EmailMessageFile
