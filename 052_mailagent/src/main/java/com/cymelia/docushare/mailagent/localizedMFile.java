/*
 * Loads a per-locale mail agent message file from the DocuShare messages directory into a resource
 * bundle, once, when an instance is built. Each instance keeps its own bundle, and getRes hands it
 * out afterwards, or null when no file was found or loading failed.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/*
 * A class to localize on a per MailMsgFile object basis
 * to be sure no competition for one object or the other.
 *
 */ 
class localizedMFile {
  private String				_locale			= "";
  private ResourceBundle			_lres				= null;
  private File				_lmfile			= null;
  private SimpleDateFormat		_lsdf			= null;

  private String				_pf				= "mailMsgFile.lmf-";
  private static DSLogger		_dscLog			= MailagentSVC._dscLog;

  localizedMFile(String locale) {
  	_locale = locale;
  	init();
  }

  /**
   * Returns null when init found no message file or the bundle could not be read.
   */
  public ResourceBundle getRes() {
  	return _lres;
  }

  private void init() {
  	String baseName = DSMainConstants.DOCUSHARE_DIR + File.separator + "messages" + File.separator + "emailagent" + File.separator + "MailagentMessages";

  	// For locale "fr" this looks for MailagentMessages_fr.properties under messages/emailagent.
  	_lmfile = new File(baseName + "_" + _locale.toString() + ".properties");
  	_dscLog.debug("localizedMFile.init() new message file=" + _lmfile.getName() + "," + baseName + "_" + _locale.toString() + ".properties");
  	if (!_lmfile.exists()) {
  		// Only "en" falls back to the unsuffixed MailagentMessages.properties; any other missing
  		// locale file leaves _lres null.
  		if (_locale.toString().equals("en"))
  			_lmfile = new File(baseName + ".properties");
  		if (!_lmfile.exists()) {
  			_dscLog.error("localizedMFile.init() can not find message file=" + _lmfile.getName());
  			return;
  		}
  	}

  	// load resource bundles with FileInputStreams
  	try {
  		// A load failure is logged, not thrown.
  		_lres = new PropertyResourceBundle(new FileInputStream(_lmfile));
  		_dscLog.debug("localizedMFile.init() done instantiate resourcebundle " + _lmfile.getName());
  	} catch (Exception e) {
  		_dscLog.error("localizedMFile.init() fail to instantiate resourcebundle " + _lmfile.getName() + ", caught " + e.toString());
  	}
  }

}
