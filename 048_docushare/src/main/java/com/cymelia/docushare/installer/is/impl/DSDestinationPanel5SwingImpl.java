/*
 * Builds the Swing page of a destination panel: a caption label, a text field holding the install
 * directory and a browse button. On initialize the code first decides whether the install is
 * remote. That needs both a remote-install mode reported through reflection and a file service
 * whose implementor type ends in IBMAS400FileServiceImpl. The flag then picks the dialog behind
 * the browse button: the service-backed directory browser when remote, a local JFileChooser
 * otherwise. The field is filled from the panel bean on initialize and on every entry, and each
 * document edit is written straight back to the bean.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizard.service.ServiceFactory;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.swing.DefaultSwingWizardPanelImpl;
import com.installshield.wizard.swing.SwingWizardUI;
import com.installshield.wizardx.ui.DirectoryBrowser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DSDestinationPanel5SwingImpl
        extends DefaultSwingWizardPanelImpl
        implements ActionListener, DocumentListener {

    private JPanel captionPane = null;
    private JLabel caption = null;

    private JTextField destination = null;
    private JButton browse = null;
    private boolean isRemote = false;

    /** Initialize UI (overrides method DefaultSwingWizardPanelImpl). */
    public void initialize(WizardBeanEvent ev) {
        super.initialize(ev);

        // Reflection avoids a compile-time link to the platform class. If that class or its
        // members cannot be found or invoked, the catch below leaves isRemote false and the local
        // file chooser is used.
        try {
            // determine if installer running in remote mode
            Class cls = Class.forName(
                    "com.ibm.wizard.platform.as400.IBMAS400PpkUtils");
            Method method =
                    cls.getMethod("getSystemCompatibility", new Class[0]);
            Field field = cls.getDeclaredField("REMOTEINSTALL");
            // The field is read and the method called as statics. Had either been an instance
            // member, the call would throw and be caught below.
            int REMOTEINSTALL = field.getInt(cls);
            int remoteInstall = ((Integer)method.invoke(null, new Object[0])).
                    intValue();
            boolean bRemoteISMode = remoteInstall == REMOTEINSTALL;

            // determine if FileService is IBMAS400FileServiceImpl
            FileService fileService =
                    (FileService) getPanel().getServices().getService(
                    "fileService");
            String fileService_class = ServiceFactory.getCurrentImplementorType(
                    fileService);
            boolean is_IBMAS400FileServiceImpl = fileService_class.
                    endsWith("IBMAS400FileServiceImpl");

            // Both conditions must hold; remote mode with any other file service still uses the
            // local chooser.
            isRemote = (bRemoteISMode && is_IBMAS400FileServiceImpl) ? true: false;
        } catch (Exception e) {
            // Ignore exception.
            isRemote = false;
        }

        getContentPane().add(Spacing.createVerticalSpacing(6));

        getContentPane().setLayout(new ColumnLayout());

        // Created first because refreshDestinationCaption() below uses it as the label target.
        destination = new JTextField();

        getContentPane().add(captionPane = new JPanel(),
                             ColumnConstraints.createHorizontalFill());
        captionPane.setLayout(new ColumnLayout());
        caption = new JLabel();
        refreshDestinationCaption();

        getContentPane().add(destination,
                             ColumnConstraints.createHorizontalFill());
        destination.getDocument().addDocumentListener(this);
        destination.getAccessibleContext().setAccessibleName(resolveString(
                getDP().getDescription()));

        // The document listener is already registered, so this setText also passes the resolved
        // destination back to the bean through the listener methods.
        refreshDestination();

        getContentPane().add(Spacing.createVerticalSpacing(4));

        getContentPane().add(browse = new JButton(),
                             ColumnConstraints.createRightAlign());
        browse.addActionListener(this);
        browse.getAccessibleContext().setAccessibleName(
                LocalizedStringResolver.resolve(
                "com.installshield.product.i18n.ProductResources",
                "DestinationPanelSwingImpl.browse"));
        refreshBrowseCaption();
    }

    public void entering(WizardBeanEvent ev) {
        refreshDestination();
    }

    private void refreshDestination() {
        destination.setText(resolveString(getDP().getDestination()));
    }

    public void propertyChanged(String propName) {
        super.propertyChanged(propName);
        if (propName.equals("destinationCaption")) {
            refreshDestinationCaption();
        } else if (propName.equals("browseCaption")) {
            refreshBrowseCaption();
        }
    }

    /**
     * The MnemonicString splits the resolved caption into display text and an optional mnemonic
     * character. When one is given, the label shows it and, as labelFor the field, sends focus to
     * the field on that key. Otherwise both are cleared so a mnemonic from an earlier caption does
     * not linger.
     */
    private void refreshDestinationCaption() {
        // Clearing the pane first means a refresh replaces the label instead of adding a second
        // one. An empty caption still yields an empty label and the spacing below it.
        captionPane.removeAll();

        MnemonicString c = new MnemonicString(resolveString(getDP().
                getDestinationCaption()));

        String value = c.toString();
        caption.setText(value);

        if (c.isMnemonicSpecified()) {
            caption.setDisplayedMnemonic(c.getMnemonicChar());
            caption.setLabelFor(destination);
        } else {
            caption.setDisplayedMnemonic(0);
            caption.setLabelFor(null);
        }

        captionPane.add(caption, ColumnConstraints.createHorizontalFill());
        captionPane.add(Spacing.createVerticalSpacing(4));
        caption.validate();
        caption.repaint();
    }

    private void refreshBrowseCaption() {
        MnemonicString c = new MnemonicString(resolveString(getDP().
                getBrowseCaption()));

        String value = c.toString();
        // Padded with two spaces per side. The mnemonic is reset to 0 when none is specified, so
        // an old one is dropped.
        browse.setText("  " + value + "  ");

        if (c.isMnemonicSpecified()) {
            browse.setMnemonic(c.getMnemonicChar());
        } else {
            browse.setMnemonic(0);
        }
    }

    public void actionPerformed(ActionEvent ev) {
        // Remote installs browse through the wizard's file service with DirectoryBrowser rather
        // than the local file system. This branch matches the AWT page: only a non-null dirName is
        // accepted and any exception is logged.
        if (isRemote) {
            Component frame = getParent();
            while (frame != null && !(frame instanceof Frame)) {
                frame = frame.getParent();
            }

            try {
                DirectoryBrowser browser = new DirectoryBrowser((Frame)frame,
                        LocalizedStringResolver.resolve(
                        "com.installshield.wizardx.i18n.WizardXResources",
                        "DirectoryInputComponent.selectDirectory"),
                        null,
                        (FileService)getPanel().getServices().getService(
                        "fileService"),
                        LocalizedStringResolver.resolve(
                        "com.installshield.wizardx.i18n.WizardXResources",
                        "DirectoryBrowser.Folder"));
                browser.setSelectionType(1);
                browser.setInitialDirectory(destination.getText());
                browser.run();
                if (browser.dirName() != null) {
                    destination.setText(browser.dirName());
                }
            } catch (Exception ex) {
                getPanel().logEvent(this, "err", ex);
            }
        } else {
            // The restore and reset bracket the dialog; both are skipped when getUI returns null.
            SwingWizardUI wzUI = (SwingWizardUI)getPanel().getWizard().getUI();

            // Use the default colors while the file chooser is shown.
            if (wzUI != null) {
                wzUI.restoreDefaultColors();
            }

            JFileChooser fileChooser = new JFileChooser() {
            };
            fileChooser.setDialogTitle(LocalizedStringResolver.resolve(
                    "com.installshield.wizardx.i18n.WizardXResources",
                    "DirectoryInputComponent.selectDirectory"));
            fileChooser.setFileSelectionMode(
                    JFileChooser.FILES_AND_DIRECTORIES);
            // The preferred size is captured before the current field text is preselected and put
            // back afterwards, so that selection does not change the dialog's size.
            Dimension orig = fileChooser.getPreferredSize();
            fileChooser.setSelectedFile(new File(destination.getText()));
            fileChooser.setPreferredSize(orig);
            // On approval the canonical path is preferred, for example with .. segments resolved,
            // falling back to the raw path when canonicalization throws. Focus and selection then
            // go to the field so the user can check or retype it. Cancel leaves the field as it
            // was.
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                try {
                    destination.setText(fileChooser.getSelectedFile().
                            getCanonicalPath());
                } catch (java.io.IOException e) {
                    destination.setText(fileChooser.getSelectedFile().getPath());
                }

                destination.requestFocus();
                destination.selectAll();
            }

            // Reset JFileChooser colors back after JFileChooser dialog is closed.
            if (wzUI != null) {
                wzUI.setWizardColors();
            }
        }
    }

    /**
     * Bundles the directory browser and its inner classes into the built installer, since the
     * remote branch may create one at run time. An IOException skips the remaining classes and is
     * logged.
     */
    public void build(WizardBuilderSupport support) {
        try {
            support.putClass(DirectoryBrowser.class.getName());
            support.putClass("com.installshield.wizardx.ui.DirectoryBrowser$1");
            support.putClass(DirectoryBrowser.IconBase11.class.getName());
            support.putClass(DirectoryBrowser.IconListBox11.class.getName());
            support.putClass(DirectoryBrowser.DirTextDisplay.class.getName());
            support.putClass(DirectoryBrowser.FileStructure.class.getName());
            support.putClass(DirectoryBrowser.Comparator.class.getName());
        } catch (java.io.IOException ex) {
            support.logEvent(this, "err", ex);
        }
    }

    /**
     * All three document callbacks push the whole field text to the bean, so the bean follows
     * every keystroke, paste and programmatic setText.
     */
    public void insertUpdate(DocumentEvent ev) {
        getDP().setDestination(destination.getText());
    }

    public void removeUpdate(DocumentEvent ev) {
        getDP().setDestination(destination.getText());
    }

    public void changedUpdate(DocumentEvent ev) {
        getDP().setDestination(destination.getText());
    }

    private DSDestinationPanel5 getDP() {
        return (DSDestinationPanel5)getPanel();
    }
}
