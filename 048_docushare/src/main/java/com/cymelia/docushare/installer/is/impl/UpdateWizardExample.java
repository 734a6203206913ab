/*
 * Runs the update installer's beans by hand in console mode, one call to run() per bean, in the
 * order main lists them. main builds a Wizard over a WizardServices that holds product, log and
 * file services, and seeds the product bean properties the beans read. InstallConfig.getConfig()
 * is the state the beans share: main prints its fields after the actions that fill them. Each call
 * to run() takes one bean through queryEnter, entering, execute, its console panel if any, then
 * exiting and exited.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBeanExitEvent;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.console.DefaultConsoleWizardPanelImpl;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.log.LogService;

import java.io.File;

/**
 * Example: does the installer host's part for the update installer in console mode.  It creates
 * the wizard beans with the properties the host sets, runs the actions and the console panels in
 * order and prints what each computed.  Run it from the folder that holds the update jars; the
 * destination panel asks for the install home, offering the first argument.
 */
public class UpdateWizardExample {

  public static void main(String[] args) throws Exception {
    // The services are rooted at the current directory, which is why the example must run from the
    // folder that holds the update jars.
    WizardServices services = new WizardServices(new File("."), false);
    ProductService product = new ProductService();
    services.putService("productService", product);
    services.putService("logService", new LogService());
    services.putService("fileService", new FileService());
    Wizard wizard = new Wizard(services, new ConsoleWizardUI());

    LogDocuShareInstall docushareLog = new LogDocuShareInstall();
    docushareLog.setInstallType("patch");
    product.putProductBean("docushareLog", docushareLog);
    product.setProductBeanProperty("/product.xml", null, "displayName", "DocuShare");
    // With no argument, /opt/docushare is the install location offered; for example, passing
    // /srv/ds offers that path instead.
    product.setProductBeanProperty("/product.xml", null, "installLocation", args.length > 0 ? args[0] : "/opt/docushare");

    // Fetched once before any bean runs; the prints below read it after the beans that fill it in
    // have run.
    InstallConfig config = InstallConfig.getConfig();
    run(wizard, "acapatch", new AdminCheckAction(), null);
    System.out.println("  install type " + config.getInstallType() + ", administrator " + config.userAdmin());
    run(wizard, "adminCheck", new AdminCheckPanel(), new AdminCheckPanelConsoleImpl());
    run(wizard, "destination", new DSDestinationPanel5(), new DSDestinationPanel5ConsoleImpl());
    run(wizard, "checkDocuShare", new CheckDocuShareAction(), null);
    System.out.println("  home " + config.getHomeDir() + ", database " + config.getDatabaseTypeStr() + " "
      + config.getDatabaseName() + ", version " + config.getCurrentVersion());
    run(wizard, "updatePacks", new DSUpdatePacksDialog(), new DSUpdatePacksDialogConsoleImpl());
    // The EULA panel runs only when the system property is set to any value, for example
    // -Ddocushare.dsupdate.eula=yes.
    if (System.getProperty("docushare.dsupdate.eula") != null) {
      run(wizard, "eula", new DSInstallEULADialog(), new DSInstallEULADialogConsoleImpl());
    }
    run(wizard, "installCheck", new DSInstallCheckDialog(), new DSInstallCheckDialogConsoleImpl());
    // The patch action runs only after the install check panel has let the user go on.
    run(wizard, "patch", new PatchAction(), null);
    run(wizard, "updateRegistry", new UpdateRegistryAction(), null);
    run(wizard, "summary", new DSInstallSummaryDialog(), new DSInstallSummaryDialogConsoleImpl());
    System.out.println("  updates " + DSInstallCheckDialog.getDisplayText() + ", status " + config.getStatus()
      + ", summary " + config.getDSUpdateSummary() + ", log " + config.getDSUpdateLogPath());
    // Ends the JVM at once, whatever threads the wizard has left running.
    System.exit(0);
  }

  /** Runs one bean as the host does; the wizard stops where a panel does not let the user go on. */
  private static void run(Wizard wizard, String beanId, WizardBean bean, DefaultConsoleWizardPanelImpl console) {
    // The bean gets its id and wizard, joins the wizard tree and becomes the current bean before
    // any event is sent to it.
    bean.setBeanId(beanId);
    bean.setWizard(wizard);
    wizard.getWizardTree().add(bean);
    wizard.setCurrentBean(bean);
    WizardBeanEvent event = new WizardBeanEvent(bean, wizard);
    // A bean that refuses entry is skipped entirely, and main still goes on to the next bean.
    if (!bean.queryEnter(event)) {
      System.out.println("[" + beanId + "] skipped");
      return;
    }
    bean.entering(event);
    bean.execute(event);
    if (console != null) {
      console.initialize(event);
      console.consoleInteraction(event);
      // Either the console panel or the bean may refuse to let the user leave; one refusal is
      // enough to exit the wizard with code 1.
      if (!console.queryExit(event) || !bean.queryExit(event)) {
        System.out.println("[" + beanId + "] the wizard stops here");
        wizard.exit(1);
      }
    }
    bean.exiting(event);
    bean.exited(new WizardBeanExitEvent(bean, wizard, 0));
    // Only actions report a status; a panel, or an action whose description is empty, prints
    // "done".
    String status = bean instanceof WizardAction ? ((WizardAction) bean).getState().getStatusDescription() : "";
    System.out.println("[" + beanId + "] " + (status.isEmpty() ? "done" : status));
  }
}
