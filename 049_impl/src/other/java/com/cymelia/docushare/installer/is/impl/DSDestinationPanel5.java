/*
 * Wizard panel bean that takes the install directory, vets it and, for licensed add-on or patch
 * installers, runs an external license check before the install goes on. In interactive modes
 * queryEnter seeds the destination once from the product tree's absoluteInstallLocation, and
 * queryExit checks the home directory held by InstallConfig for spaces and existing installation
 * markers, validates and stores the destination, then calls LicenceCheck to decide whether the
 * license tool must run. The tool's verdict lands in has_target_license, which exited reads to
 * either stop the wizard or write the location to the product tree. In silent mode execute repeats
 * the directory checks from the installLocation option and exits the wizard with a message on
 * failure, and in every mode it may create the directory. build bundles the license jar and script
 * that queryExit later extracts by resource key.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.StringUtils;
import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.wizard.OptionsTemplateEntry;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBeanExitEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;
import com.cymelia.docushare.common.impl.TomcatConfig;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/**
 * Instances keep state between wizard callbacks: queryExit fills pei, needLicenseCheck,
 * has_target_license, targetLicense and the two name labels, and exited reads them afterwards, so
 * queryExit must have run before exited acts on a license result.
 */
public class DSDestinationPanel5 extends DSWizardPanel
{

    /**
     * This variable stores a string which specifies the absolute install location for DocuShare.
     */
    private String installLocation = "";

    /**
     * Patch engine for the last jar LicenceCheck opened; after a true result it is the licensed
     * add-on's engine, and queryExit uses it again to judge each line of the license tool's
     * output.
     */
    private PatchEngineImpl pei = null;
    /**
     * Set only from the license tool's output in queryExit; it stays false when the output file
     * cannot be opened, so exited then treats the add-on as unlicensed.
     */
    private boolean has_target_license = false;
    /**
     * Result of LicenceCheck as stored by queryExit; it gates setNameLabels, the license tool run
     * and the stop in exited.
     */
    private boolean needLicenseCheck = false;
    private String targetLicense = ""; // the license that add-on/patch requires

    /**
     * Key of a wizard value that execute compares with YES_RESPONSE before creating a missing
     * install directory.
     */
    private static final String CREATE_DIR = "createDirectoryResponse";
    private static final String YES_RESPONSE = "yes";
    private static final String NO_RESPONSE = "no";

    /**
     * Two label texts passed as arguments into the LCM.NotLicensed message; they stay empty unless
     * setNameLabels ran, and fall back to a fixed default when the label lookup fails or gives an
     * empty first label.
     */
    private String name1 = "";
    private String name2 = "";

    /**
     * Product tree path used both to read absoluteInstallLocation and to write installLocation.
     */
    private final String productURL = "/product.xml";

    private String destinationCaption = "";

    private String browseCaption = "";

    /**
     * Directory that validateDestination checks and updateProductTree writes; seeded once from the
     * product tree in queryEnter, or from installLocation in silent-mode execute.
     */
    private String destination = "";

    /**
     * Guards the one-time seeding in queryEnter: after the first success, re-entering the panel
     * leaves destination as it is; it stays false if seeding threw, so the next entry tries again.
     */
    private boolean destinationSet = false;

/**
 * Sets the install location.
 * @param val java.lang.String
 */
public void setInstallLocation(String val)
{
    // Bean property fed by the -W <beanId>.installLocation option; silent-mode execute copies it
    // into InstallConfig's home directory and into destination.
    installLocation = val;
}
    public String getInstallLocation()
    {
        return installLocation;
    }

/**
 * @return com.installshield.wizard.OptionsTemplateEntry[]
 * @param mode int
 */
public OptionsTemplateEntry[] getOptionsTemplateEntries(int mode)
{
        // Mode 1 writes the value from getOptionsFileTemplateValueStr; any other mode writes the
        // current installLocation, so a bean id of dest and a location of /opt/app give -W
        // dest.installLocation=/opt/app.
        String panelTitle = getTitle();
        String panelName = DSDestinationPanel5.class.getSimpleName();
        String arg = "";
        if (mode == 1)
        {
            arg = "-W " + getBeanId() + ".installLocation=" + getOptionsFileTemplateValueStr();
        }
        else
        {
            arg = "-W " + getBeanId() + ".installLocation=" + installLocation;
        }
    
        OptionsTemplateEntry[] ote = new OptionsTemplateEntry[]{
            new OptionsTemplateEntry(
                panelTitle,
                panelName,
                arg)
        };
    
    return ote;
}

    public DSDestinationPanel5()
    {
        super();
        
        // The description and captions are stored as unresolved $L(...) resource references, the
        // description with a $P(displayName) product property inside.
        setDescription("$L(com.installshield.product.i18n.ProductResources,DestinationPanel.description,$P(displayName))");
        
        setDestinationCaption("$L(com.installshield.wizardx.i18n.WizardXResources,DirectoryInputComponent.DirectoryName)");
        
        setBrowseCaption("$L(com.installshield.wizard.i18n.WizardResources,browseWithMn)");
    }

    public void setDestinationCaption(String s)
    {
        destinationCaption = s;
        
        propertyChanged("destinationCaption");
    }

    public String getDestinationCaption()
    {
        return destinationCaption;
    }

    public void setBrowseCaption(String c)
    {
        // Maps the plain browse key to its browseWithMn variant, so the constructor default and a
        // caller passing the plain key end up with the same caption.
        if (c.equals("$L(com.installshield.wizard.i18n.WizardResources,browse)"))
            c = "$L(com.installshield.wizard.i18n.WizardResources,browseWithMn)";
        browseCaption = c;
        
        propertyChanged("browseCaption");
    }

    public String getBrowseCaption()
    {
        return browseCaption;
    }

    void setDestination(String s)
    {
        destination = s;
    }

    String getDestination()
    {
        return destination;
    }

    private String getProductInstallLocation()
    {
        // make sure we include the latest installLocation value from
        // the product tree...
        try
        {
            // Reads absoluteInstallLocation from the product bean at productURL; on a
            // ServiceException it logs the error and returns the current destination instead.
            return (String)((ProductService)getService("productService"))
                .getProductBeanProperty(productURL,null,"absoluteInstallLocation");
        }
        catch (ServiceException ex)
        {
            logEvent(this,"err",ex);
            return getDestination();
        }
    }

    /**
     * @param evt com.installshield.wizard.WizardBeanEvent
     */
    @Override
    public boolean queryEnter(WizardBeanEvent evt)
    {
        // The result of super.queryEnter is only logged; this panel returns true below whatever it
        // was.
        boolean b = super.queryEnter(evt);

        if(_bDebug)logMessage("DSDestinationPanel5.queryEnter: super.queryEnter >"+Boolean.toString(b)+"<");

        if(_bDebug)logMessage("DSDestinationPanel5.queryEnter: start");

        if ( ! destinationSet )
        {
            try
            {
                // Seeding runs only until it first succeeds; an exception is logged and leaves
                // destinationSet false.
                setDestination(getProductInstallLocation());
                destinationSet = true;
            }
            catch ( Exception e )
            {
                logEvent( this, "err", e );
            }

        }
    
        return true;
    }

