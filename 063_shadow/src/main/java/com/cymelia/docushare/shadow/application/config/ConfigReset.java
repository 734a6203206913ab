package com.cymelia.docushare.shadow.application.config;

import com.cymelia.docushare.amber.base.Resettable;

/**
 * Reset by ConfigMaster#refresh() after the configs have been re-read.
 */
public interface ConfigReset extends Resettable {

}
