/*
 * Swing panel base whose initialize only delegates to the framework default, without the logging
 * setup its AWT and console siblings perform.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.swing.DefaultSwingWizardPanelImpl;

public class DSDefaultSwingWizardPanelImpl extends DefaultSwingWizardPanelImpl
 {
   public void initialize(WizardBeanEvent evt)
   {     
      super.initialize(evt);
      }
   }