    /**
     * Check if we have product add-on/patch installer
         *
         * @return boolean - true if this installer has product patch license checking
     */
    public boolean LicenceCheck()
    {
        if(_bDebug)logMessage("DSDestinationPanel5.LicenceCheck: start");

        // Scans three folders for jar files, relative to the process working directory: langPacks
        // three levels up, updates three levels up, then the working directory itself. The first
        // jar that opens as a valid patch engine reporting a licensed add-on sets targetLicense
        // and ends the scan with true.
        InstallConfig config = InstallConfig.getConfig();
        String file = "";
        Hashtable h = new Hashtable();
        //Pull xpi like .jar out of subfolder(s)
        ProductService ps = null;
        Vector v = new Vector();
        // Check for traditional location for optional products...
        v.addElement(".." + 
                     File.separator + 
                     ".." + 
                     File.separator + 
                     ".." + 
                     File.separator + 
                     "langPacks");

        // Also, check for patch installer location...
        v.addElement(".." + 
                     File.separator + 
                     ".." + 
                     File.separator + 
                     ".." + 
                     File.separator + 
                     "updates");

        // Lastly, check for current app directory...
        v.addElement(".");

        Enumeration e = v.elements();
        String controlFileName = null;
        boolean controlFound = false;
        // Language-pack installs start with langControl, patch installs with patchControl, and any
        // other install type with langControl.
        if(config.getInstallType().equals("docushare_lang_pack"))
        {
            controlFileName = "manifest/langControl.properties";
        }
        else
        {
            if(config.getInstallType().equals("docushare_patch"))
            {
                controlFileName = "manifest/patchControl.properties";
            }
            else
            {
                controlFileName = "manifest/langControl.properties";
                controlFound = true;
            }
        }
        while(e.hasMoreElements())
        {
            String path = (String)e.nextElement();
            File f = new File(path);
            if(f.exists() && f.isDirectory())
            {
                String l[] = f.list();
                // Entries are joined to the folder path as given, so the file tests and the engine
                // get relative paths; the jar test ignores case because the whole path is
                // lowercased first, so X.JAR also matches.
                for(int n = 0; n < l.length; n++)
                {
                    String s = path + File.separator + l[n];
                    f = new File(s);
                    int i = 0;
                    // check for the name of the .xpi
                    if((f.isDirectory() == false) && (s.toLowerCase().endsWith(".jar")))
                    {
                        //Create a PatchEngine
                        try
                        {
                            pei = 
                            new PatchEngineImpl(s, controlFileName, config.getHomeDir(), 
                                                config.getTempDir());
                            // When the first control file gives an invalid engine, one retry is
                            // made with the other control file: patch installs fall back to
                            // langControl, while language-pack and other installs, which started
                            // with langControl, retry with patchControl.
                            if((pei != null) && pei.isValid() == false && 
                               (config.getInstallType().equals("docushare_patch") == true ||
                                controlFileName.equalsIgnoreCase("manifest/patchControl.properties")))
                            {
                                pei = 
                                new PatchEngineImpl(s, 
                                                    "manifest/langControl.properties", 
                                                    config.getHomeDir(), 
                                                    config.getTempDir());
                            }
                            else if((pei != null) && pei.isValid() == false && 
                                    (config.getInstallType().equals("docushare_lang_pack") == true ||
                                     controlFileName.equalsIgnoreCase("manifest/langControl.properties")))
                            {
                                pei = 
                                new PatchEngineImpl(s, 
                                                    "manifest/patchControl.properties", 
                                                    config.getHomeDir(), 
                                                    config.getTempDir());
                            }
                        }
                        catch(IOException ex)
                        {
                            // A jar that cannot be read is skipped; clearing pei makes the
                            // validity test below fail for it.
                            pei = null;
                        }
                        if((pei != null) && pei.isValid())
                        {
                            if(_bDebug)logMessage("DSDestinationPanel5.LicenceCheck Patch: >"+s+"<");
                            if(_bDebug)logMessage("DSDestinationPanel5.LicenceCheck Lic  : >"+pei.getLicenseChecking()+"<");
                            if(_bDebug)logMessage("DSDestinationPanel5.LicenceCheck: >"+pei.getTest()+"<");
                            if(pei.isLicensedAddOn()) // it is a license purchase patch/add-on, needs to check the license installed
                            {
                                // targetLicense and pei now both refer to this jar, and the scan
                                // stops here, so later jars and folders are not opened.
                                targetLicense = pei.getLicName();
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // When nothing qualifies, pei is left as whatever the last jar produced, which may be null
        // or a non-licensed engine.
        return false;
    }

    private void setNameLabels()
    {
        final String DefaultName = "this Add-on";
        if(_bDebug)logMessage("DSDestinationPanel5.setNameLabels: start!!");
        // Does nothing unless needLicenseCheck is set, so it must run after queryExit has stored
        // the result of LicenceCheck.
        if(needLicenseCheck)
        {
            try
            {
                // The engine's label symbol is suffixed with 1 and 2 to form two keys in
                // DSInstallLabels; a symbol of Foo gives the keys Foo1 and Foo2.
                String name_symbol = pei.getNameLabel();
                name1 = 
                        getWizard().getServices().resolveString(String.format("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, %s1)", name_symbol));
                name2 = 
                        getWizard().getServices().resolveString(String.format("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, %s2)", name_symbol));
                // Only name1 is tested: when it resolves empty both labels take the default, while
                // a non-empty name1 keeps whatever name2 resolved to.
                if(name1.isEmpty() == true)
                {
                    name1 = DefaultName;
                    name2 = DefaultName;
                }
                if(_bDebug)logMessage("DSDestinationPanel5.setNameLabels: Name labe: [" + name_symbol + "][" + name1 + "]");
            }
            catch(Exception ee)
            {
                // Any exception from the label lookup or its resolution sets both labels to the
                // default.
                if(_bDebug)logMessage("DSDestinationPanel5.setNameLabels: Failed to get name label, using default value!!");
                name1 = DefaultName;
                name2 = DefaultName;
            }
        }
    }

    /* (non-Javadoc)
     * @see com.installshield.wizard.WizardBean#queryExit(com.installshield.wizard.WizardBeanEvent)
     */
    @Override
    public boolean queryExit(WizardBeanEvent evt)
    {
        // A false return refuses the exit. The steps run in order: reset two system properties,
        // reject paths with spaces, check installation markers, validate and store the
        // destination, then decide on and run the license check.
        if(_bDebug)logMessage("DSDestinationPanel5.queryExit: start");

        // Both properties are process-wide and reset on every exit attempt, so a value from an
        // earlier attempt does not carry over to a changed location; the maintenance flag may be
        // raised again below.
        System.setProperty( "docushare.install.maintenance" , "false" );
        boolean valid = true;
        System.setProperty( "docushare.upgrade" , "false" );

        // check for a space in the installation path...
        InstallConfig config = InstallConfig.getConfig();
        // The checks below use InstallConfig's home directory, not the destination field that
        // validateDestination checks later.
        String sLoc = config.getHomeDir();
        // A space anywhere in the path rejects it, for example /opt/my app; the notice is a
        // console prompt or a modal dialog with a single Ok option, after which the exit is
        // refused.
        if (sLoc.indexOf(" ") != -1)
        {
            String[] options = new String[] { "Ok" };
            if(config.getConsole())
            {
                TTYDisplay display = new TTYDisplay();
                TTYPrompt prompt = new TTYPrompt();
                prompt.setOptions(options);
                prompt.setDefaultValue( "Ok" );
                prompt.setIgnoreCase(true);
                
                    prompt.setText(
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, notIncludeSpace)")
                    );

                display.prompt( prompt );
            }
            else
            {
                com.installshield.wizard.awt.MessageDialog md = null;
                (
                    md = new com.installshield.wizard.awt.MessageDialog(
                    new Frame(), 
                    getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, notIncludeSpace)"),
                    getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docuShareInstall)"), 
                    options)
                ).setVisible(true);
            }
            return false;
        }

        //check for upgrade only/legacy files
        File fDS2 = null;
        // Marker files tested in the chosen location: a bin interpreter whose file name depends on
        // the platform, an amber directory, lib/upgrader.jar and lib/dsftp.jar; the last one is
        // only logged.
        if ( config.isWindows() )
        {
            fDS2 = new File(sLoc + File.separator + "bin" + File.separator + "python.exe");
        }
        else
        {
            fDS2 = new File(sLoc + File.separator + "bin" + File.separator + "python");
        }
        File fDS3 = new File(sLoc + File.separator + "amber");
        File fUpgrade = new File(sLoc + File.separator + "lib" + File.separator + "upgrader.jar");
        File fScan = new File(sLoc + File.separator + "lib" + File.separator + "dsftp.jar");

        if(_bDebug)logMessage("DSDestinationPanel5.queryExit: DS22 >"+fDS2.getAbsolutePath()+"< exists >"+new Boolean(fDS2.exists()).toString()+"<");
        if(_bDebug)logMessage("DSDestinationPanel5.queryExit: amber >"+fDS3.getAbsolutePath()+"< exists >"+new Boolean(fDS3.exists()).toString()+"<");
        if(_bDebug)logMessage("DSDestinationPanel5.queryExit: upgrader >"+fUpgrade.getAbsolutePath()+"< exists >"+new Boolean(fUpgrade.exists()).toString()+"<");
        if(_bDebug)logMessage("DSDestinationPanel5.queryExit: scan >"+fScan.getAbsolutePath()+"< exists >"+new Boolean(fScan.exists()).toString()+"<");
        if(_bDebug)logMessage("DSDestinationPanel5.queryExit: server install >"+new Boolean(config.getServerInstall()).toString()+"<");

        // Server installs are refused when the bin marker exists, or when upgrader.jar exists
        // without the amber directory on a non-patch install; otherwise the location is accepted
        // and may be flagged as maintenance.
        if (config.getServerInstall())
        {
            if (fDS2.exists() )
            {
                String[] options = new String[] { "Ok" };
                if(config.getConsole())
                {
                    TTYDisplay display = new TTYDisplay();
                    TTYPrompt prompt = new TTYPrompt();
                    prompt.setOptions(options);
                    prompt.setDefaultValue( "Ok" );
                    prompt.setIgnoreCase(true);
                    
                    prompt.setText(
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsDocushare2x)")
                    );
                    display.prompt( prompt );
                }
                else
                {
                    com.installshield.wizard.awt.MessageDialog md = null;
                    (
                        md = new com.installshield.wizard.awt.MessageDialog(
                        new Frame(), 
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsDocushare2x)"),
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docuShareInstall)"), 
                        options)
                    ).setVisible(true);
                }
                return false;
            } 
            else if ( fUpgrade.exists() && ! fDS3.exists() && ! config.getPatchInstall() )
            {
                String[] options = new String[] { "Ok" };
                if(config.getConsole())
                {
                    TTYDisplay display = new TTYDisplay();
                    TTYPrompt prompt = new TTYPrompt();
                    prompt.setOptions(options);
                    prompt.setDefaultValue( "Ok" );
                    prompt.setIgnoreCase(true);
                    
                    prompt.setText(
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsUpgradeOnlyInstall)")
                    );
                    display.prompt( prompt );
                }
                else
                {
                    com.installshield.wizard.awt.MessageDialog md = null;
                    (
                        md = new com.installshield.wizard.awt.MessageDialog(
                        new Frame(), 
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsUpgradeOnlyInstall)"),
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docuShareInstall)"), 
                        options)
                    ).setVisible(true);
                }
                return false;
            }
            else
            {
                // Maintenance is set when amber exists or, failing that, when upgrader.jar exists;
                // with neither it stays false from the reset above.
                if ( fDS3.exists() )
                    System.setProperty( "docushare.install.maintenance" , "true" );
                else if ( fUpgrade.exists() )
                    System.setProperty( "docushare.install.maintenance" , "true" );

                // cleanUpUninstaller gets the amber directory and the config, and may delete the
                // _jvm folder under the home directory for older versions.
                boolean cleanUpUninstallerOkay = cleanUpUninstaller( fDS3, config );
                if ( ! cleanUpUninstallerOkay )
                {
                    String uninstallDir =  config.getHomeDir() + File.separator + "_uninst";
                    String backupJar = uninstallDir+".bak";
                    String[] options = new String[] { "Ok" };
                    
                    if(config.getConsole())
                    {
                        TTYDisplay display = new TTYDisplay();
                        TTYPrompt prompt = new TTYPrompt();
                        prompt.setOptions(options);
                        prompt.setDefaultValue( "Ok" );
                        prompt.setIgnoreCase(true);
                        
                        prompt.setText(
                            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSDestinationPanel5.renameUninst," + uninstallDir + "," + backupJar + ")")
                        );
                        
                        display.prompt( prompt );
                    }
                    else
                    {
                        com.installshield.wizard.awt.MessageDialog md = null;
                        (
                            md = new com.installshield.wizard.awt.MessageDialog(
                            new Frame(), 
                            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSDestinationPanel5.renameUninst," + uninstallDir + "," + backupJar + ")"),
                            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docuShareInstall)"), 
                            options)
                        ).setVisible(true);
                    }
                    evt.getWizard().exit(1);
                    return false;
                }
            }
        }
        else
        {
            // For non-server installs, a language or patch install needs the amber directory in
            // the location; without it the exit is refused after the notice.
            if((config.getLanguageInstall() || config.getPatchInstall()) && !fDS3.exists() )
            {
                String[] options = new String[] { "Ok" };
                if(config.getConsole())
                {
                    TTYDisplay display = new TTYDisplay();
                    TTYPrompt prompt = new TTYPrompt();
                    prompt.setOptions(options);
                    prompt.setDefaultValue( "Ok" );
                    prompt.setIgnoreCase(true);
                    
                    prompt.setText(
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, locNotContainDocushare)")
                    );
                    display.prompt( prompt );
                }
                else
                {
                    com.installshield.wizard.awt.MessageDialog md = null;

                    (
                        md = new com.installshield.wizard.awt.MessageDialog(
                        new Frame(), 
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, locNotContainDocushare)"),
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, docuShareInstall)"), 
                        options)
                    ).setVisible(true);
                }

                return false;
            }
        }


        // valid is the panel's return value from here on; updateProductTree runs only when
        // validateDestination accepts the destination field.
        if ( sLoc != null )
        {
            valid = validateDestination();
            if ( valid == true )
            {
                updateProductTree();
            }
        }

        String sMaintenance = System.getProperty( "docushare.install.maintenance" );
        if(_bDebug)logMessage("DSDestinationPanel5.queryExit: sMaintenance >"+sMaintenance+"<");


        // LicenceCheck runs on every exit attempt that reaches this point and refreshes pei and
        // targetLicense; the license steps below run only when the destination is valid and a
        // licensed add-on was found.
        needLicenseCheck = LicenceCheck(); // check if it is an add-on patch installer

        if(_bDebug)logMessage("DSDestinationPanel5.queryExit: needLicenseCheck >"+needLicenseCheck+"<");
        if (valid && needLicenseCheck == true)
        {
            String temp = null;
            try
            {
                // Labels are fetched first so that every not-licensed message below can carry
                // them.
                setNameLabels();
                boolean getLCMJarSuccess = false;
                int try_count = 0;
                int seconds = 5;
                int milli_seconds = seconds * 1000;
                Thread threadP = null;
                // Extraction of the bundled lcm_lic_jar resource to a temp file is retried up to
                // 10 times, 5 seconds apart, so a lasting failure gives up after about 50 seconds
                // of waiting; an exception from the extraction itself goes straight to the catch.
                while(!getLCMJarSuccess)
                {
                    URL u_jar;
                    u_jar = getResource("lcm_lic_jar");
                    if(_bDebug)logMessage("DSDestinationPanel5.queryExit: pull the lcm lic checking jar from the jar");
                    temp = FileUtils.createTempFile(u_jar, "chklic");
                    if(new File(temp).exists())
                    {
                        getLCMJarSuccess = true;
                    }
                    else
                    {
                        if(_bDebug)logMessage("DSDestinationPanel5.queryExit: lets try to get the lcm lic checking jar again");
                        mySleep(milli_seconds);
                        try_count++;
                        if(try_count >= 10)
                        {
                            throw(
                                new Exception("DSDestinationPanel5.queryExit: failed to extract the lcm lic checking jar")
                            );
                        }
                    }
                }
                if(_bDebug)logMessage("DSDestinationPanel5.queryExit: got the lcm lic checking jar and it is >"+temp+"<");
            }
            catch(Exception ee)
            {
                // An extraction failure shows the LCM.NotLicensed message with the two labels, as
                // a console prompt or a dialog with a Close option, and processing then continues
                // with the copy step.
                if(_bDebug)logMessage("DSDestinationPanel5.queryExit: caught an exception trying to get lcm lic checking jar");

                if(_bDebug)logMessage("DSDestinationPanel5.queryExit: " + ee.getMessage());

                String[] options = new String[] { "Close" };
                if(_bConsole)
                {
                    String sReturn = new TTYDisplay().prompt(
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, LCM.NotLicensed, " + name1 + "," + name2 + ")"),
                        "Close",
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, LCM.NotLicensed, " + name1 + "," + name2 + ")")
                    );
                    
                    if(_bDebug)logMessage("DSDestinationPanel5.queryExit: sReturn = " + sReturn);
                }
                else
                {
                com.installshield.wizard.awt.MessageDialog md = null;
            
                (
                    md = new com.installshield.wizard.awt.MessageDialog(
                        new Frame(), 
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, LCM.NotLicensed, " + name1 + "," + name2 + ")"),
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installationError)"), 
                        options)
                ).setVisible(true);
                }

                // The stack trace goes to standard output only in debug mode without file logging.
                if(_bDebug && !_bFileLog )ee.printStackTrace(System.out);
            }
            // copy the extracted jar into the bin directory
            {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                
                try
                {
                    // The extracted jar is copied to bin/dslcmchk.jar under the home directory,
                    // the directory the script is later run from; a copy failure is printed and
                    // not shown to the user.
                    Thread.sleep(200);
                    File newFile = new File(temp);
                    fis = new FileInputStream(newFile);
                    fos = new FileOutputStream(new File(config.getHomeDir()+ File.separator +"bin" +File.separator + "dslcmchk.jar"));
                    
                    FileUtils.copy(fis, fos);
                }
                catch(Exception ee)
                {
                    if(_bDebug)logMessage("DSDestinationPanel5.queryExit: copy lcm lic jar met exception = " + ee.getMessage());
                    ee.printStackTrace(System.out);
                }
                finally
                {
                    // Both streams are closed in finally whether or not the copy succeeded; a
                    // failure while closing is only printed.
                    try
                    {
                        if(fis != null)
                        {
                            fis.close();
                        }
                        if(fos != null)
                        {
                            fos.close();
                        }
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            String temp1 = null;
            boolean getLCMSHSuccess = false;
            int try_count = 0;
            try
            {
                //Get our LCM shell
                int seconds = 5;
                int milli_seconds = seconds * 1000;
                Thread threadP = null;
                // Same retry scheme as for the jar: up to 10 attempts 5 seconds apart, this time
                // for the lcm_lic_shell resource.
                while(!getLCMSHSuccess)
                {
                    URL u_jar;
                    
                    u_jar = getResource("lcm_lic_shell");
                    if(_bDebug)logMessage("DSDestinationPanel5.queryExit: pull the lcm lic checking shell from the jar");
                    temp1 = FileUtils.createTempFile(u_jar, "lcmlicsh");
                    if(new File(temp1).exists())
                    {
                        getLCMSHSuccess = true;
                    }
                    else
                    {
                        if(_bDebug)logMessage("DSDestinationPanel5.queryExit: lets try to get the lcm lic shell tool again");
                        
                        mySleep(milli_seconds);
                        
                        try_count++;
                        if(try_count >= 10)
                        {
                            throw(
                                new Exception("DSDestinationPanel5.queryExit: failed to extract the lcm lic shell tool")
                            );
                        }
                    }
                }

                if(_bDebug)logMessage("DSDestinationPanel5.queryExit: got the lcm lic shell and it is >"+temp1+"<");
            }
            catch(Exception ee)
            {
                if(_bDebug)logMessage("DSDestinationPanel5.queryExit: caught an exception trying to get lcm lic shell");

                if(_bDebug)logMessage("DSDestinationPanel5.queryExit: " + ee.getMessage());

                String[] options = new String[] { "Close" };
                if(_bConsole)
                {
                    String sReturn = new TTYDisplay().prompt(
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, LCM.NotLicensed, " + name1 + "," + name2 + ")"),
                        "Close",
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, LCM.NotLicensed, " + name1 + "," + name2 + ")")
                    );
                    
                    if(_bDebug)logMessage("DSDestinationPanel5.queryExit: sReturn = " + sReturn);
                }
                else
                {
                    com.installshield.wizard.awt.MessageDialog md = null;
                
                    (
                        md = new com.installshield.wizard.awt.MessageDialog(
                        new Frame(), 
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, LCM.NotLicensed, " + name1 + "," + name2 + ")"),
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installationError)"), 
                        options)
                    ).setVisible(true);
                }
                

                if(_bDebug && !_bFileLog )ee.printStackTrace(System.out);
            }
            // copy the extracted shell script into the bin directory
            {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                
                try
                {
                    Thread.sleep(200);
                    
                    File newFile = new File(temp1);
                    fis = new FileInputStream(newFile);
                    
                    // The script is saved as bin/dslcmchk.bat whichever platform script was
                    // bundled, and the command line below refers to that name.
                    fos = new FileOutputStream(new File(config.getHomeDir()+ File.separator +"bin" +File.separator + "dslcmchk.bat"));
                    FileUtils.copy(fis, fos);
                }
                catch(Exception ee)
                {
                    if(_bDebug)logMessage("DSDestinationPanel5.queryExit: copy lcm lic jar met exception = " + ee.getMessage());
                    ee.printStackTrace(System.out);
                }
                finally
                {
                    try
                    {
                        if(fis != null)
                        {
                            fis.close();
                        }
                        if(fos != null)
                        {
                            fos.close();
                        }
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                    
                }
            }

            //Go through normal process and validate the license
            String sCommandLine = "";
            boolean invoke_shell_direct = true;

            // On Windows the .bat file is run directly; elsewhere the same file is passed to sh.
            // targetLicense is the only argument, so a license name X gives
            // <home>/bin/dslcmchk.bat X.
            if(System.getProperty("os.name").startsWith("Windows") == true)
            {
                sCommandLine = 
                        config.getHomeDir() + File.separator + "bin" + File.separator + "dslcmchk.bat "+targetLicense;
            }
            else
            {
                sCommandLine = 
                        "sh " + config.getHomeDir() + File.separator + "bin" + File.separator + "dslcmchk.bat "+targetLicense;
            }
            
            String sCheckTarget = targetLicense;
            // The output file read below, <home>/LcmLicCk.stdOut, carries this process name in the
            // output directory passed alongside it.
            String sServerName = "LcmLicCk";
            String sRunDir = config.getHomeDir() + File.separator + "bin";
            //Directory where StdOut and StdError files will be directed to
            String sOutputDir = config.getHomeDir();

            if(_bDebug)logMessage("DSDestinationPanel5.queryExit: sCommandLine = " + sCommandLine);
            if(_bDebug)logMessage("DSDestinationPanel5.queryExit: sCheckTarget = " + sCheckTarget);
            if(_bDebug)logMessage("DSDestinationPanel5.queryExit: sServerName  = " + sServerName);
            if(_bDebug)logMessage("DSDestinationPanel5.queryExit: sRunDir      = " + sRunDir);
            if(_bDebug)logMessage("DSDestinationPanel5.queryExit: sOutputDir   = " + sOutputDir);

            // The output file is opened right after this call returns.
            spawnAndWait(sCommandLine, sServerName, sOutputDir, sRunDir);
            
            String sFile = config.getHomeDir() + File.separator + "LcmLicCk.stdOut";
            FileInputStream fis = null;
            InputStreamReader inuptStreamReader = null;
            BufferedReader bufferedReader = null;
            boolean eof = false;
            String sInputLine = null;
            boolean bOkay = true;
            try
            {
                // If the output file cannot be opened, bOkay goes false, the read loop is skipped
                // and has_target_license keeps its earlier value.
                fis = new FileInputStream(sFile);
                inuptStreamReader = new InputStreamReader(fis);
                bufferedReader = new BufferedReader ( inuptStreamReader );
            }
            catch (Exception e)
            {
                bOkay = false;
            }
            if ( bOkay )
            {
                try
                {
                    // Each line is lowercased before pei.hasValidLic judges it; an empty file or a
                    // read error ends the loop before any line is judged.
                    sInputLine = bufferedReader.readLine();
                    if ( sInputLine == null )
                    {
                        eof = true;
                    }
                    else
                    {
                        sInputLine = sInputLine.toLowerCase();
                    }
                }
                catch (IOException e )
                {
                    eof = true;
                }
                while ( ! eof )
                {
                    if(_bDebug)logMessage("DSDestinationPanel5.queryExit: sInputLine = >" + sInputLine+"<");

                    // has_target_license is overwritten on every line, so only the last line's
                    // verdict remains; a valid line followed by an invalid one ends with false.
                    has_target_license = pei.hasValidLic(sInputLine);
                    if(_bDebug)logMessage("DSDestinationPanel5.queryExit: has_target_license = >" + has_target_license+"<");

                    try
                    {
                        sInputLine = bufferedReader.readLine();
                        if ( sInputLine == null )
                        {
                            eof = true;
                        }
                        else
                        {
                            sInputLine = sInputLine.toLowerCase();
                        }
                    }
                    catch ( IOException a )
                    {
                        eof = true;
                    }
                }
                try
                {
                    // Closing the FileInputStream releases the file behind both readers; a failure
                    // here is ignored.
                    fis.close();
                }
                catch ( Exception a)
                {
                }
            }

            try
            {
                //delete logs when done
                File Desc = new File(sOutputDir+File.separator+"LcmLicCk.stdOut");
                // deleteOnExit only marks the files, so the two output files and the copied script
                // and jar stay in place until the JVM ends normally.
                Desc.deleteOnExit();
                Desc = new File(sOutputDir+File.separator+"LcmLicCk.stdError");
                Desc.deleteOnExit();
                Desc = new File(config.getHomeDir() + File.separator + "bin" + File.separator + "dslcmchk.bat");
                Desc.deleteOnExit();
                //delete jar when done
                Desc = new File(config.getHomeDir() + File.separator + "bin" + File.separator + "dslcmchk.jar");
                Desc.deleteOnExit();
            }
            catch(Exception i)
            {
            }
        }

        // The license outcome does not change this return value; exited acts on has_target_license
        // instead.
        return valid;

    }

    protected boolean renameDir( String fn1, String fn2, FileService fileService )
    {
        try
        {
            if(_bDebug)logMessage("DSDestinationPanel5.renameDir: "+fn1);
            // Moves fn1 to fn2 through the file service only when fn1 is a directory; a missing
            // fn1 still returns true, and false comes only from an exception.
            if (fileService.isDirectory(fn1)) 
            {
                if(_bDebug)logMessage("DSDestinationPanel5.renameDir: rename "+fn1+" to "+fn2);
                fileService.moveFile(fn1, fn2, true);
            }
            else
                if(_bDebug)logMessage("DSDestinationPanel5.renameDir: "+fn1+" does not exist");
        }
        catch ( Exception e )
        {
            if(_bDebug)logMessage("DSDestinationPanel5.renameDir: caught Exception "+e.getMessage());
            return false;
        }
        return true;
    }

    protected boolean deleteDir( String dn, FileService fileService )
    {
        try
        {
            if(_bDebug)logMessage("DSDestinationPanel5.deleteDir: "+dn);

            if (fileService.isDirectory(dn)) 
            {
                if(_bDebug)logMessage("DSDestinationPanel5.deleteDir: delete "+dn);

                // Deletes dn through the file service when it is a directory. Code 1 is logged as
                // deferred and 0 as success, but any code returns true; only an exception returns
                // false.
                int rc = fileService.deleteDirectory(dn,false,true);
                
                if(_bDebug)logMessage("DSDestinationPanel5.deleteDir: delete returned " + rc);
                if (rc==1) {
                    if(_bDebug)logMessage("DSDestinationPanel5.deleteDir: which is DEFERRED");
                }
                if (rc==0) {
                    if(_bDebug)logMessage("DSDestinationPanel5.deleteDir: which is SUCCESS");
                }
                
            }
            else
            if(_bDebug)logMessage("DSDestinationPanel5.deleteDir: "+dn+" does not exist");
        }
        catch ( Exception e )
        {
            if(_bDebug)logMessage("DSDestinationPanel5.deleteDir: caught Exception "+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Stops the install if a required license is missing, otherwise updates the install location.
     * @param evt com.installshield.wizard.WizardBeanEvent
     */
    @Override
    public void exited(WizardBeanEvent evt)
    {
        // Relies on needLicenseCheck and has_target_license as left by the last queryExit.
        if(_bDebug)logMessage("DSDestinationPanel5.exited: has_target_license = " + has_target_license);
        if(_bDebug)logMessage("DSDestinationPanel5.exited: needLicenseCheck = " + needLicenseCheck);

        // When a check was needed and not passed, an exit value of 0 leads to the LCM.NotLicensed
        // message and a wizard exit with status 1, and a non-zero value does nothing more here; in
        // every other case the destination is written to the product tree.
        if(has_target_license != true && needLicenseCheck)
        {
            // The cast requires the event passed to exited to be a WizardBeanExitEvent.
            WizardBeanExitEvent exitEvent = (WizardBeanExitEvent)evt;
            if( exitEvent.getExitValue() == 0)
            {   //User has not pushed the Cancel
                //explain why install is stopped
                String sReturn = "";
                
                String[] options = new String[] { "Close" };
                if(_bConsole)
                {
                sReturn = new TTYDisplay().prompt(
                            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, LCM.NotLicensed, " + name1 + "," + name2 + ")"),
                            "Close",
                            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, LCM.NotLicensed, " + name1 + "," + name2 + ")")
                            );
                    
                    if(_bDebug)logMessage("DSDestinationPanel5.exited: sReturn = " + sReturn);
                }
                else
                {
                    com.installshield.wizard.awt.MessageDialog md = null;
                
                    (
                        md = new com.installshield.wizard.awt.MessageDialog(
                            new Frame(), 
                            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, LCM.NotLicensed, " + name1 + "," + name2 + ")"),
                            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installationError)"), 
                            options)
                    ).setVisible(true);
                }
            evt.getWizard().exit(1);
            }
        }
        else
        {
            updateProductTree();
        }
    }


    private boolean validateDestination()
    {
        // empty path
        if (StringUtils.isWhitespace(destination))
        {
            // Blank includes all-whitespace strings; the title and text come from the
            // ProductResources bundle.
            showLocalizedErrorMsg(
                "com.installshield.product.i18n.ProductResources",
                "DestinationPanel.destinationDirectory",
                "DestinationPanel.specifyDirectory");
            return false;
        }

        try
        {
            // verify valid path
            FileService fileSvc = (FileService)getService("fileService");
            // validateFileName reports an invalid path by throwing ServiceException, whose message
            // the catch below shows; a valid path then goes to isDirectoryWritable, and on failure
            // the notWritable text gets the destination as its argument.
            fileSvc.validateFileName(destination);
            
            // make sure it's writable
            if  (isDirectoryWritable(fileSvc, destination))
            {
                return true;
            }
            
            // no write permission
            showLocalizedErrorMsg(
                "com.installshield.product.i18n.ProductResources",
                "DestinationPanel.destinationDirectory",
                "notWritable",
                new String[]{ destination });
                
            return false; 
        }
        catch (ServiceException se)
        {
            String title = LocalizedStringResolver.resolve(
                "com.installshield.product.i18n.ProductResources", "DestinationPanel.destinationDirectory");
            showErrorMsg(title,se.getMessage());
            return false;
        }
    }

    private void showErrorMsg(String title,String msg)
    {
        try
        {
            // Every message helper here uses type code 4; any failure to show the message is
            // rethrown as a new Error with no cause attached, which escapes the calling panel
            // method.
            getWizard().getServices().displayUserMessage(title, msg, 4);
        }
        catch (Exception ex)
        {
            throw new Error();
        }
    }

    private void showLocalizedErrorMsg(String bundle,String key1,String key2)
    {
        try
        {
            // Both keys resolve in the same bundle, title first and then text.
            String title = LocalizedStringResolver.resolve(bundle, key1);
            String msg = LocalizedStringResolver.resolve(bundle, key2);
            getWizard().getServices().displayUserMessage(title, msg, 4);
        }
        catch (Exception ex)
        {
            throw new Error();
        }
    }

    private void showLocalizedErrorMsg(
        String bundle,
        String key1,
        String key2,
        String[] args)
    {
        try
        {
            String title = LocalizedStringResolver.resolve(bundle, key1);
            // args fill the placeholders of the text, such as the destination for notWritable.
            String msg = LocalizedStringResolver.resolve(bundle, key2, args);
            getWizard().getServices().displayUserMessage(title, msg, 4);
        }
        catch (Exception ex)
        {
            throw new Error();
        }
    }

    /**
     * Writes the destination into the product tree as the install location.
     */
    private void updateProductTree()
    {
        // TODO: localize errors!
        
        try
        {
            ((ProductService)getService("productService")).setProductBeanProperty(
                productURL,
                null,
                "installLocation",
                resolveString(destination));
        }
        catch (ServiceException se)
        {
            // A failure to write the property is only logged; callers go on without learning of
            // it.
            logEvent(this,"err", se);
        }
    }

    /**
     * If a valid location has been specified then update the install location.
     * @param evt com.installshield.wizard.WizardBeanEvent
     */
    @Override
    public void execute(WizardBeanEvent evt)
    {
        // Runs for every interface mode; the directory checks below run only when the interface is
        // none of AWT, Swing or console, which this code logs as silent mode.
        super.execute(evt);
        
        if ( _bDebug ) logMessage("DSDestinationPanel5.execute: start");
        
        InstallConfig config = InstallConfig.getConfig();
        
        if ( evt.getUserInterface() instanceof com.installshield.wizard.awt.AWTWizardUI )
        {
            logMessage("DSDestinationPanel5.execute: AWT Mode!");
        }
        else if ( evt.getUserInterface() instanceof com.installshield.wizard.swing.SwingWizardUI )
        {
            logMessage("DSDestinationPanel5.execute: Swing Mode!");
        }
        else if ( evt.getUserInterface() instanceof com.installshield.wizard.console.ConsoleWizardUI )
        {
            logMessage("DSDestinationPanel5.execute: Console Mode!");
        }
        else
        {
            logMessage("DSDestinationPanel5.execute: Silent Mode!");

            if(_bDebug)logMessage("DSDestinationPanel5.execute: update values for the silent install");
            if(_bDebug)logMessage("DSDestinationPanel5.execute: installLocation >"+installLocation+"<");

            // In silent mode installLocation, set through the -W option, becomes both the
            // InstallConfig home directory and the destination before any check.
            config.setHomeDir(installLocation);
            setDestination(installLocation);

            System.setProperty( "docushare.install.maintenance" , "false" );
            if(_bDebug)logMessage("DSDestinationPanel5.execute: setting docushare.upgrade to false");
            System.setProperty( "docushare.upgrade" , "false" );

            String sLoc = config.getHomeDir();
            // Each failing check calls the wizard's exit with status 4 and the same localized text
            // the interactive checks show.
            if (sLoc.indexOf(" ") != -1)
            {
                if(_bDebug)logMessage("DSDestinationPanel5.execute: Please do not include spaces in the DocuShare installation path");
                evt.getWizard().exit(
                    4,
                    getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, notIncludeSpace)")
                );
            }

            File fDS2 = null;
            if( config.isWindows() )
            {
                fDS2 = new File(sLoc + File.separator + "bin" + File.separator + "python.exe");
            }
            else
            {
                fDS2 = new File(sLoc + File.separator + "bin" + File.separator + "python");
            }

            File fDS3 = new File(sLoc + File.separator + "amber");
            File fUpgrade = new File(sLoc + File.separator + "lib" + File.separator + "upgrader.jar");
            File fScan = new File(sLoc + File.separator + "lib" + File.separator + "dsftp.jar");

            if(_bDebug)logMessage("DSDestinationPanel5.execute: DS22 >"+fDS2.getAbsolutePath()+"< exists >"+new Boolean(fDS2.exists()).toString()+"<");
            if(_bDebug)logMessage("DSDestinationPanel5.execute: amber >"+fDS3.getAbsolutePath()+"< exists >"+new Boolean(fDS3.exists()).toString()+"<");
            if(_bDebug)logMessage("DSDestinationPanel5.execute: upgrader >"+fUpgrade.getAbsolutePath()+"< exists >"+new Boolean(fUpgrade.exists()).toString()+"<");
            if(_bDebug)logMessage("DSDestinationPanel5.execute: scan >"+fScan.getAbsolutePath()+"< exists >"+new Boolean(fScan.exists()).toString()+"<");
            if(_bDebug)logMessage("DSDestinationPanel5.execute: server install >"+new Boolean(config.getServerInstall()).toString()+"<");

            if (config.getServerInstall())
            {
                if (fDS2.exists() )
                {
                    if(_bDebug)logMessage("DSDestinationPanel5.execute: This location contains a DocuShare 2.x installation.  Please select another directory"); 
                    evt.getWizard().exit(
                            4,
                            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsDocushare2x)")
                        );
                } 
                else if ( fUpgrade.exists() && ! fDS3.exists() && ! config.getPatchInstall() )
                {
                    if(_bDebug)logMessage("DSDestinationPanel5.execute: This location contains an upgrade only installation of DocuShare.  Please select another directory"); 
                    evt.getWizard().exit(
                            4,
                            getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, containsUpgradeOnlyInstall)")
                        );
                }
                else
                {
                    if ( fDS3.exists() )
                        System.setProperty( "docushare.install.maintenance" , "true" );
                    else if ( fUpgrade.exists() )
                        System.setProperty( "docushare.install.maintenance" , "true" );
                }

                // Here cleanUpUninstaller runs for every server install after the marker checks,
                // whatever their outcome.
                boolean cleanUpUninstallerOkay = cleanUpUninstaller( fDS3, config );
                if ( ! cleanUpUninstallerOkay )
                {
                    String uninstallDir =  config.getHomeDir() + File.separator + "_uninst";
                    String backupJar = uninstallDir+".bak";
                    if(_bDebug)logMessage("DSDestinationPanel5.execute: DocuShare installer can't rename " + uninstallDir + " to " + backupJar + " due to file locking. Please rename it before run DocuShare installer.");
                    evt.getWizard().exit(
                        4,
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSDestinationPanel5.renameUninst," + uninstallDir + "," + backupJar + ")")
                    );
                    evt.getWizard().exit(1);
                }
            }
            else
            {
                // This branch tests language installs only; patch installs are not checked for the
                // amber directory here.
                if(config.getLanguageInstall() && !fDS3.exists() )
                {
                    if(_bDebug)logMessage("DSDestinationPanel5.execute: This location does not contain an installation of DocuShare.  Please select a DocuShare install directory");
                    evt.getWizard().exit(
                        4,
                        getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, locNotContainDocushare)")
                    );
                }
            }

            if ( sLoc != null )
            {
                // As in queryExit, the product tree is updated only when validateDestination
                // accepts the destination.
                if ( validateDestination() == true )
                {
                    updateProductTree();
                }
            }
            String sMaintenance = System.getProperty( "docushare.install.maintenance" );
            if(_bDebug)logMessage("DSDestinationPanel5.execute: sMaintenance >"+sMaintenance+"<");
        }
        
        // check value of the create directory question and, if
        // yes, create the directory
        try
        {
            // This part runs in every mode: the latest absoluteInstallLocation is read from the
            // product tree, resolved, and created only when it is non-blank, does not exist yet
            // and the wizard value under CREATE_DIR equals yes.
            String productInstallLocation = "";

            // TODO: These should not be mentioned here; use product bean...
            final String productURL = "/product.xml";

            // make sure we include the latest installLocation value from
            // the product tree...
            productInstallLocation = (String)((ProductService)getService("productService"))
            .getProductBeanProperty(productURL,null,"absoluteInstallLocation");
            if(_bDebug)logMessage("DSDestinationPanel5.execute: productInstallLocation >"+productInstallLocation+"<");
        
            FileService fileSvc = (FileService)getService("fileService");    
            String resolvedDestination = "";
            // A null product location leaves resolvedDestination empty, which skips creation.
            if (productInstallLocation!=null) 
            {
                resolvedDestination = resolveString(productInstallLocation);
            }
            if(_bDebug)logMessage("DSDestinationPanel5.execute: resolvedDestination >"+resolvedDestination+"<");
            // A location of only spaces trims to length 0 and is skipped as well.
            if ((resolvedDestination.trim().length() > 0) && (!resolvedDestination.equals("")))
            {
                if(_bDebug)logMessage("DSDestinationPanel5.execute: resolvedDestination create >"+resolvedDestination+"<");
                // create the directory
                if (!fileSvc.fileExists(resolvedDestination) &&
                    getWizard().getServices().getValue(CREATE_DIR) != null &&
                    ((String)getWizard().getServices().getValue(CREATE_DIR)).equals(YES_RESPONSE))
                {
                    fileSvc.createDirectory(resolvedDestination);
                }
            }
        }
        catch(ServiceException se)
        {
            // Service failures while reading the location or creating the directory are only
            // logged.
            logEvent(this, "err", se);
        }

        if(_bDebug)logMessage("DSDestinationPanel5.execute:installLocation = >"+config.getHomeDir()+"<");

        if(_bDebug)logMessage("DSDestinationPanel5.execute: end of line");
    }

    private boolean cleanUpUninstaller( File fDS3, InstallConfig config)
    {
        if(_bDebug)logMessage("DSDestinationPanel5.cleanUpUninstaller: fDS3.exists()="+fDS3.exists());

        // Acts only when the amber directory exists; otherwise it returns true at once.
        if ( fDS3.exists())
        {
            FileService fileService = null;
            if(_bDebug)logMessage("DSDestinationPanel5.cleanUpUninstaller: lets get the FileService service");

            if(_bDebug)logMessage("DSDestinationPanel5.cleanUpUninstaller: get DSCommonProperties");
            String commonPropertyFilePath = config.getHomeDir() + File.separator + "config" + File.separator + "DSCommon.properties";

            Properties commonProperty = new Properties();
            String sVersion = "06.00.00";

            try
            {
                commonProperty.load(new FileInputStream( commonPropertyFilePath ) );
                String sProperty = commonProperty.getProperty("version");
                if (sProperty != null)
                {
                    sVersion = sProperty.substring(0,8);
                }

            }
            catch ( IOException e ) {}

            // Plain string comparison: versions from 06.05.03 upward, such as 07.00.00, return at
            // once, while earlier ones, including the 06.00.00 default, go on to delete the _jvm
            // directory.
            if ( "06.05.03".compareTo( sVersion ) <=0 )
            {
                return true;
            }

            try
            {
                fileService = 
                        (FileService)getService("fileService");
                if(_bDebug)logMessage("DSDestinationPanel5.cleanUpUninstaller: got the FileService service");

                String jvm = config.getHomeDir() + File.separator + "_jvm";
                if(_bDebug)logMessage("DSDestinationPanel5.cleanUpUninstaller: delete "+jvm);
                // The deletion result is only logged.
                boolean dirOkay = deleteDir( jvm, fileService );
                if(_bDebug)logMessage("DSDestinationPanel5.cleanUpUninstaller: delete "+jvm + " returned " + dirOkay);
            }
            catch (ServiceException e)
            {
                    // A file service that cannot be obtained is only logged, and the method still
                    // returns true.
                    if(_bDebug)logMessage("DSDestinationPanel5.cleanUpUninstaller: failed to get the FileService service - caught ServiceException");
            }
            return true;
        }
        return true;
    }


    /**
     * @param builder com.installshield.wizard.WizardBuilderSupport
     */
    @Override
    public void build(WizardBuilderSupport builder)
    {
        super.build(builder);

        try
        {

            // The license jar and script are bundled under the keys lcm_lic_jar and lcm_lic_shell
            // that queryExit extracts; the script is picked by the os.name of the JVM running the
            // build: a win32 .bat for Windows, and a linux or solaris .sh for names starting with
            // Linux or Sun.
            if (System.getProperty("os.name").startsWith("Windows"))
            {
                builder.putResource("..\\native\\bin\\dslcmchk.jar","lcm_lic_jar");
                builder.logEvent(this, "msg1", "bundled dslcm_chk.jar as lcm_lic_chk for DSDestinationPanel");

                builder.logEvent(this, "msg1", "build service for Windows platforms for DSDestinationPanel");
                builder.putResource("..\\native\\bin\\win32\\dslcmchk.bat","lcm_lic_shell");
                builder.logEvent(this, "msg1", "bundled dslcm_chk.bat as lcm_lic_shell for DSDestinationPanel");
            }
            else if (System.getProperty("os.name").startsWith("Linux"))
            {
                builder.putResource("../native/bin/dslcmchk.jar","lcm_lic_jar");
                builder.logEvent(this, "msg1", "bundled dslcm_chk.jar as lcm_lic_chk for DSDestinationPanel");

                builder.logEvent(this, "msg1", "build service for unix platforms for DSDestinationPanel");
                builder.putResource("../native/bin/linux/dslcmchk.sh","lcm_lic_shell");
                builder.logEvent(this, "msg1", "bundled dslcm_chk.sh as lcm_lic_shell for DSDestinationPanel");
            }
            else if (System.getProperty("os.name").startsWith("Sun"))
            {
                builder.putResource("../native/bin/dslcmchk.jar","lcm_lic_jar");
                builder.logEvent(this, "msg1", "bundled dslcm_chk.jar as lcm_lic_chk for DSDestinationPanel");

                builder.logEvent(this, "msg1", "build service for unix platforms for DSDestinationPanel");
                builder.putResource("../native/bin/solaris/dslcmchk.sh","lcm_lic_shell");
                builder.logEvent(this, "msg1", "bundled dslcm_chk.sh as lcm_lic_shell for DSDestinationPanel");
            }

            // productService and fileService are the two services this panel looks up by name with
            // getService.
            builder.putRequiredService("productService");
            builder.logEvent(this, "msg1", "bundled InstallConfig for DSDestinationPanel");
            
            builder.putRequiredService("fileService");
            builder.logEvent(this, "msg1", "bundled InstallConfig for DSDestinationPanel");
            
            // InstallConfig and TomcatConfig are bundled by class name so they are present in the
            // built installer.
            builder.putClass( InstallConfig.class.getName() );
            builder.logEvent(this, "msg1", "bundled InstallConfig for DSDestinationPanel");
            
            builder.putClass( TomcatConfig.class.getName() );
            builder.logEvent(this, "msg1", "bundled TomcatConfig for DSDestinationPanel");
            
            builder.putResourceBundles("com.installshield.product.i18n.ProductResources");

            builder.putClass("com.installshield.product.wizardbeans.DestinationPanelSwingImpl$1");
        }
        catch (IOException ioe)
        {
            // An IOException from bundling is logged, and the bundling steps after the failing one
            // are skipped.
            builder.logEvent(this, "err", ioe);
        }
    }

    private boolean isDirectoryWritable(FileService fs, String sDestination)
    {
        try
        {
            // An existing directory that the file service reports as not writable is rejected
            // through the IOException, which the catch turns into false with a warning.
            if  (
                fs.fileExists(sDestination) && 
                fs.isDirectoryWritable(sDestination) == false
                )
            {
                throw new IOException("Directory exists and its read-only");
            }
            
            else
            {
                // ok it gets complicated--we need to make sure we
                // don't create a bunch of empty directories for no
                // good reason.
                Stack parentStack = new Stack();
                // Otherwise the nearest existing ancestor is found by walking up with getParent
                // and pushing each missing path; a null parent ends the walk.
                String sParent = sDestination;
                while  (sParent!=null && !fs.fileExists(sParent))
                {
                    parentStack.push(sParent);
                    sParent = fs.getParent(sParent);
                }
                
                Vector createdParents = new Vector();
                // Popping creates the missing directories top-down, and the loop below deletes
                // them deepest first. For /opt/a/b with only /opt present: push /opt/a/b and
                // /opt/a, create /opt/a then /opt/a/b, delete /opt/a/b then /opt/a.
                while(!parentStack.isEmpty())
                {
                    String s = (String)parentStack.pop();
                    fs.createDirectory(s);
                    createdParents.addElement(s);
                }
                
                // the directory has been successfully created,
                // now delete it
                for(int i=createdParents.size()-1;i>=0;i--)
                {
                    fs.deleteDirectory((String)createdParents.elementAt(i));
                }

                // A destination that already exists and is writable creates nothing and returns
                // true.
                return true;
            }
        }
        catch (Exception ex)
        {
            logEvent(this,"wrn",ex.getMessage());
            return false;
        }
    }
    
    /**
        Get options template entries for console or options file
        @param i specify CONSOLE_MODE or OPTIONS_FILE_MODE
        @return The array of options template entries
    */
    public OptionsTemplateEntry[] getOptionsTemplateEntriesOld(int i)
    {
        // resolve display name of product
        String dispName = resolveString("$P(displayName)");
        
        // localize title and description
        String title = LocalizedStringResolver.resolve(
            "com.installshield.product.i18n.ProductResources", "DestinationPanel.ote1Title", new String[] { dispName });
        // The title resolves with the product display name as its argument, and the doc text comes
        // from the same bundle.
        String doc = LocalizedStringResolver.resolve(
            "com.installshield.product.i18n.ProductResources", "DestinationPanel.ote1Doc");
        
        // This form sets a -P product property instead of the bean's -W option: mode 1 appends the
        // template value, other modes the product's absolute install location in double quotes,
        // for example -P installLocation="/opt/app".
        String arg = "-P installLocation=";

        if (i == 1)
            arg += getOptionsFileTemplateValueStr();
        else
            arg += "\"" + getProductInstallLocation() + "\"";
        
        OptionsTemplateEntry[] ote = new OptionsTemplateEntry[]{
            new OptionsTemplateEntry(
                title,
                doc,
                arg)
        };
    
    return ote;
    }

}
