/*
 * Builds the AWT page of a destination panel: a caption, a text field holding the install
 * directory and a button that opens a directory browser. The field and the panel bean stay in step
 * in both directions. The bean's destination is copied into the field on initialize and each time
 * the page is entered, and every text change is written back through textValueChanged. On leaving
 * the page the typed directory also becomes the home directory in the shared InstallConfig.
 * Caption and button labels are redrawn when the bean reports a change to either property.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.ui.DirectoryBrowser;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;

public class DSDestinationPanel5AWTImpl
        extends DSDefaultAWTWizardPanelImpl
        implements ActionListener, TextListener {

    private Panel captionPane = null;
    private FlowLabel caption = null;

    private TextField destination = null;
    private Button browse = null;


    /**
     * Components are added top to bottom under ColumnLayout. captionPane must exist before
     * refreshDestinationCaption runs, and destination before refreshDestination, because both
     * refresh methods write into them.
     */
    public void initialize(WizardBeanEvent ev) {
        super.initialize(ev);

        getContentPane().add(Spacing.createVerticalSpacing(6));

        getContentPane().setLayout(new ColumnLayout());

        getContentPane().add(captionPane = new Panel(),
                             ColumnConstraints.createHorizontalFill());
        captionPane.setLayout(new ColumnLayout());
        caption = new FlowLabel();
        refreshDestinationCaption();

        getContentPane().add(destination = new TextField(),
                             ColumnConstraints.createHorizontalFill());
        destination.addTextListener(this);
        refreshDestination();

        getContentPane().add(Spacing.createVerticalSpacing(4));

        getContentPane().add(browse = new Button(),
                             ColumnConstraints.createRightAlign());
        browse.addActionListener(this);
        refreshBrowseCaption();
    }

    public void entering(WizardBeanEvent ev) {
        refreshDestination();
    }

    /**
     * Reads the field rather than the bean, so the home directory is whatever text the field shows
     * when the page is left.
     */
    public void exiting(WizardBeanEvent ev) {
        super.exiting(ev);
        InstallConfig.getConfig().setHomeDir(destination.getText());
    }

    private void refreshDestination() {
        destination.setText(resolveString(getDP().getDestination()));
    }

    public void propertyChanged(String propName) {
        super.propertyChanged(propName);
        if(propName.equals("destinationCaption"))
            refreshDestinationCaption();
        else if(propName.equals("browseCaption"))
            refreshBrowseCaption();
    }

    /**
     * Empties the caption pane first so repeated refreshes never stack labels. If the resolved
     * caption is empty once its mnemonic marker is removed, the pane stays empty and no label is
     * shown.
     */
    private void refreshDestinationCaption() {
        captionPane.removeAll();

        String c = resolveString(getDP().getDestinationCaption());
        c = MnemonicString.stripMn(c);
        if(c.length() <= 0)
            return;

        caption.setText(c);
        captionPane.add(caption, ColumnConstraints.createHorizontalFill());
        captionPane.add(Spacing.createVerticalSpacing(4));
        caption.validate();
        caption.repaint();
    }

    private void refreshBrowseCaption() {
        String c = resolveString(getDP().getBrowseCaption());
        c = MnemonicString.stripMn(c);
        // Two spaces pad each side, so a caption of Browse becomes "  Browse  ".
        browse.setLabel("  " + c + "  ");
    }

    public void actionPerformed(ActionEvent ev) {
        // The browser dialog needs an owning Frame, so the parent chain is climbed to the first
        // one; if none is found, the cast passes null.
        Component frame = getParent();
        while(frame != null && !(frame instanceof Frame))
            frame = frame.getParent();

        try {
            DirectoryBrowser browser = new DirectoryBrowser
                    ((Frame)frame,
                     LocalizedStringResolver.resolve
                        ("com.installshield.wizardx.i18n.WizardXResources",
                         "DirectoryInputComponent.selectDirectory"),
                     null,
                     (FileService)getPanel().getServices().getService
                        ("fileService"),
                     LocalizedStringResolver.resolve
                        ("com.installshield.wizardx.i18n.WizardXResources",
                         "DirectoryBrowser.Folder"));
            browser.setSelectionType(1);
            browser.setInitialDirectory(destination.getText());
            browser.run();
            // Only a non-null directory name replaces the field, so closing the browser without a
            // choice keeps the current text. Any exception is logged and also leaves the field
            // unchanged.
            if(browser.dirName() != null)
                destination.setText(browser.dirName());
        }
        catch(Exception ex) {
            getPanel().logEvent(this, "err", ex);
        }
    }

    private DSDestinationPanel5 getDP() {
        return (DSDestinationPanel5)getPanel();
    }

    public void textValueChanged(TextEvent ev) {
        getDP().setDestination(destination.getText());
    }

    /**
     * Puts the directory browser and its nested and anonymous classes into the built installer so
     * actionPerformed can load them. An IOException stops the remaining putClass calls and is only
     * logged.
     */
    public void build(WizardBuilderSupport support) {
        try {
            support.putClass(DirectoryBrowser.class.getName());
            support.putClass("com.installshield.wizardx.ui.DirectoryBrowser$1");
            support.putClass(DirectoryBrowser.IconBase11.class.getName());
            support.putClass(DirectoryBrowser.IconListBox11.class.getName());
            support.putClass(DirectoryBrowser.DirTextDisplay.class.getName());
            support.putClass(DirectoryBrowser.
                             FileStructure.class.getName());
            support.putClass(DirectoryBrowser.Comparator.class.getName());
        }
        catch(IOException ex) {
            support.logEvent(this, "err", ex);
        }
    }
}
