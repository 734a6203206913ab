/*
 * Runs the destination step in text mode. It prints the localized title and prompt, then asks for
 * a directory with the panel's current destination as the default. The answer is stored both in
 * the panel bean and as the InstallConfig home directory.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;

public class DSDestinationPanel5ConsoleImpl
        extends DSDefaultConsoleWizardPanelImpl {

    public void initialize(WizardBeanEvent ev) {
        super.initialize(ev);
    }

    public void consoleInteraction(TTYDisplay tty) {

        InstallConfig oInstallConfig = InstallConfig.getConfig();
        DSDestinationPanel5 oDSDestinationPanel5 = (DSDestinationPanel5) getPanel();
        
        String oldDest = oDSDestinationPanel5.getDestination();
        // A blank or whitespace-only destination falls back to / so the prompt always offers a
        // non-empty default.
        if (oldDest.trim().length() == 0) {
            oldDest = "/";
        }

        String displayName = resolveString("$P(displayName)");
        tty.printLine(LocalizedStringResolver.resolve(
                "com.installshield.product.i18n.ProductResources",
                "DestinationPanel.ote1Title", new String[]{displayName}));
        tty.printLine();

        String prompt = LocalizedStringResolver.resolve(
                "com.installshield.product.i18n.ProductResources",
                "DestinationPanel.consolePrompt") + ".";
        tty.printLine(prompt);
        tty.printLine();

        String newDest =
                tty.prompt(MnemonicString.stripMn(resolveString(
                ((DSDestinationPanel5) getPanel()).getDestinationCaption())),
                oldDest);
        // The same answer goes to the bean and to InstallConfig, so both hold the same directory.
        oDSDestinationPanel5.setDestination(newDest);

        oInstallConfig.setHomeDir(newDest);
    }
}
