/*
 * Console counterpart of the jar-selection panel, run through `consoleInteraction`. It prints a
 * header for the install type and marks all valid jars selected through `DSInstallCheckDialog`. It
 * then runs an add loop and a remove loop against the shared `InstallConfig` jar map. Each pass of
 * either loop prints the current listing and asks a Yes/No question with "No" as the default. A
 * new path is tried as a language pack and then as a patch before its display name goes into the
 * map. A removal deletes the entry whose key matches the name the user types.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;

public class DSUpdatePacksDialogConsoleImpl extends DSDefaultConsoleWizardPanelImpl 
{
    /*---------------------------
     * Implementation methods
     ---------------------------*/
    public void initialize(WizardBeanEvent event ) 
    {
        // Only delegates; all of the console work happens in `consoleInteraction`.
        super.initialize(event);
    }
    public void consoleInteraction( TTYDisplay display ) 
    {
        // The parent's console step runs before this panel prints its own header and prompts.
        super.consoleInteraction(display);
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogConsoleImpl.consoleInteraction: start"); }
        // get handle to singleton
        InstallConfig config = InstallConfig.getConfig();
        // setup the screen 
        String sInstallType = null;
        // `sInstallType` is a plain English word used inside the prompts and messages below.
        if (config.getInstallType().equals("docushare_lang_pack"))
        {
            sInstallType = "language pack";
            display.printLine("Language Pack installation for DocuShare");
        }
        else if (config.getInstallType().equals("docushare_patch"))
        {
            sInstallType = "update";
            display.printLine("Update Pack installation for DocuShare");
        }
        // start with every valid jar selected
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogConsoleImpl.consoleInteraction: select all valid patch jars"); }
        // Every valid jar starts out selected, so the user only has to add or remove jars rather
        // than tick each one.
        DSInstallCheckDialog.selectAllValidPatchJars();
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogConsoleImpl.consoleInteraction: all valid patch jars selected"); }
        // set defaults for the query value
        String sReturn = null;
        // The allowed answers for both Yes/No questions; "No" is passed as the default in each
        // query.
        String[] saOptions = {"Yes", "No"};
        // now loop, taking jars to add to the install
        String sLangText = null;
        boolean bLangPack = true;
        while (bLangPack == true)
        {
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogConsoleImpl.consoleInteraction: get sLangText"); }
            sLangText = DSInstallCheckDialog.getDisplayText();
            // A null listing is replaced with a single space before it is printed.
            if (sLangText == null)
            {
                sLangText = " ";
            }
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogConsoleImpl.consoleInteraction: sLangText = >" + sLangText + "<"); }
            display.printLine(sLangText);
            display.printLine("");
            sReturn = TTYDisplay.queryValue("Add another " + sInstallType + " jar? ", "No", saOptions, false, "");
            // The answer is compared without regard to case, so "YES" also adds a jar; any answer
            // other than yes ends the add loop.
            if (sReturn.equalsIgnoreCase("yes"))
            {
                // prompt for new pack to add
                sReturn = TTYDisplay.queryValue("Please enter the location of " + sInstallType + " to add: ");
                // try to add "jar" object to the language/patch list
                try
                {
                    // The entered text is used directly as the jar path, and the language-pack
                    // control manifest is tried first.
                    PatchEngineImpl target = new PatchEngineImpl(sReturn, "manifest/langControl.properties", config.getHomeDir(), config.getTempDir());
                    // see if it's a language pack
                    if ((target != null) && (target.isValid() == false))
                    {
                        // well, if it's not a language pack, try for a regular patch
                        target = new PatchEngineImpl(sReturn, "manifest/patchControl.properties", config.getHomeDir(), config.getTempDir());
                    }
                    // is is a valid pack?
                    if ((target != null) && (target.isValid() == true))
                    {
                        // The wrapper is created before the duplicate check and is simply dropped
                        // when the display name already exists.
                        PatchEngineImplWrapper wrapper = new PatchEngineImplWrapper(target);
                        String sDisplay = target.getDisplay();
                        // already there?
                        if (config.getPatchJars().containsKey(sDisplay) == true)
                        {
                            // An existing entry is left as it is, so the first jar registered
                            // under a display name wins.
                            display.printLine("Target " + sInstallType + " jar for " + sDisplay + " is already defined");
                        }
                        // not there yet. Add it.
                        else
                        {
                            // The display name becomes the key that the listing shows and that the
                            // remove loop matches against.
                            config.getPatchJars().put(sDisplay, wrapper);
                        }
                    }
                    else
                    {
                        // This message covers a jar that is invalid under both the language-pack
                        // and the patch manifest.
                        display.printLine("Target " + sInstallType + " jar is not valid");
                    }
                }
                catch (Exception e)
                {
                    // The error is printed and the loop asks again, so one bad path does not end
                    // the session.
                    display.printLine("ERROR - caught exception adding " + sReturn);
                }
            }
            else
            {
                // query for another jar was no, so exit the loop
                bLangPack = false;
            }
        }
        // The flag is reset so that the removal loop runs at least once.
        bLangPack = true;
        while (bLangPack == true)
        {
            display.printLine(DSInstallCheckDialog.getDisplayText());
            display.printLine("");
            sReturn = TTYDisplay.queryValue("Remove one of the " + sInstallType + " jars? ", "No", saOptions, false, "");
            if (sReturn.equalsIgnoreCase("yes"))
            {
                // prompt for lang pack to remove
                sReturn = TTYDisplay.queryValue("Please enter the name of the " + sInstallType + " to remove: ");
                if (_bDebug == true) { logMessage("DSLangPacks.consoleInteraction: sReturn = >" + sReturn + "<"); }
                // get rid of the license string on the display
                int iIndex = sReturn.indexOf("(licensed)"); 
                // When the typed name contains the "(licensed)" marker shown in the listing,
                // characters are cut from its end before the name is looked up as a key.
                if (iIndex != -1)
                {
                    // this means we have "(licensed)" on the string
                    sReturn = sReturn.substring(0, sReturn.length() - 15);
                }
                if (_bDebug == true) { logMessage("DSLangPacks.consoleInteraction: sReturn to remove = >" + sReturn + "<"); }
                // we have handle to key string
                if (config.getPatchJars().containsKey(sReturn) == true)
                {
                    if (_bDebug == true) { logMessage("DSLangPacks.consoleInteraction: removing = >" + sReturn + "<"); }
                    // A name that does not match a key is ignored without any message, and the
                    // loop simply asks again.
                    config.getPatchJars().remove(sReturn);
                }
            }
            else
            {
                bLangPack = false;
            }
        }
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogConsoleImpl.consoleInteraction: exit"); }
    }
}
