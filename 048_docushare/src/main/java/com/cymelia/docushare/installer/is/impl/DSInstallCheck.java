/*
 * Defines an install-check wizard panel whose entry and exit checks always allow moving on, plus
 * static helpers over the patch-jar table kept in the shared InstallConfig. The table's values are
 * PatchEngineImplWrapper objects, each wrapping a PatchEngineImpl and a selected flag. The helpers
 * read display names from them or set every flag. The build step bundles these classes and
 * requires the log service so they are present in the built installer.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;
import com.cymelia.docushare.common.impl.TomcatConfig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Install check panel; also offers helpers over the configured patch jars.
 */

public class DSInstallCheck extends DSWizardPanel {
    
    public DSInstallCheck() {
        // The description is stored with its $L resource reference and $P(displayName) token still
        // in place.
        setDescription("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, systemUpgradeInstallFor) $P(displayName)");
    }
    
    
    public boolean queryEnter(WizardBeanEvent evt) {
        // The superclass result is only written to the debug log; the method returns true whatever
        // it says, so entry is never refused.
        boolean result = super.queryEnter(evt);

        if (_bDebug) {
            logMessage("DSInstallCheck.queryEnter: super.queryEnter >" + Boolean.toString(result) + "<");
        }

         if (_bDebug) {
             logMessage("DSInstallCheck.queryEnter: start");
        }
 
        if (_bDebug) {
            logMessage("DSInstallCheck.queryEnter: end");
        }

        return true;
        
    }
    
    public boolean queryExit(WizardBeanEvent evt) {
        // As in queryEnter, the superclass decision is logged when debugging and then ignored.
        boolean result = super.queryExit(evt);

        if (_bDebug) {
            logMessage("DSInstallCheck.queryExit: super.queryEnter >" + Boolean.toString(result) + "<");
        }

         if (_bDebug) {
             logMessage("DSInstallCheck.queryExit: start");
        }
 
        if (_bDebug) {
            logMessage("DSInstallCheck.queryExit: end");
        }

        return true;
        
    }
    
    
   /**
    * Returns the display names of the selected patch jars, one per line,
    * or null if none is selected.
    */
   public static String getLangText(){
       Enumeration e = InstallConfig.getConfig().getPatchJars().elements();
       PatchEngineImpl pei = null;
       PatchEngineImplWrapper piw = null;
       String s = null;
       // Hashtable enumeration order is unspecified, so the lines may come in any order. Each
       // selected entry adds its display name indented by five spaces, with a newline before all
       // but the first. Two selected patches A and B give "     A\n     B".
       while (e.hasMoreElements()) {
                piw = (PatchEngineImplWrapper) e.nextElement();
                if (piw.getSelected()) {
                    if (s == null ) {
                       pei = piw.getPatchEngineImpl();
                       s = "     " + pei.getDisplay();
                    } else {
                       pei = piw.getPatchEngineImpl();
                       s += "\n     " + pei.getDisplay();
                    }
                }
        }
       return s;
   }
   
   /**
    * Returns the display names of all known patch jars, selected or not.
    */
   public static String[] getDisplayList() {
       
       Hashtable displayTable = InstallConfig.getConfig().getPatchJars();
       
       Enumeration dList = displayTable.elements();
       
       PatchEngineImplWrapper piw = null;
       // The array is sized from the same table being enumerated, so every slot is filled once, in
       // the table's enumeration order.
       String display[] = new String[displayTable.size()];
       int i = 0;
       
       while (dList.hasMoreElements()) {
           piw = (PatchEngineImplWrapper) dList.nextElement();
           display[i] = piw.getPatchEngineImpl().getDisplay();
           i++;
       }
       return display;
   }
   
   
   
   
   /**
    * Sets the selected flag on every wrapper in the table without checking it, so a following
    * getLangText lists all patch names.
    */
   public static void selectAllValidPatchJars() {
       Enumeration e = InstallConfig.getConfig().getPatchJars().elements();
       PatchEngineImplWrapper piw = null;
       while (e.hasMoreElements()) {
                piw = (PatchEngineImplWrapper) e.nextElement();
                piw.setSelected(true);
        }
   }
      
    /**
     * Bundles the service and classes this panel needs at run time.
     */
    public void build(WizardBuilderSupport support) {
        try {
            // this panel requires log access
            support.putRequiredService("logService");
            support.logEvent(this, "msg1", "added LogService for all platforms for DSInstallCheck");
            
            support.putClass(InstallConfig.class.getName());
            support.logEvent(this, "msg1", "bundled InstallConfig for DSInstallCheck");
            
            support.putClass(TomcatConfig.class.getName());
            support.logEvent(this, "msg1", "bundled TomcatConfig for DSInstallCheck");
            
            // needed for the patch selection
            support.putClass(PatchEngineImpl.class.getName());
            support.logEvent(this, "msg1", "bundled PatchEngineImpl for DSInstallCheck");
            support.putClass(PatchEngineImplWrapper.class.getName());
            support.logEvent(this, "msg1", "bundled PatchEngineImplWrapper for DSInstallCheck");
            
        } catch(IOException ioe) {
            support.logEvent(this, "err", ioe);
        }
    }
}
