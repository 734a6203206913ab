package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.jmx.extensions.ExtensionsBean;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * An ISetupTask which creates an ExtensionsBean from the
 * extensions.properties file and exposes it as an
 * IConfigurable.  The bean is read only (calling
 * setConfig on it throws an IllegalArgumentException).
 * Problems locating or loading the file are logged and
 * otherwise ignored.
 */
public class ExtensionsBeanSetupTask implements ISetupTask, IConfigurable {

	/** amber's logging logger. */
	private final Logger logger = Logger.getLogger("com.cymelia.docushare.amber");

	/**
	 * I keep the bean as an ivar rather
	 * than try to create a new one each time;
	 * since it's read only, I can successfully
	 * cache it.
	 */
	private ExtensionsBean bean = null;

	/**
	 * Create the bean, stash it in an ivar, and return.
	 */
	public void setup(AmberUtility amberUtility) throws Exception {

		// The bean is assigned only here, so getConfig returns null until setup has run.
		this.bean = this.createBean();

	}

	/**
	 * Create the ExtensionsBean based on the keys of the properties in the
	 * extensions.properties file.
	 */
	private ExtensionsBean createBean() {
		final ExtensionsBean newBean = new ExtensionsBean();

		final Properties properties = new Properties();

		File file = null;
		try {
			file = new File(DSUtil.getConfigLocation("extensions.properties"));
		}
		catch (DSException e) {
			logger.error("ExtensionsBeanSetupTask could"
					+ " find properties file; ignoring",
					e);
		}
		// A missing or unreadable file still yields a bean, with an empty extension list rather
		// than an error.
		if ((file != null) && file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				properties.load(fis);
			}
			catch (DSException e) {
				logger.error("ExtensionsBeanSetupTask could"
						+ " not load properties; ignoring",
						e);
			} catch (IOException e) {
				logger.error("ExtensionsBeanSetupTask could"
						+ " not load properties; ignoring",
						e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {}
				}
			}
		}

		// Only the keys are used and the values in extensions.properties are ignored. The list
		// follows the hash order of Properties, not the order in the file.
		newBean.setExtensions(new ArrayList(properties.keySet()));

		return newBean;
	}


	/** @see com.cymelia.docushare.config.IConfigurable#getConfig(java.lang.Object) */
	public Object getConfig(final Object credential) {
		// This is the same cached instance on every call, whatever the credential.
		return this.bean;
	}

	/**
	 * Always throws an IllegalArgumentException; the config is read only.
	 * @see com.cymelia.docushare.config.IConfigurable#setConfig(java.lang.Object, java.lang.Object)
	 */
	public void setConfig(final Object config, final Object credential)
		throws Exception {
		throw new IllegalArgumentException ("cannot call setConfig on ExtensionsBeanSetupTask");
	}

	/**
	 * Always true; don't throw because an unmodifiable config cannot be tested.
	 * @see com.cymelia.docushare.config.IConfigurable#testConfig(java.lang.Object, java.lang.Object)
	 */
	public boolean testConfig(final Object configData, final Object credential) {
		return true;
	}

	/** Config testing is not supported. */
	public boolean canTestConfig(final Object credential) {
		return false;
	}
}
