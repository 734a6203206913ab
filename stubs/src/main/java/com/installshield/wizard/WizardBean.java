package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/**
 * Stand-in for the InstallShield wizard API: a step of a wizard (a panel or an action).  The
 * wizard calls the step methods in turn; a bean learns its wizard from them (or from setWizard)
 * and reaches the wizard's services through it.
 */
public class WizardBean {

  private Wizard wizard;
  private String beanId;
  private String description;

  public Wizard getWizard() {
    return wizard;
  }

  public void setWizard(Wizard wizard) {
    this.wizard = wizard;
  }

  public String getBeanId() {
    return beanId;
  }

  public void setBeanId(String beanId) {
    this.beanId = beanId;
  }

  public WizardServices getServices() {
    return wizard == null ? null : wizard.getServices();
  }

  public Object getService(String name) throws ServiceException {
    if (wizard == null) {
      throw new ServiceException("the bean " + beanId + " belongs to no wizard");
    }
    return wizard.getServices().getService(name);
  }

  /** Resolves $L(bundle, key) and $P(property) references, see WizardServices. */
  public String resolveString(String text) {
    return wizard == null ? text : wizard.getServices().resolveString(text);
  }

  public WizardTree getWizardTree() {
    return wizard == null ? null : wizard.getWizardTree();
  }

  public void setDescription(String description) {
    this.description = description;
    propertyChanged("description");
  }

  /** The description, resolved. */
  public String getDescription() {
    return resolveString(description);
  }

  /** The title of the step: its resolved description. */
  public String getTitle() {
    return getDescription();
  }

  /** The value an options file template shows for a setting of this bean. */
  public String getOptionsFileTemplateValueStr() {
    return "<value>";
  }

  /** Called when a property of the bean changed; nothing to do by default. */
  public void propertyChanged(String propertyName) {
  }

  public void logEvent(Object source, String type, Object message) {
    String text = message instanceof Throwable ? String.valueOf(((Throwable) message).getMessage()) : String.valueOf(message);
    System.err.println("[" + type + "] " + (source == null ? "" : source.getClass().getName() + ": ") + text);
  }

  /** Names what the built installer needs for this bean; the bean's own class. */
  public void build(WizardBuilderSupport support) {
    try {
      support.putClass(getClass().getName());
    } catch (java.io.IOException e) {
      support.logEvent(this, "err", e);
    }
  }

  public boolean queryEnter(WizardBeanEvent event) {
    remember(event);
    return true;
  }

  public boolean queryExit(WizardBeanEvent event) {
    remember(event);
    return true;
  }

  public void entering(WizardBeanEvent event) {
    remember(event);
  }

  public void entered(WizardBeanEvent event) {
    remember(event);
  }

  public void exiting(WizardBeanEvent event) {
    remember(event);
  }

  public void exited(WizardBeanEvent event) {
    remember(event);
  }

  public void execute(WizardBeanEvent event) {
    remember(event);
  }

  private void remember(WizardBeanEvent event) {
    if (event != null && event.getWizard() != null) {
      wizard = event.getWizard();
    }
  }
}
